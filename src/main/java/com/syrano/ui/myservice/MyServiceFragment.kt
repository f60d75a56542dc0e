package com.syrano.ui.myservice

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.paging.LivePagedListBuilder
import androidx.recyclerview.widget.RecyclerView
import app.ui.service.list.ServiceAdapter
import app.ui.shared.listeners.RefreshableScreen
import com.syrano.data.local.AppDatabase
import com.syrano.data.model.RequestUser
import com.syrano.data.remote.ApiClient
import com.syrano.kkemjobs.R
import kotlinx.coroutines.launch
import timber.log.Timber

/** My services: the signed-in user's services from the server, kept in Room and paged from there. */
class MyServiceFragment : Fragment(R.layout.fragment_my_list), RefreshableScreen {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val serviceDao = AppDatabase.getInstance(requireContext()).serviceDao()
        val adapter = ServiceAdapter(this)
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        LivePagedListBuilder(serviceDao.getServices(), 20).build().observe(viewLifecycleOwner) { adapter.submitList(it) }
        val userId = requireContext().getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
            .getString("user_id_logged", "")!!
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val services = ApiClient.apiService.getMyServices(RequestUser(userId)).data
                serviceDao.deleteAll()
                serviceDao.insertAll(services)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }
}
