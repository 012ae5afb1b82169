/*
 * Sends the device's last stored position to the server and reads back the area it falls in.
 * getRequest posts the FCM registration id, the stored latitude and longitude and the current time
 * as form fields. getAreaInfo maps the response's prefecture, city and code fields onto a new
 * AreaInfo.
 */
package jp.ne.gallenor.bousai.lib.bousai;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.lib.LC;
import jp.ne.gallenor.bousai.lib.models.bousai.AreaInfo;
import jp.ne.gallenor.bousai.lib.utils.DateUtils;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class PutCurrentPosition extends BaseAPI {
	/**
	 * ログ用フィルタ名
	 */
	public static final String TAG = "jp.ne.gallenor.bousai.lib.bousai.PutCurrentPosition";
	
	public static AreaInfo getAreaInfo(JSONObject response) {
		AreaInfo areaInfo = new AreaInfo();
		LogUtils.d("WebAPI PutCurrentPosition RESPONSE :" + response);
		try {
			// Each field is copied only if present, so a response missing them yields an AreaInfo
			// with its defaults rather than null. Null is returned only when reading a value
			// raises a JSONException.
			if (response.has("ken_name")) {
				areaInfo.prefecture = response.getString("ken_name");
			}
			if (response.has("ken_code")) {
				areaInfo.prefectureCode = response.getString("ken_code");
			}
			if (response.has("city_name")) {
				areaInfo.localName = response.getString("city_name");
			}
			if (response.has("city_code")) {
				areaInfo.localCode = response.getString("city_code");
			}
			if (response.has("areaInformation_city_code")) {
				areaInfo.cityCode = response.getString("areaInformation_city_code");
			}
			if (response.has("goo_subdivision_code")) {
				areaInfo.subDivisionCode = response.getString("goo_subdivision_code");
			}
		} catch (JSONException e) {
			LogUtils.e(e.getMessage());
			return null;
		}
		return areaInfo;
	}

	public static Request getRequest(){
		String deviceCode = G.libPrefs.getString(LC.LibPreferences.FCM_REGISTRATION_ID, "");
		// Without stored coordinates, 0.0 is sent for both. If no FCM id is stored, the device
		// code is empty.
		String latitude = String.valueOf(G.libPrefs.getDouble(LC.LibPreferences.SYS_LATITUDE, 0d));
		String longitude = String.valueOf(G.libPrefs.getDouble(LC.LibPreferences.SYS_LONGITUDE, 0d));
		String measurementTime = DateUtils.currentApiDateTime();

		FormBody body = new FormBody.Builder()
				.add("key", BaseAPI.getAPIKey())
				.add("app_code", G.appCode)
				.add("device_code", deviceCode)
				.add("latitude", latitude)
				.add("longitude", longitude)
				.add("measurement_time", measurementTime)
				.build();

		String url = BaseAPI.getUrl() + "PutCurrentPosition";
		Request request = new Request.Builder().url(url).post(body).build();

		return request;
	}

}
