/*
 * Static helpers shared across the app: placeholder formatting, time and duration text, file-type
 * and network labels, name cleanup, and diagnostic logging of memory and open files. A small
 * family of methods packs two ids into one number and unpacks it again. getStreamId builds the
 * value, getGroupId and getRefType split it, and isConnectMeGroup and isConnectMeSession test the
 * split-off part. Most methods catch their own exceptions, write them through WSLog and return a
 * fallback value instead of throwing. printMemoryAndCPU runs printMemoryUsage and printOpenFiles
 * on a background thread so the caller is not blocked by the shell commands.
 */
package com.veldarix.mobile.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.MimeTypeMap;

import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.softphone.SoftPhoneHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONObject;

public class WSUtil {
    /**
     * The class name is used as the log tag for this class's own error messages; caller-supplied
     * tags are used only where a method takes one.
     */
    private static String TAG = WSUtil.class.getName();

    /**
     * Fills each "?" in turn with the next non-null argument; a null argument is skipped, so the
     * next non-null one takes that placeholder. Each argument is URL-encoded first, so a "?"
     * inside it cannot be matched by a later replaceFirst, and "$" or "\" cannot act as regex
     * replacement syntax. The final decode turns the encoded text back into plain text. Example:
     * ("a ? b ?", "x", "y") gives "a x b y".
     */
    public static String doFormat(String format, String... args) {
        if (args == null)
            return format;

        try {
            for (String arg : args) {
               if(arg != null)
                format = format.replaceFirst("\\?", URLEncoder.encode(arg,"UTF-8"));
            }
            format = URLDecoder.decode(format,"UTF-8");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[doFormat] Exception " + e);
        }
        return format;
    }

    public static String getUniqueid() {
        return System.currentTimeMillis() + "";
    }

    public static long getIntUniqueid() {
        return System.currentTimeMillis();
    }

    /**
     * Returns floor(sqrt(n)), the larger of the two ids packed by getStreamId. Example: 33 gives
     * floor(5.74) = 5.
     */
    public static long getGroupId(long GrpId) {
        double groupId = (GrpId);
        groupId = Math.sqrt(groupId);
        groupId = Math.floor(groupId);
        return (long) groupId;
    }

    /**
     * Removes g*g + g from the value, where g = floor(sqrt(n)), leaving the smaller packed id.
     * Example: 33 gives g = 5, and 33 - 25 - 5 = 3.
     */
    public static long getRefType(long GrpId) {
        double refType = GrpId;
        double grpId = refType;
        grpId = Math.sqrt(grpId);
        grpId = Math.floor(grpId);
        refType = refType - grpId * grpId;
        refType = refType - grpId;
        return (long) refType;
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" as UTC and writes it in the device's default zone, using the
     * same pattern. If parsing fails, the input string is returned unchanged.
     */
    public static String getLocalTimeZoneFromUTC(String chatTimeStr) {
        try {
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date chatTime = parser.parse(chatTimeStr);
            parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            parser.setTimeZone(TimeZone.getDefault());
            return parser.format(chatTime);
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[getLocalTimeZoneFromUTC] Exception: " + e);
        }
        return chatTimeStr;
    }

    private void temp() {
        ContentValues tempValues;
        Map<String, String> bookMap = new HashMap<String, String>();
        ArrayList<ContentValues> bookList = new ArrayList<ContentValues>();
        tempValues = new ContentValues();
        Set<String> keys = bookMap.keySet();
        for (String key : keys) {
            tempValues.put("key", key);
            bookList.add(tempValues);
        }
    }

    /**
     * Scales a density-independent size by the screen density, with integer division. Example: 10
     * at 480 dpi gives 4800 / 160 = 30. The context must be an Activity, because the cast is not
     * guarded.
     */
    public static int getDPI(Context context, int pixels) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        return (pixels * metrics.densityDpi) / 160;
    }

