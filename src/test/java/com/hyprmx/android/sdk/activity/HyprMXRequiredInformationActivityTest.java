package com.hyprmx.android.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.presentation.DefaultPresentationController;
import app.testing.LocalServer;
import app.testing.Start;
import app.webview.navbar.CloseButtonView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The required information and no-ad screens, as the script's showRequiredInfo / showNoAd open them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.Pages.class)
public class HyprMXRequiredInformationActivityTest {
    static final String INFO = "[{\"Type\":\"Date\",\"Title\":\"birthday\",\"Name\":\"date\"},"
            + "{\"Type\":\"SingleSelectSet\",\"Title\":\"gender\",\"Name\":\"set\",\"Values\":"
            + "[{\"Label\":\"Male\",\"Value\":\"m\"},{\"Label\":\"Female\",\"Value\":\"f\"}]},"
            + "{\"Type\":\"NaturalNumber\",\"Title\":\"age\",\"Name\":\"number\",\"hint\":\"Your age\","
            + "\"min\":13,\"max\":99,\"invalid_answer_message\":\"13 to 99 please\"}]";

    private Start start;

    private DefaultPresentationController started() {
        start = new Start().started("[{\"id\":1,\"name\":\"a\",\"type\":\"rewarded\"}]");
        return (DefaultPresentationController) start.bridge("HYPRPresentationListener");
    }

    private <T extends Activity> T shown(Class<T> type) {
        Start.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) views(((ViewGroup) root).getChildAt(i), type, found);
        }
        return found;
    }

    private static <T extends View> List<T> views(Activity activity, Class<T> type) {
        return views(activity.getWindow().getDecorView(), type, new ArrayList<>());
    }

    @Test
    public void formChecksTheAnswersAndSendsThemById() throws Exception {
        try (LocalServer server = new LocalServer()) {
            started().showRequiredInfo(INFO, "{\"user_info_form\":{\"title\":\"About you\",\"title_size\":20}}");
            HyprMXRequiredInformationActivity activity = shown(HyprMXRequiredInformationActivity.class);
            assertTrue(views(activity, TextView.class).stream().anyMatch(t -> "About you".contentEquals(t.getText())));
            List<EditText> fields = views(activity, EditText.class);
            EditText date = fields.get(0);
            EditText age = fields.get(1);
            assertEquals("Your age", age.getHint().toString());

            // The date field opens the picker; its OK writes the date into the field.
            date.performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            assertEquals(picker, activity.datePickerDialog);
            picker.updateDate(2000, 0, 31);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Start.idleUntil(() -> date.length() > 0);
            assertEquals("2000-01-31", date.getText().toString());

            views(activity, Spinner.class).get(0).setSelection(1);
            Button submit = views(activity, Button.class).get(0);
            age.setText("120");
            submit.performClick();
            Start.idleUntil(() -> false);
            assertEquals("13 to 99 please", String.valueOf(age.getError()));
            assertFalse(start.lastScript().contains("requiredInfoPresentation"));
            assertFalse(activity.isFinishing());

            age.setText("30");
            submit.performClick();
            Start.idleUntil(() -> start.lastScript().contains("requiredInfoPresentationCompletedWithParams"));
            String script = start.lastScript();
            String params = script.substring(script.indexOf('(') + 1, script.lastIndexOf(')'));
            assertEquals("{\"birthday\":\"2000-01-31\",\"gender\":\"f\",\"age\":30}", new JSONObject(params).toString());
            assertTrue(activity.isFinishing());
        }
    }

    private static long cancels() {
        return Start.Pages.scripts.stream().filter(s -> s.contains("requiredInfoPresentationCancelled")).count();
    }

    @Test
    public void backCancelsAndAnInvalidListOpensNothing() throws Exception {
        try (LocalServer server = new LocalServer()) {
            DefaultPresentationController presentation = started();
            presentation.showRequiredInfo("[{\"Type\":\"Colour\",\"Title\":\"x\",\"Name\":\"y\"}]", "{}");
            Start.idleUntil(() -> cancels() == 1);
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

            presentation.showRequiredInfo(INFO, "{}");
            HyprMXRequiredInformationActivity activity = shown(HyprMXRequiredInformationActivity.class);
            activity.onBackPressed();
            Start.idleUntil(() -> cancels() == 2);
            assertEquals("HYPRPresentationController.requiredInfoPresentationCancelled();", start.lastScript());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void noAdScreenShowsTheMessageAndItsCloseReportsTheDismissal() throws Exception {
        try (LocalServer server = new LocalServer()) {
            started().showNoAd("{\"no_ad\":{\"title\":\"Nothing for you\",\"title_color\":\"#FF0000\",\"title_size\":24}}");
            HyprMXNoOffersActivity activity = shown(HyprMXNoOffersActivity.class);
            TextView message = views(activity, TextView.class).get(0);
            assertEquals("Nothing for you", message.getText().toString());
            assertEquals(0xFFFF0000, message.getCurrentTextColor());
            assertEquals(24f, message.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01f);

            views(activity, CloseButtonView.class).get(0).performClick();
            Start.idleUntil(() -> start.lastScript().contains("adDismissed"));
            assertEquals("HYPRPresentationController.adDismissed(false);", start.lastScript());
            assertTrue(activity.isFinishing());
        }
    }
}
