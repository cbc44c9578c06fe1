package storage

/** The recently viewed products in the local database. */
object RecentlyViewedStore {
    private const val DAY_MILLIS = 24L * 60 * 60 * 1000

    /** Deletes the products viewed more than agingDays days ago. */
    fun removeExpired(store: DatabaseHelper?, agingDays: Int) {
        val cutoff = System.currentTimeMillis() - agingDays * DAY_MILLIS
        store?.writableDatabase?.delete("recently_viewed", "timestamp < ?", arrayOf(cutoff.toString()))
    }
}
