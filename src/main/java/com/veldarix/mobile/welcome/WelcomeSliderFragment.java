/*
 * Builds one page of the welcome pager. newInstance packs a background color and page index into
 * the fragment arguments, and onCreate reads them back. onCreateView picks the layout by page and
 * tags the view with that index, and onViewCreated colors the background. On page 0 only, three
 * container animations start, and their listeners chain further steps: each finished slide rotates
 * its dolphin image, then the share-file dolphin's rotation zooms out the title, and after that
 * the description fades in.
 */
package com.veldarix.mobile.welcome;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.WSLog;

/**
 * @ClassName     : WelcomeSliderFragment
 * <p>
 * @Description   : Welcome slider fragment for screen1,screen2,screen3,screen4
 */
public class WelcomeSliderFragment extends Fragment {

    String TAG = WelcomeSliderFragment.class.getCanonicalName();

    /**
     * Argument keys that newInstance writes and onCreate reads, so both sides must use these same
     * constants.
     */
    private static final String BACKGROUND_COLOR = "backgroundColor";
    private static final String PAGE = "page";
    /**
     * Copied from the arguments in onCreate; a field that is never read keeps 0, so a fragment
     * without a page argument shows the first layout.
     */
    private int mBackgroundColor;
    private int mPage;
    /**
     * Static, so it is shared by all instances and replaced on every newInstance call;
     * holds only the application context.
     */
    private static Context context;
    /**
     * Set in onViewCreated; getAnimation and every listener find views and the context through it,
     * so none of them may run before that assignment.
     */
    private View rootView = null;

    public WelcomeSliderFragment() {
    }

