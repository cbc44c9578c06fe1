package app.viewmodel

import app.request.ZipcodeValidatorRequest
import com.qualaro.model.AppConstants
import factory.ZipcodeViewModelFactory
import okhttp3.ResponseBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

/** The postcode check (ZipcodeViewModel) against the back-end stand-in (a customer's past orders: AccountScreensTest). */
class OrderJobsTest : BackendJobs() {

    @Test
    fun postcodeCheckTellsWhetherTheStoreDelivers() {
        val vm = ZipcodeViewModelFactory(context).create(ZipcodeViewModel::class.java)
        val inside = answer { done -> vm.validateZipcode(ZipcodeValidatorRequest(AppConstants.APP_ID, "IN", "560034"), done, done) }
        val outside = answer { done -> vm.validateZipcode(ZipcodeValidatorRequest(AppConstants.APP_ID, "IN", "110001"), done, done) }
        assertEquals(true, JSONObject((inside as ResponseBody).string()).getBoolean("serviceable"))
        assertEquals(false, JSONObject((outside as ResponseBody).string()).getBoolean("serviceable"))
    }
}
