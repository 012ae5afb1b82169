/*
 * Stand-in for the map server under MapServerUrl (/map/: facility features per map tile, their
 * summary form, geocoding), part of StubServer, and for the GSI map tile host
 * cyberjapandata.gsi.go.jp that MapSaveTask reads: asked as an HTTP proxy (or directly under
 * /xyz/), it answers each tile with a plain PNG of one colour chosen from the tile's x, y, z.
 * Facilities come from stubs/server/data/facilities.json (GeoJSON Features).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Builds map-server replies from the fixed facility list and answers tile requests with PNGs it
 * draws itself, never fetching anything from the GSI host.
 */
final class MapApi {
    static final String TILE_HOST = "cyberjapandata.gsi.go.jp";
    /** Geocode statuses of bousaimap.C.Geocode. */
    static final int GEOCODE_OK = 0, GEOCODE_ZERO_RESULT = 2, GEOCODE_OTHER_ERROR = 9;
    static final Map<String, String> TYPE_NAMES = Map.of("01", "避難施設", "02", "役所", "03", "警察",
            "04", "消防", "05", "医療機関", "06", "福祉施設", "07", "公衆電話", "08", "特設公衆電話");

    private final StubServer server;
    private final JsonArray facilities;

    MapApi(StubServer server) throws IOException {
        this.server = server;
        this.facilities = StubServer.readData("facilities.json", JsonArray.class);
    }

    void api(HttpExchange ex, String path) throws IOException {
        Map<String, List<String>> p = StubServer.params(ex);
        if (path.equals("geocode")) {
            // the map page asks from its file:// origin
            ex.getResponseHeaders().add("Access-Control-Allow-Origin", "*");
            StubServer.sendJson(ex, 200, geocode(StubServer.param(p, "address").trim()));
            return;
        }
        // bousai/api/{key}/feature/{types}/{z}/{x}/{y}
        // bousai/api/{key}/feature/summary/{types}/{summarized types}/{count}/{z}/{x}/{y}
        String[] s = path.split("/");
        boolean summary = s.length == 11 && s[4].equals("summary");
        if (!(s.length == 8 || summary) || !s[0].equals("bousai") || !s[1].equals("api") || !s[3].equals("feature")) {
            StubServer.sendJson(ex, 404, error("not found"));
            return;
        }
        if (!StubServer.MAP_API_KEY.equals(s[2])) {
            StubServer.sendJson(ex, 403, error("invalid api key"));
            return;
        }
        int z;
        int x;
        int y;
        int count = 0;
        try {
            int i = summary ? 8 : 5;
            z = Integer.parseInt(s[i]);
            x = Integer.parseInt(s[i + 1]);
            y = Integer.parseInt(s[i + 2]);
            if (summary) {
                count = Integer.parseInt(s[7]);
            }
        } catch (NumberFormatException e) {
            StubServer.sendJson(ex, 400, error("bad tile"));
            return;
        }
        if (z < 0 || z > 22 || x < 0 || y < 0 || x >= (1 << z) || y >= (1 << z)) {
            StubServer.sendJson(ex, 400, error("bad tile"));
            return;
        }
        List<String> types = Arrays.asList(s[summary ? 5 : 4].split(","));
        List<JsonObject> features = new ArrayList<>();
        for (JsonElement element : facilities) {
            JsonObject feature = element.getAsJsonObject();
            JsonArray c = feature.getAsJsonObject("geometry").getAsJsonArray("coordinates");
            if (types.contains(type(feature)) && inTile(c.get(1).getAsDouble(), c.get(0).getAsDouble(), z, x, y)) {
                features.add(localized(feature, StubServer.param(p, "lang")));
            }
        }
        if (summary) {
            features = summarize(features, Arrays.asList(s[6].split(",")), count, z, x, y);
        }
        StubServer.sendJson(ex, 200, features);
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("error", message);
        return reply;
    }

    private static String type(JsonObject feature) {
        return feature.getAsJsonObject("properties").get("facilityType").getAsString();
    }

    static boolean inTile(double lat, double lng, int z, int x, int y) {
        double n = 1 << z;
        double latRad = Math.toRadians(lat);
        int tx = (int) Math.floor((lng + 180) / 360 * n);
        int ty = (int) Math.floor((1 - Math.log(Math.tan(latRad) + 1 / Math.cos(latRad)) / Math.PI) / 2 * n);
        return tx == x && ty == y;
    }

    /** The feature with name and address in the language asked for, where the data has them. */
    private static JsonObject localized(JsonObject feature, String lang) {
        if (lang.isEmpty()) {
            return feature;
        }
        JsonObject copy = feature.deepCopy();
        JsonObject properties = copy.getAsJsonObject("properties");
        for (String key : new String[]{"name", "address"}) {
            if (properties.has(key + "_" + lang)) {
                properties.add(key, properties.get(key + "_" + lang));
            }
        }
        return copy;
    }

