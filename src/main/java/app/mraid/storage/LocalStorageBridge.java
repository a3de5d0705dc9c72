package app.mraid.storage;

import app.core.SessionResources;
import app.core.WebViewEngine;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.jetbrains.annotations.NotNull;

/**
 * The LocalStorageBridge is a controller that stores string key value data for MRAID.
 */
public final class LocalStorageBridge {
    public final Lazy preferencesLazy;

    /**
     * Get item from preferences.
     *
     * @param key The key.
     * @return The value as a string.
     */
    @JavascriptInterface
    public final String getItem(@NotNull String key) {
        SharedPreferences sharedPreferences;
        String defaultValue = null;
        if (key.hashCode() == 677589145) {
            if (key.equals("ad_id_opted_out")) {
                sharedPreferences = getPreferences();
                defaultValue = "false";
            } else {
                sharedPreferences = getPreferences();
            }
        } else {
            sharedPreferences = getPreferences();
        }
        return sharedPreferences.getString(key, defaultValue);
    }

    /**
     * Save item to preferences.
     *
     * @param key   The key.
     * @param value The value as a string.
     */
    @JavascriptInterface
    public final void setItem(@NotNull String key, @NotNull String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public final SharedPreferences getPreferences() {
        return (SharedPreferences) this.preferencesLazy.getValue();
    }

    /**
     * @param appContext The application context.
     * @param jsEngine  The javascript engine.
     */
    public LocalStorageBridge(@NotNull Context appContext, @NotNull SessionResources jsEngine) {
        this.preferencesLazy = LazyKt.lazy(new PreferencesProvider(appContext));
        ((WebViewEngine) jsEngine).addJavascriptInterface(this, "hyprMXLocalStorage");
    }
}
