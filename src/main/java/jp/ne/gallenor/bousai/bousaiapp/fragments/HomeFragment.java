/*
 * Builds and refreshes a home screen whose six-column grid list holds, in order: optional
 * dynamic-content rows at the top, the fixed tiles and information header built in onCreate, and
 * up to five recent push notifications at the bottom. onCreate fills the fixed part and records
 * its size. onCreateView binds that same list to a GridAdapter. makeList rebuilds the dynamic and
 * notification parts in place and keeps the counters that locate each part. startCommunication,
 * run on every resume and pull-to-refresh, sends three requests whose callbacks update the J-Anpi
 * tile icon, call makeList and stop the refresh spinner, while taps are dispatched by item id.
 */
package jp.ne.gallenor.bousai.bousaiapp.fragments;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.bousaiapp.C;
import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.bousaiapp.activities.FamilyMailActivity;
import jp.ne.gallenor.bousai.bousaiapp.activities.InformationActivity;
import jp.ne.gallenor.bousai.bousaiapp.activities.JanpiActivity;
import jp.ne.gallenor.bousai.bousaiapp.activities.MenuActivity;
import jp.ne.gallenor.bousai.bousaiapp.activities.PushDetailActivity;
import jp.ne.gallenor.bousai.bousaiapp.activities.WeatherActivity;
import jp.ne.gallenor.bousai.bousaiapp.activities.WebContentsActivity;
import jp.ne.gallenor.bousai.bousaiapp.db.BousaiDatabaseHelper;
import jp.ne.gallenor.bousai.bousaiapp.db.Database;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.ContentsEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.PushEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.models.ContentsModel;
import jp.ne.gallenor.bousai.bousaiapp.db.models.PushModel;
import jp.ne.gallenor.bousai.bousaiapp.models.DynamicContent;
import jp.ne.gallenor.bousai.bousaiapp.util.ColorUtil;
import jp.ne.gallenor.bousai.bousaimap.controllers.MapActivity;
import jp.ne.gallenor.bousai.databinding.FragmentRecyclerViewRefreshContainerBinding;
import jp.ne.gallenor.bousai.lib.bousai.BaseAPI;
import jp.ne.gallenor.bousai.lib.bousai.GetDynamicContents;
import jp.ne.gallenor.bousai.lib.bousai.GetWarningMessage;
import jp.ne.gallenor.bousai.lib.bousai.PutJanpiInfoStatus;
import jp.ne.gallenor.bousai.lib.helpers.RequestHelperInterface;
import jp.ne.gallenor.bousai.lib.models.grids.GridItem;
import jp.ne.gallenor.bousai.lib.models.grids.IconWithTextItem;
import jp.ne.gallenor.bousai.lib.models.grids.InformationListItem;
import jp.ne.gallenor.bousai.lib.utils.DateUtils;
import jp.ne.gallenor.bousai.lib.utils.Installation;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;
import jp.ne.gallenor.bousai.lib.views.adapters.GridAdapter;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * Acts as both the grid's click listener and the swipe-to-refresh listener, so both are registered
 * with this in onCreateView.
 */
