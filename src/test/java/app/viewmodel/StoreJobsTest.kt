package app.viewmodel

import factory.NotificationViewModelFactory
import factory.RewardsViewModelFactory
import factory.StoreCreditViewModelFactory
import app.request.RetrieveStoreCreditsRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Notifications, store credit and loyalty points through their view models. */
class StoreJobsTest : BackendJobs() {

    private val rewards by lazy { RewardsViewModelFactory(context).create(RewardsViewModel::class.java) }

    @Test
    fun notificationsAreThoseSentSinceFirstOpen() {
        var titles: List<String>? = null
        NotificationViewModelFactory(context).create(NotificationViewModel::class.java)
            .fetchNotification("1792000000000", "3101", { r -> titles = r.data.map { it.title } }, { throw it })
        assertEquals(listOf("New arrivals"), awaitValue { titles })
    }

    @Test
    fun storeCreditIsTurnedIntoADiscountCode() {
        val vm = StoreCreditViewModelFactory(context).create(StoreCreditViewModel::class.java)
        var code: String? = null
        vm.retrieveStoreCredits("3101", "3001", RetrieveStoreCreditsRequest(10.0), { code = it!!.string() }, { throw it!! })
        assertEquals(15.0, JSONObject(awaitValue { code }).getDouble("balance"), 0.0)
        var balance: Double? = null
        vm.fetchStoreCredits("3101", "3001", { balance = it!!.balance }, { throw it!! })
        assertEquals(15.0, awaitValue { balance }, 0.0)
        var refused: Throwable? = null
        vm.retrieveStoreCredits("3101", "3001", RetrieveStoreCreditsRequest(20.0), { }, { refused = it })
        assertTrue(awaitValue { refused }.message!!.contains("409"))
    }

    @Test
    fun rewardsShowWhichThePointsCover() {
        var redeemable: List<Boolean>? = null
        rewards.fetchRewards("ann@example.com", { r -> redeemable = r.rewards.map { it.redeemable } }, { throw it })
        assertEquals(listOf(false, true), awaitValue { redeemable })
    }

    @Test
    fun pointsBalanceIsTheCustomers() {
        var points: Int? = null
        rewards.fetchRewardsPoints("ann@example.com", { points = it.points }, { throw it })
        assertEquals(80, awaitValue { points })
    }

    @Test
    fun redeemingSpendsTheRewardsCost() {
        var left: Int? = null
        rewards.redeemRewardRule(4, "ann@example.com", { left = it.points }, { throw it })
        assertEquals(20, awaitValue { left })
        var refused: Throwable? = null
        rewards.redeemRewardRule(4, "ann@example.com", { }, { refused = it })
        assertTrue(awaitValue { refused }.message!!.contains("409"))
    }

    @Test
    fun earningARuleCountsOnce() {
        var points: Int? = null
        rewards.earnPoints("ann@example.com", "newsletter", { points = it.points }, { throw it })
        assertEquals(100, awaitValue { points })
        var again: Throwable? = null
        rewards.earnPoints("ann@example.com", "newsletter", { }, { again = it })
        assertTrue(awaitValue { again }.message!!.contains("409"))
    }

    @Test
    fun birthdateIsKept() {
        var kept: String? = null
        rewards.updateBirthdate("ann@example.com", "1990-04-01", { kept = it.birthdate }, { throw it })
        assertEquals("1990-04-01", awaitValue { kept })
    }
}
