package app.mraid.preload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hyprmx.android.sdk.assert_.ThreadAssert;
import com.hyprmx.android.sdk.utility.HyprMXLog;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;

public final class MraidPreloadHandler extends Handler {
    public long holdStartTime;
    public long holdDurationMillis;
    public final int pageReadyWhat;
    public final int holdWhat;
    public WeakReference<MraidHandlerListener> listener;
    public final ThreadAssert threadAssert;

    /**
     * Start the preloaded mraid hold timer, cancelling any pending one.
     *
     * @param webviewTimeout The hold time in milliseconds.
     */
    public final void startHoldTimer(int webviewTimeout) {
        threadAssert.runningOnMainThread();
        HyprMXLog.d("startHoldTimerForPreloadedMraid: " + webviewTimeout);
        threadAssert.runningOnMainThread();
        HyprMXLog.d("finishHoldTimeoutForPreloadedMraid");
        removeMessages(holdWhat);
        sendEmptyMessageDelayed(holdWhat, (long) webviewTimeout);

        // Store the hold duration and start time
        holdDurationMillis = (long) webviewTimeout;
        holdStartTime = System.currentTimeMillis();
    }

    /**
     * Get the remaining seconds on the hold timer
     *
     * @return long seconds Number of seconds left
     */
    public final long getTimeToExpiration() {
        long now = System.currentTimeMillis();
        long delta = now - holdStartTime;
        return (holdDurationMillis - delta)/1000;
    }

    /**
     * Cancel the pageReady timer.
     */
    public final void cancelPageReadyTimer() {
        threadAssert.runningOnMainThread();
        HyprMXLog.d("finishPageReadyTimeoutForPreloadedMraid");
        removeMessages(pageReadyWhat);
    }

    /**
     * Start the preloaded mraid pageReady timer
     *
     */
    public final void startPageReadyTimer(int pageReadyTimeout) {
        threadAssert.runningOnMainThread();
        HyprMXLog.d("startPageReadyTimerForPreloadedMraid: " + pageReadyTimeout);
        cancelPageReadyTimer();
        sendEmptyMessageDelayed(pageReadyWhat, (long) pageReadyTimeout);
    }

    /**
     * Sets the MRAID handler listener to receive callbacks.
     *
     * @param mraidHandlerListener The handler listener.
     */
    public final void setListener(@NotNull MraidHandlerListener mraidHandlerListener) {
        listener = new WeakReference(mraidHandlerListener);
    }

    @Override
    public void handleMessage(@NotNull Message msg) {
        threadAssert.runningOnMainThread();
        HyprMXLog.d("handleMessage " + msg.what);
        if (msg.what == pageReadyWhat) {
            HyprMXLog.d("MRAID load timeout");
            MraidHandlerListener mraidHandlerListener = listener.get();
            if (mraidHandlerListener != null) {
                mraidHandlerListener.onPageReadyTimeout();
            }
        } else if (msg.what == holdWhat) {
            HyprMXLog.d("MRAID hold timeout");
            MraidHandlerListener mraidHandlerListener = listener.get();
            if (mraidHandlerListener != null) {
                mraidHandlerListener.onHoldTimeout();
            }
        }
    }

    /**
     * The Handler's Listener's interface.
     */
    public interface MraidHandlerListener {

        /**
         * Handles a page ready timeout event.
         */
        void onPageReadyTimeout();

        /**
         * Handles a hold timeout event.
         */
        void onHoldTimeout();
    }

    public MraidPreloadHandler(@NotNull ThreadAssert threadAssert) {
        super(Looper.getMainLooper());
        this.threadAssert = threadAssert;
        pageReadyWhat = 1;
        holdWhat = 2;
    }
}
