package com.syrano.ui.channel

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.ui.utils.CollectionUtils
import channel.paging.ChannelBoundaryCallback
import com.syrano.data.model.QChannels
import com.syrano.kkemjobs.R
import com.syrano.ui.MainActivity
import data.repository.ChannelRepository

/**
 * Lists the channels (from Room, fetched by ChannelBoundaryCallback when there are none) to pick from; done stores
 * the picked ids under "channels" in "AppPreference" and returns RESULT_OK, opening MainActivity on the first run.
 */
class ChannelActivity : AppCompatActivity() {
    private val picked = LinkedHashSet<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channel)
        picked.addAll(CollectionUtils.getChannels(this))
        val repository = ChannelRepository(this)
        val boundaryCallback = ChannelBoundaryCallback(this, repository, lifecycleScope)
        val adapter = ChannelAdapter()
        findViewById<RecyclerView>(R.id.channelList).apply {
            layoutManager = LinearLayoutManager(this@ChannelActivity)
            this.adapter = adapter
        }
        LivePagedListBuilder(repository.channels, 20).setBoundaryCallback(boundaryCallback).build()
            .observe(this) { adapter.submitList(it) }
        val progress = findViewById<ProgressBar>(R.id.channelProgress)
        boundaryCallback.loading.observe(this) { progress.visibility = if (it) View.VISIBLE else View.GONE }
        findViewById<Button>(R.id.btnDone).setOnClickListener {
            getSharedPreferences("AppPreference", Context.MODE_PRIVATE).edit()
                .putStringSet("channels", HashSet(picked)).apply()
            setResult(RESULT_OK)
            if (intent.getBooleanExtra("isFirstTime", false)) startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    private inner class ChannelAdapter : PagedListAdapter<QChannels, RecyclerView.ViewHolder>(DIFF) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            CheckBox(parent.context).apply { setPadding(32, 32, 32, 32) }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val channel = getItem(position) ?: return
            (holder.itemView as CheckBox).apply {
                setOnCheckedChangeListener(null)
                text = channel.name
                isChecked = channel.id in picked
                setOnCheckedChangeListener { _, checked -> if (checked) picked.add(channel.id) else picked.remove(channel.id) }
            }
        }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<QChannels>() {
            override fun areItemsTheSame(oldItem: QChannels, newItem: QChannels) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: QChannels, newItem: QChannels) = oldItem == newItem
        }
    }
}
