/*
 * A bottom sheet with two contact buttons whose numbers come from its arguments. Each button
 * starts another app and then closes the sheet.
 */
package app.core.ui.dialogs

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.syrano.kkemjobs.R

/** Offers the assistance contacts: WhatsApp (`numberw`) and a call (`numberc`). */
class AssistanceBottomSheet : BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_sheet_assistance, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // requireArguments throws IllegalStateException when the sheet was shown without
        // arguments. The numbers are read from this bundle on each tap.
        val args = requireArguments()
        view.findViewById<Button>(R.id.buttonWhatsapp).setOnClickListener {
            // setPackage limits the view intent to the WhatsApp app, so the link is not offered to
            // a browser.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://api.whatsapp.com/send?phone=" + args.getString("numberw")))
                .setPackage("com.whatsapp"))
            dismiss()
        }
        view.findViewById<Button>(R.id.buttonCall).setOnClickListener {
            // ACTION_DIAL only fills in the dialler; the user still places the call.
            startActivity(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", args.getString("numberc"), null)))
            dismiss()
        }
    }
}
