package com.qualaro.robin.kotlin.customWidget.contactforprice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.qualaro.model.AppConstants;
import com.qualaro.utils.ViewUtils;

import org.json.JSONObject;

import app.product.ApiCallback;
import app.product.ApiClient;

/**
 * The contact-for-price form of a product (arguments product_title and product_id): the customer's
 * name, e-mail and message, sent to the store's back end as a price request for the product.
 */
public class DynamicFormDialog extends DialogFragment {
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        TextView title = new TextView(requireContext());
        title.setText(args.getString("product_title", ""));
        EditText name = field("Name");
        EditText email = field("E-mail");
        EditText message = field("Message");
        Button send = new Button(requireContext());
        send.setText("Send");
        send.setOnClickListener(v -> {
            try {
                JSONObject body = new JSONObject().put("product_id", args.getString("product_id", ""))
                        .put("name", name.getText().toString()).put("email", email.getText().toString())
                        .put("message", message.getText().toString());
                ApiClient.postJson(AppConstants.BASE_API_URL + "/v1/apps/" + AppConstants.APP_ID + "/contact-for-price", body, new ApiCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject answer) {
                        ViewUtils.showAlert(requireActivity(), answer.optString("message"));
                        dismiss();
                    }

                    @Override
                    public void onError(String error) {
                        ViewUtils.showAlert(requireActivity(), error);
                    }
                });
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        });
        LinearLayout form = new LinearLayout(requireContext());
        form.setOrientation(LinearLayout.VERTICAL);
        for (View view : new View[]{title, name, email, message, send}) form.addView(view);
        return form;
    }

    private EditText field(String hint) {
        EditText field = new EditText(requireContext());
        field.setHint(hint);
        return field;
    }
}
