/*
 * Builds a POST to the PutLogMessage endpoint with the API key, a device tag and a message as form
 * fields; the caller sends it.
 */
package jp.ne.gallenor.bousai.lib.bousai;

import okhttp3.FormBody;
import okhttp3.Request;

public class PutLogMessage extends BaseAPI {
	//ログ用フィルタ名
	public static final String TAG = "jp.ne.gallenor.bousai.lib.bousai.PutLogMessage";
	
	//リクエスト生成
	public static Request getRequest(String deviceTag, String message) {
		FormBody body = new FormBody.Builder()
				.add("key", getAPIKey())
				.add("device_tag", deviceTag)
				.add("message", message)
				.build();
		
		String url = BaseAPI.getUrl() + "PutLogMessage";
		Request request = new Request.Builder().url(url).post(body).build();
		
		return request;
	}
}
