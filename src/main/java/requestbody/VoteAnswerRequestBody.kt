package requestbody

/** Body of a vote on an answer: the product it is on, the voter and "up" or "down". */
class VoteAnswerRequestBody(
    var appid: String? = null,
    var productId: String? = null,
    var email: String? = null,
    var vote: String? = null
)
