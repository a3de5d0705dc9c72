/*
 * Forwards a web page's file chooser request to the full-screen controller's static
 * showFileChooser, passing the controller and the callback that receives the chosen file URIs, and
 * passes back the boolean it returns.
 */
package app.ui.activity.views;

import android.net.Uri;
import android.webkit.ValueCallback;

import com.hyprmx.android.sdk.activity.HyprMXBaseFullScreenWebViewController;

public final class FullScreenFileChooser implements BaseWebChromeClient.FileChooserHandler {
    public final HyprMXBaseFullScreenWebViewController controller;

    public FullScreenFileChooser(HyprMXBaseFullScreenWebViewController hyprMXBaseFullScreenWebViewController) {
        this.controller = hyprMXBaseFullScreenWebViewController;
    }

    public boolean handleFileChooser(ValueCallback<Uri[]> valueCallback) {
        return HyprMXBaseFullScreenWebViewController.showFileChooser(this.controller, valueCallback);
    }
}
