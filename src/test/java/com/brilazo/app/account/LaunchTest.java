package com.brilazo.app.account;

import static com.brilazo.app.account.Host.*;
import static org.junit.Assert.assertEquals;

import com.brilazo.app.MainActivity;
import com.brilazo.app.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Launch routing (job 1): once activated, a new start goes straight to the main screen and fetches the user id. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends Host {

    @Test
    public void anActivatedDeviceStartsOnTheMainScreen() throws Exception {
        activate();
        SplashScreenActivity splash = show(SplashScreenActivity.class, null);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        awaitTrue(() -> prefs().getInt("user_id", -1) == 7001);
    }
}
