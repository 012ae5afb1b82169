/*
 * Collects an address search string: the search button sends the field's text to the target
 * fragment as the single element of the strings array, with the target request code, then closes;
 * cancel closes without sending. The target fragment must implement DialogCallbackListener, as
 * attaching casts it.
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
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import jp.ne.gallenor.bousai.R;

/**
 * 住所検索ダイアログ
 */
public class GeocodingDialogFragment extends DialogFragment {

	public DialogCallbackListener listener;

	public static GeocodingDialogFragment newInstance() {
		GeocodingDialogFragment fragment = new GeocodingDialogFragment();
		return fragment;
	}

	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		try {
			Fragment fragment = getTargetFragment();
			// Casting on attach makes a target without the listener fail before the dialog shows;
			// a missing target leaves listener null.
			listener = (DialogCallbackListener) fragment;
		} catch (ClassCastException e) {
			throw new ClassCastException("Don't implement listener.");
		}
	}

	@Override
	@NonNull
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Taps outside are ignored, and the untitled transparent window leaves all framing to the
		// inflated layout.
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_geocoding, container, false);

		final EditText searchField = view.findViewById(R.id.geocoding_etSearch);

		Button searchButton = view.findViewById(R.id.geocoding_search_button);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read at click time and passed unchanged, so an empty field sends a
				// one-element array holding an empty string.
				listener.onDialogClosedWithPositive(getTargetRequestCode(), new String[] {searchField.getText().toString()});
				dismiss();
			}
		});

		Button cancelButton = view.findViewById(R.id.geocoding_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return view;
	}
}
