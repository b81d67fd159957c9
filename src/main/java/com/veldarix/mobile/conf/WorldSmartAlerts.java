/*
 * Holds the user-facing text the app shows in alert dialogs, toasts, search hints and its service
 * agreement, all as public static fields with no methods, so callers simply read a field when they
 * build a dialog or toast. Most values are plain literals; some are built by concatenation with
 * values from WorldsmartConstants, and those are fixed when this class is initialized. Several
 * texts are fragments that start or end with a space or newline, or are positional format
 * patterns, so they only read correctly once the caller joins or formats them. Fields marked final
 * with literal values are compile-time constants copied into the classes that use them, while the
 * non-final ones can be reassigned by any code at run time.
 */
package com.veldarix.mobile.conf;

import android.os.Build;

/**
 * Has only static fields, so nothing here needs an instance. The class is initialized the first
 * time a non-constant field is read; reading a final field that holds a plain literal does not
 * trigger that, because the value is copied into the reader at compile time.
 */
public class WorldSmartAlerts {

    /**
     * This field and the others in this group are not final, so any code can reassign them; after
     * a reassignment every later reader in the same process sees the new text, not the literal
     * written here.
     */
    public static String ALERTDIALOG_TITLE_FORCELOGOUT="Force Logout";
    public static String ALERTDIALOG_MESSAGE_FORCELOGOUT="Are you sure you want to logout the selected Active Session(s)?";
    public static String ALERTDIALOG_TITLE_FEEDBACK="Feedback Mail.";
    public static String ALERTDIALOG_MESSAGE_FEEDBACK="Please enter your Feedback.";
    public static String ALERTDIALOG_MESSAGE_RECURRENCE_PATTERN ="The recurrence pattern is not valid.";
    /**
     * Used as a dialog title; it ends with a period, as the feedback title above does.
     */
    public static String ALERTDIALOG_TITLE_401_Alert="Login Information.";
    public static String ALERTDIALOG_SESSION_EXPIRED="Your session has expired. Logging out of Streams.";
    public static String ALERTDIALOG_COULD_NOT_RECEIVE_CONTENT="could not retrieve content. Please Sign in again.";
    public static String ALERTDIALOG_MESSAGES_RELOAD="You have many unread / pending messages. Please reload to view them.";
    /**
     * Ends in a space with no closing punctuation, so it only reads as a sentence once text is
     * appended, for example this field + "this member from the group?" gives one complete
     * question.
     */
    public static String ALERTDIALOG_MESSAGE_REMOVE_USER_FROM_GROUP="Are you sure you want to remove ";
    public static String ALERTDIALOG_MESSAGE_DELETE="Are you sure you want to remove selected file(s)?";
    public static String ALERTDIALOG_TITLE_SIGNOUT="Sign Out";
    public static String ALERTDIALOG_MESSAGE_SIGNOUT="Are you sure you want to sign out?";
    /**
     * Differs from the next field only in the activity it names, a call or a ConnectMe session, so
     * a wording change usually has to be made in both.
     */
    public static String ALERTDIALOG_SIGNOUT_WHEN_ACTIVE_CALL="You cannot sign out while a call is in progress. Please end the call and try again.";
    public static String ALERTDIALOG_SIGNOUT_WHEN_ACTIVE_CM_CALL="You cannot sign out while a ConnectMe session is in progress. Please leave the session and try again.";

    /* Start***********To Display Smartbox Operation's Alert Messages*********************** */
    public static final String WS_ACROSS_ACCOUNT_ALTER="You cannot place a call to this user as they do not have a valid DID or cellphone.";
    /* End***********To Display Smartbox Operation's Alert Messages*********************** */

    public static final String WS_FORGOT_PASSWORD_SUCCESS_ALTER="If you have entered a UserName/ Verified Email Id, you should receive an email with a link to complete your password reset";
    /**
     * From here the fields are final and hold literals, so the compiler copies their values into
     * each class that reads them; a change to the text takes effect only in classes compiled again
     * afterwards.
     */
    public static final String WS_FORGOT_PASSWORD_FAILED_ALTER="Please enter valid UserName / Verified Email Id";
    /**
     * The name of the setting is wrapped in single quotes inside the text, so no escaping is
     * needed here, unlike the double quotes in the field below.
     */
    public static final String WS_CALL_MONITOR_ALERT="Sorry! The Phone you selected in 'Call Monitor From' is not registered. Please contact your account Administrator.";
    public static final String SAVE_SUCCESS_ALERT="Saved successfully";
    public static final String DELETE_SUCCESS_ALERT="Deleted successfully";
    public static final String SAVE_FAILED_ALERT="Save failed";
    public static final String DELETE_FAILED_ALERT="Delete failed";
    /**
     * The Java escapes turn into the displayed list \/:*?|"<>| where the doubled backslash shows
     * as one backslash and \" shows as a plain double quote.
     */
    public static final String FILE_NAME_RESTRICTION="The following characters are not supported: \\/:*?|\"<>|";
    /**
     * Shown for the empty-name case, kept apart from the character rule above so each failure gets
     * its own message.
     */
    public static final String FILE_NAME_RESTRICTION_FOR_EMPTY="Filename should not be empty";
    /**
     * A short generic network message with no detail about which request failed.
     */
    public static final String WS_NO_NETWORK_ALTER="Please check your network connection.";
    /**
     * The escaped quotes make the setting name appear inside double quotes in the shown text.
     */
    public static final String WS_ALLOW_AGENT_LOGIN_LOGOUT_PER_QUEUES="This action cannot be performed because the \"Allow Agents to Login/Logout to Individual Queues\" setting is currently disabled at the account level.";

