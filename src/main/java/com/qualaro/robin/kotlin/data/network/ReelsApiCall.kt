/*
 * Retrofit declaration of the paged, searchable reels feed.
 */
package com.qualaro.robin.kotlin.data.network

import com.qualaro.robin.kotlin.data.model.response.ReelsResponse
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** The back end's reels feed. */
interface ReelsApiCall {
    /**
     * appId fills the path; page and query become query parameters.
     */
    @GET("v1/apps/{appId}/reels")
    suspend fun reels(@Path("appId") appId: String, @Query("page") page: Int, @Query("query") query: String): ReelsResponse
}
