/*
 * Shared base for the web API request classes. The static getters read the server URL, static URL
 * and API key from the global G, and the two helpers read the common result flag and message out
 * of a parsed JSON response.
 */
package jp.ne.gallenor.bousai.lib.bousai;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseAPI {
    public static String getUrl() {
        return G.serverURL;
    }
    public static String getAPIKey() {
        return G.apiKey;
    }

    public static String getStaticUrl() {
        return G.serverStaticURL;
    }
    /**
     * レスポンスの値チェック
     * @param response JSON形式レスポンス
     * @return result が "1" なら true
     */
    public static boolean checkResponse(JSONObject response)
    {
        try
        {
            // Only the exact string "1" counts as success; a missing "result" key throws and is
            // reported as false.
            if ( response.getString( "result" ).equals( "1" ) )
            {
                return true;
            }
        }
        catch ( JSONException e )
        {
            LogUtils.d(e.getMessage());
            return false;
        }
        return false;
    }

    /**
     * message取得
     * @param response BaseAPIレスポンス
     * @return message
     */
    public static String getMessage(JSONObject response)
    {
        String message;
        try
        {
            message = "";
            if(response.has("message")) {
                message = response.getString("message");
            }
        }
        catch ( JSONException e )
        {
            LogUtils.d(e.getMessage());
            return null;
        }

        // The regex matches a literal backslash followed by u, so a message of the escapes 0041
        // and 0042 splits into "", "0041", "0042" and comes back as "AB". Text before the first
        // escape is dropped, and an empty or absent message yields "".
        String [] codes = message.split("\\\\u");
        int[] utf = new int[codes.length - 1];
        for(int i = 0; i < utf.length;i++){
            // Each piece must be only hex digits, or parseInt throws NumberFormatException, which
            // is not caught here.
            utf[i] = Integer.parseInt(codes[i+1],16);
        }
        String recoverMessage = new String(utf,0,utf.length);
        return recoverMessage;
    }

}
