/*
 * Wraps AppRepository calls for client lookup and storage, copies a chosen client's settings into
 * DataStore, and tracks a tap counter that switches developer mode on and off. The network-backed
 * lookups check connectivity first and otherwise fail synchronously with a fixed message, while
 * fetchAllOrders and saveClient go straight to the repository. Results come back through
 * callbacks: the first lambda given to subscribe handles errors and the second handles the result.
 * Developer mode state lives in tapCount and developerModeEnabled and is mirrored to DataStore,
 * PrefStore and AppConfig whenever it flips.
 */
package app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.qualaro.model.AppConfig
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.manager.DataStore
import com.qualaro.robin.kotlin.data.model.response.Client
import helpers.runSafely
import prefs.PrefStore
import repository.AppRepository

class AppViewModel(private val repository: AppRepository) : ViewModel() {
    /**
     * Holds the LiveData from the latest successful searchOrders call; each new successful search
     * replaces it.
     */
    private var orders: LiveData<List<Client>>? = null

    //developer mode
    var tapCount = 0
    /**
     * tapCount counts up toward 5 while developer mode is disabled and back down to 0 while it is
     * enabled. Both fields are public, so writing them from outside changes when
     * toggleDeveloperMode fires.
     */
    var developerModeEnabled = false
    /**
     * inValidCredentials is the message of the Throwable passed to errorBlock when the lookup
     * succeeds but yields no clients.
     */
    fun fetchOrdersWithCredentials(
        appId: String,
        successBlock: (LiveData<List<Client>>) -> Unit,
        errorBlock: (Throwable) -> Unit,
        inValidCredentials: String
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            repository.getOrdersByAppId(appId)
                .subscribe(
                    { errorBlock(it) },
                    { clients ->
                        // An empty result means the entered credentials matched no client
                        if (clients.value.isNullOrEmpty()) {
                            // LiveData.value is read once, at callback time. A LiveData that has
                            // not received a value yet reads as null and is therefore also
                            // reported as invalid credentials.
                            errorBlock(Throwable(inValidCredentials))
                        } else {
                            successBlock(clients)
                        }
                    }
                )
        } else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun fetchOrdersByAppId(
        appId: String,
        successBlock: (LiveData<List<Client>>) -> Unit,
        errorBlock: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isNetworkAvailable()){
            repository.getOrdersByAppId(appId)
                .subscribe(
                    { errorBlock(it) },
                    { successBlock(it) },
                )
        }else{
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun searchOrders(
        query: String,
        successBlock: (LiveData<List<Client>>) -> Unit,
        errorBlock: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isNetworkAvailable()){
            repository.searchOrders(query)
                .subscribe(
                    { errorBlock(it) },
                    { ordersLiveData ->
                        orders = ordersLiveData
                        successBlock(ordersLiveData)
                    },
                )
        }else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }

    /**
     * Unlike the other fetches, this one does no connectivity check, and its success callback
     * receives a plain List instead of LiveData.
     */
    fun fetchAllOrders(successBlock: (List<Client>) -> Unit, errorBlock: (Throwable) -> Unit) {

        repository.getAllOrders()
            .subscribe(
                { errorBlock(it) },
                { successBlock(it) },
            )
    }

    fun saveClient(
        client: Client,
        block: () -> Unit
    ) {
        // block is passed as runSafely's successBlock, and no error handler is supplied here.
        repository.insertClient(client).runSafely(successBlock = { block() })


    }


    /**
     * Each field is stored under a fixed display-style key. client.platform goes under APCP_ID and
     * client.links.android under PLAY STORE LINK, so readers must use these exact keys.
     */
    fun logClientDetails(client: Client) {
        DataStore.put(
            "APP ID",
            client.appid
        )
        DataStore.put(
            "APP NAME",
            client.name
        )
        DataStore.put(
            "CODE",
            client.code
        )
        DataStore.put(
            "CUSTOMER NAME",
            client.customer_name
        )
        DataStore.put(
            "DESC",
            client.desc
        )
        DataStore.put(
            "EMAIL",
            client.email
        )
        DataStore.put(
            "LOGO",
            client.logo
        )
        DataStore.put(
            "APCP_ID",
            client.platform
        )
        DataStore.put(
            "WEBSITE",
            client.website
        )
        DataStore.put(
            "PLAY STORE LINK",
            client.links.android
        )
        DataStore.put(
            "ALWAYS AUTHENTICATE ADMIN LOGIN",
            client.always_authenticate_admin_login
        )
        DataStore.put(
            "HIDE PUSH NOTIFICATION TAB",
            client.hide_push_notification_tab
        )
    }

    /**
     * Each call counts as one tap: while disabled the counter rises, while enabled it falls, and a
     * callback fires only when the counter lands on 5 or 0. From a fresh start, taps one to five
     * take tapCount 0→1→2→3→4→5 and enable developer mode on the fifth. Five more taps go
     * 5→4→3→2→1→0 and disable it, and the taps in between call no callback.
     */
    fun toggleDeveloperMode(
        onDeveloperModeEnabled: () -> Unit,
        onDeveloperDisabled: () -> Unit
    ) {
        //Custom logic to enable developer mode
        if (developerModeEnabled.not() && tapCount <= 5) {
            // The tapCount <= 5 checks leave the counter untouched if it was ever pushed above 5
            // from outside; through this method alone it stays within 0 to 5.
            tapCount++
        } else if (developerModeEnabled && tapCount <= 5) {
            tapCount--
        }
        if (tapCount == 0) {
            developerModeEnabled = false
            onDeveloperDisabled()
            // In both branches the new state is written to DataStore, PrefStore and AppConfig in
            // the same order, after the callback has run.
            DataStore.put("IS DEVELOPER MODE ENABLED", developerModeEnabled)
            PrefStore.put("developer_mode_enabled", developerModeEnabled)
            AppConfig.developerModeEnabled = developerModeEnabled
        } else if (tapCount == 5) {
            developerModeEnabled = true
            onDeveloperModeEnabled()
            DataStore.put("IS DEVELOPER MODE ENABLED", developerModeEnabled)
            PrefStore.put("developer_mode_enabled", developerModeEnabled)
            AppConfig.developerModeEnabled = developerModeEnabled
        }
    }

    companion object
}
