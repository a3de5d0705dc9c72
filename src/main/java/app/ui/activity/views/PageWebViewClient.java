package app.ui.activity.views;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hyprmx.android.sdk.network.NetworkController;
import com.hyprmx.android.sdk.placement.Placement;
import com.hyprmx.android.sdk.placement.PlacementType;
import com.hyprmx.android.sdk.utility.HyprMXLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.Charsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ad.measurement.OmSession;
import app.ad.state.AdProgressTracking;
import app.ad.state.DefaultAdProgressTracking;
import app.bridge.CustomEventSender;
import app.bridge.DeviceUtils;
import app.bridge.LegacyImageSaver;
import app.bridge.MediaStoreImageSaver;
import app.bridge.StorePictureManager;
import app.bridge.StorePictureManagerImpl;
import app.core.SessionResources;
import app.mraid.preload.CacheController2;
import app.placement.DelegatedPlacement;
import app.placement.NoOpPlacementDelegate;

/**
 * Relays WebView callbacks to a replaceable PageListener and ResourceInterceptor, and nests
 * ClientUtils, a set of static helpers. These cover URL-to-app routing, JSON-to-query flattening,
 * measurement-session calls, precondition checks, unit conversion and file or stream utilities.
 * Both public fields may be null at any time. Each callback reads its field once into a local and
 * falls back to WebView's default when the field is null: false for overrides and null for
 * intercepts. For URL handling, handleUrlOverride turns the URL into an intent, starts a matching
 * app when one exists, and otherwise tries a browser fallback URL or lets the WebView load the
 * URL.
 */
public final class PageWebViewClient extends WebViewClient {
    public PageListener listener;
    public ResourceInterceptor interceptor;

    public interface PageListener {

        public final class ClientUtils {
            /**
             * Does nothing when the OM session has no ad session. An IllegalArgumentException from
             * registration is logged rather than propagated, so one bad view does not break setup.
             */
            public static void addObstruction(OmSession omSession, View view, a.c.a.a.a.b.g purpose) {
                try {
                    a.c.a.a.a.b.b_2 adSession = omSession.getAdSession();
                    if (adSession != null) {
                        adSession.a(view, purpose, null);
                    }
                } catch (IllegalArgumentException e) {
                    HyprMXLog.e("Error registering obstruction with error msg - " + e.getLocalizedMessage());
                }
            }

            public static final void addAll(JSONObject target, JSONObject jsonToAdd) {
                try {
                    // A null or empty source is a no-op. Keys already present in target are
                    // overwritten by the source's values.
                    if (jsonToAdd != null && jsonToAdd.length() > 0) {
                        Iterator<String> keys = jsonToAdd.keys();
                        while (keys.hasNext()) {
                            String next = keys.next();
                            target.put(next, jsonToAdd.get(next));
                        }
                    }
                } catch (Throwable thrown) {
                    // JSONException from put is rethrown unchecked, without a declared throws
                    // clause.
                    throw sneakyThrow(thrown);
                }
            }

            /**
             * Despite returning a boolean, this starts the matching activity when one is found. A
             * malformed URI surfaces as an unchecked URISyntaxException.
             */
            public static final boolean canHandleUrl(Context context, String url) {
                return isAppRegistered(context, toThirdPartyAppIntent(url));
            }

            /**
             * Returns true, meaning the WebView must not load the URL, in every case except one:
             * when no app handles the URL, the intent carries no browser_fallback_url extra, and
             * the URL is valid, in which case it returns false. An invalid URL with no fallback is
             * also swallowed with true.
             */
            public static boolean handleUrlOverride(final PageListener pageListener, final WebView view, String url) {
                Context context = view.getContext();
                Intent intent = toThirdPartyAppIntent(url);
                boolean appStarted = isAppRegistered(context, intent);
                boolean handled = true;
                if (appStarted) {
                    // The render callback is posted rather than called directly, so it runs after
                    // shouldOverrideUrlLoading has returned.
                    view.post(new Runnable() {
                        @Override
                        public final void run() {
                            pageListener.onPageRender(view);
                        }
                    });
                } else if (intent.hasExtra("browser_fallback_url")) {
                    // The fallback is first offered to apps and only then loaded in this same
                    // view. Either way the original URL stays blocked.
                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                    if (fallbackUrl == null) {
                        throw new NullPointerException();
                    }
                    if (canHandleUrl(context, fallbackUrl)) {
                        view.post(new Runnable() {
                            @Override
                            public final void run() {
                                pageListener.onPageRender(view);
                            }
                        });
                    } else if (isValidUrl(fallbackUrl)) {
                        view.loadUrl(fallbackUrl);
                    }
                } else if (isValidUrl(url)) {
                    handled = false;
                }
                HyprMXLog.d("shouldOverrideUrlLoading(url: " + url + ") = " + handled + " ");
                return handled;
            }