    /**
     * Looks up the MIME type of the lower-cased extension and reduces it to one of Image, Video or
     * Audio. An empty or null extension, or any other type, yields "File".
     */
    public static String getFileType(String fileExtension) {
        try {
            if (fileExtension != null && !fileExtension.isEmpty()) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String type = mime.getMimeTypeFromExtension(fileExtension.toLowerCase());
                if (type != null && !type.isEmpty() && type.contains("image/")) {
                    return "Image";
                } else if (type.contains("video/")) {
                    return "Video";
                } else if (type.contains("audio/")) {
                    return "Audio";
                }
            }
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG,"[getFileType] Exception: " + e);
        }
        return "File";
    }

    /**
     * Prefers an explicit "extension" key. Otherwise it takes the extension of the "msg" value. A
     * missing "msg" throws inside the try and returns "File".
     */
    public static String getFileType(JSONObject item) {
        try {
            if (item.has("extension"))
                return getFileType(item.getString("extension"));
            else
                return getFileType(FilenameUtils.getExtension(item.getString("msg")));
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG,"[getFileType] Exception: " + e);
        }
        return "File";
    }

    public static String getSIPFormatedBuddyName(String buddyName) {
        try {
            if (buddyName == null)
                return "";
            buddyName = buddyName.replace("@", "-");
            buddyName = buddyName.replace(".", "-");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getSIPFormatedBuddyName --->" + e);
        }
        return buddyName;
    }

    public static String getPhoneNumber(String cntName) {
        try {
            return getSIPFormatedBuddyName(cntName);
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG,"[getPhoneNumber] Exception: " + e);
        }
        return cntName;
    }

    public static boolean isTextContainsURL(String text) {
        try {
            Pattern patternURL = Pattern.compile("(?:^|[\\W])((ht|f)tp(s?):\\/\\/|www\\.)" +
                    "(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*" +
                    "[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)",
                    Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
            Matcher matcher = patternURL.matcher(text);
            return matcher.find();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in checkAndReplaceHashTag : " + e);
        }
        return false;
    }

    /**
     * Logs every extra in the intent as a key/value line between start and end markers, under the
     * caller's tag. Nothing is logged between the markers when there are no extras.
     */
    public static void dumpIntent(String tag,Intent intent) {
        try {
        Bundle bundle = intent.getExtras();
            WSLog.writeErrLog(TAG, "[dumpIntent] bundle " + bundle);
        if (  bundle != null  )
        {
          Set<String> keys = bundle.keySet();
            WSLog.writeInfoLog(tag, "---------------Start------------------");
            for  (String key : keys) {
                WSLog.writeInfoLog(tag, "Key " + key + " , Value " + bundle.get(key));
            }
            WSLog.writeInfoLog(tag, "---------------End--------------------");
        }
        }catch(Exception e){
            WSLog.writeErrLog(TAG, "Exception in dumpIntent : " + e);
        }
    }

    /**
     * Rejects null, empty, "0" and "?" as message ids. Any other string is accepted.
     */
    public static boolean isValidMessageId(String id)
    {
        if(id != null && !id.isEmpty() && !id.equalsIgnoreCase("0"))
        {
            return !id.equalsIgnoreCase("?");
        }
        return false;
    }

    /**
     * Does the same unpacking as getRefType, inline, and reports true when the smaller packed id
     * is 6 or 7. Non-numeric input is caught and gives false.
     */
    public static boolean isConnectMeGroup(String strGroupId) {
        try {
            long grpId = Long.parseLong(strGroupId);
            double refType = grpId;
            double grpId1 = refType;
            grpId1 = Math.sqrt(grpId1);
            grpId1 = Math.floor(grpId1);
            refType = refType - grpId1 * grpId1;
            refType = refType - grpId1;
            int ref_Type = (int) refType;
            if (ref_Type == 6 || ref_Type == 7) {
                return true;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isConnectMeGroup] Exception " + e);
        }
        return false;
    }

    /**
     * Formats as HH:MM:SS, and the hour field wraps every 24 hours. Example: 3725 seconds gives
     * 01:02:05.
     */
    public static String getDuration(int seconds) {
        try {
            return String.format("%02d:%02d:%02d", (seconds / 3600) % 24, (seconds / 60) % 60, seconds % 60);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exeption in updatedCallDuration :: " + e);
        }
        return "00:00:00";
    }

    /**
     * Reports the JVM heap in use, as the allocated total minus its free part. The result is -1 if
     * the runtime query fails.
     */
    public static long getUsedMemorySize(String tag, String strName) {
        long freeSize = -1L;
        long totalSize = -1L;
        long usedSize = -1L;
        try {
            Runtime info = Runtime.getRuntime();
            freeSize = info.freeMemory();
            totalSize = info.totalMemory();
            usedSize = totalSize - freeSize;
            WSLog.writeInfoLog(tag, strName + " freeSize: " + freeSize + " , totalSize: " + totalSize + " , usedSize: " + usedSize);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getUsedMemorySize :: " + e);
        }
        return usedSize;
    }

    /**
     * A fresh single-thread executor runs both probes. shutdown() lets the submitted task finish
     * and then lets the thread end, so no executor outlives the call.
     */
    public static void printMemoryAndCPU(String strTag, String strName) {
        try {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    printMemoryUsage(strTag, strName);
                    printOpenFiles(strTag, strName);
                }
            });
            executor.shutdown();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exeption in printMemoryAndCPU :: " + e);
        }
    }

    /**
     * The application context is tried first, then the non-main activity context. The result is a
     * display label, not a code. A mobile link is classed as 2G, 3G or 4G by its subtype, and
     * unlisted subtypes get "Unknown" plus the number. A connected network that is neither Wi-Fi
     * nor mobile leaves strType empty, which yields the fallback text, as does an exception.
     */
    public static String getCurrentNetWork() {
        String strType = "";
        try {
            Context context = APPMediator.getInstance().getApplicationContext();
            if (context == null) {
                context = APPMediator.getInstance().getNonMainActivityContext();
                if (context == null) {
                    return "No Context";
                }
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    return "WIFI";
                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    int subType = activeNetwork.getSubtype();
                    switch (subType) {

                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            strType = "Mobile - 2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            strType = "Mobile - 2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            strType = "Mobile - 2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            strType = "Mobile - 3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            strType = "Mobile - 3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            strType = "Mobile - 2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                            strType = "Mobile - 3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            strType = "Mobile - 3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            strType = "Mobile - 3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            strType = "Mobile - 4G";
                            break;
                        // These literal subtype numbers are labelled exactly as written here; the
                        // labels are the whole of their meaning in this code.
                        case 12:
                            strType = "Mobile - 3G";
                            break;
                        case 15:
                            strType = "Mobile - 3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            strType = "Mobile - 3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            strType = "Mobile - 3G";
                            break;
                        case 11:
                            strType = "Mobile - 2G";
                            break;
                        default:
                            // Unknown
                            strType = "Mobile - Unknown " + subType;
                            break;
                    }
                }
            } else {
                return "Not Connected";
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getNetworkClass] Exception " + e);
        }
        if (strType.isEmpty())
            return "Some thing Wrong on Getting Netowork Type";
        return strType;
    }

    /**
     * Counts lines that contain the substring at least once, not the total number of occurrences.
     */
    public static int getSearchCountInArray(ArrayList<String> buffer, String strSearch) {
        int count = 0;
        try {
            for (String line : buffer) {
                if (line.contains(strSearch)) {
                    count++;
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getSearchCountInArray] Exception " + e);
        }
        return count;
    }

    /**
     * Lists this process's file descriptors under /proc and logs the counts by category. The count
     * subtracts one for the "total" header line that ls -l prints. Category counts are substring
     * matches on each line, so one line can count toward more than one category.
     */
    public static void printOpenFiles(String tag, String name) {
        BufferedReader reader = null;
        try {
            int id = android.os.Process.myPid();
            String command = "ls -l /proc/" + id + "/fd/";
            Process process = Runtime.getRuntime().exec(command);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            ArrayList<String> fdLines = new ArrayList<String>();
            String line = "";
            while ((line = reader.readLine()) != null) {
                fdLines.add(line);
            }
            process.destroy();
            // Each category count scans the whole list again with getSearchCountInArray.
            WSLog.writeInfoLog(tag, name + "[printOpenFiles] Count : " + (fdLines.size() - 1) + " Socket : " + getSearchCountInArray(fdLines, "socket")
                    + " pipe : " + getSearchCountInArray(fdLines, "pipe") + " jar : " + getSearchCountInArray(fdLines, ".jar") + " anon_inode : " + getSearchCountInArray(fdLines, "anon_inode") + " /dev : " + getSearchCountInArray(fdLines, "/dev"));
        } catch (IOException e) {
            WSLog.writeErrLog(TAG, "[printOpenFiles] Exception : " + e);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[printOpenFiles] Exception : " + e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    WSLog.writeErrLog(TAG, "[printOpenFiles] Exception : " + e);
                }
            }
        }
    }

    /**
     * Runs top once and keeps only the lines that mention this process id. The command goes
     * through "sh -c" because Runtime.exec does not interpret the pipe to grep by itself. All
     * matching output is logged in one entry.
     */
    public static void printMemoryUsage(String tag, String name) {
        BufferedReader bufferedReader = null;
        try {
            int id = android.os.Process.myPid();
            String[] commands = {"sh", "-c", "top -m 1000 -d 1 -n 1 | grep \"" + id + "\" "};
            Process proc = Runtime.getRuntime().exec(commands);
            bufferedReader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String line = "";
            String output = "";
            while ((line = bufferedReader.readLine()) != null) {
                output = output + line + "\n";
            }
            proc.destroy();
            WSLog.writeInfoLog(tag, name + "[getMemoryUsage]  " + output);
        } catch (IOException e) {
            WSLog.writeErrLog(TAG, "[getMemoryUsage] Exception : " + e);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getMemoryUsage] Exception : " + e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    WSLog.writeErrLog(TAG, "[getMemoryUsage] Exception : " + e);
                }
            }
        }
    }

    public static boolean isFileExist(String fullPath) {
        try {
            File file = new File(fullPath);
            if (file.exists()) {
                return true;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isFileExist] Exception : " + e);
        }
        return false;
    }

    /**
     * Same test as isConnectMeGroup, but built on getRefType.
     */
    public static boolean isConnectMeSession(String strSession) {
        try {
            long session = Long.parseLong(strSession);
            long groupId = WSUtil.getGroupId(session);
            int refType = (int) WSUtil.getRefType(session);
            if (refType == 6 ||
                    refType == 7) {
                return true;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isConnectMeSession] Exception : " + e);
        }
        return false;
    }

    /**
     * Keeps the text before the first "-". If there is none, it uses "@", then a space, in that
     * order of priority. Example: "jo-doe@x" gives "jo". A null name is caught and returned as
     * null.
     */
    public static String getShortName(String name)
    {
        try
        {
            if(name.indexOf("-") != -1)
            {
                name = name.substring(0,name.indexOf("-"));
            }
            else if(name.indexOf("@") != -1)
            {
                name = name.substring(0,name.indexOf("@"));
            }
            else if(name.indexOf(" ") != -1)
            {
                name = name.substring(0,name.indexOf(" "));
            }
        }
        catch(Exception e)
        {
            WSLog.writeErrLog(TAG,"[getShortName] Exception : " + e);
        }
        return name;
    }

	/**
	 * Adds ".AI" to the name only when SoftPhoneHandler reports isOpenSipUser.
	 */
	public static String getFormattedProductName(String productName) {
        if (SoftPhoneHandler.getInstance().isOpenSipUser())
        {
            productName += ".AI";
        }
        return  productName;
    }

    /**
     * The value defaults to "0" when the info is null or lacks the key. Blank text gives 0.
     * Non-numeric text throws NumberFormatException, because the parse is not guarded.
     */
    public static int getIncludeMuteAlertValueForUI(ContentValues channelInfo) {
        String mutealert = "0";
        if(channelInfo != null && channelInfo.containsKey("includeunreadalert")) {
            mutealert = channelInfo.getAsString("includeunreadalert");
        }
        if(mutealert == null || mutealert.isBlank()) {
            return 0;
        }
        return Integer.parseInt(mutealert);

    }

    /**
     * Packs two ids into one value: the larger squared, plus both ids. The result is the same in
     * either order. Example: (5, 3) and (3, 5) both give 25 + 5 + 3 = 33, which getGroupId and
     * getRefType split back into 5 and 3.
     */
    public static long getStreamId(long fromUserId, long toUserId) {
        if(fromUserId >= toUserId)
            return (fromUserId * fromUserId + fromUserId + toUserId);
        return (toUserId * toUserId + fromUserId + toUserId);
    }

    /**
     * Only the value 2 counts as enabled; 0, 1 and any other number do not.
     */
    public static boolean isIncludeMuteAlertEnabled(int aInIncludeMuteAlert) {
        if(aInIncludeMuteAlert == 2) {
            return true;
        }
        return false;
     }
}
