/*
 * Lists saved presets from the database in a full-screen dialog, where the user can pick one, ask
 * to register a new one, or delete one by long press. A pick sends the preset id to the target's
 * listener, register sends a null result array, and both use the target request code and close the
 * dialog. A long press opens a confirm dialog whose target is this fragment with the row position
 * as request code. This class's onDialogClosedWithPositive uses that position to remove the row,
 * delete the database record and report the deleted id under MapFragment.DIALOG_PRESET_DELETED, so
 * the presets list is shared between the adapter and that path.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import jp.ne.gallenor.bousai.R;
import jp.ne.gallenor.bousai.bousaiapp.db.BousaiDatabaseHelper;
import jp.ne.gallenor.bousai.bousaiapp.db.Database;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.PresetEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.models.PresetModel;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;

public class PresetFragment extends DialogFragment implements DialogCallbackListener
{
    public DialogCallbackListener listener;

    /**
     * Kept in the same order as the adapter's rows, so a list position is also an index here;
     * deletion relies on this.
     */
    public List<PresetItem> presets = null;

    public static PresetFragment newInstance()
    {
        PresetFragment f = new PresetFragment();
        return f;
    }

    /**
     * Any confirm dialog still registered under the same tag is removed in the same transaction
     * before the new one is shown, so only one is open at a time.
     */
    public void showConfirmDialog(PresetItem item, int index)
    {
        LogUtils.d("pos="+index);
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        Fragment prev = this.getFragmentManager().findFragmentByTag(GooDialogFragment.class.getName());
        if (prev != null)
        {
            ft.remove(prev);
        }
        // The preset's name goes into the confirm message so the user sees which entry will be
        // deleted.
        String message = getString(R.string.map_0048, item.name);
        GooDialogFragment f = GooDialogFragment.newInstance(GooDialogFragment.TYPE_CONFIRM, getString(R.string.map_0047), message);
        // the request code carries the list position of the preset to delete
        f.setTargetFragment(this, index);
        f.show(ft, GooDialogFragment.class.getName());
    }


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try {
            // The listener is the target fragment set by the caller; a target that does not
            // implement DialogCallbackListener fails attach with ClassCastException.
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
        // The list is rebuilt from the database every time the view is created. It is also the
        // adapter's backing list, so a row goes once its entry is removed and the adapter notified.
        presets = new ArrayList<>();
        // The database is opened readable just for the select and closed in finally, so it is
        // closed even when the query throws.
        Database db = Database.open(new BousaiDatabaseHelper(this.getActivity()).getReadableDatabase());
        List<PresetEntity> entities;
        try {
            entities = PresetModel.select(db);
        } finally {
            db.close();
        }
        for (PresetEntity entity : entities)
        {
            PresetItem presetData = new PresetItem();
            presetData.id = entity.id;
            presetData.name = entity.name;
            presets.add(presetData);
        }

        View layout = inflater.inflate(R.layout.fragment_preset, container, false);
        // With no presets the message view is made visible; otherwise it keeps the visibility the
        // layout gives it.
        if (presets.size() == 0)
        {
            View tvMessage = layout.findViewById(R.id.preset_tvMessage);
            tvMessage.setVisibility(View.VISIBLE);
        }

        Button bClose = layout.findViewById(R.id.preset_bClose);
        bClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PresetFragment.this.dismiss();
            }
        });

        Button bRegist = layout.findViewById(R.id.preset_bRegist);
        bRegist.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A null array marks a register request, unlike a pick, which sends one element.
                String[] result = null;
                listener.onDialogClosedWithPositive(getTargetRequestCode(), result);
                PresetFragment.this.dismiss();
            }
        });

        ListView listView = layout.findViewById(R.id.preset_listView);
        listView.setAdapter(new PresetItemAdapter(getActivity(), 0, presets));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                ListView listView = (ListView) parent;
                PresetItem itemData = (PresetItem) listView.getItemAtPosition(position);
                long presId = itemData.id;
                String[] result = new String[1];
                // The id travels as decimal text, so id 12 becomes "12" and the receiver must
                // parse it back.
                result[0] = String.valueOf(presId);
                listener.onDialogClosedWithPositive(getTargetRequestCode(), result);
                PresetFragment.this.dismiss();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView) parent;
                PresetItem itemData = (PresetItem) listView.getItemAtPosition(position);
                // Returning true consumes the long press so it does not also fire the normal item
                // click.
                showConfirmDialog(itemData, position);
                return true;
            }
        });

        return layout;
    }


    /**
     * Handles a positive result aimed at this fragment, whose request code is the list position
     * set in showConfirmDialog. With three presets, confirming the second gives requestCode 1:
     * that item is read and removed, the list shrinks to two, and its id is deleted and reported.
     */
    @Override
    public void onDialogClosedWithPositive(int requestCode, String[] results)
    {
        LogUtils.d("request="+requestCode);
        ListView presetListView = this.getView().findViewById(R.id.preset_listView);

        // The item is read before removal so its id is still at hand for the delete and the report
        // below.
        PresetItem itemData = presets.get(requestCode);
        // requestCode is an int, so this calls the index overload of List.remove, not removal by
        // object.
        presets.remove(requestCode);
        ((PresetItemAdapter)presetListView.getAdapter()).notifyDataSetChanged();

        // A writable database is opened only for this delete and closed in finally even if it
        // throws.
        Database db = Database.open(new BousaiDatabaseHelper(this.getActivity()).getWritableDatabase());
        try {
            PresetModel.delete(db, itemData.id);
        } finally {
            db.close();
        }

        // Once the last preset is gone, the empty message is shown again.
        if(presets.size() == 0) {
            View tvMessage = getView().findViewById(R.id.preset_tvMessage);
            tvMessage.setVisibility(View.VISIBLE);
        }
        // report the deleted preset id to the target
        String[] params = new String[1];
        params[0] = String.valueOf(itemData.id);
        listener.onDialogClosedWithPositive(MapFragment.DIALOG_PRESET_DELETED, params);
    }
}
