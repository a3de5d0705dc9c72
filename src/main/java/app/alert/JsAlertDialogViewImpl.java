/*
 * Builds a dialog with a message, an optional title and one stacked button per label, handing the
 * tapped label to the presenter.
 */
package app.alert;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Shows the page's dialog with one button per label, in the given order; a click dismisses the
 * dialog and hands the label to the presenter.
 */
public final class JsAlertDialogViewImpl implements JsAlertDialogView {
    /**
     * Read when a button is tapped, not when the dialog is built, so a presenter set later still
     * gets the click; while null, a tap only dismisses.
     */
    public AlertPresenter presenter;

    @Override
    public void setPresenter(AlertPresenter presenter) {
        this.presenter = presenter;
    }

    public void displayDialog(Context context, String title, String message, List<String> buttonLabels) {
        LinearLayout buttonBar = new LinearLayout(context);
        buttonBar.setOrientation(LinearLayout.VERTICAL);
        // Buttons live in this custom view rather than the builder's positive, negative and
        // neutral slots, so any number of labels fits; with an empty list only the message shows.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setView(buttonBar);
        if (title != null) {
            builder.setTitle(title);
        }
        final AlertDialog alertDialog = builder.create();
        for (final String label : buttonLabels) {
            Button button = new Button(context);
            button.setText(label);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    if (presenter != null) {
                        presenter.onButtonClicked(label);
                    }
                }
            });
            buttonBar.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        alertDialog.show();
    }
}
