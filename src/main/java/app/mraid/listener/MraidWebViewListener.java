package app.mraid.listener;

import android.webkit.WebView;

import androidx.lifecycle.g;

import org.jetbrains.annotations.NotNull;

public interface MraidWebViewListener extends g {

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
}
