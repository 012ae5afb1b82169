/*
 * Shows a full-screen, non-cancelable waiting message whose text depends on a type passed to
 * newInstance. It stays up until code dismisses it, and it dismisses itself when the fragment
 * pauses.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import jp.ne.gallenor.bousai.R;

public class WaitingDialogFragment extends DialogFragment {

    private static final String KEY_TYPE = "type";
    public static final int TYPE_NEAR_SEARCHING = 1;

    public static WaitingDialogFragment newInstance(int type)
    {
        WaitingDialogFragment fragment = new WaitingDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(KEY_TYPE, type);
        fragment.setArguments(arguments);
        // The back key cannot cancel it, and with setCanceledOnTouchOutside(false) below neither
        // can an outside touch, so only a dismiss call closes it.
        fragment.setCancelable(false);
        return fragment;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_waiting_dialog, container, false);

        TextView tvTitle = layout.findViewById(R.id.waiting_tvTitle);
        TextView tvMessage = layout.findViewById(R.id.waiting_tvMessage);
        Bundle arguments = getArguments();
        int type = arguments.getInt(KEY_TYPE);
        // Only TYPE_NEAR_SEARCHING fills in title, message and a left icon; any other type leaves
        // the layout's own content.
        if(type == TYPE_NEAR_SEARCHING)
        {
            tvTitle.setText(R.string.map_0023);
            tvMessage.setText(R.string.map_0024);
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_goo_47, 0, 0, 0);
        }

        return layout;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Dismissing on pause means the dialog does not stay up when the host leaves the
        // foreground, and nothing here shows it again after resume.
        this.dismiss();
    }
}