            /**
             * Flattens a JSON object string into form-style pairs, for example
             * {"a":1,"b":{"c":[2,3]}} gives a=1&b%5Bc%5D%5B%5D=2&b%5Bc%5D%5B%5D=3, in key
             * iteration order. Unparseable JSON yields an empty string rather than an exception.
             */
            public static final String buildQueryString(String jsonParams) {
                try {
                    return TextUtils.join("&", flattenParams(null, new JSONObject(jsonParams)));
                } catch (JSONException unused) {
                    return "";
                }
            }

            /**
             * The precondition helpers below all throw IllegalArgumentException, so callers can
             * validate arguments in one line each.
             */
            public static void checkMaxLength(String value, int maxLength, String message) {
                if (value.length() > maxLength) {
                    throw new IllegalArgumentException(message);
                }
            }

            public static void checkNotEmpty(String value, String message) {
                if (TextUtils.isEmpty(value)) {
                    throw new IllegalArgumentException(message);
                }
            }

            public static void checkNotFinished(a.c.a.a.a.b.l session) {
                // h_3 is the flag endSession sets once a session has been finished.
                if (session.h_3) {
                    throw new IllegalStateException("AdSession is finished");
                }
            }

            public static void checkNotNull(Object value, String message) {
                if (value == null) {
                    throw new IllegalArgumentException(message);
                }
            }

            public static void checkStarted(a.c.a.a.a.b.l session) {
                // A session must both report e() as true and not be finished. The started check
                // comes first, so an unstarted session gets the "not started" message.
                if (session.e()) {
                    checkNotFinished(session);
                    return;
                }
                throw new IllegalStateException("AdSession is not started");
            }

            // Applies the default arguments selected by the mask.
            public static Object evaluate(SessionResources jsEngine, String script, Function1<? super String, Unit> callback, Continuation continuation, int mask, Object obj) {
                // Bit 2 of the mask means the callback argument was omitted, so null is passed
                // through. A non-null obj is rejected.
                if (obj == null) {
                    if ((mask & 2) != 0) {
                        callback = null;
                    }
                    return jsEngine.evaluate(script, callback, continuation);
                }
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: evaluate");
            }

            public static void clearEvents(OmSession omSession) {
                a.c.a.a.a.b.b_2 adSession = omSession.getAdSession();
                if (adSession != null) {
                    a.c.a.a.a.b.l session = (a.c.a.a.a.b.l) adSession;
                    // Finished sessions are left untouched.
                    if (!session.h_3) {
                        session.d.clear();
                    }
                }
            }

            // Finishes the ad session in place and detaches it from the OM session.
            public static void endSession(OmSession omSession) {
                a.c.a.a.a.b.b_2 adSession = omSession.getAdSession();
                if (adSession != null) {
                    a.c.a.a.a.b.l session = (a.c.a.a.a.b.l) adSession;
                    // The finished flag is set before the session leaves the registry. The
                    // registry's a() is compared before and after removal, so the h.a().c() call
                    // fires only when this removal changes it from true to false.
                    if (!session.h_3) {
                        session.e_3.clear();
                        session.b();
                        session.h_3 = true;
                        session.f.d();
                        a.c.a.a.a.e.a_2 registry = a.c.a.a.a.e.a_2.a;
                        boolean wasActive = registry.a();
                        registry.b.remove(session);
                        registry.c.remove(session);
                        if (wasActive && !registry.a()) {
                            a.c.a.a.a.e.h.a().c();
                        }
                        session.f.b();
                        session.f = null;
                    }
                }
                // Runs even when there was no session or it was already finished, so the OM
                // session always ends up detached.
                omSession.setAdSession((a.c.a.a.a.b.b_2) null);
            }

