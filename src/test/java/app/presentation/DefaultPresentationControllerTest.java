/*
 * Checks that a web offer without an id or type is not shown. No activity starts, and the script
 * is told the ad was dismissed.
 */
package app.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import app.testing.LocalServer;
import app.testing.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DefaultPresentationControllerTest {
    @Test
    public void badOfferIsADismissalTheScriptHears() throws Exception {
        try (LocalServer server = new LocalServer()) {
            Start start = new Start().started("[{\"id\":1,\"name\":\"a\",\"type\":\"rewarded\"}]");
            ((DefaultPresentationController) start.bridge("HYPRPresentationListener"))
                    .showWebOffer("{\"title\":\"no id or type\"}", "{}", 30, "{}");
            Start.idleUntil(() -> start.lastScript().contains("adDismissed"));
            assertEquals("HYPRPresentationController.adDismissed(false);", start.lastScript());
            // No activity was started on Android for the bad offer.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }
}
