package com.veldarix.mobile.helper;

import com.veldarix.mobile.util.WSLog;

import java.util.HashMap;

/**
 * this class is used as Storage manager 
 * */
public class Store {

	/**
	 * Lazily created. Destroy() discards the instance along with every stored message.
	 */
	static Store instance;
	static String TAG = Store.class.getCanonicalName();
	
	private HashMap<String, String> streamMessageList = new HashMap<String, String>();
	
	/**
	 * Returns object of this class
	 * @return Store
	 */
	public static Store getInstance(){
		if(instance==null){
			instance = new Store();
		}
		return instance;
	}
	
	/**
	 * Destroys the object of Store.
	 */
	public static void Destroy(){
		instance = null;		
	}
	
	//Stream message list 
	/**
	 * This method used method to insert an object into StreamMessageList.
	 * 
	 * @param messageID The message Id
	 * @param updatedMsg The message details 
	 */
	public void addToStreamMessageList(String messageID, String updatedMsg){
		try{
			// A null or empty message is ignored and keeps any existing entry. Otherwise the new
			// message replaces the stored one for that id.
			if(updatedMsg!=null && !updatedMsg.isEmpty()){
			streamMessageList.remove(messageID);
			streamMessageList.put(messageID, updatedMsg);
			}
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "[addToStreamMessageList] Exception "+e);
		}
	}
	
	/**
	 * This method used to remove an object from StreamMessageList.
	 * 
	 * @param messageID The message Id
	 */
	public void removeFromStreamMessageList(String messageID){
		try{
			streamMessageList.remove(messageID);
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "[removeFromStreamMessageList] Exception "+e);
		}
	}
	
	/**
	 * This method used to get message details from the store.
	 * @param messageID message ID
	 * @return String
	 */
	public String getMessageFromStreamMessageList(String messageID){
		// Returns "" for an unknown id, never null.
		String messageDetails = "";
		try{
			messageDetails = streamMessageList.get(messageID);
			if(messageDetails==null){
				messageDetails = "";
			}
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "[getMessageFromStreamMessageList] Exception "+e);
		}
		return messageDetails;
	}
	
	
}
