package jp.ne.gallenor.bousai.lib.bousai;

import java.util.Set;

import jp.ne.gallenor.bousai.G;

import okhttp3.FormBody;
import okhttp3.Request;

public class SetPushNotification extends BaseAPI {
	/** Sends the push settings under the registered token. */
	public static Request getRequest(Set<Integer> volcanoSelection) {
		return getRequest(volcanoSelection, G.libPrefs.getString("lib_pref_gcm_registration_id", ""));
	}

	/**
	 * The device code is the token FCM handed the caller; the stored one is sent as the old code,
	 * since callers store the new token only after this request succeeds.
	 */
	public static Request getRequest(Set<Integer> volcanoSelection, String token) {
		final String storedToken = G.libPrefs.getString("lib_pref_gcm_registration_id", "");
		FormBody.Builder builder = new FormBody.Builder()
				.add("key", getAPIKey())
				.add("device_code", token)
				.add("old_device_code", storedToken)
				.add("app_code", G.appCode)
				.add("area_interlock", flag("lib_pref_push_area_interlock", true))
				.add("alert_warning", flag("lib_pref_push_alert_warning", true))
				.add("alert_advisory", flag("lib_pref_push_alert_advisory", false))
				.add("alert_release", flag("lib_pref_push_alert_release", false))
				.add("quake", flag("lib_pref_push_quake", true))
				.add("quake_intensity", String.valueOf(G.libPrefs.getInt("lib_pref_push_quake_intensity", 0)))
				.add("typhoon", flag("lib_pref_push_typhoon", true))
				.add("typhoon_distance", String.valueOf(G.libPrefs.getInt("lib_pref_push_typhoon_distance", 1)))
				.add("tsunami", flag("lib_pref_push_tsunami", true))
				.add("volcano", flag("lib_pref_push_volcano", false))
				.add("flood", flag("lib_pref_push_flood", true))
				.add("time_anytime", flag("lib_pref_push_time_anytime", true))
				.add("time_start", String.valueOf(G.libPrefs.getInt("lib_pref_push_time_anytime_start", 6)))
				.add("time_end", String.valueOf(G.libPrefs.getInt("lib_pref_push_time_anytime_end", 23)));
		SetLalertPushNotification.addRegisteredCityCodes(builder);
		int arrayIndex = 0;
		for (Integer volcanoId : volcanoSelection) {
			builder.add(String.format("volcano_id[%d]", arrayIndex), String.valueOf(volcanoId));
			arrayIndex++;
		}

		//リクエスト生成
		return new Request.Builder()
				.url(getUrl() + "SetPushNotification")
				.post(builder.build())
				.build();
	}

	private static String flag(String key, boolean defValue) {
		return G.libPrefs.getBoolean(key, defValue) ? "1" : "0";
	}
}
