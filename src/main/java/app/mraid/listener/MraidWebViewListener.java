package app.mraid.listener;

import android.webkit.WebView;

import androidx.lifecycle.LifecycleObserver;

import org.jetbrains.annotations.NotNull;

public interface MraidWebViewListener extends LifecycleObserver {

    /**
     * Attach a web view to listener
     * @param webView web view to attach to listener
     */
    void attachWebView(@NotNull WebView webView);

    /**
     * Removes any web view that has previously been attached.
     */
    void detachWebView();

    /**
     * Check whether a web view is currently attached or not.
     */
    boolean isWebViewAttached();

    /**
     * Whether the device is in power save mode now.
     */
    boolean isPowerSaveMode();

    /**
     * Stops listening and removes any attached web view.
     */
    void dispose();
}
