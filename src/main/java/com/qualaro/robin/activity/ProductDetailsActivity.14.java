package com.qualaro.robin.activity;

import alerts.AlertDialogHelper;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import app.product.ApiCallback;
import app.product.ApiClient;
import app.product.ReviewParser;
import base.BaseActivity;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppConstants;
import com.qualaro.model.Product;
import com.qualaro.model.UserSession;
import com.qualaro.utils.EventTracker;
import com.qualaro.utils.LanguageUtils;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.other.CustomRatingBar;
import com.qualaro.widget.other.FontButton;
import com.qualaro.widget.other.FontEditText;
import com.qualaro.widget.other.FontTextView;
import dialogs.DialogHelper;
import java.util.HashMap;
import listeners.CartListener;
import localization.Localization;
import org.json.JSONObject;
import app.helpers.ProductFields;
import res.IdRes;
import res.StringRes;

/**
 * Product detail screen. The product shown is held in the static currentProduct, so every method
 * here reads and writes that shared instance.
 */
public class ProductDetailsActivity extends BaseActivity implements ViewUtils.NetworkListener, CartListener, DialogHelper.DialogListener  {

    public interface IntentCallback {
        void onIntentResult(Intent intent);
    }
    LinearLayout contentLayout2;
    public static Product currentProduct = null;

    String currentUrl;
    Context appContext;
    AppCompatImageView shareIcon;
    FontTextView askQuestionText;
    public FontTextView writeReviewButton;
    FontTextView outOfStockText;
    FontEditText alertEmailField;
    FontTextView stockText;
    ImageButton backButton2;
    public RelativeLayout ratingLayout;
    public CustomRatingBar ratingBar;

    public FontTextView reviewCountText;

    boolean isLoaded = false;
    boolean isLoaded2 = false;

     FontTextView emailToNotifyText;
     String variantId;
     String reviewCountLabel;

     FontButton emailButton;
     FrameLayout backInStockContainer;

     FontTextView writeReviewText;
     FontTextView customLockText;

     ListView discountList;


     ImageView backButton;

     String lastQuery = "";
     String compareAtPriceText = "";


     JSONObject extraJson;

     Dialog dialog;
     Integer maxQuantity;

    /**
     * The content layout stays hidden until isLoaded2 is true. Any exception, including a layout
     * that is not yet bound, is printed and ignored.
     */
    void updateContentVisibility(){
        try{
            if(!isLoaded2) {
                contentLayout2.setVisibility(View.GONE);
            }else{
                contentLayout2.setVisibility(View.VISIBLE);
            }
        }catch(Exception ex){ex.printStackTrace();}
    }


    public void showRestrictedQuantityAlert(){
        AlertDialogHelper alertDialogHelper = new AlertDialogHelper();
        String localizedMessage = Localization.instance.getRestrictQuantityAlertMessage();
        String qty = appContext.getResources().getString(StringRes.product_details_page_restrict_Quantity_based_on_sku_alert_message);
        // Uses the localized message, with the string resource as fallback, then puts
        // AppConfig.restrictedQuantity in place of the QUANTITY token. For example, a limit of 5
        // shows "5" where the token was.
        qty = LanguageUtils.translate(localizedMessage, qty).replace(ProductFields.ProductField.QUANTITY.getValue(), String.valueOf(AppConfig.restrictedQuantity));
        alertDialogHelper.show(this, AppConstants.EMPTY_STRING, qty);
    }



    @Override
    public void trackEvent(HashMap<String, String> eventData){
        EventTracker.track(ProductDetailsActivity.this, ProductDetailsActivity.this, eventData);
    }


