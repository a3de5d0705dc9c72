package app.bridge;

import android.app.Activity;

/**
 * Hook through which an ad is shown inside a host Activity and controlled while on screen.
 */
public interface ActivityHook {

    void presentAd(Activity activity, kotlin.e.a.a_2<kotlin.n> onAdDismissed);

    boolean isBackAllowed();

    void close();
}
