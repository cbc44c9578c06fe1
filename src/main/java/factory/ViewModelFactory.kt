package factory

/** The reset-password screen's name for the factory of the AuthTokenViewModel. */
typealias ViewModelFactory = AuthTokenViewModelFactory
