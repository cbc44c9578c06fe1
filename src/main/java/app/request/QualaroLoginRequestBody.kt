package app.request

/** The platform login request, under the name AccountViewModel gives it. */
typealias QualaroLoginRequestBody = request.LoginRequest
