package repository

/** The repository AddressViewModel is made with; its address calls go to the customer-account API and the storefront. */
class AddressRepository
