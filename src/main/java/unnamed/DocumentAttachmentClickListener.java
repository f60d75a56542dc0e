/*
 * Handles a click on one view of a document queue item, and the mode picks which. Mode 0 builds a
 * PDF address from the attachment link and starts a viewer through the holder's activity. If no
 * viewer matches, it falls back to a chooser, and then to a toast. Every other mode passes the
 * Queue to the holder's queueClickListener, along with the DOC post type or the item view where
 * the call needs it.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import app.core.common.PostType;
import app.ui.media.items.DocumentViewHolder;

import com.syrano.data.model.Attachments;
import com.syrano.data.model.Queue;

import timber.log.Timber;

import java.util.List;

public final class DocumentAttachmentClickListener implements View.OnClickListener {
    public final int mode;
    /**
     * In mode 0 primary holds the Attachments and secondary the DocumentViewHolder; in every other
     * mode primary holds the DocumentViewHolder and secondary the Queue, so a constructor call
     * must pair them to match its mode.
     */
    public final Object primary;
    public final Object secondary;

    public DocumentAttachmentClickListener(int mode, Object primary, Object secondary) {
        this.mode = mode;
        this.primary = primary;
        this.secondary = secondary;
    }

    // mode 0 opens the attached pdf; the other modes forward item actions to the queue listener
    @Override
    public final void onClick(View view) {
        // Only the share and more branches pass this post type on.
        PostType postType = PostType.DOC;
        switch (this.mode) {
            case 0:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                StringBuilder sb = new StringBuilder();
                // The address is this fixed base followed directly by the attachment's link, with
                // nothing inserted between them, and the intent is typed as application/pdf.
                sb.append("https://s3.amazonaws.com/media.app.example/files");
                sb.append(((Attachments) this.primary).getLink());
                intent.setDataAndType(Uri.parse(sb.toString()), "application/pdf");
                // MATCH_ALL, available from API 23, counts every matching viewer, not only default ones.
                List<ResolveInfo> queryIntentActivities = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? ((DocumentViewHolder) this.secondary).activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL) : ((DocumentViewHolder) this.secondary).activity.getPackageManager().queryIntentActivities(intent, 0);
                // If any app can show a PDF, it is started directly. Otherwise a chooser is tried
                // in a new task.
                if (queryIntentActivities.size() > 0) {
                    ((DocumentViewHolder) this.secondary).activity.startActivity(intent);
                } else {
                    try {
                        ((DocumentViewHolder) this.secondary).activity.startActivity(Intent.createChooser(intent, "Select pdf viewer").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (Exception e) {
                        // If the chooser fails to start, the exception is logged and a long toast
                        // is shown; the click then ends with no activity started.
                        Timber.e(e);
                        Toast.makeText(((DocumentViewHolder) this.secondary).activity, "No Document Viewer Found !", Toast.LENGTH_LONG).show();
                    }
                }
                return;
            // Modes 1 and 7 both send a bookmark click, and modes 2 and 3 both share the item. Any
            // other mode throws NullPointerException.
            case 1:
                ((DocumentViewHolder) this.primary).queueClickListener.onQueueVisibilityChanged(((Queue) this.secondary).get_id(), ((Queue) this.secondary).getBookmarked());
                return;
            case 2:
                ((DocumentViewHolder) this.primary).queueClickListener.onShareClick((Queue) this.secondary, postType);
                return;
            case 3:
                ((DocumentViewHolder) this.primary).queueClickListener.onShareClick((Queue) this.secondary, postType);
                return;
            // Mode 4 opens the more actions, and mode 5 opens the item by its id alone, without a
            // post type.
            case 4:
                ((DocumentViewHolder) this.primary).queueClickListener.onMoreClick((Queue) this.secondary, postType);
                return;
            case 5:
                ((DocumentViewHolder) this.primary).queueClickListener.onQueueClick(((Queue) this.secondary).get_id());
                return;
            // Mode 6 hands the order handler the holder's whole itemView rather than the clicked
            // view.
            case 6:
                ((DocumentViewHolder) this.primary).queueClickListener.onOrderClick(((DocumentViewHolder) this.primary).itemView, (Queue) this.secondary);
                return;
            case 7:
                ((DocumentViewHolder) this.primary).queueClickListener.onQueueVisibilityChanged(((Queue) this.secondary).get_id(), ((Queue) this.secondary).getBookmarked());
                return;
            default:
                throw null;
        }
    }
}
