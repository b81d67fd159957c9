/*
 * Shows contacts in an expandable list where each one can be ticked for sharing. The constructor
 * builds a circular default avatar and fills groups_Buddies_Map from SBHandler. Each key of that
 * map is a group, and its list holds one ContentValues per contact, shown in the map's insertion
 * order. Taps on a row and clicks on its checkbox both lead to onItemSelectionChange, which keeps
 * SBHandler's two selection lists in step. getChildView reads those lists back so that reused rows
 * show the right tick. Expanding and collapsing a group updates the COLLAPSED_GROUPS preference
 * set unless a search is running.
 */
package com.veldarix.mobile.adapters.smartbox;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.BuddyStatusHandler;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.helper.smartbox.SBHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

public class SBContactsAdapter extends BaseExpandableListAdapter {

    String TAG = SBContactsAdapter.class.getCanonicalName();
    /**
     * Maps each group key to its contacts. Only updateBuddiesMap fills it, and it is read by
     * position through keySet().toArray(), so group index n is the n-th key inserted.
     */
    public LinkedHashMap<String, ArrayList<ContentValues>> groups_Buddies_Map;
    public ImageLoader imageLoader = new ImageLoader(APPMediator.getInstance().getApplicationContext());
    SharedPreferences spObj = StreamsApplication.getInstance().getSharedPreferences("APP_GENERAL_SHARE_PREF", Context.MODE_PRIVATE);
    /**
     * Circular copy of defaultuserimage_ucc, built once in the constructor.
     */
    Bitmap defaultUserBitmapImage = null;
    /**
     * Search text to highlight in contact names. It starts empty, and while it is empty
     * makeBuddyVisible shows plain names even during a search.
     */
    String strFilteredText = "";

    /**
     * Needs APPMediator's home activity context, because the default image resource here and the
     * layout inflaters later come from it. The drawable is cast to BitmapDrawable, so the resource
     * must be a bitmap; a shape or vector resource would throw before the map is filled.
     */
    public SBContactsAdapter() {
        groups_Buddies_Map = new LinkedHashMap<>();

        Resources resources = APPMediator.getInstance().getHomeActivityContext().getResources();
        Drawable d = resources.getDrawable(R.drawable.defaultuserimage_ucc);
        defaultUserBitmapImage = APPMediator.getInstance().drwaCircleImage(((BitmapDrawable) d).getBitmap());
        updateBuddiesMap();
    }

    /**
     * Only swaps the data and notifies no observers, so a list already on screen redraws only
     * after notifyDataSetChanged is called.
     */
    public void updateBuddiesMap() {
        try {
            // Copies the entries of SBHandler's sbContactsMap into this adapter's map. The clone
            // is shallow, so the ArrayLists and ContentValues are the same objects SBHandler
            // holds. The map is emptied first, so keys absent from the source are dropped. The
            // shared selection and selectedAddContactList are cleared on every refresh.
            groups_Buddies_Map.clear();
            groups_Buddies_Map.putAll((LinkedHashMap<String, ArrayList<ContentValues>>) SBHandler.getInstance().sbContactsMap.clone());
            SBHandler.getInstance().selectedShareContactsList.clear();
            SBHandler.getInstance().selectedAddContactList.clear();
        } catch (Exception ex) {
            // Any failure, such as a null sbContactsMap, is only logged. By then the map has
            // already been cleared, so the list shows no groups.
            WSLog.writeErrLog(TAG, "Exceptiion in updateBuddiesMap :: " + ex);
        }
    }


    /**
     * Adds the group's title to the stored COLLAPSED_GROUPS set. Nothing is written while
     * BuddyStatusHandler reports a search, or when the preference has never been created, because
     * then there is no set to update.
     */
    public void onGroupCollapsed(int groupPosition) {

        super.onGroupCollapsed(groupPosition);

        try {
            //FilterList is in progress, return from here
            if (BuddyStatusHandler.getInstance().getSearchStatus()) {
                return;
            }

            // getGroup returns the same title for every position, so all groups share a single
            // entry in the set.
            if (getGroup(groupPosition) != null) {
                Set<String> hashSetColpsGrps = spObj.getStringSet("COLLAPSED_GROUPS", null);
                if (hashSetColpsGrps != null) {
                    hashSetColpsGrps.add(getGroup(groupPosition));

                    // commit writes synchronously on the calling thread, so both writes are done
                    // before the method returns.
                    spObj.edit().remove("COLLAPSED_GROUPS").commit();
                    spObj.edit().putStringSet("COLLAPSED_GROUPS", hashSetColpsGrps).commit();
                }
            }

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in onGroupCollapsed : " + ex);
        }
    }

