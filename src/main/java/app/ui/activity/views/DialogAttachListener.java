/*
 * Clears the listener held by a detachable date-set holder when the watched window detaches;
 * attaching does nothing.
 */
package app.ui.activity.views;

import android.view.ViewTreeObserver;

import com.hyprmx.android.sdk.activity.HyprMXRequiredInformationActivity;

public final class DialogAttachListener implements ViewTreeObserver.OnWindowAttachListener {

    /**
     * The same holder the dialog was built with, so clearing it here cuts that dialog off from the
     * callback.
     */
    public final HyprMXRequiredInformationActivity.DetachableDateSetListener dialogHolder;

    @Override
    public void onWindowAttached() {
    }

    // Drops the wrapped listener once the dialog window goes away
    @Override
    public void onWindowDetached() {
        dialogHolder.listener = null;
    }

    public DialogAttachListener(HyprMXRequiredInformationActivity.DetachableDateSetListener dialogHolder) {
        this.dialogHolder = dialogHolder;
    }
}
