package com.syrano.ui.myorder

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.paging.LivePagedListBuilder
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.util.listener.OrderClickListener
import app.orders.list.OrderAdapter
import app.orders.list.OrderBoundaryCallback
import app.orders.list.ProductAdapter
import com.app.data.repository.ProfileRepository
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.syrano.data.model.Order
import com.syrano.data.model.Profile
import com.syrano.kkemjobs.R
import data.repository.OrderRepository

/**
 * My orders, from Room (OrderBoundaryCallback fetches them when there are none), priced for the signed-in user's
 * profile; a row with products shows them in a sheet, a row without opens the post it was ordered from.
 */
class MyOrderFragment : Fragment(R.layout.fragment_my_list), OrderClickListener {
    private var exclusive = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val preferences = requireContext().getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
        val profile: LiveData<Profile?> = if (preferences.getString("user_id_logged", "").isNullOrEmpty()) MutableLiveData(null)
            else ProfileRepository(requireContext()).profileLiveData
        profile.observe(viewLifecycleOwner) {
            exclusive = it?.exclusive == true
            val repository = OrderRepository(requireContext())
            val boundaryCallback =
                OrderBoundaryCallback(requireContext(), repository, preferences, viewLifecycleOwner.lifecycleScope)
            val adapter = OrderAdapter(this, exclusive)
            view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            LivePagedListBuilder(repository.orders, 20).setBoundaryCallback(boundaryCallback).build()
                .observe(viewLifecycleOwner) { orders -> adapter.submitList(orders) }
            val progress = view.findViewById<ProgressBar>(R.id.progress_circular)
            boundaryCallback.loadingState.observe(viewLifecycleOwner) { loading ->
                progress.visibility = if (loading) View.VISIBLE else View.GONE
            }
        }
    }

    override fun onOrderClick(order: Order) {
        findNavController().navigate(R.id.navigation_queue, bundleOf("_id" to order.post_id))
    }

    override fun onViewProducts(order: Order) {
        val products = RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = ProductAdapter(requireActivity(), order.products, exclusive)
        }
        BottomSheetDialog(requireContext()).apply { setContentView(products) }.show()
    }
}
