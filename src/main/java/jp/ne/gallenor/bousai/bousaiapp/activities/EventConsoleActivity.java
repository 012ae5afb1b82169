/*
 * Shows a read-only list of stored events for inspection, with a fixed title and a gray toolbar.
 * The activity only sets up the toolbar and, on first creation, places DebugFragment in
 * fragment_container; up finishes it. DebugFragment reads events once in onCreate by calling
 * EventModel.selectRecently on G.libDb with 100 and turns each into a row with title, detail,
 * formatted update time, network and coordinates. Rows have no click listener, so the screen only
 * displays data.
 */
package jp.ne.gallenor.bousai.bousaiapp.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.EventEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.models.EventModel;
import jp.ne.gallenor.bousai.databinding.CommonActivityFixedBinding;
import jp.ne.gallenor.bousai.lib.exceptions.ApplicationException;
import jp.ne.gallenor.bousai.lib.models.grids.GridItem;
import jp.ne.gallenor.bousai.lib.models.grids.InformationListItem;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;
import jp.ne.gallenor.bousai.lib.views.adapters.GridAdapter;

/**
 * イベントコンソール表示画面.
 */
public class EventConsoleActivity extends BousaiActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.dMethodName();

        // DataBinding
        CommonActivityFixedBinding binding = DataBindingUtil.setContentView(this, R.layout.common_activity_fixed);

        // ActionBar表示設定
        setSupportActionBar(binding.toolbar);
        // Fails at once with a program-error exception instead of a NullPointerException on the
        // lines below.
        if (getSupportActionBar() == null || binding.toolbar == null) {
            throw new ApplicationException(ApplicationException.PROGRAM_IMPLEMENTS_ERRORS, "Widgets is NULL");
        }
        getSupportActionBar().setTitle("イベントコンソール");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        binding.toolbar.setTitleTextColor(Color.WHITE);
        binding.toolbar.setBackgroundColor(Color.GRAY);

        // 表示Fragment初期化
        if (savedInstanceState == null) {
            // Only on first creation; after recreation the fragment manager restores the existing
            // DebugFragment.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new DebugFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtils.dMethodName();

        // ActionBarItem選択
        if (item.getItemId() == android.R.id.home) {
            // 選択==GoBack
            finish();
        }

        // 親Activity処理
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds its rows from the database each time the fragment is created, so the list reflects
     * the table at that moment and is not refreshed while shown.
     */
    public static class DebugFragment extends Fragment {
        public static final String TAG = DebugFragment.class.getName();

        // -------------------------------------------------------------
        // Variable
        // -------------------------------------------------------------
        // リスト表示を行うための格子状レイアウトリスト
        public ArrayList<? super GridItem> mGridItems;
        public RecyclerView mRecyclerView;
        public GridLayoutManager mGridLayoutManager;
        public GridAdapter mGridAdapter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LogUtils.dMethodName();

            // 最近のイベント一覧を構築
            mGridItems = new ArrayList<>();
            // Row ids are just sequence numbers 0, 1, 2 in list order, since no row is ever
            // clicked or looked up by id.
            int id = 0;
            List<EventEntity> items = EventModel.selectRecently(G.libDb, 100);
            // Uses the device's default locale; last_update is passed to new Date, which reads it
            // as milliseconds since the epoch.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            for (EventEntity item: items) {
                mGridItems.add(new InformationListItem(id)
                        .setTitleText(item.title)
                        .setBodyText(item.detail)
                        .setTopLeftText(formatter.format(new Date(item.last_update)))
                        .setTopRightText(item.network)
                        .setBottomLeftText("lat=" + item.latitude + " lng=" + item.longitude)
                        .setHasDivider(true));
                ++id;
            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            LogUtils.dMethodName();

            // Viewを構築
            View view = inflater.inflate(R.layout.fragment_recycler_view_container, container, false);
            view.setTag(TAG);

            // RecyclerViewを構築
            mRecyclerView = view.findViewById(R.id.recycler_view);
            // リスト構築
            mGridLayoutManager = new GridLayoutManager(getActivity(), 1);
            mRecyclerView.setLayoutManager(mGridLayoutManager);
            // Adapter構築
            mGridAdapter = new GridAdapter(mGridItems);
            mRecyclerView.setAdapter(mGridAdapter);

            // 構築済みViewを返す
            return view;
        }
    }
}
