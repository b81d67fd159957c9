/*
 * Keeps a list selection and a contextual action bar in step. Callers add or remove selected
 * ContentValues (and, separately, string ids), choose which menu ids to show with setOptions, then
 * call showCAB to start or refresh the bar. The ActionMode callback rebuilds the menu from
 * optionsArray on each prepare and forwards each tapped item to the registered
 * WSCabEventsListener. Many paths end in clearCAB, which finishes the mode, empties both
 * selections and the options, and tells the listener to redraw. isCABEnabled and actionMode are
 * the shared state that the show and clear methods set and reset.
 */
package com.veldarix.mobile.util;

import android.app.Activity;
import android.content.ContentValues;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.veldarix.mobile.helper.UtilStreamHandler;
import com.veldarix.mobile.streams.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class WSCab {

    private String TAG = WSCab.class.getCanonicalName();
    private Activity activityContext = null;
    /**
     * Selected rows; the size of this list drives the default title and decides whether showCAB
     * keeps or closes an open bar.
     */
    private ArrayList<ContentValues> selectedItems_arrayList = new ArrayList<>();
    /**
     * A separate selection of ids that no show or title method reads; only clearCAB empties it.
     */
    private ArrayList<String> selectedItems_stringList = new ArrayList<>();
    public ActionMode actionMode = null;
    /**
     * Menu item ids to make visible on each prepare; an empty array stops prepare right after the
     * menu is inflated and titled.
     */
    private int[] optionsArray = new int[0];
    private String currentLevel;
    private boolean isCABEnabled = false;                           // -- To detect it CAB was rised
    WSCabEventsListener wsCabEventsListener = null;
    /**
     * The default of -1 falls through to the count title in setCABTitle.
     */
    public int iEventType = -1;                                     // -- To change the CAB title based on event type

    public WSCab(Activity activityContext) {
        this.activityContext = activityContext;
    }

    public void setOptions(int[] optionsArray) {
        this.optionsArray = optionsArray;
    }

    public int[] getOptionsArray() {
        return optionsArray;
    }

    public void setItem(ContentValues cv) {
        selectedItems_arrayList.add(cv);
    }

    //-- For select all.
    public void setAllItms(ArrayList<ContentValues> itemsList) {
        // Appends the list, then rebuilds it through a LinkedHashSet so equal ContentValues appear
        // once in first-seen order; for example [A,B] plus [B,C] becomes [A,B,C].
        try {
            selectedItems_arrayList.addAll(itemsList);
            LinkedHashSet<ContentValues> hashSet = new LinkedHashSet<>(selectedItems_arrayList);
            selectedItems_arrayList.clear();
            selectedItems_arrayList.addAll(hashSet);

        } catch (Exception e) {
        }
    }

    public ArrayList<ContentValues> getItems() {
        return selectedItems_arrayList;
    }

    public void removeItem(ContentValues cv) {
        selectedItems_arrayList.remove(cv);
    }

    public boolean isExist(ContentValues cv) {

        // Matches by ContentValues equality, so a new object with the same keys and values counts
        // as selected.
        if (selectedItems_arrayList.contains(cv)) {
            return true;
        } else {
            return false;
        }
    }

    public void setStringItem(String id) {
        selectedItems_stringList.add(id);
    }

    public ArrayList<String> getStringItems() {
        return selectedItems_stringList;
    }

    public void removeStringItem(String id) {
        selectedItems_stringList.remove(id);
    }

    public boolean isItemExist(String id) {
        if (selectedItems_stringList.contains(id))
            return true;
        else
            return false;
    }

    public String getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(String currentLevel) {
        this.currentLevel = currentLevel;
    }

    public void setWSCabEventsListener(WSCabEventsListener wsCabEventsListener) {
        this.wsCabEventsListener = wsCabEventsListener;
    }

    public boolean isCabEnabled() {
        return isCABEnabled;
    }

    /**
     * The first call starts the action mode, whose prepare callback sets the menu and title. Later
     * calls either refresh the menu and title for the current selection or, once the selection is
     * empty, clear the options and finish the mode.
     */
    public void showCAB() {
        try {
            isCABEnabled = true;
            // The mode is started even when the selection is empty; the emptiness check applies
            // only once a mode exists.
            if (actionMode == null) {
                actionMode = activityContext.startActionMode(mActionModeCallback);
            } else {
                if (!selectedItems_arrayList.isEmpty()) {
                    // invalidate reruns onPrepareActionMode, so the menu reflects any new
                    // optionsArray.
                    actionMode.invalidate();
                    actionMode.setTitle(setCABTitle());
                } else {
                    setOptions(new int[0]);
                    // Finishing invokes onDestroyActionMode, which runs clearCAB, so the
                    // selections are also emptied and the listener notified.
                    actionMode.finish();
                    actionMode = null;
                }
            }

            // The adapter is notified on every path, including the one that has just closed the
            // bar.
            if (wsCabEventsListener != null)
                wsCabEventsListener.notifyAdapter();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [showCAB] : " + e);
        }
    }

    /**
     * Marks the bar as enabled and redraws the adapter but starts no action mode, so no menu or
     * title comes from this class.
     */
    public void showReShareForwardCAB() {
        try {
            isCABEnabled = true;
            if (wsCabEventsListener != null)
                wsCabEventsListener.notifyAdapter();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [showCAB] : " + e);
        }
    }

    // -- Setting Title for CAB
    private String setCABTitle() {
        // An empty selection gives "" whatever iEventType is. Otherwise each of the four listed
        // event types gets a fixed title, and any other value gives the count plus a space, so
        // three items with iEventType -1 give "3 ".
        String strTitle = "";
        try {
            if (selectedItems_arrayList.size() == 0) {
                // -- Nothing selected, no title
            } else if (iEventType == 540) {
                strTitle = "Edit message";
            } else if (iEventType == 52) {
                strTitle = "Replying to SMS";
            } else if (iEventType == 999) {
                strTitle = "Edit SMS";
            } else if (iEventType == 30003) {
                strTitle = "";
            } else {
                strTitle = selectedItems_arrayList.size() + " ";
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [setCABTitle] : " + e);
        }
        return strTitle;
    }

    /**
     * The mode and flag are reset first, then both selections and the options are emptied, and
     * only then is the listener told to redraw and clear, so it sees an empty selection.
     */
    public void clearCAB() {
        try {
            isCABEnabled = false;
            if (actionMode != null) {
                actionMode.finish();
                // Nulling the reference makes the next showCAB start a fresh mode instead of
                // touching a finished one.
                actionMode = null;
            }

            selectedItems_arrayList.clear();
            selectedItems_stringList.clear();
            setOptions(new int[0]);
            if (wsCabEventsListener != null) {
                wsCabEventsListener.notifyAdapter();
                wsCabEventsListener.clearCab();
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in clearCAB : " + e);
        }
    }

    // -- Click listener of the CAB
    public ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Returning true lets the mode start; the menu itself is built in onPrepareActionMode.
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            try {
                WSLog.writeInfoLog(TAG, "[onPrepareActionMode] size :: " + selectedItems_arrayList.size());
                // The menu is cleared and re-inflated on every prepare, so items from an earlier
                // options set do not linger.
                menu.clear();
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.menu_cab, menu);
                mode.setTitle(setCABTitle());

                if (optionsArray.length == 0)
                    return false;

                // Each listed id is shown and tinted. If an id is missing from menu_cab, findItem
                // returns null and the exception is logged, so the ids after it are not processed.
                for (int i = 0; i < optionsArray.length; i++) {
                    menu.findItem(optionsArray[i]).setVisible(true);
                    UtilStreamHandler.getInstance().setActionMenuItemIconColor(activityContext, menu.findItem(optionsArray[i]));
                }

            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in [onPrepareActionMode] : " + e);
            }
            return false;
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            // Without a listener the tap is reported as not handled and nothing else happens.
            if (wsCabEventsListener == null)
                return false;

            // Some actions close the bar right after calling the listener; the others leave the
            // bar open for the listener to update or close.
            switch (item.getItemId()) {
                case R.id.permanent_delete:
                    wsCabEventsListener.permanentDelete();
                    clearCAB();
                    break;

                case R.id.recent_hide:
                    wsCabEventsListener.teamHide();
                    break;

                case R.id.menu_read_only_apply:
                    wsCabEventsListener.addReadOnlyParticipants();
                    break;

                case R.id.favourite:
                    wsCabEventsListener.doUnFavourite();
                    clearCAB();
                    break;

                case R.id.favourite_un_fav:
                    wsCabEventsListener.doFavourite();
                    clearCAB();
                    break;

                case R.id.menu_done:
                    // menu_done passes its own menu id through extraData, inside a ContentValues
                    // under the "id" key.
                    ContentValues cv = new ContentValues();
                    cv.put("id", R.id.menu_done);
                    wsCabEventsListener.extraData(cv);
                    break;

                case R.id.recent_archive:
                    wsCabEventsListener.teamArchive();
                    break;

                case R.id.recent_delete:
                    wsCabEventsListener.teamDelete();
                    break;

                case R.id.export:
                    wsCabEventsListener.export();
                    clearCAB();
                    break;

                case R.id.restore:
                    wsCabEventsListener.doRestore();
                    clearCAB();
                    break;

                case R.id.menu_add_member:
                    wsCabEventsListener.add();
                    clearCAB();
                    break;

                case R.id.recent_temp_group:
                    wsCabEventsListener.tempTeam();
                    break;

                case R.id.select_all:
                    wsCabEventsListener.doSelectAll();
                    break;

                case R.id.deselect_all:

                    wsCabEventsListener.doDeselectAll();
                    clearCAB();
                    break;

                case R.id.rename:
                    wsCabEventsListener.rename();
                    clearCAB();
                    break;

                case R.id.delete:
                    wsCabEventsListener.delete();
                    break;
            }
            // Any id that reaches the switch, even one with no case, is reported as handled.
            return true;
        }

        // -- click listener of the (<) arrow
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Covers the back arrow and every finish() call, so closing the mode by any route
            // resets the selection state.
            clearCAB();
        }
    };

    /**
     * Receives each menu action plus the notifyAdapter and clearCab redraw hooks that this class
     * calls from its callback and its show and clear methods.
     */
    public interface WSCabEventsListener {
        void forward();

        void reShare();

        void permanentDelete();

        void teamHide();

        void doRestore();

        void doUnFavourite();

        void doFavourite();

        void extraData(ContentValues cv);

        void teamArchive();

        void teamDelete();

        void export();

        void doSelectAll();

        void doDeselectAll();

        void rename();

        void delete();

        void add();
        void notifyAdapter();

        void clearCab();

        void tempTeam();

        void addReadOnlyParticipants();
    }

    /*Sets the CAB title from the given count instead of selectedItems_arrayList.size(),
    for when select all is on --*/

    public void showCABSelectAll(int count) {
        // Unlike showCAB, a zero or negative count never closes an open mode, and the listener is
        // not notified. When this call starts the mode, the prepare callback titles it from the
        // list size, so the count title only appears from the second call on.
        try {
            isCABEnabled = true;
            if (actionMode == null) {
                actionMode = activityContext.startActionMode(mActionModeCallback);
            } else {
                if (count > 0) {
                    actionMode.invalidate();
                    actionMode.setTitle(setCABTitleOSelectAll(count));
                }
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showCABSelectAll : " + e);
        }
    }

    /**
     * A count of 12 gives "12 selected", and zero gives "".
     */
    private String setCABTitleOSelectAll(int count) {
        String cabTitle = "";
        try {
            if (count != 0) {
                cabTitle = count + " " + "selected";
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [setCABTitle] : " + e);
        }
        return cabTitle;
    }
}
