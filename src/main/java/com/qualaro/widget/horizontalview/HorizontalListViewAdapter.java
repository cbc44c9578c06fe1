/*
 * Renders a horizontally scrolling row of product cards and turns taps on them into cart and
 * wishlist changes. The constructor reads display flags from a settings JSONObject and from global
 * AppConfig. Each ViewHolder picks one of three sets of quantity views, and onBindViewHolder fills
 * a card through bindReviews, bindAddButton or bindPlusMinusControls, bindPrices and
 * applyTextStyles. Click handlers change the Product's quantity, write to CartRepository, show
 * toasts and report to the ProductActionListener, which many handlers call without a null check,
 * so setActionListener must run before the user can tap. The adapter keeps one selectedPosition
 * for the whole list, and each change to it is followed by notifyDataSetChanged so every row
 * rebinds in its collapsed or expanded state.
 */
package com.qualaro.widget.horizontalview;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.SystemClock;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import cart.CartDbHelper;
import cart.CartRepository;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.qualaro.engineeringmetrics.EngineeringMetrics;
import com.qualaro.image.QualaroImageView;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppConstants;
import com.qualaro.model.Product;
import com.qualaro.model.ProductOption;
import com.qualaro.model.UserSession;
import com.qualaro.robin.kotlin.MyApplicationKt;
import com.qualaro.robin.kotlin.customWidget.contactforprice.ContactForPriceWidget;
import com.qualaro.robin.kotlin.lowCode.LowCodeStyler;
import com.qualaro.utils.CartActions;
import com.qualaro.utils.PriceFormatter;
import com.qualaro.utils.TranslationUtils;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.gridview.WishlistIconHelper;
import com.qualaro.widget.other.FontButton;
import com.qualaro.widget.other.FontTextView;

import metrics.EventParams;

import app.helpers.AppUtils;

import integrations.AnalyticsTracker;
import integrations.GrowaveWishlistService;

import app.helpers.ColorValidator;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

import logging.EventCategory;

import resources.ColorRes;
import resources.DrawableRes;
import resources.IdRes;
import resources.LayoutRes;
import res.StringRes;

import translations.CartStrings;
import translations.WishlistStrings;

public class HorizontalListViewAdapter extends RecyclerView.Adapter<HorizontalListViewAdapter.ProductViewHolder> {
    /**
     * Replaced with a new CartDbHelper on every bind, so the wishlist click handler uses whichever
     * instance the latest bind created.
     */
    CartDbHelper wishlistStore;
    /**
     * Each ViewHolder constructor overwrites this field, so it holds the image layout of the most
     * recently created holder; applyRatingConstraints, called from that constructor, works on it.
     */
    ConstraintLayout productImageLayout;
    Context context;
    private List<Product> products = new ArrayList<>();
    private boolean showDiscount = false;
    private String backgroundColor = "";
    private boolean verticalPriceDisplay = false;
    private boolean showPlusMinus = false;
    private boolean centerContents = false;
    private boolean showVendor = false;
    private boolean showSubtitle = false;
    private boolean showOptionTitle = false;
    private boolean showSecondaryDiscount = false;
    private int imageHeight;
    /**
     * Adapter position of the one row showing the expanded minus/plus layout; -1 means no row is
     * expanded. bindPlusMinusControls compares each bound position against it.
     */
    private int selectedPosition = -1;
    private boolean showMrp = true;
    private boolean decimalDisabled = false;
    private boolean hidePlaceholderColor = true;
    /**
     * Lines given to the product name; onBindViewHolder treats any value of 1 or less as a single
     * line.
     */
    private Integer nameLineCount = 1;
    /**
     * 0 selects fixed-size image loading in onBindViewHolder; any other value is passed as the
     * width-to-height ratio for aspect-ratio loading.
     */
    private double aspectRatio = 0.0;
    /**
     * Set through setVariantsPending; when variant popups are on, refreshQuantityViews reloads the
     * option title from the cart database while this is true.
     */
    private boolean variantsPending = false;
    private boolean addToCartEnabled = false;
    private boolean wishlistAtTop = false;
    /**
     * Read by the ViewHolder constructor to choose between the top and bottom quantity views. The
     * constructor sets it from AppConfig only after settings parsing succeeds, so a null settings
     * object leaves it true.
     */
    private boolean plusMinusAtTop = true;
    /**
     * Time of the last accepted popup-variant tap, in SystemClock.elapsedRealtime milliseconds,
     * used for the one-second debounce in handlePlusAction.
     */
    private long lastClickTime = 0;
    private AnalyticsTracker analyticsTracker;

    private Activity activity;
    private ProductActionListener actionListener;
    /**
     * Stays null until setPriceColors is called; onBindViewHolder passes optionTitleColor and
     * subtitleColor to setTextColor.
     */
    private ColorStateList optionTitleColor;
    private ColorStateList tintColor;
    private ColorStateList subtitleColor;

    /**
     * Raw JSON for the low-code text styles, set by setTextStyle and parsed again on every bind by
     * applyTextStyles.
     */
    private String textStyleJson;
    private boolean showContactForPrice = false;
    private final LowCodeStyler textStyleApplier = new LowCodeStyler();
    /**
     * Like productImageLayout, each new ViewHolder overwrites this field with its own bottom
     * control layout.
     */
    FrameLayout bottomControlLayout;

    /**
     * previousView is not read in the body. Fields not named in settings keep their declared
     * defaults. Any JSONException ends the parsing inside the try, so keys after the failing one,
     * and the AppConfig reads at the end, are skipped.
     */
    public HorizontalListViewAdapter(Context context, List<Product> products, int previousView, JSONObject settings) {
        this.products = products;
        this.context = context;
        analyticsTracker = new AnalyticsTracker();

        // Returning here skips the AppConfig reads below as well, so addToCartEnabled stays false
        // and plusMinusAtTop stays true.
        if (settings == null) {
            return;
        }
        try {
            // showDiscount and showMrp are read as a pair. getBoolean throws if showMrp is
            // missing, and the catch then ends all further parsing.
            if (settings.has("showDiscount")) {
                showDiscount = settings.getBoolean("showDiscount");
                showMrp = settings.getBoolean("showMrp");
            }

            backgroundColor = settings.optString("bgColor", AppConstants.EMPTY_STRING);

            if (settings.has("nameLineCount")) {
                nameLineCount = settings.getInt("nameLineCount");
            }
            // This key is checked after nameLineCount, so when both are present nameLines wins.
            if (settings.has("nameLines")) {
                nameLineCount = settings.getInt("nameLines");
            }
            if (settings.has("imageHeight")) {
                imageHeight = settings.getInt("imageHeight");
            }
            if (settings.has("hide_placeholder_color")) {
                hidePlaceholderColor = settings.getBoolean("hide_placeholder_color");
            }
            // Vertical display turns showMrp off because bindPrices then draws the struck-through
            // retail price in secondaryRetailPrice instead of retailPrice.
            if (settings.has("vertical_price_display")) {
                verticalPriceDisplay = settings.getBoolean("vertical_price_display");
                if (verticalPriceDisplay) {
                    showMrp = false;
                }
            }
            if (settings.has("decimal_disabled")) {
                decimalDisabled = settings.getBoolean("decimal_disabled");
            }
            if (settings.has("show_plus_minus")) {
                showPlusMinus = settings.getBoolean("show_plus_minus");
            }
            if (settings.has("show_vendor")) {
                showVendor = settings.getBoolean("show_vendor");
            }
            if (settings.has("center_contents")) {
                centerContents = settings.getBoolean("center_contents");
            }
            if (settings.has("show_subtitle")) {
                showSubtitle = settings.getBoolean("show_subtitle");
            }
            if (settings.has("show_option_title")) {
                showOptionTitle = settings.getBoolean("show_option_title");
            }
            if (settings.has("show_secondary_discount")) {
                showSecondaryDiscount = settings.getBoolean("show_secondary_discount");
            }

            if (settings.has("aspect_ratio")) {
                aspectRatio = settings.getDouble("aspect_ratio");
            }
            if (settings.has("show_contact_for_price")) {
                showContactForPrice = settings.getBoolean("show_contact_for_price");
            }


            // Runs after every settings key has been read, so the left-aligned grid overrides
            // whatever the settings asked for on these five flags.
            if (AppConfig.leftAlignedGridView) {
                centerContents = false;
                showDiscount = false;
                showSecondaryDiscount = false;
                verticalPriceDisplay = false;
                showMrp = true;
            }

            plusMinusAtTop = AppConfig.plus_minus_at_top;
            addToCartEnabled = AppConfig.addToCartButtonViewEnabled;
        } catch (Exception e) {
            MyApplicationKt.reportException(e, false);

            e.printStackTrace();
        }
    }

    /**
     * Clones the image layout's current constraints and moves only the rating view. For center it
     * pins start, end and bottom to the parent and adds a 10dp bottom margin. For right it clears
     * start and pins end and bottom, with 10dp right and bottom margins. Any other position, or
     * null, keeps the constraints the layout already has. The cast assumes the image layout sits
     * inside a LinearLayout.
     */
    private void applyRatingConstraints() {
        ConstraintSet set = new ConstraintSet();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) productImageLayout.getLayoutParams();
        set.clone(productImageLayout);

