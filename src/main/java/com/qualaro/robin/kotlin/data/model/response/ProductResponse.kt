package com.qualaro.robin.kotlin.data.model.response

/** A product as the back end serves it, with its questions and answers. */
class ProductResponse {
    var status: String? = null
    var data: ProductData? = null

    class ProductData {
        var productId: String? = null
        var title: String? = null
        var questions: List<Question>? = null
    }

    class Question {
        var id: Int? = null
        var question: String? = null
        var name: String? = null
        var answers: List<Answer>? = null
    }

    class Answer {
        var id: Int? = null
        var answer: String? = null
        var upvotes: Int? = null
        var downvotes: Int? = null
    }
}
