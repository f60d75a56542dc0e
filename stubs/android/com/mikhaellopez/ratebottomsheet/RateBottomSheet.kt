// Stand-in for the RateBottomSheet library's RateBottomSheet (com.mikhaellopez.ratebottomsheet), not the real
// library: a plain bottom sheet that asks for a rating in the store.
package com.mikhaellopez.ratebottomsheet

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class RateBottomSheet : BottomSheetDialogFragment() {

    private lateinit var message: TextView
    private lateinit var buttons: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val padding = (16 * resources.displayMetrics.density).toInt()
        message = TextView(context).apply { textSize = 18f }
        buttons = LinearLayout(context).apply { gravity = Gravity.END }
        val sheet = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        if (RateBottomSheetManager.settings.showClose) {
            sheet.addView(Button(context).apply {
                text = "\u2715"
                setOnClickListener { dismiss() }
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { gravity = Gravity.END })
        }
        sheet.addView(message)
        sheet.addView(buttons)
        if (RateBottomSheetManager.settings.showAsk) showAsk() else showRate()
        return sheet
    }

    private fun showAsk() {
        // These texts are fixed English, whereas the library takes them from string resources that
        // an app can override.
        message.text = "Do you like this app?"
        buttons.removeAllViews()
        addButton("No") { manager().neverAgain(); dismiss() }
        addButton("Yes") { showRate() }
    }

    private fun showRate() {
        message.text = "Would you rate it in the store?"
        buttons.removeAllViews()
        addButton("No, thanks") { manager().neverAgain(); dismiss() }
        if (RateBottomSheetManager.settings.showLater) addButton("Later") { manager().remindLater(); dismiss() }
        addButton("Rate") {
            manager().neverAgain()
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + requireContext().packageName)))
            dismiss()
        }
    }

    private fun addButton(label: String, onClick: () -> Unit) {
        buttons.addView(Button(requireContext()).apply {
            text = label
            setOnClickListener { onClick() }
        })
    }

    private fun manager() = RateBottomSheetManager(requireContext())

    companion object {
        private const val TAG = "RateBottomSheet"

        /** Shows the sheet when RateBottomSheetManager's conditions are met and it is not showing already. */
        @JvmStatic
        fun showRateBottomSheetIfMeetsConditions(activity: FragmentActivity) {
            val fragments = activity.supportFragmentManager
            if (fragments.findFragmentByTag(TAG) == null && RateBottomSheetManager(activity).meetsConditions()) {
                RateBottomSheet().show(fragments, TAG)
            }
        }
    }
}
