/*
 * Offers a full-screen choice of route start point: current location, map center, or one of the
 * saved presets read from the database. The target fragment receives the choice through
 * DialogCallbackListener with the target request code, after which the dialog closes. The fixed
 * choices send a one-element array holding CURRENT_LOCATION or CENTER_OF_MAP; a preset sends two
 * elements, PRESET and the preset id as text. Preset buttons are built in code, one per database
 * row, in the order the select returns them.
 */
package jp.ne.gallenor.bousai.bousaimap.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.List;

import jp.ne.gallenor.bousai.R;
import jp.ne.gallenor.bousai.bousaiapp.db.BousaiDatabaseHelper;
import jp.ne.gallenor.bousai.bousaiapp.db.Database;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.PresetEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.models.PresetModel;

public class RouteSelectorFragment extends DialogFragment
{
    public DialogCallbackListener listener;

    /**
     * These values are the first result element the receiver matches on, so changing one changes
     * what the target must expect.
     */
    public static final String CURRENT_LOCATION = "current_location";
    public static final String CENTER_OF_MAP = "center_of_map";
    public static final String PRESET = "preset";

    public static RouteSelectorFragment newInstance()
    {
        return new RouteSelectorFragment();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try {
            // A target that does not implement DialogCallbackListener fails attach with
            // ClassCastException.
            listener = (DialogCallbackListener)getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Don't implement listener.");
        }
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
        View layout = inflater.inflate(R.layout.fragment_route_select, container, false);

        Button bClose = layout.findViewById(R.id.route_bClose);
        bClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                RouteSelectorFragment.this.dismiss();
            }
        });

        Button bCurrent = layout.findViewById(R.id.route_bCurrent);
        bCurrent.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String result[] = new String[1];
                result[0] = RouteSelectorFragment.CURRENT_LOCATION;
                listener.onDialogClosedWithPositive(getTargetRequestCode(), result);
                RouteSelectorFragment.this.dismiss();
            }
        });
        // Every choice button uses the map_0031 format, each filled with its own label.
        bCurrent.setText(getString(R.string.map_0031, getString(R.string.map_0032)));

        Button bCenter = layout.findViewById(R.id.route_bCenter);
        bCenter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String result[] = new String[1];
                result[0] = RouteSelectorFragment.CENTER_OF_MAP;
                listener.onDialogClosedWithPositive(getTargetRequestCode(), result);
                RouteSelectorFragment.this.dismiss();
            }
        });
        bCenter.setText(getString(R.string.map_0031, getString(R.string.map_0033)));


        // The database is opened readable just for the select and closed in finally even if the
        // query throws.
        Database db = Database.open(new BousaiDatabaseHelper(this.getActivity()).getReadableDatabase());
        List<PresetEntity> presetEntities;
        try {
            presetEntities = PresetModel.select(db);
        } finally {
            db.close();
        }
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Metrics are read once here and used for the margin of every preset button.
        RouteSelectorFragment.this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        LinearLayout llButtons = layout.findViewById(R.id.route_llButtons);
        // entity is final so each click listener captures its own preset; with no presets, no
        // extra buttons are added.
        for(final PresetEntity entity: presetEntities)
        {
            Button bPreset = new Button(this.getActivity());
            bPreset.setText(getString(R.string.map_0031, entity.name));
            bPreset.setBackgroundResource(R.drawable.btn_dialog_positive);
            // getDimension already returns pixels, so the size is set in px units to avoid scaling
            // it a second time.
            bPreset.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fontL));
            bPreset.setTextColor(Color.WHITE);
            bPreset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String result[] = new String[2];
                    result[0] = RouteSelectorFragment.PRESET;
                    // For a preset with id 7 the result is {"preset", "7"}.
                    result[1] = String.valueOf(entity.id);
                    listener.onDialogClosedWithPositive(getTargetRequestCode(), result);
                    RouteSelectorFragment.this.dismiss();
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The cast truncates scaledDensity before the multiply, so 2.75 gives 2 * 8 = 16 px of
            // top margin and 1.5 gives 8 px.
            lp.setMargins(0, (int)outMetrics.scaledDensity * 8, 0, 0);
            llButtons.addView(bPreset, lp);
        }

        return layout;
    }
}
