package com.veldarix.mobile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.service.ForeGroundServiceReceiver;
import com.veldarix.mobile.service.StreamsForeGroundService;
import com.veldarix.mobile.streams.FCMIntentService;
import com.veldarix.mobile.streams.GcmBroadcastReceiver;
import com.veldarix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Background jobs: the legacy GCM receiver handing on to the messaging service, and the keep-alive service. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private StubServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        server = LocalServer.start();
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
                    .setApplicationId("1:1:android:1").setProjectId("local").setApiKey("local").build());
        }
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The next start request of this service among those the app made; null if none. */
    private static Intent started(Class<?> service) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && service.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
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
        new ForeGroundServiceReceiver().onReceive(context, new Intent());
        assertTrue(WSSharePreferences.getInstance().getBoolParam("key_fore_ground_service_running"));
        Intent started = started(StreamsForeGroundService.class);
        assertNotNull("StreamsForeGroundService not started", started);
        Robolectric.buildService(StreamsForeGroundService.class, started).create().startCommand(0, 1);
    }
}
