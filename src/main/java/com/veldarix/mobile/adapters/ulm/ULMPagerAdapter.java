/*
 * Supplies the tab fragments of a FragmentPagerAdapter. The pages depend on the section number and
 * tab names given to setInfo, which must be called before the pager asks for a count or titles,
 * because strTabNames is null until then. Section 2 gives a ULMCallsFragment for positions 0 to 2,
 * with the position in argument TABNAME, and section 20 gives a groups page and an info page.
 * registeredFragments maps each position to its live fragment so getCurrentFragment can reach it.
 * It is filled in getItem and instantiateItem and cleared in destroyItem.
 */
package com.veldarix.mobile.adapters.ulm;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.veldarix.mobile.fragment.ulm.ULMAgentGroupsFragment;
import com.veldarix.mobile.fragment.ulm.ULMAgentInfoFragment;
import com.veldarix.mobile.fragment.ulm.ULMCallsFragment;
import com.veldarix.mobile.util.WSLog;

public class ULMPagerAdapter extends FragmentPagerAdapter {
    String                  TAG                = ULMPagerAdapter.class.getCanonicalName();
    private int             iSectionName       = 0;
    private String[]        strTabNames        = null;
    SparseArray<Fragment>   registeredFragments= new SparseArray<>();

    public ULMPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setInfo(String[] strTabs, int sectionName) {
        strTabNames        = strTabs;
        iSectionName        = sectionName;
    }

    public String[] getTabNames() {
        return strTabNames;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        try {
            // Any other section, or a position outside the listed ones, returns null.
            switch(iSectionName) {
                case 2:
                    if (position == 0 || position == 1 || position == 2) {
                        ULMCallsFragment frag = new ULMCallsFragment();

                        Bundle bundle = new Bundle();
                        bundle.putInt("TABNAME", position);
                        frag.setArguments(bundle);

                        fragment = frag;
                        registeredFragments.put(position, frag);
                    }
                    break;

                case 20:
                    if (position == 0)
                        fragment = new ULMAgentGroupsFragment();
                    else if (position == 1)
                        fragment = new ULMAgentInfoFragment();
                    break;
            }

        }catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getItem ----->" + e);
        }

        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter can reattach an existing fragment without calling getItem, so calls
        // fragments are also registered here.
        Object item = super.instantiateItem(container, position);
        if (item instanceof ULMCallsFragment)
            registeredFragments.put(position, (Fragment) item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        WSLog.writeInfoLog(TAG, "in destroyItem --");
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return strTabNames[position];
    }

    @Override
    public int getCount() {
        return strTabNames.length;
    }

    /**
     * Returns null when no fragment is registered at that position.
     */
    public Fragment getCurrentFragment(int position) {
        WSLog.writeInfoLog(TAG, "[getCurrentFragment] registeredFragments :: "+registeredFragments);
        return registeredFragments.get(position);
    }
}
