/*
 * Holds a recorded-show answer: a status and the video's id, title, URL and length in
 * milliseconds.
 */
package replay

/** A recorded live show. */
class ReplayLiveVideoResponse {
    var status: String? = null
    var data: ReplayVideo? = null
}

class ReplayVideo {
    var videoId: String? = null
    var title: String? = null
    var videoUrl: String? = null
    var durationMs: Long? = null
}
