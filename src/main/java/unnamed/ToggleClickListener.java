/*
 * Turns a click into an action on one ExpandableLayout, and the mode picks the action: 0 drives
 * its animator, 1 toggles through its controller, and 2 and 3 replay the layout's own expand and
 * close listeners. Other modes throw NullPointerException.
 */
package unnamed;

import android.view.View;

import app.widget.expandable.core.controller.AnimationController;
import app.widget.expandable.core.layout.ExpandableLayout;
import app.widget.expandable.core.layout.anim.ExpandAnimator;

public final class ToggleClickListener implements View.OnClickListener {
    public final int mode;
    public final Object layout;

    public ToggleClickListener(int mode, Object layout) {
        this.mode = mode;
        this.layout = layout;
    }

    @Override
    public final void onClick(View view) {
        int i = this.mode;
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    if (i == 3) {
                        ExpandableLayout expandableLayout = (ExpandableLayout) this.layout;
                        // Calls the stored listener with the layout's closeView, as if that view
                        // had been clicked, not with the view passed in.
                        expandableLayout.closeListener.onClick(expandableLayout.closeView);
                        return;
                    }
                    throw null;
                } else {
                    ExpandableLayout expandableLayout2 = (ExpandableLayout) this.layout;
                    expandableLayout2.expandListener.onClick(expandableLayout2.expandView);
                    return;
                }
            } else {
                ExpandableLayout expandableLayout3 = (ExpandableLayout) this.layout;
                // Reads the layout's expanded flag and calls collapse when it is true, expand
                // otherwise.
                boolean expanded = expandableLayout3.expanded;
                AnimationController animationController = expandableLayout3.controller;
                if (expanded) {
                    animationController.collapse();
                } else {
                    animationController.expand();
                }
            }
        } else {
            ExpandAnimator expandAnimator = ((ExpandableLayout) this.layout).animator;
            // The target is 0.0f while the animator's collapsed flag is true and 1.0f otherwise.
            expandAnimator.animateTo(expandAnimator.collapsed ? 0.0f : 1.0f);
        }
    }
}
