package items

/** An item the home page list shows (a home section or a post). */
interface DisplayableItem