    /*Two Phase Auth*/
    public static String TWO_PHASE_ATUH_TEXT="<b>For your security, our service requires that all new devices (desktops, tablets, smartphones) be registered to the user prior to logging into our service!</b> This registration is only required once per new device. Once the device is registered, you can log in normally.<br><br>" +
            " AN EMAIL HAS BEEN SENT TO THE EMAIL ADDRESS ASSOCIATED WITH YOUR USER ID. PLEASE READ THAT EMAIL!<br><br>" +
            " Please enter the DEVICE VERIFICATION CODE contained in the email into the box below. @@@ <font color=\"#FF0000\">NOTE: The Device Verification Code <u>IS NOT YOUR PASSWORD!</u> It is contained in the email sent to you. <u><b>YOU ONLY GET 10 TRIES BEFORE THE DEVICE WILL BE AUTOMATICALLY BLOCKED!</b></u> The best way is to copy and paste the code into the box.</font> <br><br>Once a device is registered, you will not receive any more requests to register that device for your user credentials. " +
            "<br><br>If you did not receive the email, please contact customer support at "+WorldsmartConstants.COMPANY_PHONE_NUMBER1+" or "+WorldsmartConstants.COMPANY_PHONE_NUMBER2+".";
    /* Start***********To Display Native Call Alert Messages************************* */
    public static final String WS_NATIVE_CALL_RESTRICT_ALERT="You have an ongoing cellular call. Please end the cellular call to accept this call.";
    /**
     * Both emergency messages are final literals, so they are copied into their readers at compile
     * time like the other final fields.
     */
    public static final String WS_EMERGENCY_CONTACTS_RESTRICT_ALERT="911 service is not available from this screen. Use the Dialpad to dial 911.";
    public static final String WS_EMERGENCY_SMS_RESTRICT_ALERT="Sending an SMS to 911 is not supported.";
    /* End***********To Display Native Call Alert Messages************************* */

    public static final String WS_FAX_HEADER="All Fax Groups/Individual Fax";


    /**
     * Title that goes with the agreement body in the next field.
     */
    public static String ALERTDIALOG_TITLE_EUSA="End User Service Agreement (EUSA)";
    /**
     * The text is HTML with bold, underline, line breaks and a link, so it must go through an
     * HTML-aware renderer such as Html.fromHtml to show its formatting; shown as plain text the
     * tags appear literally. The company name and the link target come from WorldsmartConstants
     * and are joined in when this class is initialized, so changing those constants later at run
     * time does not change this text.
     */
    public static String EUSA = "<b><u>NO EMERGENCY COMMUNICATIONS</b></u> <br>LICENSEE (AS DEFINED BELOW) ACKNOWLEDGES THAT THE SOFTWARE (AS DEFINED IN THE EUSA) IS NOT DESIGNED OR INTENDED FOR USE TO CONTACT, OR COMMUNICATE WITH, ANY POLICY AGENCY, FIRE DEPARTMENT, AMBULANCE SERVICE, HOSPITAL OR ANY OTHER EMERGENCY SERVICE OF ANY KIND. THE SOFTWARE DOES NOT SUPPORT CALLS TO \"911,\" POISON CONTROL CENTERS OR TO ANY OTHER EMERGENCY NUMBER AVAILABLE IN YOUR COMMUNITY. COMPANY (DEFINED BELOW) DISCLAIMS ANY EXPRESS OR IMPLIED WARRANTY OF FITNESS FOR SUCH USES. <br><br><b>End User Service Agreement</b><br>  "+ WorldsmartConstants.COMPANY_NAME+" (\"Company\") is willing to license the Software, related documentation, and any other material or information relating to such software provided by Company to you (personally and/or on behalf of your employer, as applicable) (\"Licensee\") ONLY IF YOU ACCEPT ALL OF THE TERMS IN THIS [END USER SERVICE AGREEMENT (\"EUSA\")] (Make this a http URL link to our EUSA agreement). Company is not willing to make the Software available under any other terms or subject to any other conditions. <br><br>BEFORE YOU CHOOSE THE \"I AGREE\" BUTTON AT THE BOTTOM OF THIS WINDOW, CAREFULLY READ THE <a href="+ WorldsmartConstants.PRIVACY_POLICY_URL+ "><b>[TERMS AND CONDITIONS OF THIS EUSA]</b></a>. BY CHOOSING THE \"I AGREE\" BUTTON YOU ARE (1) REPRESENTING THAT YOU ARE OVER THE AGE OF 18 AND HAVE THE CAPACITY AND AUTHORITY TO BIND YOURSELF AND YOUR EMPLOYER, AS APPLICABLE TO THE TERMS OF THIS EUSA AND (2) CONSENTING ON BEHALF OF YOURSELF AND/OR AS AN AUTHORIZED REPRESENTATIVE OF YOUR EMPLOYER, AS APPLICABLE, TO BE BOUND BY THIS EUSA. IF YOU DO NOT AGREE TO ALL OF THE TERMS AND CONDITIONS OF THIS EUSA, OR DO NOT REPRESENT THE FOREGOING, CHOOSE THE \"I DECLINE\" BUTTON, IN WHICH CASE YOU WILL NOT AND MAY NOT RECEIVED, INSTALL OR USE THE SOFTWARE. <br>Any other user of the Software other than pursuant to the terms of this EUSA is a violation of U.S. and international copyright laws and conventions.?";

    /* Start*********************Smart Streams Alert********************* */

