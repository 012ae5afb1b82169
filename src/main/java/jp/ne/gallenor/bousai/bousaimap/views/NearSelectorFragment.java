/*
 * Shows a full-screen, transparent dialog listing nearby features passed in as a JSON array
 * string, and hands the one the user taps back to a target fragment. newInstance stores the string
 * in the arguments and sets the target, and onAttach casts that target to DialogCallbackListener.
 * onCreateView parses each entry into a NearItem and feeds the list to NearSelectorItemAdapter. A
 * tap sends the chosen entry, reserialised as text, through the listener and closes the dialog,
 * while the positive button only closes it.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import jp.ne.gallenor.bousai.R;
import jp.ne.gallenor.bousai.bousaimap.utils.GeometryUtils;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearSelectorFragment extends DialogFragment
{
    public DialogCallbackListener listener;

    /**
     * Used only as the number put into the header message; the list itself shows every parsed
     * entry, whatever their count.
     */
    private static final int NEAR_SELECTOR_MAX_DISPLAY = 5;

    /**
     * The target must implement DialogCallbackListener or onAttach throws; the request code is
     * fixed at 0 here, so that is what getTargetRequestCode reports in the tap handler.
     */
    public static NearSelectorFragment newInstance(String geojsons, Fragment targetFragment)
    {
        NearSelectorFragment f = new NearSelectorFragment();
        Bundle bundle = new Bundle();
        bundle.putString("geojsonsStr", geojsons);
        f.setArguments(bundle);
        f.setTargetFragment(targetFragment, 0);
        return f;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try {
            // This runs on every attach, so the listener is read again from the target after the
            // fragment is recreated.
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
        // Window features must be requested before the window's content is set, which is why this
        // is done while the dialog is created rather than in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        JSONArray geos = null;
        List<NearItem> items = new ArrayList<>();
        try
        {
            String geojsons = getArguments().getString("geojsonsStr");
            geos  = new JSONArray(geojsons);
            for(int i = 0; i < geos.length(); i++)
            {
                JSONObject geo = geos.getJSONObject(i);
                JSONObject properties = geo.getJSONObject("properties");

                // Each entry needs a properties object with numeric distance and alt and string
                // name and facilityType; a missing key makes getDouble or getString throw and
                // lands in the catch below.
                double length = properties.getDouble("distance");
                BigDecimal roundedLength = new BigDecimal(length);
                // Rounds to one decimal place, halves away from zero: a distance of 1.25 becomes
                // 1.3, and 0.04 becomes 0.0.
                roundedLength = roundedLength.setScale(1, BigDecimal.ROUND_HALF_UP);
                double altitude = properties.getDouble("alt");
                String labelText = NearSelectorFragment.this.getString(
                        R.string.map_0026,
                        roundedLength.toString(),
                        String.valueOf(altitude));


                // The value is discarded, but getString still throws when an entry has no _id, so
                // such an entry fails the whole parse.
                geo.getString("_id");
                String name = properties.getString("name");
                int iconid = GeometryUtils.getIconByDatatype(properties.getString("facilityType"));
                NearItem nearItem = new NearItem();
                nearItem.name = name;
                nearItem.distanceText = labelText;
                nearItem.iconId = iconid;
                // The whole entry is kept as text so the tap handler can return it without parsing
                // again.
                nearItem.geojson = geo.toString();
                items.add(nearItem);
            }
        }
        catch(Exception e)
        {
            LogUtils.e(e.getMessage());
            // Any failure empties the list, so the dialog shows either every entry or none, not a
            // partial list.
            items.clear();
        }

        View layout = inflater.inflate(R.layout.fragment_near_selector, container, false);

        // An empty list covers both an empty input array and a failed parse; both show the same
        // message.
        if(items.size() == 0) {
            TextView tvMessage = layout.findViewById(R.id.near_selector_tvMessage);
            tvMessage.setText(getActivity().getString(R.string.map_0062));
        }
        else {
            TextView tvMessage = layout.findViewById(R.id.near_selector_tvMessage);
            tvMessage.setText(getActivity().getString(R.string.map_0025, String.valueOf(NEAR_SELECTOR_MAX_DISPLAY)));
        }

        Button bPositive = layout.findViewById(R.id.near_selector_bPositive);
        bPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NearSelectorFragment.this.dismiss();
            }
        });
        ListView listView = layout.findViewById(R.id.near_selector_listView);
        listView.setAdapter(new NearSelectorItemAdapter(getActivity(), 0, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView) parent;
                NearItem itemData = (NearItem)listView.getItemAtPosition(position);
                String geojson = itemData.geojson;
                String[] result = new String[1];
                result[0] = geojson;
                // The result array has one element, the tapped entry's JSON text.
                listener.onDialogClosedWithPositive(getTargetRequestCode(), result);
                NearSelectorFragment.this.dismiss();
            }
        });
        return layout;
    }
}
