/*
 * Fetches a status JSON file from the static server and reports whether its code is "100". The API
 * key goes in an X-Api-Key header, not in the query string.
 */
package jp.ne.gallenor.bousai.lib.bousai;

import jp.ne.gallenor.bousai.lib.utils.LogUtils;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class PutJanpiInfoStatus extends BaseAPI {
    //ログ用フィルタ名
    public static final String TAG = "jp.ne.gallenor.bousai.lib.bousai.PutJanpiInfoStatus";

    //リクエスト生成
    public static Request getRequest() {
        String url = BaseAPI.getStaticUrl() + "janpi_status.json";
        LogUtils.d("WebAPI PutJanpiInfoStatus DISPATCH :" + url);
        Request request = new Request.Builder().url(url).header("X-Api-Key", getAPIKey()).get().build();
        return request;
    }

    //レスポンス解析
    public static boolean parseResponse(JSONObject response) {
        try {
            final String code = response.getString("code");
            // Any other code, or a missing code key, gives false, which the caller reads as not
            // being status 100.
            return code != null && code.equals("100");
        } catch (JSONException e) {
            LogUtils.d(e.getMessage());
            return false;
        }
    }
}
