package requestbody

/** Body of a customer's question on a product. */
class AskQuestionRequestBody(
    var appid: String? = null,
    var productId: String? = null,
    var email: String? = null,
    var name: String? = null,
    var question: String? = null
)
