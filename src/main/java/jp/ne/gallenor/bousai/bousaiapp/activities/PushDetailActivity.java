/*
 * Shows the details of one received push notification. The activity reads the push id from the
 * "startUrl" extra and places a PushDetailFragment that carries it as an argument. The fragment
 * loads the matching PushEntity from the library database and fills its views. When the stored
 * record is not marked acquired, the fragment requests the warning message; after a successful
 * update it binds again from the database. A failed request or update replaces the content with an
 * error message, and the entity's URL decides whether the button opens the map screen, opens a web
 * page or is hidden.
 */
package jp.ne.gallenor.bousai.bousaiapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.PushEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.models.PushModel;
import jp.ne.gallenor.bousai.bousaiapp.fragments.BaseContentsFragment;
import jp.ne.gallenor.bousai.bousaimap.controllers.MapActivity;
import jp.ne.gallenor.bousai.databinding.CommonActivityFixedBinding;
import jp.ne.gallenor.bousai.lib.base.BaseActivity;
import jp.ne.gallenor.bousai.lib.bousai.GetWarningMessage;
import jp.ne.gallenor.bousai.lib.exceptions.ApplicationException;
import jp.ne.gallenor.bousai.lib.helpers.RequestHelperInterface;
import jp.ne.gallenor.bousai.lib.utils.DbUtils;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;

import org.json.JSONObject;

/**
 * プッシュ通知詳細画面.
 */
public class PushDetailActivity extends BaseActivity {

    public CommonActivityFixedBinding mBinding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.dMethodName();

        // set layout
        this.mBinding = DataBindingUtil.setContentView(this, R.layout.common_activity_fixed);

