/*
 * Holds one feature read from a GeoJSON-style object. Both parsing constructors pass the object to
 * parse, which copies the id, facility type, name, address and point position into public fields
 * and keeps the whole object as text in geojson. A missing key throws JSONException out of the
 * constructor.
 */
package jp.ne.gallenor.bousai.bousaimap.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * あんしんマップで表示するジオメトリデータを格納するモデル
 *
 * 1つの構造物のジオメトリデータをすべて持っている
 *
 */
public class GeometryModel {

    public String id;
    public String datatype;
    public Double lat;
    public Double lng;
    public String name;
    public String address;

    public String geojson;

    public GeometryModel() {}

    private void parse(JSONObject json) throws JSONException {
        this.id         = json.getString("_id");
        this.datatype   = json.getJSONObject("properties").getString("facilityType");
        // GeoJSON coordinates are ordered longitude then latitude, so index 1 is lat and index 0
        // is lng.
        this.lat        = json.getJSONObject("geometry").getJSONArray("coordinates").getDouble(1);
        this.lng        = json.getJSONObject("geometry").getJSONArray("coordinates").getDouble(0);
        this.name       = json.getJSONObject("properties").getString("name");
        this.address    = json.getJSONObject("properties").getString("address");

        this.geojson    = json.toString();
    }

    /**
     * コンストラクタ
     * @param geojson GeoJsonString
     */
    public GeometryModel(String geojson) throws JSONException {
        parse(new JSONObject(geojson));
    }

    /**
     * コンストラクタ
     * @param geojson GeoJsonObject
     */
    public GeometryModel(JSONObject geojson) throws JSONException {
        parse(geojson);
    }
}
