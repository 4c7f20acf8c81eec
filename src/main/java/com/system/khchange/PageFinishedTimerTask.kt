/*
 * A timer task that refreshes the page and title once.
 */
package com.system.khchange

import android.util.Log

import java.util.Timer
import java.util.TimerTask

// Runs once: prints the web page and sets the title, then cancels the timer
class PageFinishedTimerTask(
    private val activity: MainActivity,
    private val timer: Timer
) : TimerTask() {
    var count = 0
    override fun run() {
        Log.i("APP:", "Timer Start $count .....")
        count++
        if (count == 1) {
            // Views can change only on the UI thread, not the timer's thread.
            activity.runOnUiThread {
                activity.print_web(2)
                activity.txt_title.text = "Demo Shop"
            }
        }
        // count is at least 1 after the increment, so the first run always cancels.
        if (count >= 1) {
            timer.cancel()
        }
    }
}
