/*
 * Wraps WebView so that JavaScript, storage, zoom, multi-window, cookie and user-agent settings
 * are set once in the constructor, and later calls are guarded by a destroyed flag. After
 * destroy() runs, loadUrl and the JavaScript interface add and remove calls only log an error. The
 * names of added JavaScript interfaces are tracked so that destroy can remove each one. Visible
 * and hidden transitions go to an optional listener, and the URL being loaded at the last
 * stopLoading is kept until history is cleared.
 */
package app.ui.activity.views;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.hyprmx.android.sdk.utility.HyprMXLog;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public class CustomWebView extends WebView {
    public final String userAgent;
    /**
     * Names currently registered through addJavascriptInterface; a name reaches the platform only
     * once and is removed only if it is present here.
     */
    public final Set<String> jsInterfaceNames;
    /**
     * Set by destroy and never cleared; checked by loadUrl, destroy and the JavaScript interface
     * add and remove calls.
     */
    public boolean destroyed;
    public Function1<? super Boolean, Unit> visibilityChangedListener;
    /**
     * Last visibility reported, so the listener hears only real changes.
     */
    public boolean visible;
    public String cancelledUrl;

    public final String getUserAgent() {
        return this.userAgent;
    }

    public final Function1<Boolean, Unit> getVisibilityChangedListener() {
        return (Function1<Boolean, Unit>) this.visibilityChangedListener;
    }

    public final void setVisibilityChangedListener(Function1<? super Boolean, Unit> listener) {
        this.visibilityChangedListener = listener;
    }

    public void addJavascriptInterface(Object jsInterface, String jsInterfaceName) {
        Function0<Unit> action = () -> {
            // A repeated name is ignored, so the first object registered under that name stays in
            // place.
            if (this.jsInterfaceNames.add(jsInterfaceName)) {
                super.addJavascriptInterface(jsInterface, jsInterfaceName);
            }
            return Unit.INSTANCE;
        };
        if (this.destroyed) {
            HyprMXLog.e("addJavascriptInterface called when webview destroyed");
        } else {
            action.invoke();
        }
    }

    public void destroy() {
        Function0<Boolean> action = () -> {
            // The blank page is loaded while destroyed is still false; setting the flag first
            // would make this loadUrl only log an error.
            loadUrl("about:blank");
            onPause();
            removeAllViews();
            removeAllJavascriptInterfaces();
            this.destroyed = true;
            setVisibilityChangedListener(null);
            setWebChromeClient(null);
            setWebViewClient(null);
            // The underlying WebView is destroyed once the work already queued on this view has run.
            return post(() -> super.destroy());
        };
        // A second call only logs, so the platform destroy is posted at most once.
        if (this.destroyed) {
            HyprMXLog.e("Multiple calls to on HyprMXWebView.destroy().  Ignoring.");
        } else {
            action.invoke();
        }
    }

    public void loadUrl(String url) {
        Function0<Unit> action = () -> {
            super.loadUrl(url);
            return Unit.INSTANCE;
        };
        if (this.destroyed) {
            HyprMXLog.e("Load URL called when webview destroyed");
        } else {
            action.invoke();
        }
    }

    public void removeJavascriptInterface(String jsInterfaceName) {
        Function0<Unit> action = () -> {
            if (this.jsInterfaceNames.remove(jsInterfaceName)) {
                super.removeJavascriptInterface(jsInterfaceName);
            }
            return Unit.INSTANCE;
        };
        if (this.destroyed) {
            HyprMXLog.e("removeJavascriptInterface called when webview destroyed");
        } else {
            action.invoke();
        }
    }

    private void removeAllJavascriptInterfaces() {
        Set<String> names = this.jsInterfaceNames;
        Iterator<String> iterator = names.iterator();
        while (iterator.hasNext()) {
            super.removeJavascriptInterface(iterator.next());
        }
        names.clear();
    }

    public CustomWebView(Context context, String userAgent) {
        super(context);
        this.userAgent = userAgent;

        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setDisplayZoomControls(false);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setSupportMultipleWindows(true);
        getSettings().setAppCacheEnabled(true);
        WebSettings settings = getSettings();
        settings.setAppCachePath(context.getCacheDir().getAbsolutePath());


        // A null, empty or whitespace-only agent leaves the platform default in place.
        if (!(this.userAgent == null || StringsKt.isBlank(this.userAgent))) {
            getSettings().setUserAgentString(this.userAgent);
        }
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        // From API 21 on, this view accepts third-party cookies and mixed content follows
        // compatibility mode; older versions only turn on cookie acceptance in general.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }
        this.jsInterfaceNames = new HashSet<>();
        // Seeds the last known state from the initial visibility, so the first callback compares
        // against it.
        this.visible = getVisibility() == View.VISIBLE;

    }

    public void onVisibilityChanged(View view, int visibility) {
        super.onVisibilityChanged(view, visibility);
        boolean isVisible = visibility == View.VISIBLE;
        // Only a flip between visible and not visible reaches the listener; going from INVISIBLE
        // to GONE, for example, maps false to false and is not reported.
        if (isVisible != this.visible) {
            this.visible = isVisible;
            Function1<? super Boolean, Unit> listener = this.visibilityChangedListener;
            if (listener != null) {
                listener.invoke(Boolean.valueOf(isVisible));
            }
        }
    }

    public void stopLoading() {
        StringBuilder sb = new StringBuilder();
        sb.append("stopLoading called for ");
        sb.append(getUrl());
        HyprMXLog.d(sb.toString());
        // Remembers the URL that was loading; getCancelledUrl returns it until clearHistory resets
        // it to null.
        cancelledUrl = getUrl();
        super.stopLoading();
    }

    public void clearHistory() {
        cancelledUrl = null;
        super.clearHistory();
    }

    public final String getCancelledUrl() {
        return cancelledUrl;
    }
}
