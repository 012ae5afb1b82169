/*
 * Builds the push-alert dialog that FcmAlertActivity shows. onCreateDialog makes it full screen,
 * untitled, unanimated and not cancellable by outside touches. Its background depends on whether
 * the keyguard is locked. onCreateView inflates fragment_push_dialog with the app name from lib
 * prefs as the title and the "contentText" argument as the body. The Cancel and OK buttons call
 * the host activity as a DialogCallbackListener, so the host must implement it. messageText is set
 * in onCreateView, and setText relies on it to change the body later.
 */
package jp.ne.gallenor.bousai.fcm;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.R;
import jp.ne.gallenor.bousai.lib.base.DialogCallbackListener;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;

public class FcmAlertDialogFragment extends DialogFragment {

    public TextView messageText;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogUtils.dMethodName();

        // Window features are requested here, before DialogFragment sets the inflated view as
        // content, because requestFeature fails once content exists.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setCanceledOnTouchOutside(false);

        dialog.getWindow().setWindowAnimations(0);

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,   // 0x00000400
                WindowManager.LayoutParams.FLAG_FULLSCREEN    // 0x00000400
        );

        // Starts as true so that a missing keyguard service gets the locked styling.
        boolean keyguard= true;
        KeyguardManager keyguardManager = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
        if(keyguardManager != null) {
            keyguard = keyguardManager.inKeyguardRestrictedInputMode();
        } else {
            LogUtils.d("Keyguard manager is NULL");
        }

        // Locked gives a fully dimmed window with a white background, which
        // FcmAlertActivity.onResume may repaint black. Unlocked gives a transparent background.
        if (keyguard) {
            LogUtils.d("Keyguard");
            dialog.getWindow().setDimAmount(1.0f);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        } else {
            LogUtils.d("Not Keyguard");
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return dialog;

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.dMethodName();

        int windowFlag =
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        // Adds the same lock-screen flags to the host activity's window, so the activity shows
        // over the keyguard even before its onResume.
        getActivity().getWindow().addFlags(windowFlag);
        View view = inflater.inflate(R.layout.fragment_push_dialog, container, false);
        TextView dialogTitle = view.findViewById(R.id.fcm_dialog_title);
        dialogTitle.setText(G.libPrefs.getString("lib_pref_application_name", ""));

        messageText = view.findViewById(R.id.fcm_dialog_text);

        // Needs arguments. FcmAlertActivity always passes a bundle, but "contentText" may be null,
        // and then the layout's default text remains.
        String text = getArguments().getString("contentText");
        if (text != null) {
            messageText.setText(text);
        }

        Button negativeButton = view.findViewById(R.id.fcm_dialog_negative);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d("onClick Cancel");
                ((DialogCallbackListener) getActivity()).onDialogClosedWithNegative();
            }
        });

        Button positiveButton = view.findViewById(R.id.fcm_dialog_positive);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d("onClick OK");
                ((DialogCallbackListener) getActivity()).onDialogClosedWithPositive(0, null);
            }
        });

        return view;
    }

    /**
     * Does nothing before onCreateView has run, because messageText is still null then.
     */
    public void setText(String text) {

        LogUtils.dMethodName();
        if (messageText != null) {
            LogUtils.d("text update : " + text);
            messageText.setText(text);
        }

    }

}
