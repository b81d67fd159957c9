package com.veldarix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.veldarix.mobile.service.ScreenStateService;
import com.veldarix.mobile.streams.MainActivity;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.welcome.WelcomeStreamsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start chain: the application, the welcome slider on first run, the login form. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void applicationStartsScreenStateService() {
        assertTrue(app instanceof StreamsApplication);
        assertSame(app, StreamsApplication.getInstance());
        assertNotNull(StreamsApplication.getSessionData());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ScreenStateService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void firstRunShowsWelcomeSliderThenLoginForm() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent welcome = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeStreamsActivity.class.getName(), welcome.getComponent().getClassName());

        WelcomeStreamsActivity slider = Robolectric.buildActivity(WelcomeStreamsActivity.class, welcome).setup().get();
        slider.findViewById(R.id.btn_next).performClick();
        assertTrue(slider.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(main.findViewById(R.id.login).isShown());
    }

    @Test
    public void loginRefusesEmptyUserName() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText user = main.findViewById(R.id.username);
        ((EditText) main.findViewById(R.id.password)).setText("secret");
        main.findViewById(R.id.login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.valid_username), String.valueOf(user.getError()));
    }
}
