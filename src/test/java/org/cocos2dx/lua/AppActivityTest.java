/*
 * Builds AppActivity through Robolectric's full lifecycle and checks what onCreate leaves behind:
 * both static fields, the "Notice" and "Event" channels, and every network ready once AdApi's
 * delayed loads have run. tearDown's resetAds stops the load thread and clears the statics this
 * start fills.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;

import com.ad.TestSupport;
import com.ad.adfacebook.OnlineFacebookManager;
import com.ad.adunity.OnlineUnityManager;
import com.vungle.warren.Vungle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @After
    public void tearDown() throws Exception {
        TestSupport.resetAds();
    }

    @Test
    public void startKeepsTheActivityCreatesChannelsAndLoadsEveryNetwork() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Without this wait, the readiness checks below would run before any network had loaded.
        TestSupport.runStaggeredLoads();

        assertSame(activity, AppActivity.g_activity);
        assertSame(activity, AppActivity.g_currentContext);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel("Notice"));
        assertNotNull(manager.getNotificationChannel("Event"));
        assertTrue(OnlineFacebookManager.getInstance(activity).CanPlay());
        assertTrue(OnlineUnityManager.getInstance(activity).CanPlay());
        assertTrue(Vungle.isInitialized());
    }
}
