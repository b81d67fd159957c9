/*
 * Converts between DOM documents and XML strings, and flattens XML read with a pull parser into a
 * map keyed by dot-separated paths. parseXMLData and parseIMXMLData build a namespace-aware parser
 * over a stream or string and hand it to parseData, which walks the events and stores element text
 * and, through readAttributes, attributes under path keys. Repeated elements are counted in
 * ".listcount" entries, and each occurrence after the first gets its index appended to its keys.
 * The getters rebuild keys from a base path, tag and index, and getListCount turns a stored count
 * into the last index. Most errors are logged through WSLog rather than thrown.
 */
package com.veldarix.mobile.util;

import android.content.ContentValues;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLParser {
   static String TAG  = XMLParser.class.getName();

	
/**
 * An identity Transformer serializes the DOM unchanged into a StringWriter whose text is returned.
 */
public static String converXMLToString(Document doc){
    StreamResult result_get =null;
    try {
         TransformerFactory tf = TransformerFactory.newInstance();
         Transformer transformer;
        
            transformer = tf.newTransformer();
  
         DOMSource source = new DOMSource(doc);
         result_get = new StreamResult(new StringWriter());
         transformer.transform(source, result_get);
    } 
       catch (Exception e) {
       WSLog.writeErrLog(TAG, "Exception in converXMLToString :: "+e
    		     +" :: getMessage :: "+e.getMessage()+" :: cause :: "+e.getCause());
       }
      return result_get.getWriter().toString();
}	
	
	
/**
 * Returns null after logging when parsing fails. Each setFeature call is wrapped on its own so a
 * factory that rejects one feature still parses.
 */
public static Document convertStringToXML(String xmlData) 
{
	Document doc = null;
	try
	{
	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	// Keep external entities out where the parser supports these features
	try {
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	} catch (Exception ignored) {
	}
	try {
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	} catch (Exception ignored) {
	}
        DocumentBuilder db = factory.newDocumentBuilder();
         
        InputSource source = new InputSource();
        source.setCharacterStream(new StringReader(xmlData));
        
        doc = db.parse(source);
	}
       catch (Exception e)
               { 
               WSLog.writeErrLog(TAG, "Exception in convertStringToXML --------------------" + e);
       }
       return doc;
}
  
 //HashMap to maintain XML data
 public HashMap xmlDataMap = new HashMap();

 // Parses XML from a stream, storing values under the given root path
 public void parseXMLData(InputStream inputSource, String path) {
  try {
   XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory
     .newInstance();
   xmlFactoryObject.setNamespaceAware(true);
   XmlPullParser myParser = xmlFactoryObject.newPullParser();
   // A null encoding lets the parser detect the stream's encoding itself.
   myParser.setInput(inputSource, null);
   parseData(myParser,path);
  } catch (Exception e) {
WSLog.writeErrLog(TAG, "Exception in parseXMLData --------------------"+e);
  }
 }

 // Parses XML from a string, storing values under the given root path
public void parseIMXMLData(String xmlData, String path) {
	  try {
	   StringReader reader = new StringReader(xmlData);  
	   XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
	   xmlFactoryObject.setNamespaceAware(true);
	   XmlPullParser myParser = xmlFactoryObject.newPullParser();
	   myParser.setInput(reader);
	   parseData(myParser,path);
	  } catch (Exception e) {
     WSLog.writeErrLog(TAG, "Exception in parseIMXMLData --------------------"+e);
	  }
	 }


 /*
  * This method will read the whole XML file and
  * will store all the elements into hashmap
  */

 public void parseData(XmlPullParser myParser,String path) {
  // classPath is the path of the element being read; parentPath is the path whose end tag bumps a
  // list count, and both the attribute and text branches reset it.
  String parentPath="",classPath=path;
  // listCounter counts the start tags read so far
  int listCounter=0;
  
     try {
   int event;
   event = myParser.getEventType();
   // Example with path "R" and <Root><Items><Item id="1"><Name>A</Name></Item><Item
   // id="2"><Name>B</Name></Item></Items></Root>: keys become R.Items.Item.id=1 and
   // R.Items.Item.Name=A, the first Item close sets R.Items.Item.listcount=1, then
   // R.Items.Item.id1=2 and R.Items.Item.Name1=B, listcount becomes 2, and closing Items sets
   // R.listcount=1.
   while (event!=XmlPullParser.END_DOCUMENT){
    switch (event){

     case XmlPullParser.START_TAG:
    	String findStr = String.format("(?i).*?\\b%s\\b.*?", Pattern.quote(myParser.getName()));
    	// The first tag maps to the root path, later tags extend it
			if (listCounter == 0)
			 classPath=path;
			else
			 classPath=classPath+"."+myParser.getName(); 
	
			// listCounter only marks the first start tag; the root element's own name is never
			// added, so its children are keyed directly under path.
			listCounter++;
			
			// An element with attributes becomes parentPath here, as does an element's parent in
			// the text branch, so either can get its list count bumped when it closes.
			if (myParser.getAttributeCount() > 0)
				{
				 readAttributes(myParser,myParser.getName(),classPath);
				 parentPath = classPath;	
				}
					
     break;

     case XmlPullParser.END_TAG:
			// Counts only when the tag closes the last segment of parentPath. Each close adds one to
			// that path's listcount, which becomes the suffix for the next sibling's keys.
			if(parentPath.contains(".") && parentPath.split("\\.")[parentPath.split("\\.").length-1].equalsIgnoreCase(myParser.getName())){
		                        
	    	int listCount_1=xmlDataMap.get(parentPath+".listcount")!=null?Integer.parseInt(xmlDataMap.get(parentPath+".listcount").toString()):0;
	    	
				 //set list count in hash map
	            xmlDataMap.put(parentPath+".listcount",listCount_1+1);
	            // step back to the parent path
	            parentPath = parentPath.substring(0, parentPath.lastIndexOf(parentPath.split("\\.")[parentPath.split("\\.").length-1])-1);
			}
			// After any end tag the current path falls back to parentPath, so the next sibling's
			// start tag is appended to it.
			classPath = parentPath;
     break;

     case XmlPullParser.TEXT:
    	 // Whitespace-only text between tags is skipped, so indentation adds no keys. When
    	 // classPath has no dot, the substring below gets end index -1 and throws, and the outer
    	 // catch logs and ends the whole parse.
    	 if(myParser.getText()!=null && !myParser.getText().trim().isEmpty())
    	 	 {
				// parent path of the current element
				parentPath = classPath.substring(0, classPath.lastIndexOf(classPath.split("\\.")[classPath.split("\\.").length-1])-1);
		   // The suffix comes from the parent's count: the first occurrence (count 0) has none,
		   // the second gets "1", and so on.
		   int listCount= xmlDataMap.get(parentPath+".listcount")!=null?Integer.parseInt(xmlDataMap.get(parentPath+".listcount").toString()):0;
		   if(listCount==0)
		   xmlDataMap.put(classPath, myParser.getText());
	       else
	       xmlDataMap.put(classPath+listCount, myParser.getText());
		    
	        } 
     break;
   
    }
	event = myParser.next();
  }
  
 } catch (Exception e) {
 WSLog.writeErrLog(TAG, "Exception in parseData : "+e);
    }
 }

	public void readAttributes(XmlPullParser myParser,
			String tag, String tempPath) throws IOException, XmlPullParserException{
		if (tag == null)
			return;
		int listCount=0;
      try{
		// require checks the parser still sits on the start tag of this name; a mismatch throws
		// and is logged, storing no attributes.
		myParser.require(XmlPullParser.START_TAG, null, tag);
		// Attributes use the same suffix rule as text, based on this element's own count, so the
		// first element's id is "path.id" and the second's "path.id1".
		listCount=xmlDataMap.get(tempPath+".listcount")!=null?Integer.parseInt(xmlDataMap.get(tempPath+".listcount").toString()):0;
		  for (int i = 0; i < myParser.getAttributeCount(); i++) {
			   if(listCount==0)
               xmlDataMap.put(tempPath+"."+myParser.getAttributeName(i),myParser.getAttributeValue(i));
           else 
        	   xmlDataMap.put(tempPath+"."+myParser.getAttributeName(i)+listCount,myParser.getAttributeValue(i));
		  }           
		}catch (Exception e) {
			WSLog.writeErrLog(TAG,"Exception in readAttributes----"+e);
		}
	}
	  
  /*
  * Method to retrieve data from HashMap by passing the path value.
  */
   public ContentValues getData(int listCount, String path,String tag,ContentValues cv){
  String result="";
  String key="";
  try{
   
	  if(cv != null)
	  {
		  if(xmlDataMap.get(path+"."+tag+listCount)!=null)
			   key=path+"."+tag+listCount;
			  else
			   key=path+"."+tag;
		   if(xmlDataMap.get(key)!=null)
		    result=xmlDataMap.get(key).toString();
		    cv.put(tag, result);
	  }
	  return cv;
  }catch(Exception e){
   WSLog.writeErrLog(TAG, "Exception in getData[ContentValues] :: "+e+" :: Key :: "+key);
   return cv;
  }
 }
  
   /**
    * A missing key, non-numeric value or null cv throws inside the try, so the tag is left out of
    * cv instead of getting a default.
    */
   public ContentValues getIntData(int listCount, String path,String tag,ContentValues cv){
	  String key="";
	  try{
	   
		  if(xmlDataMap.get(path+"."+tag+listCount)!=null){
			  key=path+"."+tag+listCount;
			  cv.put(tag, Integer.parseInt(xmlDataMap.get(key).toString()));
		  } else {
			  key=path+"."+tag;
			  cv.put(tag, Integer.parseInt(xmlDataMap.get(key).toString()));
		  }
		  return cv;
	  }catch(Exception e){
	   WSLog.writeErrLog(TAG, "Exception in getIntData[ContentValues] :: "+e+" :: key :: "+key);
	   return cv;
	  }
	 }

  
  /**
   * Returns "" when neither key exists; an index past the last item falls back to the unsuffixed
   * key, i.e. the first item's value.
   */
  public String getData(int listCount, String path,String tag){
  String result="";
  String key="";
  try{
   
  if(xmlDataMap.get(path+"."+tag+listCount)!=null){
   key=path+"."+tag+listCount;
   result=xmlDataMap.get(key).toString();
  }
  else {
   key=path+"."+tag;
   if(xmlDataMap.get(key)!=null)
    result=xmlDataMap.get(key).toString();
  }
  return result;
  }catch(Exception e){
   WSLog.writeErrLog(TAG, "Exception in getData[String] :: "+e+" :: key :: "+key);
   return result;
  }
 }
  
  /**
   * Unindexed lookup; "" when absent.
   */
  public String getData(String path,String tag){
  if(xmlDataMap.get(path+"."+tag)!=null)
   return xmlDataMap.get(path+"."+tag).toString();
  return ("");
 }
  
  /**
   * Absent or empty gives 0; a non-numeric value throws NumberFormatException to the caller, as
   * nothing here catches it.
   */
  public int getIntData(String path,String tag){
  if(xmlDataMap.get(path+"."+tag)!=null){
	  if(xmlDataMap.get(path+"."+tag).toString().isEmpty())
			 return 0;
		 else
             return Integer.parseInt(xmlDataMap.get(path+"."+tag).toString());
 }
  return 0;
 }
  
  /**
   * Long counterpart; returns 0L for an absent or empty value.
   */
  public Long getLongData(String path,String tag){
	  if(xmlDataMap.get(path+"."+tag) == null)
			 return 0L;
		 else if(xmlDataMap.get(path+"."+tag).toString().isEmpty())
			 return 0L;
		 else
          return Long.parseLong(xmlDataMap.get(path+"."+tag).toString());
	 }
  
  /**
   * Same fallback as the indexed getData, but an unparsable value throws to the caller.
   */
  public int getIntData(int listCount, String path,String tag){
  if(xmlDataMap.get(path+"."+tag+listCount)!=null)
   return Integer.parseInt(xmlDataMap.get(path+"."+tag+listCount).toString());
  else if(xmlDataMap.get(path+"."+tag)!=null)
   return Integer.parseInt(xmlDataMap.get(path+"."+tag).toString());
  return 0;
 }
  
   
  /**
   * Falls back to the unsuffixed key only for index 0, so an index with no entry of its own gives
   * 0 instead of the first item's value.
   */
  public int getPendingIntData(int listCount, String path,String tag){
	  if(xmlDataMap.get(path+"."+tag+listCount)!=null)
	  {
	   return Integer.parseInt(xmlDataMap.get(path+"."+tag+listCount).toString());
	  }	  
	  else if(listCount==0 && xmlDataMap.get(path+"."+tag)!=null)
	  {
	   return Integer.parseInt(xmlDataMap.get(path+"."+tag).toString());		  
	  }
	  return 0;
 }	 
  
  /**
   * Same rule as getPendingIntData: a non-zero index with no entry gives "".
   */
  public String getPendingData(int listCount, String path,String tag){
  String result="";
  String key="";
  try{
   
  if(xmlDataMap.get(path+"."+tag+listCount)!=null){
   key=path+"."+tag+listCount;
   result=xmlDataMap.get(key).toString();
  }
  else if(listCount==0)
   {
	  key=path+"."+tag;
	  	   
   if(xmlDataMap.get(key)!=null)
    result=xmlDataMap.get(key).toString();
   }
  return result;
  }catch(Exception e){
   WSLog.writeErrLog(TAG, "Exception in getPendingData[String] :: "+e+" :: key :: "+key);
   return result;
  }
 }

  /**
   * Defaults to 1, not 0, when the value is absent or empty.
   */
  public int getIntSBULMCMFlag(String path,String tag){
	  if(xmlDataMap.get(path+"."+tag)==null)
     return 1;
	  else 
	  if(xmlDataMap.get(path+"."+tag).toString().isEmpty())
		 return 1;
	  else
	 return Integer.parseInt(xmlDataMap.get(path+"."+tag).toString());
 }

  /**
   * Turns a stored count into the last zero-based index: count 2 gives 1, so callers loop from 0
   * to the result inclusive; an absent key gives -1, and an unparsable value is logged and 0
   * returned because the decrement is skipped.
   */
  public int getListCount(String start_path,String list_path){
    int listCount=0;
    try{
    if(xmlDataMap.get(start_path+"."+list_path)!=null){
     listCount=Integer.parseInt(xmlDataMap.get(start_path+"."+list_path).toString());
    }
    listCount--;
   }catch(Exception e){
       WSLog.writeErrLog(TAG, "Exception in getListCount :: "+e);
   }
   return listCount;
  }
 /**
  * getting listcount  = 0 to n-1 like 0 based index
  * if listcount = 9 then total list 9+1 =10 
  * so, to get listcount value -1 should be done in hashmap
  * which is taken care in getListCount
  */ 
  
  /**
   * Logs start and end markers around a pass over the parsed keys
   */
 public void dump(){
    // Iterates the keys but writes only the two marker lines.
    try{
  WSLog.writeInfoLog(TAG, "---START---");
  Iterator iterate= xmlDataMap.keySet().iterator();
      while (iterate.hasNext()) {
          String key = iterate.next().toString();
      }
    WSLog.writeInfoLog(TAG, "---END----");
    }catch(Exception e){
       WSLog.writeErrLog(TAG, "Exception in dump :: "+e);
      }
 }
}
