/*
 * Shows a title and message as either a confirmation or an error, chosen by the type stored in the
 * arguments. A confirmation has a positive button that reports to the target fragment through
 * DialogCallbackListener and then closes; an error shows an icon beside the title and offers only
 * the close button. Instances must come from newInstance, because attaching and view creation read
 * the arguments it stores.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import jp.ne.gallenor.bousai.R;

/**
 * 確認・エラー表示用ダイアログ
 */
public class GooDialogFragment extends DialogFragment {

	/**
	 * Values for the "type" argument; onCreateView treats any value other than TYPE_CONFIRM as an
	 * error.
	 */
	public static final int TYPE_CONFIRM = 0;
	public static final int TYPE_ERROR = 1;

	public DialogCallbackListener listener;

	public static GooDialogFragment newInstance(int type, String title, String message) {
		GooDialogFragment fragment = new GooDialogFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putString("title", title);
		args.putString("message", message);
		// Stored as arguments rather than fields so the values survive the fragment being
		// recreated.
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		Bundle args = getArguments();
		// Only confirmations need a listener, so an error dialog may be shown without a target
		// fragment.
		if (args.getInt("type")==TYPE_CONFIRM) {
			try {
				Fragment fragment = getTargetFragment();
				listener = (DialogCallbackListener) fragment;
			} catch (ClassCastException e) {
				throw new ClassCastException("Don't implement listener.");
			}
		}
	}

	@Override
	@NonNull
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dialog, container, false);

		Bundle args = getArguments();
		int type = args.getInt("type");

		TextView tvTitle = view.findViewById(R.id.dialog_tvTitle);
		tvTitle.setText(args.getString("title"));

		TextView tvMessage = view.findViewById(R.id.dialog_tvMessage);
		tvMessage.setText(args.getString("message"));

		Button bPositive = view.findViewById(R.id.dialog_bPositive);
		if (type==TYPE_CONFIRM) {
			bPositive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onDialogClosedWithPositive(getTargetRequestCode(), null);
					dismiss();
				}
			});
		} else {
			// Error layout: the icon goes left of the title, and hiding the positive button
			// together with its spacer leaves the close button alone.
			tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_goo_53, 0, 0, 0);
			bPositive.setVisibility(View.GONE);
			view.findViewById(R.id.dialog_bSpacer).setVisibility(View.GONE);
		}

		// Present in both types and never reports to the listener.
		Button bNegative = view.findViewById(R.id.dialog_bClose);
		bNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return view;
	}
}
