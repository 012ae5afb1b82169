/*
 * Shows a full-screen debug dialog with the app version and the drill playback detail flag, plus
 * buttons that act on app state or on the map fragment. The map actions find that fragment through
 * the fragment manager under a tag equal to its class name, and skip the call when it is absent.
 * Other buttons flip the detail flag, list all preferences in a toast, or run SQL lines from a
 * bundled asset against the shared database. Every action button, and the close button, dismisses
 * the dialog when done.
 */
package jp.ne.gallenor.bousai.bousaimap.views;

import android.app.Dialog;
import android.content.res.AssetManager;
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
import androidx.fragment.app.FragmentManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.R;
import jp.ne.gallenor.bousai.bousaiapp.util.CloseableUtil;
import jp.ne.gallenor.bousai.bousaimap.C;
import jp.ne.gallenor.bousai.lib.base.BaseActivity;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;

/**
 * デバッグ用ダイアログ
 */
public class DebugDialogFragment extends DialogFragment {
	
	/**
	 * Shared instance handed out by getInstance; it is created on the first request and kept in
	 * this static field afterward.
	 */
	public static DebugDialogFragment instance;
	
	public static DebugDialogFragment getInstance() {
		if (instance == null) {
			instance = new DebugDialogFragment();
		}
		return instance;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_debug, container, false);
		
		TextView debugText = view.findViewById(R.id.debug_text);
		// The text is built once, when the view is created, so it shows the flag as it was on
		// opening; toggling dismisses the dialog instead of refreshing this text.
		debugText.setText(getDebugInfo());
		
		Button btnToggleDrillPlayerDetail = view.findViewById(R.id.debug_btnToggleDrillPlayerDetail);
		btnToggleDrillPlayerDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the flag with false as the default and stores its negation, so an unset
				// flag becomes true and the next opening shows ON.
				boolean isDrillPlaybackDetail = G.appPrefs.getBoolean(C.PrefKey.IS_DRILLPLAYBACK_DETAIL, false);
				G.appPrefs.setBoolean(C.PrefKey.IS_DRILLPLAYBACK_DETAIL, !isDrillPlaybackDetail);
				dismiss();
			}
		});

		Button btnToastCenter = view.findViewById(R.id.debug_btnToastCenter);
		btnToastCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fragmentManager = getFragmentManager();
				// If no fragment is registered under this tag, the request is skipped but the
				// dialog still closes.
				MapFragment fragment = (MapFragment)fragmentManager.findFragmentByTag(MapFragment.class.getName());
				if (fragment != null) {
					// The map fragment handles the debug position request itself; this dialog
					// reads no result from the call.
					fragment.callJsGetCenter(MapFragment.JsEvent.GET_POSITION_FOR_DEBUG);
				}
				dismiss();
			}
		});

		Button btnShowMember = view.findViewById(R.id.debug_btnShowMember);
		btnShowMember.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fragmentManager = getFragmentManager();
				MapFragment fragment = (MapFragment)fragmentManager.findFragmentByTag(MapFragment.class.getName());
				if (fragment != null) {
					((BaseActivity)getActivity()).showToast(fragment.toStringMember());
				}
				dismiss();
			}
		});

		Button btnShowPreferences = view.findViewById(R.id.debug_btnShowPreferences);
		btnShowPreferences.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fragmentManager = getFragmentManager();
				MapFragment fragment = (MapFragment)fragmentManager.findFragmentByTag(MapFragment.class.getName());
				// The preference listing is shown only when the map fragment is present, though
				// the text itself comes from preferences alone.
				if (fragment != null) {
					Map<String,?> prefs = G.appPrefs.getAll();
					// Copying the keys into a TreeSet sorts them, so the toast lists entries
					// alphabetically as "key : value" lines, e.g. "a : 1\nb : true\n".
					SortedSet<String> ss = new TreeSet<>(prefs.keySet());
					StringBuilder builder = new StringBuilder();
					for (String key : ss) {
						builder.append(key);
						builder.append(" : ");
						builder.append(prefs.get(key).toString());
						builder.append("\n");
					}
					((BaseActivity)getActivity()).showToast(builder.toString());
				}
				dismiss();
			}
		});

		Button btnShowMarkerCount = view.findViewById(R.id.debug_btnShowMarkerCount);
		btnShowMarkerCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fragmentManager = getFragmentManager();
				MapFragment fragment = (MapFragment)fragmentManager.findFragmentByTag(MapFragment.class.getName());
				if (fragment != null) {
					fragment.callJsGetMarkerCount();
				}
				dismiss();
			}
		});

		Button btnRegistDebugDrill = view.findViewById(R.id.debug_btnRegistDebugDrill);
		btnRegistDebugDrill.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AssetManager assets = getActivity().getResources().getAssets();
				InputStream is = null;
				InputStreamReader isr = null;
				BufferedReader reader = null;
				// Each line of the asset is executed as one statement, so a statement cannot span
				// lines; on any exception the loop stops, the message is logged, and the lines
				// already run stay applied.
				try {
					is = assets.open("debug/drills.sql");
					isr = new InputStreamReader(is, Charset.defaultCharset());
					reader = new BufferedReader(isr);
					String line;
					// 1行ずつ SQL として実行する
					while ((line = reader.readLine()) != null) {
						G.libDb.execute(line);
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage());
				} finally {
					// Runs on both success and failure so the asset stream and its readers are
					// released before the dialog closes.
					CloseableUtil.close(is, isr, reader);
				}
				dismiss();
			}
		});
		
		Button btnClose = view.findViewById(R.id.debug_btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		return view;
	}
	
	@Override
	@NonNull
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		// Outside touches do not close the dialog, so only its buttons or the back key do; the
		// title is dropped and the window background made transparent so the inflated layout draws
		// the whole frame.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}
	
	/**
	 * Builds three lines, the last without a newline, e.g. "VersionCode: 12\nVersionName:
	 * 1.2\nDetailed display: OFF".
	 */
	public final String getDebugInfo() {
		StringBuilder info = new StringBuilder();
		info.append("VersionCode: ").append(G.versionCode).append("\n");
		info.append("VersionName: ").append(G.versionName).append("\n");
		boolean isDrillPlaybackDetail = G.appPrefs.getBoolean(C.PrefKey.IS_DRILLPLAYBACK_DETAIL, false);
		info.append("Detailed display: ").append(isDrillPlaybackDetail ? "ON" : "OFF");
		return info.toString();
	}
	
}
