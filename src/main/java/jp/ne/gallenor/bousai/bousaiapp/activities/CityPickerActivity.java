/*
 * Runs a three-step picker (region, then prefecture, then a city list fetched over the network)
 * and returns the chosen AreaInfo to the caller as an activity result. Each step is a nested
 * fragment that replaces the content of fragment_container and calls back into the activity when a
 * row is tapped. The activity keeps the current step in showingPrefectures, mChoiceCity and
 * regionCode, saves them across recreation, and uses them to walk back one step on up or back.
 * Picking a prefecture sends a request, onSuccess parses the reply into areaInfoLoader, and only
 * then is CityFragment built, because it reads the parsed cities from the activity.
 */
package jp.ne.gallenor.bousai.bousaiapp.activities;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.bousaiapp.models.PrefectureEntity;
import jp.ne.gallenor.bousai.bousaiapp.models.RegionEntity;
import jp.ne.gallenor.bousai.bousaimap.C;
import jp.ne.gallenor.bousai.databinding.CommonActivityFixedBinding;
import jp.ne.gallenor.bousai.lib.base.BaseActivity;
import jp.ne.gallenor.bousai.lib.bousai.GetAreaInfo;
import jp.ne.gallenor.bousai.lib.helpers.RequestHelperInterface;
import jp.ne.gallenor.bousai.lib.models.bousai.AreaInfo;
import jp.ne.gallenor.bousai.lib.models.grids.GridItem;
import jp.ne.gallenor.bousai.lib.models.grids.InformationListItem;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;
import jp.ne.gallenor.bousai.lib.views.adapters.GridAdapter;

import org.json.JSONObject;

