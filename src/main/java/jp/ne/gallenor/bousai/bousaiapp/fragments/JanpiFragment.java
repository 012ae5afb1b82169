/*
 * Collects a safety report from the user, sends it as a network request and shows the outcome.
 * onViewCreated fills in the name, kana, phone and area from G.appPrefs, and turns the stored JSON
 * into mAreaInfo. The area can also be changed through the city picker and setAreaInfo.
 * registerConfirm builds the report from the checked options and checks the fields. If any check
 * fails, it lists every problem in one alert; otherwise it sends a PutJanpiInfo request with this
 * fragment as both callbacks. onSuccess sets mResultMessage and calls showResult, whose dialog
 * finishes the activity on dismiss; onFailure sets mResultMessage and shows a snackbar without
 * calling showResult.
 */
package jp.ne.gallenor.bousai.bousaiapp.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.bousaiapp.C;
import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.bousaiapp.activities.CityPickerActivity;
import jp.ne.gallenor.bousai.bousaiapp.util.Validator;
import jp.ne.gallenor.bousai.databinding.FragmentJanpiBinding;
import jp.ne.gallenor.bousai.lib.bousai.BaseAPI;
import jp.ne.gallenor.bousai.lib.bousai.PutJanpiInfo;
import jp.ne.gallenor.bousai.lib.helpers.RequestHelperInterface;
import jp.ne.gallenor.bousai.lib.models.bousai.AreaInfo;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;

import okhttp3.Request;

import org.json.JSONObject;

