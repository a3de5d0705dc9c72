/*
 * Default four-argument factory that AdSession uses to build a ClosableNavWebView. The shared
 * instance casts its untyped arguments to activity, view controller, CustomWebView and
 * PageWebViewClient, then passes them to the view's constructor.
 */
package app.core;

import app.ui.activity.views.CustomWebView;
import app.ui.activity.views.PageWebViewClient;
import app.webview.navbar.ClosableNavWebView;

import android.app.Activity;

import com.hyprmx.android.sdk.activity.HyprMXBaseViewController;

import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Lambda;

public final class ActivityViewFactory extends Lambda implements Function4 {
   public static final ActivityViewFactory instance;

   static {
      instance = new ActivityViewFactory();
   }

   public ActivityViewFactory() {
      super(4);
   }

   @Override
   public Object invoke(Object activityArg, Object controllerArg, Object webViewArg, Object clientArg) {
      // Arguments in another order or of other types fail here with ClassCastException.
      Activity activity = (Activity) activityArg;
      HyprMXBaseViewController baseViewController = (HyprMXBaseViewController) controllerArg;
      CustomWebView webView = (CustomWebView) webViewArg;
      PageWebViewClient client = (PageWebViewClient) clientArg;
      return new ClosableNavWebView(activity, baseViewController, webView, client);
   }
}
