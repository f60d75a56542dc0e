/*
 * Maps expand to animator target 0, meaning whole, and collapse to 1, meaning collapsed.
 */
package app.widget.expandable.core.controller

import app.widget.expandable.core.layout.anim.ExpandAnimator

class AnimationController(private val animator: ExpandAnimator) {

    fun expand() = animator.animateTo(0f)

    fun collapse() = animator.animateTo(1f)
}
