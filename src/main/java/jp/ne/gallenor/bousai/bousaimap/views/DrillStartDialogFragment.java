/*
 * Asks the user to confirm starting a drill: the start button reports the choice to the target
 * fragment through DialogCallbackListener with the target request code and no strings, while
 * cancel closes without reporting. The caller must set a target fragment implementing that
 * listener before showing the dialog, since attaching casts it.
 */
package jp.ne.gallenor.bousai.bousaimap.views;

import android.app.Dialog;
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

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import jp.ne.gallenor.bousai.R;

/**
 * 訓練開始確認ダイアログ
 */
public class DrillStartDialogFragment extends DialogFragment {

	public DialogCallbackListener listener;

	public static DrillStartDialogFragment newInstance() {
		DrillStartDialogFragment fragment = new DrillStartDialogFragment();
		return fragment;
	}

	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		try {
			Fragment fragment = getTargetFragment();
			// The cast runs at attach time, so a target lacking the listener fails at once with a
			// ClassCastException; a null target passes the cast and leaves listener null.
			listener = (DialogCallbackListener) fragment;
		} catch (ClassCastException e) {
			throw new ClassCastException("Don't implement listener.");
		}
	}
	
	@Override
	@NonNull
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Only the buttons or the back key close it; the untitled, transparent window lets the
		// layout draw its own frame.
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_drill_start, container, false);

		Button startButton = view.findViewById(R.id.drill_start_start_button);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request code lets a target that shows several dialogs tell which one
				// answered.
				listener.onDialogClosedWithPositive(getTargetRequestCode(), null);
				dismiss();
			}
		});

		Button cancelButton = view.findViewById(R.id.drill_start_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		return view;
	}
}
