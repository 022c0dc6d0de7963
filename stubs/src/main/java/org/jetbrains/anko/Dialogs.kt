/*
 * Stand-in for Anko's dialog helper (org.jetbrains.anko, anko-commons), which is not served:
 * an indeterminate progress dialog, shown at once.
 */
package org.jetbrains.anko

import android.app.ProgressDialog
import android.content.Context

fun Context.indeterminateProgressDialog(message: CharSequence? = null): ProgressDialog {
    val dialog = ProgressDialog(this)
    dialog.isIndeterminate = true
    if (message != null) dialog.setMessage(message)
    dialog.show()
    return dialog
}