    public static String WS_PUBLIC_TEAM_CREATE_CONTRI_DISABLE_CONFIRMATION_ALERT="You are creating a PUBLIC TEAM with Team Stream Contributor Attribute disabled. The Team Name will not be visible-to/searchable-by ANY "+ WorldsmartConstants.PRODUCT_NAME_UPPER+" USER IN ANY COMPANY/ACCOUNT!. Click OK to create a Public team agreeing to the public team rules and guidelines";
    /**
     * Same idea as the public-team alerts around it but for a company team, whose name the text
     * says is visible within the account only.
     */
    public static String WS_COMPANY_TEAM_CREATE_CONFIRMATION_ALERT="You are creating a COMPANY TEAM. The Team name will be visible-to/searchable-by everyone in your Account/Company!  Are you sure you want to create this team ?";
    /**
     * The \n puts the WARNING sentence on its own line when shown in a view that honours newlines.
     * The product name from WorldsmartConstants is fixed into the text when this class is
     * initialized.
     */
    public static String WS_PUBLIC_TEAM_CREATE_CONFIRMATION_ALERT="You are creating a PUBLIC TEAM. \nWARNING: The Team name will be visible-to/searchable-by ANY "+ WorldsmartConstants.PRODUCT_NAME_UPPER+" USER IN ANY COMPANY/ACCOUNT!   Click OK to create a public team agreeing to the public team rules and guidelines";
    /**
     * The same words close the public-team confirmation alerts in this group and the
     * change-to-public messages further down, so edits to this phrase and to those endings need to
     * match.
     */
    public static String WS_PUBLIC_TEAM_LINE="agreeing to the public team rules and guidelines";
    public static String ALERTDIALOG_TITLE_MADMAUTH="Enter Password";
    public static String ALERTDIALOG_TITLE_ATTACHMENTS="UCC Attachments";
    public static String ALERTDIALOG_TITLE_DEVICEREGISTRATION="Device Registration";
    /**
     * Message that goes with the Device Registration title just above.
     */
    public static String ALERTDIALOG_MESSAGE_DEVICEREGISTRATOIN="Please Enter Registration Code.";
    public static String ALERTDIALOG_TITLE_DELETE="Delete";
    public static String ALERTDIALOG_MESSAGE_DISPLAYSETTINGS="User setting saved successfully.";
    public static String ALERTDIALOG_MESSAGE_PSTN_CTCSETTINGS="Please enter phone number.";
    public static String ALERTDIALOG_MESSAGE_SAVECTCSETTINGS="CTC settings saved successfully.";
    /**
     * Ends in "to " so the new plan name can be appended, for example this field + "Office Hours"
     * reads "Call Forward Plan updated successfully to Office Hours".
     */
    public static String ALERTDIALOG_MESSAGE_CALL_FORWARD_SAVE = "Call Forward Plan updated successfully to ";
    public static String ALERTDIALOG_MESSAGE_EXIT_SREAM= "Are you sure you want to exit?";
    /**
     * This title and the next one are the Connect dialog titles for an error and for leaving the
     * session.
     */
    public static String ALERTDIALOG_TITLE_CM_ERROR ="Connect Alert" ;
    public static String ALERTDIALOG_TITLE_CM_EXIT = "Connect Exit";

    /* End***********To Display Smart Streams Alert********************* */

    public static final String ALERTDIALOG_CM_SESSION_ALREADY_EXISTS_MSG = "Connect session cannot be initiated as there is another session already running. Please close the already running session to initiate a new session.";
    /**
     * Positional format pattern: String.format(this field, name) puts the name where %1$s is, for
     * example a name of "Host" gives "Host request's to share the screen."
     */
    public static final String ALERTDIALOG_CM_SCREEN_SHARE_REQUEST = "%1$s request's to share the screen.";
    /**
     * %1$d needs an integer argument; String.format(this field, 3) gives "3 member's are
     * requesting to share the screen.", and passing a non-integer makes String.format throw
     * IllegalFormatConversionException.
     */
    public static final String ALERTDIALOG_CM_MULTIPLE_SCREEN_SHARE_REQUEST = "%1$d member's are requesting to share the screen.";
    /**
     * The two literals are joined into one value, so the field holds "Are you sure you want to
     * delete the selected Connect # session?".
     */
    public static String ALERTDIALOG_MESSAGE_DELETE_CM_SESSION= "Are you sure you want to delete the selected Connect #"+" session?";
    public static String ALERTDIALOG_MESSAGE_PINNUMBER = "Please enter Passcode.";
    /**
     * The digit count appears only in this text; no field here holds the number 6 as a value.
     */
    public static String ALERTDIALOG_MESSAGE_PINNUMBER_DIGIT = "Please enter a 6 digit number as Passcode.";
    /**
     * Holds the same text as ALERTDIALOG_CM_MANAGE_MEDIA below; they are separate fields, so
     * editing one does not change the other.
     */
    public static String ALERTDIALOG_MESSAGE_CM_MIDEA="Please select atleast one Session Initiation Mode to continue.";
    /**
     * Ends with a space, so an address list can be appended directly, for example this field +
     * "a@b" reads "Invalid Email Id(s) a@b".
     */
    public static String ALERTDIALOG_MESSAGE_INVALIDEMAIL_ADDRESS = "Invalid Email Id(s) ";

    //connectme alert
    public static String ALERTDIALOG_MESSAGE_EXISTED_EMAIL_ADDRESS = "Already existing email address";
    public static String ALERTDIALOG_TITLE_INVALID_SESSION = "Connect Session";
    /**
     * Ends in a trailing space after the question mark, which is shown as-is if the text is
     * displayed alone.
     */
    public static String ALERTDIALOG_TITLE_INVALID_SESSION_MESSAGE = "You are accessing the Connect scheduled URL at a time other than the scheduled time. Do you wish to continue? ";
    public static String ALERTDIALOG_MESSAGE_CM_VALIDATE_DATE = "End date shouldn't be less than the Start date.";
    public static String ALERTDIALOG_MESSAGE_CM_VALIDATE_DATE_TIME = "Please enter valid end date and end time.";
    /**
     * The Save, Start and Create pairs that follow each match a title with its "Sorry!!!" message,
     * and are shown together.
     */
    public static String ALERTDIALOG_MESSAGE_SAVE_FAILED_TITLE ="Connect Session Save Failed";
    public static String ALERTDIALOG_MESSAGE_START_FAILED_TITLE ="Connect Session Start Failed";
    public static String ALERTDIALOG_MESSAGE_SAVE_FAILED_MSG ="Sorry!!! Unable to save the Connect session. Please try again.";
    /**
     * Same text as ALERTDIALOG_MESSAGE_CONNECETME_START_ALERT_MSG below, held in a separate field
     * with its own title.
     */
    public static String ALERTDIALOG_MESSAGE_START_FAILED_MSG = "Sorry!!! Unable to start the Connect session. Please try again.";
    public static String ALERTDIALOG_MESSAGE_CREATE_FAILED_TITLE ="Connect Session Creation Failed";
    public static String ALERTDIALOG_MESSAGE_CREATE_FAILED_MSG = "Sorry!!! Unable to show Connect session creation page. Please try again.";
    /**
     * Names with CONNECETME are kept as they are; the ERROR, DELETE and START pairs each join a
     * title with its message.
     */
    public static String ALERTDIALOG_MESSAGE_CONNECETME_ERROR_TITLE ="Invalid Input";
    public static String ALERTDIALOG_MESSAGE_CONNECETME_ERROR_ALERT_MSG ="Please enter valid date and time.";
    public static String ALERTDIALOG_MESSAGE_CONNECETME_DELETE_TITLE ="Connect Session Delete";
    public static String ALERTDIALOG_MESSAGE_CONNECETME_DELETE_ALERT_MSG = "Sorry!!! Unable to delete the Connect session. Please try again.";
    public static String ALERTDIALOG_MESSAGE_CONNECETME_START_TITLE ="Connect Session Starting Failed";
    /**
     * Same wording as ALERTDIALOG_MESSAGE_START_FAILED_MSG above; editing one leaves the other
     * unchanged.
     */
    public static String ALERTDIALOG_MESSAGE_CONNECETME_START_ALERT_MSG = "Sorry!!! Unable to start the Connect session. Please try again.";

