/*
 * Routes a click to an ActionHandler for one ActionItem: mode 0 calls onPrimaryAction and mode 1
 * calls onSecondaryAction.
 */
package unnamed;

import android.view.View;

import app.client.action.model.ActionItem;
import app.client.action.view.handler.ActionHandler;

public final class ItemActionClickListener implements View.OnClickListener {
    public final int mode;
    public final Object handler;
    public final Object item;

    public ItemActionClickListener(int mode, Object handler, Object item) {
        this.mode = mode;
        this.handler = handler;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        int i = this.mode;
        if (i != 0) {
            if (i == 1) {
                ((ActionHandler) this.handler).onSecondaryAction((ActionItem) this.item);
                return;
            }
            // Any mode other than 0 or 1 throws NullPointerException here, on the first click
            // rather than at construction.
            throw null;
        } else {
            ((ActionHandler) this.handler).onPrimaryAction((ActionItem) this.item);
        }
    }
}