public class JanpiFragment extends BaseContentsFragment
        implements RequestHelperInterface.FailureCallback
        , RequestHelperInterface.SuccessCallback {

    /**
     * Fully qualified class name, set as the tag of the inflated root view.
     */
    public static String TAG = JanpiFragment.class.getName();

    /**
     * Text for the result dialog, written by onSuccess and onFailure before showResult reads it.
     */
    public String mResultMessage;
    public FragmentJanpiBinding binding;
    /**
     * Selected area. It is null until it is read from G.appPrefs in onViewCreated or set through
     * setAreaInfo, and registerConfirm will not submit while it is null.
     */
    public AreaInfo mAreaInfo;
    /**
     * Copy of the report body, set only when validation passes in registerConfirm.
     */
    public String mSnsMessage;

    /**
     * Starts CityPickerActivity for a result under request code 0.
     */
    public void onCitySelect() {
        Intent intent = new Intent(getActivity(), CityPickerActivity.class);
        startActivityForResult(intent, 0);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.dMethodName();

        // Inflated through data binding so that the other methods reach every view through
        // binding. attachToRoot is false because the fragment manager attaches the returned root
        // itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_janpi, container, false);
        binding.getRoot().setTag(TAG);

        return binding.getRoot();
    }


    @Override
    public void onFailure(Throwable t) {
        // The reply can arrive after the user has left the screen; then nothing is shown.
        if (getActivity() == null) {
            return;
        }
        getBaseActivity().writeEvent("J-anpi登録 NAK", t.toString(), "web_api");
        binding.post.setEnabled(false);
        getBaseActivity().showSnackbar(getString(R.string.msg_e_0004), Snackbar.LENGTH_LONG);
        // Turns the post button back on, after registerConfirm turned it off, so the user can
        // submit again after a failure.
        binding.post.setEnabled(true);

        // Kept in mResultMessage; on this path the user sees the snackbar, not the result dialog.
        mResultMessage = getString(R.string.msg_e_0001, getString(R.string.janpi_0001));

    }

    @Override
    public void onSuccess(JSONObject response) {
        // The reply can arrive after the user has left the screen; then nothing is shown.
        if (getActivity() == null) {
            return;
        }
        // BaseAPI.checkResponse decides whether the server accepted the report. If not, the
        // server's message from BaseAPI.getMessage goes only to the event log, while the user sees
        // a general error text.
        if (BaseAPI.checkResponse(response)) {

            mResultMessage = getString(R.string.msg_i_0007);

            getBaseActivity().writeEvent("J-anpi登録 ACK", response.toString(), "web_api");

        } else {

            mResultMessage = getString(R.string.msg_e_0001, getString(R.string.janpi_0001));

            getBaseActivity().writeEvent("J-anpi登録 NAK", BaseAPI.getMessage(response), "web_api");
        }

        // Both branches end here. Dismissing the dialog finishes the activity, so the post button
        // stays off after a success.
        showResult();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.itemNamePhone.location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCitySelect();
            }
        });

        // Uses the same keys that PrefPreparationsFragment writes, so the saved profile appears in
        // this form.
        binding.itemNamePhone.familyName.setText(G.appPrefs.getString("app_pref_pref_family_name", ""));
        binding.itemNamePhone.name.setText(G.appPrefs.getString("app_pref_pref_name", ""));
        binding.itemNamePhone.familyNameKana.setText(G.appPrefs.getString("app_pref_pref_family_name_kana", ""));
        binding.itemNamePhone.nameKana.setText(G.appPrefs.getString("app_pref_pref_name_kana", ""));
        binding.itemNamePhone.phone.setText(G.appPrefs.getString("app_pref_pref_phone", ""));
        // locationText first gets the raw stored string, but the if/else below always replaces it
        // with the area name or the placeholder.
        binding.itemNamePhone.locationText.setText(G.appPrefs.getString("app_pref_pref_location", ""));
        binding.itemNamePhone.locationTown.setText(G.appPrefs.getString("app_pref_pref_location_town", ""));

        // Only a non-blank stored value is parsed with Gson into an AreaInfo; otherwise mAreaInfo
        // keeps its current value.
        if (!G.appPrefs.getString("app_pref_pref_location", "").trim().isEmpty()) {
            Gson gson = new Gson();
            mAreaInfo = gson.fromJson(G.appPrefs.getString("app_pref_pref_location", ""), AreaInfo.class);
        }

        if (mAreaInfo != null) {
            binding.itemNamePhone.locationText.setText(mAreaInfo.prefecture + " " + mAreaInfo.localName);
        } else {
            binding.itemNamePhone.locationText.setText(getString(R.string.common_0011));
        }


        // 「安否報告 テンプレート」の設定があれば、表示する。
        String message = getString(R.string.janpi_message_0005);
        String prefMessage = G.appPrefs.getString("app_pref_pref_message", "");

        // With a saved template, the checkbox shows the resource text, a space, a line break and
        // the template in double quotes. Without one, it shows the bare text and is disabled so
        // the user cannot select it.
        if (!prefMessage.isEmpty()) {
            binding.prefMessage.setText(message + " " + "\n" + "\"" + prefMessage + "\"");
            binding.prefMessage.setEnabled(true);
        } else {
            binding.prefMessage.setText(message);
            binding.prefMessage.setEnabled(false);
        }

        binding.post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerConfirm();
            }
        });

        // Finishing the host activity after opening the contents screen means pressing back does
        // not return to this form.
        binding.webSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchContentsActivity(C.Cid.JANPI);
                getActivity().finish();
            }
        });
    }

    /**
     * Joins the label texts of the checked options with no separator, in a fixed order: safe,
     * damage, at home, at shelter, then the stored template. For example, checking safe and at
     * home gives the two labels run together. Each failed check adds one line to alertMsg, so a
     * single dialog shows every problem at once.
     */
    public void registerConfirm() {

        String body = "";
        String message = "";
        String alertMsg = "";

        if (binding.safe.isChecked()) {
            body = body + binding.safe.getText().toString();
        }

        if (binding.damage.isChecked()) {
            body = body + binding.damage.getText().toString();
        }

        if (binding.atHome.isChecked()) {
            body = body + binding.atHome.getText().toString();
        }
        if (binding.atShelter.isChecked()) {
            body = body + binding.atShelter.getText().toString();
        }

        if (binding.prefMessage.isChecked()) {
            body = body + G.appPrefs.getString("app_pref_pref_message", "");
        }

        message = body;

        if (binding.itemNamePhone.familyName.getText().toString().isEmpty()) {
            alertMsg = alertMsg + getString(R.string.msg_v_0002, getString(R.string.common_0002)) + "\n";
        }

        if (body.isEmpty()) {
            alertMsg = alertMsg + getString(R.string.msg_v_0002, getString(R.string.common_0013)) + "\n";
        }

        if(mAreaInfo == null) {
            alertMsg = alertMsg + getString(R.string.msg_v_0002, getString(R.string.common_0010)) + "\n";
        }

        if (Validator.validateKana(binding.itemNamePhone.familyNameKana.getText().toString())) {
            alertMsg = alertMsg + getString(R.string.msg_v_0005, getString(R.string.common_0006)) + "\n";
        }

        if (Validator.validateKana(binding.itemNamePhone.nameKana.getText().toString())) {
            alertMsg = alertMsg + getString(R.string.msg_v_0005, getString(R.string.common_0007)) + "\n";
        }

        // The request is sent only when no check failed. mAreaInfo cannot be null here, because a
        // null area adds a line above.
        if (alertMsg.isEmpty()) {

            mSnsMessage = message;

            String familyName = binding.itemNamePhone.familyName.getText().toString();
            String name = binding.itemNamePhone.name.getText().toString();
            String familyNameKana = binding.itemNamePhone.familyNameKana.getText().toString();
            String nameKana = binding.itemNamePhone.nameKana.getText().toString();
            String phone = binding.itemNamePhone.phone.getText().toString();
            String prefecture = mAreaInfo.prefecture;
            String area = mAreaInfo.localName;
            String areaName = binding.itemNamePhone.locationTown.getText().toString();

            // The body becomes the request's message; mSnsMessage holds the same text at this
            // point.
            Request req = PutJanpiInfo.getRequest(familyName, name, familyNameKana, nameKana, phone, prefecture, area, areaName, body);
            // This fragment receives both callbacks. They can run after the view is gone, so each
            // one first checks getActivity().
            getBaseActivity().createRequest()
                    .request(req)
                    .successCallback(this)
                    .failureCallback(this)
                    .enqueue();

            getBaseActivity().writeEvent("J-anpi登録 送信", req.body().toString(), "web_api");

            // 二重防止
            binding.post.setEnabled(false);
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
            alertDialogBuilder.setTitle(getString(R.string.msg_v_0001));
            // trim drops the trailing line break left by the last problem line.
            alertDialogBuilder.setMessage(alertMsg.trim());
            alertDialogBuilder.setPositiveButton(getString(R.string.common_button_006), null);
            alertDialogBuilder.show();
        }
    }

    /**
     * Changes the area used by the next registerConfirm and nothing is saved to G.appPrefs. A null
     * argument clears mAreaInfo but leaves the previous text on screen.
     */
    public void setAreaInfo(AreaInfo areaInfo) {
        mAreaInfo = areaInfo;

        if (mAreaInfo != null) {
            binding.itemNamePhone.locationText.setText(mAreaInfo.prefecture + " " + mAreaInfo.localName);
        }
    }

    /**
     * Shows the dialog only while the fragment is attached. On dismiss it sends the communication
     * log and then finishes the activity.
     */
    public void showResult() {

        if (getActivity() != null) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
            alertDialogBuilder.setMessage(mResultMessage);
            alertDialogBuilder.setPositiveButton(getString(R.string.common_button_006), null);
            alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // send communication-log「安否情報登録」
                    getBaseActivity().sendCommunicationLog("安否情報登録");
                    getActivity().finish();
                }
            });

            alertDialogBuilder.show();
        }
    }
}