    //connectme toast
    public static String TOASTMESSAGE_ONSAVE_CONNECTME_SCHEDULED ="Connect Scheduled Session Saved Successfully";
    /**
     * Pairs with the scheduled-session toast above: one for scheduled sessions, this one for
     * anytime sessions.
     */
    public static String TOASTMESSAGE_ONSAVE_CONNECTME_ADHOC ="Connect Anytime Session Saved Successfully";

    //Moderator status alert
    public static String ALERTDIALOG_TITLE_NO_MODERATOR_SESSION_ALREADY_RUNNING  ="There is an ACTIVE SESSION going on right now. Do you still want to join? ";
    /**
     * Ends with a question, so it fits a dialog that offers the user a choice of exiting or
     * staying.
     */
    public static String ALERTDIALOG_CM_NO_MODERATOR_SESSION_EXIT = "This is a Join Without Moderator session. Do you want to exit and leave the session going?";

    //Copy url user alert
    public static String TOASTMESSAGE_COPYURLUSER_CONNECTME ="Validating user. Please wait...";
    /**
     * Shown after the validation toast just above when the check cannot be completed.
     */
    public static String ALERTDIALOG_COPYURLUSER_FAILED_MSG ="Sorry!!! Unable to validate. Please try again.";

    /**
     * Close to ALERTDIALOG_MESSAGE_PINNUMBER but with no closing period, so the two are separate
     * strings that differ in that one character.
     */
    public static String ENTER_PIN="Please enter Passcode";
    public static String ENTER_CORRECT_PIN="Please enter correct Passcode";
    /**
     * Meant to be joined with a day number and the next field: this field + "31 " + the next field
     * gives "Some months have fewer than 31 days. For these months, ..."; the number must carry
     * its own trailing space because the next field starts straight with "days".
     */
    public static String ALERTDIALOG_MESSAGE_MONTHLY_RECURRENCE_PATTERN_ONE ="Some months have fewer than ";
    public static String ALERTDIALOG_MESSAGE_MONTHLY_RECURRENCE_PATTERN_TWO ="days. For these months, the occurrence will fall on the last day of the month.";
    /**
     * Shown when the end date is not after the start date; the next field covers the case where no
     * end date was chosen at all.
     */
    public static String ALERTDIALOG_MESSAGE_RECURRENCE_ENDDATE="End date must be greater than start date.";
    public static String ALERTDIALOG_MESSAGE_RECURRENCE_ENDDATE_ENTER="Please select the end date.";

    /*Alertdialog on native call*/
    public static String NATIVE_CALL_ALTERT = "Couldn't make call while on native call";
    /**
     * Duplicate text of ALERTDIALOG_MESSAGE_CM_MIDEA; changing one leaves the other as it was.
     */
    public static String ALERTDIALOG_CM_MANAGE_MEDIA = "Please select atleast one Session Initiation Mode to continue.";
    /**
     * Identical to ALERTDIALOG_CM_SESSION_ERROR_MSG, including the space before the question mark
     * and the trailing space.
     */
    public static String ALERTDIALOG_CM_SESSION_EXIT ="Are you sure you want to exit from Connect session ? ";
    public static String ALERTDIALOG_CM_SESSION_CLOSE = "Are you sure you want to close all Connect Media?";
    /**
     * Ends in "through " so the route or number can be appended, for example this field + "Mobile"
     * reads "Your call is initiating through Mobile".
     */
    public static String ALERTDIALOG_CALL_INITIATING_THROUGH = "Your call is initiating through ";
    /* To check modertor when exit the media */
    public static String ALERTDIALOG_CM_SESSION_CLOSE_WITH_MEDIA_ALERT = "Are you sure you want to Exit the " ;
    public static String ALERTDIALOG_MODERATOR_JOIN_STATUS_REQUEST_FAILED = "Sorry!!! Unable to get the join status of Moderator. Please try again.";

    /**
     * A progress toast; its trailing "..." shows that a check is still running.
     */
    public static String TOASTMESSAGE_CM_MORERATOR_CONNECTIVITY = "Verifying moderator connectivity ...";
    /*	    Non-Ws user toast */
    public static String ALERTDIALOG_CM_SESSION_ERROR_MSG ="Are you sure you want to exit from Connect session ? ";
    /**
     * Title text for the failed join; the next field is the longer message that goes with it.
     */
    public static String ALERTDIALOG_MESSAGE_NON_WS_USER_JOIN_FAILED ="Authentication failed for Connect session";
    public static String ALERTDIALOG_MESSAGE_NON_WS_USER_JOIN_FAILED_MSG ="Sorry!!! Non-WS User Authentication failed for Connect session. Please try again.";

    /**
     * Shown when a Connect session is already joined, and the next field when the viewer is the
     * session's own Moderator.
     */
    public static String ALERTMESSAGE_ALREADY_RUNNING_CONNECTME_SESSION ="You are already connected on a Connect session.";
    public static String ALERTMESSAGE_OWN_CONNECTME_SESSION = "You cannot view your own session as you are the Moderator.";
    /**
     * Same requirement as the two "at least one Session Initiation Mode" fields, worded for media
     * selection.
     */
    public static String ALERTDIALOG_CM_SESSION_SELECT_MEDIA = "Please select at least one media.";

