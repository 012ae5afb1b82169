/*
 * Lets the user pick a GSI 2015 overlay setting for the map: seven buttons each pass a fixed
 * number to the map fragment's callJsSwitchGsi2015Overlay and then close, while the close button
 * only dismisses. The map fragment is found through the fragment manager under a tag equal to its
 * class name, and when it is absent a click does nothing but close. One shared instance is handed
 * out through getInstance.
 */
package jp.ne.gallenor.bousai.bousaimap.views;

import android.app.Dialog;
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
import androidx.fragment.app.FragmentManager;

import jp.ne.gallenor.bousai.R;

/**
 * GSI 2015 オーバーレイ切替ダイアログ
 */
public class Gsi2015DialogFragment extends DialogFragment {

	/**
	 * Lazily filled by getInstance and reused for every later request.
	 */
	public static Gsi2015DialogFragment instance;

	public static Gsi2015DialogFragment getInstance() {
		if (instance == null) {
			instance = new Gsi2015DialogFragment();
		}
		return instance;
	}

	@Override
	@NonNull
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		// Outside touches do not dismiss; the title feature is requested here, before the
		// fragment's view becomes the window content as the window requires, and the transparent
		// background lets the layout draw the frame.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gsi2015, container, false);

		// Buttons 1 to 6 each pass their own number, and btn0 passes 0; callJsSwitchGsi2015Overlay
		// decides what each value does.
		Button btn1 = view.findViewById(R.id.gsi2015_btn1);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fragmentManager = getFragmentManager();
				// Looked up on each click rather than cached, so the fragment current at click
				// time receives the call.
				MapFragment fragment = (MapFragment)fragmentManager.findFragmentByTag(MapFragment.class.getName());
				if (fragment != null) {
					// The call is forwarded as is; this dialog reads no result from it.
					fragment.callJsSwitchGsi2015Overlay(1);
				}
				// Dismissed whether or not the map fragment was found.
				dismiss();
			}
		});

		Button btn2 = view.findViewById(R.id.gsi2015_btn2);
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fragmentManager = getFragmentManager();
				MapFragment fragment = (MapFragment)fragmentManager.findFragmentByTag(MapFragment.class.getName());
				if (fragment != null) {
					fragment.callJsSwitchGsi2015Overlay(2);
				}
				dismiss();
			}
		});

		Button btn3 = view.findViewById(R.id.gsi2015_btn3);
		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fragmentManager = getFragmentManager();
				MapFragment fragment = (MapFragment)fragmentManager.findFragmentByTag(MapFragment.class.getName());
				if (fragment != null) {
					fragment.callJsSwitchGsi2015Overlay(3);
				}
				dismiss();
			}
		});

		// Each numbered button repeats the lookup, call and dismissal of btn1 with its own value,
		// so changing that behavior means changing all seven handlers.
		Button btn4 = view.findViewById(R.id.gsi2015_btn4);
		btn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fragmentManager = getFragmentManager();
				MapFragment fragment = (MapFragment)fragmentManager.findFragmentByTag(MapFragment.class.getName());
				if (fragment != null) {
					fragment.callJsSwitchGsi2015Overlay(4);
				}
				dismiss();
			}
		});

		Button btn5 = view.findViewById(R.id.gsi2015_btn5);
		btn5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fragmentManager = getFragmentManager();
				MapFragment fragment = (MapFragment)fragmentManager.findFragmentByTag(MapFragment.class.getName());
				if (fragment != null) {
					fragment.callJsSwitchGsi2015Overlay(5);
				}
				dismiss();
			}
		});

		Button btn6 = view.findViewById(R.id.gsi2015_btn6);
		btn6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fragmentManager = getFragmentManager();
				MapFragment fragment = (MapFragment)fragmentManager.findFragmentByTag(MapFragment.class.getName());
				if (fragment != null) {
					fragment.callJsSwitchGsi2015Overlay(6);
				}
				dismiss();
			}
		});

		// Same lookup and dismissal as the other buttons, passing 0.
		Button btn0 = view.findViewById(R.id.gsi2015_btn0);
		btn0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fragmentManager = getFragmentManager();
				MapFragment fragment = (MapFragment)fragmentManager.findFragmentByTag(MapFragment.class.getName());
				if (fragment != null) {
					fragment.callJsSwitchGsi2015Overlay(0);
				}
				dismiss();
			}
		});

		// Closes without contacting the map fragment.
		Button btnClose = view.findViewById(R.id.gsi2015_btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}
}