            /**
             * Objects nest keys as prefix[key] and arrays append [] to the prefix. Scalars emit
             * the encoded prefix=value, or just the prefix when the value's text is "null", as for
             * JSONObject.NULL. A scalar or array with a null prefix yields nothing or a "null[]"
             * prefix, so callers pass a JSONObject at the top level.
             */
            public static final List<String> flattenParams(String prefix, Object node) throws JSONException {
                ArrayList<String> arrayList = new ArrayList<>();
                if (node instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) node;
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String next = keys.next();
                        Object nestedObject = jsonObject.get(next);
                        if (prefix != null) {
                            next = String.format("%s[%s]", prefix, next);
                        }
                        arrayList.addAll(flattenParams(next, nestedObject));
                    }
                } else if (node instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) node;
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        String elementPrefix = String.format("%s[]", prefix);
                        Object element = jsonArray.get(i);
                        arrayList.addAll(flattenParams(elementPrefix, element));
                    }
                } else if (prefix != null) {
                    String value = node.toString();
                    String param;
                    try {
                        if (value == null || value.equals("null")) {
                            param = URLEncoder.encode(prefix, "UTF-8");
                        } else {
                            param = String.format("%s=%s", URLEncoder.encode(prefix, "UTF-8"), URLEncoder.encode(value, "UTF-8"));
                        }
                    } catch (UnsupportedEncodingException unused) {
                        // UTF-8 is always available on the JVM, so this branch only drops the pair
                        // defensively.
                        param = null;
                    }
                    if (param != null) {
                        arrayList.add(param);
                    }
                }
                return arrayList;
            }

            // Applies the default arguments selected by the mask.
            public static Object cancelDownloads(CacheController2 cacheManager, String adId, Continuation continuation, int mask, Object obj) {
                // Bit 1 of the mask means adId was omitted, which turns into null before
                // delegating to the cache controller.
                if (obj != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: cancelDownloads");
                } else if ((mask & 1) != 0) {
                    adId = null;
                }
                return cacheManager.cancelDownloads(adId, continuation);
            }

            public static final AdProgressTracking newOfferSession(SessionResources jsEngine, String distributorID, String userID, String offerType) {
                return new DefaultAdProgressTracking(jsEngine, distributorID, userID, offerType);
            }

            // Dispatches the custom event on the page; callers run it on the main thread.
            public static final void sendToWebView(WebView webView, String eventName, String eventDetail) {
                new CustomEventSender(webView, eventName, eventDetail).send();
            }

            public static void startSession(OmSession omSession) {
                a.c.a.a.a.b.b_2 adSession = omSession.getAdSession();
                if (adSession != null) {
                    adSession.a();
                }
            }

            /**
             * Frame 4 of the current stack is reported as the offending caller. On a shorter stack
             * the method and class are null and the line is -1, which the format renders as "null"
             * and -1 rather than failing.
             */
            public static String buildWrongThreadMessage(String expectedThread) {
                Thread currentThread = Thread.currentThread();
                StackTraceElement[] stackTrace = currentThread.getStackTrace();
                String methodName = null;
                String className;
                int lineNumber;
                if (stackTrace.length > 4) {
                    StackTraceElement stackTraceElement = stackTrace[4];
                    methodName = stackTraceElement.getMethodName();
                    className = stackTraceElement.getClassName();
                    lineNumber = stackTraceElement.getLineNumber();
                } else {
                    lineNumber = -1;
                    className = null;
                }
                return String.format("Method %s must called on the %s Thread. But was calling on the %s thread. Class: %s, line: %d", methodName, expectedThread, Thread.currentThread().getName(), className, lineNumber);
            }

            /**
             * Queries activities with their resolved filters. A filter counts when one of its
             * non-web schemes equals the intent's data scheme, or when it declares any
             * authorities; web schemes alone never match. For example, a market: URI matches an
             * app whose filter lists the market scheme, while an https URL resolved only by a
             * browser filter with http/https schemes and no authorities does not match.
             */
            public static final boolean isAppRegistered(Context context, Intent intent) {
                Iterator<ResolveInfo> it = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER).iterator();
                boolean registered = false;
                while (it.hasNext()) {
                    IntentFilter intentFilter = it.next().filter;
                    Iterator<String> schemesIterator = intentFilter.schemesIterator();
                    boolean schemeMatches = false;
                    if (schemesIterator != null) {
                        while (schemesIterator.hasNext()) {
                            String next = schemesIterator.next();
                            if (!DeviceUtils.INSTANCE.isWebScheme(next)) {
                                Uri data = intent.getData();
                                String scheme = data != null ? data.getScheme() : null;
                                if (TextUtils.equals(scheme, next)) {
                                    schemeMatches = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (schemeMatches || intentFilter.authoritiesIterator() != null) {
                        registered = true;
                        break;
                    }
                }
                if (registered) {
                    HyprMXLog.d("Starting Activity for intent " + intent);
                    // The intent is started once, after the first matching filter.
                    // FLAG_ACTIVITY_NEW_TASK, added by toThirdPartyAppIntent, lets this work with
                    // a non-Activity context.
                    context.startActivity(intent);
                }
                return registered;
            }

            // Rethrows checked exceptions without declaring them.
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // Type erasure makes this cast unchecked, so any Throwable is thrown as is. The
                // RuntimeException return type exists only so callers can write "throw
                // sneakyThrow(t)"; the method never returns normally.
                throw (T) thrown;
            }

            public static void validateImpression(a.c.a.a.a.b.i owner, a.c.a.a.a.b.f creativeType, a.c.a.a.a.b.h impressionType) {
                // An owner of NONE is always rejected. A NATIVE owner may not be combined with a
                // creative type or impression type of DEFINED_BY_JAVASCRIPT; any other owner may.
                if (owner == a.c.a.a.a.b.i.NONE) {
                    throw new IllegalArgumentException("Impression owner is none");
                } else if (creativeType == a.c.a.a.a.b.f.DEFINED_BY_JAVASCRIPT && owner == a.c.a.a.a.b.i.NATIVE) {
                    throw new IllegalArgumentException("ImpressionType/CreativeType can only be defined as DEFINED_BY_JAVASCRIPT if Impression Owner is JavaScript");
                } else if (impressionType == a.c.a.a.a.b.h.DEFINED_BY_JAVASCRIPT && owner == a.c.a.a.a.b.i.NATIVE) {
                    throw new IllegalArgumentException("ImpressionType/CreativeType can only be defined as DEFINED_BY_JAVASCRIPT if Impression Owner is JavaScript");
                }
            }

            public static void logError(String message, Exception exc) {
                // Logs when the flag a.c.a.a.a.b_2.a is set and the message is non-empty, or
                // whenever an exception is given, whatever the flag.
                if ((a.c.a.a.a.b_2.a && !TextUtils.isEmpty(message)) || exc != null) {
                    Log.e("OMIDLIB", message, exc);
                }
            }

            public static float getElevation(View view) {
                // Views have no Z before Lollipop, so elevation reads as 0 there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return view.getZ();
                }
                return 0.0f;
            }

            /**
             * A null context yields 0. The result is truncated, for example 16dp at density 2.625
             * gives 42px.
             */
            public static final int dipToPx(int dp, Context context) {
                if (context == null) {
                    return 0;
                }
                Context applicationContext = context.getApplicationContext();
                Resources resources = applicationContext.getResources();
                return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
            }

            public static final Placement createPlacement(String placementName) {
                return new DelegatedPlacement(new NoOpPlacementDelegate(), 0L, PlacementType.INVALID, placementName);
            }

            public static final StorePictureManager createDownloader(NetworkController networkController, Context context) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    return new StorePictureManagerImpl(networkController, new MediaStoreImageSaver(context));
                }
                return new StorePictureManagerImpl(networkController, new LegacyImageSaver(context));
            }

            public static String getNotVisibleReason(View view) {
                if (!view.isAttachedToWindow()) {
                    return "notAttached";
                }
                int visibility = view.getVisibility();
                if (visibility != View.VISIBLE) {
                    return visibility != View.INVISIBLE ? visibility != View.GONE ? "viewNotVisible" : "viewGone" : "viewInvisible";
                }
                if (view.getAlpha() == 0.0f) {
                    return "viewAlphaZero";
                }
                return null;
            }

            public static final int parseColor(String hexColor) {
                // Eight-digit input is read as RRGGBBAA and rotated into Android's AARRGGBB, for
                // example FF000080 becomes 80FF0000, red at about half alpha. Other lengths are
                // passed through unchanged, and Color.parseColor throws IllegalArgumentException
                // for bad input.
                if (hexColor.length() == 8) {
                    hexColor = hexColor.substring(6) + hexColor.substring(0, 6);
                }
                return Color.parseColor("#" + hexColor);
            }

            public static String readText(InputStream inputStream, Charset charset, int mask) {
                // Bit 1 of the mask means the charset was omitted, in which case UTF-8 is used.
                if ((mask & 1) != 0) {
                    charset = Charsets.UTF_8;
                }
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, charset);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 8192);
                String text;
                try {
                    text = TextStreamsKt.readText(bufferedReader);
                } catch (Throwable th) {
                    // The reader, and with it the stream, is closed on failure too. A failure
                    // while closing is attached to the original error instead of replacing it.
                    CloseableKt.closeFinally(bufferedReader, th);
                    throw th;
                }
                CloseableKt.closeFinally(bufferedReader, null);
                return text;
            }

            /**
             * A null context yields 0. Division truncates, for example 100px at density 2.625
             * gives 38.
             */
            public static final int pxToDp(int px, Context context) {
                if (context == null) {
                    return 0;
                }
                Context applicationContext = context.getApplicationContext();
                Resources resources = applicationContext.getResources();
                return (int) (px / resources.getDisplayMetrics().density);
            }

            // Empties a directory, its subdirectories included; the directory itself stays.
            public static void deleteContents(File dir) throws IOException {
                File[] files = dir.listFiles();
                if (files == null) {
                    throw new IOException("not a readable directory: " + dir);
                }
                for (File file : files) {
                    // A subdirectory is emptied before it is deleted, because File.delete fails on
                    // a non-empty directory. The first failure throws and leaves the remaining
                    // entries in place.
                    if (file.isDirectory()) {
                        deleteContents(file);
                    }
                    if (!file.delete()) {
                        throw new IOException("failed to delete file: " + file);
                    }
                }
            }

            public static final boolean isValidUrl(String url) {
                return URLUtil.isValidUrl(url);
            }

            /**
             * A missing key and an explicit JSON null both give null. Non-string values are
             * returned as their string form.
             */
            public static final String getStringOrNull(JSONObject jsonObject, String key) {
                try {
                    return jsonObject.isNull(key) ? null : jsonObject.getString(key);
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            /**
             * Parses intent: URIs, and android-app: URIs from Android M on. Other URLs become a
             * view intent carrying the URL as data. Clearing the component and selector and adding
             * the browsable category make the intent resolve only by its action, categories and
             * data, never by an explicit component named in the URI. Parse errors are rethrown
             * unchecked.
             */
            public static final Intent toThirdPartyAppIntent(String url) {
                try {
                    Intent parsed = Intent.parseUri(url, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Intent.URI_INTENT_SCHEME | Intent.URI_ANDROID_APP_SCHEME : Intent.URI_INTENT_SCHEME);
                    parsed.addCategory(Intent.CATEGORY_BROWSABLE);
                    parsed.setComponent(null);
                    parsed.setSelector(null);
                    return parsed.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }
        }

        void onPageFinished(String url);

        /**
         * Called by handleUrlOverride, through a post on the view, after a URL has been handed to
         * an external app.
         */
        void onPageRender(WebView webView);

        void onPageStarted(WebView webView, String url, Bitmap favicon);

        void onReceivedError(WebView webView, int errorCode, String description, String failingUrl);

        boolean shouldOverrideUrlLoading(WebView webView, String url);
    }

    /**
     * Returning null from the interceptor lets the WebView load the request itself.
     */
    public interface ResourceInterceptor {
        WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        PageListener pageListener = this.listener;
        if (pageListener != null) {
            pageListener.onPageFinished(url);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        PageListener pageListener = this.listener;
        if (pageListener != null) {
            pageListener.onPageStarted(webView, url, favicon);
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        PageListener pageListener = this.listener;
        if (pageListener != null) {
            // The prefix marks errors that arrive through this legacy callback.
            pageListener.onReceivedError(webView, errorCode, "deprecated onReceivedError - " + description, failingUrl);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        ResourceInterceptor resourceInterceptor = this.interceptor;
        if (resourceInterceptor != null) {
            return resourceInterceptor.shouldInterceptRequest(webView, webResourceRequest);
        }
        return null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        PageListener pageListener = this.listener;
        if (pageListener != null) {
            // Without a listener, false lets the WebView load the URL itself.
            return pageListener.shouldOverrideUrlLoading(webView, url);
        }
        return false;
    }
}
