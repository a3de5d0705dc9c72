/*
 * Supplies the app's private SharedPreferences file named hyprmx_prefs_internal through a
 * zero-argument Kotlin function, suited to a lazy initializer.
 */
package app.mraid.storage;

import android.content.Context;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PreferencesProvider extends Lambda implements Function0 {
    public final Context context;

    @Override
    public Object invoke() {
        return this.context.getSharedPreferences("hyprmx_prefs_internal", Context.MODE_PRIVATE);
    }

    /**
     * @param context the context.
     */
    public PreferencesProvider(Context context) {
        // The 0 passed up is the function's arity, matching Function0.
        super(0);
        this.context = context;
    }
}
