/*
 * Lets the user choose which marker categories to show on the map, and saves each choice as a
 * boolean preference. buttonIds and prefKeys are parallel arrays: the button at index i is stored
 * under the key at index i. groupButtons maps a group button to the child buttons it switches
 * together. onCreateView loads each key from G.appPrefs into selectionStates; clicks then change
 * only that map and the button colours. The positive button writes the states back and notifies
 * the target fragment. Closing discards the edits, because the map is rebuilt from preferences the
 * next time the view is created.
 */
package jp.ne.gallenor.bousai.bousaimap.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.R;
import jp.ne.gallenor.bousai.bousaimap.C;

/**
 * マップ上に表示させたい避難施設を選択するDialogFragment.
 */
public class IconSelectorFragment extends DialogFragment implements View.OnClickListener {

    /*
     * 定数 ######################################################################################
     */

    // 資源ボタンID
    public final static int[] buttonIds = {
            // 避難所
            R.id.icon_selector_bHinanshisetsuEarthquake,
            R.id.icon_selector_bHinanshisetsuTsunami,
            R.id.icon_selector_bHinanshisetsuWindflood,
            R.id.icon_selector_bHinanshisetsuVolcanic,
            R.id.icon_selector_bHinanshisetsuOther,
            R.id.icon_selector_bHinanshisetsuNospec,
            // 行政機関系
            R.id.icon_selector_bYakusho,
            R.id.icon_selector_bKeisatsu,
            R.id.icon_selector_bShoubou,
            R.id.icon_selector_bIryoukikan,
            R.id.icon_selector_bFukushi,
            // その他
            R.id.icon_selector_bTelGeneral,
            R.id.icon_selector_bTelSpecial,
            R.id.icon_selector_bUser_memo,
            R.id.icon_selector_bUser_preset,
    };

    // 各ボタンの表示有無を示すSharedPreference用KEY
    public final static String[] prefKeys = {
            // 避難所
            C.PrefKey.IS_DISP_MARKER_HINANSHISETSU_EARTHQUAKE,
            C.PrefKey.IS_DISP_MARKER_HINANSHISETSU_TSUNAMI,
            C.PrefKey.IS_DISP_MARKER_HINANSHISETSU_WINDFLOOD,
            C.PrefKey.IS_DISP_MARKER_HINANSHISETSU_VOLCANIC,
            C.PrefKey.IS_DISP_MARKER_HINANSHISETSU_OTHER,
            C.PrefKey.IS_DISP_MARKER_HINANSHISETSU_NOSPEC,
            // 行政機関系
            C.PrefKey.IS_DISP_MARKER_YAKUSHO,
            C.PrefKey.IS_DISP_MARKER_KEISATSU,
            C.PrefKey.IS_DISP_MARKER_SHOUBOU,
            C.PrefKey.IS_DISP_MARKER_IRYOUKIKAN,
            C.PrefKey.IS_DISP_MARKER_FUKUSHI,
            // その他
            C.PrefKey.IS_DISP_MARKER_TEL_GENERAL,
            C.PrefKey.IS_DISP_MARKER_TEL_SPECIAL,
            C.PrefKey.IS_DISP_MARKER_MEMO,
            C.PrefKey.IS_DISP_MARKER_PRESET,
    };

    // 単一ボタンではなくグループのボタンを指定した場合のボタンIDとグループボタンIDのマッピング
    public final static SparseArray<List<Integer>> groupButtons = new SparseArray<List<Integer>>() {{
        // The group button's id is not in buttonIds, so findPrefKey returns "" for it and it has
        // no preference of its own. Its look is derived from its six children. The double-brace
        // initializer fills this anonymous SparseArray subclass when the class loads.
        put(R.id.icon_selector_bHinanshisetsu,  // 避難所グループ
                new ArrayList<>(Arrays.asList(
                        R.id.icon_selector_bHinanshisetsuEarthquake,
                        R.id.icon_selector_bHinanshisetsuTsunami,
                        R.id.icon_selector_bHinanshisetsuWindflood,
                        R.id.icon_selector_bHinanshisetsuVolcanic,
                        R.id.icon_selector_bHinanshisetsuOther,
                        R.id.icon_selector_bHinanshisetsuNospec
                ))
        );
    }};


    /*
     * メンバー ###################################################################################
     */

