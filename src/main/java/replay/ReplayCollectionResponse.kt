package replay

/** The products a recorded live show presents from a moment on. */
class ReplayCollectionResponse {
    var status: String? = null
    var data: ReplayCollection? = null
}

class ReplayCollection {
    var videoId: String? = null
    var products: List<ReplayProduct>? = null
}

/** A product as the show presents it, shownAt ms into the video. */
class ReplayProduct {
    var productId: String? = null
    var title: String? = null
    var price: String? = null
    var category: String? = null
    var shownAt: Long? = null
}
