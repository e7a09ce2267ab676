package org.cocos2dx.lua;

import com.ad.AdApi;
import com.ad.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android does, with its log on standard output: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Sends the Logger output to standard output, where the ad events can be read.
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(AppActivity.class).setup();
        // showVideo is called only after every network has had its load.
        TestSupport.runStaggeredLoads();
        AdApi.showVideo();
    }
}
