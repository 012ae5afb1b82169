/*
 * Builds warning-message requests and stores the returned messages as push records. The two
 * single-request variants append the stored areas' city codes from getCityCodes, one of them with
 * a single message id. The list variant sends only the ids of the given entities. A response goes
 * through updateEntity, which checks the result flag, converts items with getEnties and writes
 * each through PushModel.update.
 */
package jp.ne.gallenor.bousai.lib.bousai;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.lib.LC;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.PushEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.models.PushModel;
import jp.ne.gallenor.bousai.lib.models.bousai.AreaInfo;
import jp.ne.gallenor.bousai.lib.utils.DbUtils;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;

import okhttp3.HttpUrl;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWarningMessage extends BaseAPI
{
	public static final String TAG = "jp.ne.gallenor.bousai.lib.bousai.GetWarningMessage";


	public static Request getRequest(){
		String url = BaseAPI.getUrl() + "GetWarningMessage?key=" + BaseAPI.getAPIKey();
		{
			String codes = getCityCodes();
			// With no stored areas the URL carries only the key.
			if(codes.isEmpty() == false) {
				url += codes;
			}
		}
		Request request = new Request.Builder().url(url).get().build();
		return request;
	}
	public static Request getRequest(String pushId){
		// The id always sits at index 0, so this variant asks for one message.
		String url = BaseAPI.getUrl() + "GetWarningMessage?key=" + BaseAPI.getAPIKey() + "&ids[0]=" + pushId ;
		{
			String codes = getCityCodes();
			if(codes.isEmpty() == false) {
				url += codes;
			}
		}
		Request request = new Request.Builder().url(url).get().build();
		return request;
	}
	public static Request getRequest(List<PushEntity> entityList){
		String url = BaseAPI.getUrl() + "GetWarningMessage?key=" + BaseAPI.getAPIKey();
		// The builder percent-encodes the bracketed names and ids. Indexes follow list order, so
		// two entities give ids[0] and ids[1], and an empty list sends only the key.
		HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
		int index = 0;
		for(PushEntity entity : entityList){
			builder.addQueryParameter(String.format("ids[%d]", index), entity.push_id);
			index++;
		}
		Request request = new Request.Builder().url(builder.build()).get().build();
		return request;
	}

	/**
	 * Registered slots 1 to 3 come first and the current-location area last, the reverse of
	 * GetAlertList. Indexes count only entries that parse, so slots 1 and 3 plus the current area
	 * get 0, 1 and 2; unparseable JSON uses no index.
	 */
	public static String getCityCodes(){
        final Gson gson = new Gson();
        String result = "";
		int index = 0;
		for(String restored : new String[]{
                G.libPrefs.getString("lib_pref_user_registered_area_1", ""),
				G.libPrefs.getString("lib_pref_user_registered_area_2", ""),
				G.libPrefs.getString("lib_pref_user_registered_area_3", ""),
                G.libPrefs.getString(LC.LibPreferences.PUSH_AREA_INTERLOCK_CURRENT_AREAINFO, "")}){
            LogUtils.d("restore : " + restored);
            if(!restored.isEmpty()){
                AreaInfo areaInfo;
                try {
                    areaInfo = gson.fromJson(restored, AreaInfo.class);
                } catch (Exception e){
                    areaInfo = null;
                }
                if(areaInfo != null) {
					result += String.format("&areaInformation_city_codes[%d]=%s", index, areaInfo.cityCode);
					index++;
                }
            }
        }
		return result;
	}
	public static boolean updateEntity(JSONObject response)
	{
		boolean updated = false;
		// Returns true only when at least one entity was written. A failed result flag or an empty
		// list gives false.
		if (checkResponse(response))
		{
			List<PushEntity> entities = getEnties(response);
			for (PushEntity entity : entities)
			{
				PushModel.update(G.libDb, entity);
				updated = true;
			}
		}
		return updated;
	}

	@NonNull
	public static List<PushEntity> getEnties(JSONObject response)
	{
		List<PushEntity> entities = new ArrayList<>();
		try
		{
			// Only id is required. A missing id or warning_messages key, or a non-object item,
			// discards every entity parsed so far and returns an empty list.
			JSONArray responseMessage = response.getJSONArray("warning_messages");

			for (int i = 0; i < responseMessage.length(); i++)
			{
				JSONObject displayMessage = responseMessage.getJSONObject(i);
				PushEntity entity = new PushEntity();
				entity.push_id = displayMessage.getString("id");
				// Every message is stored as a notification and marked acquired. Optional fields
				// are set only when present, so absent ones keep PushEntity's defaults.
				entity.push_type = LC.PushType.NOTIFICATION;
				if(displayMessage.has("category_no"))
					entity.category = displayMessage.getString("category_no");
				if(displayMessage.has("headline_text"))
					entity.headline = displayMessage.getString("headline_text");
				if(displayMessage.has("detail_text"))
					entity.detail = displayMessage.getString("detail_text");
				if(displayMessage.has("detail_text_en"))
					entity.detail_en = displayMessage.getString("detail_text_en");
				if(displayMessage.has("url"))
					entity.url = displayMessage.getString("url");
				if(displayMessage.has("url2"))
					entity.url2 = displayMessage.getString("url2");
				if(displayMessage.has("publishing_office"))
					entity.publisher = displayMessage.getString("publishing_office");
				if(displayMessage.has("report_date_time"))
					entity.report_time = displayMessage.getString("report_date_time");
				entity.is_acquired = DbUtils.setBoolean(true);

				entities.add(entity);
			}
		}
		catch (JSONException e)
		{
			LogUtils.d(e.getMessage());
            return new ArrayList<>();
		}
		return entities;
	}
}
