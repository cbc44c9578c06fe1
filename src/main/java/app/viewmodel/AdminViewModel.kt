/*
 * Admin screens use this ViewModel to search and fetch clients, read the force-update setting,
 * send push and in-app notifications, set up the Intercom messenger, copy client details into
 * DataStore and check the push form. Each network method first asks appInstance whether a network
 * is available. When offline, it hands Throwable("NO INTERNET CONNECTION") to the error callback
 * and does not call the repository. When online, it folds the repository result into the failure
 * or success callback.
 */
package app.viewmodel

import android.annotation.SuppressLint
import android.content.Context
import android.widget.Toast

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.google.android.material.textfield.TextInputEditText
import com.qualaro.model.StoreConfig
import com.qualaro.robin.kotlin.appInstance
import com.qualaro.robin.kotlin.data.manager.DataStore
import com.qualaro.robin.kotlin.data.model.response.Client
import com.qualaro.robin.kotlin.data.model.response.ForceUpdateResponse
import com.qualaro.robin.kotlin.data.model.response.PushNotificationResponse

import config.PrefStore

import requests.PushNotification

import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.identity.Registration

import repositories.AdminRepository

import okhttp3.ResponseBody

import resources.R

class AdminViewModel(private val repository: AdminRepository) : ViewModel() {

    /**
     * Holds the LiveData from the last successful search. It is replaced on each success and left
     * as it is on failure or when offline.
     */
    private var searchResults: LiveData<List<Client>>? = null

    fun searchClients(
        query: String,
        successBlock: (LiveData<List<Client>>) -> Unit,
        errorBlock: (Throwable) -> Unit
    ) {
        if (appInstance.isNetworkAvailable()) {
            // fold runs its first lambda with the failure and its second with the success value. A
            // successful search stores the LiveData and passes the same LiveData to successBlock.
            repository.searchClients(query).fold(
                { errorBlock(it) },
                {
                    searchResults = it
                    successBlock.invoke(it)
                }
            )
        } else
            errorBlock.invoke(Throwable("NO INTERNET CONNECTION"))
    }

    fun fetchForceUpdate(onForceUpdateResponse: (ForceUpdateResponse) -> Unit, errorBlock: (Throwable) -> Unit) {
        if (appInstance.isNetworkAvailable()) {
            repository.getForceUpdate().fold(
                { errorBlock(it) }, { onForceUpdateResponse(it) }
            )
        } else
            errorBlock.invoke(Throwable("NO INTERNET CONNECTION"))
    }

    /**
     * Results go to a listener object instead of lambdas: failures and the offline case go to
     * onFailure, and the success value goes to onSuccess.
     */
    fun sendInAppPush(inAppPushNotificationResponse: InAppPushNotificationResponse) {

        if (appInstance.isNetworkAvailable()) {
            repository.getInAppPush().fold(
                { inAppPushNotificationResponse.onFailure(it) }, {
                    inAppPushNotificationResponse.onSuccess(it)
                }
            )
        } else
            inAppPushNotificationResponse.onFailure(Throwable("NO INTERNET CONNECTION"))
    }

    fun fetchClient(
        query: String,
        successBlock: (ResponseBody) -> Unit,
        errorBlock: (Throwable) -> Unit
    ) {
        if (appInstance.isNetworkAvailable()) {
            // The success value is the raw OkHttp ResponseBody, so the caller does the parsing. An
            // OkHttp body can be consumed only once.
            repository.getClient(query).fold(
                { errorBlock(it) }, { successBlock(it) }
            )
        } else errorBlock.invoke(Throwable("NO INTERNET CONNECTION"))
    }

    fun sendPushNotification(
        pushNotification: PushNotification,
        pushNotificationSuccess: (PushNotificationResponse) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        if (appInstance.isNetworkAvailable()) {
            repository.sendPushNotification(pushNotification).fold(
                { onErrorReturn(it) }, { pushNotificationSuccess(it) }
            )
        } else
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
    }

    /**
     * Does nothing when the developer_mode_enabled preference is true. Otherwise the user is
     * registered by email, the launcher is shown and pushes are handled, but only when platform
     * equals the hard-coded name with case ignored. For example, the name in upper case also
     * matches. Any other platform hides the launcher.
     */
    @SuppressLint("DefaultLocale")
    fun configureIntercom(platform: String, email: String) {
        try {
            if (!PrefStore.getBoolean("developer_mode_enabled")) {

                if (platform.lowercase().equals("shopify".lowercase())) {
                    val registration = Registration.create().withEmail(email)
                    Intercom.client().registerIdentifiedUser(registration)
                    // The event log has its own try, so a failing logEvent is reported but the
                    // launcher is still made visible and handlePushMessage still runs.
                    try {
                        Intercom.client().logEvent(
                            "Preview Seen", mapOf(
                                "os" to "android",
                                "platform" to StoreConfig.STORE_PLATFORM,
                                "appid" to StoreConfig.APP_ID
                            )
                        )
                    } catch (e: Exception) {
                        appInstance.reportException(e, true)
                        e.printStackTrace()
                    }
                    Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE)
                    Intercom.client().handlePushMessage()
                } else {
                    Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE)
                }
            }
        } catch (ex: Exception) {
            // Any failure in the preference read or the Intercom calls is reported and printed
            // here instead of reaching the caller.
            appInstance.reportException(ex, true)
            ex.printStackTrace()
        }
    }

    /**
     * Copies ten Client fields into DataStore under fixed string keys. Readers must use the same
     * spellings, spaces included. Note that the platform is stored under "APCP_ID".
     */
    fun logClientDetails(client: Client) {
        DataStore.set("APP ID", client.appid)
        DataStore.set("APP NAME", client.name)
        DataStore.set("CODE", client.code)
        DataStore.set("CUSTOMER NAME", client.customer_name)
        DataStore.set("DESC", client.desc)
        DataStore.set("EMAIL", client.email)
        DataStore.set("LOGO", client.logo)
        DataStore.set("APCP_ID", client.platform)
        DataStore.set("WEBSITE", client.website)
        DataStore.set("PLAY STORE LINK", client.links.android)
    }

    /**
     * Checks the title, the message and the platform choice in that order, and stops at the first
     * failure, so one call flags only one problem. For example, with both fields blank, only the
     * title gets focus and an error. Returns true only when both texts are non-empty and at least
     * one platform is chosen.
     */
    fun validatePushNotification(
        etTitle: TextInputEditText,
        etMessage: TextInputEditText,
        isAndroid: Boolean,
        isIos: Boolean,
        context: Context
    ): Boolean {

        when {

            // A title of only spaces is not empty, so it passes this check.
            etTitle.text.toString().isEmpty() -> {
                etTitle.requestFocus()
                etTitle.error = context.getString(R.string.error_enter_title)
            }

            etMessage.text.toString().isEmpty() -> {
                etMessage.requestFocus()
                etMessage.error = context.getString(R.string.error_enter_message)
            }

            // Either platform flag alone is enough. The toast shows only when both are false.
            !isAndroid && !isIos -> {
                Toast.makeText(
                    context, "Please select which platform to send notification?", Toast.LENGTH_LONG
                ).show()
            }
            else -> return true

        }
        // Reached after any of the three failure branches, which only show feedback to the user.
        return false
    }

    companion object
}