        if (AppConfig.showRatingsPostion != null && AppConfig.showRatingsPostion.equalsIgnoreCase(AppConstants.ALIGN_CENTER)) {
            set.connect(IdRes.layout_rating_view, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
            set.connect(IdRes.layout_rating_view, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
            set.connect(IdRes.layout_rating_view, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            params.bottomMargin = ViewUtils.dpToPx(10);
        } else if (AppConfig.showRatingsPostion != null && AppConfig.showRatingsPostion.equalsIgnoreCase(AppConstants.ALIGN_RIGHT)) {
            set.clear(IdRes.layout_rating_view, ConstraintSet.START);
            set.connect(IdRes.layout_rating_view, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
            set.connect(IdRes.layout_rating_view, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            params.rightMargin = ViewUtils.dpToPx(10);
            params.bottomMargin = ViewUtils.dpToPx(10);
        }
        set.applyTo(productImageLayout);
    }

    /**
     * Sets the listener again on every bind, so a recycled holder's click uses the product and
     * position of the row it now shows, not the row it showed before.
     */
    private void bindWishlistClick(ProductViewHolder holder, Product product, int position) {
        try {
            holder.wishlistLayout.setOnClickListener(v -> onWishlistClick(product, holder, position, v));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides both the collapsed trigger and the expanded minus/plus row. Used when the product must
     * not offer quantity controls or while a variant popup is requested.
     */
    private void hideQuantityControls(ProductViewHolder holder) {
        holder.minusPlusLayout.setVisibility(View.GONE);
        holder.plusMinusTriggerLayout.setVisibility(View.GONE);
    }

    /**
     * Collapsed state: full opacity on the product, only the round trigger visible.
     */
    private void showQuantityTrigger(ProductViewHolder holder) {
        holder.productLayout.setAlpha(1f);
        holder.minusPlusLayout.setVisibility(View.GONE);
        holder.plusMinusTriggerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps the price row's space in the layout when locked-route
     * pricing hides it.
     */
    private void updateLockedPrice(ProductViewHolder holder) {
        holder.priceLayout.setVisibility(AppConfig.lockedRouteHidePrice ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Used for contact-for-price rows: prices become INVISIBLE so they keep their space. The
     * alternate discount keeps its space only when the secondary-discount mode is on and is
     * removed otherwise.
     */
    private void resetPriceVisibility(ProductViewHolder holder) {
        holder.priceLayout.setVisibility(View.INVISIBLE);
        if (verticalPriceDisplay && holder.secondaryRetailPrice != null) {
            holder.secondaryRetailPrice.setVisibility(View.INVISIBLE);
        }
        if (showSecondaryDiscount) {
            holder.alternateDiscountText.setVisibility(View.INVISIBLE);
        } else {
            holder.alternateDiscountText.setVisibility(View.GONE);
        }
    }

    /**
     * The product's quantity has already been changed before this is called. At 0 the row
     * collapses, every row rebinds, the item leaves the cart with cause "manual", and cart-change
     * listeners and a toast follow. Otherwise the new quantity is saved and the listener is told
     * whether all required options are chosen. For example, with quantity 3 the toast template has
     * {{quantity}} replaced by "3".
     */
    private void syncCartAfterChange(Product product) {
        try {
            if (product.getQuantity() == 0) {
                selectedPosition = -1;
                notifyDataSetChanged();

                CartRepository.removeFromCart(product, EventCategory.PRODUCT_DETAIL.getValue(), new JSONObject().put(EventParams.CAUSE_OF_REMOVE.getValue(), "manual"));
                CartActions.trackRemoveFromCart(product);
                CartActions.notifyCartChanged(context);
                EngineeringMetrics.INSTANCE.logEvent(EventParams.REMOVE_FROM_CART, EventParams.PAGE, EventCategory.HOME.getValue());

                showMessage(TranslationUtils.getTranslation(CartStrings.INSTANCE.getToastCartProductRemoved(), context.getString(StringRes.toast_cart_product_removed)));
            } else if (product.getQuantity() != 0) {
                CartRepository.updateCartQuantity(product);
                actionListener.onCartUpdated(product, hasAllRequiredOptions(product));
                EngineeringMetrics.INSTANCE.logEvent(EventParams.REMOVE_FROM_CART, EventParams.PAGE, EventCategory.HOME.getValue());

                showMessage(TranslationUtils.getTranslation(CartStrings.INSTANCE.getToastCartQuantityMessage(), context.getString(StringRes.toast_cart_quantity_message)).replace("{{quantity}}", product.quantity.toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false as soon as one non-optional option has no selected value. A product with no
     * options passes. Example: options Size (required, unset) and Gift wrap (optional, unset) give
     * false; setting Size gives true.
     */
    private boolean hasAllRequiredOptions(Product product) {
        for (ProductOption option : product.getOptions()) {
            if (option.getSelectedOptionValue() == null && !option.getOptional()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Chooses add or remove from the current wishlist store, not from product.isFavorite. With
     * Growave on and a user signed in, the local store write, the toast and the listener call run
     * only when the service invokes its callback; otherwise they run at once. The add branch
     * switches the heart icon before any of this, and the remove branch switches it after starting
     * the call.
     */
    private void onWishlistClick(Product product, ProductViewHolder holder, int position, View v) {
        if (!(CartRepository.isInWishlist(product.getProductID(), wishlistStore))) {
            WishlistIconHelper.setWishlistIcon(context, holder.wishButton, DrawableRes.ic_baseline_favorite_36);

            if (AppConfig.growaveEnabled && UserSession.getCurrentUser() != null) {
                // Kotlin Function0 callback; returning null satisfies the Unit return type. The
                // heart icon was already set to filled above, before this callback runs.
                GrowaveWishlistService.addToWishlist(product.getProductID(), null, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        CartRepository.addToWishlist(product, wishlistStore, context);
                        ViewUtils.showToast(context, TranslationUtils.getTranslation(WishlistStrings.INSTANCE.getItemAddedWishlist(), context.getResources().getString(StringRes.item_added_wishlist)));


                        if (actionListener != null) {
                            actionListener.onWishlistChanged(position);
                        }


                        return null;
                    }
                });
            } else {
                CartRepository.addToWishlist(product, wishlistStore, context);
                ViewUtils.showToast(context, TranslationUtils.getTranslation(WishlistStrings.INSTANCE.getItemAddedWishlist(), context.getResources().getString(StringRes.item_added_wishlist)));


                if (actionListener != null) {
                    actionListener.onWishlistChanged(position);
                }

            }
            // Tracking and the isFavorite flag below run right after the service call is started,
            // without waiting for its callback.
            CartActions.trackAddToWishlist(product, context);

            product.isFavorite = true;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Name", product.getName());
                jsonObject.put("App Name", AppConstants.APP_NAME);
                jsonObject.put("productId", product.getProductID());
                jsonObject.put("quantity", product.getQuantity());
                jsonObject.put("price", product.getSellingPrice());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (AppConfig.growaveEnabled && UserSession.getCurrentUser() != null) {
                GrowaveWishlistService.removeFromWishlist(product.getProductID(), null, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        CartRepository.removeFromWishlist(product, wishlistStore, context);
                        ViewUtils.showToast(context, TranslationUtils.getTranslation(WishlistStrings.INSTANCE.getItemRemovedWishlist(), context.getResources().getString(StringRes.item_removed_wishlist)));

                        if (actionListener != null) {
                            actionListener.onWishlistChanged(position);
                        }


                        return null;
                    }
                });
            } else {
                CartRepository.removeFromWishlist(product, wishlistStore, context);
                ViewUtils.showToast(context, TranslationUtils.getTranslation(WishlistStrings.INSTANCE.getItemRemovedWishlist(), context.getResources().getString(StringRes.item_removed_wishlist)));

                if (actionListener != null) {
                    actionListener.onWishlistChanged(position);
                }


            }
            CartActions.trackRemoveFromWishlist(product, context);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Name", product.getName());
                jsonObject.put("App Name", AppConstants.APP_NAME);
            } catch (Exception e) {
                e.printStackTrace();
            }
            product.isFavorite = false;
            WishlistIconHelper.setWishlistIcon(context, holder.wishButton, DrawableRes.ic_baseline_favorite_border_36);

        }
    }

    /**
     * The increment fails when the product's quantity limit is reached, and then only a toast is
     * shown. index is the cart quantity captured at bind. Example: bound with 2 in the cart, a tap
     * raises the text to "3", and updateAddButton sees 2 ≠ 3 and labels the button Update cart.
     */
    private void onIncrementClick(Product currentProduct, ProductViewHolder holder, int index, View view) {
        try {
            if (currentProduct.incrementQuantity()) {
                updateQuantityText(holder, currentProduct, true);
                updateAddButton(holder, index, currentProduct);
            } else {
                showMessage(TranslationUtils.getTranslation(CartStrings.INSTANCE.getToastProductQuantityLimitReached(), context.getString(StringRes.toast_product_quantity_limit_reached)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The button's label, set by updateAddButton, decides what a tap does, matched
     * case-insensitively against the translated strings. A Remove cart label removes the item at
     * quantity 0 and otherwise saves the new quantity. Choose options opens the item through the
     * listener. Any other enabled label (Add to cart or Update cart) adds or updates the item. The
     * In cart label arrives disabled and is not clickable.
     */
    private void onAddButtonClick(int pos, ProductViewHolder holder, Product product, View view) {
        try {
            String rem_cart = TranslationUtils.getTranslation(CartStrings.INSTANCE.getRemoveCart(), context.getString(StringRes.remove_cart));
            String chose_options = TranslationUtils.getTranslation(CartStrings.INSTANCE.getChooseOptions(), context.getString(StringRes.choose_options));

            Product mProduct = products.get(pos);
            if (holder.addButton.getText().toString().equalsIgnoreCase(rem_cart)) {
                if (mProduct.getQuantity() == 0) {
                    selectedPosition = -1;
                    notifyDataSetChanged();

                    CartRepository.removeFromCart(mProduct, EventCategory.PRODUCT_DETAIL.getValue(), new JSONObject().put(EventParams.CAUSE_OF_REMOVE.getValue(), "manual"));
                    EngineeringMetrics.INSTANCE.logEvent(EventParams.REMOVE_FROM_CART, EventParams.PAGE, EventCategory.HOME.getValue());

                    CartActions.trackRemoveFromCart(mProduct);
                    CartActions.notifyCartChanged(context);

                    showMessage(TranslationUtils.getTranslation(CartStrings.INSTANCE.getToastCartProductRemoved(), context.getString(StringRes.toast_cart_product_removed)));
                } else if (mProduct.getQuantity() != 0) {
                    CartRepository.updateCartQuantity(mProduct);

                    actionListener.onCartUpdated(product, hasAllRequiredOptions(mProduct));
                    EngineeringMetrics.INSTANCE.logEvent(EventParams.REMOVE_FROM_CART, EventParams.PAGE, EventCategory.HOME.getValue());

                    showMessage(TranslationUtils.getTranslation(CartStrings.INSTANCE.getToastCartQuantityMessage(), context.getString(StringRes.toast_cart_quantity_message)).replace("{{quantity}}", product.quantity.toString()));

                }
                // Runs for both branches of the remove-cart case, so the host is told about the
                // position whether the item was removed or only updated.
                actionListener.onQuantityChanged(pos);
            } else if (holder.addButton.getText().toString().equalsIgnoreCase(chose_options)) {
                actionListener.onItemClick(pos);
            } else {

                // After bindAddButton a product not yet in the cart already shows quantity 1,
                // since updateQuantityText raised 0 to 1, so this branch is the usual one.
                // Incrementing from 0 is the fallback.
                if (product.quantity > 0) {
                    addToCart(holder, mProduct);
                } else if (product.incrementQuantity()) {
                    addToCart(holder, mProduct);
                } else {
                    showMessage(TranslationUtils.getTranslation(CartStrings.INSTANCE.getToastProductQuantityLimitReached(), context.getString(StringRes.toast_product_quantity_limit_reached)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * pro is the same Product that bindAddButton read from products.get(position), so the check
     * and the decrement act on one object while the list is unchanged. Example: bound at 2, two
     * taps bring the quantity to 0. updateQuantityText with false shows "0", and updateAddButton
     * then labels the button Remove cart.
     */
    private void onMinusClick(int position, Product pro, ProductViewHolder holder, int index, View view) {
        try {
            Product currentProduct = products.get(position);

            if (currentProduct.quantity > 0) {
                pro.decrementQuantity();
                updateQuantityText(holder, currentProduct, false);
            }

            updateAddButton(holder, index, currentProduct);
        } catch (Exception e) {
            MyApplicationKt.reportException(e, false);
            e.printStackTrace();
        }
    }

    /**
     * In popup-variant mode any quantity starts handlePlusAction. Otherwise only a product not yet
     * in the cart does, and a product already in the cart just expands. Example: without popups
     * and with quantity 2, the tap only marks the row as selected. The notifyDataSetChanged then
     * rebinds every row so only this one shows the expanded controls.
     */
    private void onTriggerClick(int pos, ProductViewHolder holder, View view) {
        try {
            Product product = products.get(pos);
            if (AppConfig.variantsAsPopupEnabled) {
                if(product.quantity == 0){
                    handlePlusAction(holder, pos);
                }else if (product.quantity > 0) {
                    handlePlusAction(holder, pos);}
            } else {
                if (product.quantity == 0) {
                    handlePlusAction(holder, pos);
                }
            }
            selectedPosition = pos;
            notifyDataSetChanged();
        } catch (Exception e) {
            MyApplicationKt.reportException(e, false);
            e.printStackTrace();
        }
    }

    /**
     * Only resets the field without notifying, so the expanded layout stays on screen until the
     * next rebind.
     */
    private void clearSelection(View view) {
        try {
            selectedPosition = -1;
        } catch (Exception e) {
            MyApplicationKt.reportException(e, false);
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until all required options are chosen. With minMaxify, the change is tracked as
     * "minus" and the cart is synced without a local decrement. Otherwise a successful decrement
     * is synced, the host is notified, and refreshQuantityViews reloads the quantity from the cart
     * database, which replaces the in-memory value.
     */
    private void onDecrementClick(int position, ProductViewHolder holder, View view) {
        try {
            Product product = products.get(position);
            if (hasAllRequiredOptions(product)) {
                if (AppConfig.minMaxifyEnabled) {
                    analyticsTracker.trackQuantityChange(product, "minus", context);
                    syncCartAfterChange(product);
                } else {
                    if (product.decrementQuantity()) {
                        syncCartAfterChange(product);
                    }
                    actionListener.onQuantityChanged(position);
                    refreshQuantityViews(holder, position);
                }
            }
        } catch (Exception e) {
            MyApplicationKt.reportException(e, false);
            e.printStackTrace();
        }
    }

    /**
     * The plus button on the expanded layout takes the same add path as the trigger, but leaves
     * the selection unchanged.
     */
    private void onTriggerPlusClick(ProductViewHolder holder, int position, View view) {
        handlePlusAction(holder, position);
    }

    /**
     * The cart database holds the quantity of record, and it is copied onto the Product before
     * anything is drawn. quantity keeps that bind-time value inside the lambdas, and
     * updateAddButton compares the later on-screen count against it. A null from getCartQuantity
     * throws while unboxing and lands in the catch, so no listeners are set.
     */
    private void bindAddButton(ProductViewHolder holder, int position) {
        try {
            Product product = products.get(position);
            Integer cartQuantity = CartRepository.getCartQuantity(product, MyApplicationKt.appInstance.getDatabase().getCartDao());
            int quantity = cartQuantity;
            product.setQuantity(cartQuantity);
            updateQuantityText(holder, product, true);
            updateAddButton(holder, quantity, product);

            GradientDrawable border = (GradientDrawable) context.getResources().getDrawable(DrawableRes.rounded_quantity_border);
            // The stroke width of 2 is in pixels, because GradientDrawable.setStroke takes a pixel
            // value.
            border.setStroke(2, Color.parseColor(AppConstants.BUY_BUTTON_COLOR));
            holder.addBtnCard.setBackground(border);

            holder.addBtnPlusContainer.setOnClickListener(v -> onIncrementClick(product, holder, quantity, v));
            holder.addButton.setOnClickListener(v -> onAddButtonClick(position, holder, product, v));
            holder.addBtnMinusContainer.setOnClickListener(v -> onMinusClick(position, product, holder, quantity, v));

            DrawableCompat.setTint(holder.addBtnPlusImage.getDrawable(), Color.parseColor(AppConstants.BUY_BUTTON_COLOR));
            DrawableCompat.setTint(holder.addBtnMinusImage.getDrawable(), Color.parseColor(AppConstants.BUY_BUTTON_COLOR));
        } catch (Exception e) {
            MyApplicationKt.reportException(e, false);
            e.printStackTrace();
        }
    }

    /**
     * When plus/minus is off, the method hides the trigger and returns before setting any
     * listeners. Otherwise it reloads the quantity, shows and tints the trigger, and then shows
     * the selected row expanded with its product dimmed and every other row collapsed. This
     * overrides the collapsed state refreshQuantityViews may have set for quantity 0.
     */
    private void bindPlusMinusControls(ProductViewHolder holder, int currentPosition) {
        try {
            if (!showPlusMinus) {
                holder.plusMinusTriggerLayout.setVisibility(View.GONE);
                return;
            }

            refreshQuantityViews(holder, currentPosition);

            holder.plusMinusTriggerLayout.setVisibility(View.VISIBLE);
            holder.triggerCard.setCardBackgroundColor(Color.parseColor(AppConstants.BUY_BUTTON_COLOR));

            DrawableCompat.setTint(holder.plusImage.getDrawable(), Color.parseColor(AppConstants.BUY_BUTTON_COLOR));
            DrawableCompat.setTint(holder.minusImage.getDrawable(), Color.parseColor(AppConstants.BUY_BUTTON_COLOR));

            if (!AppConfig.showPlusMinusAtImageBottom) {
                holder.productLayout.setAlpha(1f);
            }

            // In both popup and non-popup mode the selected row ends up in the expanded state.
            if (currentPosition == selectedPosition) {
                if(!AppConfig.variantsAsPopupEnabled) {
                    showQuantityDisabled(holder);
                }
                showQuantityDisabled(holder);
            } else {
                showQuantityTrigger(holder);
            }

            // Set up click listeners
            holder.plusMinusTriggerLayout.setOnClickListener(v -> onTriggerClick(currentPosition, holder, v));
            holder.minusPlusLayout.setOnClickListener(v -> clearSelection(v));
            holder.minusContainer.setOnClickListener(v -> onDecrementClick(currentPosition, holder, v));
            holder.plusContainer.setOnClickListener(v -> onTriggerPlusClick(holder, currentPosition, v));

            if (!AppConfig.showPlusMinusAtImageBottom) {
                holder.productLayout.setAlpha(1f);
            }

            // Runs last so the hide here wins over the visibility set above for products that do
            // not allow the plus/minus view.
            if (AppConfig.disablePlusMinusForMultipleVariants &&
                    !products.get(currentPosition).isEnablePlusMinusView()) {
                hideQuantityControls(holder);
            }
        } catch (Exception e) {
            MyApplicationKt.reportException(e, false);
            e.printStackTrace();
        }
    }

    /**
     * Nothing changes while a required option is unset. With minMaxify, the tap is tracked as
     * "plus" and written to the cart without a local increment. Otherwise a successful increment
     * goes straight to the cart, or, in popup mode, hides the controls and asks the host to show
     * variants.
     */
    private void handlePlusAction(ProductViewHolder holder, int pos) {

        try {
            Product product = products.get(pos);
            if (hasAllRequiredOptions(product)) {
                if(AppConfig.minMaxifyEnabled){
                    analyticsTracker.trackQuantityChange(product, "plus", context);
                    addProductToCart(product,holder,pos);
                }
                else if (product.incrementQuantity()) {
                    if (!AppConfig.variantsAsPopupEnabled){
                        addProductToCart(product,holder,pos);
                    } else{
                        // Ignore repeated taps within one second
                        try {
                            // Taps less than 1000 ms after the last accepted one return here.
                            // Example: taps at 5000 ms and 5600 ms; the second returns, and a tap
                            // at 6100 ms is accepted.
                            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                                return;
                            }
                            lastClickTime = SystemClock.elapsedRealtime();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        hideQuantityControls(holder);
                        actionListener.onVariantsRequested(product);

                }

            } else {
                // Reached when incrementQuantity refuses the increase.
                showMessage(TranslationUtils.getTranslation(CartStrings.INSTANCE.getToastProductQuantityLimitReached(), context.getString(StringRes.toast_product_quantity_limit_reached)));
                }
            }

        } catch (Exception e) {

            MyApplicationKt.reportException(e, false);
            e.printStackTrace();
        }

    }

    /**
     * Copies the option title stored with the cart entry onto the product; an empty result leaves
     * the existing title unchanged.
     */
    private void loadOptionTitle(Product product){
        try {
            String optionTitle = CartRepository.getOptionTitle(product.productID, MyApplicationKt.appInstance.getDatabase().getCartDao());
            if(!optionTitle.isEmpty()) {
                product.setOptionTitle(optionTitle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Expanded state: the product dims to half opacity, the center controls stay fully opaque when
     * they sit over the image, and the minus/plus row replaces the trigger.
     */
    private void showQuantityDisabled(ProductViewHolder holder) {
        holder.productLayout.setAlpha(0.5f);
        if(AppConfig.showPlusMinusAtImageBottom) {
            holder.centerControlLayout.setAlpha(1f);
        }
        holder.minusPlusLayout.setVisibility(View.VISIBLE);
        holder.plusMinusTriggerLayout.setVisibility(View.GONE);
    }

    /**
     * Toast failures are reported and swallowed so a click handler still finishes.
     */
    private void showMessage(String message) {
        try {
            ViewUtils.showToast(context, message);
        } catch (Exception e) {
            MyApplicationKt.reportException(e, false);
            e.printStackTrace();
        }
    }

    /**
     * Returns early without style JSON. Each style key present is passed to LowCodeStyler with the
     * stored activity. The discount style goes to the primary discount view when showDiscount is
     * on, otherwise to the alternate one when the secondary discount is on, and to neither
     * otherwise. onBindViewHolder calls this after bindPrices, so the hide flags override the
     * visibility set there.
     */
    private void applyTextStyles(ProductViewHolder holder) {
        try {
            if (textStyleJson == null || textStyleJson.isEmpty()) return;
            JSONObject styleObj = new JSONObject(textStyleJson);

            if (styleObj.has("productNameTextStyle")) {
                textStyleApplier.applyTextStyle(holder.productName, styleObj.getString("productNameTextStyle"), "", activity);
            }
            if (styleObj.has("retailPriceTextStyle")) {
                textStyleApplier.applyTextStyle(holder.retailPrice, styleObj.getString("retailPriceTextStyle"), "",activity);
            }
            if (styleObj.has("sellingPriceTextStyle")) {
                textStyleApplier.applyTextStyle(holder.sellingPrice, styleObj.getString("sellingPriceTextStyle"), "",activity);
            }
            if (styleObj.has("discountTextStyle")) {
                if (showDiscount) {
                    textStyleApplier.applyTextStyle(holder.discountText, styleObj.getString("discountTextStyle"), "",activity);
                } else if (showSecondaryDiscount) {
                    textStyleApplier.applyTextStyle(holder.alternateDiscountText, styleObj.getString("discountTextStyle"), "", activity);
                }
            }

            if (styleObj.has("hideRetailPrice")) {
                holder.retailPrice.setVisibility(styleObj.getBoolean("hideRetailPrice") ? View.GONE : View.VISIBLE);
            }
            if (styleObj.has("hideSellingPrice")) {
                holder.sellingPrice.setVisibility(styleObj.getBoolean("hideSellingPrice") ? View.GONE : View.VISIBLE);
            }
            if (styleObj.has("hideDiscount")) {
                if (showDiscount) {
                    holder.discountText.setVisibility(styleObj.getBoolean("hideDiscount") ? View.GONE : View.VISIBLE);
                } else if (showSecondaryDiscount) {
                    holder.alternateDiscountText.setVisibility(styleObj.getBoolean("hideDiscount") ? View.GONE : View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing happens while a required option is unset. An item already in the cart gets its
     * quantity updated. When that fails and cart limits are on, a toast appears only if the limit
     * is exceeded. A new item is added with this adapter's name as the source. Whatever the write
     * result, the text is refreshed, the host and tracking are notified, and every row rebinds.
     */
    private void addToCart(HorizontalListViewAdapter.ProductViewHolder holder, Product product) {
        try {
            if (hasAllRequiredOptions(product)) {
                if (CartRepository.isInCart(product)) {
                    if (CartRepository.updateCartQuantity(product)) {
                        showMessage(TranslationUtils.getTranslation(CartStrings.INSTANCE.getToastCartQuantityMessage(), context.getString(StringRes.toast_cart_quantity_message)).replace("{{quantity}}", product.quantity.toString()));
                    } else {
                        try {
                            if (AppConfig.restrictCartLimitEnabled) {
                                if (CartRepository.isCartLimitExceeded(product)) {
                                    showMessage(TranslationUtils.getTranslation(CartStrings.INSTANCE.getToastCartQuantityLimitRestricted(), context.getResources().getString(StringRes.toast_cart_quantity_limit_restricted)));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (CartRepository.addToCart(product, MyApplicationKt.appInstance.getDatabase().getCartDao(), context, "HorizontalListViewAdapter")) {
                        EngineeringMetrics.INSTANCE.logEvent(EventParams.ADD_TO_CART, EventParams.PAGE, EventCategory.HOME.getValue());

                        showMessage(TranslationUtils.getTranslation(CartStrings.INSTANCE.getToastCartProductAdded(), context.getString(StringRes.toast_cart_product_added)));
                    }
                }
                updateQuantityText(holder, product, true);
                actionListener.onCartUpdated(product, hasAllRequiredOptions(product));
                CartActions.trackCartUpdate(product);
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            MyApplicationKt.reportException(e, false);
            e.printStackTrace();
        }
    }

    /**
     * Callers check the required options first. The result of the quantity update is not checked,
     * and only this holder refreshes from the cart database, whereas addToCart rebinds every row.
     */
    private void addProductToCart(Product product, ProductViewHolder holder, int position) {
        if (CartRepository.isInCart(product)) {
            CartRepository.updateCartQuantity(product);
            showMessage(TranslationUtils.getTranslation(CartStrings.INSTANCE.getToastCartQuantityMessage(), context.getString(StringRes.toast_cart_quantity_message)).replace("{{quantity}}", product.quantity.toString()));
        } else {
            if (CartRepository.addToCart(product, MyApplicationKt.appInstance.getDatabase().getCartDao(), context, "HorizontalListViewAdapter")) {
                EngineeringMetrics.INSTANCE.logEvent(EventParams.ADD_TO_CART, EventParams.PAGE, EventCategory.HOME.getValue());
                showMessage(TranslationUtils.getTranslation(CartStrings.INSTANCE.getToastCartProductAdded(), context.getString(StringRes.toast_cart_product_added)));
            }
        }
        CartActions.trackCartUpdate(product);
        refreshQuantityViews(holder, position);
        actionListener.onCartUpdated(product, hasAllRequiredOptions(product));
    }

    /**
     * Both the review count and the star rating must be non-null and above zero. Example: 12
     * reviews with rating 0 hides the rating view. The left-aligned grid hides it even when both
     * values are present.
     */
    private void bindReviews(Product product, ProductViewHolder holder) {
        try {
            if (product.getReviewCount() != null && product.getReviewCount() > 0 && product.getStarRating() != null && product.getStarRating() > 0) {
                holder.totalReviewCountText.setText(String.valueOf(product.getReviewCount()));
                holder.ratingCountText.setText(String.valueOf(product.getStarRating()));

                if (!AppConfig.leftAlignedGridView) {
                    holder.ratingView.setVisibility(View.VISIBLE);
                } else {
                    holder.ratingView.setVisibility(View.GONE);
                }
            } else {
                holder.ratingView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the percentage text and tints the badge's background according to its drawable class;
     * a background of another type keeps its color. An unparsable color constant is reported and
     * leaves the text set.
     */
    private void applyDiscountBadge(FontTextView discountBadge, float discountPercent) {
        try {
            discountBadge.setVisibility(View.VISIBLE);
            discountBadge.setText(PriceFormatter.formatDiscountPercent(discountPercent));
            Drawable background = discountBadge.getBackground();
            if (background instanceof ShapeDrawable) {
                Paint paint = ((ShapeDrawable) background).getPaint();
                paint.setColor(Color.parseColor(AppConstants.DISCOUNT_TEXT_COLOR));
            } else if (background instanceof GradientDrawable) {
                ((GradientDrawable) background).setColor(Color.parseColor(AppConstants.DISCOUNT_TEXT_COLOR));
            } else if (background instanceof ColorDrawable) {
                ((ColorDrawable) background).setColor(Color.parseColor(AppConstants.DISCOUNT_TEXT_COLOR));
            }
        } catch (Exception e) {
            MyApplicationKt.reportException(e, false);
            e.printStackTrace();
        }
    }

    /**
     * needSetQuantityAsOne decides what a product with quantity 0 or less shows. With true, the
     * model is raised to 1 and "1" is shown, which is the default amount for a first add. With
     * false, the real value is shown, which lets updateAddButton see 0 after a minus tap.
     */
    private void updateQuantityText(ProductViewHolder holder, Product product, boolean needSetQuantityAsOne) {
        try {
            String quantity = Integer.toString(product.getQuantity());
            if (product.getQuantity() > 0) {
                holder.addBtnQuantityText.setText(quantity);
            } else {
                if (needSetQuantityAsOne) {
                    product.setQuantity(1);
                    holder.addBtnQuantityText.setText("1");

                } else {
                    holder.addBtnQuantityText.setText(quantity);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Products with options or more than one variant get a clickable Choose options label and an
     * invisible quantity card. Otherwise an out-of-stock product is greyed and disabled.
     * currentIndex 0 gives Add to cart. Otherwise the on-screen count is compared with the
     * bind-time cart quantity: equal gives a disabled In cart, 0 gives Remove cart, any other
     * count gives Update cart.
     */
    private void updateAddButton(ProductViewHolder holder, int currentIndex, Product product) {
        try {
            Drawable addBtnBackground = context.getResources().getDrawable(DrawableRes.sign_in_button);
            if (!product.isHasOptions() && (product.getVariants() == null || product.getVariants().size() <= 1)) {
                holder.addBtnCard.setVisibility(View.VISIBLE);
                if (product.getAvailableQuantity() > 0) {
                    if (currentIndex > 0) {
                        // Non-numeric text throws here, and the catch leaves the button unchanged.
                        int cartQuantity = Integer.parseInt(holder.addBtnQuantityText.getText().toString().trim());
                        if (currentIndex == cartQuantity) {
                            String addToCartString = TranslationUtils.getTranslation(CartStrings.INSTANCE.getInCart(), context.getString(StringRes.in_cart));

                            holder.addButton.setText(addToCartString);
                            addBtnBackground.setColorFilter(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN));
                            holder.addButton.setBackground(addBtnBackground);
                            holder.addButton.setAlpha(0.5f);
                            holder.addButton.setClickable(false);
                            holder.addButton.setEnabled(false);
                        } else {
                            if (cartQuantity == 0) {
                                String remCartString = TranslationUtils.getTranslation(CartStrings.INSTANCE.getRemoveCart(), context.getString(StringRes.remove_cart));

                                holder.addButton.setText(remCartString);
                            } else {
                                String updateCartString = TranslationUtils.getTranslation(CartStrings.INSTANCE.getUpdateCart(), context.getString(StringRes.upate_cart));

                                holder.addButton.setText(updateCartString);
                            }
                            addBtnBackground.setColorFilter(new PorterDuffColorFilter(Color.parseColor(AppConstants.BUY_BUTTON_COLOR), PorterDuff.Mode.SRC_IN));
                            holder.addButton.setBackground(addBtnBackground);
                            holder.addButton.setAlpha(1.0f);
                            holder.addButton.setClickable(true);
                            holder.addButton.setEnabled(true);

                        }
                    } else {
                        String addToCartString = TranslationUtils.getTranslation(CartStrings.INSTANCE.getAddToCart(), context.getString(StringRes.add_to_cart));

                        holder.addButton.setText(addToCartString);

                        addBtnBackground.setColorFilter(new PorterDuffColorFilter(Color.parseColor(AppConstants.BUY_BUTTON_COLOR), PorterDuff.Mode.SRC_IN));
                        holder.addButton.setBackground(addBtnBackground);
                        holder.addButton.setAlpha(1.0f);
                        holder.addButton.setClickable(true);
                        holder.addButton.setEnabled(true);

                    }
                } else {
                    String outOfStockString = TranslationUtils.getTranslation(CartStrings.INSTANCE.getOutOfStock(), context.getString(StringRes.out_of_stock_text));

                    holder.addButton.setText(outOfStockString);
                    addBtnBackground.setColorFilter(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN));
                    holder.addButton.setBackground(addBtnBackground);
                    holder.addButton.setAlpha(0.5f);
                    holder.addButton.setClickable(false);
                    holder.addButton.setEnabled(false);
                }
            } else {
                String chooseOptionsString = TranslationUtils.getTranslation(CartStrings.INSTANCE.getChooseOptions(), context.getString(StringRes.choose_options));

                holder.addButton.setText(chooseOptionsString);

                addBtnBackground.setColorFilter(new PorterDuffColorFilter(Color.parseColor(AppConstants.BUY_BUTTON_COLOR), PorterDuff.Mode.SRC_IN));
                holder.addButton.setBackground(addBtnBackground);
                holder.addButton.setAlpha(1.0f);
                holder.addButton.setClickable(true);
                holder.addButton.setEnabled(true);
                holder.addBtnCard.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only acts when contact-for-price is on globally. A matching row shows the widget if the
     * settings enabled it. A non-matching row holds the widget's space with INVISIBLE so it lines
     * up with matching rows. With the setting off, the widget is removed in both cases.
     */
    private void updateContactForPrice(ProductViewHolder holder) {
        if (AppConfig.contactForPriceEnabled && holder.hasContactForPrice) {
            if (showContactForPrice) {
                holder.contactForPriceWidget.setVisibility(View.VISIBLE);
            } else {
                holder.contactForPriceWidget.setVisibility(View.GONE);
            }
        } else if (AppConfig.contactForPriceEnabled) {
            if (showContactForPrice) {
                holder.contactForPriceWidget.setVisibility(View.INVISIBLE);
            } else {
                holder.contactForPriceWidget.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Takes the quantity from the cart database and shows it in both quantity texts. The trigger
     * shows the number when the quantity is above 0 and a plus icon at 0, and 0 also collapses the
     * row. At exactly 1 the minus icon becomes a delete icon, since a minus tap then brings the
     * quantity to 0, and syncCartAfterChange removes the item.
     */
    private void refreshQuantityViews(HorizontalListViewAdapter.ProductViewHolder holder, int pos) {
        try {
            Product product = products.get(pos);

            if(AppConfig.variantsAsPopupEnabled && variantsPending){
                loadOptionTitle(product);

            }
            product.setQuantity(CartRepository.getCartQuantity(product, MyApplicationKt.appInstance.getDatabase().getCartDao()));
            String quantity = Integer.toString(product.getQuantity());
            holder.quantityText.setText(quantity);
            holder.triggerQuantityText.setText(quantity);

            if (product.quantity > 0) {
                holder.triggerQuantityText.setVisibility(View.VISIBLE);
                holder.triggerPlusImage.setVisibility(View.GONE);
            } else {
                holder.triggerQuantityText.setVisibility(View.GONE);
                holder.triggerPlusImage.setVisibility(View.VISIBLE);
            }

            if (product.getQuantity() == 0) {
                holder.productLayout.setAlpha(1f);
                holder.minusPlusLayout.setVisibility(View.GONE);
                holder.plusMinusTriggerLayout.setVisibility(View.VISIBLE);
            } else if (product.getQuantity() != 0) {
                holder.triggerQuantityText.setVisibility(View.VISIBLE);
                holder.triggerPlusImage.setVisibility(View.GONE);
            }
            hideHiddenTagControls(product, holder);

            if (product.getQuantity() == 1) {
                holder.minusImage.setImageDrawable(context.getDrawable(DrawableRes.ic_delete));

                DrawableCompat.setTint(holder.minusImage.getDrawable(), Color.parseColor(AppConstants.BUY_BUTTON_COLOR));
            } else {
                holder.minusImage.setImageDrawable(context.getDrawable(DrawableRes.ic_remove_circle_outline));

                DrawableCompat.setTint(holder.minusImage.getDrawable(), Color.parseColor(AppConstants.BUY_BUTTON_COLOR));
            }
        } catch (Exception e) {
            MyApplicationKt.reportException(e, false);
            e.printStackTrace();
        }
    }

    /**
     * An empty configured tag switches this check off. Otherwise a product carrying the tag loses
     * both the quantity trigger and the add-to-cart block.
     */
    void hideHiddenTagControls(Product product, HorizontalListViewAdapter.ProductViewHolder holder) {
        try {
            if (!AppConstants.HIDE_BUY_BUTTON_TAG.isEmpty() && product.tags.contains(AppConstants.HIDE_BUY_BUTTON_TAG)) {
                holder.plusMinusTriggerLayout.setVisibility(View.GONE);
                holder.addBtnParentView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(final HorizontalListViewAdapter.ProductViewHolder holder, final int pos) {
        try {

            // Card width is 175dp when discounts show on every page and 150dp otherwise.
            holder.parentLayout.getLayoutParams().width = AppConfig.showDiscountInAllPages ? ViewUtils.dpToPx(175) : ViewUtils.dpToPx(150);

            Product currentProduct = products.get(pos);

            // Default variant titles are blanked before showOptionTitle uses them below.
            if (AppUtils.Companion.isDefaultVariantTitle(currentProduct.getOptionTitle())){
                currentProduct.setOptionTitle("");
            }else if (AppUtils.Companion.shouldHideDefaultVariant(currentProduct.getOptionTitle())) {
                currentProduct.setOptionTitle("");
            }
            bindReviews(currentProduct, holder);

            // hasContactForPrice changes only while the feature is on; with it off, the holder
            // keeps its current value.
            if(AppConfig.contactForPriceEnabled){
                holder.hasContactForPrice = isContactForPriceAt(pos);
            }

            if (AppConfig.changeBackgroundColorOfWidgetsEnabled && ColorValidator.isValidColor(backgroundColor)) {
                AppUtils.Companion.setBackgroundColorValue(holder.parentLayout, Color.parseColor(backgroundColor));
            }

            if (AppConfig.contactForPriceEnabled && holder.hasContactForPrice) {
                if(holder.contactForPriceWidget != null){
                    holder.contactForPriceWidget.setProduct(context, currentProduct.getName(), currentProduct.getProductID());
                }
            }




            // Typefaces are reset on every bind before bold is applied conditionally, so a
            // recycled holder does not keep the previous row's bold text.
            holder.productName.setTypeface(AppConstants.TYPEFACE_DEFAULT);
            holder.retailPrice.setTypeface(AppConstants.TYPEFACE_DEFAULT);
            holder.sellingPrice.setTypeface(AppConstants.TYPEFACE_BOLD);

            if (AppConfig.boldProductNameEnabled) {
                holder.productName.setTypeface(AppConstants.TYPEFACE_BOLD);
            }
            if (AppConfig.boldSellingPriceDisabled) {
                holder.sellingPrice.setTypeface(AppConstants.TYPEFACE_DEFAULT);
            }

            holder.productName.setText(currentProduct.getName());
            if (nameLineCount > 1) {
                holder.productName.setLines(nameLineCount);
            } else {
                holder.productName.setLines(1);
            }
            // A label size of 0 keeps the text size from the layout.
            if (AppConstants.SELLING_PRICE_LABEL != 0) {
                holder.sellingPrice.setTextSize(AppConstants.SELLING_PRICE_LABEL);
            }
            if (AppConstants.PRODUCT_NAME_LABEL != 0) {
                holder.productName.setTextSize(AppConstants.PRODUCT_NAME_LABEL);
            }

            if (showVendor) {
                holder.vendorText.setVisibility(View.VISIBLE);
                holder.vendorText.setText(currentProduct.getVendor());
                holder.vendorText.setTypeface(AppConstants.TYPEFACE_BOLD);
                holder.vendorText.setTextColor(Color.parseColor(AppConstants.VENDOR_TEXT_COLOR));
            } else {
                holder.vendorText.setVisibility(View.GONE);
            }
            if (centerContents) {
                holder.productName.setGravity(Gravity.CENTER_HORIZONTAL);
                holder.priceLayout.setGravity(Gravity.CENTER);
                holder.productNameLayout.setGravity(Gravity.CENTER);
            } else {
                holder.productName.setGravity(Gravity.LEFT);
                holder.priceLayout.setGravity(Gravity.LEFT);
                holder.productNameLayout.setGravity(Gravity.LEFT);
            }

            if (showSubtitle) {
                holder.subtitleText.setVisibility(View.VISIBLE);
                // Html.fromHtml removes markup from the subtitle, and the trim drops leading and
                // trailing whitespace and blank lines.
                String stext = Html.fromHtml(currentProduct.getSubTitle()).toString();
                stext = stext.trim();
                holder.subtitleText.setText(stext);
                holder.subtitleText.setTextColor(subtitleColor);
            } else {
                holder.subtitleText.setVisibility(View.GONE);
            }

            if (showOptionTitle) {
                holder.selectedOptionTitleText.setVisibility(View.VISIBLE);
                // Example: option title "500g" shows as "PER 500G". A default title blanked above
                // gives "PER ".
                holder.selectedOptionTitleText.setText("PER " + currentProduct.getOptionTitle().toUpperCase());
                holder.selectedOptionTitleText.setTextColor(optionTitleColor);
            } else {
                holder.selectedOptionTitleText.setVisibility(View.GONE);
            }

            holder.parentLayout.setOnClickListener(view -> actionListener.onItemClick(pos));

            // The add-to-cart button and the plus/minus controls are alternatives; each card gets
            // exactly one of them.
            if (addToCartEnabled) {
                holder.addButton.setVisibility(View.VISIBLE);
                holder.addBtnLayout.setVisibility(View.VISIBLE);
                bindAddButton(holder, pos);

            } else {
                bindPlusMinusControls(holder, pos);
            }
            // Called again after the quantity controls are bound because showQuantityTrigger and
            // refreshQuantityViews may have made the trigger visible again.
            hideHiddenTagControls(currentProduct, holder);


            // Order matters: bindPrices sets the base visibility, contact-for-price then hides
            // prices on matching rows, locked pricing applies only to other rows, and text styles
            // come last so their hide flags win.
            bindPrices(holder, currentProduct);
            updateContactForPrice(holder);
            if (!(AppConfig.contactForPriceEnabled && holder.hasContactForPrice)) {
                updateLockedPrice(holder);
            }
            applyTextStyles(holder);

            if (currentProduct.getImageUrl() != null && !holder.isPlaceholderHidden) {
                try {
                    Drawable placeholder = ViewUtils.getPlaceholderDrawable(context);
                    RequestOptions requestOptions = new RequestOptions();

                    // Fixed mode sizes the request at screen width / 3.4 by imageHeight dp.
                    // Example: on a 1080 px wide screen the width is 317 px (1080 / 3.4 = 317.6,
                    // truncated).
                    if (aspectRatio == 0) {
                        int width = (int) (Resources.getSystem().getDisplayMetrics().widthPixels / 3.4);
                        requestOptions = requestOptions.override(width, ViewUtils.dpToPx(imageHeight)).centerInside().placeholder(placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).dontAnimate().dontTransform();
                        holder.productImage.loadImage(currentProduct.getImageUrl(), requestOptions);
                    } else {
                        requestOptions = requestOptions.centerInside().placeholder(placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).dontAnimate().dontTransform();
                        holder.productImage.loadImageWithAspectRatio(currentProduct.getImageUrl(), requestOptions, true, (float) aspectRatio);
                    }
                } catch (Exception e) {
                    MyApplicationKt.reportException(e, false);
                    e.printStackTrace();
                }
            }

            // A new helper is created on each bind and stored in the shared field, which the
            // wishlist click later uses.
            wishlistStore = new CartDbHelper(context);

            try {
                // The heart icon comes from the wishlist store rather than from
                // product.isFavorite.
                if (!(CartRepository.isInWishlist(currentProduct.getProductID(), wishlistStore))) {
                    holder.wishButton.setImageResource(DrawableRes.ic_baseline_favorite_border_36);
                } else {
                    holder.wishButton.setImageResource(DrawableRes.ic_baseline_favorite_36);
                }

                bindWishlistClick(holder, currentProduct, pos);

            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            MyApplicationKt.reportException(e, false);
            e.printStackTrace();
        }
    }

    @Override
    public HorizontalListViewAdapter.ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves every row; there are no separate view types.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.blynk_template_product_horizontallist, parent, false);
        return new HorizontalListViewAdapter.ProductViewHolder(view);
    }

    /**
     * priceTint is stored as tintColor. Call this before binding, because onBindViewHolder applies
     * the stored colors only when a row binds.
     */
    void setPriceColors(ColorStateList optionTitleColor, ColorStateList subtitleColor,
                        ColorStateList priceTint, ColorStateList textTint) {
        this.optionTitleColor = optionTitleColor;
        this.tintColor = priceTint;
        this.subtitleColor = subtitleColor;
    }

    public void setActionListener(ProductActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Stores the style JSON and the activity that applyTextStyles passes to the styler, and
     * replaces the analytics tracker. Rows already bound keep their old styles until they rebind.
     */
    public void setTextStyle(String jsonStyle, Activity act) {
        try {
            this.textStyleJson = jsonStyle;
            this.activity = act;
            analyticsTracker = new AnalyticsTracker();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * A row is contact-for-price when its product's tags match the helper's rule.
     */
    boolean isContactForPriceAt(int position) {
        Product product = products.get(position);
        return AppUtils.Companion.hasMatchingTag(product.tags);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Finds every view once per inflated card. It also writes the adapter fields
     * productImageLayout, bottomControlLayout and wishlistAtTop, and re-anchors the rating view.
     * Which set of quantity views is used depends on AppConfig and the adapter's flags at the
     * moment the holder is created.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        FontTextView productName;
        QualaroImageView productImage;
        FrameLayout parentLayout;
        FontTextView sellingPrice;
        FontTextView secondaryRetailPrice;
        FontTextView retailPrice;
        FontTextView discountText;
        FontTextView vendorText;
        LinearLayout productLayout;
        LinearLayoutCompat ratingView;
        FontTextView ratingCountText;
        FontTextView totalReviewCountText;
        LinearLayout productNameLayout;
        LinearLayout priceLayout;
        FontTextView subtitleText;
        FontTextView selectedOptionTitleText;
        FontTextView alternateDiscountText;
        FontTextView secondaryDiscountText;
        FontTextView heightMatcherText;
        FrameLayout centerControlLayout;
        Boolean isPlaceholderHidden = false;
        boolean hasContactForPrice = false;
        ContactForPriceWidget contactForPriceWidget;


        FrameLayout wishlistLayout;
        ImageView wishButton;
        ConstraintLayout membershipLayout;
        FontTextView membershipPriceText;
        QualaroImageView membershipImage;

        FontTextView quantityText;
        ImageView triggerPlusImage;
        ImageView plusImage;
        ImageView minusImage;
        LinearLayout minusPlusLayout;
        FrameLayout plusMinusTriggerLayout;
        FrameLayout minusContainer;
        FrameLayout plusContainer;
        CardView triggerCard;
        FontTextView triggerQuantityText;

        RelativeLayout addBtnParentView;
        LinearLayout addBtnLayout;
        ImageView addBtnPlusImage;
        ImageView addBtnMinusImage;
        FrameLayout addBtnMinusContainer;
        FrameLayout addBtnPlusContainer;
        FontTextView addBtnQuantityText;
        FontButton addButton;
        CardView addBtnCard;

        public ProductViewHolder(View v) {
            super(v);
            productName = v.findViewById(IdRes.product_text);
            productImage = v.findViewById(IdRes.product_image);
            parentLayout = v.findViewById(IdRes.parent);
            sellingPrice = v.findViewById(IdRes.selling_price);
            secondaryRetailPrice = v.findViewById(IdRes.secondary_retail_price);
            retailPrice = v.findViewById(IdRes.retail_price);
            discountText = v.findViewById(IdRes.discount_textview);
            vendorText = v.findViewById(IdRes.vendor_text);
            productLayout = v.findViewById(IdRes.product_layout);
            ratingView = v.findViewById(IdRes.layout_rating_view);
            productImageLayout = v.findViewById(IdRes.layout_product_image);
            ratingCountText = v.findViewById(IdRes.tv_rating_count);
            totalReviewCountText = v.findViewById(IdRes.tvTotalReviewCount);
            productNameLayout = v.findViewById(IdRes.product_name_layout);
            priceLayout = v.findViewById(IdRes.price_layout);
            subtitleText = v.findViewById(IdRes.subtitle_text);
            selectedOptionTitleText = v.findViewById(IdRes.selected_option_title_text);
            alternateDiscountText = v.findViewById(IdRes.alternate_discount_textview);
            secondaryDiscountText = v.findViewById(IdRes.tvSecondaryDiscount);
            heightMatcherText = v.findViewById(IdRes.height_matcher_textview);
            bottomControlLayout = v.findViewById(IdRes.bottom_control_layout);
            centerControlLayout = v.findViewById(IdRes.center_control_layout);
            contactForPriceWidget = v.findViewById(IdRes.contactForPriceWidgetId);
            wishlistLayout = v.findViewById(IdRes.wishlist_layout);
            membershipLayout = v.findViewById(IdRes.clMembership);
            membershipPriceText = v.findViewById(IdRes.tvMembershipPrice);
            membershipImage = v.findViewById(IdRes.ivMembership);
            // Tints the rating view's background very light grey. SRC_ATOP keeps the background's
            // shape and paints the color only over its visible pixels.
            ratingView.getBackground().setColorFilter(context.getResources().getColor(ColorRes.very_light_grey), PorterDuff.Mode.SRC_ATOP);

            applyRatingConstraints();

            // Control layout priority: image-bottom center controls first, then the bottom layout
            // when top placement is off, otherwise the top set. All three assign the same fields,
            // so handlers are unaware of the chosen placement.
            if (AppConfig.showPlusMinusAtImageBottom) {
                centerControlLayout.setVisibility(View.VISIBLE);
                bottomControlLayout.setVisibility(View.GONE);

                quantityText = v.findViewById(IdRes.quantity_text_center);
                triggerPlusImage = v.findViewById(IdRes.trigger_plus_imageview_center);
                plusImage = v.findViewById(IdRes.plusiv_center);
                minusImage = v.findViewById(IdRes.minusiv_center);
                minusPlusLayout = v.findViewById(IdRes.minus_plus_layout_center);
                plusMinusTriggerLayout = v.findViewById(IdRes.plus_minus_trigger_layout_center);
                minusContainer = v.findViewById(IdRes.minus_container_center);
                plusContainer = v.findViewById(IdRes.plus_container_center);
                triggerCard = v.findViewById(IdRes.trigger_card_view_center);
                triggerQuantityText = v.findViewById(IdRes.trigger_quantity_textview_center);

            } else if (!plusMinusAtTop) {
                bottomControlLayout.setVisibility(View.VISIBLE);
                centerControlLayout.setVisibility(View.GONE);

                quantityText = v.findViewById(IdRes.quantity_text_bottom);  //plus minus card present in the bottomLayout, hence this is is specified here
                triggerPlusImage = v.findViewById(IdRes.trigger_plus_imageview_bottom);
                plusImage = v.findViewById(IdRes.plusiv_bottom);
                minusImage = v.findViewById(IdRes.minusiv_bottom);
                minusPlusLayout = v.findViewById(IdRes.minus_plus_layout_bottom);
                plusMinusTriggerLayout = v.findViewById(IdRes.plus_minus_trigger_layout_bottom);
                minusContainer = v.findViewById(IdRes.minus_container_bottom);
                plusContainer = v.findViewById(IdRes.plus_container_bottom);
                triggerCard = v.findViewById(IdRes.trigger_card_view_bottom);
                triggerQuantityText = v.findViewById(IdRes.trigger_quantity_textview_bottom);

            } else if (plusMinusAtTop) {
                bottomControlLayout.setVisibility(View.GONE);
                centerControlLayout.setVisibility(View.GONE);

                quantityText = v.findViewById(IdRes.quantity_text);
                triggerPlusImage = v.findViewById(IdRes.trigger_plus_imageview);
                plusImage = v.findViewById(IdRes.plusiv);
                minusImage = v.findViewById(IdRes.minusiv);
                minusPlusLayout = v.findViewById(IdRes.minus_plus_layout);
                plusMinusTriggerLayout = v.findViewById(IdRes.plus_minus_trigger_layout);
                minusContainer = v.findViewById(IdRes.minus_container);
                plusContainer = v.findViewById(IdRes.plus_container);
                triggerCard = v.findViewById(IdRes.trigger_card_view);
                triggerQuantityText = v.findViewById(IdRes.trigger_quantity_textview);

            }
            //for add to cart
            addBtnParentView = v.findViewById(IdRes.addBtn_parent_view);
            addBtnLayout = v.findViewById(IdRes.addBtn_LlView);
            addBtnPlusImage = v.findViewById(IdRes.addBtn_plusiv_bottom);
            addBtnMinusImage = v.findViewById(IdRes.addBtn_minusiv_bottom);
            addBtnMinusContainer = v.findViewById(IdRes.addBtn_minus_container_bottom);
            addBtnPlusContainer = v.findViewById(IdRes.addBtn_plus_container_bottom);
            addBtnQuantityText = v.findViewById(IdRes.addBtn_quantity_text_bottom);
            addButton = v.findViewById(IdRes.AddBtn);
            addBtnCard = v.findViewById(IdRes.addBtnCardView);
            // The wishlist layout found above is replaced by the top or bottom variant, chosen
            // from AppConfig when the holder is created.
            wishlistAtTop = AppConfig.wishlist_at_top;
            if (wishlistAtTop) {
                wishlistLayout = v.findViewById(IdRes.wishlist_layout);
                wishButton = v.findViewById(IdRes.wish_button);
            } else {
                wishlistLayout = v.findViewById(IdRes.wishlist_layout_bottom);
                wishButton = v.findViewById(IdRes.wish_button_bottom);
            }
            // The flag only shows the layout; with it off, the layout keeps the visibility set in
            // the XML.
            if (AppConfig.productWishlistFlagEnabled) {
                wishlistLayout.setVisibility(View.VISIBLE);
            }
            // Uses the adapter's addToCartEnabled, so the add-to-cart block matches the choice
            // onBindViewHolder makes between the two kinds of controls.
            if(addToCartEnabled){
                addBtnParentView.setVisibility(View.VISIBLE);
            }else{
                addBtnParentView.setVisibility(View.GONE);
            }

        }

    }

    /**
     * The host sets this; it takes effect on the next refreshQuantityViews.
     */
    public void setVariantsPending(Boolean pending) {
        variantsPending = pending;
    }

    /**
     * A missing retail price is stored on the model as 0 before any comparison. A selling price of
     * 0 hides every price view. A retail price at or below the selling price hides the struck
     * price and the discount views. Otherwise the discount is (retail − selling) / retail × 100;
     * for example, retail 100 and selling 80 give 20.
     */
    void bindPrices(ProductViewHolder holder, Product product) {
        holder.sellingPrice.setText(PriceFormatter.formatPrice(product.getSellingPrice(), decimalDisabled));
        if (product.getRetailPrice() == null) {
            product.setRetailPrice(0f);
        }
        holder.discountText.setTextColor(Color.parseColor(AppConstants.DISCOUNT_TEXT_COLOR));
        if (AppConfig.leftAlignedGridView) {
            holder.secondaryDiscountText.setVisibility(View.GONE);
        }
        if (product.getSellingPrice() == 0) {
            holder.retailPrice.setVisibility(View.GONE);
            holder.sellingPrice.setVisibility(View.GONE);
            holder.discountText.setVisibility(View.GONE);
            holder.alternateDiscountText.setVisibility(View.GONE);
            holder.heightMatcherText.setVisibility(View.GONE);
            holder.retailPrice.setText("");
            holder.discountText.setText("");
            holder.secondaryRetailPrice.setText("");
        } else if (product.getRetailPrice().equals(product.getSellingPrice()) || product.getRetailPrice() < product.getSellingPrice()) {
            holder.retailPrice.setVisibility(View.GONE);
            holder.discountText.setVisibility(View.GONE);
            holder.alternateDiscountText.setVisibility(View.GONE);
            holder.heightMatcherText.setVisibility(View.GONE);
            holder.retailPrice.setText("");
            holder.discountText.setText("");
            holder.secondaryRetailPrice.setText("");
            // In vertical layout with the add-to-cart button, these views keep their space with
            // INVISIBLE, so cards with and without a discount line up.
            if(addToCartEnabled) {
                if (verticalPriceDisplay) {
                    holder.secondaryRetailPrice.setVisibility(View.INVISIBLE);
                    holder.retailPrice.setVisibility(View.INVISIBLE);
                    holder.discountText.setVisibility(View.INVISIBLE);
                    holder.alternateDiscountText.setVisibility(View.INVISIBLE);
                }
            }
            if (showSecondaryDiscount && addToCartEnabled) {
                holder.alternateDiscountText.setVisibility(View.INVISIBLE);
            } else {
                holder.alternateDiscountText.setVisibility(View.GONE);
            }
        } else {

            if (showMrp) {
                holder.retailPrice.setVisibility(View.VISIBLE);
                holder.retailPrice.setText(PriceFormatter.formatPrice(product.getRetailPrice(), decimalDisabled));
                holder.retailPrice.setPaintFlags(holder.retailPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.retailPrice.setVisibility(View.GONE);
            }

            if (verticalPriceDisplay) {
                holder.secondaryRetailPrice.setText(PriceFormatter.formatPrice(product.getRetailPrice(), decimalDisabled));
                // Takes its flags from retailPrice, whose flags may already include strike-through
                // from the showMrp branch, and adds strike-through again.
                holder.secondaryRetailPrice.setPaintFlags(holder.retailPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.secondaryRetailPrice.setVisibility(View.VISIBLE);
            } else {
                holder.secondaryRetailPrice.setVisibility(View.GONE);
            }
            float discountPercent = ((product.getRetailPrice() - product.getSellingPrice()) / product.getRetailPrice()) * 100;
            if (showDiscount) {
                holder.discountText.setVisibility(View.VISIBLE);
                if(AppConfig.showDiscountValue) {
                    AppUtils.Companion.setDiscountValueText(product.getRetailPrice(), product.getSellingPrice(), holder.discountText);
                }else {
                    holder.discountText.setText(PriceFormatter.formatDiscountPercent(discountPercent));
                }
                holder.discountText.setTextColor(Color.parseColor(AppConstants.DISCOUNT_TEXT_COLOR));
            } else {
                holder.discountText.setVisibility(View.GONE);
            }
            // The badge's end is pinned to the parent and its horizontal bias places it according
            // to showDiscountPosition. Any value other than right or center means left.
            if (AppConfig.leftAlignedGridView) {
                ConstraintLayout.LayoutParams discountParams = (ConstraintLayout.LayoutParams) holder.secondaryDiscountText.getLayoutParams();
                // The badge's end is pinned to the parent. The bias then slides it right (1),
                // center (0.5) or left (0).
                discountParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                if (AppConfig.showDiscountPosition.equals(AppConstants.ALIGN_RIGHT)) {
                    discountParams.horizontalBias = 1;
                } else if (AppConfig.showDiscountPosition.equals(AppConstants.ALIGN_CENTER)) {
                    discountParams.horizontalBias = 0.5f;
                } else {
                    discountParams.horizontalBias = 0;
                }
                holder.secondaryDiscountText.setLayoutParams(discountParams);
                holder.secondaryDiscountText.setVisibility(View.VISIBLE);
                if (product.getRetailPrice() != 0) {
                    applyDiscountBadge(holder.secondaryDiscountText, discountPercent);
                }
            }
            // The secondary-discount mode moves the badge to the alternate view and hides the
            // left-aligned badge set just above.
            if (showSecondaryDiscount) {
                holder.secondaryDiscountText.setVisibility(View.GONE);
                holder.heightMatcherText.setVisibility(View.GONE);
                if (product.getRetailPrice() != 0) {
                    applyDiscountBadge(holder.alternateDiscountText, discountPercent);
                }

            } else {
                holder.alternateDiscountText.setVisibility(View.GONE);
                holder.heightMatcherText.setVisibility(View.GONE);
            }
        }
        if (AppConstants.PRODUCT_IMG_ASPECT_FILL) {
            holder.productImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            holder.productImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        // Runs after the price logic so contact-for-price rows end with their prices hidden,
        // whatever the price branches chose.
        if (AppConfig.contactForPriceEnabled && holder.hasContactForPrice) {
            resetPriceVisibility(holder);
        }

        if (AppConfig.showDiscountInAllPages) {
            AppUtils.Companion.applyPriceDisplay(holder.retailPrice, holder.sellingPrice, holder.discountText, product.getRetailPrice(), product.getSellingPrice());
        }
        // The membership helper gets whichever discount view this configuration uses, matching the
        // view the branches above filled.
        FontTextView discountView;
        if (AppConfig.leftAlignedGridView) {
            discountView = holder.secondaryDiscountText;
        }
        else if (showSecondaryDiscount) {
            discountView = holder.alternateDiscountText;
        } else {
            discountView = holder.discountText;
        }
        AppUtils.Companion.updateMembershipPrice(product.getSellingPrice(), holder.membershipPriceText, holder.membershipImage, holder.membershipLayout, decimalDisabled, product.metaField, holder.retailPrice, discountView);
    }

    /**
     * Callbacks the adapter needs from its host. onCartUpdated's boolean carries
     * hasAllRequiredOptions for the product, and onVariantsRequested is called only in
     * popup-variant mode.
     */
    public interface ProductActionListener {
        void onItemClick(int position);

        void onQuantityChanged(int position);
        void onCartUpdated(Product product,boolean addProductToCart);
        void onVariantsRequested(Product product);

        void onWishlistChanged(int position);

    }

}
