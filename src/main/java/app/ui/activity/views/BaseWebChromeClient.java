/*
 * Routes a web view's browser callbacks to its owning view controller. Pop-up windows go to the
 * controller's closable navigation web view, and file picker requests go to an optional handler
 * set from outside. It also supplies a blank poster when the platform has none for video elements.
 */
package app.ui.activity.views;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.webview.navbar.ClosableNavWebView;

import com.hyprmx.android.sdk.activity.HyprMXBaseViewController;
import com.hyprmx.android.sdk.utility.HyprMXLog;

public final class BaseWebChromeClient extends WebChromeClient {
    /**
     * Set from outside after construction; while it is null, onShowFileChooser returns false.
     */
    public FileChooserHandler fileChooserHandler;
    public final HyprMXBaseViewController baseViewController;

    public interface FileChooserHandler {
    }

    public BaseWebChromeClient(HyprMXBaseViewController hyprMXBaseViewController) {
        this.baseViewController = hyprMXBaseViewController;
    }

    public Bitmap getDefaultVideoPoster() {
        Bitmap defaultVideoPoster = super.getDefaultVideoPoster();
        if (defaultVideoPoster == null) {
            // A blank 10 by 10 ARGB bitmap is used when the platform gives no default poster.
            defaultVideoPoster = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }
        return defaultVideoPoster;
    }

    public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
        HyprMXLog.d("onCreateWindow called from HyprMXWebChromeClient");
        // Returning false tells WebView that no new window was made, so the pop-up request is
        // dropped.
        if (!this.baseViewController.supportsMultipleWindows()) {
            return false;
        }
        ClosableNavWebView closableNavWebView = this.baseViewController.getClosableNavWebView();
        // If the controller has no navigation web view, true is still returned but the message is
        // not handed on here.
        if (closableNavWebView != null) {
            closableNavWebView.attachToTransport(message);
        }
        return true;
    }

    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
        FileChooserHandler fileChooserHandler = this.fileChooserHandler;
        if (fileChooserHandler != null) {
            // The field must hold a FullScreenFileChooser, since it is cast to that type; its
            // answer becomes the return value.
            if (((FullScreenFileChooser) fileChooserHandler).handleFileChooser(valueCallback)) {
                return true;
            }
            return false;
        }
        return false;
    }
}
