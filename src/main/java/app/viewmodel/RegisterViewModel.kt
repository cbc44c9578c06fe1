/*
 * Drives registration. It fetches register details, register status and country codes, and creates
 * an account either through RegisterRepository or through ShopifyAuth. When online, results are
 * folded into the given callbacks. How each method behaves offline differs, as noted at each one.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel

import com.qualaro.model.UserSession
import com.qualaro.robin.kotlin.appInstance

import countrycode.CountryCodeResponse

import requests.RegisterRequestBody

import app.account.ShopifyAuth

import repositories.RegisterRepository

import okhttp3.ResponseBody

class RegisterViewModel(
    private val repository: RegisterRepository
) : ViewModel() {

    /**
     * The request is sent, but both fold branches are empty, so neither the result nor a failure
     * reaches the caller. Thrown exceptions are only printed.
     */
    fun fetchRegisterDetails() {
        try {
            if (appInstance.isNetworkAvailable())
                repository.getRegisterDetails().fold(
                    { }, { }
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Works like fetchRegisterDetails but has no try, so an exception thrown here propagates to
     * the caller. Offline, nothing happens.
     */
    fun fetchRegisterStatus() {
        if (appInstance.isNetworkAvailable())
            repository.getRegisterStatus().fold(
                { }, { }
            )
    }

    /**
     * Offline, the error callback gets Throwable("NO INTERNET CONNECTION") and the repository is
     * not called.
     */
    fun registerQualaroUser(
        qualaroRegisterRequestBody: RegisterRequestBody,
        onQualaroRegisterSuccess: (ResponseBody) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        if (appInstance.isNetworkAvailable()) {
            repository.register(qualaroRegisterRequestBody)
                .fold({ onErrorReturn(it) }, { onQualaroRegisterSuccess(it) })
        } else
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
    }

    /**
     * Offline, neither callback runs, so the caller gets no signal. An exception is printed and
     * passed to onErrorReturn.
     */
    fun fetchCountryCodes(
        onQualaroRegisterCountryCodeSuccess: (CountryCodeResponse) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        try {
            if (appInstance.isNetworkAvailable())
                repository.getCountryCodes().fold(
                    { onErrorReturn(it) },
                    { onQualaroRegisterCountryCodeSuccess(it) }
                )
        } catch (e: Exception) {
            e.printStackTrace()
            onErrorReturn(e)
        }
    }

    fun registerShopifyUser(
        fName: String,
        lName: String,
        email: String,
        password: String,
        phone: String,
        onShopifyRegisterSuccess: (UserSession) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        // An exception thrown while starting ShopifyAuth.register is printed and passed to
        // onErrorReturn.
        try {
            if (appInstance.isNetworkAvailable()) {
                // Success delivers a UserSession from ShopifyAuth instead of a response body.
                // Failures that ShopifyAuth reports go to onErrorReturn.
                ShopifyAuth
                    .register(
                        fName, lName, email, password , phone,
                        { onShopifyRegisterSuccess(it) },
                        { onErrorReturn(it) }
                    )
            } else {
                onErrorReturn(Throwable("NO INTERNET CONNECTION"))
            }

        } catch (e: Exception) {
            e.printStackTrace()
            onErrorReturn(e)
        }
    }

}
