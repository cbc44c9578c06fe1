package repositories

/** OrderViewModel's name for the repository of a customer's past orders and their reorder. */
typealias OrderRepository = repository.AvailabilityRepository
