/*
 * Keeps an in-memory copy of the device's phone contacts and resolves phone numbers to contact
 * names, labels, photo URIs and full contact rows. readPhoneContacts queries the contacts provider
 * and fills the number-keyed maps and the contact row list, then marks the data as loaded and
 * sends a notification. Every lookup method reads that shared state. getPhoneContactName falls
 * back to a direct provider lookup only while the name map is empty, so name lookups work before
 * loading if READ_CONTACTS is granted. getName, getSMSToNumbers and getLabel build on these
 * lookups and on getBuddyDetails.
 */
package com.veldarix.mobile.helper;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.core.content.ContextCompat;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneContactsHandler {
	
	String TAG    = PhoneContactsHandler.class.getCanonicalName();
	
	/**
	 * One row per contact that has at least one phone number, with keys id, name, optional
	 * photouri, numberlist (a JSON array string of type/number objects), search_origin and
	 * recent_type.
	 */
	public ArrayList<ContentValues> phoneList = new ArrayList<ContentValues>();
	
	/**
	 * Keyed by the WSUtil.getPhoneNumber form of each number; the value is the contact's display
	 * name.
	 */
	private HashMap<String, String> phoneNameList = new HashMap<String, String>();
	private HashMap<String, String> phonePhotoList = new HashMap<String, String>();
	
	/**
	 * Same names keyed by ContactsHandler's normalized form of each number, which is a second
	 * chance when the first key form misses.
	 */
	public HashMap<String, String> phoneNameListNormalized = new HashMap<String, String>();
	private HashMap<String, String> phonePhotoListNormalized = new HashMap<String, String>();
	
	/**
	 * Becomes true only after readPhoneContacts finishes without an exception; a new instance
	 * after destroy starts unloaded.
	 */
	private boolean bIsLoaded = false;
	
	static PhoneContactsHandler phoneContactsHandler = null;
	
	private PhoneContactsHandler(){
		
	}
	
	/**
	 * Lazily creates the shared instance; all callers share the maps it holds.
	 */
	public static PhoneContactsHandler getInstance(){
		if(phoneContactsHandler == null){
			phoneContactsHandler = new PhoneContactsHandler();
		}
		return phoneContactsHandler;
	}
	
	/**
	 * Drops the shared instance, so the next getInstance returns an empty, unloaded handler.
	 */
	public static void destroy(){
		phoneContactsHandler = null;
	}
	
	/**
	 * Resolves a raw number to a contact name by trying several forms of the number in turn,
	 * returning the first non-empty match or null.
	 */
	public String getName(String strPhoneNumber){
		String strName = null;
		try {
			String strNumber = WSUtil.getPhoneNumber(strPhoneNumber);
			// When parentheses are present, each match overwrites strNumber, so the text inside
			// the last pair is used. The full string is never looked up in this branch.
			if(strNumber.contains("(")){
				// use the number inside the parentheses
				final Matcher matcher = Pattern.compile("\\((.*?)\\)").matcher(strNumber);
				while(matcher.find()) {
					strNumber = matcher.group(1).toString();
				}
			}else{
				
				// A plain number is tried as is first, which saves the prefix variants below on an
				// exact hit.
				strName = getPhoneContactName(strNumber);
				
				if(strName != null && !strName.isEmpty()){					
					return strName;
				}
			}

			// Only strings containing a digit get the country-code variants; anything else gets a
			// single lookup.
			if(strNumber.matches(".*\\d.*")){
					
				strName = getPhoneContactName(strNumber);				
				if(strName != null && !strName.isEmpty()){
					return strName;
				}				
				// try the number with and without country code prefixes
				if(strNumber.length() == 10){
					// Ten digits: tries "5551234567", then "15551234567", then "+15551234567".
					strName = getPhoneContactName(strNumber);			
					if(strName == null || strName.isEmpty()){
						strName = getPhoneContactName("1"+  strNumber);			
					}
					if(strName == null || strName.isEmpty()){
						strName = getPhoneContactName("+1"+  strNumber);			
					}
				}else if(strNumber.length() == 11){
					// Eleven characters: tries "15551234567", then "5551234567" with the first
					// character dropped, then "+15551234567".
					strName = getPhoneContactName(strNumber);			
					if(strName == null || strName.isEmpty()){
						strName = getPhoneContactName(strNumber.substring(1));			
					}			
					if(strName == null || strName.isEmpty()){
						strName = getPhoneContactName("+"+strNumber);			
					}			
				}else if(strNumber.length() == 12){
					// Twelve characters: tries "+15551234567", then "15551234567", then
					// "5551234567", dropping one and then two leading characters.
					strName = getPhoneContactName(strNumber);			
					if(strName == null || strName.isEmpty()){
						strName = getPhoneContactName(strNumber.substring(1));			
					}			
					if(strName == null || strName.isEmpty()){
						strName = getPhoneContactName(strNumber.substring(2));			
					}			
				}
				
			}else{
				strName = getPhoneContactName(strNumber);				
			}

		} catch (Exception e) {
			// On any exception the name found so far, usually null, is returned.
			WSLog.writeErrLog(TAG,"[getName] Exception " + e);
		}
		return strName;
	}

	/**
	 * Linear scan: normalizes the input once, reparses each contact's numberlist JSON and returns
	 * the first contact with an equal normalized number. Returns null when nothing matches or on
	 * any exception.
	 */
	public ContentValues getBuddyDetails(String strPhoneNumber){
		try {
			
			JSONArray jArr = null;Object objValue = null;
			ContentValues values = null;JSONObject jObj = null;
			
			String strUserEnterNumber = ContactsHandler.getInstance().getNormalizedNumber(strPhoneNumber);
			String strNumber = "";
			
			for(int i=0; i<phoneList.size(); i++){
				values = phoneList.get(i);				
				jArr = new JSONArray(values.getAsString("numberlist"));								
				for(int j=0; j<jArr.length(); j++){
					jObj = jArr.getJSONObject(j);					
					objValue = jObj.getString("number");					
					strNumber = ContactsHandler.getInstance().getNormalizedNumber(objValue.toString()); 					
					// A null normalized input can never match, so the scan then ends with null.
					if(strUserEnterNumber != null && strUserEnterNumber.equalsIgnoreCase(strNumber)){
						return values;
					}		            		            
				}
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG,"[getBuddyDetails] Exception " + e);
		}
		return null;
	}
	
	/**
	 * Lists every number of the contact owning the given number as "type - normalizedNumber". The
	 * list is empty when there is no matching contact.
	 */
	public ArrayList<String> getSMSToNumbers(String strPhoneNumber){
		ArrayList<String> numbersList = new ArrayList<String>();
		try {
			
			JSONArray jArr = null;
			
			Object objValue = null;
			
			JSONObject jObj = null;
			
			ContentValues values = getBuddyDetails(strPhoneNumber);			

			if(values == null){
				return numbersList;
			}
			
			jArr = new JSONArray(values.getAsString("numberlist"));			
			
			for(int i=0; i<jArr.length(); i++){
				jObj = jArr.getJSONObject(i);
				// The type is "Mobile", "Work", "Home" or "Other" for those four kinds, and the
				// raw integer type code for any other kind.
				objValue = jObj.getString("type") + " - " + ContactsHandler.getInstance().getNormalizedNumber(jObj.getString("number"));										
				numbersList.add(objValue.toString());
			}
			
		} catch (Exception e) {
			WSLog.writeErrLog(TAG,"[getSMSNumbers] Exception " + e);
		}
		return numbersList;
	}
	
	/**
	 * Returns the type label stored for the given number within its contact's number list, or ""
	 * when no contact or number matches.
	 */
	public String getLabel(String strPhoneNumber){
		try {
			
			JSONArray jArr = null;
			
			Object objValue = null;
			
			JSONObject jObj = null;
			
			ContentValues values = getBuddyDetails(strPhoneNumber);
			
			if(values == null){
				return "";
			}
			
			String strUserEnterNumber = ContactsHandler.getInstance().getNormalizedNumber(strPhoneNumber);
			String strNumber = "";
			
			jArr = new JSONArray(values.getAsString("numberlist"));								
			for(int j=0; j<jArr.length(); j++){
					jObj = jArr.getJSONObject(j);					
					objValue = jObj.getString("number");
					
					strNumber = ContactsHandler.getInstance().getNormalizedNumber(objValue.toString()); 
					
					// Matching repeats getBuddyDetails' normalized comparison, so the label
					// belongs to the same number that selected the contact.
					if(strNumber.equalsIgnoreCase(strUserEnterNumber)){
						return jObj.getString("type");
					}						            		            
			}
			
		} catch (Exception e) {
			WSLog.writeErrLog(TAG,"[getLabel] Exception " + e);
		}
		return "";
	}
	
	/**
	 * Looks up only the map keyed by the WSUtil.getPhoneNumber form. The result is null before
	 * loading, for contacts without a thumbnail and for numbers stored in another form.
	 */
	public String getPhotoUri(String strPhoneNumber){
		
		String strPhotoUri = null;
		
		try {
			String strNumber = WSUtil.getPhoneNumber(strPhoneNumber);			
			strPhotoUri = phonePhotoList.get(strNumber);
						
		} catch (Exception e) {
			WSLog.writeErrLog(TAG,"[getPhotoUri] Exception " + e);
		}
		return strPhotoUri;
	}
	
	public boolean isLoaded(){
		return bIsLoaded;
	}
	
	/**
	 * Reloads all contacts from the provider. Results are built in temporary collections and
	 * copied into the fields only after both cursors have been read. An exception anywhere leaves
	 * the previous data, the loaded flag and the notification untouched.
	 */
	public void readPhoneContacts(){
		try {
			
			ArrayList<ContentValues> tmpPhoneList = new ArrayList<ContentValues>();
			HashMap<String,String> tmpPhoneNameList = new HashMap<String,String>();
			HashMap<String, String> tmpPhonePhotoList = new HashMap<String, String>();
			
			HashMap<String,String> tmpPhoneNameListNormalized = new HashMap<String,String>();
			HashMap<String, String> tmpPhonePhotoListNormalized = new HashMap<String, String>();
			
	        ContentResolver cr = APPMediator.getInstance().getApplicationContext().getContentResolver();

	        // Contacts come back sorted by display name, which fixes the order of phoneList.
	        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
	        try {
	        if (Integer.valueOf(cur.getCount()) > 0) {
	            while (cur.moveToNext()) {

	                // Contacts without any phone number are left out of every collection.
	                if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) <= 0) {
	                        continue;
	                } 
	                
	                ContentValues values = new ContentValues();                    

                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String strPhotoUri = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
                   	
                    values.put("id", id);
                    values.put("name", name);                                        
                    if(strPhotoUri != null){
                    	values.put("photouri", strPhotoUri);
                    }
                    
                    JSONArray jPNArr = new JSONArray();
                    JSONObject jNumberObj = null;
                    // One sub-query per contact fetches its phone rows by contact id.
                    Cursor phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    while (phoneCursor.moveToNext()) {
                    	
                    		int iPhoneNumberType = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                            String strPhoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));                            
                            // Dashes and spaces are stripped, then SoftPhoneHandler removes
                            // further characters, so stored numbers and map keys share this
                            // cleaned form.
                            strPhoneNumber = strPhoneNumber.replace("-", "");
                            strPhoneNumber = strPhoneNumber.replace(" ", "");
                            strPhoneNumber = SoftPhoneHandler.getInstance().trimSpecialChars(strPhoneNumber);
                                
                            jNumberObj = new JSONObject();
                            // The integer type is stored first; the switch below replaces it with
                            // a text label only for the four common kinds.
                            jNumberObj.put("type", iPhoneNumberType);
                            jNumberObj.put("number", strPhoneNumber);
                            
                            // numbers with a custom type are skipped
                            if(iPhoneNumberType == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM){
                            	// The skip happens before the number is added to numberlist or to
                            	// any map, so custom-labelled numbers cannot be found by any
                            	// lookup.
                            	continue;
                            }
                            
                            switch(iPhoneNumberType){
                            	case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                            		jNumberObj.put("type", "Mobile");
                            		break;
                            	case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                            		jNumberObj.put("type", "Work");
                            		break;
                            	case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                            		jNumberObj.put("type", "Home");
                            		break;
                            	case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                            		jNumberObj.put("type", "Other");
                            		break;
                            }
                            
                            jPNArr.put(jNumberObj);
                            
                            // Map keys use the same WSUtil.getPhoneNumber form that getPhotoUri
                            // and getName apply to their input.
                            strPhoneNumber = WSUtil.getPhoneNumber(strPhoneNumber);
                            
                            // A number shared by several contacts keeps the name of the last
                            // contact read, which is the alphabetically last one given the sort
                            // order.
                            tmpPhoneNameList.put(strPhoneNumber, name);//phone number as key for maps
                            tmpPhoneNameListNormalized.put(ContactsHandler.getInstance().getNormalizedNumber(strPhoneNumber), name);
                            if(strPhotoUri != null){
                            	tmpPhonePhotoList.put(strPhoneNumber, strPhotoUri);//phone number as key for maps
                            	tmpPhonePhotoListNormalized.put(ContactsHandler.getInstance().getNormalizedNumber(strPhoneNumber), strPhotoUri);
                            }                            
	        		}
                    
	        		values.put("numberlist", jPNArr.toString());
	        		values.put("search_origin", "Phone Contacts");
	        		values.put("recent_type", Integer.valueOf(1002));
	        		tmpPhoneList.add(values);
                    
	        		phoneCursor.close();
	            }
	        }
	        } finally {
	        	if (cur != null) {
	        		cur.close();
	        	}
	        }

	        
	        // Clearing and refilling the existing collections keeps the same objects, so any
	        // outside references to phoneList or phoneNameListNormalized see the new data.
	        phoneList.clear();
	        phoneList.addAll(tmpPhoneList);
	        phoneNameList.clear();
	        phoneNameList.putAll(tmpPhoneNameList);	        
			
			phoneNameListNormalized.clear();
			phoneNameListNormalized.putAll(tmpPhoneNameListNormalized);
	        phonePhotoList.clear();
	        phonePhotoList.putAll(tmpPhonePhotoList);
	        
	        phonePhotoListNormalized.clear();
	        phonePhotoListNormalized.putAll(tmpPhonePhotoListNormalized);
	        
	       
			// The flag and the notification come only after all collections have been replaced, so
			// listeners read complete data.
			bIsLoaded = true;
			
			/*
			 * send notification only when contacts are loaded.
			 */
			
			WSNotification.getInstance().sendNotification("notification_update_contacts", null);
			
		} catch (Exception e) {
			WSLog.writeErrLog(TAG,"[readPhoneContacts] Exception " + e);
		}
	}

	public void isPermissionDenied(){
		
	}
		
	/**
	 * Returns a name for an exact key from the loaded maps. It goes to the provider only when the
	 * name map is empty and READ_CONTACTS is granted; otherwise it returns null.
	 */
	public String getPhoneContactName(String strPhoneNumber){
		
		String strName = null;
		try {
			if(phoneNameList != null && !phoneNameList.isEmpty()){
				strName = phoneNameList.get(strPhoneNumber);
				// The normalized map is probed with the key as given, not re-normalized, so this
				// hits only when the caller already passed a normalized number.
				strName = (strName == null && phoneNameListNormalized != null && !phoneNameListNormalized.isEmpty()) ? phoneNameListNormalized.get(strPhoneNumber) : strName;
			} else if(ContextCompat.checkSelfPermission(StreamsApplication.getInstance(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED){
				
				// PhoneLookup matches numbers the provider's way, so this path can succeed even
				// where the exact-key maps would not.
				Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(strPhoneNumber));	    
			    String[] projection = {ContactsContract.PhoneLookup.DISPLAY_NAME};	    
			    Cursor cursor = StreamsApplication.getInstance().getContentResolver().query(uri, projection, null, null, null);
	
			    if (cursor != null) {
			        if (cursor.moveToFirst()) {
			            // Only the first matching row's display name is used.
			            strName = cursor.getString(0);		            
			        }
			        cursor.close();
			    }
				
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getPhoneContactName] Exception in : " + e);
		}
		
		return strName;
	}	
}
