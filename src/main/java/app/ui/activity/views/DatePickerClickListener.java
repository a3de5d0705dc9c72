/*
 * Opens a date picker for one required-information field and writes the chosen date into that
 * field and into the activity's shared state. Each click builds a new dialog seeded with the
 * activity's last selected date, titles it with the item's id, and shows it unless the activity is
 * finishing. The date callback is wrapped in a detachable holder. A window-attach listener on the
 * dialog's decor view drops the holder's listener when the dialog window detaches.
 */
package app.ui.activity.views;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;

import com.hyprmx.android.sdk.activity.HyprMXRequiredInformationActivity;

import app.ad.model.RequiredInfo;

import kotlin.jvm.internal.Intrinsics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DatePickerClickListener implements View.OnClickListener {

    public final HyprMXRequiredInformationActivity activity;
    public final EditText dateField;
    public final RequiredInfo requiredInfo;

    public DatePickerClickListener(HyprMXRequiredInformationActivity activity, EditText dateField, RequiredInfo requiredInfo) {
        this.activity = activity;
        this.dateField = dateField;
        this.requiredInfo = requiredInfo;
    }

    @Override
    public final void onClick(View view) {

        // The callback clears the activity's shared calendar before setting the date, so no time
        // of day or other field left from an earlier use ends up in the formatted text.
        final HyprMXRequiredInformationActivity.DetachableDateSetListener dialogHolder = HyprMXRequiredInformationActivity.DetachableDateSetListener.Companion.wrap(new DatePickerDialog.OnDateSetListener() {
            @Override
            public final void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // Month is zero-based, as the picker reports it: year Y, month 0, day 5 formats as
                // Y-01-05.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                HyprMXRequiredInformationActivity.getCalendar(activity).clear();
                HyprMXRequiredInformationActivity.getCalendar(activity).set(year, month, day);

                Date selectedDate = HyprMXRequiredInformationActivity.getCalendar(activity).getTime();

                dateField.setText(simpleDateFormat.format(selectedDate));
                // The raw picker values are stored so the next dialog opens on this date.
                HyprMXRequiredInformationActivity.getSelectedDate(activity).year = year;
                HyprMXRequiredInformationActivity.getSelectedDate(activity).month = month;
                HyprMXRequiredInformationActivity.getSelectedDate(activity).day = day;
            }
        });
        // Each click replaces the activity's dialog field with a fresh dialog.
        activity.datePickerDialog = new DatePickerDialog(activity, dialogHolder, HyprMXRequiredInformationActivity.getSelectedDate(activity).year, HyprMXRequiredInformationActivity.getSelectedDate(activity).month, HyprMXRequiredInformationActivity.getSelectedDate(activity).day);

        DatePickerDialog pickerDialog = activity.datePickerDialog;
        if (pickerDialog == null) {
            Intrinsics.throwNpe();
        }
        pickerDialog.setTitle(requiredInfo.getId());
        // The dialog is not shown while the activity is finishing, but the detach cleanup below is
        // still registered.
        if (!activity.isFinishing()) {
            DatePickerDialog dialogToShow = activity.datePickerDialog;
            if (dialogToShow == null) {
                Intrinsics.throwNpe();
            }
            dialogToShow.show();
        }

        Dialog dialog = activity.datePickerDialog;
        if (dialog == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkParameterIsNotNull(dialog, "dialog");
        // getWindow is null-checked, and this throws if the dialog has no window.
        Window window = dialog.getWindow();
        if (window == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(window, "dialog.window!!");
        View decorView = window.getDecorView();
        Intrinsics.checkExpressionValueIsNotNull(decorView, "dialog.window!!\n        .decorView");
        // Ties cleanup to the dialog window: when the window detaches, the holder's listener is
        // cleared.
        decorView.getViewTreeObserver().addOnWindowAttachListener(new DialogAttachListener(dialogHolder));
    }
}
