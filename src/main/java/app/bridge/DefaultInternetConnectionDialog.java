package app.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Tells the user that the ad cannot go on without a network connection; its OK button hands the
 * dismissal back to the caller. Back is not allowed while it shows.
 */
public final class DefaultInternetConnectionDialog implements ActivityHook {
    public AlertDialog dialog;

    @Override
    public void presentAd(Activity activity, final Function0<Unit> onAdDismissed) {
        close();
        dialog = new AlertDialog.Builder(activity)
                .setMessage(DeviceUtils.INSTANCE.getNetworkErrorMessage(activity))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        onAdDismissed.invoke();
                    }
                })
                .create();
        dialog.show();
    }

    @Override
    public boolean isBackAllowed() {
        return dialog == null || !dialog.isShowing();
    }

    @Override
    public void close() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
