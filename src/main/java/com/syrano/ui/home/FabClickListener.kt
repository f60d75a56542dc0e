/*
 * Handles taps on the home screen's floating controls, choosing the action by the index given at
 * construction. HomeFragment creates one instance per control in onViewCreated and passes itself
 * in. Every branch works on state that HomeFragment owns: fabExpanded, views looked up through
 * findCachedView, hideFabs and analytics. Because of this, a click only works while the fragment's
 * view exists. Expanding and collapsing move the two small buttons with paired slide-and-fade
 * animations of 200 ms and 300 ms, so they finish one after the other.
 */
package com.syrano.ui.home

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.syrano.kkemjobs.R
import app.core.AppIds
import app.core.common.HideListener
import app.core.common.ShowListener
import app.core.ui.utils.CollectionUtils

/**
 * The same class serves every control, so the index passed by HomeFragment must match the branch
 * intended for that view.
 */
class FabClickListener(
    private val index: Int,
    private val homeFragment: HomeFragment
) : View.OnClickListener {
    /**
     * Only indices 0 through 4 have branches; any other index makes the click do nothing because
     * the when has no else.
     */
    override fun onClick(view: View) {
        when (index) {
            // Hides the "see new" hint and scrolls the feed back to its first item;
            // smoothScrollToPosition needs a State argument, so a new empty one is supplied.
            0 -> {
                (homeFragment.seeNewText)?.visibility = View.GONE
                (homeFragment.findCachedView(AppIds.recyclerView) as RecyclerView)
                    .layoutManager?.smoothScrollToPosition(
                        (homeFragment.findCachedView(AppIds.recyclerView) as RecyclerView), RecyclerView.State(),0
                    )
            }
            1 -> {

                // Checks that the package is installed before launching, because setPackage limits
                // the intent to that one app and startActivity would throw
                // ActivityNotFoundException if it were missing.
                if (CollectionUtils.isPackageInstalled(
                        homeFragment,
                        "com.whatsapp",
                        homeFragment.requireContext().packageManager
                    )
                ) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    // The chat link carries a phone query parameter and a prefilled greeting as
                    // the text parameter.
                    intent.data =
                        Uri.parse(
                            "http://api.whatsapp.com/send" + "?phone=" + "" + "&text=Hello, " +
                                    "Contacting via Example App"
                        )
                    intent.setPackage("com.whatsapp")
                    homeFragment.startActivity(intent)
                } else {
                    Toast.makeText(
                        homeFragment.getContext(),
                        "Whatsapp not installed",
                        Toast.LENGTH_SHORT
                    ).show()
                }

                // Runs after both outcomes, so the small-button menu closes whether the chat
                // opened or only the toast appeared.
                homeFragment.hideFabs()
            }
            2 -> {
                // The menu closes before leaving the screen; ACTION_DIAL only opens the dialer
                // with the number filled in, so no call permission is needed, and Uri.fromParts
                // encodes the spaces in the number.
                homeFragment.hideFabs()
                homeFragment.startActivity(
                    Intent(
                        Intent.ACTION_DIAL,
                        Uri.fromParts("tel", "+1 555 010 0100", null)
                    )
                )
            }
            // Tapping the overlay closes the menu, and fabExpanded is cleared before the guard so
            // the main button's next tap expands again.
            3 -> {
                homeFragment.fabExpanded = false
                // The icon currently shown is started as an AnimationDrawable and then replaced
                // with fab_anim_in; the cast throws ClassCastException if the current icon is any
                // other drawable.
                if ("".isNotEmpty() && "+1 555 010 0100".isNotEmpty()) {
                    ((homeFragment.findCachedView(AppIds.emergencyFAB) as ExtendedFloatingActionButton)
                        .icon as AnimationDrawable).start()
                    (homeFragment.findCachedView(AppIds.emergencyFAB) as ExtendedFloatingActionButton)
                        .setIconResource(R.drawable.fab_anim_in)
                    // Collapse: the button is reset to fully opaque at its resting position, then
                    // slides down by its own height while fading to alpha 0 over 200 ms.
                    val viewAdd = homeFragment.requireView().findViewById<View>(R.id.fabCall)
                    viewAdd.visibility = View.VISIBLE
                    viewAdd.alpha = 1f
                    viewAdd.translationY = 0f
                    viewAdd.animate()
                        .setDuration(200)
                        .translationY(viewAdd.height.toFloat())
                        .setListener(HideListener())
                        .alpha(0f)
                        .start()
                    // The second button uses the same collapse animation over 300 ms, so it lands
                    // 100 ms after the first.
                    val viewSave = homeFragment.requireView().findViewById<View>(R.id.fabWhatsapp)
                    viewSave.visibility = View.VISIBLE
                    viewSave.alpha = 1f
                    viewSave.translationY = 0f
                    viewSave.animate()
                        .setDuration(300)
                        .translationY(viewSave.height.toFloat())
                        .setListener(HideListener())
                        .alpha(0f)
                        .start()
                }
                (homeFragment.findCachedView(AppIds.viewFab) as View).visibility = View.GONE
                (homeFragment.findCachedView(AppIds.viewFab) as View).isClickable = false
            }
            // The main button branches on fabExpanded: when closed it expands the menu or starts a
            // call or chat directly, depending on the guards; when open it collapses. Both paths
            // end by logging the event.
            4 -> {
                if (!homeFragment.fabExpanded) {
                    if ("+1 555 010 0100".isNotEmpty() && "".isNotEmpty()) {
                        ((homeFragment.findCachedView(AppIds.emergencyFAB) as ExtendedFloatingActionButton)
                            .icon as AnimationDrawable).start()
                        (homeFragment.findCachedView(AppIds.emergencyFAB) as ExtendedFloatingActionButton)
                            .setIconResource(R.drawable.fab_anim_out)
                        // fabExpanded is flipped only on the expand path; on the direct dial and
                        // chat paths it stays false, so the next tap launches directly again.
                        homeFragment.fabExpanded = !homeFragment.fabExpanded
                        val viewAdd = homeFragment.requireView().findViewById<View>(R.id.fabCall)
                        viewAdd.visibility = View.VISIBLE
                        viewAdd.alpha = 0f
                        // Expand starts each button one height below its resting place at alpha 0
                        // and slides it up. For example, with a height of 56 px it moves from
                        // translationY 56 to 0; if the height is still 0 before layout, the button
                        // only fades in.
                        viewAdd.translationY = viewAdd.height.toFloat()
                        viewAdd.animate()
                            .setDuration(200)
                            .translationY(0f)
                            .setListener(ShowListener())
                            .alpha(1f)
                            .start()
                        val viewSave = homeFragment.requireView().findViewById<View>(R.id.fabWhatsapp)
                        viewSave.visibility = View.VISIBLE
                        viewSave.alpha = 0f
                        viewSave.translationY = viewSave.height.toFloat()
                        viewSave.animate()
                            .setDuration(300)
                            .translationY(0f)
                            .setListener(ShowListener())
                            .alpha(1f)
                            .start()
                        (homeFragment.findCachedView(AppIds.viewFab) as View).visibility = View.VISIBLE
                        (homeFragment.findCachedView(AppIds.viewFab) as View).isClickable = true
                    } else if ("+1 555 010 0100".isNotEmpty()) {
                        // Opens the dialer directly with the number filled in, without showing the
                        // small-button menu.
                        homeFragment.startActivity(
                            Intent(
                                Intent.ACTION_DIAL,
                                Uri.fromParts("tel", "+1 555 010 0100", null)
                            )
                        )
                    } else if ("".isNotEmpty()) {
                        // The install check here is the inverse of index 1's: the toast is the
                        // first branch and the launch is the else branch.
                        if (!CollectionUtils.isPackageInstalled(
                                homeFragment,
                                "com.whatsapp",
                                homeFragment.requireContext().packageManager
                            )
                        ) {
                            Toast.makeText(
                                homeFragment.getContext(),
                                "Whatsapp not installed",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse("http://api.whatsapp.com/send?phone=&text=")
                            intent.setPackage("com.whatsapp")
                            homeFragment.startActivity(intent)
                        }
                    }
                    // Match the small buttons to the main button's extended state
                    val emergencyFab =
                        homeFragment.findCachedView(AppIds.emergencyFAB) as ExtendedFloatingActionButton
                    // Runs on every closed-state tap. The scroll listener shrinks or extends the
                    // main button, so the small buttons copy its current extended state to keep
                    // the labels consistent.
                    if (emergencyFab.isExtended) {
                        (homeFragment.findCachedView(AppIds.fabCall) as ExtendedFloatingActionButton).extend()
                        (homeFragment.findCachedView(AppIds.fabWhatsapp) as ExtendedFloatingActionButton).extend()
                    } else {
                        (homeFragment.findCachedView(AppIds.fabCall) as ExtendedFloatingActionButton).shrink()
                        (homeFragment.findCachedView(AppIds.fabWhatsapp) as ExtendedFloatingActionButton).shrink()
                    }
                } else {
                    // Collapse path, matching index 3: fabExpanded is flipped back to false, the
                    // icon is swapped, and both buttons slide down and fade before the overlay is
                    // hidden and made unclickable.
                    homeFragment.fabExpanded = !homeFragment.fabExpanded
                    ((homeFragment.findCachedView(AppIds.emergencyFAB) as ExtendedFloatingActionButton)
                        .icon as AnimationDrawable).start()
                    (homeFragment.findCachedView(AppIds.emergencyFAB) as ExtendedFloatingActionButton)
                        .setIconResource(R.drawable.fab_anim_in)
                    val viewAdd = homeFragment.requireView().findViewById<View>(R.id.fabCall)
                    viewAdd.visibility = View.VISIBLE
                    viewAdd.alpha = 1f
                    viewAdd.translationY = 0f
                    viewAdd.animate()
                        .setDuration(200)
                        .translationY(viewAdd.height.toFloat())
                        .setListener(HideListener())
                        .alpha(0f)
                        .start()
                    val viewSave = homeFragment.requireView().findViewById<View>(R.id.fabWhatsapp)
                    viewSave.visibility = View.VISIBLE
                    viewSave.alpha = 1f
                    viewSave.translationY = 0f
                    viewSave.animate()
                        .setDuration(300)
                        .translationY(viewSave.height.toFloat())
                        .setListener(HideListener())
                        .alpha(0f)
                        .start()
                    (homeFragment.findCachedView(AppIds.viewFab) as View).visibility = View.GONE
                    (homeFragment.findCachedView(AppIds.viewFab) as View).isClickable = false
                }
                // analytics stays null until HomeFragment.onShareClick assigns it, so before the
                // first share the ?. skips this event; the bundle is sent empty.
                val bundle = Bundle()
                homeFragment.analytics?.logEvent("extended_fab", bundle)
            }
        }
    }

}
