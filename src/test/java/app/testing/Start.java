package app.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import app.core.HyprMXController2;
import app.core.ModuleFactory;
import app.core.WebViewEngine;
import app.initialization.InitializationController;

import com.hyprmx.android.sdk.consent.ConsentStatus;
import com.hyprmx.android.sdk.core.HyprMXErrors;
import com.hyprmx.android.sdk.placement.Placement;
import com.hyprmx.android.sdk.placement.PlacementListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Deferred;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Plays the host app and the core script's side for tests: creates the module the way an app does,
 * runs its initialization on the main looper, finishes the engine's page load and answers through
 * the bridge objects the code registered. Start LocalServer before it.
 */
public final class Start {
    public final HyprMXController2 controller;
    private Deferred<HyprMXController2.Result> job;

    public Start() {
        this("distributor", "user");
    }

    public Start(String distributorId, String userId) {
        this(new ModuleFactory().createModule(RuntimeEnvironment.getApplication(), distributorId, userId,
                ConsentStatus.CONSENT_STATUS_UNKNOWN));
    }

    /** Plays the script side for a module the caller created. */
    public Start(HyprMXController2 controller) {
        this.controller = controller;
        Pages.loaded.clear();
        Pages.scripts.clear();
    }

    /** Module created, engine page loaded, initialization answered with the placements. */
    public Start started(String placementsJson) {
        initialize();
        finishPageLoad();
        answer(placementsJson);
        return this;
    }

    /** Launches the controller's initialize as the host would and runs it up to the engine's page load. */
    public void initialize() {
        job = BuildersKt.async(controller, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> controller.initialize(null, continuation));
        idleUntil(() -> job.isCompleted() || shadowOf(webView()).getLastLoadDataWithBaseURL() != null);
    }

    /** Finishes the engine's page load and runs on until the script is asked to initialize (or init ended). */
    public void finishPageLoad() {
        WebView webView = webView();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file://");
        idleUntil(() -> job.isCompleted() || String.valueOf(lastScript()).contains("HYPRInitializationController.initialize("));
    }

    /** Answers the initialization with the placements, as the script does, and runs until initialize returned. */
    public void answer(String placementsJson) {
        ((InitializationController) bridge("HYPRInitListener")).initializationSuccessWithPlacements(placementsJson, 1);
        done();
    }

    /** Runs the main looper until the launched initialize returned. */
    public void done() {
        idleUntil(() -> job.isCompleted());
    }

    /** What the controller's initialize returned, null while it runs. */
    public HyprMXController2.Result result() {
        return job.isCompleted() ? job.getCompleted() : null;
    }

    public WebViewEngine engine() {
        return (WebViewEngine) controller.getSessionResources();
    }

    public WebView webView() {
        return engine().webView;
    }

    /** The bridge object the code registered under the name. */
    public Object bridge(String name) {
        return shadowOf(webView()).getJavascriptInterface(name);
    }

    public String lastScript() {
        return shadowOf(webView()).getLastEvaluatedJavascript();
    }

    /** Idles the main looper (work on other threads may post to it) until the condition holds, for at most 10 s. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** The app's placement listener: notes what it hears, e.g. "available a". */
    public static final class Heard implements PlacementListener {
        public final List<String> heard = new CopyOnWriteArrayList<>();

        @Override public void onAdAvailable(Placement p) { heard.add("available " + p.getName()); }
        @Override public void onAdNotAvailable(Placement p) { heard.add("not available " + p.getName()); }
        @Override public void onAdExpired(Placement p) { heard.add("expired " + p.getName()); }
        @Override public void onAdStarted(Placement p) { heard.add("started " + p.getName()); }
        @Override public void onAdClosed(Placement p, boolean finished) { heard.add("closed " + p.getName()); }
        @Override public void onAdDisplayError(Placement p, HyprMXErrors error) { heard.add("error " + p.getName()); }
    }

    /**
     * With {@code @Config(shadows = Start.Pages.class)}: every WebView that loaded a page (a new engine too)
     * and every script evaluated on any WebView, in order.
     */
    @Implements(WebView.class)
    public static class Pages extends ShadowWebView {
        public static final List<WebView> loaded = new CopyOnWriteArrayList<>();
        public static final List<String> scripts = new CopyOnWriteArrayList<>();

        @Implementation
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            loaded.add((WebView) realView);
        }

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            super.evaluateJavascript(script, callback);
            scripts.add(script);
        }
    }
}
