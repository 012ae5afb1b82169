/*
 * Lets the user edit push-notification conditions: three registered-area slots in a reorderable
 * list, plus checkboxes, spinners and a time-window radio group. onCreate loads the slots from
 * G.libPrefs into two index-aligned lists, mAreaInfos and mListItems; onCreateView binds the views
 * and then restore() copies stored preferences into them. save() writes everything back between
 * SubscribeHelper.unSubscribe() and subscribe(), and runs on onPause and at the start of
 * startCommunication. startCommunication sends SetPushNotification, whose success chains
 * SetLalertPushNotification. The activity finishes only after that second response passes
 * BaseAPI.checkResponse; every failure path reaches onFailure, which shows a dialog and finishes.
 */
package jp.ne.gallenor.bousai.bousaiapp.fragments;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import java.util.HashSet;
import java.util.LinkedList;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.bousaiapp.activities.PrefPushActivity;
import jp.ne.gallenor.bousai.fcm.SubscribeHelper;
import jp.ne.gallenor.bousai.lib.base.BaseFragment;
import jp.ne.gallenor.bousai.lib.bousai.BaseAPI;
import jp.ne.gallenor.bousai.lib.bousai.SetLalertPushNotification;
import jp.ne.gallenor.bousai.lib.bousai.SetPushNotification;
import jp.ne.gallenor.bousai.lib.exceptions.ApplicationException;
import jp.ne.gallenor.bousai.lib.helpers.RequestHelperInterface;
import jp.ne.gallenor.bousai.lib.models.bousai.AreaInfo;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;
import jp.ne.gallenor.bousai.lib.views.adapters.ListAdapter;

import okhttp3.Request;

import org.json.JSONObject;

