/*
 * Requests a prefecture's area list and turns the response into AreaInfo objects, leaving out
 * areas the user has already registered. Callers set the prefecture name and code with
 * setRequestParams before parseResponse, because those values are copied into every parsed
 * AreaInfo. The result is then read through areaInfos.
 */
package jp.ne.gallenor.bousai.lib.bousai;

import com.google.gson.Gson;

import java.util.ArrayList;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.lib.models.bousai.AreaInfo;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAreaInfo extends BaseAPI {
    public String prefecture = "";
    /**
     * These defaults are used if parseResponse runs without setRequestParams.
     */
    public String prefectureCode = "00";
    /**
     * Null until a successful parse. parseResponse resets it to null first, so a failed parse
     * leaves it null, or partly filled if a JSON error hits midway through the loop.
     */
    public ArrayList<AreaInfo> areaInfos = null;

    public ArrayList<AreaInfo> getAreaInfos() {
        return areaInfos;
    }

    public static Request getRequest(String stateCode) {
        String url =
                String.format("%sGetAreaInfo?state_code=%s&key=%s", BaseAPI.getUrl(), stateCode, BaseAPI.getAPIKey());
        Request request = new Request.Builder().url(url).get().build();
        return request;
    }

    public void setRequestParams(CharSequence name, String code) {
        prefecture = String.valueOf(name);
        prefectureCode = code;
    }

    public boolean parseResponse(JSONObject response, boolean getStored) {
        LogUtils.dMethodName();
        areaInfos = null;
        ArrayList<AreaInfo> restoreList = new ArrayList<>();
        // Stored slots that are empty or fail to parse are skipped, so restoreList holds at most
        // three areas. Without getStored nothing is filtered out.
        if(getStored) {
            final Gson gson = new Gson();
            for (String restored : new String[]{
                G.libPrefs.getString("lib_pref_user_registered_area_1", ""),
                G.libPrefs.getString("lib_pref_user_registered_area_2", ""),
                G.libPrefs.getString("lib_pref_user_registered_area_3", "")}) {
                LogUtils.d("restore : " + restored);
                if (!restored.isEmpty()) {
                    AreaInfo areaInfo;
                    try {
                        areaInfo = gson.fromJson(restored, AreaInfo.class);
                    } catch (Exception e) {
                        areaInfo = null;
                    }
                    if (areaInfo != null) {
                        restoreList.add(areaInfo);
                    }
                }
            }
        }

        if (BaseAPI.checkResponse(response)) {
            try {
                JSONArray responseArea = response.getJSONArray("area_list");
                areaInfos = new ArrayList<>();
                for (int i = 0; i < responseArea.length(); i++) {
                    AreaInfo areaInfo = new AreaInfo(prefecture, prefectureCode,
                            responseArea.getJSONObject(i).getString("area_forecast_local_m_name"),
                            responseArea.getJSONObject(i).getString("areaInformation_city_code"),
                            responseArea.getJSONObject(i).getString("goo_subdivision_code"));
                    // Matching is on cityCode alone. For example, if slot 1 holds city code X, the
                    // response entry with code X is not added, whatever its names.
                    boolean skip = false;
                    for (AreaInfo restoreAreaInfo : restoreList) {
                        if (restoreAreaInfo.cityCode.equals(areaInfo.cityCode)) {
                            skip = true;
                        }
                    }
                    if (skip)
                        continue;
                    areaInfos.add(areaInfo);
                }
                // Returns true even when every area was filtered out, leaving an empty list.
                return true;
            } catch (JSONException e) {
                LogUtils.d(e.getMessage());
            }
        }
        return false;
    }
}