    /**
     * The static field gets the application context rather than wContext itself; color and page go
     * into the arguments Bundle, which the framework keeps when it recreates the fragment.
     */
    public static WelcomeSliderFragment newInstance(int backgroundColor, int page, Context wContext) {
        WelcomeSliderFragment fragment = new WelcomeSliderFragment();

        context = wContext.getApplicationContext();
        Bundle args = new Bundle();
        args.putInt(BACKGROUND_COLOR, backgroundColor);
        args.putInt(PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // The theme is applied before super.onCreate, in the same order as the activity's
            // onCreate.
            ThemeHelper.getInstance().setTheme(getActivity());

            super.onCreate(savedInstanceState);

            // A missing key throws, but this method's own catch takes the throw, so it is only
            // logged; a null arguments Bundle ends the same way through a NullPointerException.
            if (!getArguments().containsKey(BACKGROUND_COLOR))
                throw new RuntimeException("Fragment must contain a \"" + BACKGROUND_COLOR + "\" argument!");
            mBackgroundColor = getArguments().getInt(BACKGROUND_COLOR);

            if (!getArguments().containsKey(PAGE))
                throw new RuntimeException("Fragment must contain a \"" + PAGE + "\" argument!");

            mPage = getArguments().getInt(PAGE);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCreate] Exception : " + e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Page 0, and any index outside 1 to 3, falls back to the first layout; for example, mPage
        // 2 selects welcome_screen_3.
        int resId = R.layout.welcome_screen_1;

        switch (mPage) {
            case 1:
                resId = R.layout.welcome_screen_2;
                break;
            case 2:
                resId = R.layout.welcome_screen_3;
                break;
            case 3:
                resId = R.layout.welcome_screen_4;
                break;
        }

        // The view is inflated without attaching it to container because the pager adds the
        // returned view itself; the tag set below, autoboxed from mPage, is what
        // SliderPageTransformer casts back to int while swiping.
        View view = getActivity().getLayoutInflater()
                .inflate(resId, container, false);

        //Id used to check which welcome_screen_*.xml has been displayed.
        view.setTag(mPage);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            rootView = view;

            View background = view.findViewById(R.id.intro_background);
            background.setBackgroundColor(mBackgroundColor);

            // Only the first page runs entry animations here; the other pages get only the pager's
            // transformer effects.
            if (mPage == 0) {
                RelativeLayout createChannel = (RelativeLayout) view.findViewById(R.id.rl_create_channel);
                RelativeLayout communication = (RelativeLayout) view.findViewById(R.id.rl_communication);
                RelativeLayout shareFile = (RelativeLayout) view.findViewById(R.id.rl_share_files);

                ImageView dolphinCreateChannel = (ImageView) view.findViewById(R.id.iv_dolphins_create_chanel);
                ImageView dolphinCommunication = (ImageView) view.findViewById(R.id.iv_dolphin_communication);
                ImageView dolphinShareFile = (ImageView) view.findViewById(R.id.iv_dolphin_share_file);

                // Each listener is attached just after its animation starts, which still catches
                // onAnimationEnd because this code runs on the main thread and the animation only
                // advances on later frames.
                Animation communicationAnim = getAnimation(R.anim.welcome_top_to_bottom);
                communication.startAnimation(communicationAnim);
                communicationAnim.setAnimationListener(new WelcomeAnimListener(dolphinCommunication));

                Animation moveleft = getAnimation(R.anim.welcome_right_to_left);
                createChannel.startAnimation(moveleft);
                moveleft.setAnimationListener(new WelcomeAnimListener(dolphinCreateChannel));

                // If any of these IDs is missing from the page-0 layout, a null view throws, the
                // catch below logs it, and the animations after it are not started.
                Animation moveright = getAnimation(R.anim.welcome_left_to_right);
                shareFile.startAnimation(moveright);
                moveright.setAnimationListener(new WelcomeAnimListener(dolphinShareFile));
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onViewCreated] Exception : " + e);
        }
    }

    /**
     * Get the animation for the specified id
     */
    private Animation getAnimation(int id) {
        // Each call loads a fresh Animation, so every view gets its own instance and its own
        // listener.
        return AnimationUtils.loadAnimation(rootView.getContext(), id);
    }

    /**
     * Fades in the description once the title animation has ended
     */
    class WelcomeStreamsAnimListener implements Animation.AnimationListener {

        public WelcomeStreamsAnimListener() {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            try {
                // Last step of the chain begun by the share-file dolphin; the view is also made
                // VISIBLE so the description stays shown after the fade animation ends.
                TextView main_Logo_text = (TextView) rootView.findViewById(R.id.tv_description);
                Animation fadein = getAnimation(R.anim.fade_in);
                main_Logo_text.startAnimation(fadein);

                main_Logo_text.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[onAnimationEnd] Exception 111 : " + e);
            }

        }

    }


    /**
     * Rotate animation listener - zooms out the title once the rotation has ended
     */
    class WelcomeRotationAnimListener implements Animation.AnimationListener {

        public WelcomeRotationAnimListener() {
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            try {
                WSLog.writeInfoLog(TAG, "onAnimationEnd :::::::::::::::111 ");

                TextView streams_title_logo = (TextView) rootView.findViewById(R.id.tv_title);

                // The zoom gets its own listener, so the description fade follows only the end of
                // this title animation.
                Animation streams_anim = getAnimation(R.anim.zoom_out);
                streams_title_logo.startAnimation(streams_anim);

                streams_anim.setAnimationListener(new WelcomeStreamsAnimListener());

            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[onAnimationEnd] Exception 111 : " + e);
            }

        }
    }

    /**
     * Common listener to rotate each of the dolphins
     */
    class WelcomeAnimListener implements Animation.AnimationListener {

        /**
         * The image to rotate once the container animation that carries it has ended.
         */
        private View view;

        public WelcomeAnimListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // View.getAnimation() below returns this rotation just started on the view, so the
            // next listener hangs on the rotation and not on the container slide.
            view.startAnimation(getAnimation(R.anim.welcome_rotating_anim));

            // Only the share file dolphin chains the title and description animations.
            if (view.getId() == R.id.iv_dolphin_share_file) {
                WSLog.writeInfoLog(TAG, "onAnimationEnd ::::::::::::::: ");

                view.getAnimation().setAnimationListener(new WelcomeRotationAnimListener());
            }
        }
    }

}
