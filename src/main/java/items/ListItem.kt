package items

/** A row of a mixed product list: each kind of row has its own delegate. */
interface ListItem
