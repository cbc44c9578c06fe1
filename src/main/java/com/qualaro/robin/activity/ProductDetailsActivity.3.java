package com.qualaro.robin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.appcompat.app.AlertDialog;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.qualaro.engineeringmetrics.MetricsLogger;
import com.qualaro.model.AppConstants;
import com.qualaro.model.Product;
import com.qualaro.model.ProductVariant;
import com.qualaro.model.StoreSettings;
import com.qualaro.robin.kotlin.customWidget.productdescriptionlist.ProductDescriptionListWidget;
import com.qualaro.robin.kotlin.lowCode.LowCodeStyler;
import com.qualaro.utils.EventTracker;
import com.qualaro.utils.LanguageUtils;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.other.FontTextView;
import java.net.URI;
import java.net.URISyntaxException;
import localization.Localization;

import base.BaseActivity;

import analytics.EventCategory;
import analytics.LogLevel;
import callbacks.CartListener;
import config.AppEnvironment;
import logging.ErrorReporter;
import metrics.MetricCategory;

import org.json.JSONArray;
import org.json.JSONObject;

import resources.IdRes;

import dialogs.DialogHelper;

import cart.CartStore;

public class ProductDetailsActivity extends BaseActivity implements ViewUtils.NetworkListener, CartListener, DialogHelper.DialogListener {
    /**
     * Static, so every instance shares it and it outlives the activity. Opening another product
     * screen overwrites it for all of them.
     */
    public static JSONObject productJson;
    public static Product currentProduct;
    public static String selectedOptionText = "";
    String compareAtPriceText = "";
    String priceText = "";
    WebView descriptionWebView;
    ObservableScrollView scrollView;
    LinearLayout descriptionContainer;
    LinearLayout bottomLayout2;
    String customCss = "";
    float descriptionMaxHeight;
    String currentUrl;
    JSONObject cartJson;
    CartStore cartStore;
    View rootView;
    FrameLayout descriptionFrame;
    FrameLayout contentFrame;
    ImageView backButton;
    ImageView shareIcon;
    ImageView wishlistIcon;
    ImageView cartIcon;
    ImageButton closeButton;
    FontTextView titleText;
    FontTextView descriptionTitle;
    ProductDescriptionListWidget descriptionWidget;
    FrameLayout descriptionListParent;
    ShimmerFrameLayout shimmerLayout;
    int descriptionTitleFontSize;
    private boolean customDescriptionDisabled;
    boolean allowEmptyDescription = true;
    LinearLayout bottomLayout;
    private LinearLayout bannerContainer;
    private boolean isDestroyed;
    boolean autoLoadImages = true;
    boolean isFirstLoad = true;
    boolean disableSoftLayer = false;
    boolean preloadDescription = true;
    boolean isCartVisible = true;
    boolean isVariantSelected = false;
    Boolean isFromCart;
    Boolean disableLayerOverride;
    Boolean isInWishlist;
    Boolean isBuyNow;
    String productHandle;
    String boldSubscriptionMessage;
    private Boolean isSubscriptionProduct;
    private Boolean isBundleProduct;
    long lastClickTime;
    Handler mainHandler;
    boolean isLoaded = false;
    Boolean eventTagFlag;

