/*
 * Shows profile pictures in ImageViews, putting a default circle bitmap in place at once. When a
 * picture is not yet in APPMediator's shared imageCache, it submits a UserImageLoader task to
 * APPMediator's thread pool. That task decodes, scales and circles the file through
 * getImageBitmap, stores the result in the cache, and posts a BitmapDisplayer to the handler to
 * set it. The imageViews map records the name each view last asked for, and imageViewReused checks
 * it at every stage so a view rebound to another name never receives the old picture.
 */
package com.veldarix.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;

import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.streams.R;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ImageLoader
{
	static String TAG = ImageLoader.class.getCanonicalName();

    /**
     * putImageInCache trims only when the cache already holds more than this many entries, so the
     * trim first runs when a 42nd entry is about to be added.
     */
    public static final int UCC_IMAGES_CACHE_MAX_LIMIT = 40;

	/**
	 * Holds the name each view most recently requested. It is synchronized because pool threads
	 * read it in imageViewReused while the UI thread writes it; entries are removed only in the
	 * null-name and SMS-group paths of displayBuddyImage and displayContactImage.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new LinkedHashMap<ImageView, String>());
    
    // handler to display images in UI thread
    Handler handler = new Handler();

    /**
     * These defaults stay null if the constructor finds no context or throws part-way, and the
     * display methods then set a null bitmap.
     */
    public Bitmap defaultUserBitmapImage = null;
    public Bitmap defaultGroupBitmapImage = null;
    public Bitmap broadcastDefaultGroupBitmapImage = null;
    public Bitmap defaultSMSGroupBitmapImage = null;
    
    /**
     * Appended to the app-specific external path and the name from getUserImageName to form each
     * picture's file path.
     */
    String strImageDir = WebPageURLS.SB_UCC_FOLDER+"Profile Pictures//";
    
    /**
     * Edge length in pixels of the square thumbnails built by getAttacmentBitmap.
     */
    int THUMBNAIL_SIZE = 300;
        
    public ImageLoader(Context context)
    {
        try
        {
        	// A null context falls back in turn to APPMediator's application, GCM and
        	// home-activity contexts.
        	if ( context == null )
        		context = APPMediator.getInstance().getApplicationContext();
        	
        	if ( context == null )
        		context = APPMediator.getInstance().getGcmContex();
        	
        	if ( context == null )
        		context = APPMediator.getInstance().getHomeActivityContext();
        	
        	if ( context == null )
        	{
        		WSLog.writeErrLog(TAG,"Context is NULL ????????????? ");
        		return;
        	}
            
            Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.defaultuserimage_ucc); 
            Drawable drawableG = AppCompatResources.getDrawable(context, R.drawable.groupchaticon);
            Drawable drawableBroadcastG = AppCompatResources.getDrawable(context, R.drawable.broadcast_dp);
            Drawable drawableG_SMS = AppCompatResources.getDrawable(context, R.drawable.ic_groupsms_profile);
            
            // Each cast assumes a BitmapDrawable; any other drawable type throws, is logged below,
            // and leaves this and the later defaults null.
            defaultUserBitmapImage       = APPMediator.getInstance().drwaCircleImage(((BitmapDrawable)drawable).getBitmap());
            defaultGroupBitmapImage      = APPMediator.getInstance().drwaCircleImage(((BitmapDrawable)drawableG).getBitmap());
            broadcastDefaultGroupBitmapImage      = APPMediator.getInstance().drwaCircleImage(((BitmapDrawable)drawableBroadcastG).getBitmap());
            defaultSMSGroupBitmapImage      = APPMediator.getInstance().drwaCircleImage(((BitmapDrawable)drawableG_SMS).getBitmap());

        }
        catch (Exception e)
        {
        	WSLog.writeErrLog(TAG,"[ImageLoader] Exception in constructor -->" + e);
        }
    }
          
    /**
     * Any non-empty first vararg marks a group chat; the exact value "is_groupsms" also marks an
     * SMS group.
     */
    public void displayBuddyImage(String strName, ImageView imageView,String... isGroupChat)
    {
        try
        {
        	boolean isGrpSMS = false;
        	if(isGroupChat!=null && isGroupChat.length > 0 && isGroupChat[0].length() >0 && isGroupChat[0].equals("is_groupsms"))
        	{
        		isGrpSMS = true;
        	}
        	boolean isGrpChat = false;
        	if(isGroupChat!=null && isGroupChat.length > 0 && isGroupChat[0].length() >0)
        	{
        		isGrpChat = true;
        	}
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        	
        	// An SMS group always shows its own default whatever the name, and dropping the view
        	// from imageViews makes any pending load for it stop. If that default is null, the
        	// normal path runs instead.
        	if(isGrpSMS){
        		if(defaultSMSGroupBitmapImage!=null){
        			imageViews.remove(imageView);
        			imageView.setImageBitmap(defaultSMSGroupBitmapImage);
        			return;
        		}
        		
        	}
			
			// Removing the mapping makes imageViewReused reject any load still queued for this
			// view, so it cannot overwrite the default.
			if ( strName == null )
			{
				imageViews.remove(imageView);
				if ( isGrpChat )
					imageView.setImageBitmap(defaultGroupBitmapImage);
				else
					imageView.setImageBitmap(defaultUserBitmapImage);
				return;
			}

			// Recorded before the file check, so even a view left on a default stays bound to this
			// name.
			imageViews.put(imageView, strName);

			// Example: name "a.b@c-d" maps to the file "a_b_c_d.png" in the profile folder.
			String strImgPath = APPMediator.getInstance().getAppSpecificExternalFilePath()+strImageDir+getUserImageName(strName);
			File file = new File(strImgPath);
			// With no file on disk, no load is queued and the default stays.
			if ( !file.exists() )
			{
				if ( isGrpChat )
					imageView.setImageBitmap(defaultGroupBitmapImage);
				else
					imageView.setImageBitmap(defaultUserBitmapImage);
				return;
			}

			// A cache hit is shown at once; a miss shows the default now and loads in the
			// background.
			Bitmap bitmap = getCachedImage(strName);
			if ( bitmap != null )
			{
				imageView.setImageBitmap(bitmap);
			}
			else
			{
				if ( isGrpChat )
					imageView.setImageBitmap(defaultGroupBitmapImage);
				else
					imageView.setImageBitmap(defaultUserBitmapImage);
				queueBuddyImage(strName, imageView);
			}						
        }
        catch (Exception e)
        {
        	WSLog.writeErrLog(TAG,"Exception in  displayBuddyImage -->" + e);
        }
    }

	/**
	 * Returns false when the name is null or no picture file exists, and true otherwise, including
	 * after an exception. Non-group views are left with no image instead of a default.
	 */
	public boolean displayBroadcastImage(String strName, ImageView imageView,String... isGroupChat)
	{
		try
		{
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			boolean isGrpChat = (isGroupChat!=null && isGroupChat.length > 0 && isGroupChat[0].length() >0)?true:false;

			if ( strName == null )
			{
				if ( isGrpChat )
					imageView.setImageBitmap(broadcastDefaultGroupBitmapImage);
				else
					imageView.setImageBitmap(null);

				return false;
			}

			imageViews.put(imageView, strName);

			String strImgPath = APPMediator.getInstance().getAppSpecificExternalFilePath()+strImageDir+getUserImageName(strName);
			File file = new File(strImgPath);
			if ( !file.exists() )
			{
				if ( isGrpChat )
					imageView.setImageBitmap(broadcastDefaultGroupBitmapImage);
				else
					imageView.setImageBitmap(null);
				return false;
			}

			Bitmap bitmap = getCachedImage(strName);
			if ( bitmap != null )
			{
				imageView.setImageBitmap(bitmap);
			}
			else
			{
				if ( isGrpChat )
					imageView.setImageBitmap(broadcastDefaultGroupBitmapImage);
				else
					imageView.setImageBitmap(null);
				queueBuddyImage(strName, imageView);
			}

		}
		catch (Exception e)
		{
			WSLog.writeErrLog(TAG,"Exception in  displayBroadcastImage -->" + e);
		}
		return true;
	}

    public void displayContactImage(String strName, ImageView imageView)
    {
        try
        {
        	if ( strName == null )
			{
				imageViews.remove(imageView);
				imageView.setImageBitmap(defaultUserBitmapImage);
				return;
			}

			imageViews.put(imageView, strName);
			
			Bitmap bitmap = getCachedImage(strName);
			if ( bitmap != null )
			{
				imageView.setImageBitmap(bitmap);
			}
			else
			{
				imageView.setImageBitmap(defaultUserBitmapImage);
				queueBuddyImage(strName, imageView);
			}						
        }
        catch (Exception e)
        {
        	WSLog.writeErrLog(TAG,"Exception in  displayBuddyImage -->" + e);
        }
    }

    public Bitmap getCachedImage(String strName)
	{
		try
		{
			// A name cached with a null bitmap, as putImageInCache stores after a failed decode,
			// also comes back null and is treated as a miss.
			if ( !APPMediator.getInstance().imageCache.containsKey(strName) )
				return null;
			
			return APPMediator.getInstance().imageCache.get(strName);
		}
		catch (Exception e)
		{
			WSLog.writeErrLog(TAG,"Exception in getCachedImage -->"+e);
		}
		return null;
	}
    	
	private void queueBuddyImage(String strName, ImageView imageView)
	{
		try
		{
			UserImageToLoad p = new UserImageToLoad(strName, imageView);
			
			// No deduplication: repeated requests for one name each submit their own task.
			APPMediator.getInstance().getThreadPoolExecutor().submit(new UserImageLoader(p));			
		}
		catch (Exception e)
		{
			WSLog.writeErrLog(TAG,"Exception in  queueBuddyImage -->"+e);
		}
	}
	
	/**
	 * Turns a name into a file name by replacing '@', '.' and '-' with '_' and adding ".png"; null
	 * gives an empty string.
	 */
	public String getUserImageName(String name)
	{
		try
		{
			
			if(name == null){
                return "";
            }
			name = name.replace("@", "_").replace(".", "_").replace("-","_"); 
        	name += ".png";
		}
		catch (Exception e)
		{
			WSLog.writeErrLog(TAG,"Exception in getUserImageName --->"+e);
		}
		return name;
	}
  
	/**
	 * Returns a 184x184 circle bitmap, or null when the file is missing, the data cannot be
	 * decoded or anything throws (a null name throws at contains). The scale ignores aspect ratio.
	 */
	public Bitmap getImageBitmap(String strName)
	{
		Bitmap b = null;
		try
		{
			String strImgPath = APPMediator.getInstance().getAppSpecificExternalFilePath()+strImageDir+getUserImageName(strName);
			
			if ( strName.contains("content://") )
			{
				InputStream inputStream = APPMediator.getInstance().getApplicationContext().getContentResolver().openInputStream(Uri.parse(strName));
				if ( inputStream == null )
					return null;
				try
				{
					b = BitmapFactory.decodeStream(inputStream);
				}
				finally
				{
					// Closing in finally releases the stream even if decoding throws.
					inputStream.close();
				}
			}
			else
			{
				boolean bFileExist = WSUtil.isFileExist(strImgPath);
				if(!bFileExist)
					return null;
				
				b = BitmapFactory.decodeFile(strImgPath);
			}
			if ( b != null )
			{				
				b = Bitmap.createScaledBitmap(b, 184, 184, true);
                if ( b == null )
                    return null;
			    b = APPMediator.getInstance().drwaCircleImage(b);
			}						
		}
		catch (Exception e)
		{
			WSLog.writeErrLog(TAG,"Exception in  getImageBitmap -->"+e);
		}
		return b;
	}
	
	/**
	 * Extension tests match substrings anywhere in the path and are checked image-first. Images
	 * are decoded and centre-cropped to THUMBNAIL_SIZE squares, and mp4 paths get a micro video
	 * thumbnail.
	 */
	private Bitmap getAttacmentBitmap(String strPath)
	{
		Bitmap b = null;;       
		try
		{
			WSLog.writeInfoLog(TAG,"in getAttacmentBitmap : "+strPath);
            if(strPath!=null && (strPath.lastIndexOf("jpg")!=-1 || strPath.lastIndexOf("png")!=-1))
            {
            	Bitmap bm = BitmapFactory.decodeFile(strPath);
            	b = ThumbnailUtils.extractThumbnail(bm, THUMBNAIL_SIZE,THUMBNAIL_SIZE);
            }
            else if(strPath!=null && strPath.lastIndexOf("mp4")!=-1)
            {
            	b = ThumbnailUtils.createVideoThumbnail(strPath,MediaStore.Images.Thumbnails.MICRO_KIND);            	
            }
			if(b != null) return b;		
		}
		catch (Exception e)
		{
			WSLog.writeErrLog(TAG,"Exception in  getAttacmentBitmap -->"+e);
		}
		return null;
	}
	
	/**
	 * Same file lookup as getImageBitmap but scaled to 480x480 and not circled; null on a missing
	 * or undecodable file.
	 */
	public Bitmap getImageBitmap_Square(String strName)
	{
		try
		{
			String strImgPath = APPMediator.getInstance().getAppSpecificExternalFilePath()+strImageDir+getUserImageName(strName);
			
			Bitmap b = BitmapFactory.decodeFile(strImgPath);
			if ( b != null )
			{				
				b = Bitmap.createScaledBitmap(b, 480, 480, true);
				return b;
			}						
		}
		catch (Exception e)
		{
			WSLog.writeErrLog(TAG,"Exception in  getImageBitmap_Square -->"+e);
		}
		return null;
	}
	
	public Bitmap getImageBitmap_Circle(String strName)
	{
		Bitmap output = null;
		try
		{
			String strImgPath = APPMediator.getInstance().getAppSpecificExternalFilePath()+strImageDir+getUserImageName(strName);
			
			// A failed decode passes null on to drawCircleImageWithStroke, and a null result
			// returns null.
			Bitmap b = BitmapFactory.decodeFile(strImgPath);
			output = APPMediator.getInstance().drawCircleImageWithStroke(b);
			if(output != null) return output;
		}
		catch (Exception e)
		{
			WSLog.writeErrLog(TAG,"Exception in  getImageBitmap_Square -->"+e);
		}
		return null;
	}
    
    /******* Private Class to Download ***********/

	private class UserImageToLoad
	{
        /**
         * Pairs the view with the name requested at queue time; imageViewReused compares this name
         * to the view's current mapping.
         */
        public ImageView imageView;
		public String strBuddyName;

		public UserImageToLoad(String strName, ImageView imageView)
		{
			this.strBuddyName = strName;
			this.imageView = imageView;
		}
	}

    class UserImageLoader implements Runnable
    {
    	UserImageToLoad userImgToLoad;

    	UserImageLoader(UserImageToLoad userImgToLoad)
    	{
			this.userImgToLoad = userImgToLoad;
    	}

        @Override
        public void run()
        {
        	try
        	{
				// First check skips the decode entirely for a view already rebound.
				if ( imageViewReused(userImgToLoad) )
					return;
				
	            Bitmap bmp = getImageBitmap(userImgToLoad.strBuddyName);
	            
	            // Rechecked after the slow decode; if the view moved on, the bitmap is dropped
	            // without being cached.
	            if ( imageViewReused(userImgToLoad) )
				    return;
	            
		        // A null result is cached too, so getCachedImage reports a miss and later requests
		        // queue again.
		        putImageInCache(userImgToLoad.strBuddyName, bmp);

		        if ( imageViewReused(userImgToLoad) )
                    return;

	            BitmapDisplayer bd = new BitmapDisplayer(bmp, userImgToLoad);
	            // The handler belongs to the looper of the thread that constructed this
	            // ImageLoader, so the displayer runs there.
	            handler.post(bd);            
        	}         	
        	catch (Exception e)
			{
				WSLog.writeErrLog(TAG,"ALEX IMAGELOADER Exception in PhotosLoader Runnable  --->"+e);
			}
        }    
    }

	/**
	 * Example: a view asks for "alice", then is recycled and asks for "bob"; the "alice" task
	 * finds "bob" mapped and returns true.
	 */
	boolean imageViewReused(UserImageToLoad userImgToLoad)
    {
    	String strBuddyName = imageViews.get(userImgToLoad.imageView);
    	if(strBuddyName==null || !strBuddyName.equals(userImgToLoad.strBuddyName))
    	    return true;
    	return false;
    }

    class BitmapDisplayer implements Runnable
    {
        Bitmap bitmap;
        UserImageToLoad userImgToLoad;

        public BitmapDisplayer(Bitmap b, UserImageToLoad userImgToLoad)
        {
            bitmap = b;
            this.userImgToLoad = userImgToLoad;
        }

        @Override
        public void run()
        {
        	// Checked again on the handler thread because the view may have been rebound while the
        	// post was pending.
        	if ( imageViewReused(userImgToLoad) )
            {
                return;
            }

        	try
            {
				if(bitmap!=null)
				{
                    userImgToLoad.imageView.setImageBitmap(bitmap);
				}
				else
				{
					// A failed load shows the user default even for group views.
					userImgToLoad.imageView.setImageBitmap(defaultUserBitmapImage);
				}
            }
            catch (Exception e)
            {
            	WSLog.writeErrLog(TAG,"Exception in BitmapDisplayer ::"+e);
            }
        }
    }
	    
    public void putImageInCache(String strName,Bitmap bitmap)
	{
		try
		{
			int size = APPMediator.getInstance().imageCache.size();
			if(size > UCC_IMAGES_CACHE_MAX_LIMIT)
			{
				clearCache();
			}
			APPMediator.getInstance().imageCache.put(strName,bitmap);
		}
		catch (Exception e)
		{
			WSLog.writeErrLog(TAG,"Exception in putImageInCache -->"+e);
		}					
	}
	
	public void clearCache()
	{
		try
		{
			// Keys at iteration position 20 or later are removed, keeping the first half of the
			// limit; any exception is ignored without logging.
			int i=0;
			Set<String> set = APPMediator.getInstance().imageCache.keySet();
			for (String key : set)
			{
				if(i>=UCC_IMAGES_CACHE_MAX_LIMIT/2)	
				{
					APPMediator.getInstance().imageCache.remove(key);
				}
				i++;
			}								
		}
		catch (Exception e)
		{
			
		}
	}

    /**
     * Static, so callers can drop a name without an instance and the next display reloads from
     * disk; absent or null-valued entries return early.
     */
    public static void removeImage(String strBuddyName)
    {
        try
        {
            if ( APPMediator.getInstance().imageCache.get(strBuddyName) == null )
            {
                return;
            }
            APPMediator.getInstance().imageCache.remove(strBuddyName);
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG,"[removeImage] Exception "+e);
        }
    }
	
}