public class PrefPushFragment
        extends BaseFragment
        implements ListAdapter.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener,
        CompoundButton.OnCheckedChangeListener,
        RequestHelperInterface.FailureCallback {
    /**
     * Returned by getViewTag and set as the root view's tag in onCreateView.
     */
    public static final String TAG = PrefPushFragment.class.getName();

    public RecyclerView mRecyclerView;

    /**
     * Display rows for the area list, one per slot and kept index-aligned with mAreaInfos; an
     * empty slot carries id 0 and the push_setting_0022 text.
     */
    public LinkedList<ListAdapter.ListItem> mListItems;

    /**
     * Area models behind each row. An empty slot is an AreaInfo with all-empty strings, which
     * save() stores as an empty preference string.
     */
    public LinkedList<AreaInfo> mAreaInfos;

    public ListAdapter mListAdapter;
    public AppCompatCheckBox mAreaInterlock;
    public AppCompatCheckBox mLAlert;
    public AppCompatCheckBox mAlertWarning;
    public AppCompatCheckBox mAlertAdvisory;
    public AppCompatCheckBox mAlertRelease;
    public AppCompatCheckBox mQuake;
    public AppCompatCheckBox mTyphoon;
    public AppCompatCheckBox mTsunami;
    public AppCompatCheckBox mVolcano;
    public AppCompatCheckBox mFlood;
    /**
     * Chooses between "anytime" and an appointed window; its checked-change listener shows or
     * hides the window widgets.
     */
    public RadioGroup mPushTime;
    public AppCompatCheckBox mDialog;

    public AppCompatTextView mTimeDescription;
    public LinearLayout mTimeAppointGroup;
    public AppCompatRadioButton mTimeAppoint;
    public AppCompatRadioButton mTimeAnytime;

    public AppCompatSpinner mQuakeSpinner;
    public AppCompatSpinner mTyphoonSpinner;
    /**
     * Start and end spinners both list R.array.jp_ne_gallenor_lib_pref_push_time; save() stores
     * their selected positions, not their text.
     */
    public AppCompatSpinner mStartTimeSpinner;
    public AppCompatSpinner mEndTimeSpinner;

    public TextView mVolcanoSelect;
    public CardView mVolcanoSelectCard;
    public AppCompatTextView mVolcanoCount;

    public SwipeRefreshLayout mSwipeRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.dMethodName();
        // prepareProperties must run before restore(), because restore() writes into the views
        // that prepareProperties binds.
        View view = inflater.inflate(getLayoutResourceId(), container, false);
        view.setTag(getViewTag());
        prepareProperties(view);
        restore();
        // Called by hand with dummy arguments, which the method ignores, so the time-window
        // widgets match the restored radio state even if no change event fired.
        onCheckedChanged(null, 0);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.dMethodName();
        mListItems = new LinkedList<>();
        mAreaInfos = new LinkedList<>();
        Gson gson = new Gson();
        String area1 = G.libPrefs.getString("lib_pref_user_registered_area_1", "");
        String area2 = G.libPrefs.getString("lib_pref_user_registered_area_2", "");
        String area3 = G.libPrefs.getString("lib_pref_user_registered_area_3", "");
        String[] areaJsons = new String[]{area1, area2, area3};
        for (String json : areaJsons) {
            LogUtils.d("restore : " + json);
            if (!json.isEmpty()) {
                AreaInfo area = null;
                try {
                    // A parse failure is swallowed and leaves area null, so the placeholder branch
                    // below takes the slot.
                    area = gson.fromJson(json, AreaInfo.class);
                } catch (Exception ignore) {
                }
                if (area != null) {
                    mAreaInfos.add(area);
                    // The row id is the city code parsed as an integer; the text joins prefecture
                    // and local name with a space.
                    mListItems.add(new ListAdapter.ListItem(Integer.valueOf(area.cityCode), area.prefecture + " " + area.localName));
                } else {
                    mAreaInfos.add(new AreaInfo("", "", "", "", ""));
                    mListItems.add(new ListAdapter.ListItem(0, getString(R.string.push_setting_0022)));
                }
            } else {
                mAreaInfos.add(new AreaInfo("", "", "", "", ""));
                mListItems.add(new ListAdapter.ListItem(0, getString(R.string.push_setting_0022)));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Persists on every pause, so edits survive leaving the screen even when nothing is sent.
        save();
    }

    public int getLayoutResourceId() {
        return R.layout.fragment_pref_push;
    }

    public void prepareProperties(View view) {
        mRecyclerView = view.findViewById(R.id.pref_area);
        // The adapter wraps mListItems itself, so the list changes below become visible through
        // the notify calls.
        mListAdapter = new ListAdapter(mListItems);
        mListAdapter.setOnItemClickListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mListAdapter);
        // Dragging up or down reorders slots, and swiping right clears one.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(
                new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.RIGHT) {
                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                        // Both lists move the slot too, so clicks and saves follow the new order.
                        mListItems.add(target.getAdapterPosition(), mListItems.remove(viewHolder.getAdapterPosition()));
                        // mAreaInfos moves in step with mListItems so index lookups in setAreaInfo
                        // and save() stay aligned.
                        mAreaInfos.add(target.getAdapterPosition(), mAreaInfos.remove(viewHolder.getAdapterPosition()));
                        mListAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                        return true;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                        // Removes the slot and appends a placeholder at the end, so the list keeps
                        // three rows. Example: swiping row 0 of [A, B, C] leaves [B, C, empty].
                        mListItems.remove(viewHolder.getAdapterPosition());
                        mAreaInfos.remove(viewHolder.getAdapterPosition());
                        mListAdapter.notifyItemRemoved(viewHolder.getAdapterPosition());
                        mListItems.add(new ListAdapter.ListItem(0, getString(R.string.push_setting_0022)));
                        mListAdapter.notifyItemInserted(mListItems.size() - 1);
                        // The matching empty AreaInfo keeps mAreaInfos the same length and order
                        // as the rows.
                        mAreaInfos.add(new AreaInfo("", "", "", "", ""));
                    }
                });
        itemTouchHelper.attachToRecyclerView(mRecyclerView);

        mAreaInterlock = view.findViewById(R.id.pref_push_area_interlock);
        mLAlert = view.findViewById(R.id.pref_push_l_alert);
        mAlertWarning = view.findViewById(R.id.pref_push_alert_warning);
        // Only warning, advisory, quake, typhoon and volcano get this listener, because only they
        // control the visibility of dependent widgets.
        mAlertWarning.setOnCheckedChangeListener(this);
        mAlertAdvisory = view.findViewById(R.id.pref_push_alert_advisory);
        mAlertAdvisory.setOnCheckedChangeListener(this);
        mAlertRelease = view.findViewById(R.id.pref_push_alert_release);
        mQuake = view.findViewById(R.id.pref_push_quake);
        mQuake.setOnCheckedChangeListener(this);
        mTyphoon = view.findViewById(R.id.pref_push_typhoon);
        mTyphoon.setOnCheckedChangeListener(this);
        mTsunami = view.findViewById(R.id.pref_push_tsunami);
        mVolcano = view.findViewById(R.id.pref_push_volcano);
        mVolcanoCount = view.findViewById(R.id.pref_push_volcano_count);
        mVolcano.setOnCheckedChangeListener(this);
        mFlood = view.findViewById(R.id.pref_push_flood);
        mPushTime = view.findViewById(R.id.pref_push_time);
        // Fires the RadioGroup overload of onCheckedChanged, which toggles the time-window
        // widgets.
        mPushTime.setOnCheckedChangeListener(this);
        mTimeAnytime = view.findViewById(R.id.pref_push_time_anytime);
        mTimeAppoint = view.findViewById(R.id.pref_push_time_appoint);

        mTimeAppointGroup = view.findViewById(R.id.pref_push_time_appoint_group);
        mTimeDescription = view.findViewById(R.id.pref_push_time_description);

        mQuakeSpinner = view.findViewById(R.id.pref_push_quake_intensity);
        // Quake spinner entries come from an array resource; restore() and save() use only the
        // selected position.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                getActivity(),
                R.array.jp_ne_gallenor_lib_pref_push_quake_intensity,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mQuakeSpinner.setAdapter(adapter);

        mTyphoonSpinner = view.findViewById(R.id.pref_push_typhoon_distance);
        adapter = ArrayAdapter.createFromResource(
                getActivity(),
                R.array.jp_ne_gallenor_lib_pref_push_typhoon_distance,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTyphoonSpinner.setAdapter(adapter);

        mStartTimeSpinner = view.findViewById(R.id.pref_push_time_appoint_start);
        adapter = ArrayAdapter.createFromResource(
                getActivity(),
                R.array.jp_ne_gallenor_lib_pref_push_time,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mStartTimeSpinner.setAdapter(adapter);

        mEndTimeSpinner = view.findViewById(R.id.pref_push_time_appoint_end);
        ArrayAdapter.createFromResource(
                getActivity(),
                R.array.jp_ne_gallenor_lib_pref_push_time,
                android.R.layout.simple_spinner_item)
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // 開始時刻と同じアダプタを共有する
        mEndTimeSpinner.setAdapter(adapter);

        mVolcanoSelect = view.findViewById(R.id.pref_push_volcano_select);

        mVolcanoSelectCard = view.findViewById(R.id.pref_push_volcano_select_card);
        // Volcano selection is handed to the host activity, so this fragment must be hosted by
        // PrefPushActivity or the cast throws.
        mVolcanoSelectCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PrefPushActivity) getActivity()).onVolcanoClicked();
            }
        });
        // Shows the current count of selected volcanoes from preferences.
        updateSelectedVolcano();
        mDialog = view.findViewById(R.id.pref_push_dialog_enable);

        // At this point restore() has not run, so these reflect the layout's initial states. Later
        // setChecked calls in restore() fire the listeners only when a state actually changes.
        if (mQuake.isChecked()) {
            mQuakeSpinner.setVisibility(View.VISIBLE);
        } else {
            mQuakeSpinner.setVisibility(View.GONE);
        }
        if (mTyphoon.isChecked()) {
            mTyphoonSpinner.setVisibility(View.VISIBLE);
        } else {
            mTyphoonSpinner.setVisibility(View.GONE);
        }
        if (mVolcano.isChecked()) {
            mVolcanoCount.setVisibility(View.VISIBLE);
            mVolcanoSelectCard.setVisibility(View.VISIBLE);
        } else {
            mVolcanoCount.setVisibility(View.GONE);
            mVolcanoSelectCard.setVisibility(View.GONE);
        }

        // 更新スピナ
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        // Used only as a progress indicator; pulling is disabled, and endCommunication stops the
        // animation.
        mSwipeRefreshLayout.setColorSchemeColors(Color.CYAN, Color.BLUE, Color.GREEN, Color.YELLOW);
        mSwipeRefreshLayout.setEnabled(false);
    }

    @Override
    public void onFailure(Throwable throwable) {
        // A callback that arrives after the fragment has detached is dropped, since the dialog
        // needs an activity.
        if (getActivity() == null) {
            return;
        }
        LogUtils.dMethodName();
        getBaseActivity().writeEvent("プッシュ通知条件登録 NAK", throwable.toString(), "web_api");
        endCommunication();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.jp_ne_gallenor_lib_AppCompatAlertDialogStyle);
        builder.setMessage(getString(R.string.msg_e_0004));
        builder.setPositiveButton(getString(R.string.common_button_006), null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Runs on any dismissal, by the button or otherwise, so the screen always closes
                // after an error.
                getActivity().finish();
            }
        });
        builder.show();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (mTimeAppoint != null && mTimeAppoint.isChecked()) {
            mStartTimeSpinner.setVisibility(View.VISIBLE);
            mEndTimeSpinner.setVisibility(View.VISIBLE);
            mTimeAppointGroup.setVisibility(View.VISIBLE);
            mTimeDescription.setVisibility(View.VISIBLE);
        } else {
            mStartTimeSpinner.setVisibility(View.GONE);
            mEndTimeSpinner.setVisibility(View.GONE);
            mTimeAppointGroup.setVisibility(View.GONE);
            mTimeDescription.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(ListAdapter adapter, int position, ListAdapter.ListItem item) {
        LogUtils.d("pos = " + position);
        ((PrefPushActivity) getActivity()).onAreaClicked(position);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.getId() == R.id.pref_push_alert_warning || compoundButton.getId() == R.id.pref_push_alert_advisory) {
            // The release option stays hidden unless warning or advisory is checked, matching the
            // rule that save() applies.
            if (!mAlertWarning.isChecked() && !mAlertAdvisory.isChecked()) {
                mAlertRelease.setVisibility(View.GONE);
            } else {
                mAlertRelease.setVisibility(View.VISIBLE);
            }
        }
        if (compoundButton.getId() == R.id.pref_push_quake) {
            if (mQuake.isChecked()) {
                mQuakeSpinner.setVisibility(View.VISIBLE);
            } else {
                mQuakeSpinner.setVisibility(View.GONE);
            }
        }
        if (compoundButton.getId() == R.id.pref_push_typhoon) {
            if (mTyphoon.isChecked()) {
                mTyphoonSpinner.setVisibility(View.VISIBLE);
            } else {
                mTyphoonSpinner.setVisibility(View.GONE);
            }
        }
        // The volcano branch also toggles mVolcanoSelect, which prepareProperties leaves at its
        // layout visibility.
        if (compoundButton.getId() == R.id.pref_push_volcano) {
            if (mVolcano.isChecked()) {
                mVolcanoSelectCard.setVisibility(View.VISIBLE);
                mVolcanoSelect.setVisibility(View.VISIBLE);
                mVolcanoCount.setVisibility(View.VISIBLE);
            } else {
                mVolcanoSelectCard.setVisibility(View.GONE);
                mVolcanoSelect.setVisibility(View.GONE);
                mVolcanoCount.setVisibility(View.GONE);
            }
        }
    }

    public String getViewTag() {
        return TAG;
    }

    /**
     * Stores the screen's state first, so preferences match what the user sees before the requests
     * are built. When offline, it shows the same error dialog as onFailure and stops.
     */
    public void startCommunication() {
        save();
        if (!getBaseActivity().isReadyNetwork()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.jp_ne_gallenor_lib_AppCompatAlertDialogStyle);
            builder.setMessage(getString(R.string.msg_e_0004));
            builder.setPositiveButton(getString(R.string.common_button_006), null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    getActivity().finish();
                }
            });
            builder.show();
            return;
        }

        // The selected volcano ids are read from preferences and passed to the request builder; an
        // empty set is used when none are stored.
        Request request = SetPushNotification.getRequest(
                G.libPrefs.getIntegerSet("lib_pref_push_volcano_selection", new HashSet<>()));
        getBaseActivity()
                .createRequest()
                .request(request)
                .successCallback(new RequestHelperInterface.SuccessCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        dispatchPushResponse(PrefPushFragment.this, response);
                    }
                })
                .failureCallback(this)
                .enqueue();
        // The event is written right after enqueueing, using the request body's string form.
        getBaseActivity().writeEvent("プッシュ通知条件登録 送信", request.body().toString(), "web_api");
    }

    /**
     * The first response is logged but not checked with BaseAPI.checkResponse; receiving it only
     * starts the second request. Its failure also goes to onFailure.
     */
    public final void handlePushResponse(JSONObject response) {
        getBaseActivity().writeEvent("プッシュ通知条件登録 ACK", response.toString(), "web_api");
        getBaseActivity()
                .createRequest()
                .request(SetLalertPushNotification.getRequest())
                .successCallback(new RequestHelperInterface.SuccessCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        dispatchLalertResponse(PrefPushFragment.this, response);

                    }
                })
                .failureCallback(this)
                .enqueue();
    }

    /**
     * Static bridge from the anonymous success callback to the given fragment instance.
     */
    public static void dispatchPushResponse(PrefPushFragment fragment, JSONObject response) {
        fragment.handlePushResponse(response);
    }

    /**
     * Logs before the detach check. A passing response stops the indicator and closes the screen;
     * a failing one is wrapped as API_RESPONSE_ERROR and routed through onFailure, so the user
     * sees the same dialog as for network errors.
     */
    public final void handleLalertResponse(JSONObject response) {
        getBaseActivity().writeEvent("L-Alert プッシュ通知条件登録 ACK", response.toString(), "web_api");
        if (getActivity() == null) {
            return;
        }

        if (BaseAPI.checkResponse(response)) {
            endCommunication();
            getActivity().finish();
        } else {
            onFailure(new ApplicationException(ApplicationException.API_RESPONSE_ERROR,
                    response.toString()));
        }
    }

    /**
     * Static bridge from the second request's success callback to the given fragment.
     */
    public static void dispatchLalertResponse(PrefPushFragment fragment, JSONObject response) {
        fragment.handleLalertResponse(response);
    }

    public void endCommunication() {
        // Stops the refresh animation; it is called on both the success and failure paths.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Fills slot position in both lists in place and redraws only that row. The position must be 0
     * to 2, and cityCode must parse as an integer.
     */
    public void setAreaInfo(int position, AreaInfo info) {
        mListItems.get(position).id = Integer.valueOf(info.cityCode);
        mListItems.get(position).text = info.prefecture + " " + info.localName;
        mAreaInfos.set(position, info);
        mListAdapter.notifyItemChanged(position);
    }

    public void restore() {
        // Each getter's second argument is the value used when the key has never been saved.
        mAreaInterlock.setChecked(G.libPrefs.getBoolean("lib_pref_push_area_interlock", true));
        mLAlert.setChecked(G.libPrefs.getBoolean("lib_pref_push_l_alert", true));
        mAlertWarning.setChecked(G.libPrefs.getBoolean("lib_pref_push_alert_warning", true));
        mAlertAdvisory.setChecked(G.libPrefs.getBoolean("lib_pref_push_alert_advisory", false));
        mAlertRelease.setChecked(G.libPrefs.getBoolean("lib_pref_push_alert_release", false));
        // 警報・注意報のどちらにもチェックが無い場合は「解除」も外す
        if (mAlertWarning.isChecked() || mAlertAdvisory.isChecked()) {
            // そのまま
        } else {
            mAlertRelease.setChecked(false);
        }
        mQuake.setChecked(G.libPrefs.getBoolean("lib_pref_push_quake", true));
        mTyphoon.setChecked(G.libPrefs.getBoolean("lib_pref_push_typhoon", true));
        mTsunami.setChecked(G.libPrefs.getBoolean("lib_pref_push_tsunami", true));
        mVolcano.setChecked(G.libPrefs.getBoolean("lib_pref_push_volcano", false));
        mFlood.setChecked(G.libPrefs.getBoolean("lib_pref_push_flood", true));

        // Defaults are spinner positions; the typhoon spinner starts at position 1 when nothing is
        // stored.
        mQuakeSpinner.setSelection(G.libPrefs.getInt("lib_pref_push_quake_intensity", 0));
        mTyphoonSpinner.setSelection(G.libPrefs.getInt("lib_pref_push_typhoon_distance", 1));
        // The radio group's checked button follows the stored anytime flag. The appoint button is
        // then set from its own key, since save() stores both flags separately.
        mTimeAnytime.setChecked(G.libPrefs.getBoolean("lib_pref_push_time_anytime", true));
        if (mTimeAnytime.isChecked()) {
            mPushTime.check(R.id.pref_push_time_anytime);
        } else {
            mPushTime.check(R.id.pref_push_time_appoint);
        }
        mTimeAppoint.setChecked(G.libPrefs.getBoolean("lib_pref_push_time_appoint", false));
        // The start and end window positions default to 6 and 23.
        mStartTimeSpinner.setSelection(G.libPrefs.getInt("lib_pref_push_time_anytime_start", 6));
        mEndTimeSpinner.setSelection(G.libPrefs.getInt("lib_pref_push_time_anytime_end", 23));
        mDialog.setChecked(G.libPrefs.getBoolean("lib_pref_push_dialog_enabled", true));
    }

    public void save() {
        // The Subscriber returned here is the one that re-subscribes at the end, so every
        // preference write happens between the two calls.
        SubscribeHelper.Subscriber subscriber = SubscribeHelper.unSubscribe();
        Gson gson = new Gson();
        int idx = 0;
        // Slots are written as area_1 to area_3 in current list order, so the dragged order
        // becomes the stored order. Example: after a swipe, [B, C, empty] stores B's JSON, C's
        // JSON and "".
        for (AreaInfo area : mAreaInfos) {
            LogUtils.d("save : " + area.localName);
            // A blank localName marks an empty slot, which is stored as "" so onCreate restores a
            // placeholder.
            if (!area.localName.trim().isEmpty()) {
                G.libPrefs.setString(
                        "lib_pref_user_registered_area_" +
                                String.valueOf(idx + 1),
                        gson.toJson(area));
            } else {
                G.libPrefs.setString(
                        "lib_pref_user_registered_area_" +
                                String.valueOf(idx + 1), "");
            }
            idx++;
        }
        G.libPrefs.setBoolean("lib_pref_push_area_interlock", mAreaInterlock.isChecked());
        G.libPrefs.setBoolean("lib_pref_push_l_alert", mLAlert.isChecked());
        G.libPrefs.setBoolean("lib_pref_push_alert_warning", mAlertWarning.isChecked());
        G.libPrefs.setBoolean("lib_pref_push_alert_advisory", mAlertAdvisory.isChecked());
        boolean alertRelease = mAlertRelease.isChecked();
        // 警報・注意報のどちらにもチェックが無い場合は「解除」を保存しない
        if (!mAlertWarning.isChecked() && !mAlertAdvisory.isChecked()) {
            alertRelease = false;
        }

        G.libPrefs.setBoolean("lib_pref_push_alert_release", alertRelease);
        G.libPrefs.setBoolean("lib_pref_push_quake", mQuake.isChecked());
        G.libPrefs.setBoolean("lib_pref_push_typhoon", mTyphoon.isChecked());
        G.libPrefs.setBoolean("lib_pref_push_tsunami", mTsunami.isChecked());
        G.libPrefs.setBoolean("lib_pref_push_volcano", mVolcano.isChecked());
        G.libPrefs.setBoolean("lib_pref_push_flood", mFlood.isChecked());
        // Spinner positions are stored, matching the position-based setSelection calls in
        // restore().
        G.libPrefs.setInt("lib_pref_push_quake_intensity", mQuakeSpinner.getSelectedItemPosition());
        G.libPrefs.setInt("lib_pref_push_typhoon_distance", mTyphoonSpinner.getSelectedItemPosition());
        G.libPrefs.setBoolean("lib_pref_push_time_anytime", mTimeAnytime.isChecked());
        G.libPrefs.setBoolean("lib_pref_push_time_appoint", mTimeAppoint.isChecked());
        G.libPrefs.setInt("lib_pref_push_time_anytime_start", mStartTimeSpinner.getSelectedItemPosition());
        G.libPrefs.setInt("lib_pref_push_time_anytime_end", mEndTimeSpinner.getSelectedItemPosition());
        // Clears lib_pref_push_groups by writing null on every save.
        G.libPrefs.setStringSet("lib_pref_push_groups", null);
        G.libPrefs.setBoolean("lib_pref_push_dialog_enabled", mDialog.isChecked());

        // Re-subscribes only after all preferences are written.
        subscriber.subscribe();
    }

    public void updateSelectedVolcano() {
        // The count of stored volcano ids; a missing key counts as zero.
        long selectedCount = G.libPrefs.getIntegerSet("lib_pref_push_volcano_selection", new HashSet<>()).size();
        // Zero shows the push_setting_0015 text; otherwise the count fills push_setting_0016, so
        // three selected gives that text formatted with "3".
        if (selectedCount != 0) {
            mVolcanoCount.setText(getString(R.string.push_setting_0016, String.valueOf(selectedCount)));
        } else {
            mVolcanoCount.setText(getString(R.string.push_setting_0015));
        }
    }
}
