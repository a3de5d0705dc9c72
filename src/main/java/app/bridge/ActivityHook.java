/*
 * Contract for showing an ad in an activity, gating back presses, and closing.
 */
package app.bridge;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface ActivityHook {

    void presentAd(Activity activity, Function0<Unit> onAdDismissed);

    boolean isBackAllowed();

    void close();
}
