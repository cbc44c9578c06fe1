package cc

/** The customer-account view model's factory, under the name the account screens import. */
typealias CustomerAccountViewModelFactory = factory.CustomerAccountViewModelFactory