    /* Start***********Smart Streams Properties********************* */
    public static String ALERTDIALOG_TITLE_TEAM_PROPERTY_CHANGE = "Team Property Change";
    /**
     * Title for the team creation dialog, alongside the property-change title just above.
     */
    public static String ALERTDIALOG_TITLE_TEAM_PROPERTY_CREATE = "Create Team";
    /**
     * The two literals are joined with a \n so the WARNING sentence begins on a new line; the same
     * two-part shape is used by the company and public versions that follow.
     */
    public static String ALERTDIALOG_TEAM_PROPERTY_CHANGE_PRIVATE_TO_DISPLAY_MESSAGE =  "You are changing the stream type from Private to Display. The Display Team Stream will only be visible and searchable by you." +
            "\nWARNING!  ALL PRIOR CONTENT IN THIS STREAM WILL BE DELETED!  ARE YOU SURE YOU WANT TO DO THIS?";
    public static String ALERTDIALOG_TEAM_PROPERTY_CHANGE_COMPANY_TO_DISPLAY_MESSAGE = "You are changing the stream type from Company to Display. The Display Team Stream will only be visible and searchable by you." +
            "\nWARNING!  ALL PRIOR CONTENT IN THIS STREAM WILL BE DELETED!  ARE YOU SURE YOU WANT TO DO THIS?";
    public static String ALERTDIALOG_TEAM_PROPERTY_CHANGE_PUBLIC_TO_DISPLAY_MESSAGE = "You are changing the stream type from Public to Display. The Display Team Stream will only be visible and searchable by you." +
            "\nWARNING!  ALL PRIOR CONTENT IN THIS STREAM WILL BE DELETED!  ARE YOU SURE YOU WANT TO DO THIS?";
    /**
     * The change-to-Private messages share one shape and differ only in the old stream type they
     * name, so a wording change is usually needed in all of them.
     */
    public static String ALERTDIALOG_TEAM_PROPERTY_CHANGE_DISPLAY_TO_PRIVATE_MESSAGE =  "You are changing the Stream type from Display to Private. A Private Team will be created containing all Display Team Members. The Private Team Stream Name (not the content) will be visible and searchable only by the Team Members.";
    public static String ALERTDIALOG_TEAM_PROPERTY_CHANGE_COMPANY_TO_PRIVATE_MESSAGE = "You are changing the Stream type from Company to Private. A Private Team will be created containing all Company Team Members. The Private Team Stream Name (not the content) will be visible and searchable only by the Team Members.";
    public static String ALERTDIALOG_TEAM_PROPERTY_CHANGE_PUBLIC_TO_PRIVATE_MESSAGE = "You are changing the Stream type from Public to Private. A Private Team will be created containing all Public Team Members. The Private Team Stream Name (not the content) will be visible and searchable only by the Team Members.";
    public static String ALERTDIALOG_TEAM_PROPERTY_CHANGE_DISPLAY_TO_COMPANY_MESSAGE = "You are changing the Stream type from Display to Company. A Company Team will be created containing all Display Team Members that are within your Account. The Company Team Stream Name (not the content) will be visible and searchable by all users in your Account.";
    public static String ALERTDIALOG_TEAM_PROPERTY_CHANGE_PRIVATE_TO_COMPANY_MESSAGE = "You are changing the Stream type from Private to Company. A Company Team will be created containing all Private Team Members that are within your Account. The Company Team Stream Name (not the content) will be visible and searchable by all users in your Account.";
    /**
     * Differs from the other change-to-Company texts by saying that ONLY members inside the
     * account are carried over.
     */
    public static String ALERTDIALOG_TEAM_PROPERTY_CHANGE_PUBLIC_TO_COMPANY_MESSAGE = "You are changing the Stream type from Public to Company.  A Company Team will be created containing ONLY Public Team Members that are within your Account. The Company Team Stream Name (not the content) will be visible and searchable by all users in your account.";
    /**
     * The product name is joined in when this class is initialized; each change-to-Public message
     * ends with the same rules phrase held in WS_PUBLIC_TEAM_LINE.
     */
    public static String ALERTDIALOG_TEAM_PROPERTY_CHANGE_DISPLAY_TO_PUBLIC_MESSAGE = "You are changing the Stream type from Display to Public.  A Public Team will be created containing all Display Team Members. The Public Team Stream Name (not the content) will be visible and searchable by all " + WorldsmartConstants.PRODUCT_NAME+" users in any Account. Click Yes to change Team Stream Type to Public agreeing to the public team rules and guidelines";
    /**
     * The CONTRI_DISABLE variant says the team name will not be visible or searchable, the reverse
     * of the message just above.
     */
    public static String ALERTDIALOG_TEAM_PROPERTY_CHANGE_DISPLAY_TO_PUBLIC_CONTRI_DISABLE_MESSAGE = "You are changing the Stream type from Display to Public with Team Stream Contributor Attribute disabled.  A Public Team will be created containing all Display Team Members. The Public Team Stream Name will not be visible and searchable by any " + WorldsmartConstants.PRODUCT_NAME+" users in any Account. Click Yes to change Team Stream Type to Public agreeing to the public team rules and guidelines";
    public static String ALERTDIALOG_TEAM_PROPERTY_CHANGE_PRIVATE_TO_PUBLIC_MESSAGE = "You are changing the Stream type from Private to Public.  A Public Team will be created containing all Private Team Members. The Public Team Stream Name (not the content) will be visible and searchable by all " + WorldsmartConstants.PRODUCT_NAME+" users in any Account. Click Yes to change Team Stream Type to Public agreeing to the public team rules and guidelines";
    public static String ALERTDIALOG_TEAM_PROPERTY_CHANGE_PRIVATE_TO_PUBLIC_CONTRI_DISABLE_MESSAGE = "You are changing the Stream type from Private to Public with Team Stream Contributor Attribute disabled. A Public Team will be created containing all Private Team Members. The Public Team Stream Name will not be visible and searchable by all " + WorldsmartConstants.PRODUCT_NAME+" users in any Account. Click Yes to change Team Stream Type to Public agreeing to the public team rules and guidelines";
    public static String ALERTDIALOG_TEAM_PROPERTY_CHANGE_COMPANY_TO_PUBLIC_MESSAGE = "You are changing the Stream type from Company to Public.  A Public Team will be created containing all Company Team Members. The Public Team Stream Name (not the content) will be visible and searchable by all " + WorldsmartConstants.PRODUCT_NAME+" users in any Account. Click Yes to change Team Stream Type to Public agreeing to the public team rules and guidelines";
    public static String ALERTDIALOG_TEAM_PROPERTY_CHANGE_COMPANY_TO_PUBLIC_CONTRI_DISABLE_MESSAGE = "You are changing the Stream type from Company to Public with Team Stream Contributor Attribute disabled.  A Public Team will be created containing all Company Team Members. The Public Team Stream Name will not be visible and searchable by any " + WorldsmartConstants.PRODUCT_NAME+" users in any Account. Click Yes to change Team Stream Type to Public agreeing to the public team rules and guidelines";

