package com.qualaro.robin.kotlin.integration.zipcodevalidator

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import app.helpers.AppUtils
import app.request.ZipcodeValidatorRequest
import app.viewmodel.ZipcodeViewModel
import com.qualaro.model.AppConstants
import com.qualaro.robin.R
import factory.ZipcodeViewModelFactory
import org.json.JSONObject

/**
 * The product page's postcode check: a postcode field and a check button. The store's back end
 * answers, through ZipcodeViewModel, whether it delivers to the postcode in the market's country.
 */
class ZipcodeValidator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private val zipcode = EditText(context).apply { setHint(R.string.zipcode_hint) }
    private val check = Button(context).apply { setText(R.string.zipcode_check) }
    private val verdict = TextView(context)

    init {
        orientation = VERTICAL
        addView(zipcode)
        addView(check)
        addView(verdict)
    }

    /** Creates the screen's ZipcodeViewModel; the check button asks it about the typed postcode. */
    fun attach(activity: Activity) {
        val viewModel = ViewModelProvider(activity as ViewModelStoreOwner, ZipcodeViewModelFactory(activity))[ZipcodeViewModel::class.java]
        check.setOnClickListener {
            viewModel.validateZipcode(
                ZipcodeValidatorRequest(AppConstants.APP_ID, AppUtils.getMarketCountry(), zipcode.text.toString()),
                { body ->
                    try {
                        verdict.text = JSONObject(body?.string().orEmpty()).optString("message")
                    } catch (e: Exception) {
                        verdict.setText(R.string.enter_validpincode_text)
                    }
                },
                { verdict.setText(R.string.enter_validpincode_text) })
        }
    }
}
