package repository

import helpers.ApiCall
import network.BackendApi
import okhttp3.ResponseBody

/** The back-end calls of the home page: the store's data at launch, its texts, and the home posts. */
class HomeRepository(private val api: BackendApi) {

    /** The store's config; an unknown store fails with HTTP 404. */
    fun fetchStoreData(storeId: String, launchType: String, campaignId: String): ApiCall<ResponseBody> =
        ApiCall { api.storeData(storeId, launchType, campaignId) }

    /** The platform's texts shared by every store, in the language asked for. */
    fun fetchCommonTranslations(language: String): ApiCall<ResponseBody> =
        ApiCall { api.commonTranslations(language) }

    /** The store's own texts, in the language asked for (or the store's default language). */
    fun fetchStoreTranslations(storeId: String, language: String): ApiCall<ResponseBody> =
        ApiCall { api.storeTranslations(storeId, language) }

    /** All home posts of the store. */
    fun fetchPosts(query: String): ApiCall<ResponseBody> = ApiCall { api.homePosts(query, null) }

    /** One page of the store's home posts. */
    fun fetchPagedPosts(query: String, page: Int = 1): ApiCall<ResponseBody> = ApiCall { api.homePosts(query, page) }
}
