package app.viewmodel

import factory.NotificationViewModelFactory
import org.junit.Assert.assertEquals
import org.junit.Test

/** Notifications through their view model (store credit and loyalty points: CartActivityTest, AccountScreensTest). */
class StoreJobsTest : BackendJobs() {
    @Test
    fun notificationsAreThoseSentSinceFirstOpen() {
        var titles: List<String>? = null
        NotificationViewModelFactory(context).create(NotificationViewModel::class.java)
            .fetchNotification("1792000000000", "3101", { r -> titles = r.data.map { it.title } }, { throw it })
        assertEquals(listOf("New arrivals"), awaitValue { titles })
    }
}
