/*
 * Builds a scrolling form in code from the bindings that the presenter reference's factory
 * creates: a title, one labelled input per required info, an OK button and an optional HTML
 * footer. Inputs are kept by id in inputs. submit walks the required info in order, checks each
 * answer against its input and, once all pass, sends the answers as one JSON string. resultSent
 * allows only one of completion or cancel to be sent, and that at most once, whether the screen
 * ends by submit, back or being destroyed while finishing. The date picker's state is reachable
 * from outside the class through the companion and datePickerDialog.
 */
package com.hyprmx.android.sdk.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.InputType
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import app.ad.model.NaturalNumberInfo
import app.ad.model.RequiredInfo
import app.ad.model.SingleSelectInfo
import app.ui.activity.views.ActivityViewControllerFactory
import app.ui.activity.views.AdSessionPresenterReference
import app.ui.activity.views.DatePickerClickListener
import app.ui.activity.views.PageWebViewClient.PageListener.ClientUtils
import app.ui.activity.views.RequiredInfoBindings
import app.ui.activity.views.RequiredInfoClickListener
import com.hyprmx.android.sdk.utility.HyprMXLog
import org.json.JSONObject
import java.util.Calendar

/**
 * Asks the user for the information the offer requires: one field per required info (a date with
 * its picker, a single choice, a whole number within bounds). Submitting sends the answers by id;
 * back sends the cancel. With nothing to ask it finishes.
 */
class HyprMXRequiredInformationActivity : Activity() {

    /**
     * Null if onCreate found no factory; submit and cancel then do nothing.
     */
    private var bindings: RequiredInfoBindings? = null
    private val calendar: Calendar = Calendar.getInstance()
    /**
     * Starts at today; Calendar.MONTH counts from 0, so January is 0.
     */
    private val selectedDate = SelectedDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
    /**
     * Filled in onCreate in the order of the required info; a repeated id keeps only the later
     * input.
     */
    private val inputs = mutableMapOf<String, View>()
    /**
     * Set by whichever of submit or cancel sends first, so the other sends nothing.
     */
    private var resultSent = false

