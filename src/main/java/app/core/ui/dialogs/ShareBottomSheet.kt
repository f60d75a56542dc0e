/*
 * Previews a post's description on the post's background colour, and shares the description as
 * plain text when the button is tapped.
 */
package app.core.ui.dialogs

import android.graphics.Color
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

/** The coloured-text card of a post, with an action that shares the post. */
class ShareBottomSheet : BottomSheetDialogFragment() {
    private var queue: Queue? = null

    /**
     * Call this before showing. The post is kept only in this field, so without it onViewCreated
     * dismisses the sheet.
     */
    fun withQueue(queue: Queue) = apply { this.queue = queue }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_sheet_share, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val queue = queue ?: return dismiss()
        val card = view.findViewById<TextView>(R.id.textViewPostDescription)
        card.text = queue.post_desc
        // bg_colour must be a form Color.parseColor accepts, such as "#RRGGBB" or "#AARRGGBB". Any
        // other string makes it throw IllegalArgumentException.
        card.setBackgroundColor(Color.parseColor(queue.bg_colour))
        view.findViewById<Button>(R.id.buttonShare).setOnClickListener {
            CollectionUtils.shareQueue(requireActivity(), queue)
            dismiss()
        }
    }
}