    /**
     * Of the summarized types, a type with more than `count` features in the tile is answered as
     * one feature at their centre: _id "summary-{type}-{z}-{x}-{y}", name "{type name}（N件）",
     * properties.count = N, properties.summary = true, alt = the highest of theirs.
     */
    private static List<JsonObject> summarize(List<JsonObject> features, List<String> summarized, int count,
                                              int z, int x, int y) {
        List<JsonObject> result = new ArrayList<>();
        Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
        for (JsonObject feature : features) {
            if (summarized.contains(type(feature))) {
                groups.computeIfAbsent(type(feature), k -> new ArrayList<>()).add(feature);
            } else {
                result.add(feature);
            }
        }
        for (Map.Entry<String, List<JsonObject>> group : groups.entrySet()) {
            List<JsonObject> members = group.getValue();
            if (members.size() <= count) {
                result.addAll(members);
                continue;
            }
            double lat = 0;
            double lng = 0;
            double alt = -Double.MAX_VALUE;
            for (JsonObject member : members) {
                JsonArray c = member.getAsJsonObject("geometry").getAsJsonArray("coordinates");
                lng += c.get(0).getAsDouble() / members.size();
                lat += c.get(1).getAsDouble() / members.size();
                alt = Math.max(alt, member.getAsJsonObject("properties").get("alt").getAsDouble());
            }
            JsonArray coordinates = new JsonArray();
            coordinates.add(lng);
            coordinates.add(lat);
            JsonObject geometry = new JsonObject();
            geometry.addProperty("type", "Point");
            geometry.add("coordinates", coordinates);
            JsonObject properties = new JsonObject();
            properties.addProperty("facilityType", group.getKey());
            properties.addProperty("name", TYPE_NAMES.get(group.getKey()) + "（" + members.size() + "件）");
            properties.addProperty("address", "");
            properties.addProperty("alt", alt);
            properties.addProperty("count", members.size());
            properties.addProperty("summary", true);
            JsonObject feature = new JsonObject();
            feature.addProperty("_id", "summary-" + group.getKey() + "-" + z + "-" + x + "-" + y);
            feature.addProperty("type", "Feature");
            feature.add("geometry", geometry);
            feature.add("properties", properties);
            result.add(feature);
        }
        return result;
    }

    /**
     * The point of the facility whose name or address is the address asked for, else of the city
     * (or prefecture) it names, else of the first facility whose name, then address, holds it.
     */
    private Map<String, Object> geocode(String address) {
        Map<String, Object> reply = new LinkedHashMap<>();
        if (address.isEmpty()) {
            reply.put("error", GEOCODE_OTHER_ERROR);
            return reply;
        }
        JsonArray point = facilityPoint(address, 0);
        if (point == null) {
            AppApi.City city = server.app.findCity(address);
            if (city != null) {
                point = new JsonArray();
                point.add(city.lng);
                point.add(city.lat);
            }
        }
        for (int mode = 1; mode <= 2 && point == null; mode++) {
            point = facilityPoint(address, mode);
        }
        if (point == null) {
            reply.put("error", GEOCODE_ZERO_RESULT);
            return reply;
        }
        reply.put("error", GEOCODE_OK);
        reply.put("lat", point.get(1).getAsDouble());
        reply.put("lng", point.get(0).getAsDouble());
        return reply;
    }

    /** Coordinates of the first facility: 0 named or addressed so, 1 whose name holds it, 2 whose address does. */
    private JsonArray facilityPoint(String address, int mode) {
        for (JsonElement element : facilities) {
            JsonObject feature = element.getAsJsonObject();
            String name = feature.getAsJsonObject("properties").get("name").getAsString();
            String place = feature.getAsJsonObject("properties").get("address").getAsString();
            if (mode == 0 ? name.equals(address) || place.equals(address)
                    : mode == 1 ? name.contains(address) : place.contains(address)) {
                return feature.getAsJsonObject("geometry").getAsJsonArray("coordinates");
            }
        }
        return null;
    }

    // ---- map tiles

    /** {layer}/{z}/{x}/{y}.png of the tile host: a 256x256 PNG of one colour. */
    void tile(HttpExchange ex, String path) throws IOException {
        String[] s = path.split("/");
        if (s.length == 4 && s[0].matches("[a-z0-9_]+") && s[3].endsWith(".png")) {
            try {
                int z = Integer.parseInt(s[1]);
                int x = Integer.parseInt(s[2]);
                int y = Integer.parseInt(s[3].substring(0, s[3].length() - 4));
                if (z >= 0 && z <= 22 && x >= 0 && y >= 0 && x < (1 << z) && y < (1 << z)) {
                    // The colour comes only from x, y, z and the layer name's hash, so every tile
                    // is one flat colour with no map content, whereas the GSI host serves real map
                    // imagery. Any layer name of lowercase letters, digits and underscores is
                    // answered here at every zoom from 0 to 22, while the GSI host publishes each
                    // layer only for its own set of layers and zoom range.
                    int rgb = (160 + Math.floorMod(x * 37 + z * 11, 96)) << 16
                            | (160 + Math.floorMod(y * 53 + z * 7, 96)) << 8
                            | (160 + Math.floorMod(x * 17 + y * 29 + s[0].hashCode(), 96));
                    StubServer.sendBytes(ex, 200, "image/png", png(256, 256, rgb));
                    return;
                }
            } catch (NumberFormatException e) {
                // falls through to not found
            }
        }
        StubServer.sendText(ex, 404, "text/plain", "not found");
    }

    static byte[] png(int width, int height, int rgb) throws IOException {
        byte[] row = new byte[1 + width * 3];
        for (int i = 0; i < width; i++) {
            row[1 + i * 3] = (byte) (rgb >> 16);
            row[2 + i * 3] = (byte) (rgb >> 8);
            row[3 + i * 3] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
            for (int j = 0; j < height; j++) {
                deflater.write(row);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // 8-bit RGB, no interlace
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        d.writeInt(data.length);
        d.write(name);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
