/*
 * Base fragment whose getBaseActivity gives the host's BaseActivity features, or a do-nothing
 * implementation when the fragment is detached or hosted by another activity type. The shared
 * empty implementation reports no network and drops logs, messages, events and requests, so
 * callers need no null check.
 */
package jp.ne.gallenor.bousai.lib.base;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import jp.ne.gallenor.bousai.lib.helpers.RequestHelperInterface;

import okhttp3.Request;

/**
 * Bousai Library利用のFragmentに継承するベースFragmentクラス
 */
public abstract class BaseFragment extends Fragment {
    /** タグ表示用String */
    public static final String TAG = BaseFragment.class.getName();

    /**
     * 空のクラス
     */
    public static final BaseActivityInterface EMPTY_BASE_ACTIVITY = new BaseActivityInterface() {
        @Override
        public boolean isReadyNetwork() {
            // Returning false makes callers treat a missing host as offline.
            return false;
        }

        @Override
        public void sendCommunicationLog(String message) {
        }

        @Override
        public void showSnackbar(String message, int duration) {
        }

        @Override
        public void showToast(String message) {
        }

        @Override
        public void writeEvent(String title, String message, String type) {

        }

        @Override
        public RequestHelperInterface createRequest() {
            // This builder ignores every argument and never sends, so chained request code runs
            // with no effect.
            return new RequestHelperInterface() {
                @Override
                public RequestHelperInterface request(@NonNull Request request) {
                    return this;
                }

                @Override
                public RequestHelperInterface successCallback(SuccessCallback successListener) {
                    return this;
                }

                @Override
                public RequestHelperInterface failureCallback(FailureCallback failureListener) {
                    return this;
                }

                @Override
                public void enqueue() {
                }
            };
        }
    };

    /**
     * BaseActivityを取得する。取得できない場合は空の実装を返す
     *
     * @return BaseActivity
     */
    @NonNull
    public BaseActivityInterface getBaseActivity() {
        // getActivity returns null while the fragment is not attached, and a host that is not a
        // BaseActivity also gets the empty implementation.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            return (BaseActivity) getActivity();
        } else {
            return EMPTY_BASE_ACTIVITY;
        }
    }

}
