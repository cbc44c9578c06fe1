/*
 * Validates a zipcode request through ZipcodeRepository after a connectivity check. The result
 * arrives as a raw nullable ResponseBody, so reading the validation outcome is left to the caller.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import app.repository.ZipcodeRepository
import app.request.ZipcodeValidatorRequest
import com.qualaro.robin.kotlin.MyApplicationKt
import okhttp3.ResponseBody

class ZipcodeViewModel(private val repository: ZipcodeRepository) :
    ViewModel() {


    fun validateZipcode(
        zipcodeValidatorRequest: ZipcodeValidatorRequest,
        onZipcodeValidatorSuccess: ((ResponseBody?) -> Unit),
        onErrorReturn: ((Throwable) -> Unit)
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            // Exceptions from the repository or from either callback are not caught here and
            // propagate to the caller.
            repository.validateZipcode(zipcodeValidatorRequest)
                .fold({ onErrorReturn(it) },
                    { onZipcodeValidatorSuccess(it) })
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }

}
