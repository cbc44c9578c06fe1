package request

/** My account's names for the price-testing requests. */
typealias Translations = app.request.LeafletRegisterRequestBody

typealias AppConstants = app.request.LeafletUpdateResponseBody
