/*
 * Supplies the fragments and titles for a swipeable tab pager whose set of tabs depends on a
 * request type. setRequestType picks which name array from WorldsmartConstants is used. getCount,
 * getPageTitle and getItem each choose an array with the same branches, so the count, the titles
 * and the fragment for a position stay consistent. getItem maps the tab name at a position to a
 * fragment, gives it arguments, and records it in a SparseArray that getCurrentFragment reads back
 * by position.
 */
package com.veldarix.mobile.adapters.ucc;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.fragment.connectme.CMManageExistingFragment;
import com.veldarix.mobile.fragment.smartbox.SBFragment;
import com.veldarix.mobile.fragment.ucc.ContactsFragment;
import com.veldarix.mobile.fragment.ucc.FilesSearchFragment;
import com.veldarix.mobile.fragment.ucc.MessageSearchFragment;
import com.veldarix.mobile.fragment.ucc.RecentsFragment;
import com.veldarix.mobile.fragment.ucc.SoftPhoneDialpadFragment;
import com.veldarix.mobile.fragment.ulm.ULMHomeFragment;
import com.veldarix.mobile.fragment.ulm.ULMRandomRecFragment;
import com.veldarix.mobile.fragment.ulm.ULMStaticRecFragment;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.util.WSLog;

public class SwipePageAdapter extends FragmentPagerAdapter
{
	String TAG = SwipePageAdapter.class.getCanonicalName();

	/**
	 * Fragments created by getItem, keyed by pager position; a position whose tab name matched no
	 * case maps to null.
	 */
	SparseArray<Fragment> registeredFragments;
	public SwipePageAdapter(FragmentManager fm)
	{
		super(fm);
		registeredFragments = new SparseArray<>();
	}
	/**
	 * Selects the tab set: 1 or 2, 3, 4, 5, 100 and 500 each have their own array, and 4 and 500
	 * are further split on whether the user is a stream user type; -1 or any other value falls
	 * back to strTabNamesArr.
	 */
	public int iRequestType = -1;

	/**
	 * Call this before the pager first asks for the count, titles or items, since all three read
	 * iRequestType; changing it later changes what they return for positions the pager already
	 * shows.
	 */
	public void setRequestType(int iRequestingFrom_) {
		iRequestType = iRequestingFrom_;
	}