    // コールバックリスナー
    public DialogCallbackListener callbackListener;

    // ボタンの選択状態を保持する連想配列
    public HashMap<String, Boolean> selectionStates = null;


    /*
     * メソッド ###################################################################################
     */

    // 指定したボタンIDに対応したSharedPreference用KEYを返す
    public static String findPrefKey(int btnId) {
        // Linear search over the parallel arrays. For example, the tsunami button id sits at index
        // 1 and returns the tsunami key. An id not in buttonIds, such as a group button, returns
        // "", which callers test with isEmpty.
        int size = buttonIds.length;
        for(int ii = 0; ii < size; ++ii) {
            if(buttonIds[ii] == btnId) {
                return prefKeys[ii];
            }
        }
        return "";
    }


    /*
     * コンストラクタのようなもの ##################################################################
     */

    public static IconSelectorFragment newInstance() {
        IconSelectorFragment fragment = new IconSelectorFragment();
        return fragment;
    }

    public final void updateButtonStates(View view) {

        // onClick passes getView(), which is null when the fragment has no view; in that case
        // nothing is repainted.
        if(view == null) {
            return;
        }

        // 状態に基づいてボタンの色を変更
        int size = buttonIds.length;
        for(int ii = 0; ii < size; ++ii) {
            int btnId = buttonIds[ii];
            String prefKey = prefKeys[ii];
            // The unboxing relies on onCreateView having put every key of prefKeys into
            // selectionStates.
            if(selectionStates.get(prefKey)) {
                ((Button)view.findViewById(btnId)).setTextColor(
                        ContextCompat.getColor(getActivity(), R.color.textSelected));
                view.findViewById(btnId).setBackgroundResource(R.drawable.btn_icon_on);
            } else {
                ((Button)view.findViewById(btnId)).setTextColor(
                        ContextCompat.getColor(getActivity(), R.color.textUnselected));
                view.findViewById(btnId).setBackgroundResource(R.drawable.btn_icon);
            }
        }

        // グループボタンの状態に基づきボタンの色を変更
        size = groupButtons.size();
        for(int ii = 0; ii < size; ++ii) {
            // グループボタンに属する個別ボタンの選択状態を調べる
            boolean bChanged = false;
            // The group shows as selected if any child is selected, and the loop stops at the
            // first one. For example, if only the volcanic child is on, the group is on; if no
            // child is on, bChanged stays false and the group is off. Children without a key or
            // map entry are skipped.
            for(Integer btnId: groupButtons.valueAt(ii)) {
                String prefKey = IconSelectorFragment.findPrefKey(btnId);
                if(prefKey.isEmpty() || !selectionStates.containsKey(prefKey)) {
                    continue;
                }
                bChanged = selectionStates.get(prefKey);
                if(bChanged) {
                    break;
                }
            }

            // グループボタンの色を変更
            int btnId = groupButtons.keyAt(ii);
            if(bChanged) {
                ((Button)view.findViewById(btnId)).setTextColor(
                        ContextCompat.getColor(getActivity(), R.color.textSelected));
                view.findViewById(btnId).setBackgroundResource(R.drawable.btn_icon_on);
            } else {
                ((Button)view.findViewById(btnId)).setTextColor(
                        ContextCompat.getColor(getActivity(), R.color.textUnselected));
                view.findViewById(btnId).setBackgroundResource(R.drawable.btn_icon);
            }
        }
    }


    /*
     * コールバックList的な ########################################################################
     */

    @Override
    public final void onAttach(Context activity) {

        super.onAttach(activity);

        try {
            // As in the other dialogs, the target fragment must implement DialogCallbackListener,
            // or attach fails.
            callbackListener = (DialogCallbackListener)getTargetFragment();
        } catch(ClassCastException exception) {
            throw new ClassCastException("Don't implement listener.");
        }
    }

    @Override
    public final void onClick(View view) {

        // This listener is attached only to the individual buttons. The group, close and positive
        // buttons have their own listeners.
        String prefKey = IconSelectorFragment.findPrefKey(view.getId());
        if(!prefKey.isEmpty()) {
            // 対応するKey値が見つかったら状態を更新
            boolean state = !selectionStates.get(prefKey);
            selectionStates.put(prefKey, state);
        }

        // ボタンの状態更新
        updateButtonStates(this.getView());
    }


