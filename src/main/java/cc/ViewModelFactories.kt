package cc

/** The view-model factories under the package name the sign-in screens import them from. */
typealias AccountViewModelFactory = factory.AccountViewModelFactory

typealias AuthTokenViewModelFactory = factory.AuthTokenViewModelFactory

typealias LoginViewModelFactory = factory.LoginViewModelFactory

typealias RegisterViewModelFactory = factory.RegisterViewModelFactory

typealias WishlistViewModelFactory = factory.WishlistViewModelFactory
