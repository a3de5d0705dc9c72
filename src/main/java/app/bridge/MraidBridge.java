/*
 * Exposes methods that page JavaScript can call once this object is added to a WebView, and
 * forwards each call unchanged to one MraidListener. setListener may be called at any time; while
 * the listener is null, every bridge call is silently dropped. Strings from the page are passed
 * through without parsing or validation.
 */
package app.bridge;

import android.webkit.JavascriptInterface;

public final class MraidBridge {
    /**
     * Written by setListener and read by each bridge method; WebView invokes interface methods on
     * its own background thread, not the main thread.
     */
    public MraidListener listener;

    public final void setListener(final MraidListener onMraidEventListener) {
        this.listener = onMraidEventListener;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void close() {
        // Copying the field to a local keeps the null check and the call on the same reference if
        // setListener replaces it in between.
        final MraidListener listener = this.listener;
        if (listener != null) {
            listener.onClose();
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void createCalendarEvent(final String params) {
        final MraidListener listener = this.listener;
        if (listener != null) {
            listener.onCreateCalendarEvent(params);
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void open(final String url) {
        final MraidListener listener = this.listener;
        if (listener != null) {
            listener.onOpen(url);
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void playVideo(final String url) {
        final MraidListener listener = this.listener;
        if (listener != null) {
            listener.onPlayVideo(url);
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void setOrientationProperties(final boolean allowOrientationChange,
                                         final String forceOrientation) {
        final MraidListener listener = this.listener;
        if (listener != null) {
            listener.onSetOrientation(allowOrientationChange, forceOrientation);
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void storePicture(final String uri) {
        final MraidListener listener = this.listener;
        if (listener != null) {
            listener.onStorePicture(uri);
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void useCustomClose(final boolean customClose) {
        final MraidListener listener = this.listener;
        if (listener != null) {
            listener.onSetCustomClose(customClose);
        }
    }
}
