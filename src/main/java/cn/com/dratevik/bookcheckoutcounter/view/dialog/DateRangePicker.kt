/*
 * Lets the user choose a start date and an end date, each through its own DatePickerDialog, and
 * shows each choice as "yyyy/MM/dd" text while keeping a "yyyy-MM-dd" string for the listener.
 * Both dates start as the day the dialog object was built. Confirm passes the two dash strings to
 * the listener when both are non-empty and then dismisses, and cancel only dismisses.
 */
package cn.com.dratevik.bookcheckoutcounter.view.dialog

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import cn.com.dratevik.bookcheckoutcounter.R

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateRangePicker(activity: Activity) : BaseDialog(activity, R.layout.dialog_date_picker) {
    private var onDateRangeSetListener: OnDateRangeSetListener? = null

    val timestamp = System.currentTimeMillis()
    /**
     * The date is formatted once when the object is built, so a dialog kept across midnight still
     * defaults to the earlier day.
     */
    var startDate = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(timestamp))
    var endDate = startDate
    var startDatePickerDialog: DatePickerDialog? = null
    var endDatePickerDialog: DatePickerDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<TextView>(R.id.tv_start_date).text =
            SimpleDateFormat("yyyy/MM/dd", Locale.CHINA).format(Date(timestamp))


        findViewById<TextView>(R.id.tv_start_date).setOnClickListener {
            // Each picker is created on its first tap and then reused, so reopening it keeps its
            // last state. The date-set listener is set again on every tap.
            if (startDatePickerDialog == null)
                startDatePickerDialog = DatePickerDialog(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
            startDatePickerDialog?.setOnDateSetListener { _, year, month, day ->
                findViewById<TextView>(R.id.tv_start_date).text =
                    String.format("%d/%02d/%02d", year, month + 1, day)
                startDate = String.format("%d-%02d-%02d", year, month + 1, day)
            }
            startDatePickerDialog?.show()
        }
        // This copies the start label while it still shows today, so both labels begin with the
        // same date.
        findViewById<TextView>(R.id.tv_end_date).text = findViewById<TextView>(R.id.tv_start_date).text



        findViewById<TextView>(R.id.tv_end_date).setOnClickListener {
            if (endDatePickerDialog == null)
                endDatePickerDialog = DatePickerDialog(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
            endDatePickerDialog?.setOnDateSetListener { _, year, month, day ->
                findViewById<TextView>(R.id.tv_end_date).text = String.format("%d/%02d/%02d", year, month + 1, day)
                endDate = String.format("%d-%02d-%02d", year, month + 1, day)
            }
            endDatePickerDialog?.show()
        }


        findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }

        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            if (!startDate.isNullOrEmpty() && !endDate.isNullOrEmpty())
                // The listener is optional, and the dialog closes whether or not it was called.
                onDateRangeSetListener?.OnDateRangeSet(startDate, endDate)
            dismiss()
        }


    }

    fun setOnDateRangeSetListener(listener: OnDateRangeSetListener) {
        onDateRangeSetListener = listener
    }

    interface OnDateRangeSetListener {
        fun OnDateRangeSet(startDate: String, endDate: String)
    }


}
