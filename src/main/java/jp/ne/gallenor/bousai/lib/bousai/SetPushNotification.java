/*
 * Builds the POST request that sends the device's push settings to the SetPushNotification
 * endpoint; the request is returned, not sent. Every setting is read from G.libPrefs at call time,
 * with a default when the preference is unset. Booleans become "1" or "0" through flag, and
 * numbers become decimal strings. SetLalertPushNotification adds its fields to the same form, and
 * the chosen volcano ids follow.
 */
package jp.ne.gallenor.bousai.lib.bousai;

import java.util.Set;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.lib.LC;

import okhttp3.FormBody;
import okhttp3.Request;

public class SetPushNotification extends BaseAPI {
	/** Sends the push settings under the registered token. */
	public static Request getRequest(Set<Integer> volcanoSelection) {
		// With no token given, the stored token is sent as both the device code and the old code.
		return getRequest(volcanoSelection, G.libPrefs.getString(LC.LibPreferences.FCM_REGISTRATION_ID, ""));
	}

	/**
	 * The device code is the token FCM handed the caller; the stored one is sent as the old code,
	 * since callers store the new token only after this request succeeds.
	 */
	public static Request getRequest(Set<Integer> volcanoSelection, String token) {
		final String storedToken = G.libPrefs.getString(LC.LibPreferences.FCM_REGISTRATION_ID, "");
		FormBody.Builder builder = new FormBody.Builder()
				.add("key", getAPIKey())
				.add("device_code", token)
				.add("old_device_code", storedToken)
				.add("app_code", G.appCode)
				.add("area_interlock", flag(LC.LibPreferences.PUSH_AREA_INTERLOCK, true))
				.add("alert_warning", flag(LC.LibPreferences.PUSH_ALERT_WARNING, true))
				.add("alert_advisory", flag(LC.LibPreferences.PUSH_ALERT_ADVISORY, false))
				.add("alert_release", flag(LC.LibPreferences.PUSH_ALERT_RELEASE, false))
				.add("quake", flag(LC.LibPreferences.PUSH_QUAKE, true))
				.add("quake_intensity", String.valueOf(G.libPrefs.getInt(LC.LibPreferences.PUSH_QUAKE_INTENSITY, 0)))
				.add("typhoon", flag(LC.LibPreferences.PUSH_TYPHOON, true))
				.add("typhoon_distance", String.valueOf(G.libPrefs.getInt(LC.LibPreferences.PUSH_TYPHOON_DISTANCE, 1)))
				.add("tsunami", flag(LC.LibPreferences.PUSH_TSUNAMI, true))
				.add("volcano", flag(LC.LibPreferences.PUSH_VOLCANO, false))
				.add("flood", flag(LC.LibPreferences.PUSH_FLOOD, true))
				.add("time_anytime", flag(LC.LibPreferences.PUSH_TIME_ANYTIME, true))
				.add("time_start", String.valueOf(G.libPrefs.getInt(LC.LibPreferences.PUSH_TIME_APPOINT_START, 6)))
				.add("time_end", String.valueOf(G.libPrefs.getInt(LC.LibPreferences.PUSH_TIME_APPOINT_END, 23)));
		// Writes into the same builder before the volcano ids, so both field groups go out in one
		// form body.
		SetLalertPushNotification.addRegisteredCityCodes(builder);
		int arrayIndex = 0;
		// Ids become indexed fields in the set's iteration order. For example, {12, 40} iterated
		// that way gives volcano_id[0]=12 and volcano_id[1]=40; an empty set adds none.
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

	/**
	 * A missing key takes defValue, so an unset alert_warning goes out as "1" and an unset
	 * alert_advisory as "0".
	 */
	private static String flag(String key, boolean defValue) {
		return G.libPrefs.getBoolean(key, defValue) ? "1" : "0";
	}
}
