/*
 * Shows a post's description in a bottom sheet and copies it to the clipboard on request. The post
 * comes from withQueue before the sheet is shown and lives only in a field. A sheet the system
 * recreates therefore has no post.
 */
package app.core.ui.dialogs

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.core.ui.utils.CollectionUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.syrano.data.model.Queue
import com.syrano.kkemjobs.R

/** The post's text, with an action that copies it. */
class QueueMoreBottomSheet : BottomSheetDialogFragment() {
    private var queue: Queue? = null

    fun withQueue(queue: Queue) = apply { this.queue = queue }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_sheet_queue_more, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // With no post, or with a null description, the sheet closes at once instead of showing
        // empty text.
        val text = queue?.post_desc ?: return dismiss()
        view.findViewById<TextView>(R.id.textViewPostDescription).text = text
        view.findViewById<Button>(R.id.buttonCopy).setOnClickListener {
            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // "post" is only the clip's label; the clip's content is the description.
            clipboard.setPrimaryClip(ClipData.newPlainText("post", text))
            CollectionUtils.showToast(requireContext(), getString(R.string.copied))
            dismiss()
        }
    }
}
