package o6

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

/** One kind of row of a mixed list (AdapterDelegates' delegate), under the name the collection list extends. */
typealias ItemDelegate<T> = AdapterDelegate<T>
