/*
 * Lets the user pick one of four color themes, previews the choice with animations, and then
 * relaunches the home screen. A swatch click stores a style resource under the "stream_theme"
 * preference, cross-fades the toolbar, runs a circular reveal of the new color, and refreshes the
 * status bar and tick marks through ThemeHelper. Once a theme has been picked, back, up and done
 * all lead to startHomeActivity. That method shows a loader, waits one second on a timer thread,
 * and starts HomeActivity from a background task before finishing. Without a pick, back just
 * closes the screen.
 */
package com.veldarix.mobile.uiactivity.settings;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.home.HomeActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.WSLog;

import java.util.Timer;
import java.util.TimerTask;

public class StreamThemeActivity extends AppCompatActivity {

    private String TAG = StreamThemeActivity.class.getCanonicalName();

    /**
     * Only startRevealAnim sets this flag, and it decides whether leaving the screen relaunches
     * home or simply finishes.
     */
    private boolean isThemeSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // This is called before super.onCreate and setContentView, which is the point where an
            // activity theme must be set for the inflated views to use it.
            ThemeHelper.getInstance().setTheme(StreamThemeActivity.this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_stream_theme);

            setToolBarActions();
            applyCurrentTheme();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCreate] Exception : " + e);
        }
    }

    private void applyCurrentTheme() {
        try {
            UCCHelper.getInstance().applyAnim_Fab_ZoomOut(this, findViewById(R.id.view_green));
            UCCHelper.getInstance().applyAnim_Fab_ZoomOut(this, findViewById(R.id.view_red));
            UCCHelper.getInstance().applyAnim_Fab_ZoomOut(this, findViewById(R.id.view_blue));
            UCCHelper.getInstance().applyAnim_Fab_ZoomOut(this, findViewById(R.id.view_gray));

            // The main background starts as the current theme color, the same color the reveal
            // later leaves behind in onAnimationEnd.
            findViewById(R.id.rl_main).setBackgroundColor(getResources().getColor(ThemeHelper.getInstance().getThemeColor(this)));
            checkedTheme();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[applyCurrentTheme] Exception : " + e);

        }
    }

    private void checkedTheme() {
        try {

            String name = ThemeHelper.getInstance().getThemeName(this);

            // All four ticks are hidden first, then at most one is shown: the one whose constant
            // equals the stored theme name, ignoring case. A name that matches none leaves every
            // tick hidden. A null name throws on equalsIgnoreCase after the hides, and the
            // exception is logged.
            UCCHelper.getInstance().applyAnimHide(this, findViewById(R.id.iv_tick_green));
            UCCHelper.getInstance().applyAnimHide(this, findViewById(R.id.iv_tick_red));
            UCCHelper.getInstance().applyAnimHide(this, findViewById(R.id.iv_tick_blue));
            UCCHelper.getInstance().applyAnimHide(this, findViewById(R.id.iv_tick_gray));

            if (name.equalsIgnoreCase(WorldsmartConstants.THEME_GREEN)) {
                UCCHelper.getInstance().applyAnim_Fab_ZoomOut(this, findViewById(R.id.iv_tick_green));
            }

            if (name.equalsIgnoreCase(WorldsmartConstants.THEME_RED)) {
                UCCHelper.getInstance().applyAnim_Fab_ZoomOut(this, findViewById(R.id.iv_tick_red));
            }

            if (name.equalsIgnoreCase(WorldsmartConstants.THEME_BLUE)) {
                UCCHelper.getInstance().applyAnim_Fab_ZoomOut(this, findViewById(R.id.iv_tick_blue));
            }

            if (name.equalsIgnoreCase(WorldsmartConstants.THEME_GRAY)) {
                UCCHelper.getInstance().applyAnim_Fab_ZoomOut(this, findViewById(R.id.iv_tick_gray));
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[checkedTheme] Exception : " + e);

        }
    }

    public void setToolBarActions() {
        try {

            Toolbar toolbar_title = (Toolbar) findViewById(R.id.toolbar_title);
            toolbar_title.setTitle(R.string.title_theme);

            setSupportActionBar(toolbar_title);
            // The up arrow enabled here reaches onOptionsItemSelected as android.R.id.home, which
            // routes it through onBackPressed.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setToolbarActions] Exception : " + e);

        }
    }

    // this method is to add menu options
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater menuinflate = getMenuInflater();
            menuinflate.inflate(R.menu.menu_cab, menu);
            // menu_done is the item that onOptionsItemSelected handles to go home with the chosen
            // theme.
            menu.findItem(R.id.menu_done).setVisible(true);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [onCreateOptionsMenu] : " + e);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        try {
            // With no selection nothing has changed, so the screen just closes. After a selection,
            // startHomeActivity replaces this screen with a new HomeActivity.
            if (!isThemeSelected) {
                finish();
            } else {
                startHomeActivity();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [onBackPressed] : " + e);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.menu_done:
                // Unlike onBackPressed, this starts home even when no theme was picked during this
                // visit, then falls through to return false.
                startHomeActivity();
                break;

        }

        return false;
    }

    private void setStatusBarColors() {
        try {
            // Status bar color calls exist only from Lollipop, so older devices keep their status
            // bar unchanged. The window must draw system bar backgrounds for setStatusBarColor to
            // show.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(ThemeHelper.getInstance().getThemeColor(this)));
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [setStatusBarColors] : " + e);

        }
    }

    public void onClickGreen(View v) {
        try {
            // The style resource id is stored as the theme, then the toolbar fades from the light
            // shade to the primary shade of the same color. The other three click handlers differ
            // only in the style and colors.
            WSSharePreferences.getInstance().setIntParam("stream_theme", R.style.Streams_Green);

            ColorDrawable[] color = {new ColorDrawable(getResources().getColor(R.color.colorPrimaryLight)), new ColorDrawable(getResources().getColor(R.color.colorPrimary))};
            setTransitionColor(color, findViewById(R.id.toolbar_title));
            startRevealAnim(color, v);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickGreen] Exception : " + e);

        }
    }

    public void onClickRed(View v) {
        try {
            WSSharePreferences.getInstance().setIntParam("stream_theme", R.style.Streams_Red);

            ColorDrawable[] color = {new ColorDrawable(getResources().getColor(R.color.colorPrimaryLight_Red)), new ColorDrawable(getResources().getColor(R.color.colorPrimary_Red))};
            setTransitionColor(color, findViewById(R.id.toolbar_title));
            startRevealAnim(color, v);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickRed] Exception : " + e);

        }
    }

    public void onClickBlue(View v) {
        try {
            WSSharePreferences.getInstance().setIntParam("stream_theme", R.style.Streams_Blue);

            ColorDrawable[] color = {new ColorDrawable(getResources().getColor(R.color.colorPrimaryLight_Blue)), new ColorDrawable(getResources().getColor(R.color.colorPrimary_Blue))};
            setTransitionColor(color, findViewById(R.id.toolbar_title));
            startRevealAnim(color, v);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickBlue] Exception : " + e);

        }
    }

    public void onClickGray(View v) {
        try {
            WSSharePreferences.getInstance().setIntParam("stream_theme", R.style.Streams_Gray);

            ColorDrawable[] color = {new ColorDrawable(getResources().getColor(R.color.colorPrimaryLight_Gray)), new ColorDrawable(getResources().getColor(R.color.colorPrimary_Gray))};
            setTransitionColor(color, findViewById(R.id.toolbar_title));
            startRevealAnim(color, v);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickGray] Exception : " + e);

        }
    }

    @SuppressLint("NewApi")
    private void startRevealAnim(ColorDrawable[] color, View v) {
        try {
            // Set before any animation work, so even if the animation below fails, leaving the
            // screen still goes home.
            isThemeSelected = true;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Pre-Lollipop devices have no circular reveal, so the main layout gets the same
                // two-color cross-fade as the toolbar.
                setTransitionColor(color, findViewById(R.id.rl_main));

            } else {
                View rl_theme_bg = findViewById(R.id.rl_theme_backgound);
                View fl_layout = findViewById(R.id.fl_layout);
                rl_theme_bg.setBackgroundColor(getResources().getColor(ThemeHelper.getInstance().getThemeColor(this)));

                // get screen geometry
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                // mheight is the screen height minus the measured height of the main layout, e.g.
                // 1920 minus 1700 gives 220.
                int mheight = metrics.heightPixels - findViewById(R.id.rl_main).getMeasuredHeight();

                // get the center for the clipping circle
                final int[] location = new int[2];
                v.getLocationInWindow(location);
                // fabWidth holds the tapped view's x position in the window and fabInWindow its y.
                // The reveal is centered at x plus mheight and y minus mheight, so with mheight
                // 220, a view at (300, 900) gives a center of (520, 680). The radius grows from 0
                // to the diagonal of fl_layout, e.g. 2202 for 1080 by 1920.
                int fabWidth = location[0];
                int fabInWindow = location[1];

                // create the animator for this view (the start radius is zero)
                Animator anim = ViewAnimationUtils.createCircularReveal(rl_theme_bg,
                        fabWidth + mheight,
                        fabInWindow - mheight,
                        0,
                        (int) Math.hypot(fl_layout.getWidth(), fl_layout.getHeight()));


                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Once the reveal finishes, the main layout takes the theme color itself,
                        // so the final color stays on rl_main.
                        findViewById(R.id.rl_main).setBackgroundColor(getResources().getColor(ThemeHelper.getInstance().getThemeColor(StreamThemeActivity.this)));
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

                rl_theme_bg.setVisibility(View.VISIBLE);
                // The 1500 ms duration matches the toolbar cross-fade in setTransitionColor, so
                // both finish together.
                anim.setDuration(1500);
                anim.start();
            }

            // These run right away rather than on animation end, so the status bar and tick change
            // while the reveal is still playing.
            setStatusBarColors();
            checkedTheme();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in startRevealAnim : " + e);
        }
    }

    private void setTransitionColor(ColorDrawable[] color, View v) {
        try {
            //creating transition drawable
            TransitionDrawable td = new TransitionDrawable(color);

            //setting background as transition drawable and starting transition
            v.setBackgroundDrawable(td);
            // TransitionDrawable fades from the first array entry to the second, so each caller
            // passes the light shade first and the primary shade second.
            td.startTransition(1500);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setTransitionColor] Exception : " + e);
        }
    }

    private void startHomeActivity() {
        try {
            // The loader is shown before the one-second delay in startActivityOnDelay, so it
            // covers the wait before HomeActivity starts.
            LoadingIndicator.getLoader().showProgress(this, "Loading Theme...", TAG);
            startActivityOnDelay();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in startRevealAnim : " + e);
        }
    }

    public void startActivityOnDelay() {
        try {
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                public void run() {
                    startActivityOnBackGround();
                    // Cancelling after the single run lets the Timer's thread end instead of
                    // waiting for further tasks.
                    timer.cancel();
                }
            };

            //delay of 1 seconds
            timer.schedule(task, 1000);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[dismissActivity] Exception :: " + e);
        }
    }
    private void startActivityOnBackGround(){
        try {
            // The launch runs on AsyncTask's shared background executor rather than on the timer
            // thread. The tab_pos extra is passed on to HomeActivity and defaults to 0 when
            // absent.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(StreamThemeActivity.this, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("tab_pos", getIntent().getIntExtra("tab_pos",0));
                    startActivity(intent);
                    // This screen finishes right after starting home, so back from HomeActivity
                    // does not return here.
                    finish();
                }
            });

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[startActivityOnBackGround] Exception :: " + e);
        }
    }
}