    /*
     * ダイアログの表示 ############################################################################
     */

    @SuppressLint("RestrictedApi")
    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setCanceledOnTouchOutside(false);
        // The title feature has to be requested before the window gets its content, which
        // DialogFragment adds after this method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_icon_selector, container, false);

        // ボタンの選択状態を保持する連想配列の初期化
        this.selectionStates = new HashMap<>();

        // 個別ボタン
        int size = buttonIds.length;
        // Every state must be loaded by this loop before updateButtonStates runs below, because
        // that method unboxes each entry.
        for(int ii = 0; ii < size; ++ii) {
            int btnId = buttonIds[ii];
            String prefKey = prefKeys[ii];
            Button button = view.findViewById(btnId);
            button.setOnClickListener(this);
            // 状態を復元
            boolean state = G.appPrefs.getBoolean(prefKey, false);
            selectionStates.put(prefKey, state);
        }

        // ボタンの状態更新
        updateButtonStates(view);

        // グループボタン
        size = groupButtons.size();
        for(int ii = 0; ii < size; ++ii) {
            // 動的生成した場合にAndroidStudio的にbuttonsがfinalでないと怒られる
            final List<Integer> buttons = groupButtons.valueAt(ii);
            int btnId = groupButtons.keyAt(ii);
            View button = view.findViewById(btnId);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 現在の状態確認(未選択の子ボタンがあれば全選択、なければ全解除)
                    boolean isSelected = false;
                    // Worked example: with five of six children on, one child is off, so
                    // isSelected becomes true and all six are switched on. With all six on, it
                    // stays false and all six are switched off.
                    for(int btnId: buttons) {
                        String prefKey = IconSelectorFragment.findPrefKey(btnId);
                        if(prefKey.isEmpty()) {
                            continue;
                        }
                        if(selectionStates.containsKey(prefKey)) {
                            if(!selectionStates.get(prefKey)) {
                                isSelected = true;
                                break;
                            }
                        }
                    }

                    // ボタンの色を変更
                    int textColorResId = (isSelected? R.color.textSelected: R.color.textUnselected);
                    int btnResId = (isSelected? R.drawable.btn_icon_on: R.drawable.btn_icon);
                    // The same colour and background go to the group button and to each child, so
                    // after the click they all look identical.
                    int buttonColor = ContextCompat.getColor(getActivity(), textColorResId);
                    ((Button)view).setTextColor(buttonColor);
                    // Here, view is the clicked group button passed to the listener, not the
                    // inflated layout.
                    view.setBackgroundResource(btnResId);

                    // 子ボタンの各状態を更新
                    for(int btnId: buttons) {
                        String prefKey = IconSelectorFragment.findPrefKey(btnId);
                        if(prefKey.isEmpty()) {
                            continue;
                        }
                        // 選択状態を書き込み
                        selectionStates.put(prefKey, isSelected);
                        // ボタンの色を変更
                        ((Button)getView().findViewById(btnId)).setTextColor(buttonColor);
                        // Children are repainted directly rather than through updateButtonStates.
                        // The result matches that method's rule, because the group is on exactly
                        // when its children were all set on.
                        getView().findViewById(btnId).setBackgroundResource(btnResId);
                    }
                }
            });
        }

        // Dismissing here skips the preference write, so the clicks made in this session are lost.
        final View closeButton = view.findViewById(R.id.icon_selector_bClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 非表示へ
                dismiss();
            }
        });

        final View positiveButton = view.findViewById(R.id.icon_selector_bPositive);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 各ボタンの状態をSharedPreferenceに書き込み
                int size = buttonIds.length;
                // Preferences are written before the target fragment is called back, so the target
                // can read the new states. The callback passes null ids.
                for(int ii = 0; ii < size; ++ii) {
                    String prefKey = prefKeys[ii];
                    // Each of the fifteen keys is present in selectionStates, because onCreateView
                    // filled the map from the same array.
                    boolean selectionState = selectionStates.get(prefKey);
                    G.appPrefs.setBoolean(prefKey, selectionState);
                }

                // コールバックへ
                callbackListener.onDialogClosedWithPositive(getTargetRequestCode(), null);

                // 非表示へ
                dismiss();
            }
        });

        return view;
    }
}