        setSupportActionBar(this.mBinding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initSnackbar(mBinding.coordinatorLayout);

        final Intent intent = getIntent();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.push_button_0001));
        }
        this.mBinding.toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.key_color));

        if (intent != null) {
            // This runs only on a fresh start; after recreation the FragmentManager restores the
            // fragment together with its arguments.
            if (savedInstanceState == null) {

                // Despite its key name, this extra holds the push id. If it is absent, null is
                // stored in the bundle, and getString in bindPush then falls back to an empty
                // string.
                String pushId = intent.getStringExtra("startUrl");

                LogUtils.d("onCreate push id = " + pushId);

                // Display PushDetailFragment
                final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                Fragment fragment = new PushDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putString(PushDetailFragment.ARG_PUSH_ID, pushId);
                fragment.setArguments(bundle);
                transaction.replace(this.mBinding.fragmentContainer.getId(), fragment);
                transaction.commit();
            }
        } else {
            throw new ApplicationException(ApplicationException.PROGRAM_IMPLEMENTS_ERRORS, "Argument is NULL");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtils.dMethodName();

        if (item.getItemId() == android.R.id.home) {
            // The home button just closes the screen; nothing is saved first, and the result still
            // comes from the superclass.
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 詳細コンテントフラグメント.
     */
    public static class PushDetailFragment extends BaseContentsFragment implements RequestHelperInterface.SuccessCallback{
        /**
         * Tag of the fragment.
         */
        public static final String TAG = PushDetailFragment.class.getName();
        /**
         * Bundle key for the push id, made of the fragment's class name followed by
         * ".arg.push.id".
         */
        public static final String ARG_PUSH_ID = TAG + ".arg.push.id";

        public AppCompatTextView headlineView;
        public AppCompatTextView detailView;
        public AppCompatTextView publisherView;
        public AppCompatTextView descriptionView;
        public AppCompatButton urlButton;
        public RelativeLayout dividerLayout;

        /**
         * Holds the web URL for the click listener set in bindPush; it is assigned only in the
         * plain-web branch.
         */
        public String url;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.dMethodName();
            View layout = inflater.inflate(R.layout.fragment_push_detail, container, false);
            layout.setTag(TAG);

            // Views are looked up once here. bindPush and showError write to these fields, so both
            // must run only after onCreateView.
            this.headlineView = layout.findViewById(R.id.f_push_headline);
            this.detailView = layout.findViewById(R.id.f_push_detail);
            this.publisherView = layout.findViewById(R.id.f_push_publisher);
            this.urlButton = layout.findViewById(R.id.f_push_url);
            this.descriptionView = layout.findViewById(R.id.f_push_description);
            this.dividerLayout = layout.findViewById(R.id.f_push_divider);

            return layout;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Binding happens here rather than in onCreateView, so the view fields are set and the
            // host activity exists before getBaseActivity and getActivity are used.
            this.bindPush();
        }

        public final void bindPush()
        {
            final Bundle bundle = this.getArguments();
            if (bundle != null) {
                // A missing or null id becomes the empty string, and the lookup below then
                // searches for that.
                final String pushId = bundle.getString(PushDetailFragment.ARG_PUSH_ID, "");
                LogUtils.d("pushId = " + pushId);

                // The entity is read fresh from the shared library database on every call, which
                // is what lets onSuccess simply call bindPush again after the update.
                final PushEntity entity = PushModel.selectPushId(G.libDb, pushId);

                if (entity != null) {
                    // is_acquired is a stored flag converted by DbUtils.getBoolean. When it is
                    // false, the record exists but is treated as lacking its details, and the else
                    // branch requests the warning message.
                    if (DbUtils.getBoolean(entity.is_acquired)) {
                        this.headlineView.setText(entity.headline);

                        // The detail shows only when it is non-empty and differs from the
                        // headline. A headline "Heavy rain" with detail "Heavy rain" hides the
                        // divider, as does an empty detail; in those cases detailView's text and
                        // visibility are left unchanged.
                        if (!(entity.detail.isEmpty() || entity.headline.equals(entity.detail))) {
                            this.dividerLayout.setVisibility(View.VISIBLE);
                            this.detailView.setText(entity.detail);
                        }
                        else {
                            this.dividerLayout.setVisibility(View.GONE);
                        }
                        this.publisherView.setText(entity.publisher);

                        if (entity.url.isEmpty()) {
                            this.urlButton.setVisibility(View.GONE);
                            this.descriptionView.setVisibility(View.GONE);
                        }
                        else if (entity.url.startsWith("http://bousaimap/"))
                        {
                            // ハザードマップモード
                            this.descriptionView.setVisibility(View.GONE);
                            this.urlButton.setText(R.string.information_detail_button_0001);
                            this.urlButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), MapActivity.class);

                                    // The final entity is captured by the listener, so the click
                                    // passes the whole URL string unchanged as the map's
                                    // URL-scheme argument.
                                    intent.putExtra(MapActivity.ARG_STR_URL_SCHEME, entity.url);

                                    startActivity(intent);
                                }
                            });
                        }
                        else {
                            this.urlButton.setVisibility(View.VISIBLE);
                            this.descriptionView.setVisibility(View.VISIBLE);
                            // Copied to a field because the listener reads url at click time.
                            this.url = entity.url;

                            this.urlButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The web screen's title is the same button-label string used
                                    // for the map button.
                                    dispatchWebActivity(getString(R.string.information_detail_button_0001), url);
                                }
                            });
                        }
                    } else {
                        LogUtils.e("detail not found. pushId = " + pushId);

                        // The request is tied to this fragment: success returns through onSuccess
                        // via successCallback(this), and failure through handleFailure.
                        this.getBaseActivity()
                                .createRequest()
                                .request(GetWarningMessage.getRequest(entity.push_id))
                                .failureCallback(
                                        new RequestHelperInterface.FailureCallback() {
                                            @Override
                                            public void onFailure(Throwable t) {
                                                handleFailure(PushDetailFragment.this);
                                            }
                                        })
                                .successCallback(this)
                                .enqueue();
                    }
                } else
                {
                    // No request is made for an unknown id, so the views are left unfilled.
                    LogUtils.e("record not found pushId = " + pushId);
                }
            }
        }

        @Override
        public void onSuccess(JSONObject response){
            LogUtils.d("response = " + response.toString());

            // updateEntity judges the response. True triggers a full rebind from the database;
            // false shows the error message.
            if (GetWarningMessage.updateEntity(response))
            {
                this.bindPush();
            }
            else
            {
                this.showError();
            }
        }

        /**
         * APIリクエスト失敗時ハンドラ.
         *
         * @param fragment PushDetailFragment
         */
        public static void handleFailure(final PushDetailFragment fragment) {
            // Static, so the anonymous FailureCallback passes its enclosing fragment explicitly;
            // the method only delegates to showError.
            fragment.showError();
        }

        public final void showError() {
            // The reply can arrive after the user has left the screen; then nothing is shown.
            if (this.getActivity() == null) {
                return;
            }
            // The error text replaces the headline, and the detail, publisher, description and
            // button are hidden, so a previously bound detail does not stay visible beneath it.
            this.headlineView.setText(this.getString(R.string.msg_e_0004));

            this.urlButton.setVisibility(View.GONE);
            this.detailView.setVisibility(View.GONE);
            this.descriptionView.setVisibility(View.GONE);
            this.publisherView.setVisibility(View.GONE);
        }
    }
}
