/*
 * Hosts the welcome pager. onCreate inflates the screen, draws the dot row for page 0, and wires a
 * fragment adapter, a page-change listener and SliderPageTransformer onto the ViewPager. The
 * adapter builds one WelcomeSliderFragment per position, with a background color chosen by page
 * and by the current theme name, while the layouts array only sets the page and dot count. Each
 * page selection rebuilds the dots for the new position. The got-it handler stores a seen flag in
 * preferences and closes the activity, whereas Back only sends the task to the background.
 */
package com.veldarix.mobile.welcome;

import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UtilStreamHandler;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSUtil;

/**
 * @ClassName     : WelcomeStreamsActivity
 * @Description   : Activity to display welcome screens
 */
public class WelcomeStreamsActivity extends AppCompatActivity {

    String TAG = WelcomeStreamsActivity.class.getCanonicalName();

    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private TextView[] dots;
    /**
     * Four layout IDs whose only use here is the length: the page count in getCount and the dot
     * count in addBottomDots, while each fragment picks its real layout from its page index.
     */
    private int[] layouts;
    private Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The theme must be set before super.onCreate and setContentView so that the inflated
            // views pick up its attributes.
            ThemeHelper.getInstance().setTheme(this);

            super.onCreate(savedInstanceState);

            setContentView(R.layout.welcome_streams);
            UtilStreamHandler.getInstance().setWindowInserts(getWindow());

            viewPager = (ViewPager) findViewById(R.id.view_pager);
            dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
            btnNext = (Button) findViewById(R.id.btn_next);

            layouts = new int[]{R.layout.welcome_screen_1, R.layout.welcome_screen_2, R.layout.welcome_screen_3, R.layout.welcome_screen_4};

            // Dots for page 0 are drawn by hand because the page listener is registered afterwards
            // and reports only later selection changes.
            addBottomDots(0);
            changeStatusBarColor();
            viewPager.setAdapter(new StreamsSliderAdapter(getSupportFragmentManager()));
            viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
            // With reverseDrawingOrder false, pages draw in their natural order while the
            // transformer fades and shifts their views based on the tag each fragment sets.
            viewPager.setPageTransformer(false, new SliderPageTransformer());