    private void loadProductDescription() {
        try {
            // A null description skips all setup below, so the description views keep whatever
            // visibility they already had.
            if (currentProduct.description != null) {
                // getBoolean throws if the key is missing or not a boolean; the outer catch then
                // swallows it and nothing below runs, including the load.
                if (productJson.getBoolean("description")) {
                    descriptionWebView.setVisibility(View.VISIBLE);
                    descriptionContainer.setVisibility(View.VISIBLE);
                    descriptionTitle.setVisibility(View.VISIBLE);
                } else {
                    descriptionWebView.setVisibility(View.GONE);
                    descriptionContainer.setVisibility(View.GONE);
                    descriptionFrame.setVisibility(View.GONE);
                    descriptionTitle.setVisibility(View.GONE);

                }

                descriptionTitle.setText(LanguageUtils.getLocalizedString(Localization.instance.getText()));
                try {
                    // selectedVariant2 is used as a color string here. If parseColor rejects it,
                    // the catch also skips the font size step after it.
                    if (!selectedVariant2.isEmpty())
                        descriptionTitle.setTextColor(Color.parseColor(selectedVariant2));
                    // Zero means no size was configured, so the layout's own size is kept.
                    if (descriptionTitleFontSize != 0)
                        descriptionTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, descriptionTitleFontSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // With empty descriptions disallowed, an empty string hides the web view and
                // returns early. No click listener, client or load is set up, but the title
                // visibility chosen above stays.
                if (!allowEmptyDescription) {
                    if (currentProduct.description.length() == 0) {
                        descriptionWebView.setVisibility(View.GONE);
                        descriptionContainer.setVisibility(View.GONE);
                        return;
                    }
                }

                String scriptTag = LanguageUtils.resourceHelper.getScriptTag();
                String css;
                // A non-empty customCss replaces the default style block completely; it is not
                // appended to it.
                if (customCss.length() > 0) {
                    css = customCss;
                } else
                    css = "<style>div,img,iframe,ul,li,p,body,table{max-width:100% !important; font-size:15px;} div{margin-bottom: 20px; padding-left: 20px; padding-right: 20px;}p{margin-bottom:20px; padding:0px;}div > div{margin-bottom: 20px; padding-left: 0px; padding-right: 0px;}div > div > div{margin-bottom: 20px; padding-left: 0px; padding-right: 0px;}div > div > div > div{margin-bottom: 20px; padding-left: 0px; padding-right: 0px;}</style>";

                String html;
                // Only text holding both closing tags counts as a full document, and the style and
                // script go in just before </head>. Anything else is wrapped in a generated page
                // with a viewport meta tag, with the script placed at the end of the body.
                if (currentProduct.description.contains("</body>") && currentProduct.description.contains("</head>")) {
                    html = currentProduct.description.replace("</head>", css + scriptTag + "</head>");
                } else {
                    html = "<!doctype html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" />" + css + "</head><body>" + currentProduct.description + scriptTag +
                            "</body></html>";
                }

                // This only matches a bare "<body>" tag. A full document whose body tag has
                // attributes gets no dir attribute.
                if (LanguageUtils.getLanguage().equalsIgnoreCase("ar"))
                    html = html.replaceAll("<body>", "<body dir=\"rtl\">");

                html = html.replaceAll("\"//cdn.shopify", "\"https://cdn.shopify");
                html = html.replaceAll("src=\"//", "src=\"https://");
                html = html.replaceAll("src=\"http://", "src=\"https://");
                try {
                    // replace swaps every literal occurrence, and only when the page also holds an
                    // iframe.
                    if (html.contains("gesture=\"media\"") && html.contains("<iframe")) {
                        html = html.replace("gesture=\"media\"", "allow=\"autoplay\"");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This field holds the final HTML. The delayed runnable in the preload path reads
                // it again later, so changing it before that runs changes what gets measured.
                boldSubscriptionMessage = html;

                FrameLayout frameLayout = findViewById(IdRes.view_full_description_layout);
                frameLayout.setOnClickListener(this::openDescriptionHtml);
                descriptionWebView.setWebChromeClient(new WebChromeClient());

                descriptionWebView.getSettings().setJavaScriptEnabled(true);
                descriptionWebView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
                descriptionWebView.getSettings().setLoadsImagesAutomatically(true);
                descriptionWebView.getSettings().setAllowContentAccess(true);
                descriptionWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                descriptionWebView.getSettings().setAllowFileAccess(false);
                descriptionWebView.getSettings().setAllowFileAccessFromFileURLs(false);
                descriptionWebView.getSettings().setLoadsImagesAutomatically(true);
                descriptionWebView.getSettings().setDomStorageEnabled(true);
                descriptionWebView.getSettings().setUseWideViewPort(true);
                // Disable cache for WebView
                descriptionWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                descriptionWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                // 0 is WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, so http subresources the rewrites
                // above missed still load.
                descriptionWebView.getSettings().setMixedContentMode(0);
                descriptionWebView.setInitialScale(1);
                // disableLayerOverride must be set before this runs. Unboxing null throws, and the
                // outer catch then skips the client setup and the load.
                if (disableLayerOverride) {
                    descriptionWebView.setLayerType(View.LAYER_TYPE_NONE, null);
                    scrollView.setLayerType(View.LAYER_TYPE_NONE, null);
                } else {
                    if (disableSoftLayer) {
                        descriptionWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                        scrollView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    } else {
                        descriptionWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        scrollView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                }

                descriptionWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                        String message = "SSL Certificate error.";
                        switch (error.getPrimaryError()) {
                            case SslError.SSL_UNTRUSTED:
                                message = "The certificate authority is not trusted.";
                                break;
                            case SslError.SSL_EXPIRED:
                                message = "The certificate has expired.";
                                break;
                            case SslError.SSL_IDMISMATCH:
                                message = "The certificate Hostname mismatch.";
                                break;
                            case SslError.SSL_NOTYETVALID:
                                message = "The certificate is not yet valid.";
                                break;
                        }
                        new ErrorReporter().report(message + view.getOriginalUrl() + "Product Details: WebView Error " + error.getUrl());
                        handler.cancel();
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
                        try {
                            URI uri = new URI(urlString);
                            EventTracker.openUri(uri, ProductDetailsActivity.this, ProductDetailsActivity.this, "Product Description", "");
                            return true;
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        try {
                            if (request.getUrl().toString().startsWith("tel:")) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse(request.getUrl().toString()));
                                startActivity(intent);
                                return true;
                            }
                            URI uri = new URI(request.getUrl().toString());
                            EventTracker.openUri(uri, ProductDetailsActivity.this, ProductDetailsActivity.this, "Product Description", "");

                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                });
                descriptionWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
                descriptionWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                backButton.setOnClickListener(this::toggleDescription);

                // In preload mode the HTML loads into the hidden test_webview, not
                // descriptionWebView, and the full-description frame's visibility is left
                // unchanged.
                if (preloadDescription) {
                    WebView testWebView = findViewById(IdRes.test_webview);
                    testWebView.setVisibility(View.GONE);
                    testWebView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public boolean onShowFileChooser(
                                WebView webView, ValueCallback<Uri[]> filePathCallback,
                                WebChromeClient.FileChooserParams fileChooserParams) {
                            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
                        }
                    });

                    testWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // onPageFinished can fire more than once, for example after
                                    // the reload below. This visibility check makes the show and
                                    // the height adjustment run only once, 1000 ms after the first
                                    // finish.
                                    if (testWebView.getVisibility() != View.VISIBLE) {
                                        testWebView.setVisibility(View.VISIBLE);
                                        adjustDescriptionHeight(view, boldSubscriptionMessage);
                                    }
                                }
                            }, 1000);
                        }
                    });

                    testWebView.getSettings().setAllowFileAccessFromFileURLs(false);
                    testWebView.getSettings().setJavaScriptEnabled(true);
                    testWebView.getSettings().setDomStorageEnabled(true);
                    testWebView.getSettings().setUseWideViewPort(true);
                    // Disable cache for testWebView
                    testWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    testWebView.getSettings().setAllowFileAccess(false);
                    testWebView.getSettings().setAllowFileAccessFromFileURLs(false);
                    testWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    testWebView.getSettings().setMixedContentMode(0);
                    testWebView.getSettings().setLoadsImagesAutomatically(true);
                    testWebView.loadData(boldSubscriptionMessage, "text/html; charset=utf-8", "UTF-8");
                    // This reload triggers a further onPageFinished, which the visibility guard
                    // above ignores.
                    testWebView.reload();

                } else {
                    // The base URL built from the product handle is what relative URLs in the
                    // description resolve against.
                    descriptionWebView.loadDataWithBaseURL(LanguageUtils.resourceHelper.getBaseUrl(currentProduct.handle), boldSubscriptionMessage, "text/html; charset=utf-8", "UTF-8", "");
                    // The full-description frame is shown only while the cart is visible.
                    if (isCartVisible)
                        frameLayout.setVisibility(View.VISIBLE);
                    else
                        frameLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendWebViewCountMetrics() {
        try {
            JSONObject params = new JSONObject();
            // A null position list counts as 0. If the banner response or its webviews object is
            // null, the catch drops all metrics for this call. For example, 2 above the carousel
            // plus 1 hidden gives a total of 3.
            int aboveImageCarouselCount = currentProduct.getProductDetailWebViewBannerResponse().getWebviews().getAboveImageCarousel() == null ? 0 : currentProduct.getProductDetailWebViewBannerResponse().getWebviews().getAboveImageCarousel().size();
            int aboveProductdetailsCount = currentProduct.getProductDetailWebViewBannerResponse().getWebviews().getAboveProductDetails() == null ? 0 : currentProduct.getProductDetailWebViewBannerResponse().getWebviews().getAboveProductDetails().size();
            int aboveVariantsCount = currentProduct.getProductDetailWebViewBannerResponse().getWebviews().getAboveVariants() == null ? 0 : currentProduct.getProductDetailWebViewBannerResponse().getWebviews().getAboveVariants().size();
            int aboveAddToCartCount = currentProduct.getProductDetailWebViewBannerResponse().getWebviews().getAboveAddToCart() == null ? 0 : currentProduct.getProductDetailWebViewBannerResponse().getWebviews().getAboveAddToCart().size();
            int aboveProductDescriptionCount = currentProduct.getProductDetailWebViewBannerResponse().getWebviews().getAboveProductDescription() == null ? 0 : currentProduct.getProductDetailWebViewBannerResponse().getWebviews().getAboveProductDescription().size();
            int aboveRecentlyViewedCount = currentProduct.getProductDetailWebViewBannerResponse().getWebviews().getAboveRecentlyViewed() == null ? 0 : currentProduct.getProductDetailWebViewBannerResponse().getWebviews().getAboveRecentlyViewed().size();
            int belowRecentlyViewedCount = currentProduct.getProductDetailWebViewBannerResponse().getWebviews().getBelowRecentlyViewed() == null ? 0 : currentProduct.getProductDetailWebViewBannerResponse().getWebviews().getBelowRecentlyViewed().size();
            int hiddenCount = currentProduct.getProductDetailWebViewBannerResponse().getWebviews().getHidden() == null ? 0 : currentProduct.getProductDetailWebViewBannerResponse().getWebviews().getHidden().size();
            int totalWebviewcount = aboveImageCarouselCount + aboveProductdetailsCount + aboveVariantsCount + aboveAddToCartCount + aboveProductDescriptionCount + aboveRecentlyViewedCount + belowRecentlyViewedCount + hiddenCount;
            // Nothing is recorded when there are no web views at all. Otherwise two records go
            // out: the total, then a per-position breakdown that leaves out zero counts.
            if (totalWebviewcount > 0) {
                params.put("screen", EventCategory.PRODUCT_DETAIL);
                params.put("totalWebViewCount", totalWebviewcount);
                params.put("environment", AppEnvironment.instance.getEnvironmentName());
                MetricsLogger.reporter.record("customize", params, LogLevel.INFO, MetricCategory.PERFORMANCE_METRICS, "session");

                JSONObject webViewPositionCount = new JSONObject();
                webViewPositionCount.put("screen", EventCategory.PRODUCT_DETAIL);
                webViewPositionCount.put("environment", AppEnvironment.instance.getEnvironmentName());
                JSONObject dataWebViewcount = new JSONObject();
                if (aboveImageCarouselCount > 0) {
                    dataWebViewcount.put("above_image_carousel", aboveImageCarouselCount);
                }
                if (aboveProductdetailsCount > 0) {
                    dataWebViewcount.put("above_product_details", aboveProductdetailsCount);
                }
                if (aboveVariantsCount > 0) {
                    dataWebViewcount.put("above_variants", aboveVariantsCount);
                }
                if (aboveAddToCartCount > 0) {
                    dataWebViewcount.put("above_add_to_cart", aboveAddToCartCount);
                }
                if (aboveProductDescriptionCount > 0) {
                    dataWebViewcount.put("above_product_description", aboveProductDescriptionCount);
                }
                if (aboveRecentlyViewedCount > 0) {
                    dataWebViewcount.put("above_recently_viewed", aboveRecentlyViewedCount);
                }
                if (belowRecentlyViewedCount > 0) {
                    dataWebViewcount.put("below_recently_viewed", belowRecentlyViewedCount);
                }

                if (hiddenCount > 0) {
                    dataWebViewcount.put("hidden", hiddenCount);
                }
                webViewPositionCount.put("webViewPositionCount", dataWebViewcount);
                MetricsLogger.reporter.record("customize", webViewPositionCount, LogLevel.INFO, MetricCategory.PERFORMANCE_METRICS, "session");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Lets nested classes reach the private refresh method.
    static void callRefreshProductView(ProductDetailsActivity activity) {
        activity.refreshProductView();
    }

    public interface IntentCallback {
        void onIntentResult(Intent data);
    }

    ActivityResultLauncher<PickVisualMediaRequest> mediaPickerLauncher;

    Bitmap productBitmap;
    String imageExtension;
    Boolean hasBaseImage;
    private ActivityResultLauncher<String[]> permissionLauncher;

    private void selectVariantByTitle(String optionString, String index) {
        // The first match wins, and no match leaves currentProduct unchanged. The default-language
        // title is preferred when present, so a localized title does not block the match.
        for (ProductVariant variant : currentProduct.getVariants()) {
            String title = !variant.getDefaultLanguageVariantTitle().isEmpty() ?
                    variant.getDefaultLanguageVariantTitle().toLowerCase() :
                    variant.getVariantTitle().toLowerCase();

            if (title.equalsIgnoreCase(optionString.toLowerCase())) {
                currentProduct.optionString = variant.variantId;
                // A non-empty index takes the place of the matched option string as the title.
                if (index.isEmpty()) {
                    currentProduct.optionTitle = optionString;
                } else {
                    currentProduct.optionTitle = index;
                }
                currentProduct.isStockAvailable = variant.isStockAvailable();
                currentProduct.availableQuantity = variant.availableQuantity;
                currentProduct.sku = variant.sku;
                currentProduct.barcode = variant.barcode;
                currentProduct.variantBasedMessage = variant.variantBasedMessage;

                // Images change only when auto-loading is on and the variant has its own images.
                // The first one becomes the product image, and it is skipped if loading throws.
                if (autoLoadImages && variant.imagesArray.size() > 0)
                    try {
                        loadProductImages(variant.imagesArray);
                        currentProduct.setImageUrl(variant.imagesArray.get(0));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                break;
            }
        }
    }

    String selectedVariant2 = "";

    String buyNowText;

    private void onRefreshClick(View view) {
        submitBackInStockAlert();
    }


    /**
     * The list widget replaces the web view only when its response exists. With the custom list
     * disabled, the web view is hidden either way, and with no response nothing changes.
     */
    private void showProductDescriptionList() {
        try {
            if (!customDescriptionDisabled) {
                if (currentProduct.getProductDescriptionListResponse() != null) {
                    descriptionWidget = findViewById(IdRes.productDescriptionListWidget);
                    descriptionListParent = findViewById(IdRes.productDescriptionParent);
                    descriptionWidget.setData(currentProduct.getProductDescriptionListResponse(), customCss);
                    descriptionWidget.setVisibility(View.VISIBLE);
                    descriptionListParent.setVisibility(View.VISIBLE);
                    descriptionWebView.setVisibility(View.GONE);
                    descriptionContainer.setVisibility(View.GONE);
                    descriptionFrame.setVisibility(View.GONE);
                }
            } else {
                descriptionWebView.setVisibility(View.GONE);
                descriptionContainer.setVisibility(View.GONE);
                descriptionFrame.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void sendWebViewPositionMetrics() {
        try {
            JSONArray webViewPositionArray = new JSONArray();
            JSONObject WebViewPositionCount = new JSONObject();
            // Each position is appended as its own object in a fixed order.
            if (LowCodeStyler.aboveImageCarousel.length() > 0) {
                WebViewPositionCount.put("above_image_carousel", LowCodeStyler.aboveImageCarousel);
                webViewPositionArray.put(WebViewPositionCount);
            }
            JSONObject aboveProductDetails = new JSONObject();
            if (LowCodeStyler.aboveProductDetails.length() > 0) {
                aboveProductDetails.put("above_product_details", LowCodeStyler.aboveProductDetails);
                webViewPositionArray.put(aboveProductDetails);
            }
            JSONObject aboveVariants = new JSONObject();
            if (LowCodeStyler.aboveVariants.length() > 0) {
                aboveVariants.put("above_variants", LowCodeStyler.aboveVariants);
                webViewPositionArray.put(aboveVariants);
            }
            JSONObject aboveAddTocart = new JSONObject();
            if (LowCodeStyler.aboveAddToCart.length() > 0) {
                aboveAddTocart.put("above_add_to_cart", LowCodeStyler.aboveAddToCart);
                webViewPositionArray.put(aboveAddTocart);
            }
            JSONObject aboveProductDescription = new JSONObject();
            if (LowCodeStyler.aboveProductDescription.length() > 0) {
                aboveProductDescription.put("above_product_description", LowCodeStyler.aboveProductDescription);
                webViewPositionArray.put(aboveProductDescription);
            }
            JSONObject aboveRecentlyViewed = new JSONObject();
            if (LowCodeStyler.aboveRecentlyViewed.length() > 0) {
                aboveRecentlyViewed.put("above_recently_viewed", LowCodeStyler.aboveRecentlyViewed);
                webViewPositionArray.put(aboveRecentlyViewed);
            }
            JSONObject belowRecentlyViewed = new JSONObject();
            if (LowCodeStyler.belowRecentlyViewed.length() > 0) {
                belowRecentlyViewed.put("below_recently_viewed", LowCodeStyler.belowRecentlyViewed);
                webViewPositionArray.put(belowRecentlyViewed);
            }
            JSONObject aboveVariantsData = new JSONObject();
            // aboveVariantsExtra is reported under the same "above_variants" key, so the array can
            // hold two entries with that key.
            if (LowCodeStyler.aboveVariantsExtra.length() > 0) {
                aboveVariantsData.put("above_variants", LowCodeStyler.aboveVariantsExtra);
                webViewPositionArray.put(aboveVariantsData);
            }

            // The record is sent only when at least one position has content.
            if (webViewPositionArray.length() > 0) {
                JSONObject params = new JSONObject();
                params.put("screen", EventCategory.PRODUCT_DETAIL);
                params.put("webViewPosition", webViewPositionArray);
                MetricsLogger.reporter.record("customize", params, LogLevel.INFO, MetricCategory.PERFORMANCE_METRICS, "session");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Lets nested classes reach the private image scroll method.
    static void callScrollToImage(ProductDetailsActivity activity, int position) {
        activity.scrollToImage(position);
    }

    private void addProductToCart() {
        // Shopify resolves the chosen variant only when options exist and
        // hideVariantThatDoesNotExist is off. Null options clear the option string and title.
        if (AppConstants.STORE_PLATFORM.equals("Shopify")) {
            if (currentProduct.getOptions() != null) {
                if (currentProduct.getOptions().size() > 0 && !StoreSettings.hideVariantThatDoesNotExist) {
                    resolveSelectedVariant();
                }
            } else {
                currentProduct.setOptionString("");
                currentProduct.setOptionTitle("");
            }
        } else if (!AppConstants.STORE_PLATFORM.equals("KartRocket") && !AppConstants.STORE_PLATFORM.equals("Opencart")) {
            // On WooCommerce, cartJson must be non-null here, and its extra values are copied only
            // when it has entries.
            if (AppConstants.STORE_PLATFORM.equals("WooCommerce") && cartJson.length() > 0) {
                currentProduct.extra_values = cartJson.toString();
            }
        } else {
            // KartRocket and Opencart build the option string here; other platforms leave it
            // untouched.
            currentProduct.setOptionString(buildOptionString());
        }
        updateCartMode(isBuyNow);
        prepareCartItem();
        // The check runs after prepareCartItem so it sees the final quantity. With a limit of 5, a
        // quantity of 6 shows the dialog and returns before anything is added and before
        // onAddToCartComplete.
        if (StoreSettings.restrictQuantityBasedOnSku && StoreSettings.restrictedQuantity > 0
                && currentProduct.getQuantity().intValue() > StoreSettings.restrictedQuantity) {
            showQuantityRestrictionDialog();
            return;
        }
        // hasBaseImage must be non-null, since unboxing null throws here.
        if (hasBaseImage) {
            addToCartWithImage(bitmapToBytes(productBitmap), imageExtension);
        } else {
            addToCart();
        }
        JSONObject eventData = new JSONObject();
        try {
            eventData.put("Name", currentProduct.getName());
            eventData.put("App Name", AppConstants.APP_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        onAddToCartComplete();
    }

    private void refreshCartState() {
        refreshCartCount();
        updateBottomBar();
    }

}
