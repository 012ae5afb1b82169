/*
 * Builds the POST that registers the device's push setting with the server. The FCM id, the
 * PUSH_L_ALERT preference as 1 or 0, and the city codes of registered area slots 1 to 3 are sent
 * as form fields.
 */
package jp.ne.gallenor.bousai.lib.bousai;

import com.google.gson.Gson;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.lib.LC;
import jp.ne.gallenor.bousai.lib.models.bousai.AreaInfo;

import okhttp3.FormBody;
import okhttp3.Request;

public class SetLalertPushNotification extends BaseAPI {
	public static Request getRequest() {
		FormBody.Builder builder = new FormBody.Builder()
				.add("key", getAPIKey())
				.add("device_code", G.libPrefs.getString(LC.LibPreferences.FCM_REGISTRATION_ID, ""))
				.add("lalert_push_mode", G.libPrefs.getBoolean(LC.LibPreferences.PUSH_L_ALERT, true) ? "1" : "0");
		addRegisteredCityCodes(builder);

		//リクエスト生成
		Request request = new Request.Builder()
				.url(getUrl() + "SetLalertPushNotification")
				.post(builder.build())
				.build();
		return request;
	}

	static void addRegisteredCityCodes(FormBody.Builder builder) {
		final Gson gson = new Gson();
		int arrayIndex = 0;
		for(String restored : new String[]{ G.libPrefs.getString("lib_pref_user_registered_area_1", ""),
                G.libPrefs.getString("lib_pref_user_registered_area_2", ""),
                G.libPrefs.getString("lib_pref_user_registered_area_3", "")}){
            // Indexes count only non-empty slots, so slots 1 and 3 become indexes 0 and 1. The
            // current-location area is not included here.
            if(!restored.isEmpty()){
            	AreaInfo areaInfo = gson.fromJson(restored , AreaInfo.class );
            	builder.add(String.format("areaInformation_city_code[%d]",arrayIndex ),areaInfo.cityCode);
            	arrayIndex++;
            }
        }
	}
}
