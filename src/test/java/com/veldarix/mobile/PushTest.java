package com.veldarix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.RemoteMessage;
import com.veldarix.mobile.bluetooth.BluetoothHandler;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.RecentChatHandler;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.notifications.PushNotifications;
import com.veldarix.mobile.service.ForeGroundServiceReceiver;
import com.veldarix.mobile.service.StreamsForeGroundService;
import com.veldarix.mobile.service.WSWebSocket;
import com.veldarix.mobile.softphone.SoftPhone;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.socket.SoftPhoneSocket;
import com.veldarix.mobile.streams.FCMIntentService;
import com.veldarix.mobile.streams.GcmBroadcastReceiver;
import com.veldarix.mobile.uiactivity.call.ConnectMeActivity;
import com.veldarix.stubserver.Push;
import com.veldarix.stubserver.Sip;
import com.veldarix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

/**
 * Background jobs: FCM pushes (the test plays Firebase: a RemoteMessage carrying what the server
 * replacement sends for each type goes to FCMIntentService.onMessageReceived), notifications, the
 * IM socket, network changes, Bluetooth, screen state and the keep-alive service.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private StubServer server;
    private Push push;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        server = LocalServer.start();
        push = server.push();
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
                    .setApplicationId("1:1:android:1").setProjectId("local").setApiKey("local").build());
        }
    }

    @After
    public void stop() throws Exception {
        SoftphoneTest.endProcess();
        server.stop();
    }

    private Driver bob() throws Exception {
        Driver app = Driver.signIn("bob@acme", "bob123");
        assertTrue(app.await("HomeActivity"));
        return app;
    }

    /** Firebase's part: hands the payload to the app's messaging service as a RemoteMessage. */
    private void deliver(Driver app, Map<String, String> payload) throws Exception {
        FCMIntentService service = Robolectric.buildService(FCMIntentService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("local@fcm.googleapis.com").setData(payload).build());
        app.settle();
    }

    /** The user leaves the app (home key): its process is no longer in the foreground. */
    private void background() {
        processImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
    }

    /** The app's process as the system ranks it (foreground, cached). */
    private void processImportance(int importance) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(context.getPackageName(), 1, new String[]{context.getPackageName()});
        info.importance = importance;
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }

    private Notification inbox() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(13);
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** The next start request of this service among those the app made; null if none. */
    private static Intent started(Class<?> service) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && service.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    private void until(Driver app, String what, BooleanSupplier condition) throws Exception {
        boolean held = app.until(condition::getAsBoolean);
        assertTrue(what + " (client connected " + WSWebSocket.getInstance().isConnected() + ", server online "
                + push.imOnline("bob@acme") + ")", held);
    }

    /** Settles until the condition holds, for at most rounds times app.until's 20 s (the app's own 20 s timeouts, on a loaded machine). */
    private static boolean until(Driver app, int rounds, Callable<Boolean> condition) throws Exception {
        boolean held = false;
        for (int i = 0; i < rounds && !held; i++) held = app.until(condition);
        return held;
    }

    private static String notified() {
        return PushNotifications.getInstance().fetchNotificationList().toString();
    }

    @Test
    public void chatPushInTheBackgroundNotifiesAndOpensTheConversation() throws Exception {
        Driver app = bob();
        background();
        Map<String, String> first = push.chat("alice@acme", "bob@acme", "lunch at noon?");
        deliver(app, first);
        Notification n = inbox();
        assertNotNull("no notification for the chat push", n);
        assertTrue(text(n), text(n).contains("lunch at noon?"));
        Map<String, String> second = push.chat("alice@acme", "bob@acme", "or at one");
        deliver(app, second);
        assertEquals(2, PushNotifications.getInstance().fetchNotificationList().length());
        // the same message pushed twice is shown once
        deliver(app, second);
        assertEquals(2, PushNotifications.getInstance().fetchNotificationList().length());

        // dismissing the notification is remembered (NotificationDeleteReceiver)
        inbox().deleteIntent.send();
        app.settle();
        assertEquals(2, WSSharePreferences.getInstance().getIntParam("key_fore_ground_service_last_msg_count"));
        assertTrue(WSSharePreferences.getInstance().getBoolParam("key_fore_ground_service_stopped_by_user"));

        // read elsewhere: the conversation's notifications go
        deliver(app, push.read("bob@acme", second.get("sid"), second.get("smsgid")));
        assertEquals(0, PushNotifications.getInstance().fetchNotificationList().length());

        // a tap on the next message's inbox notification (id 13) opens the app on that conversation
        deliver(app, push.chat("alice@acme", "bob@acme", "see you there"));
        inbox().contentIntent.send();
        assertTrue(app.await("StreamsActivity"));
        assertEquals(first.get("sid"), app.current().getIntent().getStringExtra("sid"));
        assertTrue(app.until(() -> Driver.showsPart(app.current().getWindow().getDecorView(), "Alice")));
    }

    @Test
    public void editAndDeleteElsewhereChangeTheNotification() throws Exception {
        Driver app = bob();
        background();
        Map<String, String> chat = push.chat("alice@acme", "bob@acme", "meet at 3");
        deliver(app, chat);
        deliver(app, push.update("bob@acme", chat.get("sid"), chat.get("smsgid"), "meet at 4"));
        // the notification's display text ("msg") is the edited one
        assertEquals("meet at 4", PushNotifications.getInstance().fetchNotificationList().getJSONObject(0).getString("msg"));
        deliver(app, push.delete("bob@acme", chat.get("sid"), chat.get("smsgid")));
        assertEquals(notified(), 0, PushNotifications.getInstance().fetchNotificationList().length());
    }

    @Test
    public void pushesForTheRunningAppOrAnotherUserOrOfUnknownTypeShowNothing() throws Exception {
        Driver app = bob();
        // a chat push while the app is in front is left to the IM socket
        deliver(app, push.chat("alice@acme", "bob@acme", "seen live"));
        assertNull(inbox());
        background();
        deliver(app, push.chat("bob@acme", "alice@acme", "not for bob"));
        Map<String, String> unknown = push.chat("alice@acme", "bob@acme", "odd");
        unknown.put("type", "somethingnew");
        deliver(app, unknown);
        assertNull(inbox());
        assertEquals(0, PushNotifications.getInstance().fetchNotificationList().length());
    }

    @Test
    public void voicemailAndFaxNotifyAndAMissedCallIsClearedWithTheCallersNotifications() throws Exception {
        Driver app = bob();
        background();
        // a caller with no CNAM entry (sid "0"): shown, then cleared with the caller's notifications
        deliver(app, push.missedCall("alice@acme", "bob@acme"));
        deliver(app, push.voicemail("alice@acme", "bob@acme"));
        deliver(app, push.fax("+15550400001", "bob@acme"));
        String list = notified();
        assertEquals(list, 2, PushNotifications.getInstance().fetchNotificationList().length());
        assertTrue(list, list.contains("\"message\":\"Voicemail\"") && list.contains("\"message\":\"Fax\"") && list.contains("+15550400001"));
        assertNotNull(inbox());
    }

    @Test
    @Config(shadows = SignInTest.FirebaseIssuesToken.class,
            instrumentedPackages = {"com.google.android.gms.common", "com.google.firebase.messaging"})
    public void callPushRingsOnceAndADeclineElsewhereEndsItAndTheGatewaysPushIsAnswered() throws Exception {
        Driver app = bob();
        Map<String, String> call = push.call("alice@acme", "bob@acme");
        deliver(app, call);
        deliver(app, call);
        assertEquals(1, SoftPhoneHandler.getInstance().getActiveCallsList().size());
        SoftPhone ringing = SoftPhoneHandler.getInstance().getActiveCallsList().values().iterator().next();
        assertEquals("211", ringing.getIncomingNumber());
        assertEquals(call.get("callid"), ringing.getCallid());
        // SIP pushes are for users with SIP on; bob has it off
        deliver(app, push.sipCall("alice@acme", "bob@acme"));
        assertEquals(1, SoftPhoneHandler.getInstance().getActiveCallsList().size());
        deliver(app, push.hangupCall("bob@acme", call.get("lineid"), "2"));
        assertTrue(SoftPhoneHandler.getInstance().getActiveCallsList().isEmpty());

        // another call, its ringing screen opened from the call notification; the caller hangs up (state 1)
        Map<String, String> next = push.call("alice@acme", "bob@acme");
        deliver(app, next);
        assertEquals(AudioManager.MODE_RINGTONE, audio().getMode());
        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101).contentIntent.send();
        assertTrue(app.await("SoftPhoneCallActivity"));
        deliver(app, push.hangupCall("bob@acme", next.get("lineid"), "1"));
        assertTrue(SoftPhoneHandler.getInstance().getActiveCallsList().isEmpty());
        assertNotEquals(AudioManager.MODE_RINGTONE, audio().getMode());
        assertTrue("ringing screen still open", app.await("HomeActivity"));

        // bob's app away, its gateway link gone: the gateway keeps alice's call and pushes it; bob answers on the ringing screen
        background();
        push.closeGateway();
        until(app, "link not gone", () -> !push.softphoneOnline("bob@acme") && server.settings().pushToken("bob@acme") != null);
        SoftphoneTest.Phone alice = SoftphoneTest.phone(server, "alice@acme", "alice123");
        alice.send("call", "<lineid>a1</lineid><number>212</number>" + SoftphoneTest.OFFER);
        until(app, "no call push", () -> "call".equals(push.sent().get(push.sent().size() - 1).get("type")));
        deliver(app, push.sent().get(push.sent().size() - 1));
        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101).contentIntent.send();
        assertTrue(app.await("SoftPhoneCallActivity"));
        app.tap("fb_accept_button");
        assertTrue("not answered", until(app, 4, () -> !server.gateway().lines("bob@acme").isEmpty()));
        assertEquals("3", SoftphoneTest.field(alice.next("webrtcanswer"), "status"));
        assertTrue(app.until(() -> "Connected".equals(((TextView) app.find("tv_callstatus")).getText().toString())));
        assertEquals(server.gateway().lines("alice@acme").get(0).call(), server.gateway().lines("bob@acme").get(0).call());
        alice.send("hangup", "<lineid>a1</lineid><confhangupflag>0</confhangupflag>");
        assertTrue("call not ended", app.until(() -> activeCalls().isEmpty()));
        alice.close();
    }

    private AudioManager audio() {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Test
    public void connectMePushRingsAndHangupConnectMeEndsIt() throws Exception {
        Driver app = bob();
        deliver(app, push.connectMe("alice@acme", "bob@acme", "cm-7001"));
        assertNotNull("no ConnectMe room", ConnectMeHandler.getInstance().getRoomObjWithId("cm-7001"));
        assertEquals("alice@acme", ConnectMeHandler.getInstance().getRoomObjWithId("cm-7001").getModerator());
        // from Android 10 the invitation is a full-screen call notification that opens ConnectMeActivity
        Notification ring = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001);
        assertNotNull("no call notification", ring);
        Intent open = shadowOf(ring.contentIntent).getSavedIntent();
        assertEquals(ConnectMeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("cm-7001", open.getStringExtra("uid"));
        // a hang-up of another meeting changes nothing; the caller's hang-up ends the ringing
        deliver(app, push.hangupConnectMe("bob@acme", "cm-other", "1"));
        assertNotNull(ConnectMeHandler.getInstance().getRoomObjWithId("cm-7001"));
        deliver(app, push.hangupConnectMe("bob@acme", "cm-7001", "1"));
        assertNull(ConnectMeHandler.getInstance().getRoomObjWithId("cm-7001"));
        assertNull("call notification left", shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001));
    }

    @Test
    public void screenStateAndBluetoothHeadsetEventsAreTracked() throws Exception {
        Driver app = bob();
        // screen state: the service the app starts at launch keeps the receiver; screen off is passed on and silences a pushed call's ring
        deliver(app, push.call("alice@acme", "bob@acme"));
        assertEquals(AudioManager.MODE_RINGTONE, audio().getMode());
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.settle();
        assertTrue(APPMediator.getInstance().isScreenOff());
        assertNotEquals("still ringing", AudioManager.MODE_RINGTONE, audio().getMode());
        assertEquals(1, activeCalls().size());
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        app.settle();
        assertFalse(APPMediator.getInstance().isScreenOff());

        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        app.settle();
        assertTrue(BluetoothHandler.isBluetoothDisconnectedEventRcv);
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        app.settle();
        assertFalse(BluetoothHandler.isBluetoothDisconnectedEventRcv);
    }

    @Test
    public void imSocketReconnectsAfterTheServerDropsIt() throws Exception {
        Driver app = bob();
        // connected and signed in (748 -> the server marks bob online)
        until(app, "IM socket not signed in", () -> WSWebSocket.getInstance().isConnected() && push.imOnline("bob@acme"));
        // dropped by the server: alice writes meanwhile, and the push of her message reconnects (FCMIntentService.startServiceWhileFCM)
        push.dropIm("bob@acme");
        until(app, "drop not seen", () -> !WSWebSocket.getInstance().isConnected() && !push.imOnline("bob@acme"));
        ImPeer alice = ImPeer.signIn(server, "alice@acme", "alice123");
        String sid = "" + server.chat().directSid("alice@acme", "bob@acme");
        alice.send("<Message id=\"504\"><msgtype>0</msgtype><fromuser>alice@acme</fromuser><cid>c1</cid><sid>" + sid
                + "</sid><msg><![CDATA[back at two]]></msg><commentvia></commentvia><extramsg></extramsg><shareid></shareid></Message>");
        assertNotNull(alice.await(f -> f.contains("id=\"506\"")));
        alice.close();
        background();
        deliver(app, push.chat("alice@acme", "bob@acme", "back at two"));
        until(app, "no reconnect on push", () -> WSWebSocket.getInstance().isConnected() && push.imOnline("bob@acme"));
        // the message that waited is handed over before 4051: the notification stays and Recents shows the conversation unread
        until(app, "no unread conversation", () -> RecentChatHandler.getInstance().getUnReadMessagesCount(sid) == 1
                && Driver.showsPart(app.current().getWindow().getDecorView(), "back at two"));
        assertNotNull("notification dropped", inbox());
        assertTrue(text(inbox()), text(inbox()).contains("back at two"));
        // dropped again: a connectivity change reconnects (NetworkIdentifier)
        push.dropIm("bob@acme");
        until(app, "drop not seen", () -> !WSWebSocket.getInstance().isConnected() && !push.imOnline("bob@acme"));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until(app, "no reconnect", () -> WSWebSocket.getInstance().isConnected() && push.imOnline("bob@acme"));
    }

    @Test
    public void legacyGcmReceiverHandsOnToTheMessagingService() throws Exception {
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(context, GcmBroadcastReceiver.class);
        context.sendOrderedBroadcast(gcm, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull("FCMIntentService not started", started(FCMIntentService.class));
    }

    @Test
    public void keepAliveAlarmStartsTheForegroundService() throws Exception {
        Driver app = new Driver();
        new ForeGroundServiceReceiver().onReceive(context, new Intent());
        app.settle();
        assertTrue(WSSharePreferences.getInstance().getBoolParam("key_fore_ground_service_running"));
        Intent started = started(StreamsForeGroundService.class);
        assertNotNull("StreamsForeGroundService not started", started);
    }

    @Test
    public void keepAliveAlarmShowsTheWaitingMessageAgainOnceTheBarIsCleared() throws Exception {
        Driver app = bob();
        background();
        deliver(app, push.chat("alice@acme", "bob@acme", "call me back"));
        assertNotNull(inbox());
        // bob comes back to the app (Home clears the bar) and leaves it again, the message unread
        processImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        app.leaveAndReturn();
        assertNull(inbox());
        background();
        new ForeGroundServiceReceiver().onReceive(context, new Intent());
        until(app, "notification not shown again", () -> inbox() != null && text(inbox()).contains("call me back"));
    }

    @Test
    public void softphoneSettingsPushInTheBackgroundReloadsTheSettings() throws Exception {
        Driver app = bob();
        background();
        // changed on the server (web portal); the dynamic update 498 makes the app read them again
        push.setSoftphoneSetting("bob@acme", "callondevice", "Mobile");
        deliver(app, push.dynamicUpdate("bob@acme", "498", "softphone settings changed"));
        until(app, "softphone settings not reloaded",
                () -> "Mobile".equals(WSSharePreferences.getInstance().getParam("softphone.softphonesettings.settings.callondevice")));
        // 498 has no notification text: nothing is shown
        assertEquals(notified(), 0, PushNotifications.getInstance().fetchNotificationList().length());
    }

    @Test
    public void webImEventPushShowsNothing() throws Exception {
        Driver app = bob();
        background();
        deliver(app, push.webImEvent("bob@acme", "visitor", "hello from the web"));
        assertNull(inbox());
        assertEquals(notified(), 0, PushNotifications.getInstance().fetchNotificationList().length());
    }

    @Test
    public void softphoneSocketReconnectsAndRegistersAfterTheLinkIsCut() throws Exception {
        Driver app = bob();
        SoftPhoneSocket socket = SoftPhoneSocket.getSoftPhoneSocketInstance();
        try {
            until(app, "softphone not registered", () -> socket.isSoftPhoneSocketConnected() && push.softphoneOnline("bob@acme"));
            // the link is cut (no close frame): the client reconnects by itself and registers again
            push.cutGateway();
            until(app, "cut not seen", () -> !socket.isSoftPhoneSocketConnected() || !push.softphoneOnline("bob@acme"));
            until(app, "softphone not registered again", () -> socket.isSoftPhoneSocketConnected() && push.softphoneOnline("bob@acme"));
        } finally {
            socket.stopWebSocketPingTimer();
            socket.softPhoneWebSocketClose();
        }
    }

    private static Map<String, SoftPhone> activeCalls() {
        return SoftPhoneHandler.getInstance().getActiveCallsList();
    }

    @Test
    public void sipCallPushRingsUntilSipHangupAndAnAnnouncedCallIsAnsweredFromItsNotification() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        Driver app = Driver.signIn("erin@acme", "erin123");
        assertTrue(app.await("HomeActivity"));
        try {
            until(app, "SIP registration", () -> server.sip().registered("erin@acme") && SoftPhoneHandler.getInstance().isSIPRegistered());
            background();
            // with SIP on, a WebRTC call push is not for this phone
            deliver(app, push.call("alice@acme", "erin@acme"));
            assertTrue(activeCalls().isEmpty());
            // a call announced by push rings (once) before its INVITE reaches the phone
            Map<String, String> first = push.sipCall("alice@acme", "erin@acme");
            deliver(app, first);
            deliver(app, first);
            assertEquals(1, activeCalls().size());
            SoftPhone ringing = activeCalls().values().iterator().next();
            assertTrue(ringing.isPushCall() && !ringing.isInviteReceived());
            assertEquals(first.get("fromuser"), ringing.getIncomingNumber());
            // the screen goes off: the ring stops, the call stays
            assertEquals(AudioManager.MODE_RINGTONE, audio().getMode());
            context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            app.settle();
            assertNotEquals("still ringing", AudioManager.MODE_RINGTONE, audio().getMode());
            assertEquals(1, activeCalls().size());
            context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            app.settle();
            // the caller gives up first: sip_hangupcall ends it (an empty id or another call's id changes nothing)
            deliver(app, push.sipHangup("erin@acme", ""));
            deliver(app, push.sipHangup("erin@acme", push.nextId()));
            assertEquals(1, activeCalls().size());
            deliver(app, push.sipHangup("erin@acme", first.get("callid")));
            assertTrue(activeCalls().isEmpty());

            // announced again, and now its INVITE comes: it joins the ringing call
            deliver(app, push.sipCall("alice@acme", "erin@acme"));
            Sip.Call call = server.sip().phone("alice@acme").call("erin@acme");
            until(app, "INVITE not joined", () -> activeCalls().size() == 1 && activeCalls().values().iterator().next().isInviteReceived());
            assertEquals(call.callid, activeCalls().values().iterator().next().getCallid());
            // the ringing call's notification (AudioCallService) answers it
            Notification ring = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
            Notification.Action answer = null;
            for (Notification.Action a : ring.actions) if ("ANSWER".contentEquals(a.title)) answer = a;
            assertNotNull("no ANSWER on the call notification", answer);
            answer.actionIntent.send();
            until(app, "not answered", () -> "connected".equals(call.state));
            assertTrue(app.await("SoftPhoneCallActivity"));
            call.hangup();
            until(app, "call not ended", () -> activeCalls().isEmpty());
        } finally {
            SoftPhoneHandler.getInstance().destroySIPLibrary(true);
        }
    }

    @Test
    public void softphoneSocketClosedByTheGatewayIsReconnectedByItsPingTimer() throws Exception {
        Driver app = bob();
        SoftPhoneSocket socket = SoftPhoneSocket.getSoftPhoneSocketInstance();
        try {
            until(app, "softphone not registered", () -> socket.isSoftPhoneSocketConnected() && push.softphoneOnline("bob@acme"));
            // the check HomeActivity's resume posted at sign-in (4 s on) has run
            long signedIn = SystemClock.uptimeMillis();
            assertTrue(until(app, 2, () -> SystemClock.uptimeMillis() - signedIn > 5000));
            // a close frame: the client library stops; no screen resumes and the network stays
            push.closeGateway();
            until(app, "close not seen", () -> socket.getWebSocketClient() == null && !push.softphoneOnline("bob@acme"));
            long closed = SystemClock.uptimeMillis();
            // the ping timer (every 5 s) finds no pong for 20 s (the last came at most 5 s before the close) and connects again
            assertTrue("softphone not registered again", until(app, 4, () -> socket.isSoftPhoneSocketConnected() && push.softphoneOnline("bob@acme")));
            assertTrue("reconnected before the ping timeout", SystemClock.uptimeMillis() - closed >= 10000);
        } finally {
            socket.stopWebSocketPingTimer();
            socket.softPhoneWebSocketClose();
        }
    }
}
