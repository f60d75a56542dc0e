package app.ui.media.items;

import android.view.View;

import app.core.AppIds;
import app.ui.richlink.RichLinkListener;

public final class RichLinkBinder implements RichLinkListener {
    public final RichLinkViewHolder holder;

    public RichLinkBinder(RichLinkViewHolder richLinkViewHolder) {
        this.holder = richLinkViewHolder;
    }

    @Override
    public void onError(Exception e) {
        // Errors are ignored.
    }

    @Override
    public void onSuccess(boolean visible) {
        // GONE also frees the space the preview takes in the layout.
        this.holder.itemView.findViewById(AppIds.richLinkView).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
