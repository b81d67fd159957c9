package com.veldarix.mobile.adapters.smartbox;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.veldarix.mobile.fragment.smartbox.CallRecordingFragment;
import com.veldarix.mobile.fragment.smartbox.FaxFragment;
import com.veldarix.mobile.util.WSLog;

/**
 * Pager of the Communications screens. setInfo gives the tab names and the section: 1 builds a
 * FaxFragment per tab (FaxActivity: Received, Sent), 2 a CallRecordingFragment per tab
 * (CallRecordingsActivity: Outbound, Inbound). Each page gets its index as "tabposition".
 * Call setInfo before the pager asks for the count or titles, because strTabNames starts out null.
 */
public class CommunicationPagerAdapter extends FragmentPagerAdapter {
    String                  TAG                = CommunicationPagerAdapter.class.getCanonicalName();
    public static final int SECTION_FAX            = 1;
    public static final int SECTION_CALL_RECORDING = 2;
    private int             iSectionName       = 0;
    private String[]        strTabNames        = null;

    public CommunicationPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setInfo(String[] strTabs, int sectionName) {
        strTabNames        = strTabs;
        iSectionName       = sectionName;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        try {
            switch (iSectionName) {
                case SECTION_FAX:
                    fragment = new FaxFragment();
                    break;
                case SECTION_CALL_RECORDING:
                    fragment = new CallRecordingFragment();
                    break;
                default:
                    break;
            }
            if (fragment != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("tabposition", position);
                fragment.setArguments(bundle);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getItem ----->" + e);
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return strTabNames[position];
    }

    @Override
    public int getCount() {
        return strTabNames == null ? 0 : strTabNames.length;
    }
}
