package app.alert;

import android.content.Context;

import app.ad.model.AlertData;

/**
 * Shows a dialog the page asked for and runs the script of the button the user picks.
 */
public interface AlertPresenter {
    void showDialog(Context context, AlertData presentDialog);

    void onButtonClicked(String name);
}
