package requests

/** The register screen's name for the platform registration. */
typealias RegisterRequest = RegisterRequestBody
