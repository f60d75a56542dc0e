/*
 * RecyclerView adapter over a fixed list of tag strings. Each row is an inflated item_tag TextView
 * that shows one tag.
 */
package channel.paging

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrano.kkemjobs.R

/** One small label per tag of a post. */
class TagListAdapter(private val tags: List<String>) : RecyclerView.Adapter<TagListAdapter.TagViewHolder>() {

    class TagViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    /**
     * The cast needs item_tag's root to be a TextView. attachToRoot is false because RecyclerView
     * attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        TagViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_tag, parent, false) as TextView)

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        holder.textView.text = tags[position]
    }

    /**
     * The count is fixed by the list given at construction.
     */
    override fun getItemCount() = tags.size
}
