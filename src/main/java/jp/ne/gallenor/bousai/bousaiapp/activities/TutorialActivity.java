/*
 * Runs the four-page first-launch tutorial in a ViewPager with a page indicator. The adapter
 * builds a new fragment for each page. Page 3 opens the push settings screen for a result, and
 * page 4 can open the preparations settings or finish the tutorial. When any started activity
 * returns a result, onActivityResult moves the pager to the end. Finishing stores the
 * "app_pref_is_tutorial_complete" flag, opens MenuActivity and closes the tutorial, and onCreate
 * registers the FCM token in the background when the Play Services check passes.
 */
package jp.ne.gallenor.bousai.bousaiapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.bousaiapp.views.ScrollViewPagerIndicator;
import jp.ne.gallenor.bousai.lib.utils.PlayServicesUtils;

/**
 * Tutorial activity.
 */
public class TutorialActivity extends BousaiActivity {
    /**
     * Tutorial contents pager.
     */
    public static class TutorialPagerAdapter extends FragmentPagerAdapter {
        public TutorialPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // A fixed page count that also sizes the indicator in onCreate, so it must stay in
            // step with the cases in getItem.
            return 4;
        }

        @Override
        public Fragment getItem(final int position) {
            switch (position) {
                case 0:
                    return new Tutorial1Fragment();
                case 1:
                    return new Tutorial2Fragment();
                case 2:
                    return new Tutorial3Fragment();
                case 3:
                    return new Tutorial4Fragment();
                default:
                    // Not reached while getCount returns 4, since the pager only asks for
                    // positions 0 to 3.
                    return null;
            }
        }
    }

    /**
     * Page. 1.
     */
    public static class Tutorial1Fragment extends Fragment {

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_tutorial_1, container, false);
        }
    }

    /**
     * Page. 2.
     */
    public static class Tutorial2Fragment extends Fragment {

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_tutorial_2, container, false);
        }
    }

    /**
     * Page. 3.
     */
    public static class Tutorial3Fragment extends Fragment {

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View view = inflater.inflate(R.layout.fragment_tutorial_3, container, false);
            view.findViewById(R.id.tutorial_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent activityIntent = new Intent(getActivity(), PrefPushActivity.class);
                    // Started through the activity rather than the fragment, so the result reaches
                    // TutorialActivity.onActivityResult and not this fragment.
                    getActivity().startActivityForResult(activityIntent, 0);
                }
            });

            return view;
        }
    }

    /**
     * Page. 4.
     */
    public static class Tutorial4Fragment extends Fragment {

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View view = inflater.inflate(R.layout.fragment_tutorial_4, container, false);

            view.findViewById(R.id.tutorial_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchSetting();
                }
            });
            view.findViewById(R.id.tutorial_start_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchStart();
                }
            });
            return view;
        }

        public void dispatchStart() {
            // Set tutorial complete preference
            G.appPrefs.setBoolean("app_pref_is_tutorial_complete", true);

            // The completion flag is stored before leaving, and finishing the host activity
            // removes the tutorial from the back stack once the menu opens.
            startActivity(new Intent(getActivity(), MenuActivity.class));
            getActivity().finish();
        }

        public void dispatchSetting() {
            // Started without a result, so returning from it leaves the pager on this page.
            startActivity(new Intent(getActivity(), PrefPreparationsActivity.class));
        }
    }

    public ViewPager pager;

    public ScrollViewPagerIndicator indicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial);

        final TutorialPagerAdapter adapter = new TutorialPagerAdapter(getSupportFragmentManager());
        this.pager = this.findViewById(R.id.pager);
        this.pager.setAdapter(adapter);

        this.indicator = this.findViewById(R.id.indicator);
        // The indicator takes its dot count from the adapter, so both agree on four pages.
        this.indicator.setCount(adapter.getCount());

        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only page selection is tracked and scroll offsets are ignored, so the indicator
                // jumps to the new page instead of following a drag.
                indicator.setCurrentPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Do Play Services Latest Error Check and register in background
        if (PlayServicesUtils.checkGooglePlayServices(this)) {
            // Runs only when checkGooglePlayServices returns true; otherwise no token is
            // registered from here.
            this.registerFcmTokenInBackground();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With four pages (indices 0 to 3), ViewPager clamps the requested index 4 to the last
        // page, index 3. This runs for every result, whatever the requestCode or resultCode.
        super.onActivityResult(requestCode, resultCode, data);
        // 画面から戻ったら最終ページへ進める
        pager.setCurrentItem(4);
    }

}