    /**
     * The picker dialog currently open, if any; onDestroy dismisses and clears it.
     */
    @JvmField
    var datePickerDialog: DatePickerDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Anything but an ActivityViewControllerFactory in the shared reference ends the screen.
        val factory = AdSessionPresenterReference.requiredInfoPresenter as? ActivityViewControllerFactory
        if (factory == null) {
            HyprMXLog.e("No required information to ask; closing the screen.")
            finish()
            return
        }
        val requiredInfoBindings = factory.createActivityController(this)
        bindings = requiredInfoBindings
        val padding = ClientUtils.dipToPx(16, this)
        val form = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        val userInfoForm = requiredInfoBindings.uiComponents.userInfoForm
        form.addView(TextView(this).apply {
            text = userInfoForm.title
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, userInfoForm.titleSize.toFloat())
        })
        for (requiredInfo in requiredInfoBindings.requiredInformation) {
            form.addView(TextView(this).apply {
                // Each field is labelled with its id.
                text = requiredInfo.id
                setTextColor(Color.WHITE)
            })
            val input = createInput(requiredInfo)
            inputs[requiredInfo.id] = input
            form.addView(input, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        form.addView(Button(this).apply {
            text = getString(android.R.string.ok)
            // The click listener gets the full list; submit is reachable from outside through
            // onRequiredInformationClicked.
            setOnClickListener(RequiredInfoClickListener(this@HyprMXRequiredInformationActivity, requiredInfoBindings.requiredInformation))
        })
        val footer = userInfoForm.footer
        // The footer is added only when it has text; its colours fall back to white text on dark
        // grey.
        if (footer.text.isNotEmpty()) {
            form.addView(TextView(this).apply {
                text = Html.fromHtml(footer.text)
                setTextColor(parseColor(footer.textColor, Color.WHITE))
                setBackgroundColor(parseColor(footer.backgroundColor, Color.DKGRAY))
                setPadding(padding, padding, padding, padding)
            })
        }
        setContentView(ScrollView(this).apply {
            setBackgroundColor(Color.rgb(32, 32, 32))
            addView(form)
        })
    }

    /**
     * Color.parseColor throws on a null or unknown string; the caller's fallback is returned then.
     */
    private fun parseColor(color: String?, fallback: Int): Int = try {
        Color.parseColor(color)
    } catch (e: RuntimeException) {
        fallback
    }

    /**
     * A single choice becomes a spinner of its labels and a whole number a numeric field; any
     * other required info is treated as a date.
     */
    private fun createInput(requiredInfo: RequiredInfo): View = when (requiredInfo) {
        is SingleSelectInfo -> Spinner(this).apply {
            adapter = ArrayAdapter(this@HyprMXRequiredInformationActivity, android.R.layout.simple_spinner_item, requiredInfo.values.map { it.label }).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
        }
        is NaturalNumberInfo -> EditText(this).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            hint = requiredInfo.hint
            setTextColor(Color.WHITE)
            setHintTextColor(Color.LTGRAY)
        }
        else -> EditText(this).apply {
            // A date: typed through the picker only.
            isFocusable = false
            hint = "yyyy-MM-dd"
            setTextColor(Color.WHITE)
            setHintTextColor(Color.LTGRAY)
            // A tap opens the picker through DatePickerClickListener, which gets the screen, the
            // field and the info.
            setOnClickListener(DatePickerClickListener(this@HyprMXRequiredInformationActivity, this, requiredInfo))
        }
    }

    /**
     * Reads each answer; the first missing or bad one shows its message and nothing is sent.
     * Otherwise the answers go, by id, to the presentation controller and the screen closes.
     */
    private fun submit(requiredInformation: List<*>) {
        // Any check that fails returns before resultSent is set, so the screen stays open for
        // another try.
        val requiredInfoBindings = bindings ?: return
        val answers = JSONObject()
        // Elements that are not RequiredInfo are skipped.
        for (requiredInfo in requiredInformation.filterIsInstance<RequiredInfo>()) {
            // An info with no input in inputs stops the submit without a message.
            when (val input = inputs[requiredInfo.id]) {
                is Spinner -> {
                    // A spinner is only created for SingleSelectInfo, so this cast holds for the
                    // inputs built in createInput.
                    val values = (requiredInfo as SingleSelectInfo).values
                    val position = input.selectedItemPosition
                    // With no selection the position is -1 and the submit stops silently;
                    // otherwise the chosen entry's value, not its label, is sent.
                    if (position !in values.indices) return
                    answers.put(requiredInfo.id, values[position].value)
                }
                is EditText -> {
                    val text = input.text.toString().trim()
                    if (requiredInfo is NaturalNumberInfo) {
                        val number = text.toIntOrNull()
                        // Bounds are inclusive: with minValue 1 and maxValue 10, ' 7 ' is trimmed
                        // and sent as 7, while '12', '0' or 'abc' show invalidAnswerMessage on the
                        // field.
                        if (number == null || number < requiredInfo.minValue || number > requiredInfo.maxValue) {
                            input.error = requiredInfo.invalidAnswerMessage
                            return
                        }
                        answers.put(requiredInfo.id, number)
                    } else {
                        if (text.isEmpty()) {
                            // An empty date field shows its hint, yyyy-MM-dd, as the error.
                            input.error = input.hint
                            return
                        }
                        answers.put(requiredInfo.id, text)
                    }
                }
                else -> return
            }
        }
        // Marked before finish so the cancel in onDestroy sees the result as already sent.
        resultSent = true
        // The answers go as one JSON object keyed by id; a number answer 7 for id age becomes
        // {"age":7}.
        requiredInfoBindings.resultListener.requiredInfoPresentationCompletedWithParams(answers.toString())
        finish()
    }

    /**
     * Sends the cancel at most once, and never after a submit.
     */
    private fun cancel() {
        val requiredInfoBindings = bindings ?: return
        if (!resultSent) {
            resultSent = true
            requiredInfoBindings.resultListener.requiredInfoPresentationCancelled()
        }
    }

    override fun onBackPressed() {
        cancel()
        finish()
    }

    override fun onDestroy() {
        // An open dialog is dismissed first, so its window does not outlive the activity.
        datePickerDialog?.dismiss()
        datePickerDialog = null
        // Only a finishing screen cancels; recreation for a configuration change does not.
        if (isFinishing) cancel()
        super.onDestroy()
    }

    /** The date the picker opens on: the last one picked (month from 0). */
    class SelectedDate(@JvmField var year: Int, @JvmField var month: Int, @JvmField var day: Int)

    /**
     * Passes the picked date on while [listener] is set; the dialog's window clears it when it
     * goes, so the dialog keeps no hold on the screen.
     */
    class DetachableDateSetListener(@JvmField var listener: DatePickerDialog.OnDateSetListener?) : DatePickerDialog.OnDateSetListener {
        /**
         * Does nothing once listener has been cleared.
         */
        override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
            listener?.onDateSet(view, year, month, dayOfMonth)
        }

        companion object {
            fun wrap(listener: DatePickerDialog.OnDateSetListener) = DetachableDateSetListener(listener)
        }
    }

    /**
     * Static entry points that let code outside the class reach the screen's private picker state
     * and submit.
     */
    companion object {
        @JvmStatic
        fun getCalendar(activity: HyprMXRequiredInformationActivity): Calendar = activity.calendar

        @JvmStatic
        fun getSelectedDate(activity: HyprMXRequiredInformationActivity): SelectedDate = activity.selectedDate

        @JvmStatic
        fun onRequiredInformationClicked(activity: HyprMXRequiredInformationActivity, requiredInformation: List<*>, view: View) {
            // Submits against the list the click listener was built with.
            activity.submit(requiredInformation)
        }
    }
}