	/**
	 * Builds the fragment for position i by resolving the tab name from the array chosen by
	 * iRequestType and then switching on that name. For example, with iRequestType 5, if
	 * strMessageSearchTabNamesArr[i] is "Messages", a MessageSearchFragment is made whose "origin"
	 * argument is that same entry. Any exception, such as i beyond the chosen array, is logged and
	 * null is returned.
	 */
	@Override
	public Fragment getItem(int i)
	{
		Fragment frag = null;
		try {
			String strTabName = "";
			if ((iRequestType == 1 ||
					iRequestType == 2)) {
				strTabName = WorldsmartConstants.strReshareTabNamesArr[i];
			} else if (iRequestType == 3) {
				strTabName = WorldsmartConstants.strAppShareTabNamesArr[i];
			} else if (iRequestType == 4) {
				// Same branch as in getCount and getPageTitle, so an index counted there is valid
				// for the array read here.
				if(!(APPMediator.getInstance().isStreamUserType())) {
					strTabName = WorldsmartConstants.strCallOptionsNONWsUserTabNamesArr[i];
				} else
					strTabName = WorldsmartConstants.strCallOptionsTabNamesArr[i];
			} 	else if (iRequestType == 5) {
				strTabName = WorldsmartConstants.strMessageSearchTabNamesArr[i];
			} else if (iRequestType == 100) {
				strTabName = WorldsmartConstants.strULMRecNamesArr[i];
				WSLog.writeInfoLog(TAG,"strTabName :: "+strTabName);
			} else if (iRequestType == 500) {
				if(!(APPMediator.getInstance().isStreamUserType())) {
					strTabName = WorldsmartConstants.strCallOptionsNON_WSUSER_VM_TRANSFER[i];
				} else
					strTabName = WorldsmartConstants.strCallOptionsTabName_VM_TRANSFER[i];
			}else {
				strTabName = WorldsmartConstants.strTabNamesArr[i];
			}

			// Names must match exactly; a name with no case leaves frag null. A null array entry
			// makes the String switch throw NullPointerException, which the catch below logs.
			switch (strTabName) {
				case "Recents":
					frag = new RecentsFragment();
					((RecentsFragment) frag).setRequestType(iRequestType);
					break;
				case "Dialpad":
					frag = new SoftPhoneDialpadFragment();
					((SoftPhoneDialpadFragment) frag).setRequestType(iRequestType);
					break;
				case "Buddies":
					frag = new ContactsFragment();
					((ContactsFragment) frag).setRequestType(iRequestType);
					Bundle bndlfilterConditionBuddies = new Bundle();
					// The origin value comes from strTabNamesArr at the same index, whichever
					// array supplied the tab name.
					bndlfilterConditionBuddies.putString("origin", WorldsmartConstants.strTabNamesArr[i]);
					frag.setArguments(bndlfilterConditionBuddies);
					break;
				case "ConnectMeVideo":
					frag = new CMManageExistingFragment();
					Bundle bndlfilterConditionCModify = new Bundle();
					bndlfilterConditionCModify.putString("origin", WorldsmartConstants.strTabNamesArr[i]);
					frag.setArguments(bndlfilterConditionCModify);
					break;
				case "SmartBox":
					frag =  new SBFragment();
					((SBFragment) frag).setRequestType(iRequestType);
					// The SmartBox fragment is scoped to the logged-in user through the stored
					// LoginShareUserId preference, passed as "owner".
					String strLoginUserID = WSSharePreferences.getInstance().getParam("LoginShareUserId");
					Bundle bndlSBFilterCondition = new Bundle();
					bndlSBFilterCondition.putString("navigation_level", "");
					bndlSBFilterCondition.putString("owner", strLoginUserID);
					frag.setArguments(bndlSBFilterCondition);
					break;
				case "ULM":
					frag =  new ULMHomeFragment();
					Bundle bndlULMFilterCondition = new Bundle();
					bndlULMFilterCondition.putString("origin", WorldsmartConstants.strTabNamesArr[i]);
					frag.setArguments(bndlULMFilterCondition);
					break;
				case "Files":
					frag =  new FilesSearchFragment();
					Bundle bndl = new Bundle();
					bndl.putString("origin", WorldsmartConstants.strMessageSearchTabNamesArr[i]);
					frag.setArguments(bndl);
					break;
				case "Messages":
					frag =  new MessageSearchFragment();
					bndl = new Bundle();
					bndl.putString("origin", WorldsmartConstants.strMessageSearchTabNamesArr[i]);
					frag.setArguments(bndl);
					break;
				case "Static":
					frag =  new ULMStaticRecFragment();
					Bundle bnd = new Bundle();
					bnd.putString("origin", WorldsmartConstants.strULMRecNamesArr[i]);
					frag.setArguments(bnd);
					break;
				case "Random":
					frag =  new ULMRandomRecFragment();
					Bundle bundl = new Bundle();
					bundl.putString("origin", WorldsmartConstants.strULMRecNamesArr[i]);
					frag.setArguments(bundl);
					break;
			}
			// Runs even when frag is null, so getCurrentFragment then returns null for that
			// position.
			registeredFragments.put(i, frag);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG,"Exception in getItem ----->"+e);
		}
		return frag;
	}

	/**
	 * Returns the entry at position from the array getItem uses for the same request type; an
	 * out-of-range position is not caught here and throws.
	 */
	@Override
	public CharSequence getPageTitle(int position)
	{
		CharSequence strTabName = null;
		if((iRequestType == 1 ||
				iRequestType == 2)) {
			strTabName = WorldsmartConstants.strReshareTabNamesArr[position];
		} else if (iRequestType == 3) {
			strTabName = WorldsmartConstants.strAppShareTabNamesArr[position];
		} else if (iRequestType == 4) {
			if(!(APPMediator.getInstance().isStreamUserType()))
			strTabName = WorldsmartConstants.strCallOptionsNONWsUserTabNamesArr[position];
			else
			strTabName = WorldsmartConstants.strCallOptionsTabNamesArr[position];
		}	else if (iRequestType == 500) {
			if(!(APPMediator.getInstance().isStreamUserType())) {
				strTabName = WorldsmartConstants.strCallOptionsNON_WSUSER_VM_TRANSFER[position];
			} else
				strTabName = WorldsmartConstants.strCallOptionsTabName_VM_TRANSFER[position];
		}
		else if (iRequestType == 5) {
			strTabName = WorldsmartConstants.strMessageSearchTabNamesArr[position];
		}else if (iRequestType == 100) {
			strTabName = WorldsmartConstants.strULMRecNamesArr[position];
		} else {
			strTabName = WorldsmartConstants.strTabNamesArr[position];
		}
		return strTabName;
	}

	/**
	 * The tab count is the length of the array selected by iRequestType, matching the branches in
	 * getItem and getPageTitle.
	 */
	@Override
	public int getCount()
	{
		int iSize = 2;
		if((iRequestType == 1 ||
				iRequestType == 2)) {
			iSize = WorldsmartConstants.strReshareTabNamesArr.length;
		} else if (iRequestType == 3) {
			iSize = WorldsmartConstants.strAppShareTabNamesArr.length;
		} else if (iRequestType == 4) {
			if(!(APPMediator.getInstance().isStreamUserType()))
			iSize = WorldsmartConstants.strCallOptionsNONWsUserTabNamesArr.length;
			else
			iSize = WorldsmartConstants.strCallOptionsTabNamesArr.length;
		}
		else if (iRequestType == 500) {
			if(!(APPMediator.getInstance().isStreamUserType())) {
				iSize = WorldsmartConstants.strCallOptionsNON_WSUSER_VM_TRANSFER.length;
			} else
				iSize = WorldsmartConstants.strCallOptionsTabName_VM_TRANSFER.length;
		}
		else if (iRequestType == 5) {
			iSize = WorldsmartConstants.strMessageSearchTabNamesArr.length;
		}
		else if (iRequestType == 100) {
			iSize = WorldsmartConstants.strULMRecNamesArr.length;
		} else {
			iSize = WorldsmartConstants.strTabNamesArr.length;
		}
		return iSize;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	/**
	 * Returns the fragment last recorded for position by getItem, or null if none was recorded.
	 */
	public Fragment getCurrentFragment(int position){
		return registeredFragments.get(position);
	}
 }
