/*
 * Builds the GET request for the alert list from the areas stored in preferences, each saved as
 * AreaInfo JSON and sent as its city code. The current-location area goes first, then registered
 * slots 1 to 3. isEmptyRequest checks the same four keys, so callers can skip the request when no
 * area is stored.
 */
package jp.ne.gallenor.bousai.lib.bousai;

import com.google.gson.Gson;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.lib.LC;
import jp.ne.gallenor.bousai.lib.models.bousai.AreaInfo;

import okhttp3.Request;

public class GetAlertList extends BaseAPI
{
	public static boolean isEmptyRequest(){
        String restored = G.libPrefs.getString(LC.LibPreferences.PUSH_AREA_INTERLOCK_CURRENT_AREAINFO, "");
        if(!restored.isEmpty()){
            return false;
        }
        for(int i = 1; i <= 3;i++){
            restored = G.libPrefs.getString(LC.LibPreferences.USER_REGISTERED_AREA_ + i, "");
            if(!restored.isEmpty()){
                return false;
            }
        }
	    return true;
    }

	public static Request getRequest(){
		// Like the other APIs, the endpoint is named after the class.
		String url = BaseAPI.getUrl() + "GetAlertList?key=" + BaseAPI.getAPIKey();
		{
			int arrayIndex = 0;
            String restored;
            {
                // The current-location area takes index 0 when present, and the registered areas
                // follow it. For example, with only the current area and slot 2 set, the URL gets
                // cities[0] for the current area and cities[1] for slot 2; empty slots use no
                // index.
                restored = G.libPrefs.getString(LC.LibPreferences.PUSH_AREA_INTERLOCK_CURRENT_AREAINFO, "");
                if(!restored.isEmpty()){
                    AreaInfo areaInfo = new Gson().fromJson(restored , AreaInfo.class );
                    url += String.format("&cities[%d]=", arrayIndex) + areaInfo.cityCode;
                    arrayIndex++;
                }
            }
            for(int i = 1; i <= 3;i++){
                restored = G.libPrefs.getString(LC.LibPreferences.USER_REGISTERED_AREA_ + i, "");
                if(!restored.isEmpty()){
                    AreaInfo areaInfo = new Gson().fromJson(restored , AreaInfo.class );
                    url += String.format("&cities[%d]=", arrayIndex) + areaInfo.cityCode;
                    arrayIndex++;
                }
            }
		}
		Request request = new Request.Builder().url(url).get().build();
		return request;
	}

}
