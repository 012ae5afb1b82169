/*
 * Chainable contract for sending an OkHttp Request. The request, successCallback and
 * failureCallback setters each return the helper, so calls can be chained, and enqueue starts the
 * call. The callbacks receive a JSONObject on success or a Throwable on failure.
 */
package jp.ne.gallenor.bousai.lib.helpers;

import androidx.annotation.NonNull;

import okhttp3.Request;

import org.json.JSONObject;

public interface RequestHelperInterface {
	/**
	 * リクエストをセット
	 * @param request
	 * @return
	 */
	RequestHelperInterface request(@NonNull Request request);

	interface SuccessCallback {
		void onSuccess(JSONObject json);
	}

	/**
	 * 成功時コールバックをセット
	 * @param callback
	 * @return
	 */
	RequestHelperInterface successCallback(SuccessCallback callback);

	interface FailureCallback {
		void onFailure(Throwable t);
	}

	/**
	 * 失敗時コールバックをセット
	 * @param callback
	 * @return
	 */
	RequestHelperInterface failureCallback(FailureCallback callback);

	/**
	 * enqueue実行
	 */
	void enqueue();
}
