package app.core;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.network.monitor.DefaultNetworkMonitor;
import app.testing.Start;
import app.tracking.page.DefaultTrackerFactory;
import app.ui.activity.views.PageWebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdSessionTest {
    @Test
    public void maskBitsPickDefaultsAndClearBitsKeepWhatIsGiven() {
        HyprMXController2 module = new Start().controller;
        PageWebViewClient client = new PageWebViewClient();
        AdSession some = new AdSession(module, null, null, null, 0, "", null, null, null, client, null, null, null,
                null, null, null, 64 | 8192 | 32768);
        assertTrue(some.pageTimeRecorder instanceof DefaultTrackerFactory);
        assertTrue(some.networkConnectionMonitor instanceof DefaultNetworkMonitor);
        assertSame(ActivityViewFactory.instance, some.createWebViewWithClosableNavBar);
        assertSame(client, some.webViewClient);
        assertNull(some.mraidJSInterface);
        assertNull(some.pageReadyTimer);

        AdSession all = new AdSession(module, null, null, null, 0, "", null, null);
        for (Object made : new Object[] {all.pageTimeRecorder, all.webViewClient, all.mraidJSInterface,
                all.pageReadyTimer, all.internetConnectionDialog, all.networkConnectionMonitor,
                all.videoTrackingDelegate, all.createWebViewWithClosableNavBar}) {
            assertNotNull(made);
        }
    }
}
