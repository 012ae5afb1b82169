/*
 * Edits the name, kana, phone, area, report template, meeting place and up to ten notification
 * addresses, and keeps them in G.appPrefs. onViewCreated finds every field, onResume fills them
 * from G.appPrefs, and onPause writes the trimmed text back, so values survive each pause and
 * resume. The area comes from CityPickerActivity through setAreaInfo, which saves it at once as
 * Gson JSON. onPause saves it again, or an empty string when there is none. JanpiFragment reads
 * the same keys to fill in its form.
 */
package jp.ne.gallenor.bousai.bousaiapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.bousaiapp.activities.CityPickerActivity;
import jp.ne.gallenor.bousai.bousaiapp.util.ViewListUtil;
import jp.ne.gallenor.bousai.lib.base.BaseFragment;
import jp.ne.gallenor.bousai.lib.models.bousai.AreaInfo;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;

public class PrefPreparationsFragment extends BaseFragment
        implements View.OnFocusChangeListener {

    public static final String TAG = PrefPreparationsFragment.class.getName();

    // 名前（Preferences）
    public AppCompatEditText familyName;
    public AppCompatEditText name;

    // フリカナ（Preferences）
    public AppCompatEditText familyNameKana;
    public AppCompatEditText nameKana;

    // 電話番号（Preferences）
    public AppCompatEditText phone;

    // 地域（Preferences）
    public CardView locationCard;
    public TextView locationText;
    public AppCompatEditText locationTown;
    /**
     * Null means no area is chosen. onResume rebuilds it from stored JSON only while it is still
     * null.
     */
    public AreaInfo mAreaInfo = null;

    // 安否報告 テンプレート（Preferences）
    public AppCompatEditText message;

    // 指定避難場所（Preferences）
    public AppCompatEditText meetingPlaceName;
    public AppCompatEditText meetingPlaceAddress;

    // 通知先メールアドレス（Preferences）
    public AppCompatEditText mailTitle;
    /**
     * Filled in the order of mailAddressIds. Field i is saved under app_pref_mail_address_i, so
     * the first field uses app_pref_mail_address_0.
     */
    public AppCompatEditText[] mailAddressFields;
    /**
     * Ten ids. The maximum-count text in onViewCreated states 10 separately, so the two must
     * change together.
     */
    public final int[] mailAddressIds = {
            R.id.pref_prep_mail_1,
            R.id.pref_prep_mail_2,
            R.id.pref_prep_mail_3,
            R.id.pref_prep_mail_4,
            R.id.pref_prep_mail_5,
            R.id.pref_prep_mail_6,
            R.id.pref_prep_mail_7,
            R.id.pref_prep_mail_8,
            R.id.pref_prep_mail_9,
            R.id.pref_prep_mail_10,
    };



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

        View view = inflater.inflate(R.layout.pref_preparations, container, false);
        view.setTag(TAG);
        return view;
    }

    /**
     * Called for every focus gain or loss on any address field; the view and flag are ignored and
     * the whole list is passed to ViewListUtil.expandList.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        LogUtils.dMethodName();
        ViewListUtil.expandList(mailAddressFields);
    }

    /**
     * Saves every field, trimmed. All fields read here must already have been found in
     * onViewCreated.
     */
    @Override
    public void onPause() {
        super.onPause();
        LogUtils.dMethodName();

        // 名前（Preferences）
        G.appPrefs.setString(
                "app_pref_pref_family_name", familyName.getText().toString().trim());
        G.appPrefs.setString(
                "app_pref_pref_name", name.getText().toString().trim());

        // フリカナ（Preferences）
        G.appPrefs.setString(
                "app_pref_pref_family_name_kana", familyNameKana.getText().toString().trim());
        G.appPrefs.setString(
                "app_pref_pref_name_kana", nameKana.getText().toString().trim());

        // 電話番号（Preferences）
        G.appPrefs.setString(
                "app_pref_pref_phone", phone.getText().toString().trim());

        // AreaInfoオブジェクト（Preferences）
        if (mAreaInfo != null) {

            Gson gson = new Gson();
            String areaInfo =  gson.toJson(mAreaInfo);
            G.appPrefs.setString(
                    "app_pref_pref_location", areaInfo);
        } else {
            G.appPrefs.setString(
                    "app_pref_pref_location", "");
        }

        // 市区町村名（Preferences）
        G.appPrefs.setString(
                "app_pref_pref_location_town", locationTown.getText().toString().trim());
        // 安否報告 テンプレート（Preferences）
        G.appPrefs.setString(
                "app_pref_pref_message", message.getText().toString().trim());

        // 指定避難場所（Preferences）
        G.appPrefs.setString(
                "app_pref_meeting_place_name", meetingPlaceName.getText().toString().trim());
        G.appPrefs.setString(
                "app_pref_meeting_place_address", meetingPlaceAddress.getText().toString().trim());

        // 通知先メールアドレス（Preferences）
        G.appPrefs.setString(
                "app_pref_mail_titile", mailTitle.getText().toString().trim());

        // The key suffix is the zero-based index, so reading back with the same loop in onResume
        // restores each address to its own field.
        for(int i = 0; i < mailAddressFields.length ; i++){
            G.appPrefs.setString(
                    "app_pref_mail_address_" + String.valueOf(i),
                    mailAddressFields[i].getText().toString().trim());
        }

        ViewListUtil.expandList(mailAddressFields);
    }

    /**
     * Replaces all field texts with the stored values each time the fragment resumes. These are
     * the values onPause wrote just before.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.dMethodName();

        // 名前（Preferences）
        familyName.setText(G.appPrefs.getString("app_pref_pref_family_name", ""));
        name.setText(G.appPrefs.getString("app_pref_pref_name", ""));

        // フリカナ（Preferences）
        familyNameKana.setText(G.appPrefs.getString("app_pref_pref_family_name_kana", ""));
        nameKana.setText(G.appPrefs.getString("app_pref_pref_name_kana", ""));

        // 電話番号（Preferences）
        phone.setText(G.appPrefs.getString("app_pref_pref_phone", ""));

        // AreaInfoオブジェクト（Preferences）
        if (mAreaInfo != null) {

            locationText.setText(mAreaInfo.prefecture + " " + mAreaInfo.localName);

        } else if (!G.appPrefs.getString("app_pref_pref_location", "").trim().isEmpty()) {

            Gson gson = new Gson();
            mAreaInfo = gson.fromJson(G.appPrefs.getString("app_pref_pref_location", ""), AreaInfo.class);

            // Gson can return null, for example for the JSON literal null, and the placeholder
            // text is shown then.
            if (mAreaInfo != null) {
                locationText.setText(mAreaInfo.prefecture + " " + mAreaInfo.localName);
            } else {
                locationText.setText(getString(R.string.common_0011));
            }
        }

        // 市区町村名（Preferences）
        locationTown.setText(G.appPrefs.getString("app_pref_pref_location_town", ""));

        // 安否報告 テンプレート（Preferences）
        message.setText(G.appPrefs.getString("app_pref_pref_message", ""));

        // 指定避難場所（Preferences）
        meetingPlaceName.setText(G.appPrefs.getString("app_pref_meeting_place_name", ""));
        meetingPlaceAddress.setText(G.appPrefs.getString("app_pref_meeting_place_address", ""));

        // 通知先メールアドレス（Preferences）
        mailTitle.setText(G.appPrefs.getString("app_pref_mail_titile", ""));
        for(int i = 0; i < mailAddressFields.length ; i++){
            mailAddressFields[i].setText(G.appPrefs.getString("app_pref_mail_address_" + String.valueOf(i), ""));
        }

        ViewListUtil.expandList(mailAddressFields);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.dMethodName();

        // 名前（Preferences）
        familyName = view.findViewById(R.id.family_name);
        name = view.findViewById(R.id.name);

        // フリカナ（Preferences）
        familyNameKana = view.findViewById(R.id.family_name_kana);
        nameKana = view.findViewById(R.id.name_kana);

        // 電話番号（Preferences）
        phone = view.findViewById(R.id.phone);

        // 地域（Preferences）
        locationCard = view.findViewById(R.id.location);
        locationCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCitySelect();
            }
        });
        locationText = view.findViewById(R.id.location_text);
        locationTown = view.findViewById(R.id.location_town);

        // 安否報告 テンプレート（Preferences）
        message = view.findViewById(R.id.message);

        // 指定避難場所（Preferences）
        meetingPlaceName = view.findViewById(R.id.pref_prep_meeting_place_name);
        meetingPlaceAddress = view.findViewById(R.id.pref_prep_meeting_place_address);

        // 通知先メールアドレス（Preferences）
        mailTitle = view.findViewById(R.id.pref_prep_mail_title);
        // The array is sized from mailAddressIds, so index i always matches the i-th id.
        mailAddressFields = new AppCompatEditText[mailAddressIds.length];

        for(int i = 0; i < mailAddressFields.length ; i++){
            mailAddressFields[i] = view.findViewById(mailAddressIds[i]);
            mailAddressFields[i].setOnFocusChangeListener(this);

            // Assumes each address field sits two levels below a TextInputLayout; otherwise the
            // cast throws. Hints count from 1, so index 0 gets the label followed by 1.
            TextInputLayout textInputLayout = (TextInputLayout) mailAddressFields[i].getParent().getParent();
            textInputLayout.setHint(getString(R.string.common_0019) + String.valueOf(i + 1));
        }

        AppCompatTextView maxCountText = view.findViewById(R.id.pref_prep_mail_max_count);
        // The number 10 is fixed here and matches the length of mailAddressIds.
        maxCountText.setText(getString(R.string.common_0021, String.valueOf(10)));

    }

    /**
     * Saves a new area right away as JSON, so it is kept even before onPause runs. A null argument
     * clears mAreaInfo without changing the text or the stored value, and the next onPause then
     * writes an empty string.
     */
    public void setAreaInfo(AreaInfo areaInfo) {
        LogUtils.dMethodName();

        mAreaInfo = areaInfo;

        if (mAreaInfo != null) {
            locationText.setText(mAreaInfo.prefecture + " " + mAreaInfo.localName);
            Gson gson = new Gson();
            String json =  gson.toJson(mAreaInfo);
            G.appPrefs.setString("app_pref_pref_location", json);
        }
    }
}