    /**
     * Works like onGroupCollapsed in reverse, removing the title from COLLAPSED_GROUPS under the
     * same search and missing-preference conditions.
     */
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);

        try {
            //FilterList is in progress, return from here
            if (BuddyStatusHandler.getInstance().getSearchStatus()) {
                return;
            }

            if (getGroup(groupPosition) != null) {
                Set<String> hashSetColpsGrps = spObj.getStringSet("COLLAPSED_GROUPS", null);
                if (hashSetColpsGrps != null) {
                    hashSetColpsGrps.remove(getGroup(groupPosition));
                    spObj.edit().remove("COLLAPSED_GROUPS").commit();
                    spObj.edit().putStringSet("COLLAPSED_GROUPS", hashSetColpsGrps).commit();
                }
            }

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in onGroupExpanded : " + ex);
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Packs both positions into one id: group 2, child 7 gives 2007. Ids stay distinct only
        // while every group has fewer than 1000 children.
        return (groupPosition * 1000) + childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition * 1000;
    }

    /**
     * Returns one fixed title whatever the position, so every header reads the same.
     */
    @Override
    public String getGroup(int groupPosition) {
        return "Streams Contacts";
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Reuses convertView when one is given and inflates sb_groupview otherwise. The arrow shows
     * the collapse icon while the group is expanded and the expand icon otherwise.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (!(convertView instanceof View)) {
            convertView = null;
        }

        try {
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) APPMediator.getInstance()
                        .getHomeActivityContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.sb_groupview, parent, false);


            }
            ((TextView) convertView.findViewById(R.id.txt_group)).setText(getGroup(groupPosition));
            ((ImageView) convertView.findViewById(R.id.groupexpcol)).setImageResource(isExpanded ? R.drawable.collapse : R.drawable.expand);

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in getGroupView -->" + ex);
        }
        return convertView;
    }

    /**
     * Every bind sets the row's tag, name, listeners, tick and avatar again, because a reused row
     * still holds the previous contact's state.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        try {

            if (!(convertView instanceof View)) {
                convertView = null;
            }
            if (null == convertView) {
                LayoutInflater inflater = (LayoutInflater) APPMediator.getInstance()
                        .getHomeActivityContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.sb_addcontact_view, parent, false);
            }
            // The group key is found by position in insertion order, so groupPosition 1 is the
            // second key. A position past the end throws, is only logged, and leaves the row
            // showing its old content.
            ContentValues cvBuddyObj = groups_Buddies_Map.get(groups_Buddies_Map.keySet().toArray()[groupPosition]).get(childPosition);
            convertView.setTag(cvBuddyObj);

            makeBuddyVisible(convertView, cvBuddyObj);
            onBuddyClickListener(convertView, cvBuddyObj);
            checkBoxStateListener((CheckBox) convertView.findViewById(R.id.chkBox), cvBuddyObj);

            //To set the selected Buddies
            if (SBHandler.getInstance().selectedShareContactsList.contains(cvBuddyObj)) {
                ((CheckBox) convertView.findViewById(R.id.chkBox)).setChecked(true);
            } else {
                ((CheckBox) convertView.findViewById(R.id.chkBox)).setChecked(false);
            }
            imageLoader.displayBuddyImage(cvBuddyObj.getAsString("agentid"), ((ImageView) convertView.findViewById(R.id.img_buddy)));


        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in  getChildView-->" + ex);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        try {
            // A key mapped to null counts as zero children, and so does any failed lookup, such as
            // a group position beyond the map.
            if (null == groups_Buddies_Map.get(groups_Buddies_Map.keySet().toArray()[groupPosition])) {
                return 0;
            }
            return groups_Buddies_Map.get(groups_Buddies_Map.keySet().toArray()[groupPosition]).size();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in getChildrenCount -->" + ex);
        }
        return 0;
    }

    @Override
    public int getGroupCount() {
        try {
            return groups_Buddies_Map.keySet().size();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in getGroupCount -->" + ex);
        }
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are derived from positions alone, so they stay matched to the same contacts only
        // while contacts keep their positions across refreshes.
        return true;
    }

    /**
     * Sets the row's name. The highlighted form is used only when a search is active and
     * strFilteredText is not empty.
     */
    private void makeBuddyVisible(View vBuddy, ContentValues cvBuddyObj) {

        try {


            // Whenever this setting is non-zero, the contact's extension is appended to its name,
            // e.g. "Ann" with extension 101 becomes "Ann- 101". A value of 0 adds nothing.
            int iExt = WSSharePreferences.getInstance().getIntParam("allinonedetails.settings.mobilesettings.generalsettings.settings.SHOW_EXTENSION");

            String strBuddyName = ContactsHandler.getInstance().getAgentName(cvBuddyObj);
            strBuddyName = strBuddyName + (iExt != 0 ? "- " + cvBuddyObj.getAsString("extension") : "");

            boolean blnIsFromSearch = BuddyStatusHandler.getInstance().getSearchStatus();

            if (blnIsFromSearch && !strFilteredText.isEmpty()) {
                ((TextView) vBuddy.findViewById(R.id.txt_buddyname)).setText(UCCHelper.getInstance().highlightTextInSearch(strBuddyName, strFilteredText));
            } else {
                ((TextView) vBuddy.findViewById(R.id.txt_buddyname)).setText(strBuddyName);
            }

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in makeBuddyVisible :: " + ex);
        }
    }

    /**
     * Lets a tap anywhere on buddyview toggle the checkbox. setChecked does not fire the
     * checkbox's OnClickListener, so the change is reported once, through the
     * onItemSelectionChange call here.
     */
    public void onBuddyClickListener(View vBuddy, final ContentValues cvBuddyObj) {

        try {
            if (vBuddy != null) {
                vBuddy.findViewById(R.id.buddyview).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        CheckBox chkBox = ((CheckBox) vBuddy.findViewById(R.id.chkBox));
                        if (chkBox.isChecked()) {
                            chkBox.setChecked(false);
                        } else {
                            chkBox.setChecked(true);
                        }
                        onItemSelectionChange(chkBox.isChecked(), cvBuddyObj);
                    }
                });
            }


        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [onBuddyClickListener] :: " + ex);
        }
    }

    /**
     * Handles taps on the checkbox itself. Android toggles a CheckBox before calling its
     * OnClickListener, so isChecked already holds the new state.
     */
    public void checkBoxStateListener(CheckBox vBuddy, final ContentValues cvBuddyObj) {

        try {
            if (vBuddy != null) {
                vBuddy.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        CheckBox chkBox = ((CheckBox) v);
                        onItemSelectionChange(chkBox.isChecked(), cvBuddyObj);
                    }
                });
            }


        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [checkBoxStateListener] :: " + ex);
        }
    }


    /*--------------------------------------------------------------
     * Adds the buddy to or removes it from the selected contact lists
     * ------------------------------------------------------------*/
    private void onItemSelectionChange(boolean isChecked, ContentValues cvBuddyObj) {
        try {
            // Both SBHandler lists change together here, and updateBuddiesMap clears both
            // together, so the two lists change in step.
            if (isChecked) {
                SBHandler.getInstance().selectedShareContactsList.add(cvBuddyObj);
                SBHandler.getInstance().selectedAddContactList.add(cvBuddyObj);
            } else {
                SBHandler.getInstance().selectedShareContactsList.remove(cvBuddyObj);
                SBHandler.getInstance().selectedAddContactList.remove(cvBuddyObj);
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in onItemSelectionChange -->" + ex);
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }
}
