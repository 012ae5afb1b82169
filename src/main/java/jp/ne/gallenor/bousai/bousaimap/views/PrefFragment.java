/*
 * Shows a full-screen settings menu whose buttons forward to the map screen and then close the
 * dialog. It keeps no target or listener; each action button looks up MapFragment in the
 * activity's fragment manager by its class name as tag and calls one of its methods: the preset
 * dialog, clearing the web cache, or map download selection. When nothing is found under that tag
 * the call is skipped, but the dialog still closes.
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

import jp.ne.gallenor.bousai.R;

public class PrefFragment extends DialogFragment
{
    public static PrefFragment newInstance()
    {
        return new PrefFragment();
    }

    @Override
    public
    @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.fragment_pref, container, false);

        View bPreset = layout.findViewById(R.id.pref_bPreset);
        bPreset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lookup finds the map only if MapFragment was added with its class name as
                // tag, and the cast assumes whatever sits under that tag is a MapFragment.
                MapFragment mapFrag = (MapFragment)getActivity().getSupportFragmentManager().findFragmentByTag(MapFragment.class.getName());
                if(mapFrag != null)
                {
                    // The preset dialog is asked for before this menu is dismissed, so the two
                    // actions happen in one tap.
                    mapFrag.showPresetDialog();
                }
                // Dismissal happens whether or not the map fragment was found.
                PrefFragment.this.dismiss();
            }
        });

        View bClearCache = layout.findViewById(R.id.pref_bClearCache);
        bClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapFragment mapFrag = (MapFragment)getActivity().getSupportFragmentManager().findFragmentByTag(MapFragment.class.getName());
                if(mapFrag != null)
                {
                    mapFrag.clearWebCache();
                }
                PrefFragment.this.dismiss();
            }
        });

        View bDownloadMap = layout.findViewById(R.id.pref_bDownloadMap);
        bDownloadMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapFragment mapFrag = (MapFragment)getActivity().getSupportFragmentManager().findFragmentByTag(MapFragment.class.getName());
                if(mapFrag != null)
                {
                    mapFrag.startSaveMapSelect();
                }
                PrefFragment.this.dismiss();
            }
        });

        Button bPositive = layout.findViewById(R.id.pref_bPositive);
        bPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positive button has no action of its own; it only closes the menu.
                PrefFragment.this.dismiss();
            }
        });
        return layout;
    }
}
