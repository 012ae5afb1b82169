/*
 * Shows a full-screen dialog listing drill rows read from the database; a tap reports one row to
 * the caller and a long press offers to delete it. onCreateView copies the DrillModel rows into
 * entries, which backs a HistoryItemAdapter, so list edits and row positions stay in step. A tap
 * sends the row id to the target fragment and closes the dialog. A long press opens a confirm
 * dialog whose target is this fragment, with the row position as request code.
 * onDialogClosedWithPositive reads that position back to remove the entry, delete the database row
 * and refresh the list.
 */
package jp.ne.gallenor.bousai.bousaimap.views;

import android.annotation.SuppressLint;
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

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.R;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.DrillEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.models.DrillModel;
import jp.ne.gallenor.bousai.bousaiapp.db.models.LocationModel;
import jp.ne.gallenor.bousai.bousaimap.utils.DateUtils;
import jp.ne.gallenor.bousai.bousaimap.utils.GeometryUtils;
import jp.ne.gallenor.bousai.lib.base.BaseActivity;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;

public class HistoryFragment extends DialogFragment implements DialogCallbackListener {

    /**
     * DialogCallbackListener
     */
    public DialogCallbackListener callbackListener;

    /**
     * Backs the list adapter directly, so removing an entry here removes its row once the adapter
     * is notified. Row positions index into this list.
     */
    public ArrayList<HistoryEntry> entries = null;

    /**
     * コンストラクタのようなもの.
     */
    public static HistoryFragment newInstance() {
        HistoryFragment fragment = new HistoryFragment();
        return fragment;
    }

    @Override
    public final void onAttach(Context activity) {

        super.onAttach(activity);

        try {
            // The caller's target fragment receives results. A target that is not a
            // DialogCallbackListener fails here at attach time, while an unset target leaves
            // callbackListener null.
            callbackListener = (DialogCallbackListener)getTargetFragment();
        } catch(ClassCastException exception) {
            throw new ClassCastException("Don't implement listener.");
        }
    }

    @SuppressLint("RestrictedApi")
    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Touching outside the dialog does not close it, so it closes through the button or a row
        // choice.
        dialog.setCanceledOnTouchOutside(false);
        // requestFeature must run before the window gets its content, which DialogFragment adds
        // after onCreateDialog returns, so the title bar is removed here.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A transparent window background lets the inflated layout decide what is drawn around the
        // content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Rows are reloaded each time the view is created, so the list reflects the current table
        // contents.
        List<DrillEntity> rows = DrillModel.select(G.libDb);

        entries = new ArrayList<>();
        for (DrillEntity row : rows) {
            HistoryEntry entry = new HistoryEntry();
            entry.id = row.id;
            entry.time = row.time;
            entry.name = row.name;
            // The icon is resolved once from the datatype here, so the adapter only reads
            // iconResId when binding rows.
            entry.iconResId = GeometryUtils.getIconByDatatype(row.datatype);
            entries.add(entry);
        }

        View view = inflater.inflate(R.layout.fragment_history, container, false);

        // The empty-list message is only ever made visible by this class, here and after the last
        // deletion.
        if(entries.size() == 0) {
            view.findViewById(R.id.history_tvMessage).setVisibility(View.VISIBLE);
        }

        final Button bPositive = view.findViewById(R.id.history_bPositive);
        bPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ListView listView = view.findViewById(R.id.history_listView);
        // Resource 0 is passed because the adapter inflates its own row layout. Passing entries
        // itself lets later removals from entries show up after notifyDataSetChanged.
        HistoryItemAdapter adapter = new HistoryItemAdapter(getActivity(), 0, entries);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ListView listView = (ListView)parent;

                HistoryEntry selectedItem = (HistoryEntry) listView.getItemAtPosition(position);

                // The id travels as a one-element string array, for example id 12 becomes {"12"},
                // with this dialog's own request code so the target can tell which dialog
                // answered.
                String[] resultIds = new String[] { String.valueOf(selectedItem.id) };
                callbackListener.onDialogClosedWithPositive(getTargetRequestCode(), resultIds);

                dismiss();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                ListView listView = (ListView)parent;

                HistoryEntry selectedItem = (HistoryEntry) listView.getItemAtPosition(position);
                showConfirmDialog(selectedItem, position);

                // Returning true consumes the long press, so the item click listener does not also
                // fire and close the dialog.
                return true;
            }
        });

        return view;
    }

    /**
     * 行動履歴削除確認ダイアログを表示
     * @param item 対象行動履歴
     * @param pos 対象行動履歴のポジション
     */
    public final void showConfirmDialog(HistoryEntry item, int pos) {

        LogUtils.d("pos=" + String.valueOf(pos));

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Any earlier confirm dialog under the same tag is removed in the same transaction that
        // adds the new one, so only one is shown.
        Fragment prev = getFragmentManager().findFragmentByTag(GooDialogFragment.class.getName());
        if (prev != null) {
            ft.remove(prev);
        }

        String message = getString(R.string.map_0039, DateUtils.formatSqliteDate(item.time), item.name);
        GooDialogFragment dialog = GooDialogFragment.newInstance(
                GooDialogFragment.TYPE_CONFIRM,
                getString(R.string.map_0038),
                message
        );
        // The row position rides along as the target request code; onDialogClosedWithPositive uses
        // it as the index into entries.
        dialog.setTargetFragment(this, pos);
        dialog.show(ft, GooDialogFragment.class.getName());
    }

    @Override
    public final void onDialogClosedWithPositive(int requestCodeOrder, String[] resultIds) {

        LogUtils.d("request=" + String.valueOf(requestCodeOrder));

        ListView listView = getView().findViewById(R.id.history_listView);

        // requestCodeOrder is the row position sent from showConfirmDialog. For example,
        // long-pressing the third row sends 2, so entries.get(2) is the drill to delete.
        HistoryEntry selectedItem = entries.get(requestCodeOrder);
        LogUtils.d("entity id=" + String.valueOf(selectedItem.id));
        // The entry is removed by index before the adapter is notified, so the row disappears from
        // the list that the adapter reads.
        entries.remove(requestCodeOrder);
        ((HistoryItemAdapter)listView.getAdapter()).notifyDataSetChanged();

        // The location count for this drill is logged before and after the delete, so the log
        // shows what the drill deletion did to its locations.
        LogUtils.d("location count = " + LocationModel.count(G.libDb, selectedItem.id));
        DrillModel.delete(G.libDb, selectedItem.id);
        LogUtils.d("location count = " + LocationModel.count(G.libDb, selectedItem.id));

        // After the last row is deleted, the empty-list message is shown, the same as when the
        // dialog opens with no rows.
        if(entries.size() == 0) {
            getView().findViewById(R.id.history_tvMessage).setVisibility(View.VISIBLE);
        }

        ((BaseActivity)getActivity()).showToast(getString(R.string.map_0077));
    }
}
