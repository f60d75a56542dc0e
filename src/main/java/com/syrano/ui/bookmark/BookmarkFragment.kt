package com.syrano.ui.bookmark

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syrano.data.local.AppDatabase
import com.syrano.data.model.Queue

/** The saved (bookmarked) posts, newest first: the text of each. */
class BookmarkFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(requireContext()).apply { layoutManager = LinearLayoutManager(context) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adapter = BookmarkAdapter()
        (view as RecyclerView).adapter = adapter
        LivePagedListBuilder(AppDatabase.getInstance(requireContext()).queueDao().getBookmarkedQueues(), 20).build()
            .observe(viewLifecycleOwner) { adapter.submitList(it) }
    }

    private class BookmarkAdapter : PagedListAdapter<Queue, RecyclerView.ViewHolder>(DIFF) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            TextView(parent.context).apply { setPadding(32, 32, 32, 32) }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = getItem(position)?.post_desc
        }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<Queue>() {
            override fun areItemsTheSame(oldItem: Queue, newItem: Queue) = oldItem._id == newItem._id
            override fun areContentsTheSame(oldItem: Queue, newItem: Queue) = oldItem == newItem
        }
    }
}
