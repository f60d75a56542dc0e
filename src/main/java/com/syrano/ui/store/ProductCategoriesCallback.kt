/*
 * Receives the result of the category request. A response with a body replaces the view model's
 * categories, and a failed call is only logged. A response with no body, such as an unsuccessful
 * one, leaves the categories unchanged.
 */
package com.syrano.ui.store

import com.syrano.data.model.ApiResponse
import com.syrano.data.model.Category
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/** Hands the server's product categories to the store's view model. */
class ProductCategoriesCallback(private val viewModel: StoreViewModel) : Callback<ApiResponse<List<Category>>> {
    override fun onResponse(call: Call<ApiResponse<List<Category>>>, response: Response<ApiResponse<List<Category>>>) {
        response.body()?.let { viewModel.categories.value = it.data }
    }

    override fun onFailure(call: Call<ApiResponse<List<Category>>>, t: Throwable) {
        Timber.e(t)
    }
}
