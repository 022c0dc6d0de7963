/*
 * Stand-in for Anko's intent helper (org.jetbrains.anko, anko-commons), which is not served:
 * starts the activity of class T.
 */
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent

inline fun <reified T : Activity> Context.startActivity() {
    startActivity(Intent(this, T::class.java))
}
