package cc

/** The storefront-token view model's factory, under the name the account screens import. */
typealias AuthTokenViewModelFactory = factory.AuthTokenViewModelFactory