    /**
     * The Temporary-to-other messages repeat the pattern of the earlier property-change texts,
     * with Temporary named as the old stream type.
     */
    public static String ALERTDIALOG_TEAM_PROPERTY_CHANGE_TEMP_TO_DISPLAY_MESSAGE =  "You are changing the stream type from Temporary to Display. The Display Team Stream will only be visible and searchable by you.WARNING! ALL PRIOR CONTENT IN THIS STREAM WILL BE DELETED! ARE YOU SURE YOU WANT TO DO THIS?";
    public static String ALERTDIALOG_TEAM_PROPERTY_CHANGE_TEMP_TO_PRIVATE_MESSAGE =  "You are changing the stream type from Temporary to Private. A Private Team will be created containing all Temporary Team Members. The Private Team Stream Name (not the content) will be visible and searchable only by the Team Members. ARE YOU SURE YOU WANT TO DO THIS?";
    public static String ALERTDIALOG_TEAM_PROPERTY_CHANGE_TEMP_TO_COMPANY_MESSAGE ="You are changing the Stream type from Temporary to Company.  A Company Team will be created containing all Temporary Team Members that are within your Account. The Company Team Stream Name (not the content) will be visible and searchable by all users in your account.";
    /**
     * Built with the product name when the class is initialized, like the other change-to-Public
     * messages, and ends with the same rules phrase.
     */
    public static String ALERTDIALOG_TEAM_PROPERTY_CHANGE_TEMP_TO_PUBLIC_MESSAGE = "You are changing the Stream type from Temporary to Public.  A Public Team will be created containing all Temporary Team Members. The Public Team Stream Name (not the content) will be visible and searchable by all " + WorldsmartConstants.PRODUCT_NAME+" users in any Account. Click Yes to change Team Stream Type to Public agreeing to the public team rules and guidelines";
    public static String ALERTDIALOG_TEAM_PROPERTY_CHANGE_TEMP_TO_PUBLIC_CONTRI_DISABLE_MESSAGE = "You are changing the Stream type from Temporary to Public with Team Stream Contributor Attribute disabled.  A Public Team will be created containing all Temporary Team Members. The Public Team Stream Name will not be visible and searchable by any " + WorldsmartConstants.PRODUCT_NAME+" users in any Account. Click Yes to change Team Stream Type to Public agreeing to the public team rules and guidelines";

    /* End***********Smart Streams Properties********************* */
    public static String ALERTDIALOG_TEAM_AUTOMATIC_CREATE_CONFIRMATION_MSG = "With this action all users in the account are automatically added to the Team. Are you sure you want to create a Company (Automatic) team? ";
    /**
     * Differs from the previous field only in that it asks about changing the team property rather
     * than creating a team.
     */
    public static String ALERTDIALOG_TEAM_AUTOMATIC_CHANGE_CONFIRMATION_MSG = "With this action all users in the account are automatically added to the Team. Are you sure you want to change the team property to a Company (Automatic) team? ";

    /* Start***********User should get alert if no change in stream properties********************* */
    public static String ALERTDIALOG_TEAM_PROPERTY_NO_CHANGE_MESSAGE = "There is no change in team property. Please try again";
    /* End***********User should get alert if no change in stream properties********************* */


    /* Start***********allow only "Admin" to exit from group********************* */
    public static String ALERTDIALOG_TEAM_EXIT_FROM_TEAM_IF_ONLY_YOU_ARE_ADMIN ="You cannot exit this team. Please make any other person as Admin of this team to exit the team.";
    /**
     * Used for a company team when the leaving member is the last one; the message above covers
     * the case where the user is the only Admin.
     */
    public static String ALERTDIALOG_TEAM_EXIT_FROM_TEAM_IF_ONLY_YOU_ARE_ADMIN_COMPANY_TEAM ="You are the last member of this team, exiting the team will delete the team. Are you sure you want to continue?";
    /* End***********allow only "Admin" to exit from group********************* */

    /* Start***********Company or public team search error alert********************* */
    public static String ALERTDIALOG_TITLE_SEARCH_TEAM_ERROR ="Team Search Error";
    /**
     * Body for the Team Search Error title just above.
     */
    public static String ALERTDIALOG_SEARCH_TEAM_ERROR_REQUEST_FAILED = "Sorry!!! Unable to search Company and Public team from server. Please try again.";
    /* End***********Company or public team search error alert********************* */


    /* Start***********Full site Force Logout********************* */
    public static String ALERTDIALOG_FORCE_FULLY_LOGOUT = "You are force logged out of "+ WorldsmartConstants.PRODUCT_NAME+".";
/* End***********Full site Force Logout********************* */

    /*If user is deleted from the account*/
    public static String ALERTDIALOG_USER_DELETED_FROM_ACCOUNT ="The account Admin deleted you from this account. Please contact account Admin for more information.";
    /**
     * A general retry message whose name ties it to the copy-URL flow; the text itself names no
     * particular operation.
     */
    public static String ALERTDIALOG_COPYURLUSER_FAILED_MSG_DUE_TO_API_HANDLER = "The operation could not be performed due to an internal server error. Please retry.";

