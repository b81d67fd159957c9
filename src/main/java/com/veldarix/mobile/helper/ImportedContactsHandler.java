/*
 * Caches imported contacts from the local database and answers lookups by phone number.
 * readImportedContacts runs loadImportedContactsFromDB on a background thread, which fills
 * contactList with the rows and contactNames with normalized-number-to-name entries, then posts
 * "notification_update_contacts". getBuddyDetails, getLabel and getSMSToNumbers scan contactList.
 * getName(String) tries several number forms against getImportedContactsDisplayName, which reads
 * contactNames once it has entries and queries the database before then. Number comparisons go
 * through ContactsHandler's getNormalizedNumber, and the three synchronized methods share the
 * instance lock, so a lookup through them waits for a running load.
 */
package com.veldarix.mobile.helper;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.veldarix.mobile.conf.WorldsmartQueriesList;
import com.veldarix.mobile.queryconf.ContactsQuery;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImportedContactsHandler {

    String TAG = ImportedContactsHandler.class.getCanonicalName();
    /**
     * Single shared instance, created lazily by getInstance and dropped by destroy.
     */
    static ImportedContactsHandler importedContactsHandler = null;
    /**
     * Rows from the imported contacts query; after a load their phone fields hold the
     * trimSpecialChars form, because the load rewrites the same objects it added here.
     */
    public ArrayList<ContentValues> contactList = new ArrayList<>();
    /**
     * Each non-empty phone field of each row adds an entry; when two rows share a number, the row
     * loaded later wins.
     */
    public HashMap<String, String> contactNames = new HashMap<>();
    /**
     * Set only after a load finishes without an exception.
     */
    private boolean bIsLoaded = false;

    private ImportedContactsHandler() {

    }

    /**
     * Not synchronized; the first call creates the instance and later calls return it until
     * destroy clears it.
     */
    public static ImportedContactsHandler getInstance() {

        if (importedContactsHandler == null)
            importedContactsHandler = new ImportedContactsHandler();

        return importedContactsHandler;
    }

    /**
     * The next getInstance call builds a new, empty handler, so contacts must be loaded again.
     */
    public static void destroy() {
        importedContactsHandler = null;
    }

    public boolean isLoaded() {
        return bIsLoaded;
    }

    /**
     * Returns the first row whose mobile, office, home or company number, checked in that order
     * per row, normalizes to the same string as originalNumber. It returns null when nothing
     * matches, when the input normalizes to null, or on an exception.
     */
    public synchronized ContentValues getBuddyDetails(String originalNumber) {

        try {

            String mnumber = ContactsHandler.getInstance().getNormalizedNumber(originalNumber);

            for (ContentValues cv : contactList) {

                if (mnumber != null && mnumber.equalsIgnoreCase(ContactsHandler.getInstance().getNormalizedNumber(cv.getAsString("mobilephone"))))
                    return cv;

                if (mnumber != null && mnumber.equalsIgnoreCase(ContactsHandler.getInstance().getNormalizedNumber(cv.getAsString("officephone"))))
                    return cv;

                if (mnumber != null && mnumber.equalsIgnoreCase(ContactsHandler.getInstance().getNormalizedNumber(cv.getAsString("homephone"))))
                    return cv;

                if (mnumber != null && mnumber.equalsIgnoreCase(ContactsHandler.getInstance().getNormalizedNumber(cv.getAsString("companyphone"))))
                    return cv;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getBuddyDetails] Exception " + e);
        }

        return null;
    }

    /**
     * A row with firstname "Ann" and an empty lastname gives "Ann " with a trailing space. A
     * missing firstname or lastname makes isEmpty throw, which is caught, and "" is returned.
     */
    public String getName(ContentValues contentvalue) {

        if (contentvalue == null) return "";

        String name = "";

        try {

            if (contentvalue.getAsString("firstname").isEmpty() && contentvalue.getAsString("lastname").isEmpty())
                name = contentvalue.getAsString("emailid");
            else
                name = contentvalue.getAsString("firstname") + " " + contentvalue.getAsString("lastname");

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getName] Exception " + e);
        }

        return name;
    }

    /**
     * Returns null when no tried form of the number is found. A null normalized value ends in the
     * catch and also returns null.
     */
    public String getName(String originalNumber) {

        String name = null;

        try {

            String nname = ContactsHandler.getInstance().getNormalizedNumber(originalNumber);

            // For example "Ann (101) (202)" leaves nname as "202", and the direct lookup is
            // skipped until the digit check below.
            if (nname.contains("(")) {
                // Use the last value enclosed in parentheses
                Pattern p = Pattern.compile("\\((.*?)\\)");
                Matcher m = p.matcher(nname);
                while (m.find()) {
                    nname = m.group(1).toString();
                }
            } else {
                // Without parentheses the number is looked up as it is and returned at once on a
                // hit.
                name = getImportedContactsDisplayName(nname);
                if (name != null && !name.isEmpty())
                    return name;

            }

            // Forms with no digit at all are looked up only as they are.
            if (nname.matches(".*\\d.*")) {
                name = getImportedContactsDisplayName(nname);
                if (name != null && !name.isEmpty())
                    return name;

                // Retry with and without a country code prefix
                if (nname.length() == 10) {
                    name = getImportedContactsDisplayName(nname);

                    // For example 5551234567 is retried as 15551234567, then as +15551234567.
                    if (name == null || name.isEmpty())
                        name = getImportedContactsDisplayName("1" + nname);
                    if (name == null || name.isEmpty())
                        name = getImportedContactsDisplayName("+1" + nname);
                } else if (nname.length() == 11) {
                    name = getImportedContactsDisplayName(nname);
                    // For example 15551234567 is retried as 5551234567, then as +15551234567.
                    if (name == null || name.isEmpty())
                        name = getImportedContactsDisplayName(nname.substring(1));
                    if (name == null || name.isEmpty())
                        name = getImportedContactsDisplayName("+" + nname);
                } else if (nname.length() == 12) {
                    name = getImportedContactsDisplayName(nname);
                    // For example +15551234567 is retried as 15551234567, then as 5551234567.
                    if (name == null || name.isEmpty())
                        name = getImportedContactsDisplayName(nname.substring(1));
                    if (name == null || name.isEmpty())
                        name = getImportedContactsDisplayName(nname.substring(2));
                }
            } else
                name = getImportedContactsDisplayName(nname);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getName] Exception " + e);
        }

        return name;
    }

    /**
     * Returns the first non-empty of mobile, office, home and company, unnormalized. It returns ""
     * when all are empty or the row is null.
     */
    public String getPhoneNumber(ContentValues contentvalue) {

        if (contentvalue == null) return "";

        String number = "";

        try {

            if (contentvalue.getAsString("mobilephone") != null && !contentvalue.getAsString("mobilephone").isEmpty()) {
                number = contentvalue.getAsString("mobilephone");
            } else if (contentvalue.getAsString("officephone") != null && !contentvalue.getAsString("officephone").isEmpty()) {
                number = contentvalue.getAsString("officephone");
            } else if (contentvalue.getAsString("homephone") != null && !contentvalue.getAsString("homephone").isEmpty()) {
                number = contentvalue.getAsString("homephone");
            } else if (contentvalue.getAsString("companyphone") != null && !contentvalue.getAsString("companyphone").isEmpty()) {
                number = contentvalue.getAsString("companyphone");
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getPhoneNumber] Exception " + e);
        }

        return number;
    }

    /**
     * Objects come in the order Email, Mobile, Office, Home, Company, skipping values that are
     * null, blank or the text "null" in any case. A null row throws on the first read, and the
     * empty array is returned.
     */
    public JSONArray getNumbers(ContentValues cvObj) {

        JSONArray phnNumList = new JSONArray();

        try {

            String emailid = cvObj.getAsString("emailid");
            String mobilephone = cvObj.getAsString("mobilephone");
            String officephone = cvObj.getAsString("officephone");
            String homephone = cvObj.getAsString("homephone");
            String companyphone = cvObj.getAsString("companyphone");

            if (emailid != null && !emailid.equalsIgnoreCase("null") && !emailid.trim().isEmpty()) {
                JSONObject json = new JSONObject();
                json.put("type", "Email");
                json.put("number", emailid);
                phnNumList.put(json);
            }

            if (mobilephone != null && !mobilephone.equalsIgnoreCase("null") && !mobilephone.trim().isEmpty()) {
                JSONObject json = new JSONObject();
                json.put("type", "Mobile");
                json.put("number", mobilephone);
                phnNumList.put(json);
            }

            if (officephone != null && !officephone.equalsIgnoreCase("null") && !officephone.trim().isEmpty()) {
                JSONObject json = new JSONObject();
                json.put("type", "Office");
                json.put("number", officephone);
                phnNumList.put(json);
            }

            if (homephone != null && !homephone.equalsIgnoreCase("null") && !homephone.trim().isEmpty()) {
                JSONObject json = new JSONObject();
                json.put("type", "Home");
                json.put("number", homephone);
                phnNumList.put(json);
            }

            if (companyphone != null && !companyphone.equalsIgnoreCase("null") && !companyphone.trim().isEmpty()) {
                JSONObject json = new JSONObject();
                json.put("type", "Company");
                json.put("number", companyphone);
                phnNumList.put(json);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getNumbers] Exception " + e);
        }

        return phnNumList;
    }

    /**
     * After getBuddyDetails finds the row, this returns the label of the first field, in mobile,
     * office, home, company order, whose normalized value equals the normalized input. It returns
     * "" when no row or field matches.
     */
    public String getLabel(String phoneNumber) {

        try {

            ContentValues cvObj = getBuddyDetails(phoneNumber);
            if (cvObj == null) return "";

            String nnumber = ContactsHandler.getInstance().getNormalizedNumber(phoneNumber);

            String mobilephone = cvObj.getAsString("mobilephone");
            String officephone = cvObj.getAsString("officephone");
            String homephone = cvObj.getAsString("homephone");
            String companyphone = cvObj.getAsString("companyphone");

            if (mobilephone != null && ContactsHandler.getInstance().getNormalizedNumber(mobilephone).equalsIgnoreCase(nnumber))
                return "Mobile";

            if (officephone != null && ContactsHandler.getInstance().getNormalizedNumber(officephone).equalsIgnoreCase(nnumber))
                return "Office";

            if (homephone != null && ContactsHandler.getInstance().getNormalizedNumber(homephone).equalsIgnoreCase(nnumber))
                return "Home";

            if (companyphone != null && ContactsHandler.getInstance().getNormalizedNumber(companyphone).equalsIgnoreCase(nnumber))
                return "Company";

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getLabel] Exception " + e);
        }

        return "";
    }

    /**
     * Each entry is a label plus the normalized number, such as "Mobile Phone - " followed by the
     * digits. It uses the same filter as getNumbers and returns an empty list when no row matches.
     */
    public ArrayList<String> getSMSToNumbers(String phoneNumber) {

        ArrayList<String> numbers = new ArrayList<String>();

        try {

            ContentValues cvObj = getBuddyDetails(phoneNumber);
            if (cvObj == null) return numbers;

            String mobilephone = cvObj.getAsString("mobilephone");
            String officephone = cvObj.getAsString("officephone");
            String homephone = cvObj.getAsString("homephone");
            String companyphone = cvObj.getAsString("companyphone");

            if (mobilephone != null && !mobilephone.equalsIgnoreCase("null") && !mobilephone.trim().isEmpty())
                numbers.add("Mobile Phone - " + ContactsHandler.getInstance().getNormalizedNumber(mobilephone));

            if (officephone != null && !officephone.equalsIgnoreCase("null") && !officephone.trim().isEmpty())
                numbers.add("Office Phone - " + ContactsHandler.getInstance().getNormalizedNumber(officephone));

            if (homephone != null && !homephone.equalsIgnoreCase("null") && !homephone.trim().isEmpty())
                numbers.add("Home Phone - " + ContactsHandler.getInstance().getNormalizedNumber(homephone));

            if (companyphone != null && !companyphone.equalsIgnoreCase("null") && !companyphone.trim().isEmpty())
                numbers.add("Company Phone - " + ContactsHandler.getInstance().getNormalizedNumber(companyphone));

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getSMSNumbers] Exception " + e);
        }

        return numbers;
    }

    /**
     * Returns at once and the load runs on AsyncTask's shared background executor, so the caches
     * may still hold older data when this returns; the update notification marks completion.
     */
    public void readImportedContacts() {

        try {

            Runnable runnable = new Runnable() {
                public void run() {

                    loadImportedContactsFromDB();
                }
            };

            AsyncTask.execute(runnable);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[readPhoneContacts] Exception " + e);
        }
    }

    /**
     * contactList gets the rows first. The loop then adds a name entry for each non-empty phone
     * field in office, company, home, mobile order and rewrites that field with trimSpecialChars,
     * so map keys come from the untrimmed value.
     */
    public synchronized void loadImportedContactsFromDB() {

        try {

            String query = WorldsmartQueriesList.QUERY_IMPORTED_CONTACTS_SELECT;
            ArrayList<ContentValues> cacheList = UCCDBOperations.getInstance().getLocalList(query, null);

            // If the query call throws, execution never gets here and both caches keep their
            // previous contents.
            contactList.clear();
            contactList.addAll(cacheList);

            contactNames.clear();

            for (ContentValues cv : cacheList) {

                String cname = getName(cv);

                if (cv.getAsString("officephone") != null && !cv.getAsString("officephone").isEmpty()) {
                    String ophn = ContactsHandler.getInstance().getNormalizedNumber(cv.getAsString("officephone"));
                    contactNames.put(ophn, cname);
                    cv.put("officephone", SoftPhoneHandler.getInstance().trimSpecialChars(cv.getAsString("officephone")));
                }
                if (cv.getAsString("companyphone") != null && !cv.getAsString("companyphone").isEmpty()) {
                    String cphn = ContactsHandler.getInstance().getNormalizedNumber(cv.getAsString("companyphone"));
                    contactNames.put(cphn, cname);
                    cv.put("companyphone", SoftPhoneHandler.getInstance().trimSpecialChars(cv.getAsString("companyphone")));
                }
                if (cv.getAsString("homephone") != null && !cv.getAsString("homephone").isEmpty()) {
                    String hphn = ContactsHandler.getInstance().getNormalizedNumber(cv.getAsString("homephone"));
                    contactNames.put(hphn, cname);
                    cv.put("homephone", SoftPhoneHandler.getInstance().trimSpecialChars(cv.getAsString("homephone")));
                }
                if (cv.getAsString("mobilephone") != null && !cv.getAsString("mobilephone").isEmpty()) {
                    String mphn = ContactsHandler.getInstance().getNormalizedNumber(cv.getAsString("mobilephone"));
                    contactNames.put(mphn, cname);
                    cv.put("mobilephone", SoftPhoneHandler.getInstance().trimSpecialChars(cv.getAsString("mobilephone")));
                }
            }
            // Reached only after every row is processed; an exception skips both the flag and the
            // notification.
            bIsLoaded = true;
            WSNotification.getInstance().sendNotification("notification_update_contacts", null);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[readPhoneContacts] Exception " + e);
        }

    }


    /**
     * This is an exact key match in contactNames, so number must already be in normalized form to
     * hit. With an empty map it queries the database with number bound to all four parameters and
     * names the first row. It returns null when neither finds it.
     */
    public synchronized String getImportedContactsDisplayName(String number) {

        String name = null;
        try {

            if (contactNames != null && !contactNames.isEmpty())
                name = contactNames.get(number);
            else {
                String query = ContactsQuery.QUERY_FETCH_SPECIFIC_CONTACT;
                String[] where = new String[]{number, number, number, number};
                ArrayList<ContentValues> arrayList = UCCDBOperations.getInstance().getLocalList(query, where);
                if (arrayList != null && !arrayList.isEmpty())
                    name = getName(arrayList.get(0));
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getImportedContactsDisplayName] Exception in : " + e);
        }

        return name;

    }
}
