package com.syrano.ui.queue

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.syrano.data.local.AppDatabase

/** One post (argument `_id`), as stored. */
class QueueFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val padding = (16 * resources.displayMetrics.density).toInt()
        return TextView(requireContext()).apply { setPadding(padding, padding, padding, padding) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        AppDatabase.getInstance(requireContext()).queueDao().getQueue(requireArguments().getString("_id", ""))
            .observe(viewLifecycleOwner) { (view as TextView).text = it?.post_desc }
    }
}