    /**
     * Begins with a space and a newline, so when appended after another sentence the hang-up
     * warning starts on a new line.
     */
    public static String ALERTDIALOG_CM_SESSION_CLOSE_EXISTING_SESSION_AND_ACCEPT_NEW_CM_REQUEST =   " \n Accepting this Connect request will hang-up the ongoing Connect session.";
    /**
     * This field and the next share a sentence and differ only in what the native call blocks:
     * joining a Connect session or starting or joining a Live Stream.
     */
    public static String ALERTDIALOG_CM_SESSION_WHILE_YOU_ARE_IN_NATIVE_CALL =  "You are already connected on a native phone call. Please hang-up the connected call to join the Connect session.";
    public static String ALERTDIALOG_LIVESTREAM_WHILE_YOU_ARE_IN_NATIVE_CALL = "You are already connected on a native phone call. Please hang-up the connected call to start/join the Live Stream.";

    // "System default" is only offered above API 28
        public static final CharSequence [] WS_THEME_CHOICES = Build.VERSION.SDK_INT>28? new CharSequence[]{"System default","Light", "Dark"}
            :new CharSequence [] {"Light","Dark"};

	/*Start***************** Smart Box Related Alert Messages *****************************/
    public static String SEARCH_MSG="<b><font color='black'>all</font></b>:&#160;<font color='#bbbbbb'>messages</font></string>";
    /**
     * This is a search hint in HTML with a bold black keyword and grey example text. &#160; is a
     * non-breaking space, so the keyword and its hint stay together on one line. The other hints
     * below follow the same shape.
     */
    public static String SEARCH_MSG_FROM="<b><font color='black'>from</font></b>:&#160;<font color='#bbbbbb'>username</font></string>";
    public static String SEARCH_MSG_IN="<b><font color='black'>in</font></b>:&#160;<font color='#bbbbbb'>teams or stream contacts</font></string>";
    /**
     * The after, before and on hints all show the same yyyy-mm-dd example, so a change to the date
     * form shown needs all three edited.
     */
    public static String SEARCH_MSG_AFTER="<b><font color='black'>after</font></b>:&#160;<font color='#bbbbbb'>date (yyyy-mm-dd)</font></string>";
    public static String SEARCH_MSG_BEFORE="<b><font color='black'>before</font></b>:&#160;<font color='#bbbbbb'>date (yyyy-mm-dd)</font></string>";
    public static String SEARCH_MSG_ON="<b><font color='black'>on</font></b>:&#160;<font color='#bbbbbb'>date (yyyy-mm-dd)</font></string>";
	/*End*****************Smartbox Alert Messages *****************************/

	/*Start********** Delete Message From Two Way Chat *****************************/
    public static String ALERT_MESSAGE_DELETE_TITLE="Delete Message";
    /**
     * Title variant for items, used beside the message title just above with the same confirmation
     * body.
     */
    public static String ALERT_ITEM_DELETE_TITLE="Delete Item";
    /**
     * States that the delete cannot be undone, so the dialog is the last step before removal.
     */
    public static String ALERT_MESSAGE_DELETE="Are you sure you want to delete this entry/item? This action cannot be undone.";
	/*End********** Delete Message From Two Way Chat *****************************/

	/*Start********** Delete Team *****************************/
    public static String ALERT_TEAM_DELETE_TITLE="Delete";
    /**
     * Shown with the plain "Delete" title just above; the text warns that all team stream content
     * is removed as well.
     */
    public static String ALERT_TEAM_DELETE="WARNING! Deleting this Team will delete the Team and all Team stream content forever! Are you ABSOLUTELY sure you want to delete this Team?";

    public static String ALERT_TEAM_ARCHIVE_TITLE="Team Archive";
    /**
     * Explains the effect on search before asking for confirmation, so the user knows how to make
     * the team searchable again.
     */
    public static String ALERT_TEAM_ARCHIVE="Archived teams do NOT show up in team or content searches. The team must be unarchived to be searchable. Are you sure you want to Archive this Team?";

    /**
     * Ends with a space after "Team", so text appended to it forms the full title, for example
     * this field + "Hide" reads "Team Hide".
     */
    public static String ALERT_TEAM_HIDE_TITLE="Team ";
    public static String ALERT_TEAM_HIDE="Do you want to hide this team?";
    /*End********** Delete Team *****************************/

    /*Start********** Contacts *****************************/
    public static String ALERT_ENTER_ATLEAST_ONE_FILED ="Please enter at least one field to add the Contact";
    /**
     * Contains <b> tags, so it needs an HTML-aware renderer for the bold part; the product name is
     * joined in when this class is initialized.
     */
    public static String ALERT_CONTACT_TO_BE_ADDED_TO_OTHER_ACC="The contact(s) will be added to <b>Other "+ WorldsmartConstants.PRODUCT_NAME+" Contacts</b> as you have not selected any Team";
    public static String ALERT_SELECT_CARRIER="Please select carrier";
    public static String ALERT_ENTER_FNAME_LNAME="Please enter user's First Name or Last Name to create a contact";
    /**
     * Shown when contacts from another stream are picked for a Company team.
     */
    public static String ALERT_CANNONT_ADD_TO_STREAM="You selected other stream contact(s) and cannot be added to a Company team";
/*Start* Notification Screen**/

    public static String ALERTDIALOG_TITLE_RESET_NOTIFICATION="Reset";
    /**
     * Body for the Reset title just above; it warns that ALL customized stream settings go back to
     * the global ones.
     */
    public static String ALERTDIALOG_TITLE_RESET_NOTIFICATION_MSG="WARNING: This action will reset ALL customized stream notification settings back to following global notification settings!";

