package app.ui.media.items;

import android.view.View;

import com.syrano.richlink.RichLinkViewSyrano;

import app.core.AppIds;
import app.ui.richlink.RichLinkListener;

public final class RichLinkBinder implements RichLinkListener {
    public final RichLinkViewHolder holder;

    public RichLinkBinder(RichLinkViewHolder richLinkViewHolder) {
        this.holder = richLinkViewHolder;
    }

    @Override
    public void onError(Exception exc) {
        // Errors are ignored.
    }

    @Override
    public void onSuccess(boolean visible) {
        View view = this.holder.itemView;
        RichLinkViewSyrano richLinkViewSyrano = (RichLinkViewSyrano) view.findViewById(AppIds.richLinkView);
        // 0 and 8 are View.VISIBLE and View.GONE. GONE also frees the space the preview takes in
        // the layout.
        richLinkViewSyrano.setVisibility(visible ? 0 : 8);
    }
}
