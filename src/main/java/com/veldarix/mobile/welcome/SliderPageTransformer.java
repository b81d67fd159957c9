package com.veldarix.mobile.welcome;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.WSLog;

/**
 * @ClassName     : SliderPageTransformer
 * <p>
 * @Description   : Custom class for animation
 */
public class SliderPageTransformer implements ViewPager.PageTransformer {

    /**
     * Tag used for every log line written by this transformer.
     */
    String TAG = SliderPageTransformer.class.getCanonicalName();

    @Override
    public void transformPage(View view, float position) {
        try {
            // The tag is the page index set in WelcomeSliderFragment.onCreateView; a view without
            // an int tag throws and no transform is applied.
            int pageNoAsTag = (int) view.getTag();
            int pageWidth = view.getWidth();
            float xPos = position * pageWidth;
            float absPos = Math.abs(position);

            //R.id.tv_title -> Text view on the top
            View tvTitle = view.findViewById(R.id.tv_title);
            tvTitle.setAlpha(1 - absPos);

            //R.id.tv_description -> Text view below the title
            View tvDescription = view.findViewById(R.id.tv_description);
            tvDescription.setTranslationY(-xPos / 2);
            tvDescription.setAlpha(1 - absPos);

            //Id for each of the Dolphins we have defined.
            View rlCommunication = view.findViewById(R.id.rl_communication);
            View rlCreateChannel = view.findViewById(R.id.rl_create_channel);
            View rlShareFiles = view.findViewById(R.id.rl_share_files);

            //Specify exact page to animate the dolphins. The tag holds the page number
            //set by WelcomeSliderFragment.
            if (pageNoAsTag == 0 && rlCommunication != null) {
                rlCommunication.setAlpha(1 - absPos);
                rlCommunication.setTranslationX(-xPos * 1.5f);

                rlShareFiles.setTranslationY(-xPos);
            }

            if (pageNoAsTag == 1 && rlCommunication != null) {
                rlCommunication.setAlpha(1 - absPos);
                rlCommunication.setTranslationX(-xPos * 1.5f);
            }

            if (pageNoAsTag == 2 && rlCreateChannel != null) {
                rlCreateChannel.setAlpha(1 - absPos);
                rlCreateChannel.setTranslationX(-xPos * 1.5f);
            }

            if (pageNoAsTag == 3 && rlShareFiles != null) {
                rlShareFiles.setAlpha(1 - absPos);
                rlShareFiles.setTranslationX(-xPos * 1.5f);
            }
        } catch (Exception e) {
            // Any failure skips the remaining transforms for this page in this frame only.
            WSLog.writeErrLog(TAG, "[transformPage] Exception : " + e);
        }
    }
}
