/*
 * Holds the browsing state for one level of SmartBox: the request url, level, owner and hash,
 * flags telling which kind of listing is requested, and the items shown at that level as a raw
 * list of ContentValues. The favourites map is derived from that list: prepareFavouritesMap
 * rebuilds it from the current items, so it must be called again after setCurrentLevelList to
 * reflect new content. Selection flags and counters are plain values that callers read and write
 * directly.
 */
package com.veldarix.mobile.helper.smartbox;

import android.content.ContentValues;

import com.veldarix.mobile.util.WSLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SBDto {
	private String TAG = SBDto.class.getCanonicalName();
	private String url = "";
	private String currentLevel = "";
	private String ownerId = "";
	private String hash = "";
    private String fileName = "";
	private String folderName = "";
	private boolean serverReqStatus = true;
	/**
	 * Starts as an empty ContentValues and the setter ignores null, so the getter never returns
	 * null.
	 */
	private ContentValues currentLevelInfo = new ContentValues();
	private int share = 0;
	boolean isSearchReq = false;
	boolean isSBContentReq = false;
	boolean isFavContentReq = false;
	boolean isSelectAll = false;
	boolean isDeselectAll;
	/**
	 * Defaults to 4 until a caller sets another value.
	 */
	private int accessType = 4;
	/**
	 * This ArrayList contains list of files and folders which are currently accessible in current level of
	 * SmartBox.
	 */
	private ArrayList currentLevelList = new ArrayList();
	/**
	 * Maps customerfileid to filepath for the favourites at this level; insertion order follows
	 * the order of currentLevelList.
	 */
	private LinkedHashMap favouritesMap = new LinkedHashMap();

    public boolean isSelectAll() {
        return isSelectAll;
    }

    public void setSelectAll(boolean isSelectAll) {
        this.isSelectAll = isSelectAll;
    }

    public boolean isDeselectAll() {
        return isDeselectAll;
    }

    public void setDeselectAll(boolean selectAll) {
        isDeselectAll = selectAll;
    }

    public int getAccessType() {
		return accessType;
	}

	public void setAccessType(int _accessType) {
		accessType = _accessType;
	}

	public boolean isSearchReq() {
		return isSearchReq;
	}

	public void setSearchReq(boolean _isSearchReq) {
		isSearchReq = _isSearchReq;
	}

    public String getUrl() {
		return url;
	}

	public void setUrl(String _url) {
		this.url = _url;
	}

    public String getCurrentLevel() {
		return currentLevel;
	}

	public void setCurrentLevel(String currentLevel) {
		this.currentLevel = currentLevel;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public ArrayList getCurrentLevelList() {
		return currentLevelList;
	}

	/**
	 * Copies the elements into the list this object already owns instead of keeping the caller's
	 * list, so a reference obtained earlier from getCurrentLevelList sees the new items.
	 */
	public void setCurrentLevelList(ArrayList _currentLevelList) {
		this.currentLevelList.clear();
		this.currentLevelList.addAll(_currentLevelList);
	}

	/**
	 * A null argument keeps the previous info object.
	 */
	public void setCurrentLevelInfo(ContentValues _currentLevelInfo) {
		if(_currentLevelInfo != null) {
			currentLevelInfo = _currentLevelInfo;
		}
	}

	public ContentValues getCurrentLevelInfo(){
		return currentLevelInfo;
	}

	/**
	 * Returns the live map, so changes made through it persist until the next prepareFavouritesMap
	 * clears it.
	 */
	public LinkedHashMap getFavouritesMap() {
		return favouritesMap;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public int getShare() {
		return share;
	}

	public void setShare(int _share) {
		share = _share;
	}
	
	public void setServerReqStatus(boolean _status) {
		serverReqStatus = _status;
	}
	
	public boolean getServerReqStatus() {
		return serverReqStatus;
	}

	public boolean isSBContentReq() {
		return isSBContentReq;
	}

	public void setSBContentReq(boolean sbContentReq) {
		isSBContentReq = sbContentReq;
	}

	/*
		This method is used to keep customerfileid of each favourite file/folder as a key and
		its file path as a value into a map
	 */
	public void prepareFavouritesMap() {
		try {
			// Cleared first so favourites from a previous level do not carry over.
			favouritesMap.clear();
			ContentValues contentValues;
			int totalNos = currentLevelList.size();
			for(int i=0;i<totalNos;i++) {
				// Each element must be a ContentValues; any other type throws here and the catch
				// leaves the map filled only up to that item.
				contentValues = (ContentValues)currentLevelList.get(i);
				// Only an integer favourite value of exactly 1 counts; a missing key or any other
				// value skips the item. A repeated customerfileid keeps its first position but
				// takes the later filepath.
				if(contentValues.containsKey("favourite") && Integer.valueOf(1).equals(contentValues.getAsInteger("favourite"))) {
					favouritesMap.put(contentValues.getAsString("customerfileid"), contentValues.getAsString("filepath"));
				}
			}
		}catch(Exception e) {
			WSLog.writeErrLog(TAG, "Exception in prepareFavouritesMap :: "+e);
		}
	}

	public void setFavContentReq(boolean _isFavContentReq) {
		isFavContentReq = _isFavContentReq;
	}

	public boolean isFavContentReq() {
		return isFavContentReq;
	}
}
