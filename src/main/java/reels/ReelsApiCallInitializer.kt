package reels

import com.qualaro.robin.kotlin.data.network.ReelsApiCall
import network.ApiServices

/** Builds the reels API over the back end's Retrofit client. */
internal object ReelsApiCallInitializer : () -> ReelsApiCall {
    override fun invoke(): ReelsApiCall = ApiServices.create(ReelsApiCall::class.java)
}
