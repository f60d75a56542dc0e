package unnamed;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import app.core.common.PostType;
import app.core.common.listeners.OnQueueClickListener;
import app.ui.media.items.DocumentViewHolder;

import com.syrano.data.model.Attachments;
import com.syrano.data.model.Queue;

import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;

import java.util.List;

/**
 * The field roles depend on the mode. In mode 0, primary is the Attachments and secondary the
 * holder. In every other mode, primary is the holder and secondary the Queue.
 */
public final class DocumentAttachmentClickListener implements View.OnClickListener {
    public final int mode;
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
        PostType postType = PostType.DOC;
        String str = "itemView";
        switch (this.mode) {
            case 0:
                Intent intent = new Intent("android.intent.action.VIEW");
                StringBuilder sb = new StringBuilder();
                // The attachment link is appended with no separator, so it must carry its own
                // leading slash.
                sb.append("https://s3.amazonaws.com/media.app.example/files");
                sb.append(((Attachments) this.primary).getLink());
                Uri parse = Uri.parse(sb.toString());
                intent.setDataAndType(parse, "application/pdf");
                // 131072 is PackageManager.MATCH_ALL, available from API 23. It counts every
                // matching viewer, not only default ones.
                List<ResolveInfo> queryIntentActivities = Build.VERSION.SDK_INT >= 23 ? ((DocumentViewHolder) this.secondary).activity.getPackageManager().queryIntentActivities(intent, 131072) : ((DocumentViewHolder) this.secondary).activity.getPackageManager().queryIntentActivities(intent, 0);
                Intrinsics.checkNotNullExpressionValue(queryIntentActivities, "if (Build.VERSION.SDK_IN\u2026 0)\n                    }");
                // If any app can show a PDF, it is started directly. Otherwise a chooser is tried
                // in a new task (268435456 is FLAG_ACTIVITY_NEW_TASK).
                if (queryIntentActivities.size() > 0) {
                    ((DocumentViewHolder) this.secondary).activity.startActivity(intent);
                } else {
                    // If the chooser fails to start, the error is logged and a long toast is shown
                    // instead of crashing.
                    try {
                        ((DocumentViewHolder) this.secondary).activity.startActivity(Intent.createChooser(intent, "Select pdf viewer").addFlags(268435456));
                    } catch (Exception e) {
                        Timber.e(e);
                        Toast.makeText(((DocumentViewHolder) this.secondary).activity, "No Document Viewer Found !", 1).show();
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
            case 4:
                ((DocumentViewHolder) this.primary).queueClickListener.onMoreClick((Queue) this.secondary, postType);
                return;
            case 5:
                ((DocumentViewHolder) this.primary).queueClickListener.onQueueClick(((Queue) this.secondary).get_id());
                return;
            case 6:
                OnQueueClickListener listener = ((DocumentViewHolder) this.primary).queueClickListener;
                View view2 = ((DocumentViewHolder) this.primary).itemView;
                Intrinsics.checkNotNullExpressionValue(view2, str);
                listener.onOrderClick(view2, (Queue) this.secondary);
                return;
            case 7:
                ((DocumentViewHolder) this.primary).queueClickListener.onQueueVisibilityChanged(((Queue) this.secondary).get_id(), ((Queue) this.secondary).getBookmarked());
                return;
            default:
                throw null;
        }
    }
}
