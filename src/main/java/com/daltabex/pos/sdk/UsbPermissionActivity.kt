/*
 * An activity that finishes as soon as it is created.
 */
package com.daltabex.pos.sdk

import android.app.Activity
import android.os.Bundle

class UsbPermissionActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Close the activity immediately.
        finish()
        // super.onCreate still runs after finish.
        super.onCreate(savedInstanceState)
    }
}