public class HomeFragment extends BaseContentsFragment implements GridAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = HomeFragment.class.getName();

    /**
     * The one list shared with mGridAdapter, so every add or remove here must be followed by the
     * matching notify call once the adapter exists. Layout is [0, dynamicItemCount) dynamic rows,
     * then up to baseItemCount the fixed tiles and header, then push notification rows.
     */
    public ArrayList<? super GridItem> mGridItems;

    public GridAdapter mGridAdapter;

    /**
     * Replaced by the dynamic-contents callback in startCommunication; null until then, and
     * makeList then adds no dynamic rows.
     */
    public DynamicContent dynamicContent = null;
    /**
     * Number of dynamic rows currently at the head of mGridItems (header plus contents), used by
     * makeList to remove them before re-adding.
     */
    public int dynamicItemCount = 0;
    /**
     * Holds the notification entities in the same order as the rows appended after baseItemCount,
     * so a row position minus baseItemCount indexes into this list.
     */
    public List<PushEntity> pushEntities;
    /**
     * Current position of the J-Anpi tile. It is shifted by every dynamic row added or removed;
     * e.g. the tile is at 3, and with a header plus two contents on top it becomes 6.
     */
    public int janpiItemIndex  = 0;
    /**
     * Count of rows before the notification rows: fixed tiles, the information header and any
     * dynamic rows. makeList truncates the list back to this size before appending notifications.
     */
    public int baseItemCount;

    public FragmentRecyclerViewRefreshContainerBinding mBinding;
    public GridLayoutManager mGridLayoutManager;

    /**
     * Placeholder tile with id 0, span 2, no icon and no title, so onItemClick ignores it. It
     * exists to fill out a three-tile row in the six-span grid.
     */
    public final IconWithTextItem createBlankItem(ColorUtil colorUtil) {
        return new IconWithTextItem(0, R.layout.grid_item_square_icon, 2, 0, "",
                ContextCompat.getColor(getActivity(), colorUtil.get()));
    }

    /**
     * Builds a square tile for a content id: the icon is looked up by the drawable name stored in
     * the content table row, and the title comes from the given string resource. columnNum becomes
     * the tile's span out of six.
     */
    public final IconWithTextItem createContentsItem(Database db, int id, @StringRes int titleId, int columnNum,  ColorUtil colorUtil) {
        ContentsEntity contentsEntity = ContentsModel.selectContentsId(db, id);
        // getIdentifier returns 0 when no drawable has that name, so a bad image name yields a
        // tile without an icon rather than an exception.
        int icon_id = getResources().getIdentifier(contentsEntity.image, "drawable", getActivity().getPackageName());
        String title = getResources().getString(titleId);

        return new IconWithTextItem(id, R.layout.grid_item_square_icon, columnNum, icon_id, title,
                ContextCompat.getColor(getActivity(), colorUtil.get()));
    }

    /**
     * Assumes the hosting activity is a MenuActivity; any other host makes this cast throw.
     */
    public final MenuActivity getMenuActivity() {
        return (MenuActivity)getActivity();
    }

    /**
     * Called once per finished request path, so with several requests in flight the first call
     * already hides the spinner.
     */
    public final void endCommunication() {

        LogUtils.dMethodName();

        // The spinner is stopped before the detached check so that it is reset even when the
        // fragment no longer has an activity.
        mBinding.swipeRefresh.setRefreshing(false);
        if (getActivity() == null) {
            return;
        }

        ((MenuActivity) getActivity()).onEndCommunication();
    }

    /**
     * リクエストエラー
     * @param event イベント名
     * @param throwable リクエストエラー情報
     */
    public final void handleRequestError(String event, Throwable throwable) {

        // When the fragment is detached, nothing is shown or logged and the spinner is left as is.
        if (getActivity() == null) {
            return;
        }

        getBaseActivity().showSnackbar(getString(R.string.msg_e_0004), Snackbar.LENGTH_LONG);
        getBaseActivity().writeEvent(event, throwable.toString(), "web_api");
        endCommunication();
    }

    /**
     * ステータス送信結果
     * @param response 戻り値
     */
    public final void handlePutJanpiResponse(JSONObject response) {
        // The J-Anpi tile shows the "on" icon only when the status response parses as true; any
        // other result restores the plain icon.
        boolean result = PutJanpiInfoStatus.parseResponse(response);
        if (result) {
            ((IconWithTextItem)mGridItems.get(janpiItemIndex)).image_id = R.drawable.ic_anpi_on;
        }
        else {
            ((IconWithTextItem)mGridItems.get(janpiItemIndex)).image_id = R.drawable.ic_anpi;
        }
        // Relies on janpiItemIndex having been kept in step by makeList, otherwise a different row
        // would be redrawn.
        mBinding.recyclerView.getAdapter().notifyItemChanged(janpiItemIndex);

        getBaseActivity().writeEvent("PutJanpiInfoStatus:ACK", response.toString(), "web_api");
        endCommunication();
    }

    /**
     * 避難情報取得結果
     * @param response 戻り値
     */
    public final void handleWarningResponse(JSONObject response) {
        getBaseActivity().writeEvent("GetWarningMessage:ACK", response.toString(), "web_api");

        // Only on a valid response are the stored entities updated and the list rebuilt, so that
        // the new headlines appear. A failed check leaves the list as it is and reports an error.
        if (BaseAPI.checkResponse(response)) {
            GetWarningMessage.updateEntity(response);
            makeList();
        }
        else {
            getBaseActivity().showSnackbar(getString(R.string.msg_e_0004), Snackbar.LENGTH_LONG);
            getBaseActivity().writeEvent("GetWarningMessage:NA", response.toString(), "web_api");
        }
        endCommunication();
    }

    /**
     * Rebuilds the dynamic rows at the top and the notification rows at the bottom, keeping the
     * fixed rows between them untouched. Before the adapter exists (the call from onCreate) it
     * touches the adapter only in steps that are skipped, because dynamicContent is still null and
     * dynamicItemCount is 0.
     */
    public void makeList() {

        if (getActivity() == null) {
            return;
        }

        // Remembers whether the user was at the top so that, after rows are inserted above, the
        // view can be brought back to position 0 instead of staying on the shifted rows.
        boolean scrollToTop = false;
        if (mGridLayoutManager != null && mGridLayoutManager.findFirstVisibleItemPosition() == 0) {
            scrollToTop = true;
        }

        // Removes the old dynamic rows from the last one down to index 0, so each removal index is
        // still valid. Each removal also pulls the J-Anpi index and the base count back by one.
        while (dynamicItemCount > 0) {
            dynamicItemCount--;
            janpiItemIndex--;
            baseItemCount--;
            mGridItems.remove(dynamicItemCount);
            mGridAdapter.notifyItemRemoved(dynamicItemCount);
        }


        //
        // Dynamic Contents
        //

        if (dynamicContent != null && dynamicContent.isEnable) {

            //
            // ヘッダ
            //

            InformationListItem item = new InformationListItem(0, 6)
                    .setTitleText(dynamicContent.title)
                    .setTitleTextColor(ContextCompat.getColor(getActivity(), R.color.dynamic_contents_title))
                    .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.dynamic_contents_title_bg));

            // The header goes at index 0 and the content rows at 1..n, so the dynamic block always
            // stays at the head of the list. Every insert raises all three counters together.
            mGridItems.add(0, item);
            mGridAdapter.notifyItemInserted(0);
            dynamicItemCount++;
            janpiItemIndex++;
            baseItemCount++;

            //
            // 動的コンテンツ
            //

            int i = 1;
            // A fresh palette per rebuild, so the content rows alternate colors starting from the
            // same one each time.
            ColorUtil colorUtil = new ColorUtil(ColorUtil.LIST_TWO_PALETTE);

            for (DynamicContent.Content content : dynamicContent.contents) {

                item = new InformationListItem(content.id, 6)
                        .setTitleText(content.title)
                        .setRightImageId(R.drawable.ic_chevron_right_grey_600_24dp)
                        .setBackgroundColor(ContextCompat.getColor(getActivity(), colorUtil.get()));

                // For example, with two contents the list starts as header, content at 1 and
                // content at 2, and dynamicItemCount ends at 3.
                mGridItems.add(i, item);
                mGridAdapter.notifyItemInserted(i);
                i++;
                dynamicItemCount++;
                janpiItemIndex++;
                baseItemCount++;
            }

            // Scrolls only when position 0 was visible before the rebuild.
            if (scrollToTop) {
                mBinding.recyclerView.scrollToPosition(0);
            }

        }

        //
        // 共通部より後ろのアイテムを削除
        //

        for (int i = mGridItems.size() - 1; i > baseItemCount-1; i--) {
            // Drops every notification row after the base part, working backward from the end.
            // With a base of 9 and 14 rows, indices 13 down to 9 are removed; the adapter null
            // check covers the call from onCreate.
            mGridItems.remove(i);
            if (mGridAdapter != null) {
                mGridAdapter.notifyItemRemoved(i);
            }
        }

        //
        // Push 通知
        //

        pushEntities = PushModel.selectRecently(G.libDb, 5, "notification");
        // Loads up to five recent "notification" entries from the library database; with none, the
        // list simply ends at the base part.
        if (pushEntities.size() != 0) {

            ColorUtil colorUtil = new ColorUtil(ColorUtil.LIST_TWO_PALETTE);

            for (PushEntity pushEntity : pushEntities) {

                String date_time = DateUtils.formatFromJst(getActivity(), pushEntity.report_time);
                int newsBgColor = ContextCompat.getColor(getActivity(), colorUtil.get());

                InformationListItem infoItem = new InformationListItem(C.Cid.PUSH_NOTIFICATION, 6)
                        .setBodyText(pushEntity.headline)
                        .setBottomLeftText(date_time)
                        .setBottomRightText(pushEntity.publisher)
                        .setRightImageId(R.drawable.ic_chevron_right_grey_600_24dp)
                        .setHasDivider(true)
                        .setBackgroundColor(newsBgColor);

                // Appended in query order, which showNotificationDetail relies on when it maps a
                // row back to pushEntities.
                mGridItems.add(infoItem);

                if (mGridAdapter != null) {
                    mGridAdapter.notifyItemInserted(mGridItems.size() - 1);
                }

            }
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.dMethodName();
        // The fixed tiles below are built once per fragment instance; later refreshes change only
        // the dynamic and notification parts.
        mGridItems = new ArrayList<>();

        // The content table is read only while the tiles are built, and the finally block closes
        // it even if a lookup throws.
        Database db = Database.open(new BousaiDatabaseHelper(getActivity().getApplicationContext()).getReadableDatabase());
        try {

            ColorUtil colorUtil = new ColorUtil(ColorUtil.TILE_PALETTE);

            mGridItems.add(createContentsItem(db, C.Cid.NEWS, R.string.contents_title_0001, 3, colorUtil));
            mGridItems.add(createContentsItem(db, C.Cid.WEATHER, R.string.contents_title_0002, 3, colorUtil));
            mGridItems.add(createContentsItem(db, C.Cid.BMAP, R.string.contents_title_0003, 2, colorUtil));
            mGridItems.add(createContentsItem(db, C.Cid.JANPI, R.string.contents_title_0004, 2, colorUtil));

            // Captured right after the J-Anpi tile is added, before any dynamic rows exist;
            // makeList shifts it afterwards.
            janpiItemIndex = mGridItems.size() - 1;

            mGridItems.add(createContentsItem(db, C.Cid.FAMILY, R.string.contents_title_0005, 2, colorUtil));

            // The preference decides whether the external-app tile is shown. In both branches
            // three span-2 items follow the family tile, so the rows of the six-column grid stay
            // full: 3+3, then 2+2+2 twice.
            boolean enableBizAnpiFlag = G.appPrefs.getBoolean("app_pref_tie_up_apps_com.ntt.ippush.safetyconfirmationsystemclient2", false);
            if (enableBizAnpiFlag) {
                mGridItems.add(createContentsItem(db, C.Cid.BIZANPI, R.string.contents_title_0006, 2, colorUtil));
                mGridItems.add(createContentsItem(db, C.Cid.L_ALERT, R.string.contents_title_0008, 2, colorUtil));
                mGridItems.add(createBlankItem(colorUtil));
            }
            else {
                mGridItems.add(createContentsItem(db, C.Cid.L_ALERT, R.string.contents_title_0008, 2, colorUtil));
                mGridItems.add(createBlankItem(colorUtil));
                mGridItems.add(createBlankItem(colorUtil));
            }
        }
        finally {
            db.close();
        }

        // Full-width (span 6) header row that opens the notification list; its id routes taps to
        // InformationActivity.
        InformationListItem infoItem = new InformationListItem(C.Cid.PUSH, 6)
                .setTitleText(getString(R.string.contents_title_0007))
                .setTitleTextColor(Color.WHITE)
                .setLeftImageId(R.drawable.ic_t_28)
                .setRightImageId(R.drawable.ic_chevron_right_white_24dp)
                .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.key_color));
        mGridItems.add(infoItem);

        // Records the fixed part's size before makeList adds anything, since makeList treats this
        // count as the boundary for notification rows.
        baseItemCount = mGridItems.size();
        makeList();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        LogUtils.dMethodName();

        mBinding = DataBindingUtil.inflate(inflater,
                R.layout.fragment_recycler_view_refresh_container,
                container, false);

        mBinding.getRoot().setTag(TAG);

        // Six spans per row; each item's size field is its span, so size 6 fills a row and size 2
        // takes a third.
        mGridLayoutManager = new GridLayoutManager(getActivity(), 6);
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads the span straight from the item at that position, so every item's size
                // must be between 1 and 6.
                return mGridItems != null ? ((GridItem) mGridItems.get(position)).size : -1;
            }
        });

        mBinding.recyclerView.setLayoutManager(mGridLayoutManager);

        // The adapter wraps the very list that makeList mutates, so the notify calls made there
        // keep the grid in sync.
        mGridAdapter = new GridAdapter(mGridItems);
        mGridAdapter.setOnItemClickListener(this);
        mBinding.recyclerView.setAdapter(mGridAdapter);

        mBinding.swipeRefresh.setColorSchemeColors(
                ContextCompat.getColor(getActivity(), R.color.tile_color_1),
                ContextCompat.getColor(getActivity(), R.color.tile_color_3),
                ContextCompat.getColor(getActivity(), R.color.tile_color_5),
                ContextCompat.getColor(getActivity(), R.color.tile_color_7)
        );

        mBinding.swipeRefresh.setOnRefreshListener(this);

        return mBinding.getRoot();
    }

    /**
     * 選択したコンテンツに応じて遷移
     * @param adapter アダプタ
     * @param position 選択位置
     * @param item 選択アイテム
     */
    @Override
    public void onItemClick(GridAdapter adapter, int position, GridItem item) {

        LogUtils.d("Notification pos = " + baseItemCount + ", pos = " + position + ", item = " + item);

        // Items are routed by their id, not by position, so the blank tiles and the dynamic header
        // (id 0) fall through to the default branch and do nothing.
        switch (item.id) {
            case C.Cid.NEWS:
                LogUtils.d("dispatch NEWS");
                getMenuActivity().sendFirebaseAnalytics(item.id, "News");
                dispatchContentsActivity(item.id, getString(R.string.contents_title_0001));
                break;
            case C.Cid.WEATHER:
                LogUtils.d("dispatch WEATHER");
                getMenuActivity().sendFirebaseAnalytics(item.id, "Weather");
                startActivity(new Intent(getActivity(), WeatherActivity.class));
                break;
            case C.Cid.JANPI:
                LogUtils.d("dispatch JANPI");
                getMenuActivity().sendFirebaseAnalytics(item.id, "J-Anpi");
                startActivity(new Intent(getActivity(), JanpiActivity.class));
                break;
            case C.Cid.BMAP:
                LogUtils.d("dispatch BMAP");
                getMenuActivity().sendFirebaseAnalytics(item.id, "Bousai Map");
                startActivity(new Intent(getActivity(), MapActivity.class));
                break;
            case C.Cid.BIZANPI:
                LogUtils.d("dispatch BIZ-ANPI");
                boolean isInstalled = false;
                // The external app counts as installed only when its package name appears among
                // the installed applications. If it is found, its top menu activity is started in
                // a new, cleared task; if not, a dialog explains it.
                for (ApplicationInfo info : getActivity().getPackageManager().getInstalledApplications(
                        PackageManager.GET_META_DATA)) {
                    if ("com.ntt.ippush.safetyconfirmationsystemclient2".contentEquals(info.packageName)) {
                        isInstalled = true;
                        break;
                    }
                }
                if (isInstalled) {
                    Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setClassName("com.ntt.ippush.safetyconfirmationsystemclient2", "com.ntt.ippush.safetyconfirmationsystemclient2.TopMenuActivity");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    getMenuActivity().sendFirebaseAnalytics(item.id, "Biz Anpi");
                    startActivity(intent);
                }
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                            R.style.AppCompatAlertDialogStyle);
                    builder.setMessage(getString(R.string.biz_0001));
                    builder.setPositiveButton("OK", null);
                    builder.show();
                }
                break;
            case C.Cid.FAMILY:
                LogUtils.d("dispatch FAMILY");
                getMenuActivity().sendFirebaseAnalytics(item.id, "Family");
                startActivity(new Intent(getActivity(), FamilyMailActivity.class));
                break;
            case C.Cid.PUSH:
                LogUtils.d("dispatch INFORMATION");

                getMenuActivity().sendFirebaseAnalytics(item.id, "Information");
                startActivity(new Intent(getActivity(), InformationActivity.class));
                break;
            case C.Cid.L_ALERT:
                LogUtils.d("dispatch L_ALERT");
                // Builds a GET URL from the API base, the API key and the stored registration id,
                // which is empty when not yet stored, and opens it in the in-app web view with
                // JavaScript on.
                String cUrl = BaseAPI.getUrl() + "GetLalertMessage/listCategory?";
                cUrl += "key=" + BaseAPI.getAPIKey();
                cUrl += "&device_code=" + G.libPrefs.getString("lib_pref_gcm_registration_id", "");

                // L-alertのカテゴリ1〜13を全部指定
                for (int i=1;i<=13;i++){
                    cUrl += "&category_no[]=" + i;
                }

                Intent intent = new Intent(getActivity(), WebContentsActivity.class);
                intent.putExtra(WebContentsActivity.ARG_STR_URL, cUrl);
                intent.putExtra(WebContentsActivity.ARG_STR_TITLE, getString(R.string.contents_title_0008));
                intent.putExtra(WebContentsActivity.ARG_BOOL_JS_ENABLE, true);
                intent.putExtra(WebContentsActivity.ARG_BOOL_CHECK_OPEN_VIEW, false);
                intent.putExtra(WebContentsActivity.ARG_INT_TITLE_TEXT_COLOR, ContextCompat.getColor(getActivity(), android.R.color.white));
                intent.putExtra(WebContentsActivity.ARG_INT_BACKGROUND_COLOR, ContextCompat.getColor(getActivity(), R.color.key_color));
                startActivity(intent);
                break;
            case C.Cid.PUSH_NOTIFICATION:
                LogUtils.d("dispatch PUSH_NOTIFICATION");
                getMenuActivity().sendFirebaseAnalytics(item.id, "Push Notification");
                // Converts the grid position to an index into pushEntities. For example, with a
                // base of 9 rows, a tap on position 10 opens the second notification.
                showNotificationDetail(position - baseItemCount);
                break;
            default:
                // Dynamic content rows carry ids in this range; the matching entry's title and url
                // are looked up in the current dynamicContent.
                if (item.id >= 10100 && item.id < 20000) {
                    LogUtils.d("dispatch Dynamic Contents");

                    getMenuActivity().sendFirebaseAnalytics(item.id, "Dynamic Contents");

                    for (DynamicContent.Content content : dynamicContent.contents) {
                        if (content.id == item.id) {
                            dispatchWebActivity(content.title, content.url);
                            break;
                        }
                    }
                }
                break;
        }



    }

    @Override
    public void onRefresh() {
        LogUtils.dMethodName();

        // Pull-to-refresh and onResume both run the same full request cycle.
        startCommunication();
    }

    @Override
    public void onResume() {
        super.onResume();

        startCommunication();
    }

    public void showNotificationDetail(int index) {
        Intent intent = new Intent(getActivity(), PushDetailActivity.class);
        // Passes the selected entity's push_id under the "startUrl" key; SINGLE_TOP reuses an
        // existing detail screen at the top of the stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("startUrl", pushEntities.get(index).push_id);
        startActivity(intent);
    }

    /**
     * 通信
     */
    public final void startCommunication() {
        LogUtils.dMethodName();

        // Without a network, the user is told and the spinner is stopped, and none of the three
        // requests is sent.
        if (!getBaseActivity().isReadyNetwork()) {
            getBaseActivity().showSnackbar(getString(R.string.msg_e_0004), Snackbar.LENGTH_LONG);
            endCommunication();
            return;
        }

        // 進捗表示
        mBinding.swipeRefresh.setRefreshing(true);

        // ジャンピ状態のステータス送信
        Request request = PutJanpiInfoStatus.getRequest();
        // The three requests are queued one after another without waiting; each one's callback
        // independently updates the list or stops the spinner.
        getBaseActivity().createRequest()
                .request(request)
                .failureCallback(new RequestHelperInterface.FailureCallback() {
                    @Override
                    public void onFailure(Throwable t) {
                        handleRequestError("PutJanpiInfoStatus:error", t);
                    }
                })
                .successCallback(new RequestHelperInterface.SuccessCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        handlePutJanpiResponse(response);
                    }
                })
                .enqueue();
        // The event is written as soon as the request is queued, before any response arrives.
        getBaseActivity().writeEvent("PutJanpiInfoStatus:送信", request.toString(), "web_api");

        // 避難情報を取得
        LogUtils.d("sID=" + Installation.id(getActivity()));
        // Warning messages are requested only for up to five notifications whose content has not
        // yet been fetched.
        List<PushEntity> pushItems = PushModel.selectNotAcquired(G.libDb, 5, "notification");
        if (pushItems.size() > 0) {
            Request warningRequest = GetWarningMessage.getRequest(pushItems);
            getBaseActivity().createRequest()
                    .request(warningRequest)
                    .failureCallback(new RequestHelperInterface.FailureCallback() {
                        @Override
                        public void onFailure(Throwable t) {
                            handleRequestError("GetWarningMessage:error", t);
                        }
                    })
                    .successCallback(new RequestHelperInterface.SuccessCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            handleWarningResponse(response);
                        }
                    })
                    .enqueue();
            getBaseActivity().writeEvent("GetWarningMessage:送信", warningRequest.toString(), "web_api");
        }
        else {
            // With nothing to fetch, the list is rebuilt from the stored entities right away and
            // this path is ended here.
            makeList();
            endCommunication();
        }

        // 動的コンテンツの一覧を取得
        Request contentReq = GetDynamicContents.getRequest();
        // The dynamic contents request is skipped when no request is built, and it has no failure
        // callback, so a failed fetch keeps the previous dynamicContent.
        if (contentReq != null) {
            getBaseActivity().createRequest()
                    .request(contentReq)
                    .successCallback(new RequestHelperInterface.SuccessCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // A new result replaces the previous one, and makeList then swaps the
                            // old dynamic rows for the new ones.
                            dynamicContent = GetDynamicContents.parseResponse(response);
                            makeList();
                        }
                    })
                    .enqueue();
        }


    }

}
