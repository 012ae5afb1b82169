/*
 * Fetches and parses the separately hosted content list whose URL is held in G.dynamicContentUrl.
 * getRequest returns null when that URL is empty, and parseResponse returns null when any required
 * field is missing.
 */
package jp.ne.gallenor.bousai.lib.bousai;

import androidx.annotation.Nullable;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.bousaiapp.models.DynamicContent;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * web制作のコンテンツ取得
 */
final public class GetDynamicContents
{
	@Nullable
	public static Request getRequest(){
		String url = G.dynamicContentUrl;
		if(url.isEmpty()) {
			return null;
		}

		Request request = new Request.Builder().url(url).get().build();
		return request;
	}

	public static DynamicContent parseResponse(JSONObject response){

		final DynamicContent dynamicContent = new DynamicContent();
		try {
			dynamicContent.isEnable = response.getBoolean("isEnable");
			dynamicContent.title = response.getString("title");
			JSONArray responseArray = response.getJSONArray("contents");
			for(int i = 0; i < responseArray.length(); i++){
				JSONObject displayContent = responseArray.getJSONObject(i);
				DynamicContent.Content content = new DynamicContent.Content();
				// Ids start at 10100 and follow array order, so the third entry gets 10102.
				content.id = 10100 + i;
				content.title = displayContent.getString("title");
				content.url = displayContent.getString("url");
				dynamicContent.contents.add(content);
			}
			return dynamicContent;
		} catch (JSONException e) {
			// One bad entry discards the whole result; no partial list is returned.
			return null;
		}
	}

}
