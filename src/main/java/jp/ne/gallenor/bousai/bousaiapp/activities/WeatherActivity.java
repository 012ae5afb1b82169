/*
 * Builds a tabbed weather screen: each child row of C.Cid.WEATHER in the local database becomes
 * one web page tab in a ViewPager. If the user's registered area is saved as JSON under
 * "lib_pref_user_registered_area_1" and parses, the area tab and warning tab get titles and URLs
 * built from that area's names and codes. Other rows, and all rows when no area is available, use
 * the stored path as it is. Each URL ends with the ModPagespeed=noscript query.
 */
package jp.ne.gallenor.bousai.bousaiapp.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.bousaiapp.C;
import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.bousaiapp.db.BousaiDatabaseHelper;
import jp.ne.gallenor.bousai.bousaiapp.db.Database;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.ContentsEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.models.ContentsModel;
import jp.ne.gallenor.bousai.databinding.CommonActivityFixedTabFabBinding;
import jp.ne.gallenor.bousai.lib.models.UrlItem;
import jp.ne.gallenor.bousai.lib.models.bousai.AreaInfo;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;
import jp.ne.gallenor.bousai.lib.views.adapters.WebContentsFragmentPagerAdapter;

public class WeatherActivity extends BousaiActivity {

    public CommonActivityFixedTabFabBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.dMethodName();
        binding = DataBindingUtil.setContentView(this, R.layout.common_activity_fixed_tab_fab);
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initSnackbar(binding.coordinatorLayout);
        binding.tabs.setTabMode(TabLayout.MODE_SCROLLABLE);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.contents_title_0002));
        }
        binding.toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.key_color));

        // Stays null when no area is saved or the JSON does not parse, and null sends every row to
        // the plain-path branch below.
        AreaInfo currentPolityEntity = null;
        String currentAreaDataJson = G.libPrefs.getString("lib_pref_user_registered_area_1", "");
        if(!currentAreaDataJson.isEmpty()) {
            LogUtils.d("PUSH_AREA_INTERLOCK_CURRENT_AREA_INFO=" + currentAreaDataJson);
            Gson gson = new Gson();
            // Any parse exception is swallowed, leaving the entity null.
            try {
                currentPolityEntity = gson.fromJson(currentAreaDataJson, AreaInfo.class);
            } catch (Exception e) {
                //nothing to do
            }
            if(currentPolityEntity != null && !currentPolityEntity.toString().isEmpty() ) {
                // Keep only the first five digits of the city code
                currentPolityEntity.cityCode = currentPolityEntity.cityCode.substring(0, 5);
            } else {
                currentPolityEntity = null;
            }
        }

        WebContentsFragmentPagerAdapter adapter = new WebContentsFragmentPagerAdapter(getSupportFragmentManager());
        // The readable database is opened only for this query and is closed right after the loop,
        // once every row has been turned into an adapter item.
        Database readableDb = Database.open(new BousaiDatabaseHelper(this.getApplicationContext()).getReadableDatabase());
        for(ContentsEntity entity : ContentsModel.selectChildren(readableDb, C.Cid.WEATHER)) {
            LogUtils.d(entity.title+entity.path);
            if(entity.contents_id==C.Cid.WEATHER_AREA && currentPolityEntity!=null) {
                // With path "P/", subDivisionCode "S" and cityCode "C", the URL is
                // "P/S/C.html?ModPagespeed=noscript", and the tab title is the local name followed
                // by the row title.
                adapter.addItem(new UrlItem(currentPolityEntity.localName + " " + entity.title,
                        entity.path + currentPolityEntity.subDivisionCode + "/" + currentPolityEntity.cityCode + ".html?ModPagespeed=noscript",
                        1));
                LogUtils.d(entity.path + currentPolityEntity.subDivisionCode + "/" + currentPolityEntity.cityCode + ".html?ModPagespeed=noscript");
            }
            else if(entity.contents_id==C.Cid.WEATHER_WARNING && currentPolityEntity!=null) {
                // The warning page uses only subDivisionCode in the URL, and its title is prefixed
                // with the prefecture.
                adapter.addItem(new UrlItem(currentPolityEntity.prefecture + " " + entity.title,
                        entity.path + currentPolityEntity.subDivisionCode + ".html?ModPagespeed=noscript",
                        1));
            }
            else {
                // Rows with no area-specific handling get the query appended directly to the
                // stored path.
                adapter.addItem(new UrlItem(entity.title,
                        entity.path+"?ModPagespeed=noscript",
                        1));
            }
        }
        readableDb.close();

        binding.viewpager.setAdapter(adapter);
        // Links the tabs to the pager so the tabs are created from the adapter's page titles.
        binding.tabs.setupWithViewPager(binding.viewpager);
        // The listener only logs page selection and scroll state and changes nothing.
        binding.viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                LogUtils.d(LogUtils.methodName() + " pos = " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                LogUtils.d(LogUtils.methodName() + " state = " + state);
            }
        });
        binding.tabs.setBackgroundColor(ContextCompat.getColor(this, R.color.key_color));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtils.dMethodName();
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
