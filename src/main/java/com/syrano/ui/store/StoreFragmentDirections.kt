/*
 * Builds the navigation action from the store screen to the product screen. The Store goes in as a
 * Serializable under "store", the key ShowProductFragment reads. Only the companion function can
 * create the action.
 */
package com.syrano.ui.store

import android.os.Bundle
import androidx.navigation.NavDirections
import com.syrano.data.model.Store
import com.syrano.kkemjobs.R

/** Written by hand in the shape Safe Args generates. */
class StoreFragmentDirections private constructor() {
    private data class ActionBottomNavStoreToNavigationShowProduct(val store: Store) : NavDirections {
        override fun getActionId(): Int = R.id.action_bottom_nav_store_to_navigation_show_product

        override fun getArguments(): Bundle = Bundle().apply { putSerializable("store", store) }
    }

    companion object {
        fun actionBottomNavStoreToNavigationShowProduct(store: Store): NavDirections =
            ActionBottomNavStoreToNavigationShowProduct(store)
    }
}
