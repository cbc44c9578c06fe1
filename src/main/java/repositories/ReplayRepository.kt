package repositories

import com.qualaro.model.AppConstants
import helpers.ApiCall
import network.BackendApi
import replay.ReplayCollectionResponse
import replay.ReplayLiveVideoResponse

/** Recorded live shows on the back end: the video and the products it presents. */
class ReplayRepository(private val api: BackendApi) {

    fun getReplayCollection(category: String, startTime: String, videoId: String): ApiCall<ReplayCollectionResponse> =
        ApiCall { api.replayCollection(AppConstants.APP_ID, videoId, category, startTime) }

    fun getReplayLiveVideo(videoId: String): ApiCall<ReplayLiveVideoResponse> =
        ApiCall { api.replayVideo(AppConstants.APP_ID, videoId) }
}
