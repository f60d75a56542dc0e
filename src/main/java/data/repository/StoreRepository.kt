/*
 * Holds only the shared API service. StoreViewModel creates one of these.
 */
package data.repository

import com.syrano.data.remote.ApiClient
import com.syrano.data.remote.ApiService

class StoreRepository {
    val api: ApiService = ApiClient.apiService
}
