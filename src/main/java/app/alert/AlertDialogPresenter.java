package app.alert;

import app.ad.model.AlertData;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * presenter implementation for generic alert dialogs that present on a possible wide range of topics and allow
 * the user to make a choice on those topics.
 */
public final class AlertDialogPresenter implements AlertPresenter {

    /**
     * Set before the constructor registers this presenter with the view.
     */
    public final JsAlertDialogView jsAlertDialogView;
    public final WebViewPresenter webViewPresenter;
    public final AdDialogPresenter adDialogPresenter;
    /**
     * Maps button label to script; LinkedHashMap keeps the order the buttons were first added in.
     */
    public final Map<String, String> buttons;

    public AlertDialogPresenter(
        JsAlertDialogView jsAlertDialogView,
        WebViewPresenter webViewPresenter,
        AdDialogPresenter adDialogPresenter
    ) {
        this.jsAlertDialogView = jsAlertDialogView;
        this.webViewPresenter = webViewPresenter;
        this.adDialogPresenter = adDialogPresenter;
        buttons = new LinkedHashMap<>();
        // Registers this presenter with the view only after every field is assigned, so a callback
        // never sees null fields.
        this.jsAlertDialogView.setPresenter(this);
    }

    /**
     * The map holds the buttons of the dialog on screen only.
     */
    public void showDialog(Context context, AlertData presentDialog) {
        // title is not mandatory
        if (presentDialog.message == null || presentDialog.buttons == null || presentDialog.buttons.isEmpty()) {
            return;
        }

        buttons.clear();
        List<AlertData.AlertButton> alertButtons = presentDialog.buttons;
        for (AlertData.AlertButton button : alertButtons) {
            String name = button.name;
            // Buttons without a name are dropped; a repeated name overwrites the script but keeps
            // its first position.
            if (name != null) {
                buttons.put(name, button.script);
            }
        }

        ((JsAlertDialogViewImpl) jsAlertDialogView).displayDialog(context, presentDialog.title, presentDialog.message,
                kotlin.collections.CollectionsKt.toList(buttons.keySet()));
    }

    /**
     * Unknown labels, null scripts and empty scripts are ignored silently.
     */
    public void onButtonClicked(String name) {
        String script = buttons.get(name);
        if (script != null) {
            if (script.length() > 0) {
                webViewPresenter.loadUrl(script);
            }
        }
    }
}
