package com.veldarix.mobile.adapters.connectme;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.veldarix.mobile.fragment.connectme.ConnectMeSessionFragment;
import com.veldarix.mobile.util.WSLog;

/**
 * Pager adapter whose pages are all ConnectMeSessionFragment instances; titles and page count come
 * from the array given to setInfo.
 */
public class CMNewSessionAdapter extends FragmentPagerAdapter {

    String TAG = CMNewSessionAdapter.class.getCanonicalName();

    /**
     * Holds the fragments instantiated by the pager, keyed by position, and drops them in destroyItem, so
     * getCurrentFragment returns null for pages not currently created.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

    private int iSectionName = 0;
    private String strTabNames[] = null;

    public CMNewSessionAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Return the fragment for the given tab position.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        try {
            Bundle args = new Bundle();
            args.putInt("tabposition", position);
            ConnectMeSessionFragment cmJoinSession;
            // Only section 0 builds a fragment; any other iSectionName makes getItem return null.
            switch (iSectionName) {
                case 0:
                    cmJoinSession = new ConnectMeSessionFragment();
                    fragment = cmJoinSession;
                    fragment.setArguments(args);
                    registeredFragments.put(position, fragment);
                    break;
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG,"Exception in [getItem] : "+e);
        }
        return fragment;
    }

    /**
     * Must be called before the pager asks for getCount or getPageTitle, since both read
     * strTabNames directly.
     */
    public void setInfo(String[] strTabNames, int iSectionName) {
        this.strTabNames = strTabNames;
        this.iSectionName = iSectionName;
    }

    public String[] getTabNames() {
        return strTabNames;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    /**
     * Return the tab title for that position
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return strTabNames[position];
    }

    /**
     * Return the total number of tabs configured based on input parameters.
     */
    @Override
    public int getCount() {
        return strTabNames.length;
    }

    /**
     * Gets the current fragment for the position.
     */
    public Fragment getCurrentFragment(int position) {
        return registeredFragments.get(position);
    }
}
