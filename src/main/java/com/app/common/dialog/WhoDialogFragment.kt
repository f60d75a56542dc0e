/*
 * Builds an alert with a title, a message and an OK button inside onCreateDialog, so
 * DialogFragment can rebuild it after a configuration change.
 */
package com.app.common.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.syrano.kkemjobs.R

/** The WHO health advice: a title and a message. */
class WhoDialogFragment : DialogFragment() {
    /**
     * A null OK listener still closes the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.who_title)
            .setMessage(R.string.who_message)
            .setPositiveButton(android.R.string.ok, null)
            .create()
}