            //Log intent
            WSUtil.dumpIntent(TAG, getIntent());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCreate] Exception : " + e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event (repeat count 0) is consumed: the task moves to the background
        // without finishing, so the welcome screen stays until onClickGotIt runs; key repeats and
        // other keys go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            moveTaskToBack(true);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Public with a single View parameter, the signature that an XML onClick attribute requires;
     * the seen flag is written before finish() is called.
     */
    public void onClickGotIt(View v) {
        try {
            WSSharePreferences.getInstance().setBoolParam("key_pref_welcome_screen_seen", true);
            finish();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickGotIt] Exception : " + e);
        }
    }

    class StreamsSliderAdapter extends FragmentPagerAdapter {

        public StreamsSliderAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            try {
                // Position 0 shares its branch with default, so an index above 3 still gets the
                // first screen's color but passes its own index on, and the fragment then falls
                // back to the first layout too.
                switch (position) {
                    case 0:
                    default:
                        // Theme names compare case-insensitively, and any name other than inpacket
                        // or konnect uses the streams colors; for example, konnect at position 2
                        // gives wc_screen3_konnect. A null theme name throws, is logged, and
                        // getItem returns null.
                        if (ThemeHelper.getInstance().getThemeName(WelcomeStreamsActivity.this).equalsIgnoreCase(WorldsmartConstants.THEME_INPACKET)) {
                            return WelcomeSliderFragment.newInstance(getResources().getColor(R.color.wc_screen1_inpacket), position, WelcomeStreamsActivity.this);
                        } else if (ThemeHelper.getInstance().getThemeName(WelcomeStreamsActivity.this).equalsIgnoreCase(WorldsmartConstants.THEME_KONNECT)) {
                            return WelcomeSliderFragment.newInstance(getResources().getColor(R.color.wc_screen1_konnect), position, WelcomeStreamsActivity.this);
                        } else {
                            return WelcomeSliderFragment.newInstance(getResources().getColor(R.color.wc_screen1_streams), position, WelcomeStreamsActivity.this);
                        }

                    case 1:
                        if (ThemeHelper.getInstance().getThemeName(WelcomeStreamsActivity.this).equalsIgnoreCase(WorldsmartConstants.THEME_INPACKET)) {
                            return WelcomeSliderFragment.newInstance(getResources().getColor(R.color.wc_screen2_inpacket), position, WelcomeStreamsActivity.this);
                        } else if (ThemeHelper.getInstance().getThemeName(WelcomeStreamsActivity.this).equalsIgnoreCase(WorldsmartConstants.THEME_KONNECT)) {
                            return WelcomeSliderFragment.newInstance(getResources().getColor(R.color.wc_screen2_konnect), position, WelcomeStreamsActivity.this);
                        } else {
                            return WelcomeSliderFragment.newInstance(getResources().getColor(R.color.wc_screen2_streams), position, WelcomeStreamsActivity.this);
                        }

                    case 2:
                        if (ThemeHelper.getInstance().getThemeName(WelcomeStreamsActivity.this).equalsIgnoreCase(WorldsmartConstants.THEME_INPACKET)) {
                            return WelcomeSliderFragment.newInstance(getResources().getColor(R.color.wc_screen3_inpacket), position, WelcomeStreamsActivity.this);
                        } else if (ThemeHelper.getInstance().getThemeName(WelcomeStreamsActivity.this).equalsIgnoreCase(WorldsmartConstants.THEME_KONNECT)) {
                            return WelcomeSliderFragment.newInstance(getResources().getColor(R.color.wc_screen3_konnect), position, WelcomeStreamsActivity.this);
                        } else {
                            return WelcomeSliderFragment.newInstance(getResources().getColor(R.color.wc_screen3_streams), position, WelcomeStreamsActivity.this);
                        }

                    case 3:
                        if (ThemeHelper.getInstance().getThemeName(WelcomeStreamsActivity.this).equalsIgnoreCase(WorldsmartConstants.THEME_INPACKET)) {
                            return WelcomeSliderFragment.newInstance(getResources().getColor(R.color.wc_screen4_inpacket), position, WelcomeStreamsActivity.this);
                        } else if (ThemeHelper.getInstance().getThemeName(WelcomeStreamsActivity.this).equalsIgnoreCase(WorldsmartConstants.THEME_KONNECT)) {
                            return WelcomeSliderFragment.newInstance(getResources().getColor(R.color.wc_screen4_konnect), position, WelcomeStreamsActivity.this);
                        } else {
                            return WelcomeSliderFragment.newInstance(getResources().getColor(R.color.wc_screen4_streams), position, WelcomeStreamsActivity.this);
                        }
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[getItem] Exception : " + e);
            }
            return null;
        }

        @Override
        public int getCount() {
            // One page per entry of layouts, so four.
            return layouts.length;
        }

    }

    /**
     * OnPageChangeListener to handle the page change event
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            try {
                // Redraws the whole dot row so that only the newly selected dot carries the active
                // color.
                addBottomDots(position);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[onPageSelected] Exception  : " + e);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    };

    /**
     * Only adds the window flag that lets the window draw the system bar backgrounds; no color is
     * set in this method.
     */
    private void changeStatusBarColor() {
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[changeStatusBarColor] Exception : " + e);
        }
    }

    private void addBottomDots(int currentPage) {
        try {
            // The row is rebuilt on every call: the old dots are removed and a new TextView is
            // made for each page.
            dots = new TextView[layouts.length];

            // Both color arrays are indexed by the current page, not by dot, so on each page all
            // inactive dots share one color and the selected dot gets another; an array shorter
            // than currentPage + 1 throws, which is only logged and can leave the row partly
            // built.
            int[] activeColors = getResources().getIntArray(R.array.array_dot_active);
            int[] inactiveColors = getResources().getIntArray(R.array.array_dot_inactive);

            dotsLayout.removeAllViews();
            for (int i = 0; i < dots.length; i++) {
                dots[i] = new TextView(this);
                // The HTML entity renders a bullet character, and setTextSize's default unit is
                // scaled pixels.
                dots[i].setText(Html.fromHtml("&#8226;"));
                dots[i].setTextSize(35);
                dots[i].setTextColor(inactiveColors[currentPage]);
                dotsLayout.addView(dots[i]);
            }

            // Example: currentPage 2 first draws all four bullets in inactiveColors[2], then
            // recolors dots[2] with activeColors[2]; with no layouts the array is empty and this
            // indexing is skipped.
            if (dots.length > 0)
                dots[currentPage].setTextColor(activeColors[currentPage]);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[addBottomDots] Exception : " + e);
        }
    }

}