    /**
     * Skipped when the product ID is empty. A failed fetch reloads the whole product page instead
     * of keeping stale data.
     */
    public void loadReviews2() {
        if (!currentProduct.getProductID().isEmpty()) {
            ApiClient.fetchProductReviews(currentProduct.getProductID(), new ApiCallback<Product>() {
                @Override
                public void onFailure(String error) {
                    reloadProductPage(ProductDetailsActivity.this);
                }
                @Override
                public void onSuccess(Product productInfo) {
                    try {
                        // Existing reviews are replaced only by a non-empty list. The counts and
                        // average rating are always overwritten.
                        if(productInfo.getReviews() != null && productInfo.getReviews().size() > 0) {
                            currentProduct.setReviews(productInfo.getReviews());
                        }
                        currentProduct.setRatingCount(productInfo.getRatingCount());
                        // Taken before the count is overwritten. Replacing the whole string with
                        // the new text makes the label just the new count plus the localized
                        // "reviews" word, e.g. "5 reviews".
                        String previousReviewCount = ProductDetailsActivity.currentProduct.getReviewCount().toString();
                        currentProduct.setReviewCount(productInfo.getReviewCount());
                        currentProduct.setAverageRating(productInfo.getAverageRating());
                         // A positive average shows the rating bar and hides the write-review
                         // button. A zero average shows the button instead. Both paths refresh
                         // review visibility.
                         if (currentProduct.getAverageRating() > 0) {
                            ratingBar.setScore(ProductDetailsActivity.currentProduct.getAverageRating());
                            ratingBar.setVisibility(View.VISIBLE);
                            ratingLayout.setVisibility(View.VISIBLE);
                             writeReviewButton.setVisibility(View.GONE);
                            reviewCountLabel = previousReviewCount.replace(previousReviewCount, ProductDetailsActivity.currentProduct.getReviewCount().toString() + " " + getString(StringRes.reviews));
                            reviewCountText.setText(" ("+reviewCountLabel+") ");
                            refreshReviewVisibility(ProductDetailsActivity.this);
                        }else{
                            writeReviewButton.setVisibility(View.VISIBLE);
                            refreshReviewVisibility(ProductDetailsActivity.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Fetches the product off the main thread and applies the result on the UI thread. A null
     * response leaves the page unchanged.
     */
    public class ProductLoadTask extends AsyncTask<String, Integer, Void> {
        JSONObject jsonObj;

        @Override
        protected Void doInBackground(final String... strings) {
            jsonObj = ApiClient.fetchProduct(productId, selectedVariantKey);
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            if(jsonObj!=null){
                // productImages is set before applyProductJson runs.
                productImages = ReviewParser.parseReviews(jsonObj);
                applyProductJson(ProductDetailsActivity.this, jsonObj);
            }
        }
    }


    /**
     * Any missing view aborts the rest of the setup silently.
     */
    public void setupOutOfStockViews() {
        try {
            alertEmailField = findViewById(IdRes.notify_email_edittext);
            emailButton = findViewById(IdRes.email_button);
            emailButton.setTypeface(AppConstants.TYPEFACE_DEFAULT);
            backInStockContainer = (FrameLayout) findViewById(IdRes.notify_frame_layout);
            outOfStockText = findViewById(IdRes.tvOutOfStock);
            emailToNotifyText = findViewById(IdRes.tvEmailToNotify);

            outOfStockText.setTypeface(AppConstants.TYPEFACE_DEFAULT);
            outOfStockText.setText(LanguageUtils.translate(Localization.instance.getOutOfStockText(), getString(StringRes.out_stock_text)));
            emailToNotifyText.setTypeface(AppConstants.TYPEFACE_DEFAULT);
            emailToNotifyText.setText(LanguageUtils.translate(Localization.instance.getOutOfStockEmailText(), getString(StringRes.out_stock_email_text)));
            alertEmailField.setTypeface(AppConstants.TYPEFACE_DEFAULT);
            // Overrides the default typeface set a few lines above.
            emailButton.setTypeface(AppConstants.TYPEFACE_BOLD);
            emailButton.setText(LanguageUtils.translate(Localization.instance.getEmailMeButtonTitle(), getString(StringRes.email_me_button_title)));

            // The email field is prefilled and the button gets a colour and click handler only
            // when this flag is on.
            if (AppConfig.bactToStockFlagEnabled) {

                if (UserSession.getCurrentUser() != null) {
                    alertEmailField.setText(UserSession.getCurrentUser().email);
                }
                emailButton.setBackgroundColor(Color.parseColor(AppConstants.BUY_BUTTON_COLOR));
                emailButton.setOnClickListener(view -> onRefreshClick(view));
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    @Override
    public void onBackPressed() {
        // Opening from a notification (matched case-insensitively) goes to the home screen rather
        // than back.
        if(lastQuery.equalsIgnoreCase("Notification")) {
            //go to home page
            Intent intent = new Intent(ProductDetailsActivity.this, HomeActivity.class);
            // If HomeActivity is already in the task, every activity above it is cleared.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }else {
            try{
                // A failure while pausing video still lets the back press go through.
                pauseVideoPlayers();
            }catch (Exception ex){ex.printStackTrace();}
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request 101, whatever the resultCode, refetches the reviews.
        if (requestCode == 101) {
            loadReviews2();
        }
    }

}
