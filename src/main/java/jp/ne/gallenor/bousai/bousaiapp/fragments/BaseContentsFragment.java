/*
 * Opens content rows by id from the contents table and starts the matching screen. Web types go to
 * WebContentsActivity, the "intent" type to an ACTION_VIEW intent, and a parent id to
 * ListContentsActivity. Each lookup opens a readable database and closes it in a finally block, so
 * the connection is released even if starting an activity throws.
 */
package jp.ne.gallenor.bousai.bousaiapp.fragments;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.bousaiapp.activities.ListContentsActivity;
import jp.ne.gallenor.bousai.bousaiapp.activities.WebContentsActivity;
import jp.ne.gallenor.bousai.bousaiapp.db.BousaiDatabaseHelper;
import jp.ne.gallenor.bousai.bousaiapp.db.Database;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.ContentsEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.models.ContentsModel;
import jp.ne.gallenor.bousai.lib.base.BaseFragment;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;

public class BaseContentsFragment extends BaseFragment {
    public static final String TAG = BaseContentsFragment.class.getName();

    /**
     * Keeps the stored title.
     */
    public boolean dispatchContentsActivity(int contents_id) {
        return dispatchContentsActivity(contents_id, null);
    }

    /**
     * Returns true only after launching WebContentsActivity for one of the three web types; every
     * other path, the "intent" branch included, continues past the finally block to the log below
     * and returns false.
     */
    public boolean dispatchContentsActivity(int contents_id, String replace_title) {
        LogUtils.d("id = " + contents_id);

        Database db = Database.open(new BousaiDatabaseHelper(getActivity().getApplicationContext()).getReadableDatabase());
        try {
            ContentsEntity entity = ContentsModel.selectContentsId(db, contents_id);

            if (entity != null) {
                // path is dereferenced here, so a row is expected to have a non-null path; an
                // empty path is only logged.
                if (entity.path.isEmpty()) {
                    LogUtils.e("Contents path is empty. contents_id = " + contents_id);
                } else {
                    LogUtils.d("path = " + entity.path);
                    if (entity.contents_type.equals("web_online") || entity.contents_type.equals("web_online_js_enable") || entity.contents_type.equals("web_local")) {
                        Intent intent = new Intent(getActivity(), WebContentsActivity.class);
                        intent.putExtra(WebContentsActivity.ARG_INT_TITLE_TEXT_COLOR, ContextCompat.getColor(getActivity(), android.R.color.white));
                        // Both colors are resolved here: white title text on the app's key_color
                        // background.
                        intent.putExtra(WebContentsActivity.ARG_INT_BACKGROUND_COLOR, ContextCompat.getColor(getActivity(), R.color.key_color));
                        if (replace_title != null) {
                            intent.putExtra(WebContentsActivity.ARG_STR_TITLE, replace_title);
                        } else {
                            intent.putExtra(WebContentsActivity.ARG_STR_TITLE, entity.title);
                        }
                        intent.putExtra(WebContentsActivity.ARG_STR_URL, entity.path);
                        // Only this type sets the JS flag; for the other two web types the extra
                        // is absent.
                        if (entity.contents_type.equals("web_online_js_enable")) {
                            intent.putExtra(WebContentsActivity.ARG_BOOL_JS_ENABLE, true);
                        }
                        startActivity(intent);

                        return true;

                    } else if (entity.contents_type.equals("intent")) {
                        Uri uri = Uri.parse(entity.path);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }
            }
        } finally {
            db.close();
        }

        LogUtils.e("Contents not found. contents_id = " + contents_id);

        return false;
    }

    public void dispatchListContentsActivity(int contents_id) {
        LogUtils.dMethodName();

        Intent intent = new Intent(getActivity(), ListContentsActivity.class);
        // The started activity receives this id as its parent contents id.
        intent.putExtra(ListContentsActivity.ARG_PARENT_CONTENTS_ID, contents_id);
        startActivity(intent);
    }

    public void dispatchWebActivity(String name, String path) {
        // Before launching, paths that start with one fixed host prefix get the query suffix below
        // appended; all other paths pass through unchanged.
        LogUtils.d("title = " + name + " url = " + path);
        // ?ModPagespeed=noscript
        path = path.startsWith("http://forecast.example") ? path + "?ModPagespeed=noscript" : path;

        Intent intent = new Intent(getActivity(), WebContentsActivity.class);
        intent.putExtra(WebContentsActivity.ARG_INT_TITLE_TEXT_COLOR, ContextCompat.getColor(getActivity(), android.R.color.white));
        intent.putExtra(WebContentsActivity.ARG_INT_BACKGROUND_COLOR, ContextCompat.getColor(getActivity(), R.color.key_color));
        intent.putExtra(WebContentsActivity.ARG_STR_TITLE, name);
        intent.putExtra(WebContentsActivity.ARG_STR_URL, path);
        startActivity(intent);
    }
}
