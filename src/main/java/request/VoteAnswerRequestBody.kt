package request

/** The vote body under the package name the review view model imports it from. */
typealias VoteAnswerRequestBody = requestbody.VoteAnswerRequestBody
