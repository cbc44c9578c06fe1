/*
 * Pages through the store's reels with a ReelsApiCall held by one lazily made instance.
 */
package repository

import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.model.response.ReelsResponse
import com.qualaro.robin.kotlin.data.network.ReelsApiCall
import helpers.ApiCall

/** The store's reels, a page at a time; one repository for the app. */
class ReelsRepository private constructor(private val api: ReelsApiCall) {

    fun fetchReelsPage(page: Int, query: String): ApiCall<ReelsResponse> =
        ApiCall { api.reels(AppConstants.APP_ID, page, query) }

    companion object factory {
        private var instance: ReelsRepository? = null

        /**
         * Synchronized so that concurrent first calls build only one instance; the api passed on
         * later calls is ignored.
         */
        @Synchronized
        fun getInstance(api: ReelsApiCall): ReelsRepository = instance ?: ReelsRepository(api).also { instance = it }
    }
}
