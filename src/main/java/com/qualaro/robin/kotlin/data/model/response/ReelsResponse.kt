package com.qualaro.robin.kotlin.data.model.response

/** One page of the store's reels, and how many match the query in all. */
class ReelsResponse {
    var status: String? = null
    var data: ReelsData? = null

    class ReelsData {
        var total: Int = 0
        var page: Int = 1
        var reels: List<Reel> = emptyList()

        class Reel {
            var id: String? = null
            var title: String? = null
            var videoUrl: String? = null
            var thumbnail: String? = null
            var productId: String? = null
        }
    }
}