    public static String ALERTDIALOG_TITLE_MUTE_NOTIFICATION="Mute Notifications";
    /**
     * Shown when the mute window's start and end times are equal, which would leave a window of
     * zero length.
     */
    public static String ALERTDIALOG_TITLE_MUTE_NOTIFICATION_MSG="Start Time and End Time should not be same";
/*End* Notification Screen**/


/*Start* My buzz Screen**/
    public static String ALERTDIALOG_TITLE_ALREADY_EXIST = "Add participant(s)";
    public static String ALERTDIALOG_TITLE_ALREADY_EXIST_MESSAGE = "The email address entered already exist in this team.";
    /**
     * Begins in lowercase with no count, so it reads as a continuation of whatever is placed in
     * front of it, such as a list of addresses.
     */
    public static String ALERTDIALOG_TITLE_ALREADY_EXIST_WITH_OTHER_MESSAGE = "participant(s) already exist in this team. Tap OK to send invite to other email(s) entered.";
    public static String ALERTDIALOG_MESSAGE_EMPTY_EMAIL = "Please enter at least one email address.";
    /**
     * The limit of 50 is written into the text only; no field in this class holds it as a number.
     */
    public static String ALERTDIALOG_MESSAGE_EMAIL_ADDRESS_EXCESS_LIMIT = "You reached the maximum limit of 50 email Id(s) that can be entered.";
    public static String ALERTDIALOG_MESSAGE_EMAIL_ADDRESS_PRESENT = "The email address entered has already been added.";
    /**
     * Refers to the red border on invalid entries, so the entry screen must mark them that way for
     * the text to make sense.
     */
    public static String ALERTDIALOG_MESSAGE_INVALID_EMAIL_ID = "You entered invalid email id(s). Edit/remove email id(s) with red border to continue.";
    /**
     * Confirmation for removing a shared link, used with the Share Link title in the next field.
     */
    public static String ALERTDIALOG_SMARTBOX_LINK_DELETE="With this action, the content cannot be accessed using the link. Are you sure you want to remove link to this content?";
    public static String ALERTDIALOG_SMARTBOX_LINK = "Share Link";
/*End* My buzz screen**/

    public static String ALERTDIALOG_SELF_JOIN_FAILED = "Unable to complete your self join request. Please try again.";

    /**
     * Ends with a trailing space after "team.", and the next field ends with one too, which appear
     * in the shown text as they are.
     */
    public static String TOAST_MESSAGE_READ_ONLY_MEMBERS_VALIDATION  ="Please select member(s) to create a read-only team.";
    public static String TOAST_MESSAGE_READ_ONLY_MEMBERS_VALIDATION_NO_USERS  ="No member(s) to select. All the members are admins of this team. ";
    /**
     * Both admin-disabled toasts follow the same "Admin has disabled" form.
     */
    public static String TOAST_MESSAGE_DISABLE_COLLEAGUES_TEAM  ="Admin has disabled Colleagues team.";
    public static String TOAST_MESSAGE_DISABLE_COMPANY_AUTOMATIC_TEAM  ="Admin has disabled Company Automatic team(s).";

    /**
     * The 2MB limit lives only in this text; no numeric limit is defined here.
     */
    public static String ALERT_MMS_MESSAGE_SIZE_LIMIT_EXCEEDED ="Please upload MMS not exceeding 2MB in size.";
    /**
     * The \n puts the list of formats on its own line below the request.
     */
    public static String ALERT_MMS_MESSAGE_FILE_FORMAT_NOT_SUPPORTED ="Please upload file in following formats\n 3gp, amr, 3ga ,m4a, m4p ,m4b, m4r, mp3, wav, bmp, dib, gif, jpg, jpeg, png, h263, h264, mp4, m4v";
    public static String ALERT_MMS_TITLE ="SMS";
    /**
     * Shown with the Add to Favorites title in the field after it, telling the user that renaming
     * here leaves the source name unchanged.
     */
    public static String ALERT_FAVOURITE_MSG ="Editing name here does not change the name in source location";

    public static String ALERT_FAVOURITE_TITLE ="Add to Favorites";
    /**
     * Pairs with the generic "Alert" title in the next field.
     */
    public static String ALERT_UNFAVOURITE_MSG ="Are you sure you want to remove selected file/folder from favorites?";
    public static String ALERT_UNFAVOURITE_TITLE ="Alert";
    public static String TOAST_FAVOURITE_NAME_EMPTY ="Name Should Not Be Empty";
    /**
     * Shown when the user taps a call that was not started on this device.
     */
    public static String ACE_CALL_TAP_MESSAGE ="Cannot display call screen as this call is not initiated from this device.";
    public static String MOBILE_CALL_PREF_ALERT ="You do not have mobile call preferences. Please set your preferences and retry.";

    public static String ALERT_CAPTION_DELETE_TITLE ="Delete Caption";
    public static String ALERT_CAPTION_DELETE_MSG ="Are you sure you want to delete the caption? This action cannot be undone.";
    /**
     * This field and the next differ only in naming a caption or a message; both say the 'Delete
     * Message' option is disabled for the user.
     */
    public static String ALERT_CAPTION_DELETE_CAPTION_DISABLE ="You cannot remove complete caption as 'Delete Message' option is disabled for you. Please contact your account administrator.";
    public static String ALERT_CAPTION_DELETE_MSG_DISABLE ="You cannot remove complete message as 'Delete Message' option is disabled for you. Please contact your account administrator.";

    public static String ENTER_EMAIL="Please enter valid Email address";
    /**
     * Shown when the Dial to number and the From number are the same.
     */
    public static String ALERTDIALOG_MESSAGE_PSTN ="Dial to Number and From number must not be same";
    /**
     * Asks before turning off remote screen share and states that any share already running is
     * closed too.
     */
    public static String ALERT_DISABLE_SCREEN_SHARE ="With this action, remote viewer(s) in the session cannot initiate Connect Screen share. Also, current remote Screen share if any will be closed as well. Do you want to continue?";

    // Smartbox Download
    public static String TOAST_MESSAGE_DOWNLOADING = "item is downloading. See notification for details";
    /**
     * Pairs with the downloading toast just above; both point the user to the system notification
     * for details.
     */
    public static String TOAST_MESSAGE_DOWNLOADED  = "Item downloaded successfully. See notification for details";
}
