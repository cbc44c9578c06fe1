package com.qualaro.robin.kotlin.integration.zipcodevalidator;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.qualaro.model.AppConstants;
import com.qualaro.robin.R;

import org.json.JSONObject;

import app.helpers.AppUtils;
import app.request.ZipcodeValidatorRequest;
import app.viewmodel.ZipcodeViewModel;
import factory.ZipcodeViewModelFactory;
import kotlin.Unit;

/**
 * The product page's postcode check: a postcode field and a check button. The store's back end
 * answers, through ZipcodeViewModel, whether it delivers to the postcode in the market's country.
 */
public class ZipcodeValidator extends LinearLayout {
    private final EditText zipcode;
    private final Button check;
    private final TextView verdict;

    public ZipcodeValidator(Context context) {
        this(context, null);
    }

    public ZipcodeValidator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        zipcode = new EditText(context);
        zipcode.setHint(R.string.zipcode_hint);
        check = new Button(context);
        check.setText(R.string.zipcode_check);
        verdict = new TextView(context);
        addView(zipcode);
        addView(check);
        addView(verdict);
    }

    /** Creates the screen's ZipcodeViewModel; the check button asks it about the typed postcode. */
    public void attach(Activity activity) {
        ZipcodeViewModel viewModel = new ViewModelProvider((ViewModelStoreOwner) activity,
                new ZipcodeViewModelFactory(activity)).get(ZipcodeViewModel.class);
        check.setOnClickListener(v -> viewModel.validateZipcode(
                new ZipcodeValidatorRequest(AppConstants.APP_ID, AppUtils.Companion.getMarketCountry(), zipcode.getText().toString()),
                body -> {
                    try {
                        verdict.setText(new JSONObject(body.string()).optString("message"));
                    } catch (Exception e) {
                        verdict.setText(R.string.enter_validpincode_text);
                    }
                    return Unit.INSTANCE;
                },
                error -> {
                    verdict.setText(R.string.enter_validpincode_text);
                    return Unit.INSTANCE;
                }));
    }
}
