/*
 * Gathers helpers that the app's screens call directly: view measuring and styling, dialogs, local
 * notifications, date and epoch conversions, id encoding, market-country lookup, price display,
 * metrics payloads and Glide image loads. Shared state is small. progressDialog holds the one
 * progress dialog, and the date helpers reuse two SimpleDateFormat objects and change the time
 * zone of one of them. getMarketCountry and updateMarketCountry both write
 * AppConfig.marketCountry. The cart helpers open a CartDbHelper, read or clear rows through
 * CartRepository and close it before or after building a request. The tail of the companion
 * forwards other names to these helpers, and the nested interfaces carry dialog button callbacks.
 */
package app.helpers

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Base64
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.R
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.os.ConfigurationCompat
import cart.CartDbHelper
import cart.CartRepository
import prefs.PrefStore
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.facebook.login.LoginManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.shopify.buy3.GraphError
import com.shopify.buy3.Storefront
import com.qualaro.engineeringmetrics.EngineeringMetrics
import com.qualaro.engineeringmetrics.MetricsAppContext
import com.qualaro.image.QualaroImageView
import com.qualaro.model.Address
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.CartItem
import com.qualaro.model.DynamicObject
import com.qualaro.model.DynamicWidget
import com.qualaro.model.OptionValue
import com.qualaro.model.Product
import com.qualaro.model.ProductVariant
import com.qualaro.model.UserSession
import com.qualaro.robin.activity.OrderSummaryActivity
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.customWidget.CustomTextView
import com.qualaro.robin.kotlin.data.manager.DataStore
import com.qualaro.robin.kotlin.data.model.response.PushNotification
import com.qualaro.robin.kotlin.data.model.response.PushNotificationResponse
import com.qualaro.robin.kotlin.data.model.response.address.AddressResponse
import com.qualaro.robin.kotlin.lowCode.LowCodeStyler
import com.qualaro.robin.kotlin.ui.splash.activity.SplashActivityKt
import com.qualaro.utils.BooleanUtils
import com.qualaro.utils.DeepLinkHandler
import com.qualaro.utils.EventTracker
import com.qualaro.utils.ImageLoader
import com.qualaro.utils.LanguageUtils
import com.qualaro.utils.PriceFormatter
import com.qualaro.utils.ViewUtils
import com.qualaro.widget.other.FontTextView
import com.qualaro.widget.verticallist.cart.CartListView
import blynk.LiveVideoConfig
import app.request.WishlistItem
import app.request.WishlistRequest
import network.RequestInfo
import countrycode.CountryInfo
import localization.CartStrings
import localization.DiscountStrings
import localization.FilterKeys
import localization.VariantStrings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.viewmodel.WishlistViewModel
import metrics.EventParams
import metrics.TrackerType
import logging.EventCategory
import logging.LogLevel
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import util.CountdownTimer
import app.product.ApiClient
import web.HtmlParser
import resources.AnimRes
import resources.AppDrawableIds
import resources.ColorRes
import resources.IdRes
import resources.LayoutRes
import res.StringRes
import resources.StyleRes
import databinding.AlertBinding
import databinding.NoInternetBinding
import java.net.MalformedURLException
import java.net.URL
import java.nio.charset.StandardCharsets
import java.security.SecureRandom
import java.sql.Timestamp
import java.text.DateFormat
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.pow

/** Small helpers used across modules for UI, logging, and common utilities. */
class AppUtils {

