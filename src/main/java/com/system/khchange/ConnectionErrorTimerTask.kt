/*
 * A timer task whose tick count lives on MainActivity, in check_timeout_internet. It is not reset
 * here, so a count already past 5 cancels the timer on the first tick.
 */
package com.system.khchange

import android.util.Log

import java.util.Timer
import java.util.TimerTask

// Counts timer ticks after a page error; shows the error on the 5th tick and stops on the 6th.
class ConnectionErrorTimerTask(
    private val activity: MainActivity,
    private val description: String,
    private val timer: Timer
) : TimerTask() {
    override fun run() {
        Log.i("APP:", "Timeout -> Timer Start check_timeout_internet=" + activity.check_timeout_internet + " .....Error " + description)
        activity.check_timeout_internet++
        // show the error only when the internet is disconnected
        if (activity.check_timeout_internet == 5 && description == "net::ERR_INTERNET_DISCONNECTED") {
            // The timer thread cannot touch views, so the label is set on the UI thread.
            activity.runOnUiThread {
                activity.label_page_error.text = "Error $description"
            }
        }
        if (activity.check_timeout_internet >= 6) {
            timer.cancel()
        }
    }
}
