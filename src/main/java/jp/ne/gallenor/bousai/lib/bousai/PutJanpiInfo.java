/*
 * Builds a POST to the PutJanpiInfo endpoint. It carries a person's name with its kana reading,
 * phone number, home address and a message as form fields, along with the API key.
 */
package jp.ne.gallenor.bousai.lib.bousai;

import okhttp3.FormBody;
import okhttp3.Request;

public class PutJanpiInfo extends BaseAPI {
    //ログ用フィルタ名
    public static final String TAG = "jp.ne.gallenor.bousai.lib.bousai.PutJanpiInfo";

    //リクエスト生成
    public static Request getRequest(String lastName, String firstName, String lastNameKana, String firstNameKana, String phone, String address1, String address2, String address3, String message) {
        // address1 to address3 map to home_state, home_city and home_street, in that order.
        FormBody body = new FormBody.Builder()
                .add("key", getAPIKey())
                .add("last_name", lastName)
                .add("first_name", firstName)
                .add("last_name_kana", lastNameKana)
                .add("first_name_kana", firstNameKana)
                .add("phone_number", phone)
                .add("home_state", address1)
                .add("home_city", address2)
                .add("home_street", address3)
                .add("message", message)
                .build();

        String url = BaseAPI.getUrl() + "PutJanpiInfo";
        Request request = new Request.Builder().url(url).post(body).build();

        return request;
    }
}