    companion object {

        /**
         * One dialog shared by the progress helpers. showProgressDialog builds it again when given
         * a different context and otherwise reuses it. showProgressPopup replaces
         * it, and dismissProgressDialog only reaches whichever instance is held here.
         */
        private var progressDialog: AlertDialog? = null

        /** The context showProgressDialog last built progressDialog with. */
        private var progressDialogContext: Context? = null

        /**
         * The pattern has a literal 'Z', so this format neither reads nor writes a zone offset,
         * and the instant depends on this object's timeZone. formatDateShort sets that zone to GMT
         * and formatDateRelative sets it to another zone. parseIsoToEpochSeconds and
         * currentTimeEpochSeconds therefore read strings in whichever zone was set last, or in the
         * device default before either helper has run.
         */
        @SuppressLint("SimpleDateFormat")
        private val isoDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")

        /**
         * Same pattern, but its zone is never changed, so it stays the device default. The date
         * helpers format with it and then parse with it; because both directions use one zone, the
         * instant comes back unchanged.
         */
        @SuppressLint("SimpleDateFormat")
        private val isoDateFormatAlt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")

        /**
         * Measures the view as if it may take up to the full display width and any height it
         * wants, then reads back the resulting height. setLetterIcon uses this value to size its
         * circle. The view's parent and its own layout params play no part, so the value reflects
         * the display width, not the width the view finally gets.
         */
        fun measureViewHeight(textView: View): Int {
            val size = Point()
            (textView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getSize(size)
            val itemFindWidth =
                View.MeasureSpec.makeMeasureSpec(size.x, View.MeasureSpec.AT_MOST)
            val itemFindHeight =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            textView.measure(itemFindWidth, itemFindHeight)
            return textView.measuredHeight
        }

        /**
         * Appends the market as one more query parameter joined with '&', so the url is expected
         * to carry a query already. For an url ending in ?a=1 with market US, the result ends in
         * ?a=1&market=US. getMarketCountry also rewrites AppConfig.marketCountry as a side effect
         * of this call.
         */
        fun appendMarketParam(url: String): String =
            "$url&market=${getMarketCountry()}"

        fun setViewMargins(view: View, left: Int, top: Int, right: Int, bottom: Int) {
            // Does nothing when the view has no layout params yet or its parent uses params
            // without margins. Otherwise the four values are raw pixels, and requestLayout applies
            // them on the next layout pass.
            if (view.layoutParams is ViewGroup.MarginLayoutParams) {
                val p = view.layoutParams as ViewGroup.MarginLayoutParams
                p.setMargins(left, top, right, bottom)
                view.requestLayout()
            }
        }

        fun setTintColor(context: Context, color: Int, view: ImageView) {
            // SRC_IN keeps the image's alpha and replaces its colour. Transparent parts of an icon
            // stay transparent while every visible pixel takes the given colour.
            view.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }

        /** Stores the current epoch time only when none has been stored yet. */
        fun storeEpochTime(mContext: Context) {
            // Mode 0 is the private mode. Once a value is present, later calls leave it untouched,
            // so the stored value marks the first time this ran. commit writes synchronously, so
            // getEpochTimeSetting sees the value right away.
            val sharedPreferences = mContext.getSharedPreferences("epoch_time_table", 0)
            val preferences = sharedPreferences.getString("epoch_time", "")

            if (BooleanUtils.isTrue(preferences?.isBlank())) {
                val editor1 = sharedPreferences.edit()
                // The value is whole epoch seconds as a decimal string, built by
                // currentTimestampSeconds.
                editor1.putString("epoch_time", currentTimestampSeconds())
                editor1.commit()
            }
        }

        fun spToPx(value: Float, context: Context): Float {
            // Multiplies by the scaled (font) density and truncates toward zero. 14sp at a
            // scaledDensity of 2.625 gives 36.75, returned as 36.0, whereas dpToPx rounds.
            return (value * context.resources.displayMetrics.scaledDensity).toInt().toFloat()
        }

        fun getEpochTimeSetting(mContext: Context?): String? {
            // Returns null only when no context is given. With a context, a value that was never
            // stored comes back as the empty default.
            val sharedPreferences = mContext?.getSharedPreferences("epoch_time_table", 0)
            return sharedPreferences?.getString("epoch_time", "")
        }

        /**
         * Walks every entry and overwrites the result on each match, so when several entries share
         * the value, the translation of the last one wins. Each entry needs value, translate_key
         * and name. A missing key throws JSONException, which ends the loop early and returns
         * whatever was found before it, or an empty string if nothing was.
         */
        fun findTranslatedValue(dataArray: JSONArray, value: String): String {
            var translatedValue = ""
            try {
                for (h in 0 until dataArray.length()) {
                    val item = dataArray.getJSONObject(h)
                    if (value == item.getString("value")) {
                        translatedValue = LanguageUtils.fetchTranslation(
                            item.getString("translate_key"),
                            item.getString("name")
                        )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return translatedValue
        }

        fun overrideSlideInLeft(activity: Activity) {
            // Call right after startActivity or finish. The incoming activity enters from the left
            // while the current one leaves to the right; overrideSlideInRight is the mirror image.
            activity.overridePendingTransition(
                AnimRes.slide_in_left,
                AnimRes.slide_out_right
            )
        }

        fun overrideSlideInRight(activity: Activity) {
            activity.overridePendingTransition(
                AnimRes.slide_in_right,
                AnimRes.slide_out_left
            )
        }

        fun isImageUrl(input: String): Boolean {
            // Must match the whole string: an optional http or https scheme, one or more dotted
            // host labels, a final label of 2 to 63 word characters, an optional path without
            // whitespace, and an image extension at the very end. The extension check is
            // case-sensitive, so .JPG fails. An url with a query after the extension, such as
            // a.png?w=100, also fails. The regex is compiled again on every call.
            val imageRegex =
                "^(https?://)?([\\w-]+\\.)+[\\w-]{2,63}(/[^\\s]*)?\\.(jpg|jpeg|png|gif|bmp|webp)$".toRegex()
            return imageRegex.matches(input)
        }

        /**
         * Falls back to AppConstants.DEFAULT_TITLE when the key has no translation. The
         * default-variant checks further down compare titles against this value.
         */
        fun getDefaultVariantTitle(): String =
            LanguageUtils.fetchTranslation(
                VariantStrings.defaultTitleKey(),
                AppConstants.DEFAULT_TITLE
            )

        /**
         * Leaves tvDiscount's current text as it is when the savings are zero or negative, so a
         * reused row keeps its earlier text unless the caller clears it. Example: retail 50 and
         * selling 40 give savings of 10. getFormattedCurrency formats the 10, and the result
         * replaces {{amount}} in the translated template.
         */
        fun showSavingsText(retailPrice: Float, sellingPrice: Float, tvDiscount: FontTextView) {
            val savings = retailPrice - sellingPrice
            if (savings > 0) {
                var offText =
                    LanguageUtils.fetchTranslation(DiscountStrings.offLabelKey(), "{{amount}} OFF")
                // Strips every percent sign from the translated template, because the value
                // inserted is a currency amount, not a percentage.
                if (offText.contains("%")) {
                    offText = offText.replace("%", AppConstants.EMPTY_STRING)
                }
                val formattedSavings = PriceFormatter.getFormattedCurrency(savings)
                val textToDisplay = offText.replace("{{amount}}", formattedSavings)
                tvDiscount.text = textToDisplay
            }
        }

        fun getEnvironmentName(): String {
            // Reads the same sandbox_mode_enabled flag that clearSessionData resets to false.
            return if (PrefStore.fetchFlag("sandbox_mode_enabled")) {
                "sandbox"
            } else {
                "production"
            }
        }

        /**
         * Fills five {{name}} placeholders and leaves any other placeholder as plain text. With no
         * signed-in user, both customer values become empty strings. The customer id goes through
         * ViewUtils.decodeCustomer before insertion. The device id is ANDROID_ID, read through the
         * metrics context's content resolver.
         */
        fun replaceUrlPlaceholders(url: String, storefrontToken: String, shopDomain: String): String {
            val customerId = UserSession.getCurrentUser()?.id ?: ""
            val customerToken = UserSession.getCurrentUser()?.accessToken ?: ""
            val deviceId = Settings.Secure.getString(
                MetricsAppContext.getContext().contentResolver,
                Settings.Secure.ANDROID_ID
            )

            return url
                .replace("{{customerId}}", ViewUtils.decodeCustomer(customerId))
                .replace("{{customerToken}}", customerToken)
                .replace("{{storefrontToken}}", storefrontToken)
                .replace("{{shopDomain}}", shopDomain)
                .replace("{{deviceId}}", deviceId)
        }

        fun isHuaweiDevice(): Boolean {
            val contained = (Build.BRAND.lowercase(Locale.getDefault()) == ProductFields.DeviceBrand.HUAWEI.key
                    || Build.BRAND.lowercase(Locale.getDefault()) == ProductFields.DeviceBrand.HONOR.key)
            // Returns true whenever the huaweiCitySupport flag is set, whatever the device.
            // Without the flag, it returns true only when the lower-cased build brand equals one
            // of the two DeviceBrand keys.
            return if (AppConfig.huaweiCitySupport) {
                true
            } else if (contained) {
                true
            } else {
                false
            }
        }

        fun setRoundedBackground(view: View, cornerRadius: Float) {
            // The fill comes from AppConstants.ACCENT_COLOR. When that string is not a colour,
            // Color.parseColor throws; the exception goes to captureException and the view keeps
            // its old background.
            try {
                val shape = GradientDrawable()
                shape.cornerRadius = cornerRadius
                shape.setColor(Color.parseColor(AppConstants.ACCENT_COLOR))
                view.background = shape
            } catch (e1: Exception) {
                MyApplicationKt.captureException(e1, true)
            }
        }

        /**
         * position is used both as the PendingIntent request code and as the notification id.
         * Entries at different positions get separate notifications. A later call with the same
         * position replaces the earlier notification and, through FLAG_UPDATE_CURRENT, the extras
         * of its pending intent.
         */
        private fun showPushNotification(context: Context, pushNotificationData: PushNotification, position: Int) {
            try {
                val notificationIntent = Intent(context, SplashActivityKt::class.java)
                // The splash activity reads these three extras to decide where a tap leads. Null
                // data fields are sent as empty strings.
                notificationIntent.putExtra("name", pushNotificationData.data?.name ?: "")
                notificationIntent.putExtra("type", pushNotificationData.data?.type ?: "")
                notificationIntent.putExtra("value", pushNotificationData.data?.value ?: "")
                // Out of preview, as the live-app button opens it: in preview the splash opens the
                // entry screen, not the target.
                notificationIntent.putExtra("preview", false)

                // NEW_TASK lets the intent start from a context that is not an activity. CLEAR_TOP
                // removes the activities above an existing splash instance instead of stacking a
                // new one on top.
                notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE
                // is added there. Older versions get FLAG_UPDATE_CURRENT alone.
                val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent.getActivity(
                        context,
                        position,
                        notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                } else {
                    PendingIntent.getActivity(
                        context,
                        position,
                        notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )
                }
                // The channel is created before the notification is built, and the builder uses
                // the same channel id constant. On Android 8 and above the notification therefore
                // has a channel to post to.
                createNotificationChannel2(context)

                // Auto-cancel removes the notification once it is tapped. A missing title or
                // content shows as empty text rather than failing.
                val notification: Notification =
                    NotificationCompat.Builder(context, AppConstants.EMPTY_STRING)
                        .setContentTitle(pushNotificationData.title ?: "")
                        .setContentText(pushNotificationData.content ?: "")
                        .setSmallIcon(AppDrawableIds.ic_launcher)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .build()

                val notificationManager = NotificationManagerCompat.from(context)
                notificationManager.notify(position, notification)
            } catch (e: Exception) {
                // Any exception along the way is printed and swallowed, so
                // createLocalNotifications goes on with its next entry.
                e.printStackTrace()
            }
        }

        private fun createNotificationChannel2(context: Context) {
            // Creating a channel whose id already exists adds nothing new; the system only
            // refreshes the channel's name. That lets this run before every notification.
            // NotificationChannel needs Android 8 or later, and any failure is printed and
            // ignored.
            try {
                val channel = NotificationChannel(
                    AppConstants.EMPTY_STRING,
                    AppConstants.APP_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT
                )

                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                manager.createNotificationChannel(channel)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun updateMembershipPrice(
            sellingPrice: Float,
            tvMembershipPrice: FontTextView,
            ivMembership: QualaroImageView,
            clMembership: ConstraintLayout,
            decimalDisabled: Boolean,
            metaField: String,
            tvRetailPrice: FontTextView,
            tvDiscount: FontTextView?,
        ) {
            // Works out a membership discount amount and shows the selling price minus that
            // amount. With metafield pricing on, the metafield is a ratio: 0.15 on a selling price
            // of 200 gives 30 off, shown as 170. Otherwise a positive membershipPercentage
            // applies: 10 percent of 200 is 20, shown as 180. An empty or non-numeric metafield
            // leaves the amount at 0. While metafield pricing is on, the percentage is never
            // consulted.
            var membershipPriceValue = 0F
            if (AppConfig.metafieldBasedPricing) {
                if (metaField.isNotEmpty()) {
                    if (metaField.toFloatOrNull() != null) {
                        membershipPriceValue = metaField.toFloat() * sellingPrice
                    }
                }
            } else if (AppConfig.membershipPercentage > 0) {
                membershipPriceValue = AppConfig.membershipPercentage / 100F * sellingPrice
            }
            // The price view is styled and filled whenever the feature is enabled, but it is shown
            // only for a positive amount. In that case the retail price and discount views are
            // hidden, so only the membership price is displayed.
            if (AppConfig.membershipPriceEnabled) {
                tvMembershipPrice.setTypeface(AppConstants.TYPEFACE_BOLD)
                if ((AppConstants.BADGE_COLOR ?: "").isNotEmpty()) {
                    tvMembershipPrice.setTextColor(Color.parseColor(AppConstants.BADGE_COLOR))
                }
                tvMembershipPrice.textAlignment = View.TEXT_ALIGNMENT_CENTER
                tvMembershipPrice.text = PriceFormatter.formatWithDecimals(
                    sellingPrice - membershipPriceValue,
                    decimalDisabled
                )
                tvMembershipPrice.visibility =
                    if (membershipPriceValue > 0) View.VISIBLE else View.GONE
                if (membershipPriceValue > 0) {
                    tvRetailPrice.visibility = View.GONE
                    tvDiscount?.visibility = View.GONE
                }
                // The icon appears only together with a visible membership price. This method only
                // ever makes the icon visible; hiding it is left to the caller.
                if (AppConfig.membershipIcon.isNotEmpty() && tvMembershipPrice.visibility == View.VISIBLE) {
                    ivMembership.setImage(AppConfig.membershipIcon)
                    ivMembership.visibility = View.VISIBLE
                }
            }
            // The container's visibility is decided apart from the text view. It is gone when the
            // feature is off or the amount is zero or less, so a disabled feature hides the whole
            // block.
            clMembership.visibility =
                if ((!AppConfig.membershipPriceEnabled) || membershipPriceValue <= 0) View.GONE else View.VISIBLE
        }

        fun getStorefrontCountryCode(): Storefront.CountryCode? {
            // Converts the market country with the enum's valueOf, which throws
            // IllegalArgumentException for a code that has no matching constant. An empty country
            // gives null instead.
            val country: String = getMarketCountry()
            return if (country.isNotEmpty()) {
                Storefront.CountryCode.valueOf(country)
            } else {
                null
            }
        }

        /**
         * Picks the system locale's country first, then the mobile network's country upper-cased,
         * then AppConstants.DEFAULT_COUNTRY. Unlike getMarketCountry, it ignores the stored
         * geo-location codes. Because the TelephonyManager cast is a safe cast, a missing
         * telephony service just skips that step.
         */
        fun updateMarketCountry() {
            try {
                // Resources.getSystem reads the device configuration, not the app's resources, so
                // an in-app language override does not change the country chosen here.
                val config: android.content.res.Configuration = Resources.getSystem().configuration
                val currentLocale =
                    ConfigurationCompat.getLocales(config)[0] ?: Locale.getDefault()

                val telephonyManager =
                    MyApplicationKt.getApplication()
                        .getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

                AppConfig.marketCountry = when {
                    currentLocale.country.isNotEmpty() -> currentLocale.country
                    telephonyManager?.networkCountryIso?.isNotEmpty() == true -> telephonyManager.networkCountryIso.uppercase(
                        Locale.ROOT
                    )

                    else -> AppConstants.DEFAULT_COUNTRY
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Reads every saved product row from the local database and closes the database before any
         * network work. Nothing is sent when there are no rows. Otherwise all rows go out as one
         * wishlist request under the given email. Each row contributes its product id, plus the id
         * of its first variant when that id is non-empty; other variants are dropped. Both result
         * callbacks are empty, so this method reacts to neither success nor failure.
         */
        fun sendWishlistRequest(
            context: Context,
            email: String,
            growaveWishlistViewModel: WishlistViewModel
        ) {
            val cbhelper = CartDbHelper(context)
            cbhelper.open()
            @Suppress("UNCHECKED_CAST")
            val data = CartRepository.getProducts(cbhelper) as ArrayList<CartItem>
            cbhelper.close()
            if (data.size > 0) {
                val productList = ArrayList<WishlistItem>()
                for (item in data) {
                    val subItem = WishlistItem()
                    subItem.productId = item.productID
                    if (item.variants != null && item.variants.isNotEmpty()) {
                        if (item.variants.size > 0 && item.variants[0].variantId?.isNotEmpty() == true) {
                            subItem.variantId = item.variants[0].variantId
                        }
                    }
                    productList.add(subItem)
                }
                val wishlistRequest = WishlistRequest()
                wishlistRequest.appid = AppConstants.APP_ID
                wishlistRequest.email = email
                wishlistRequest.products = productList
                growaveWishlistViewModel.addProductToWishlist(
                    wishlistRequest,
                    {},
                    {}
                )
            }
        }

        fun sendOneClickCheckout(
            context: Context,
            product: CartItem?,
            fromPDP: Boolean
        ) {
            // The helper stays open for the whole method because the cart branch reads from it.
            // The finally block closes it on every path, including a thrown exception.
            val dbhelper = CartDbHelper(context)
            dbhelper.open()
            val one_click_checkout_request = JSONObject()
            // url holds the event category key, PRODUCT_DETAIL or CART. It is passed to
            // OneClickCallback and used as the screen label for error logging.
            val url =
                if (fromPDP) EventCategory.PRODUCT_DETAIL.key else EventCategory.CART.key
            try {
                one_click_checkout_request.put(
                    ProductFields.CheckoutKeys.APPID.key,
                    AppConstants.APP_ID
                )
                val mLineItemArr = JSONArray()
                // From the product page only the given product is sent; a null product leaves the
                // line items empty but the request is still posted. From the cart, every cart row
                // is sent.
                if (fromPDP) {
                    if (product != null) {
                        val mLineItemObj = JSONObject()
                        mLineItemObj.put(
                            ProductFields.CheckoutKeys.VARIANTID.key,
                            ViewUtils.encodeVariantId(product.optionString)
                        )
                        // When quantity is not enabled for this product, the quantity goes in as
                        // the string "1" rather than a number, so the JSON type of this field
                        // differs between the two branches.
                        if (CartRepository.isQuantityEnabled(product)) {
                            mLineItemObj.put(
                                ProductFields.CheckoutKeys.QUANTITY.key,
                                product.quantity.toInt()
                            )
                        } else {
                            mLineItemObj.put(
                                ProductFields.CheckoutKeys.QUANTITY.key,
                                "1"
                            )
                        }
                        mLineItemObj.put(
                            ProductFields.CheckoutKeys.PRODUCTID.key,
                            product.productID
                        )
                        mLineItemArr.put(mLineItemObj)
                    }
                } else {
                    // Unlike the single-product branch, cart lines always send their stored
                    // quantity as an integer.
                    val cart_data = CartRepository.getCartItems(dbhelper, "")
                    if (cart_data.size > 0) {
                        for (cartItem in cart_data) {
                            val mLineItemObj = JSONObject()
                            mLineItemObj.put(
                                ProductFields.CheckoutKeys.VARIANTID.key,
                                ViewUtils.encodeVariantId(cartItem.optionString)
                            )
                            mLineItemObj.put(
                                ProductFields.CheckoutKeys.QUANTITY.key,
                                cartItem.quantity.toInt()
                            )
                            mLineItemObj.put(
                                ProductFields.CheckoutKeys.PRODUCTID.key,
                                cartItem.productID
                            )
                            mLineItemArr.put(mLineItemObj)
                        }
                    }
                }
                one_click_checkout_request.put(
                    ProductFields.CheckoutKeys.LINEITEMS.key,
                    mLineItemArr
                )
                // Discount precedence: a non-empty order-summary autofill code replaces the
                // configured auto coupon. With neither, the starting value
                // AppConstants.EMPTY_STRING goes out. A malformed auto_coupon object is printed
                // and skipped, leaving the value it had before.
                var discountCode: String = AppConstants.EMPTY_STRING
                if (AppConfig.autoApplyCouponEnabled && AppConfig.addonConfigJson.has("auto_coupon")) {
                    try {
                        val mAutoCoupon: JSONObject =
                            AppConfig.addonConfigJson.getJSONObject("auto_coupon")
                        discountCode = mAutoCoupon.getString("coupon_code")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                if (OrderSummaryActivity.autofillDiscountCode.isNotEmpty()) {
                    discountCode = OrderSummaryActivity.autofillDiscountCode
                }
                one_click_checkout_request.put(
                    ProductFields.CheckoutKeys.DISCOUNTCODE.key,
                    discountCode
                )
                val endPoint: String = AppConstants.BASE_API_URL + "/v1/one-click-checkout"
                val authHeaders = JSONObject()
                // The Authorization header is a signature computed over the full endpoint string,
                // so changing the path or BASE_API_URL also changes the signature.
                authHeaders.put("Authorization", ViewUtils.encodeSignature(ViewUtils.generateSignature(endPoint)))
                authHeaders.put("Content-Type", "application/json")
                // OneClickCallback is given the screen key, the endpoint and the request body
                // together with the request.
                ApiClient.post(
                    endPoint,
                    authHeaders,
                    one_click_checkout_request,
                    OneClickCallback(context, url, endPoint, one_click_checkout_request)
                )
            } catch (e: Exception) {
                e.printStackTrace()
                one_click_checkout_request.put(
                    "message",
                    e.message ?: ""
                )
                // Failures while building or posting are logged against the same screen key and
                // path.
                MinMaxifyHelper.logError(
                    url,
                    "/v1/one-click-checkout",
                    e
                )
            } finally {
                dbhelper.close()
            }
        }

        /**
         * Resets the stored language, the app id and the sandbox flag, clears configuration,
         * styling and checkout state, and empties the cart tables. Customer credentials survive
         * only when persistLoginAcrossStores is set. Any exception goes to captureException and
         * skips the rest of the reset, so later keys keep their old values.
         */
        fun clearSessionData(context: Context) {
            val cbhelper = CartDbHelper(context)

            try {
                PrefStore.putString("selected_language", "")
                PrefStore.removeValue("APP_ID")
                PrefStore.putBoolean("sandbox_mode_enabled", false)
                // customer info
                if (!AppConfig.persistLoginAcrossStores) {
                    PrefStore.putString("CustomerEmailPrefs", "")
                    PrefStore.putString("CustomerPassword", "")
                    DataStore.put("USER EMAIL", "")
                    DataStore.put("USER ID", "")
                    DataStore.put("USER PASSWORD", "")
                    DataStore.put("USER ACCESS TOKEN", "")
                    DataStore.put("USER ACCESS TOKEN EXPIRY", "")
                    DataStore.put("LAST RETRY TOKEN TIME", 0L)
                }
                // AppConfig is cleared only after its persistLoginAcrossStores flag has been read
                // above. Reading the flag after this call would give whatever value clearInstance
                // leaves.
                AppConfig.clearInstance()
                MyApplicationKt.setGraphClient(null)
                DataStore.put("CHECKOUT_ID", "")
                LowCodeStyler.resetStyles()
                DataStore.put("CHECKOUT_URL", "")
                DataStore.put("MULTI PASS ENABLE", false)
                DataStore.put("MULTI_PASS_ACCESS_TOKEN", "")
                DataStore.put("GOOGLE SOCIAL LOGIN", false)
                DataStore.put("FACEBOOK SOCIAL LOGIN", false)
                DataStore.put("dontshowagain", false)
                DataStore.put("APP VERSION", "11")
                DataStore.put(AppConstants.LIVE_VIDEO_CHANNEL_ID, AppConstants.EMPTY_STRING)
                DataStore.put("TOKEN_TEXT", AppConstants.EMPTY_STRING)
                // Cart tables are emptied only when the application reports a database, and the
                // helper created above is closed only inside this branch. The signed-in user is
                // also logged out here, so without a database UserSession keeps its user.
                if (MyApplicationKt.getInstance().getDatabase() != null) {
                    CartRepository.clearItems(cbhelper)
                    CartRepository.clearCoupon(cbhelper)
                    CartRepository.clearCustomer(cbhelper)
                    CartRepository.clearShipping(cbhelper)
                    if (UserSession.getCurrentUser() != null) {
                        UserSession.logoutUser()
                    }
                    cbhelper.close()
                }
            } catch (e: Exception) {
                MyApplicationKt.captureException(e, true)
                e.printStackTrace()
            }
        }

        /**
         * The dialog is shown before setCancelable(false) is applied. Retry runs the callback
         * before dismissing, so the callback may open another dialog. Any inflation or show
         * failure is printed, and no dialog appears.
         */
        fun showNoInternetDialog(activity: Activity, onRetryInternetConnection: () -> Unit) {
            try {
                val binding = NoInternetBinding.inflate(LayoutInflater.from(activity))

                val builder = AlertDialog.Builder(activity).setView(binding.root)

                binding.titleText.text = LanguageUtils.fetchTranslation(CartStrings.noInternetTitle(), activity.getString(StringRes.no_internet))
                binding.messageText.text = LanguageUtils.fetchTranslation(CartStrings.noInternetMessage(), activity.getString(StringRes.please_make_sure_you_are_connected_to_an_active))
                binding.retryText.text = LanguageUtils.fetchTranslation(CartStrings.retryLabel(), activity.getString(StringRes.retry))

                val alertDialog = builder.show()
                alertDialog.setCancelable(false)

                binding.retryButton.setOnClickListener {
                    onRetryInternetConnection()
                    alertDialog.dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * The font and colour tweaks look up the built-in title, message and first-button views
         * after show, because those views exist only once the dialog is shown. A missing font
         * asset throws inside the try after the dialog is already visible, so it stays up with
         * default fonts.
         */
        fun showAlertDialog(activity: Activity, titile: String, message: String, positiveBtnText: String, isCancelable: Boolean, onPositiveButton: () -> Unit) {
            try {
                val dialog = MaterialAlertDialogBuilder(activity)
                    .setTitle(titile)
                    .setMessage(message)
                    .setPositiveButton(positiveBtnText) { _, _ ->
                        onPositiveButton()
                    }
                    .setCancelable(isCancelable)
                    .show()

                val alertTitle = dialog.findViewById<TextView>(R.id.alertTitle)
                val tvMessage = dialog.findViewById<TextView>(android.R.id.message)
                val btnPositive = dialog.findViewById<TextView>(android.R.id.button1)

                btnPositive?.setTextColor(Color.BLACK)

                val typeface = Typeface.createFromAsset(activity.assets, ProductFields.fontName())
                typeface?.let {
                    alertTitle?.setTypeface(it)
                    tvMessage?.setTypeface(it)
                    btnPositive?.setTypeface(it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Styled like showAlertDialog, but without a title and with both buttons in black. Each
         * button runs its callback, and the dialog closes as alert buttons do by default.
         */
        fun showTwoButtonDialog(activity: Activity, message: String, positiveBtnText: String, negativeBtnText: String, onPositiveButton: () -> Unit, onNegativeButton: () -> Unit) {
            try {
                val dialog = MaterialAlertDialogBuilder(activity)
                    .setMessage(message)
                    .setPositiveButton(positiveBtnText) { _, _ ->
                        onPositiveButton()
                    }
                    .setNegativeButton(negativeBtnText) { _, _ ->
                        onNegativeButton()
                    }
                    .show()

                val tvMessage = dialog.findViewById<TextView>(android.R.id.message)
                val btnPositive = dialog.findViewById<TextView>(android.R.id.button1)
                val btnNegative = dialog.findViewById<TextView>(android.R.id.button2)

                btnPositive?.setTextColor(Color.BLACK)
                btnNegative?.setTextColor(Color.BLACK)

                val typeface = Typeface.createFromAsset(activity.assets, ProductFields.fontName())
                typeface?.let {
                    tvMessage?.setTypeface(it)
                    btnPositive?.setTypeface(it)
                    btnNegative?.setTypeface(it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Assigns new empty arrays instead of emptying the old ones, so anything still holding a
         * previous array keeps its contents. trackWebViewPositions reads these fields afterwards.
         */
        fun resetCartJsonArrays() {
            try {
                LowCodeStyler.aboveCartItem = JSONArray()
                LowCodeStyler.belowCartItem = JSONArray()
                LowCodeStyler.belowAddMore = JSONArray()
                LowCodeStyler.abovePriceDetails = JSONArray()
                LowCodeStyler.belowPriceDetails = JSONArray()
                LowCodeStyler.belowClearCart = JSONArray()
                LowCodeStyler.hidden = JSONArray()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun isUnauthorizedError(error: Throwable): Boolean {
            // Matches any error whose text contains 401 anywhere, including inside a longer
            // number, and only while storefront decryption is on. With decryption off, every error
            // counts as not unauthorized.
            return AppConfig.isStoreFrontDecryptionEnabled && error.toString().contains("401")
        }

        /**
         * countryCode is a region code such as US, used for numbers without a leading plus; a
         * number that starts with a plus carries its own region. Text that cannot be parsed gives
         * false.
         */
        fun isValidPhoneNumber(phoneNumber: String, countryCode: String): Boolean {
            val phoneUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()
            return try {
                val parsedNumber: Phonenumber.PhoneNumber = phoneUtil.parse(phoneNumber, countryCode)
                phoneUtil.isValidNumber(parsedNumber)
            } catch (e: NumberParseException) {
                e.printStackTrace()
                false
            }
        }

        /**
         * Looks up the code and keeps its code, currency and dial code, but takes the name from
         * the argument. Returns null for an unknown code or a null name.
         */
        fun buildCountryInfo(countryCode: String, countryName: String?): CountryInfo? {
            val countryInfo = CountryInfo.fromCode(countryCode)
            if (countryInfo != null && countryName != null) {
                return CountryInfo(
                    countryInfo.code,
                    countryName,
                    countryInfo.currencyCode,
                    countryInfo.dialCode
                )
            }
            return null
        }

        fun logOutFacebook() {
            // Any failure from the login library's sign-out is printed and ignored, so the
            // caller's own sign-out steps still run.
            try {
                val loginManager = LoginManager.getInstance()
                loginManager?.logOut()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun decodeAddressId(base64AddressId: String): String {
            return try {
                val decoded = Base64.decode(base64AddressId, Base64.DEFAULT)
                val decodedString = String(decoded, StandardCharsets.UTF_8)

                if (decodedString.contains("MailingAddress")) {
                    decodedString.split("/MailingAddress/")[1].split("?")[0]
                } else base64AddressId
            } catch (e: Exception) {
                MyApplicationKt.captureError(e, true)
                e.printStackTrace()
                base64AddressId
            }
        }

        /**
         * Encodes only ids that contain the checked marker, so an id that is already encoded
         * passes through unchanged and a second call changes nothing. Base64.DEFAULT breaks lines
         * every 76 characters and ends with a newline; removing every newline gives one unbroken
         * string.
         */
        fun encodeCustomerId(customerID: String): String {
            var customerId = customerID
            if (customerId.contains("shopify/Customer")) {
                customerId = Base64.encodeToString(
                    customerId.toByteArray(StandardCharsets.UTF_8),
                    Base64.DEFAULT
                ).replace("\n", "")
            }
            return customerId
        }

        /**
         * Same rule as encodeCustomerId, applied to order ids.
         */
        fun encodeOrderId(orderId: String): String {
            var order_id = orderId
            if (order_id.contains("shopify/Order")) {
                order_id = Base64.encodeToString(
                    order_id.toByteArray(StandardCharsets.UTF_8),
                    Base64.DEFAULT
                ).replace("\n", "")
            }
            return order_id
        }

        @SuppressLint("SimpleDateFormat")
        @Throws(ParseException::class)
        fun formatDateShort(time: String): String {
            // Parses the input as UTC. This also sets the shared isoDateFormat to GMT, which
            // affects parseIsoToEpochSeconds and currentTimeEpochSeconds until another helper
            // changes the zone.
            isoDateFormat.timeZone = TimeZone.getTimeZone("GMT")
            val date = isoDateFormat.parse(time)
            // isoDateFormatAlt formats and parses in the same zone, so dateAndTime is the same
            // instant as date. The result is printed in the device zone as a two-digit day, the
            // abbreviated month name in the default locale, and a two-digit year, separated by
            // spaces.
            val strResultToDisplay = isoDateFormatAlt.format(date!!)
            val dateAndTime = isoDateFormatAlt.parse(strResultToDisplay)
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = dateAndTime!!.time
            val targetFormat: DateFormat = SimpleDateFormat("dd")
            val targetFormat2: DateFormat = SimpleDateFormat("MMM")
            val targetFormat3: DateFormat = SimpleDateFormat("yy")
            return targetFormat.format(calendar.time) + " " + targetFormat2.format(calendar.time) +
                    " " + targetFormat3.format(calendar.time)
        }

        @SuppressLint("SimpleDateFormat")
        @Throws(ParseException::class)
        fun formatDateRelative(time: String, mContext: Context): String {
            // time is epoch seconds as text and is multiplied by 1000 for milliseconds. A
            // non-numeric value throws NumberFormatException from toLong before anything else
            // runs.
            val instant = org.joda.time.Instant(time.toLong() * 1000L)
            val cal = Calendar.getInstance()
            val zone = TimeZone.getDefault().displayName
            isoDateFormat.timeZone = TimeZone.getTimeZone(zone)
            // Joda prints the instant as an ISO string, which is parsed back with the shared
            // format whose zone was just set here. The result is rendered as abbreviated month and
            // two-digit day, then passed to formatRelativeDate, which may replace it with today or
            // yesterday.
            val d = isoDateFormat.parse(instant.toString())
            val strResultToDisplay = isoDateFormatAlt.format(d!!)
            val dateAndTime = isoDateFormatAlt.parse(strResultToDisplay)
            cal.timeInMillis = dateAndTime!!.time
            val targetFormat2 = SimpleDateFormat("MMM")
            val targetFormat3 = SimpleDateFormat("dd")
            val caltime = targetFormat2.format(cal.time) + " " + targetFormat3.format(cal.time)
            return formatRelativeDate(cal.time, caltime, mContext)
        }

        /** Replaces [date] with "today" or "yesterday" when [oldTime] falls on one of those days. */
        private fun formatRelativeDate(oldTime: Date?, date: String, mContext: Context): String {
            // Compares calendar years first, so across a year boundary the last day of the old
            // year never becomes yesterday and the plain date is returned. Within one year, the
            // day-of-year difference picks the label: -1 gives yesterday, 0 gives today, and
            // anything else, including a future day, gives the given string. A null oldTime leaves
            // the calendar at now, which yields today. Any exception keeps the given string.
            var formattedDate = date
            val now = Date()
            try {
                val todayCal = Calendar.getInstance()
                todayCal.time = now
                val old = Calendar.getInstance()
                if (oldTime != null) {
                    old.time = oldTime
                }

                if (old[Calendar.YEAR] == todayCal[Calendar.YEAR]) {
                    when (old[Calendar.DAY_OF_YEAR] - todayCal[Calendar.DAY_OF_YEAR]) {
                        -1 -> formattedDate = LanguageUtils.fetchTranslation(FilterKeys.yesterdayKey(), mContext.getString(StringRes.str_yesterday))
                        0 -> formattedDate = LanguageUtils.fetchTranslation(FilterKeys.todayKey(), mContext.getString(StringRes.str_today))
                        else -> return date
                    }
                }
            } catch (ignored: Exception) {
            }
            return formattedDate
        }

        fun encodeMailingAddressId(addressId: String): String {
            // Mirrors the customer and order encoders for mailing-address ids; decodeAddressId
            // reverses a suitable encoding.
            return if (addressId.contains("shopify/MailingAddress")) {
                Base64.encodeToString(
                    addressId.toByteArray(StandardCharsets.UTF_8),
                    Base64.DEFAULT
                ).replace("\n", "")
            } else {
                addressId
            }
        }

        fun toMailingAddressId(addressId: String): String {
            return if (addressId.contains("/CustomerAddress/")) {
                addressId.replace("/CustomerAddress/", "/MailingAddress/") + "?model_name=CustomerAddress"
            } else {
                addressId
            }
        }

        @Throws(ParseException::class)
        private fun currentTimestampSeconds(): String {
            // Formats the current time with millisecond precision and a zone name, parses that
            // text back to a Date, and divides its milliseconds by 1000 for whole seconds. If the
            // parse yields null, the fallback of 1 ms divides down to 0.
            val df: DateFormat = SimpleDateFormat("MMM dd yyyy HH:mm:ss.SSS zzz", Locale.getDefault())
            val date: Date? = df.parse(df.format(Calendar.getInstance().time))
            val epoch: Long = date?.time ?: 1
            return (epoch / 1000).toString()
        }

        fun currentTimestampString(): String {
            // Returns the current epoch milliseconds as a decimal string. The Timestamp and Date
            // steps carry the same millisecond value through unchanged.
            val ts = Timestamp(System.currentTimeMillis())
            val date: Date = Date(ts.time)
            return date.time.toString()
        }

        fun currentTimeEpochSeconds(): Long {
            // Formats now with the shared isoDateFormat, parses it back and converts to whole
            // seconds. Format and parse use the same object and zone, so the result is the current
            // epoch second whatever zone the date helpers set last.
            val formattedTime = isoDateFormat.format(Date())
            return parseIsoToEpochSeconds(formattedTime)
        }

        fun parseIsoToEpochSeconds(time: String): Long {
            // Treats the literal Z as text, not as UTC: the string is read in isoDateFormat's
            // current zone. That is GMT after formatDateShort, and the device default before any
            // date helper has run. A string that does not match the pattern throws ParseException.
            val date = isoDateFormat.parse(time)
            val milliseconds = date!!.time
            return TimeUnit.MILLISECONDS.toSeconds(milliseconds)
        }

        /** Treats the token as expired five minutes before its real expiry. */
        fun isTokenExpired(): Boolean {
            // Expiry is the refresh time in ms, minus 300000, plus the expiry seconds times 1000.
            // Example: refresh time 1,000,000 and expiry 3600 give 1,000,000 - 300,000 + 3,600,000
            // = 4,300,000, so the token counts as expired from that millisecond on. Missing values
            // default to 0, which gives -300,000 and is already past. A stored value that is not a
            // number throws inside the try and also counts as expired.
            try {
                val accessTokenExpiryTime =
                    DataStore.get("ACCESS TOKEN EXPIRY", "0").toString().toLong()
                val mExpiryTime =
                    (DataStore.get("REFRESH TOKEN TIME", "0").toString().toLong() - 300000) + (accessTokenExpiryTime * 1000)
                return mExpiryTime <= System.currentTimeMillis()
            } catch (e: Exception) {
                return true
            }
        }

        fun generateRandomToken(): String {
            // 32 random bytes from SecureRandom, 256 bits in all, become 43 url-safe base64
            // characters without padding. The token can therefore go into query strings as it is.
            val secureRandom = SecureRandom()
            val randomBytes = ByteArray(32)
            secureRandom.nextBytes(randomBytes)

            val token = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(randomBytes)
            return token.replace("+", "-")
                .replace("/", "_")
                .replace("=", "")
        }

        /**
         * Resolution order: the stored geo-located code, then the stored switched code, then the
         * system locale's country, then the mobile network's country upper-cased, then
         * AppConstants.DEFAULT_COUNTRY. Example: an empty geo code and a switched code of CA give
         * CA. Every successful call rewrites AppConfig.marketCountry. On failure the method
         * returns the default, but AppConfig.marketCountry may keep the stored value written just
         * before the failure.
         */
        fun getMarketCountry(): String {
            try {
                val config: android.content.res.Configuration = Resources.getSystem().configuration
                val currentLocale = ConfigurationCompat.getLocales(config)[0] ?: Locale.getDefault()

                val geoLocatedCountry =
                    DataStore.get("GEO LOCATION MARKET COUNTRY CODE", AppConstants.EMPTY_STRING).toString()
                val switchedCountry =
                    DataStore.get("GEO LOCATION SWITCHED COUNTRY CODE", AppConstants.EMPTY_STRING).toString()
                val marketCountryStore =
                    if (geoLocatedCountry.isEmpty()) switchedCountry else geoLocatedCountry

                AppConfig.marketCountry = marketCountryStore
                if (marketCountryStore.isEmpty()) {
                    // This cast to TelephonyManager is not a safe cast. On a device without the
                    // service it throws, and the catch returns the default country.
                    val telephonyManager =
                        MyApplicationKt.getApplication()
                            .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

                    AppConfig.marketCountry = when {
                        currentLocale.country.isNotEmpty() -> currentLocale.country
                        telephonyManager.networkCountryIso.isNotEmpty() -> telephonyManager.networkCountryIso.uppercase(
                            Locale.ROOT
                        )

                        else -> AppConstants.DEFAULT_COUNTRY
                    }
                }
                return AppConfig.marketCountry
            } catch (e: Exception) {
                e.printStackTrace()
                return AppConstants.DEFAULT_COUNTRY
            }
        }

        fun dpToPx(dp: Int): Int {
            // Uses the system display density and rounds to the nearest pixel by adding 0.5 before
            // truncating. 10dp at density 2.625 is 26.25; adding 0.5 gives 26.75, which truncates
            // to 26.
            val density = Resources.getSystem().displayMetrics.density
            return (dp * density + 0.5f).toInt()
        }

        /**
         * Draws the letter in a filled circle whose colours follow the toolbar theme. On a dark
         * toolbar, the text takes the toolbar content colour on a toolbar-coloured fill. On a
         * light one, the text takes the system bar colour on a content-coloured fill. With no
         * content colour configured, the fill stays unset and the text keeps its colour.
         */
        fun setLetterIcon(letter: String, view: CustomTextView) {
            try {
                view.text = letter
                val shape = GradientDrawable()
                shape.shape = GradientDrawable.OVAL
                if (ViewUtils.isDarkToolbar()) {
                    if (AppConstants.TOOLBAR_CONTENT_COLOR != null) {
                        view.setTextColor(Color.parseColor(AppConstants.TOOLBAR_CONTENT_COLOR))
                        shape.setColor(Color.parseColor(AppConstants.TOOLBAR_COLOR))
                    }
                } else {
                    if (AppConstants.TOOLBAR_CONTENT_COLOR != null) {
                        view.setTextColor(Color.parseColor(AppConstants.SYSTEM_BAR_COLOR))
                        shape.setColor(Color.parseColor(AppConstants.TOOLBAR_CONTENT_COLOR))
                    }
                }
                // The 1px white ring is added whatever the theme. The text is set first so
                // measureViewHeight sees the letter, and that one height is used for both width
                // and height to keep the oval a circle.
                shape.setStroke(1, Color.WHITE)

                shape.setSize(measureViewHeight(view), measureViewHeight(view))
                view.background = shape

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Keys are the values of the product's first option. Each key maps to the variants whose
         * title contains that value's name as a substring, so with values S and XS, a variant
         * titled XS / Red appears under both. A product without options gives an empty map.
         */
        fun groupVariantsByOption(product: CartItem): HashMap<String, List<ProductVariant>> {
            val map = HashMap<String, List<ProductVariant>>()
            if (product.options.isNotEmpty()) {
                for (option in product.options[0].optionValues) {
                    val optionName = option.name
                    val matches =
                        product.variants.filter { it.variantTitle.contains(option.name) }
                    map[optionName] = matches
                }
            }
            return map
        }

        /**
         * Keeps an option value when at least one variant satisfies the predicate for its name,
         * preserving the original order. An empty variant list removes every option.
         */
        fun filterOptionsByVariants(
            optionsList: List<OptionValue>,
            variantsList: List<ProductVariant>,
            predicate: (optionName: String, variant: ProductVariant) -> Boolean
        ): List<OptionValue> {
            return optionsList.filter { option ->
                variantsList.any { variant ->
                    predicate(option.name, variant)
                }
            }
        }

        /**
         * Like filterOptionsByVariants, but a variant counts only if it also agrees with every
         * selected value. Index 0 is compared with option1, index 1 with option2, and any later
         * index with null, so a non-null selection at a later index rules out every variant. A
         * null selection at index 0 or 1 matches only variants whose option is null there. An
         * empty selection list behaves like filterOptionsByVariants.
         */
        fun filterOptionsBySelected(
            optionsList: List<OptionValue>,
            variantsList: List<ProductVariant>,
            selectedOptionValues: List<OptionValue?>,
            predicate: (optionName: String, variant: ProductVariant) -> Boolean
        ): List<OptionValue> {
            return optionsList.filter { option ->
                variantsList.any { variant ->
                    // Check if this variant matches the currently selected options
                    selectedOptionValues.indices.all { index ->
                        val variantOption = when (index) {
                            0 -> variant.option1
                            1 -> variant.option2
                            else -> null
                        }
                        selectedOptionValues[index]?.name == variantOption
                    } &&
                            predicate(option.name, variant)
                }
            }
        }

        /**
         * The integration name and enabled flag are always written. Each other field is added only
         * when non-empty, and cartCount only when above zero, so a count of 0 looks the same as no
         * count. The payload is reported under the given level and tracker.
         */
        fun trackIntegrationMetrics(
            integrationName: String,
            url: String,
            cartCount: Int,
            isEnabled: Boolean,
            exception: String,
            zipcode: String,
            productID: String,
            variantID: String,
            userID: String,
            couponCode: String,
            logType: LogLevel,
            metricsFlag: TrackerType
        ) {
            val logData = JSONObject()
            try {
                logData.put(
                    ProductFields.IntegrationKeys.INTEGRATION_NAME.key,
                    integrationName
                )
                logData.put(
                    ProductFields.IntegrationKeys.ENABLED.key,
                    isEnabled
                )
                if (url.isNotEmpty()) {
                    logData.put(ProductFields.IntegrationKeys.URL.key, url)
                }
                if (cartCount > 0) {
                    logData.put(
                        ProductFields.IntegrationKeys.CART_COUNT.key,
                        cartCount
                    )
                }
                if (exception.isNotEmpty()) {
                    logData.put(
                        ProductFields.IntegrationKeys.EXCEPTION.key,
                        exception
                    )
                }
                if (zipcode.isNotEmpty()) {
                    logData.put(
                        ProductFields.IntegrationKeys.ZIPCODE.key,
                        zipcode
                    )
                }
                if (productID.isNotEmpty()) {
                    logData.put(
                        ProductFields.IntegrationKeys.PRODUCT_ID.key,
                        productID
                    )
                }
                if (variantID.isNotEmpty()) {
                    logData.put(
                        ProductFields.IntegrationKeys.VARIANT_ID.key,
                        variantID
                    )
                }
                if (userID.isNotEmpty()) {
                    logData.put(
                        ProductFields.IntegrationKeys.USER_ID.key,
                        userID
                    )
                }
                if (couponCode.isNotEmpty()) {
                    logData.put(
                        ProductFields.IntegrationKeys.COUPON_CODE.key,
                        couponCode
                    )
                }
                EngineeringMetrics.report(
                    "",
                    logData,
                    logType,
                    metricsFlag
                )
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        /**
         * Assembles the metadata that goes with each request. The user id and access token come
         * from the signed-in user when there is one; otherwise the token is whatever DataStore
         * saved. The device token is a signature over ANDROID_ID followed by APP_ID, so it stays
         * the same for one device and app id.
         */
        @JvmStatic
        fun getRequestInfo(): RequestInfo {
            val userId = if (UserSession.getCurrentUser() != null) UserSession.getCurrentUser().id else ""
            var accessToken: String =
                DataStore.get("USER ACCESS TOKEN", AppConstants.EMPTY_STRING).toString()
            if (UserSession.getCurrentUser() != null) {
                accessToken = UserSession.getCurrentUser().accessToken
            } else if (accessToken.isEmpty()) {
                accessToken = AppConstants.EMPTY_STRING
            }
            val deviceToken = ViewUtils.encodeSignature(
                ViewUtils.generateSignature(
                    Settings.Secure.getString(
                        MyApplicationKt.getApplication().contentResolver,
                        Settings.Secure.ANDROID_ID
                    ) + AppConstants.APP_ID
                )
            )
            return RequestInfo(
                "ANDROID",
                Build.VERSION.RELEASE,
                "11",
                AppConstants.QUALARO_VERSION,
                userId,
                deviceToken,
                AppConstants.HAS_PREVIEW_MODE_ENABLED.toString(),
                AppConfig.sessionId,
                AppConstants.APP_ID,
                accessToken
            )
        }

        /**
         * Computes darkness as 1 minus the weighted luma over 255, with weights 0.299, 0.587 and
         * 0.114, and calls the colour dark at 0.5 or more. Black gives 1 and true, white gives 0
         * and false, and pure red gives about 0.70 and true. An empty code is not dark; an invalid
         * one throws from Color.parseColor.
         */
        fun isDarkColor(colorCode: String): Boolean {
            if (colorCode.isNotEmpty()) {
                val colorParse = Color.parseColor(colorCode)
                val L =
                    1 - (0.299 * Color.red(colorParse) + 0.587 * Color.green(colorParse) + 0.114 * Color.blue(
                        colorParse
                    )) / 255
                return L >= 0.5
            }
            return false
        }

        /**
         * Splits the product tags on commas, trims each one and looks for an exact, case-sensitive
         * match with the configured tag. Tags "sale, contact , new" match contact. Nothing matches
         * while the configured tag is empty.
         */
        fun hasMatchingTag(allTag: String): Boolean {
            try {
                if (AppConfig.contactForPriceTag.isNotEmpty()) {
                    val tagList = allTag.split(",").map { it.trim() }
                    return tagList.contains(AppConfig.contactForPriceTag)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }

        /**
         * Prefs are consulted only when the DataStore email is empty, and then both values come
         * from prefs. A DataStore email with an empty DataStore password returns false without
         * checking prefs.
         */
        fun hasSavedCredentials(): Boolean {
            var email: CharSequence = DataStore.get("USER EMAIL", "").toString()
            var password: CharSequence = DataStore.get("USER PASSWORD", "").toString()
            if (email.isEmpty()) {
                email = PrefStore.fetchValue("CustomerEmailPrefs")
                password = PrefStore.fetchValue("CustomerPassword")
            }
            return email.isNotEmpty() && password.isNotEmpty()
        }

        fun handleWidgetClick(
            dynamicObject: DynamicObject,
            context: Context,
            widget: DynamicWidget,
            activity: Activity,
            source: String,
            redirect: Boolean
        ) {
            // A blank value skips everything. Otherwise the method records an analytics event
            // named after the addon, with two spaces before Clicked, then a widget-click metric.
            // That metric uses the live-video widget type when the value is live_video. Only after
            // both does it redirect, and only when asked. All steps share one try, so a tracking
            // failure also skips the redirect.
            try {
                if (dynamicObject.value.isBlank()) {
                    return
                }
                val eventData = JSONObject()
                eventData.put("Type", source)
                eventData.put("Name", dynamicObject.name)
                eventData.put("Value", dynamicObject.value)
                eventData.put("App Name", AppConstants.APP_NAME)
                eventData.put("Title", widget.title?.optString("name", AppConstants.EMPTY_STRING))
                EventTracker.trackEvent(widget.addonName + "  Clicked", eventData, activity)
                val widgetType = if (dynamicObject.value == "live_video") {
                    LiveVideoConfig.getWidgetType()
                } else {
                    widget.widgetType
                }
                EngineeringMetrics.trackWidgetClick(EventCategory.HOME, widgetType)
                if (redirect) {
                    DeepLinkHandler.redirect(activity, context, dynamicObject, source)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun trackCustomizeMetrics() {
            // Reports the cart page's UI component configuration as one business metric under the
            // name customize.
            try {
                val logData = JSONObject()
                logData.put("screen", EventCategory.CART)
                logData.put(
                    "tweaks",
                    AppConfig.cartPageUIComponentsJson
                )

                EngineeringMetrics.report(
                    "customize",
                    logData,
                    LogLevel.INFO,
                    TrackerType.BUSINESS_METRICS
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun trackWebViewPositions() {
            // Each non-empty placement array becomes its own single-key object in the list, in a
            // fixed order. With two above-cart entries and one hidden entry, the list is
            // [{above_cart_item:[..]},{hidden:[..]}]. Nothing is reported when every array is
            // empty.
            try {
                val webViewData = JSONArray()

                val key1 = JSONObject()
                if (LowCodeStyler.aboveCartItem.length() > 0) {
                    key1.put("above_cart_item", LowCodeStyler.aboveCartItem)
                    webViewData.put(key1)
                }

                val key2 = JSONObject()
                if (LowCodeStyler.belowCartItem.length() > 0) {
                    key2.put("below_cart_item", LowCodeStyler.belowCartItem)
                    webViewData.put(key2)
                }

                val key3 = JSONObject()
                if (LowCodeStyler.belowAddMore.length() > 0) {
                    key3.put("below_add_more", LowCodeStyler.belowAddMore)
                    webViewData.put(key3)
                }

                val key4 = JSONObject()
                if (LowCodeStyler.abovePriceDetails.length() > 0) {
                    key4.put("above_price_details", LowCodeStyler.abovePriceDetails)
                    webViewData.put(key4)
                }

                val key5 = JSONObject()
                if (LowCodeStyler.belowPriceDetails.length() > 0) {
                    key5.put("below_price_details", LowCodeStyler.belowPriceDetails)
                    webViewData.put(key5)
                }

                val key6 = JSONObject()
                if (LowCodeStyler.belowClearCart.length() > 0) {
                    key6.put("below_clear_cart", LowCodeStyler.belowClearCart)
                    webViewData.put(key6)
                }

                val key7 = JSONObject()
                if (LowCodeStyler.hidden.length() > 0) {
                    key7.put("hidden", LowCodeStyler.hidden)
                    webViewData.put(key7)
                }

                if (webViewData.length() > 0) {
                    val logData = JSONObject()
                    logData.put("screen", EventCategory.CART)
                    logData.put("webViewPosition", webViewData)
                    EngineeringMetrics.report(
                        "customize",
                        logData,
                        LogLevel.INFO,
                        TrackerType.PERFORMANCE_METRICS
                    )
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Sends two performance reports built from the banner response: the total count, and the
         * per-placement counts without placements that have zero. Example: two above-cart banners
         * and one hidden give a total of 3 and {above_cart_item:2, hidden:1}. Null lists count as
         * zero, and nothing is sent when the total is zero.
         */
        fun trackWebViewBannerCounts() {
            try {
                val fields = AppConfig.cartWebViewBannerResponse
                val aboveCartItem = fields.aboveCartItem?.size ?: 0
                val belowCartItem = fields.belowCartItem?.size ?: 0
                val belowAddMore = fields.belowAddMore?.size ?: 0
                val abovePriceDetails = fields.abovePriceDetails?.size ?: 0
                val belowPriceDetails = fields.belowPriceDetails?.size ?: 0
                val belowClearCart = fields.belowClearCart?.size ?: 0
                val hidden = fields.hidden?.size ?: 0

                val webViewData = JSONObject()
                var totalWebviewCount = 0
                if (aboveCartItem > 0) {
                    webViewData.put("above_cart_item", aboveCartItem)
                }
                totalWebviewCount += aboveCartItem
                if (belowCartItem > 0) {
                    webViewData.put("below_cart_item", belowCartItem)
                }
                totalWebviewCount += belowCartItem
                if (belowAddMore > 0) {
                    webViewData.put("below_add_more", belowAddMore)
                }
                totalWebviewCount += belowAddMore
                if (abovePriceDetails > 0) {
                    webViewData.put("above_price_details", abovePriceDetails)
                }
                totalWebviewCount += abovePriceDetails
                if (belowPriceDetails > 0) {
                    webViewData.put("below_price_details", belowPriceDetails)
                }
                totalWebviewCount += belowPriceDetails
                if (belowClearCart > 0) {
                    webViewData.put("below_clear_cart", belowClearCart)
                }
                totalWebviewCount += belowClearCart
                if (hidden > 0) {
                    webViewData.put("hidden", hidden)
                }
                totalWebviewCount += hidden

                if (totalWebviewCount > 0) {
                    val metricsData = JSONObject()
                    metricsData.put("screen", EventCategory.CART)
                    metricsData.put("totalWebViewCount", totalWebviewCount)
                    metricsData.put("environment", getEnvironmentName())
                    EngineeringMetrics.report(
                        "customize",
                        metricsData,
                        LogLevel.INFO,
                        TrackerType.PERFORMANCE_METRICS
                    )

                    val metricsData2 = JSONObject()
                    metricsData2.put("screen", EventCategory.CART)
                    metricsData2.put("environment", getEnvironmentName())
                    metricsData2.put("webViewPositionCount", webViewData)
                    EngineeringMetrics.report(
                        "customize",
                        metricsData2,
                        LogLevel.INFO,
                        TrackerType.PERFORMANCE_METRICS
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun isNumeric(input: String?): Boolean {
            var numeric = false
            if (input != null && !input.isBlank()) {
                try {
                    input.toDouble()
                    numeric = true
                } catch (e: NumberFormatException) {
                }
            }
            return numeric
        }

        /**
         * Builds one object per cart line, in list order. Lines with a non-empty option string
         * also carry a decoded variantId. Every object carries product id, selling price and
         * available quantity, plus the retail price when one is present. With minMaxify enabled,
         * the handle is looked up by product id; a missing handle puts null, which JSONObject.put
         * treats as removing the key. A line that throws is left out, and the rest still appear.
         */
        fun buildProductsJson(productList: List<CartItem>): JSONArray {
            val productsArray = JSONArray()
            val jsonArr = JSONObject()
            for (product in productList) {
                try {
                    val singleProductJson = JSONObject()
                    if (product.optionString != null && product.optionString.isNotEmpty()) {
                        singleProductJson.put("productId", product.productID)
                        singleProductJson.put(
                            "variantId",
                            ViewUtils.decodeVariantId(product.optionString)
                        )
                        if (AppConfig.minMaxifyEnabled) {
                            singleProductJson.put(
                                "handle",
                                AppConstants.cartProductsHandle[product.productID]
                            )
                        }
                        singleProductJson.put("sellingPrice", product.sellingPrice)
                        product.retailPrice?.toFloat()
                            ?.let {
                                singleProductJson.put("retailPrice", it)
                            }
                        singleProductJson.put("availableQty", product.availableQuantity.toInt())
                    } else {
                        singleProductJson.put("productId", product.productID)
                        if (AppConfig.minMaxifyEnabled) {
                            singleProductJson.put(
                                "handle",
                                AppConstants.cartProductsHandle[product.productID]
                            )
                        }
                        singleProductJson.put("sellingPrice", product.sellingPrice)
                        product.retailPrice?.toFloat()
                            ?.let {
                                singleProductJson.put("retailPrice", it)
                            }
                        singleProductJson.put("availableQty", product.availableQuantity.toInt())
                    }
                    productsArray.put(singleProductJson)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return productsArray
        }

        /**
         * Same variant rule as buildProductsJson, plus the removal cause. If anything throws, the
         * returned object still holds at least the product id.
         */
        fun buildRemoveProductJson(product: CartItem, causeOfRemove: String): JSONObject {
            val jsonArr = JSONObject()
            try {
                if (product.optionString != null && product.optionString.isNotEmpty()) {
                    jsonArr.put("productId", product.productID)
                    jsonArr.put(
                        "variantId",
                        ViewUtils.decodeVariantId(product.optionString)
                    )
                    jsonArr.put(EventParams.CAUSE_OF_REMOVE.key, causeOfRemove)
                    if (AppConfig.minMaxifyEnabled) {
                        jsonArr.put(
                            "handle",
                            AppConstants.cartProductsHandle[product.productID]
                        )
                    }
                } else {
                    jsonArr.put("productId", product.productID)
                    jsonArr.put(EventParams.CAUSE_OF_REMOVE.key, causeOfRemove)
                    if (AppConfig.minMaxifyEnabled) {
                        jsonArr.put(
                            "handle",
                            AppConstants.cartProductsHandle[product.productID]
                        )
                    }
                }
            } catch (e: Exception) {
                jsonArr.put("productId", product.productID)
            }
            return jsonArr
        }

        /**
         * Applies the store-wide percentage discount to either the compare-at (retail) price or
         * the selling price. Example: retail 100, selling 80, compare_at_price mode and 10 percent
         * give an original of 100 and a new price of 90; in the other mode, 80 becomes 72. The
         * label shows either the formatted savings or the truncated percentage, so 12.5 appears as
         * 12% OFF.
         */
        fun applyPriceDisplay(
            tvRetailPrice: FontTextView,
            tvSellingPrice: FontTextView,
            tvDiscount: FontTextView,
            retailPrice: Float,
            sellingPrice: Float
        ) {
            try {
                // Determine which price to use as original price
                val originalPrice =
                    if (AppConfig.discountFrom.isNotEmpty() && AppConfig.discountFrom == "compare_at_price") {
                        retailPrice
                    } else {
                        sellingPrice
                    }

                // Calculate discounted price
                val calculatedSellingPrice =
                    originalPrice - (originalPrice / 100) * AppConfig.discountInAllPagesPercentage.toFloat()

                // Show original price with strike-through
                tvRetailPrice.visibility = View.VISIBLE
                // Adds the strike-through flag without clearing the view's other paint flags.
                tvRetailPrice.paintFlags =
                    tvRetailPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                tvRetailPrice.text = PriceFormatter.getFormattedCurrency(originalPrice)

                // Show discounted price
                tvSellingPrice.visibility = View.VISIBLE
                tvSellingPrice.text = PriceFormatter.getFormattedCurrency(calculatedSellingPrice)

                // Show discount info
                tvDiscount.visibility = View.VISIBLE

                if (AppConfig.showDiscountValue) {
                    showSavingsText(originalPrice, calculatedSellingPrice, tvDiscount)
                } else {
                    tvDiscount.text =
                        "${AppConfig.discountInAllPagesPercentage.toInt()}% OFF"
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun isDefaultVariantTitle(productTitle: String): Boolean {
            // Case-insensitive match against either the translated default variant title or
            // AppConstants.DEFAULT.
            return productTitle.equals(getDefaultVariantTitle(), ignoreCase = true) ||
                    productTitle.equals(AppConstants.DEFAULT, ignoreCase = true)
        }

        fun shouldHideDefaultVariant(productTitle: String): Boolean {
            // True whenever hideDefaultVariantEnabled is set, whatever the title. Otherwise only
            // an exact, case-sensitive match with the translated default title counts, unlike
            // isDefaultVariantTitle.
            return AppConfig.hideDefaultVariantEnabled || productTitle == getDefaultVariantTitle()
        }

        fun applyOptionsBackgroundTint(view: View, context: Context) {
            // Uses the configured options colour when set, and the dark_grey resource otherwise. A
            // configured colour that cannot be parsed throws from Color.parseColor.
            val colorToUse = if (!AppConstants.OPTIONS_BG_COLOR.isNullOrEmpty()) {
                Color.parseColor(AppConstants.OPTIONS_BG_COLOR)
            } else {
                ContextCompat.getColor(context, ColorRes.dark_grey)
            }

            view.backgroundTintList = ColorStateList.valueOf(colorToUse)
        }

        fun excludeProductById(
            recentlyViewedMatchProducts: List<CartItem>,
            productID: String
        ): List<CartItem> {
            // Returns a new list without every line whose product id matches, keeping the order of
            // the rest.
            return recentlyViewedMatchProducts.filterNot { it.productID == productID }
        }

        fun createLocalNotifications(context: Context, response: PushNotificationResponse) {
            // Posts each entry flagged isAndroid as a notification, using its index in the full
            // list as the id. Skipped entries leave gaps, and a later response replaces the
            // notifications at the same indices.
            for ((i, data) in response.data.withIndex()) {
                if (data.isAndroid == true) showPushNotification(
                    context,
                    data,
                    i
                )
            }
        }

        fun showAppUpdateDialog(context: Context) {
            try {
                // The font is loaded before the builder, so a missing font asset throws before
                // show and no dialog appears. The OK button only closes the dialog.
                val typeface = Typeface.createFromAsset(context.assets, ProductFields.fontName())
                val dialog = AlertDialog.Builder(context)
                    .setTitle(
                        LanguageUtils.fetchTranslation(
                            CartStrings.appUpdateTitle(),
                            context.getString(StringRes.str_shopifySdk_appUpdate_title)
                        )
                    )
                    .setMessage(
                        LanguageUtils.fetchTranslation(
                            CartStrings.appUpdateDesc(),
                            context.getString(StringRes.str_shopifySdk_appUpdate_desc)
                        )
                    )
                    .setCancelable(false)
                    .setPositiveButton(
                        LanguageUtils.fetchTranslation(
                            "generic_text_ok",
                            context.getString(StringRes.alert_positive_ok)
                        )
                    ) { _, _ -> }
                    .show()
                val alertTitle = dialog.findViewById<TextView>(R.id.alertTitle)
                alertTitle?.typeface = typeface

                val alertMessage = dialog.findViewById<TextView>(android.R.id.message)
                alertMessage?.typeface = typeface

                val okButton = dialog.findViewById<TextView>(android.R.id.button1)
                if (okButton != null) {
                    okButton.typeface = typeface
                    okButton.setTextColor(Color.BLACK)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Same dialog as showAppUpdateDialog, but OK runs the given action. Back or an outside tap
         * cannot cancel it, so OK is the only way out.
         */
        fun showAppUpdateDialogAction(context: Context, dialogAction: DialogAction) {
            try {
                val typeface = Typeface.createFromAsset(context.assets, ProductFields.fontName())
                val dialog = AlertDialog.Builder(context)
                    .setTitle(
                        LanguageUtils.fetchTranslation(
                            CartStrings.appUpdateTitle(),
                            context.getString(StringRes.str_shopifySdk_appUpdate_title)
                        )
                    )
                    .setMessage(
                        LanguageUtils.fetchTranslation(
                            CartStrings.appUpdateDesc(),
                            context.getString(StringRes.str_shopifySdk_appUpdate_desc)
                        )
                    )
                    .setCancelable(false)
                    .setPositiveButton(
                        LanguageUtils.fetchTranslation(
                            "generic_text_ok",
                            context.getString(StringRes.alert_positive_ok)
                        )
                    ) { _, _ ->
                        dialogAction.onAction()
                    }
                    .show()
                val alertTitle = dialog.findViewById<TextView>(R.id.alertTitle)
                alertTitle?.typeface = typeface

                val alertMessage = dialog.findViewById<TextView>(android.R.id.message)
                alertMessage?.typeface = typeface

                val okButton = dialog.findViewById<TextView>(android.R.id.button1)
                if (okButton != null) {
                    okButton.typeface = typeface
                    okButton.setTextColor(Color.BLACK)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun showConfirmationDialog(context: Context, dialogAction: DialogAction, title: String, message: String) {
            try {
                // alertDialog is captured by the No handler and set once the dialog is created,
                // which lets that handler reach it. Both buttons close the dialog either way, and
                // Yes runs the action. No font or colour styling is applied here.
                var alertDialog: AlertDialog? = null
                val builder = AlertDialog.Builder(context)
                builder.setTitle(title).setMessage(message)
                    .setPositiveButton(
                        LanguageUtils.fetchTranslation(
                            CartStrings.alertYesKey(),
                            context.resources.getString(StringRes.alert_positive_yes)
                        )
                    ) { _, _ ->
                        dialogAction.onAction()
                    }
                    .setNegativeButton(
                        LanguageUtils.fetchTranslation(
                            CartStrings.alertNoKey(),
                            context.resources.getString(StringRes.alert_negtive_no)
                        )
                    ) { _, _ ->
                        alertDialog?.dismiss()
                    }
                val dialog = builder.create()
                alertDialog = dialog
                dialog.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun showActionDialog(context: Context, message: String, positiveBtnText: String, dialogAction: DialogAction) {
            try {
                // The builder shows the dialog, the views are styled, and then show is called
                // again. The dialog cannot be cancelled, so the positive button is the only way
                // out.
                val dialog = AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(positiveBtnText) { _, _ ->
                        dialogAction.onAction()
                    }
                    .setCancelable(false)
                    .show()

                val tvMessage = dialog.findViewById<TextView>(android.R.id.message)
                val btnPositive = dialog.findViewById<TextView>(android.R.id.button1)

                btnPositive?.setTextColor(Color.BLACK)

                val typeface = Typeface.createFromAsset(context.assets, ProductFields.fontName())
                typeface?.let {
                    tvMessage?.setTypeface(it)
                    btnPositive?.setTypeface(it)
                }
                dialog.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Uses the shared alert layout with its secondary area hidden and the negative button made
         * visible. Nothing here is inside a try, so inflation or show errors reach the caller.
         * Each button runs its callback before dismissing.
         */
        fun showConfirmDialog(
            activity: Activity,
            context: Context,
            message: String,
            positiveBtnText: String,
            negativeBtnText: String,
            onNegativeButton: () -> Unit,
            onPositiveButton: () -> Unit
        ) {
            val inflater =
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val binding = AlertBinding.inflate(inflater, null, false)
            val builder = MaterialAlertDialogBuilder(context)
            binding.secondaryContainer.visibility = View.GONE
            binding.negativeButton.visibility = View.VISIBLE
            binding.messageText.text = message
            binding.positiveButton.text = positiveBtnText
            binding.negativeButton.text = negativeBtnText
            builder.setView(binding.root)
            builder.setCancelable(false)
            val dialog = builder.show()

            binding.positiveButton.setOnClickListener {
                onPositiveButton()
                dialog.dismiss()
            }

            binding.negativeButton.setOnClickListener {
                onNegativeButton()
                dialog.dismiss()
            }
        }

        fun showMessageDialog(
            activity: Activity,
            message: String,
            positiveBtnText: String,
            onPositiveButton: () -> Unit
        ) {
            try {
                val dialog = MaterialAlertDialogBuilder(activity)
                    .setMessage(message)
                    .setPositiveButton(positiveBtnText) { _, _ ->
                        onPositiveButton()
                    }
                    .setCancelable(false)
                    .show()

                val tvMessage = dialog.findViewById<TextView>(android.R.id.message)
                val btnPositive = dialog.findViewById<TextView>(android.R.id.button1)

                btnPositive?.setTextColor(Color.BLACK)

                val typeface = Typeface.createFromAsset(activity.assets, ProductFields.fontName())
                typeface?.let {
                    tvMessage?.setTypeface(it)
                    btnPositive?.setTypeface(it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Adapts a caller written against the listener interface. The listener receives null for
         * the dialog and BUTTON_POSITIVE for the button, so it must not use the dialog argument.
         */
        fun showMessageDialog(
            activity: Activity,
            message: String,
            positiveBtnText: String,
            onPositiveButton: DialogInterface.OnClickListener
        ) = showMessageDialog(activity, message, positiveBtnText) { onPositiveButton.onClick(null, DialogInterface.BUTTON_POSITIVE) }

        /**
         * Same layout as showConfirmDialog, but the negative button is left alone, so its
         * visibility is whatever the layout declares.
         */
        fun showOkDialog(
            activity: Activity,
            context: Context,
            message: String,
            positiveBtnText: String,
            onPositiveButton: () -> Unit
        ) {
            val inflater =
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val binding = AlertBinding.inflate(inflater, null, false)
            val builder = MaterialAlertDialogBuilder(context)
            binding.secondaryContainer.visibility = View.GONE
            binding.messageText.text = message
            binding.positiveButton.text = positiveBtnText
            builder.setView(binding.root)
            builder.setCancelable(false)
            val dialog = builder.show()

            binding.positiveButton.setOnClickListener {
                onPositiveButton()
                dialog.dismiss()
            }
        }

        fun showProgressDialog(context: Context) {
            try {
                // Built on the first call and again, after the old one is dismissed, whenever a
                // different context is passed. Later calls with the same context show the same
                // instance.
                if (progressDialog == null || progressDialogContext !== context) {
                    dismissProgressDialog()
                    val inflater =
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val view = inflater.inflate(LayoutRes.layout_progress_loader, null, false)
                    val builder = AlertDialog.Builder(context, StyleRes.MyDialogTheme)
                    builder.setView(view)
                    builder.setCancelable(false)
                    progressDialog = builder.create()
                    progressDialogContext = context
                }
                // Showing a dialog that is already visible keeps it visible, so repeated calls do
                // not stack loaders.
                progressDialog?.show()
            } catch (e: Exception) {
                MyApplicationKt.captureError(e, false)
                e.printStackTrace()
            }
        }

        /**
         * Builds a titled loader. progressDialogContext is not updated here, so a later
         * showProgressDialog with the previously saved context reuses whatever progressDialog
         * holds, which may be this popup.
         */
        fun showProgressPopup(title: String, activity: Activity) {
            try {
                val inflater =
                    activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view = inflater.inflate(LayoutRes.template_progress_popup, null, false)
                val builder = AlertDialog.Builder(activity, StyleRes.MyDialogTheme)
                view.findViewById<FontTextView>(IdRes.loading_textview).text = title
                builder.setView(view)
                builder.setCancelable(false)
                // Dismisses the previous dialog before overwriting the shared reference, so
                // dismissProgressDialog afterwards dismisses this popup.
                dismissProgressDialog()
                progressDialog = builder.create()
                progressDialog?.show()
            } catch (e: Exception) {
                MyApplicationKt.captureError(e, true)
                e.printStackTrace()
            }
        }

        fun showToast(mContext: Context, message: String) {
            try {
                // Any failure from ViewUtils.showToast is reported and printed, not rethrown.
                ViewUtils.showToast(mContext, message)
            } catch (e: Exception) {
                MyApplicationKt.captureError(e, false)
                e.printStackTrace()
            }
        }

        fun isLightColor(colorCode: String): Boolean {
            // Same darkness measure as isDarkColor, true only below 0.2, which means luma above
            // 204. White gives 0 and true, while mid-grey (128,128,128) gives about 0.498 and
            // false. An invalid code throws.
            val colorParse = Color.parseColor(colorCode)
            val L =
                1 - (0.299 * Color.red(colorParse) + 0.587 * Color.green(colorParse) + 0.114 * Color.blue(
                    colorParse
                )) / 255
            return L < 0.2
        }

        fun toAddressResponse(selectedAddress: Address?): AddressResponse? {
            // Null in gives null out. A non-null address with a null zipcode throws from the !!,
            // and no try surrounds it.
            selectedAddress?.let {
                return AddressResponse(
                    addressId = it.addressID,
                    firstName = it.firstName,
                    lastName = it.lastName,
                    address1 = it.address1,
                    address2 = it.address2,
                    city = it.city,
                    country = it.country,
                    countryCode = it.countryCode,
                    state = it.state,
                    zipCode = it.zipcode!!,
                    phoneNumber = it.phone,
                    company = it.company
                )
            }
            return null
        }

        fun toAddressModel(selectedAddress: AddressResponse?): Address? {
            // Copies field by field back into a new Address; null in gives null out.
            selectedAddress?.let {
                return Address().apply {
                    addressID = it.addressId
                    firstName = it.firstName
                    lastName = it.lastName
                    address1 = it.address1
                    address2 = it.address2
                    city = it.city
                    company = it.company
                    state = it.state
                    country = it.country
                    countryCode = it.countryCode
                    zipcode = it.zipCode
                    phone = it.phoneNumber
                }
            }
            return null
        }

        fun hasLocationPermission(context: Context): Boolean {
            // Requires both fine and coarse location; coarse alone returns false.
            return ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
        }

        fun String.isNotificationFragment(): Boolean {
            // An extension on String declared inside the companion, so callers need it in scope.
            // True for text ending in Notification Fragment or Notification Activity.
            return (this.endsWith("Notification Fragment") ||
                    this.endsWith("Notification Activity"))
        }

        fun hasNotificationPermission(context: Context): Boolean {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
            } else {
                // Notifications permission not needed for Android < 13
                true
            }
        }

        /**
         * NEW_TASK lets a context that is not an activity start the splash. An activity caller
         * finishes itself afterwards, so back does not return to it. These flags leave the task's
         * other activities in place.
         */
        fun restartSplashActivity(context: Context) {
            try {
                val intent = Intent(context, SplashActivityKt::class.java)
                intent.flags =
                    Intent.FLAG_ACTIVITY_NEW_TASK

                context.startActivity(intent)

                if (context is Activity) {
                    context.finish()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun dismissProgressDialog() {
            try {
                // Keeps the reference after dismissing, so showProgressDialog with the same
                // context can show the same dialog again.
                progressDialog?.let {
                    if (it.isShowing) {
                        it.dismiss()
                    }
                }
            } catch (e: Exception) {
                MyApplicationKt.captureError(e, true)
                e.printStackTrace()
            }
        }

        fun createTintColorFilter(color: Int): ColorFilter {
            // SRC_ATOP paints the colour over the drawable's opaque pixels. Android 10 and above
            // use the BlendMode form, older versions the PorterDuff form, with the same mode on
            // both.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                BlendModeColorFilter(color, BlendMode.SRC_ATOP)
            } else {
                @Suppress("DEPRECATION")
                PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            }
        }

        fun hasCollectionSegment(pathSegments: List<String>): Boolean {
            // True when any path segment equals one of the three path keys exactly.
            return pathSegments.any {
                it == ProductFields.PathKeys.COLLECTIONS.key
                        || it == ProductFields.PathKeys.PRODUCTS.key
                        || it == ProductFields.PathKeys.REWARD.key
            }
        }

        /**
         * Sets the list's height to the sum of its row heights plus dividers. Each row is built as
         * a fresh view and measured at up to the display width with free height. Example: three
         * rows of 100px and a 2px divider give 300 + 4 = 304. A row that fails to measure adds
         * nothing. The new params are applied on the main dispatcher, and the method always
         * returns true.
         */
        fun resizeCartListView(cartListView: CartListView): Boolean {
            val adapter = cartListView.adapter

            var totalHeight = 0

            for (i in 0 until adapter.count) {
                try {
                    val listItem = adapter.getView(i, null, cartListView)
                    val wm = listItem.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                    val display = wm.defaultDisplay
                    val size = Point()
                    display.getSize(size)
                    val width = size.x
                    val lWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
                    val lHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    listItem.measure(lWidthMeasureSpec, lHeightMeasureSpec)
                    totalHeight += listItem.measuredHeight // total height of all items
                } catch (e: Exception) {
                    MyApplicationKt.captureError(e, true)
                    e.printStackTrace()
                }
            }

            // With an empty adapter, count - 1 is -1, so the height becomes minus one divider
            // height.
            val totalDividerHeight = cartListView.dividerHeight * (adapter.count - 1)
            val params = cartListView.layoutParams
            params.height = totalHeight + totalDividerHeight

            CoroutineScope(Dispatchers.Main).launch {
                cartListView.layoutParams = params
            }
            return true
        }

        fun applyDiscountDetails(cartProduct: List<CartItem>) {
            try {
                // discountDetails maps a line item handle to type/description pairs. For each
                // matching line, the inner loop overwrites the fields, so the last pair iterated
                // is the one kept.
                if (AppConfig.discountDetails.size > 0) {
                    for (item in cartProduct) {
                        for (entry in AppConfig.discountDetails.entries) {
                            if (entry.key == item.lineItemHandle) {
                                for (discount in entry.value.entries) {
                                    item.discountType = discount.key
                                    item.discountDescription = discount.value
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /** convert seconds to minutes and hours  */
        fun secondsToHms(timeInSeconds: Long): CountdownTimer.TimeParts {
            // Example: 3725 seconds give 1 hour with 125 seconds left, which makes 2 minutes and 5
            // seconds. Hours are not capped at 24.
            val hours = timeInSeconds / 3600
            val minutes = (timeInSeconds % 3600) / 60
            val seconds = timeInSeconds % 60
            return CountdownTimer.TimeParts(hours.toInt(), minutes.toInt(), seconds.toInt())
        }

        fun createColorShape(color: Int): ShapeDrawable {
            // Sets only an intrinsic width of 2px and no intrinsic height, so the height comes
            // from the bounds the drawable is drawn with.
            return ShapeDrawable(RectShape()).apply {
                intrinsicWidth = 2
                paint.color = color
            }
        }

        fun getQueryParam(url: String, queryParam: String): String? {
            // Three outcomes: a blank url gives null, an opaque uri such as mailto:x gives an
            // empty string, and a hierarchical uri gives the decoded parameter value, or null when
            // the parameter is absent.
            return if (url.isNotBlank()) {
                val uri = Uri.parse(url)
                if (uri.isHierarchical)
                    uri.getQueryParameter(queryParam)
                else
                    ""
            } else {
                null
            }
        }

        fun setBackgroundColorValue(view: View, color: Int) {
            view.setBackgroundColor(color)
        }

        fun setShippingAttribute(shipping: String, productList: MutableList<CartItem>) {
            // Only the line whose product id matches the configured box product changes. delivery
            // in any letter case gives SPDELIVERY, and any other value gives SPPICKUP. Nothing
            // happens when that line is missing or has no attribute map.
            val mBoxProduct = productList.find { it.productID == AppConfig.boxProduct.productID }
            mBoxProduct?.let {
                it.customAttributes?.put("shipping",
                    if (shipping.equals("delivery", true)) "SPDELIVERY" else "SPPICKUP")
            }
        }

        /**
         * Example: 1234 has exponent 3 and index 1, giving 1.234, formatted as 1.2 with k.
         * 1,500,000 gives 1.5M, and 999 stays 999. For zero and negative numbers, log10 gives
         * minus infinity or NaN, and both fall through to the plain grouped format. Separators
         * follow the default locale.
         */
        fun formatCompactNumber(number: Long): String {
            val suffixes = charArrayOf(' ', 'k', 'M', 'B', 'T', 'P', 'E')
            val value = number.toDouble()
            val exponent = floor(log10(value)).toInt()
            val index = exponent / 3

            return if (exponent >= 3 && index < suffixes.size) {
                val divided = value / 10.0.pow(3 * index)
                DecimalFormat("#0.0").format(divided) + suffixes[index]
            } else {
                DecimalFormat("#,##0").format(number)
            }
        }

        fun getDomainFromUrl(url: String): String {
            try {
                if (!url.isBlank() && isValidUrl(url)) {
                    var host: String? = URL(url).host
                    if (host != null) {
                        if (host.startsWith("www.")) {
                            host = host.substring(4)
                        }
                        return host
                    }
                }
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return AppConstants.EMPTY_STRING
        }

        private fun isValidUrl(url: String): Boolean {
            // Requires both a protocol that URL knows and syntax that URI accepts, so an url
            // containing spaces counts as invalid.
            return try {
                URL(url).toURI()
                true
            } catch (e: Exception) {
                false
            }
        }

        fun getEnvironmentAwareImageLoader(): Nothing? = null

        fun loadCircleImage(imageView: AppCompatImageView, imgUrl: String, context: Context) {
            // Glide.with throws when given a destroyed activity; the catch prints the stack trace
            // and no image loads.
            try {
                Glide.with(context).load(imgUrl).apply(RequestOptions.circleCropTransform()).into(imageView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun loadCircleImageWithCallback(
            imageUrl: String,
            imageView: AppCompatImageView,
            context: Context,
            onSuccessHandled: () -> Unit,
            onFailureException: () -> Unit
        ) {
            try {
                // Centre-crops first, then applies the circle crop. The listener receives the two
                // callbacks for the load's outcome.
                Glide.with(context).load(imageUrl).centerCrop()
                    .apply(RequestOptions.circleCropTransform())
                    .listener(ImageLoadListener(onSuccessHandled, onFailureException))
                    .into(imageView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun loadRoundedImage(imageView: AppCompatImageView, imgUrl: String, context: Context) {
            // Unlike the other loaders, this one has no try, so Glide errors reach the caller. The
            // corner radius is 20 px.
            Glide.with(context).load(imgUrl).centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(RequestOptions.bitmapTransform(RoundedCorners(20)))
                .into(imageView)
        }

        fun loadEmptyStateImage(param: Any?, imageView: ImageView) {
            // A String argument makes the whole configured value the image url. Any other non-null
            // argument treats the value as JSON, resizes the view when both width and height are
            // present, and loads icon_url. Null does nothing, and an empty url loads nothing.
            if (param != null) {
                try {
                    val element: String = if (param is String) {
                        AppConstants.EMPTY_STATE_SEARCH_RESULTS_PAGE.toString()
                    } else {
                        val config = JSONObject(AppConstants.EMPTY_STATE_SEARCH_RESULTS_PAGE.toString())
                        if (config.has("width") && config.has("height")) {
                            val params = LinearLayout.LayoutParams(
                                ViewUtils.dpToPixels(config.optInt("width", 100)),
                                ViewUtils.dpToPixels(config.optInt("height", 100))
                            )
                            params.gravity = Gravity.CENTER
                            imageView.layoutParams = params
                        }
                        config.optString("icon_url", AppConstants.EMPTY_STRING)
                    }
                    if (element.isNotEmpty()) {
                        Glide.with(imageView.context).load(element).into(imageView)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        fun loadFitCenterImage(imageView: ImageView, imgUrl: String, context: Context) {
            try {
                Glide.with(context).load(imgUrl).fitCenter().into(imageView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun loadImage(imageView: ImageView, imgUrl: String, context: Context) {
            try {
                Glide.with(context).load(imgUrl).into(imageView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun loadImageWithAppLoader(imageView: ImageView, imgUrl: String, context: Context) {
            ImageLoader.with(context).load(imgUrl).into(imageView)
        }

        fun applySliderDotsPosition(layoutParams: RelativeLayout.LayoutParams, view: View) {
            try {
                // A position containing top pins the dots to the parent top with the configured
                // top margin. bottom instead shifts the view up by the margin minus 10 px; a
                // margin of 30 gives y = -20. left or right adds the matching alignment, and both
                // horizontal margins are always set to the x margin.
                if (AppConfig.sliderDotsPosition.contains("top")) {
                    layoutParams.topMargin = AppConfig.sliderDotsYMargin
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
                } else if (AppConfig.sliderDotsPosition.contains("bottom")) {
                    view.y = -(AppConfig.sliderDotsYMargin - 10).toFloat()
                }
                if (AppConfig.sliderDotsPosition.contains("left")) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
                } else if (AppConfig.sliderDotsPosition.contains("right")) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
                }
                layoutParams.leftMargin = AppConfig.sliderDotsXMargin
                layoutParams.rightMargin = AppConfig.sliderDotsXMargin
                view.layoutParams = layoutParams
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun generateImageFileName(): String {
            // Locale.US keeps the digits ASCII. Two saves within the same second get the same
            // display name.
            return "Image_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date()) + ".jpg"
        }

        /** Writes the bitmap as a JPEG into the shared images collection and returns its uri. */
        fun saveBitmapToGallery(context: Context, bitmap: Bitmap): Uri? {
            // Inserting into MediaStore first creates the row and returns the uri that the JPEG
            // bytes are then streamed into, at quality 100. Returns null when the row cannot be
            // inserted or the write throws.
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, generateImageFileName())
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            if (uri != null) {
                try {
                    context.contentResolver.openOutputStream(uri)?.use { stream ->
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    }
                    return uri
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return null
        }

        fun htmlToPlainText(htmlText: String): String {
            return HtmlParser.parse(htmlText).text()
        }

        /** Returns true when any nested object has "content_type" set to "html". */
        fun containsHtmlContent(jsonObject: JSONObject): Boolean {
            // Recurses into nested objects but not into arrays. {a:{content_type:html}} gives
            // true; {content_type:text} gives false.
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = jsonObject.opt(key)
                if (value is JSONObject) {
                    if (containsHtmlContent(value)) {
                        return true
                    }
                    continue
                }
                if (key == "content_type" && value == "html") {
                    return true
                }
            }
            return false
        }

        // The names other callers use for the helpers above, and the few members only they need.

        /** The helpers as one object, for callers that write AppUtils.instance.x. */
        @JvmField
        val instance = this

        // The product page's analytics calls.
        @JvmStatic
        fun trackEvent(name: String, props: JSONObject, activity: Activity) = com.qualaro.utils.EventTracker.trackEvent(name, props, activity)

        /**
         * Forwards to logScreenView in com.qualaro.utils.AppUtils, a different class that shares
         * this simple name.
         */
        @JvmStatic
        fun trackPageView(screenName: String, activity: Activity) = com.qualaro.utils.AppUtils.logScreenView(screenName, activity)

        /**
         * Sends product_viewed with the product id, the name and the source through trackEvent.
         */
        @JvmStatic
        fun trackProductView(product: Product, source: String, activity: Activity) =
            trackEvent("product_viewed", JSONObject().put("product_id", product.productID).put("name", product.name).put("source", source), activity)

        @JvmStatic
        fun logShare(product: Product, method: String, activity: Activity) =
            trackEvent("social_share", JSONObject().put("product_id", product.productID).put("method", method), activity)

        /**
         * Copies summary through its text form before adding eventName CART_UPDATED and the
         * screen, so the caller's object stays unchanged.
         */
        @JvmStatic
        fun logCartEvent(summary: JSONObject, value: Float, screenName: String) {
            AppLogger.trackEvent(MyApplicationKt.getApplication(), JSONObject(summary.toString()).put("eventName", "CART_UPDATED").put("screen", screenName))
        }

        /** The cart's lines as the cart screen last loaded them. */
        var cartItems: List<CartItem> = emptyList()

        /** The activity on screen, for helpers that need one without being given it. */
        private var currentActivity: Activity? = null

        /**
         * This and setDiscountValueText both run showSavingsText unchanged.
         */
        fun setDiscountValue(retailPrice: Float, sellingPrice: Float, tvDiscount: FontTextView) =
            showSavingsText(retailPrice, sellingPrice, tvDiscount)

        fun setDiscountValueText(retailPrice: Float, sellingPrice: Float, tvDiscount: FontTextView) =
            showSavingsText(retailPrice, sellingPrice, tvDiscount)

        fun buildVariantMap(product: CartItem) = groupVariantsByOption(product)

        fun excludeProduct(products: List<CartItem>, productID: String) = excludeProductById(products, productID)

        fun hasContactForPriceTag(allTag: String) = hasMatchingTag(allTag)

        fun adjustDotsPosition(layoutParams: RelativeLayout.LayoutParams, view: View) =
            applySliderDotsPosition(layoutParams, view)

        /**
         * These three names all play the slide-in-right transition of overrideSlideInRight.
         */
        fun animateTransition(activity: Activity) = overrideSlideInRight(activity)

        fun prepareTransition(activity: Activity) = overrideSlideInRight(activity)

        fun pickMedia(activity: Activity) = overrideSlideInRight(activity)

        fun restartApp(context: Context) = restartSplashActivity(context)

        fun getCountryCode() = getStorefrontCountryCode()

        /**
         * isAuthError and isConnectionLostError both run the same 401 test as isUnauthorizedError.
         */
        fun isAuthError(error: Throwable) = isUnauthorizedError(error)

        fun isConnectionLostError(error: Throwable) = isUnauthorizedError(error)

        /** Only an unauthorized HTTP error carries a message meant for the customer. */
        fun shouldShowErrorMessage(error: GraphError.HttpError) = isUnauthorizedError(Throwable(error.message))

        fun isAccessTokenExpired() = isTokenExpired()

        fun setCurrentActivity(activity: Activity) {
            currentActivity = activity
        }

        /** Whether the customer went through the onboarding pages. */
        fun isOnboardingCompleted(): Boolean = DataStore.get("ONBOARDING COMPLETED", false) as Boolean

        /** The forced-update notice of a hard restriction; its OK button hands over to the listener. */
        fun showRestrictionDialog(activity: Activity, listener: RestrictionListener) =
            showAppUpdateDialogAction(activity, object : DialogAction {
                // OK on the update dialog calls the listener's onDismiss, and the dialog closes as
                // alert buttons do.
                override fun onAction() = listener.onDismiss()
            })
    }

    /**
     * The single callback that the dialog helpers invoke from their positive button.
     */
    interface DialogAction {
        fun onAction()
    }

    /** Callback of showRestrictionDialog: the customer closed the notice. */
    interface RestrictionListener {
        fun onDismiss()
    }

    /** Checks of variant titles and numbers, for Java callers. */
    object TextChecker {
        @JvmStatic
        fun isNumeric(input: String?): Boolean = AppUtils.isNumeric(input)

        /**
         * Case-insensitive comparison with the translated default title, one half of
         * isDefaultVariantTitle.
         */
        @JvmStatic
        fun isDefaultTitle(title: String): Boolean = title.equals(AppUtils.getDefaultVariantTitle(), ignoreCase = true)

        /**
         * The other half of isDefaultVariantTitle: AppConstants.DEFAULT, ignoring case.
         */
        @JvmStatic
        fun isDefaultLabel(title: String): Boolean = title.equals(AppConstants.DEFAULT, ignoreCase = true)
    }
}