public class CityPickerActivity extends BaseActivity
        implements RequestHelperInterface.FailureCallback, RequestHelperInterface.SuccessCallback {

    public static String className = CityPickerActivity.class.getName();
    /**
     * Intent extra read in onCreate; its value is handed to parseResponse as the second argument
     * for every city reply, and it defaults to false when absent.
     */
    public final static String ARG_BOOLEAN_REMOVE_DUPLICATE = className + ".arg.boolean.remove.duplicate";

    public CommonActivityFixedBinding binding;
    /**
     * The two flags encode the step: region list has both false, prefecture list has
     * showingPrefectures true, city list has both true, since onSuccess sets mChoiceCity without
     * clearing showingPrefectures.
     */
    public boolean showingPrefectures = false;
    /**
     * Region code of the last tapped region, kept so backToPrefectureSelect can rebuild the
     * prefecture list for the same region.
     */
    public int regionCode;
    public boolean mChoiceCity = false;
    /**
     * Created fresh in every onCreate; it holds the request parameters and, after a successful
     * parse, the city list that CityFragment and onCitySelected index into.
     */
    public GetAreaInfo areaInfoLoader;
    public boolean removeDuplicate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.dMethodName();
        binding = DataBindingUtil.setContentView(this, R.layout.common_activity_fixed);

        setSupportActionBar(binding.toolbar);
        //ActionBar表示設定
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        binding.toolbar.setTitleTextColor(getActionBarTitleTextColor());
        binding.toolbar.setBackgroundColor(getActionBarBackGroundColor());

        if (getSupportActionBar() != null) {
            //メニュータイトルを設定する
            getSupportActionBar().setTitle(getString(R.string.push_setting_0003));
        }
        initSnackbar(binding.coordinatorLayout);

        // On first creation the region list is added; on recreation the fragment manager restores
        // whichever step fragment was showing, so adding one here would stack a second fragment.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(binding.fragmentContainer.getId(), new AreaSelectFragment())
                    .commit();
        }

        this.areaInfoLoader = new GetAreaInfo();
        // Read on every creation rather than saved, because the launching intent is kept across
        // recreation.
        this.removeDuplicate = getIntent().getBooleanExtra(ARG_BOOLEAN_REMOVE_DUPLICATE, false);
        // After recreation the restored fragment is still the step saved in onSaveInstanceState.
        if (savedInstanceState != null) {
            // Missing keys fall back to false and 0, which matches the region step.
            this.showingPrefectures = savedInstanceState.getBoolean("showingPrefectures");
            this.mChoiceCity = savedInstanceState.getBoolean("mChoiceCity");
            this.regionCode = savedInstanceState.getInt("regionCode");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("showingPrefectures", showingPrefectures);
        outState.putBoolean("mChoiceCity", mChoiceCity);
        outState.putInt("regionCode", regionCode);
    }

    /**
     * Up walks back one step like the back key. mChoiceCity must be tested first: on the city step
     * showingPrefectures is also true, so testing it first would jump straight to the region list.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtils.dMethodName();
        //ActionBarItem選択
        if (item.getItemId() == android.R.id.home) {
            if (mChoiceCity) {
                backToPrefectureSelect();
            } else if (showingPrefectures) {
                backToAreaSelect();
            } else {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // No transaction is added to a back stack, so without this handling back would finish the
        // activity from any step. Returning false after stepping back skips super's handling of
        // the key; only on the region step does super run after finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mChoiceCity) {
                //都道府県選択画面へ戻る
                backToPrefectureSelect();
                return false;
            } else if (showingPrefectures) {
                //地方選択画面へ戻る
                backToAreaSelect();
                return false;
            } else {
                //アクティビティを終了
                finish();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Passed to the prefecture and city fragments as ARG_IS_DISP_PARENT; true makes them put a
     * header row with id 0 at position 0, which shifts city positions by one in
     * CityFragment.onItemClick.
     */
    public boolean isDisplayParent() {
        return true;
    }

    /**
     * The region value is the tapped row's id, which AreaSelectFragment set from the region's
     * code, so it can be handed to PrefectureSelectFragment unchanged.
     */
    public void onAreaSelected(int region) {
        LogUtils.d("onAreaSelected region = " + region);

        this.showingPrefectures = true;
        this.regionCode = region;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.push_setting_0028));
        }

        PrefectureSelectFragment fragment = new PrefectureSelectFragment();
        Bundle b = new Bundle();
        b.putInt(PrefectureSelectFragment.ARG_REGION_CODE, region);
        b.putBoolean(PrefectureSelectFragment.ARG_IS_DISP_PARENT, isDisplayParent());
        fragment.setArguments(b);

        // Pop animations are 0 because nothing is added to the back stack; going back is done by
        // the replace calls below.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0)
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    /**
     * Only reached while mChoiceCity is false, so that flag needs no reset here; the slide
     * directions mirror the forward transition.
     */
    public void backToAreaSelect() {
        this.showingPrefectures = false;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.push_setting_0003));
        }

        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_out_left, R.animator.slide_in_right, 0, 0)
                .replace(R.id.fragment_container, new AreaSelectFragment())
                .commit();
    }

    /**
     * Rebuilds the prefecture list from the saved regionCode. The loader keeps its previous city
     * list until the next successful parse replaces it.
     */
    public void backToPrefectureSelect() {
        mChoiceCity = false;
        showingPrefectures = true;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.push_setting_0028));
        }

        PrefectureSelectFragment fragment = new PrefectureSelectFragment();
        Bundle b = new Bundle();
        b.putInt(PrefectureSelectFragment.ARG_REGION_CODE, regionCode);
        b.putBoolean(PrefectureSelectFragment.ARG_IS_DISP_PARENT, isDisplayParent());
        fragment.setArguments(b);

        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_out_left, R.animator.slide_in_right, 0, 0)
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    /**
     * Nothing changes step state here; the request is asynchronous and the switch to the city list
     * happens only in onSuccess, while failure leaves the prefecture list showing.
     */
    public void onPrefectureSelected(int prefecture, String prefectureName) {
        LogUtils.d("prefecture code = " + prefecture + " name =" + prefectureName);

        if (null == this.areaInfoLoader) {
            return;
        }
        // リクエストパラメータ更新
        String prefectureCode = String.format("%02d", prefecture);
        this.areaInfoLoader.setRequestParams(prefectureName, prefectureCode);
        this.createRequest()
                .request(GetAreaInfo.getRequest(prefectureCode))
                .failureCallback(this)
                .successCallback(this)
                .enqueue();
    }

    /**
     * Returns null only when the loader is missing; CityFragment then builds an empty list.
     */
    public ArrayList<AreaInfo> getAreaInfo() {
        if (this.areaInfoLoader != null) {
            return this.areaInfoLoader.getAreaInfos();
        }
        return null;
    }

    /**
     * The argument is an index into the loader's city list, not a city code; CityFragment already
     * removed the header offset.
     */
    public void onCitySelected(int city) {
        LogUtils.dMethodName();

        LogUtils.d("City = " + this.areaInfoLoader.getAreaInfos().get(city).prefecture + " " + this.areaInfoLoader.getAreaInfos().get(city).localName);

        Intent result = new Intent();
        // The extra key is the AreaInfo class name.
        result.putExtra(AreaInfo.class.getName(), this.areaInfoLoader.getAreaInfos().get(city));
        // setResult must come before finish so the caller receives RESULT_OK with the AreaInfo
        // extra.
        this.setResult(RESULT_OK, result);
        this.finish();
    }


    /**
     * 地方選択フラグメント
     */
    public static class AreaSelectFragment extends Fragment implements GridAdapter.OnItemClickListener {

        /**
         * Set as the tag of the fragment's root view in onCreateView.
         */
        public static String tag = AreaSelectFragment.class.getName();
        public ArrayList<? super GridItem> mGridItems;
        public RecyclerView mRecyclerView;
        public GridLayoutManager mGridLayoutManager;
        public GridAdapter mGridAdapter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LogUtils.dMethodName();

            mGridItems = new ArrayList<>();

            // One row per region; the row id is the region code, which onItemClick passes on to
            // onAreaSelected.
            for (RegionEntity entity : C.PrefectureRegion.getRegions(getActivity())) {

                mGridItems.add(new InformationListItem(entity.region.getCode())
                        .setTitleText(entity.regionName)
                        .setRightImageId(R.drawable.ic_chevron_right_grey_600_24dp)
                        .setHasDivider(true));
            }

        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            LogUtils.dMethodName();
            View view = inflater.inflate(R.layout.fragment_recycler_view_container, container, false);
            view.setTag(tag);

            mRecyclerView = view.findViewById(R.id.recycler_view);
            // The item list is built once in onCreate and never changes, so the view's size does
            // not depend on adapter contents.
            mRecyclerView.setHasFixedSize(true);

            // A span count of 1 lays the grid out as a single-column list.
            mGridLayoutManager = new GridLayoutManager(getActivity(), 1);
            mRecyclerView.setLayoutManager(mGridLayoutManager);

            mGridAdapter = new GridAdapter(mGridItems);
            mGridAdapter.setOnItemClickListener(this);
            mRecyclerView.setAdapter(mGridAdapter);

            return view;
        }

        /**
         * The cast requires the fragment to be hosted by CityPickerActivity.
         */
        @Override
        public void onItemClick(GridAdapter adapter, int position, GridItem data) {
            LogUtils.d("select area = " + data.id);

            ((CityPickerActivity) getActivity()).onAreaSelected(data.id);
        }
    }

    /**
     * 都道府県選択フラグメント
     */
    public static class PrefectureSelectFragment extends Fragment implements GridAdapter.OnItemClickListener {
        public static String tag = PrefectureSelectFragment.class.getName();
        /**
         * Argument keys are derived from the class name so they cannot clash with other fragments'
         * keys.
         */
        public static String ARG_REGION_CODE = tag + ".arg.area.code";
        public static String ARG_IS_DISP_PARENT = tag + ".arg.is.disp.parent";
        public ArrayList<? super GridItem> mGridItems;
        public RecyclerView mRecyclerView;
        public GridLayoutManager mGridLayoutManager;
        public GridAdapter mGridAdapter;


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LogUtils.dMethodName();

            // The fragment must be created with arguments; getArguments returning null would throw
            // here. The region code is turned back into a PrefectureRegion to list its
            // prefectures.
            C.PrefectureRegion prefectureRegion = C.PrefectureRegion.codeOf(getArguments().getInt(ARG_REGION_CODE));
            boolean isDispParent = getArguments().getBoolean(ARG_IS_DISP_PARENT, true);
            mGridItems = new ArrayList<>();
            if (isDispParent) {
                // Header row showing the region name; its id 0 makes onItemClick ignore taps on
                // it.
                mGridItems.add(new InformationListItem(0)
                        .setTitleText(prefectureRegion.getRegionName(getActivity()))
                        .setHasDivider(true));
            }
            // The row id is the prefecture id, and the row title is sent along with it because the
            // request needs both.
            for (PrefectureEntity entity : C.Prefecture.getPrefectures(getActivity(), prefectureRegion)) {
                mGridItems.add(new InformationListItem(entity.prefectureId)
                        .setTitleText(entity.prefectureName)
                        .setHasDivider(true)
                        .setParagraph(1)
                        .setRightImageId(R.drawable.ic_chevron_right_grey_600_24dp));
            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            LogUtils.dMethodName();
            View view = inflater.inflate(R.layout.fragment_recycler_view_container, container, false);
            view.setTag(tag);

            mRecyclerView = view.findViewById(R.id.recycler_view);
            mRecyclerView.setHasFixedSize(true);

            mGridLayoutManager = new GridLayoutManager(getActivity(), 1);

            mGridAdapter = new GridAdapter(mGridItems);
            mGridAdapter.setOnItemClickListener(this);
            mRecyclerView.setLayoutManager(mGridLayoutManager);
            mRecyclerView.setAdapter(mGridAdapter);
            return view;
        }

        @Override
        public void onItemClick(GridAdapter adapter, int position, GridItem data) {
            // Any row whose id is 0, header or not, is ignored.
            if (data.id != 0) {
                ((CityPickerActivity) getActivity())
                        .onPrefectureSelected(data.id, ((InformationListItem) data).titleText);
            }
        }
    }

    /**
     * 市区町村リストフラグメント
     */
    public static class CityFragment extends Fragment implements GridAdapter.OnItemClickListener {
        public static String tag = CityFragment.class.getName();
        public static String ARG_IS_DISP_PARENT = tag + ".arg.is.disp.parent";
        public ArrayList<? super GridItem> mGridItems;
        public RecyclerView mRecyclerView;
        public GridLayoutManager mGridLayoutManager;
        public GridAdapter mGridAdapter;
        /**
         * Kept as a field because onItemClick needs it to turn a row position into a list index.
         */
        public boolean isDispParent = true;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LogUtils.dMethodName();
            isDispParent = getArguments().getBoolean(ARG_IS_DISP_PARENT, true);
            mGridItems = new ArrayList<>();
            // Reads the parsed list straight from the activity's loader, so the list must be
            // parsed before this fragment is created.
            if (((CityPickerActivity) getActivity()).getAreaInfo() != null) {
                if (isDispParent) {
                    mGridItems.add(new InformationListItem(0)
                            .setTitleText(((CityPickerActivity) getActivity()).areaInfoLoader.prefecture)
                            .setHasDivider(true));
                }
                for (AreaInfo areaInfo : ((CityPickerActivity) getActivity()).getAreaInfo()) {
                    // The row id is the city code as an int; it is used only for the zero check
                    // and logging, while selection uses the position.
                    mGridItems.add(new InformationListItem(Integer.valueOf(areaInfo.cityCode))
                            .setTitleText(areaInfo.localName)
                            .setHasDivider(true)
                            .setParagraph(1)
                    );
                }
            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            LogUtils.dMethodName();
            View view = inflater.inflate(R.layout.fragment_recycler_view_container, container, false);
            view.setTag(tag);

            mRecyclerView = view.findViewById(R.id.recycler_view);
            mRecyclerView.setHasFixedSize(true);

            mGridLayoutManager = new GridLayoutManager(getActivity(), 1);

            mGridAdapter = new GridAdapter(mGridItems);
            mGridAdapter.setOnItemClickListener(this);
            mRecyclerView.setLayoutManager(mGridLayoutManager);
            mRecyclerView.setAdapter(mGridAdapter);

            return view;
        }

        @Override
        public void onItemClick(GridAdapter adapter, int position, GridItem data) {
            LogUtils.d("city_code = " + data.id);
            if (data.id != 0) {
                // With the header at position 0 the first city sits at position 1, so position 1
                // maps to index 0; without the header the position already is the index.
                if (isDispParent) {
                    ((CityPickerActivity) getActivity()).onCitySelected(position - 1);
                } else {
                    ((CityPickerActivity) getActivity()).onCitySelected(position);
                }
            }
        }
    }

    /**
     * Both colours are applied to the toolbar in onCreate; being public instance methods they can
     * be overridden to restyle the bar.
     */
    public int getActionBarTitleTextColor() {
        return Color.WHITE;
    }

    public int getActionBarBackGroundColor() {
        return Color.GRAY;
    }

    /**
     * The step flags are left untouched, so after an error the prefecture list stays on screen and
     * another prefecture can be tapped.
     */
    public void onGetCityError() {
        showSnackbar(getString(R.string.msg_e_0004), Snackbar.LENGTH_LONG);
    }

    //----------------------------------------------------------------------------------------------
    //-- インタフェース RequestHelperInterface.FailureCallback
    //----------------------------------------------------------------------------------------------
    @Override
    public void onFailure(Throwable exception) {
        // Called when the request itself fails; handled the same way as a reply that cannot be
        // parsed.
        LogUtils.dMethodName();
        this.onGetCityError();
    }

    //----------------------------------------------------------------------------------------------
    //-- インタフェース RequestHelperInterface.SuccessCallback
    //----------------------------------------------------------------------------------------------
    @Override
    public void onSuccess(JSONObject json) {
        // A parse result of false is treated the same as a failed request.
        if (this.areaInfoLoader == null) {
            return;
        }
        // 市区町村一覧解析
        boolean isSuccess = this.areaInfoLoader.parseResponse(json, removeDuplicate);
        // 内部エラーチェック
        if (isSuccess) {
            // 成功時処理
            mChoiceCity = true;
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getString(R.string.push_setting_0029));
            }
            // CityFragment reads the cities from the loader in its onCreate, so it is built only
            // after parsing has succeeded. The reply can land after the state was saved (the app
            // went to the background or the screen turned); the list is then still shown, or
            // dropped with a destroyed screen.
            CityFragment fragment = new CityFragment();
            Bundle b = new Bundle();
            b.putBoolean(CityFragment.ARG_IS_DISP_PARENT, isDisplayParent());
            fragment.setArguments(b);

            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0)
                    .replace(R.id.fragment_container, fragment)
                    .commitAllowingStateLoss();
        } else {
            // 失敗時処理
            this.onGetCityError();
        }
    }


}
