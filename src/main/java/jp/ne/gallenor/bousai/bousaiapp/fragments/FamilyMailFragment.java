/*
 * Builds a family contact screen that turns up to ten email addresses, an optional meeting place
 * and a saved message into an email handed to another app through ACTION_SEND. onCreateView
 * inflates the data binding. onViewCreated then looks up the address fields, restores their text
 * plus the message, title and meeting place from G.appPrefs, and wires the listeners. The checkbox
 * and radio listeners only show, hide or enable parts of the meeting-place section. Either send
 * view runs onClickSend, which calls sendMail only when no error text was collected; sendMail then
 * finishes the host activity.
 */
package jp.ne.gallenor.bousai.bousaiapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;

import com.google.android.material.textfield.TextInputLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.bousaiapp.util.Validator;
import jp.ne.gallenor.bousai.bousaiapp.util.ViewListUtil;
import jp.ne.gallenor.bousai.databinding.FragmentFamilyMailBinding;
import jp.ne.gallenor.bousai.lib.base.BaseFragment;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;

public class FamilyMailFragment extends BaseFragment implements
        View.OnFocusChangeListener,
        CompoundButton.OnCheckedChangeListener,
        RadioGroup.OnCheckedChangeListener
{
    /** タグ格納変数 */
    public static String TAG = FamilyMailFragment.class.getName();
    /** EditTextリスト */
    public AppCompatEditText[] editTexts;
    /** EditTextリソースID配列 */
    public final int[] editTextIds = {
            R.id.pref_prep_mail_1,R.id.pref_prep_mail_2,R.id.pref_prep_mail_3,R.id.pref_prep_mail_4,R.id.pref_prep_mail_5,
            R.id.pref_prep_mail_6,R.id.pref_prep_mail_7,R.id.pref_prep_mail_8,R.id.pref_prep_mail_9,R.id.pref_prep_mail_10
    };

    /**
     * Set in onCreateView; the listeners and sendMail read views through it, so they depend on
     * onCreateView having run first.
     */
    public FragmentFamilyMailBinding binding;

    /**
     * 10進緯度経度を、60進にした文字列を返す
     * @param val 10進の緯度or経度
     * @return 60進にした緯度or経度が入った文字列
     * */
    public String degtodmsStr(double val) {
        BigDecimal deg;

        // BigDecimal(double) keeps the exact binary value of val, while the whole-degree part is
        // cut from its decimal string at the dot; e.g. 139.5 gives degStr "139".
        deg = new BigDecimal(val);

        String valStr = String.valueOf(val);
        int degPos = valStr.indexOf( "." );
        String degStr = valStr.substring(0,degPos);

        // The fraction times 60 gives minutes: for 139.5 this is 0.5 × 60 = 30.0, and its whole
        // part "30" is again taken by cutting the string at the dot.
        BigDecimal mins = deg.subtract(new BigDecimal(degStr));
        mins = mins.multiply(new BigDecimal("60"));

        String minStr = mins.toString();
        int minPos = minStr.indexOf( "." );
        minStr = minStr.substring(0,minPos);

        BigDecimal secs = mins.subtract(new BigDecimal(minStr));
        secs = secs.multiply(new BigDecimal("60"));
        // The leftover minute fraction times 60 gives seconds, truncated rather than rounded to
        // three decimals; for 139.5 this is 0.000, which doubleValue prints as 0.0.
        secs = secs.setScale(3,BigDecimal.ROUND_DOWN);

        double secVal = secs.doubleValue();

        String sixty = degStr + "." + minStr + "."+secVal;
        LogUtils.e("*val="+sixty);

        return sixty;
    }

    /**
     * 集合場所指定のON/OFFで、選択欄の表示を切り替える
     *
     * @param buttonView 変更されたボタン
     * @param isChecked チェック状態
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the meeting-place switch is handled; GONE removes the three selection views from
        // the layout while the feature is off.
        if(buttonView.getId() == R.id.meeting_place_enable) {
            if(isChecked) {
                binding.meetingPlaceSelect.setVisibility(View.VISIBLE);
                binding.meetingPlaceOtherText.setVisibility(View.VISIBLE);
                binding.meetingPlaceAction.setVisibility(View.VISIBLE);
            }else{
                binding.meetingPlaceSelect.setVisibility(View.GONE);
                binding.meetingPlaceOtherText.setVisibility(View.GONE);
                binding.meetingPlaceAction.setVisibility(View.GONE);
            }
        }
    }

    /** 送信ボタン押下 */
    public void onClickSend() {
        // 入力項目チェック
        StringBuilder dialogMsg = new StringBuilder();

        // メールアドレスチェック
        for(AppCompatEditText editText : editTexts) {
            // Every field, empty ones included, goes to the validator; the first true result adds
            // the error text once and ends the scan, so the message never repeats.
            if(Validator.validateEmail(editText.getText().toString())) {
                dialogMsg.append(getString(R.string.msg_e_0012));
                break;
            }
        }

        if(!dialogMsg.toString().isEmpty()) {
            // エラーメッセージ
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
            // The dialog's only button has no listener, so it just closes and nothing is sent.
            builder.setTitle(getString(R.string.msg_v_0001));
            builder.setMessage(dialogMsg.toString().trim());
            builder.setPositiveButton(getString(R.string.common_button_006), null);
            builder.show();
            return;
        }

        // Reached only when no error text was collected.
        if(dialogMsg.toString().isEmpty()) {
            sendMail();
        }
    }

    /**
     * ビューが生成された時のイベント
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.dMethodName();

        // attachToRoot is false because the fragment framework attaches the returned root itself;
        // the root is tagged with TAG.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_family_mail, container, false);
        binding.getRoot().setTag(TAG);

        return binding.getRoot();
    }

    /** フォーカスが変化した時、リストの表示をコントロールする */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        LogUtils.dMethodName();
        // Runs when any address field gains or loses focus, and always passes the whole array.
        ViewListUtil.expandList(editTexts);
    }

    /** onCreateViewのあと */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // EditText：入れ替え＆初期化
        editTexts = new AppCompatEditText[editTextIds.length];
        for(int i=0; i<editTexts.length; i++) {
            // The array follows editTextIds order, so index i is the field hinted as number i + 1
            // and also the suffix of its preference key.
            editTexts[i] = view.findViewById(editTextIds[i]);
            editTexts[i].setOnFocusChangeListener(this);
            // Requires each field to sit two levels below a TextInputLayout; any other nesting
            // makes this cast throw ClassCastException.
            final TextInputLayout parent = (TextInputLayout)editTexts[i].getParent().getParent();
            parent.setHint(getString(R.string.common_0019) + (i + 1));
        }

        // 選択可能件数
        final AppCompatTextView max = view.findViewById(R.id.pref_prep_mail_max_count);
        // The shown maximum is the array length, ten with the current id list.
        max.setText(getString(R.string.common_0021, String.valueOf(editTexts.length)));

        // 定型文
        binding.itemMessage.message.setText(G.appPrefs.getString("app_pref_pref_message",""));
        binding.mailTitle.setText(G.appPrefs.getString("app_pref_mail_titile",""));

        // 事前登録
        String place = G.appPrefs.getString("app_pref_meeting_place_name","").trim();
        String address = G.appPrefs.getString("app_pref_meeting_place_address","").trim();
        // The preregistered option is hidden when both saved values are blank; with both present
        // they go on two lines, otherwise only the non-empty one is shown.
        if(place.isEmpty() && address.isEmpty()) {
            binding.meetingPlacePrep.setVisibility(View.GONE);
        }else{
            if(!place.isEmpty() && !address.isEmpty()) {
                binding.meetingPlacePrep.setText(place + "\n" + address);
            }else{
                binding.meetingPlacePrep.setText(place + address);
            }
        }

        // その他入力不可
        binding.meetingPlaceOtherText.setEnabled(false);
        // Starts disabled and hidden, matching what the radio listener sets for every choice other
        // than "other".
        binding.meetingPlaceOtherLayout.setVisibility(View.GONE);
        // メールアドレス復元
        for(int i=0; i<editTexts.length; i++) {
            // Keys are zero-based: the field hinted as number 1 reads app_pref_mail_address_0.
            editTexts[i].setText(G.appPrefs.getString( "app_pref_mail_address_" + i,""));
        }

        binding.meetingPlaceEnable.setOnCheckedChangeListener(this);
        binding.meetingPlaceSelect.setOnCheckedChangeListener(this);

        // 送信ボタン
        view.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickSend();
            }
        });

        // 送信テキスト
        view.findViewById(R.id.send_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The send label starts the same send path as the send button.
                onClickSend();
            }
        });

        // リストコントロール
        ViewListUtil.expandList(editTexts);
    }

    /**
     * 「メールで送る」実行
     * */
    public void sendMail() {
        LogUtils.dMethodName();

        String emailBody = "";
        // The meeting-place block, map link included, is built only when the switch is on;
        // otherwise the body holds at most the message section.
        if(binding.meetingPlaceEnable.isChecked()) {
            emailBody = getString(R.string.family_mail_title_0001) + "\n";

            if (binding.meetingPlaceHere.isChecked()) {
                // Each checked choice's text is appended directly after the heading line, with no
                // separator between choices.
                emailBody += getString(R.string.family_mail_0001);
            }

            if (binding.meetingPlacePrep.isChecked()) {
                String place = G.appPrefs.getString("app_pref_meeting_place_name", "").trim();
                String address = G.appPrefs.getString("app_pref_meeting_place_address", "").trim();
                // Same joining rule as in onViewCreated, but the values are read again from
                // preferences at send time.
                if (!place.isEmpty() && !address.isEmpty()) {
                    emailBody += place + "\n";
                    emailBody += address;
                } else {
                    emailBody += place + address;
                }
            }

            if (binding.meetingPlaceHome.isChecked()) {
                emailBody += getString(R.string.family_locale_0003);
            }

            if (binding.meetingPlaceSchool.isChecked()) {
                emailBody += getString(R.string.family_locale_0004);
            }

            if (binding.meetingPlaceOther.isChecked()) {
                // Free text is taken as typed, without trimming.
                emailBody += binding.meetingPlaceOtherText.getText().toString();
            }

            // 文字列成形(1)
            if (binding.stay.isChecked()) {
                // One of the two suffixes is always added, and it ends the place line.
                emailBody += getString(R.string.family_mail_suffix_0001) + "\n";
            } else {
                emailBody += getString(R.string.family_mail_suffix_0002) + "\n";
            }

            // 現在地の地図URL（座標を変換し60進表記にする）
            if (binding.meetingPlaceHere.isChecked()) {
                // Both coordinates fall back to 0 when nothing was saved.
                Double lat = G.libPrefs.getDouble("lib_pref_sys_latitude", 0d);
                Double lng = G.libPrefs.getDouble("lib_pref_sys_longitude", 0d);

                // Each corrected coordinate mixes both inputs with fixed coefficients before it is
                // converted.
                Double tLat = lat + (0.00010695 * lat) - (0.000017464 * lng) - 0.0046017;
                Double tLng = lng + (0.000046038 * lat) + (0.000083043 * lng) - 0.010040;

                emailBody += "http://map.gallenor.ne.jp/map/latlon/E";
                emailBody += degtodmsStr(tLng);
                emailBody += "N";
                emailBody += degtodmsStr(tLat);
                emailBody += "/\n";
            }
        }

        // 文字列成形（２）
        if (!binding.itemMessage.message.getText().toString().trim().isEmpty()) {
            // The section is added only if the message is non-blank after trimming, yet the
            // untrimmed text goes into the body.
            emailBody += "\n" + getString(R.string.family_mail_title_0002) + "\n";
            emailBody += binding.itemMessage.message.getText().toString() + "\n";
        }

        // リスト
        List<String> mailList = new ArrayList<>();
        for(AppCompatEditText editText : editTexts) {
            // Blank fields are skipped, but kept addresses are not trimmed, and the list keeps
            // field order.
            if(!editText.getText().toString().trim().isEmpty()) {
                mailList.add(editText.getText().toString());
            }
        }

        String[] emailAddress = mailList.toArray(new String[0]);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, emailAddress);                                                      // 宛先
        intent.putExtra(Intent.EXTRA_SUBJECT, binding.mailTitle.getText().toString().trim());                   // タイトル
        intent.putExtra(Intent.EXTRA_TEXT, emailBody);
        // The message/rfc822 type limits the handlers offered to email apps.
        intent.setType("message/rfc822");

        // The host activity is finished right after the mail app starts, so this screen closes
        // whether or not the mail is actually sent.
        this.getActivity().startActivity(intent);
        this.getActivity().finish();
    }

    /**
     * Only the meeting-place group is handled: choosing "other" enables and shows the free-text
     * field, and any other choice disables and hides it again.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if(radioGroup.getId() == R.id.meeting_place_select) {
            if(checkedId == R.id.meeting_place_other) {
                binding.meetingPlaceOtherText.setEnabled(true);
                binding.meetingPlaceOtherLayout.setVisibility(View.VISIBLE);
            } else {
                binding.meetingPlaceOtherText.setEnabled(false);
                binding.meetingPlaceOtherLayout.setVisibility(View.GONE);
            }
        }
    }
}
