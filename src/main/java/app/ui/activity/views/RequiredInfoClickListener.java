/*
 * Click listener that hands each click to the required-information activity's static handler,
 * together with the activity, the stored list and the clicked view.
 */
package app.ui.activity.views;

import android.view.View;

import com.hyprmx.android.sdk.activity.HyprMXRequiredInformationActivity;

import java.util.List;

public final class RequiredInfoClickListener implements View.OnClickListener {
    public final HyprMXRequiredInformationActivity activity;
    /**
     * Raw List type, so the elements are passed on unchecked.
     */
    public final List requiredInformation;

    public RequiredInfoClickListener(HyprMXRequiredInformationActivity hyprMXRequiredInformationActivity, List requiredInformation) {
        this.activity = hyprMXRequiredInformationActivity;
        this.requiredInformation = requiredInformation;
    }

    @Override
    public final void onClick(View view) {
        HyprMXRequiredInformationActivity.onRequiredInformationClicked(this.activity, this.requiredInformation, view);
    }
}
