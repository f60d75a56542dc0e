/*
 * Opens links tapped in a rich-link post's text. BetterLinkMovementMethod hands onClick the link
 * string, which goes to CollectionUtils.openUrl with the activity currently held by the
 * RichLinkViewHolder given at construction.
 */
package app.ui.media.items;

import android.app.Activity;
import android.widget.TextView;

import app.core.ui.utils.CollectionUtils;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

/**
 * Always returns true, for any link string, after passing it to openUrl.
 */
public final class RichLinkPostLinkClickListener implements BetterLinkMovementMethod.OnLinkClickListener {
    public final RichLinkViewHolder holder;

    public RichLinkPostLinkClickListener(RichLinkViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final boolean onClick(TextView textView, String str) {
        // The activity is read when the link is tapped, so a later reassignment of holder.activity
        // is used.
        Activity activity = this.holder.activity;
        CollectionUtils.openUrl(activity, str);
        // True marks the click as handled, so BetterLinkMovementMethod does not run its own link
        // handling as well.
        return true;
    }
}
