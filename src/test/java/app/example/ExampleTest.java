package app.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.core.HyprMXController2;
import app.core.ModuleFactory;
import app.placement.PlacementControllerImpl;
import app.presentation.DefaultPresentationController;
import app.testing.LocalServer;
import app.testing.Start;

import com.hyprmx.android.sdk.activity.HyprMXOfferViewerActivity;
import com.hyprmx.android.sdk.consent.ConsentStatus;
import com.hyprmx.android.sdk.placement.Placement;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README example: the app creates the module, initializes it, loads and shows a placement. Robolectric is
 * the Android host, LocalServer the ad server, and Start plays the core script's side (page load, answers).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleTest {
    static final String PLACEMENTS = "[{\"id\":1,\"name\":\"rewarded_one\",\"type\":\"rewarded\"},"
            + "{\"id\":2,\"name\":\"interstitial_one\",\"type\":\"interstitial\"}]";
    static final String WEB_OFFER = "{\"id\":\"offer-1\",\"type\":\"web\",\"title\":\"web\"}";

    @Test
    public void example() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // The app's part: create the module on the application context and initialize it.
            Application app = RuntimeEnvironment.getApplication();
            HyprMXController2 module = new ModuleFactory().createModule(app, "distributor", "user",
                    ConsentStatus.CONSENT_STATUS_UNKNOWN);
            Start script = new Start(module);
            script.initialize();
            script.finishPageLoad();
            script.answer(PLACEMENTS);

            // Load a placement; the script answers that an ad is available.
            Start.Heard listener = new Start.Heard();
            List<String> heard = listener.heard;
            Placement placement = module.getPlacement("rewarded_one");
            placement.setPlacementListener(listener);
            placement.loadAd();
            Start.idleUntil(() -> script.lastScript().startsWith("HYPRPlacementController.loadAd("));
            ((PlacementControllerImpl) script.bridge("HYPRPlacementListener")).onLoadAdSuccess("rewarded_one", true);
            Start.idleUntil(() -> !heard.isEmpty());

            // Show it; the script answers with a web offer, which Android is asked to show.
            placement.showAd();
            Start.idleUntil(() -> script.lastScript().startsWith("HYPRPresentationController.showAd("));
            ((DefaultPresentationController) script.bridge("HYPRPresentationListener"))
                    .showWebOffer(WEB_OFFER, "{}", 30, "{}");
            Start.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent started = shadowOf(app).getNextStartedActivity();

            String placements = module.getPlacement("rewarded_one").getName() + ", "
                    + module.getPlacement("interstitial_one").getName();
            System.out.println("state: " + module.getInitializationStatus());
            System.out.println("placements: " + placements);
            System.out.println("listener heard: " + heard + ", available: " + placement.isAdAvailable());
            System.out.println("activity started: " + started.getComponent().getClassName());

            assertEquals("INITIALIZATION_COMPLETE", module.getInitializationStatus().name());
            assertEquals("rewarded_one, interstitial_one", placements);
            assertEquals("[available rewarded_one]", heard.toString());
            assertEquals(HyprMXOfferViewerActivity.class.getName(), started.getComponent().getClassName());
        }
    }
}
