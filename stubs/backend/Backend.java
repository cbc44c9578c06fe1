// Stand-in for the store platform's own back end (AppConstants.BASE_API_URL) and the outside HTTP
// services the app calls directly: the IP-to-country lookup and the Shopify customer-account API.
// A small HTTP server on 127.0.0.1. Its tables live in memory, seeded from the class-path resource
// /seed/backend.json (stores, translations, home posts, domains, IP table, platform users, customer accounts) and
// from the shop section of /seed/catalogue.json (the storefront access token the Shopify stand-in
// accepts). Every answer is computed from the request and the state; errors are real 4xx answers
// with a JSON body {status: "failure", translationKey, message}.
//
// The storefront token is also served encrypted (the app turns it usable with helpers.EncryptionHelper):
// base64(iv + AES-256-CBC/PKCS5(token)), the key being SHA-256 of the STOREFRONT_TOKEN_KEY setting in
// the app's settings (src/main/assets/settings.json), with a fresh random iv for every answer.
//
// Endpoints:
//   GET  /v1/apps/{appId}/store-data?launchType=&campaignId=   the store's config (404 unknown app)
//   GET  /v1/translations?language=                            the platform's common texts
//   GET  /v1/apps/{appId}/translations?language=               the store's texts (404 unknown app)
//   GET  /v1/apps/{appId}/storefront-token                     the storefront token, encrypted
//   GET  /v1/apps/{appId}/home-posts?page=                     the home posts, all or one page
//   GET  /v1/apps/by-domain?domain=                            the app id of a store domain (404)
//   POST /v1/login {email, password, appId}                    platform login (401 wrong credentials)
//   POST /v1/apps/{appId}/customers/sync {...}                 records a customer of the store
//   POST /v1/apps/{appId}/devices {deviceId, fcmToken, ...}    registers a device for push (400 no id or token)
//   POST /v1/apps/{appId}/wishlist {email, products[]}          adds products to a customer's wishlist
//   POST /api/2024-10/graphql.json (X-Shopify-Storefront-Access-Token)   the storefront's cartAttributesUpdate,
//        applied to the cart in the Shopify stand-in (401 for a wrong token)
//   GET  /products/{id or handle}.json?appid=                   the storefront's product JSON of a catalogue product, with
//        its minimum, whether the app's store has reviews of it, the platform's low-code web views and style tweaks (404)
//   POST /v1/one-click-checkout {appid, lineItems[], discountCode} a checkout for the lines; the
//        Authorization header is base64(HMAC-SHA256(endpoint URL, key = app id)) (401 otherwise)
//   GET  /ipinfo/json                                          country of the caller's IP (404 unknown)
//   POST /customer-account/oauth/token (form)                  refresh_token grant (400 invalid_grant)
//   POST /customer-account/graphql (Authorization: token)      the token owner's customer (401)
//   DELETE /v1/apps/{appId}/customers/{customerId}             deletes a platform user or synced customer (404)
//   GET  /v1/countries?language=                               ISO countries {code, name} named in the language
//   POST /v1/apps/{appId}/sessions/refresh {email}             starts or extends the customer's session (400 no e-mail)
//   POST /v1/apps/{appId}/sessions/logout {email}              ends the customer's session
//   POST /v1/apps/{appId}/social-login {provider, socialId, email, firstName, lastName}
//        finds the platform user by e-mail or creates one; the provider's id is kept (409 another id)
//   GET  /v1/apps/{appId}/orders?email=                        the customer's orders from the seed (400 no e-mail)
//   GET  /v1/apps/{appId}/qr-code?email=                       a QR code of the e-mail as a PNG data URI
//   POST /v4/priceTesting?appId= {appVersion, deviceModel, osVersion, ...}  registers a device: {deviceId, sessionToken}
//   PUT  /v4/priceTesting/{deviceId}?appId= (Authorization: session token) renews the session token (401 stale, 404)
//   POST /v1/apps/{appId}/otp {email, phone}                   sends a 6-digit login code: 201 {status: 201, validity}
//   POST /v1/apps/{appId}/otp/verify {email, otp, phone}       checks the code (401 wrong, 410 expired, 404 none asked);
//        answers {email, password, token}: the password of a platform user, else a multipass token for the e-mail
//        signed with the shop's secret
//   POST /v1/apps/{appId}/register {email, password, firstName, lastName, phone}  a platform user (409 e-mail taken)
//   GET  /v1/apps/{appId}/registration?email=                  the platform user's details (404 unknown)
//   GET  /v1/apps/{appId}/registration/status?email=           whether the e-mail is registered
//   GET  /v1/country-codes                                     phone regions with their dial codes
//   POST /v1/apps/{appId}/uploads {imageType, image (base64)}   stores a file: {key, imageUrl, size} (400 no image or
//        not jpg/png, 413 from 2 MB)
//   GET  /v1/uploads/{key}                                     a stored file: {key, imageType, size, image} (404)
//   GET  /v1/blynk/reservations?appId=&email=                  the customer's reservations not yet expired, each
//        with its variant from the catalogue (productDetail), and the note attribute naming them (noteAttr)
//   POST /v1/blynk/analytics/{event|checkout-clicked|make-payment|remove-cart} {appId, videoId, email, ...}
//        records a live-show event: {eventId, type, count of that type for the video} (404 unknown app)
//   GET  /v1/apps/{appId}/replays/{videoId}                    a recorded live show (404 unknown)
//   GET  /v1/apps/{appId}/replays/{videoId}/collection?category=&startTime=  the products it shows from
//        startTime (ms into the video) on, of the category ("" or "all": every one), with title and price
//   GET  /v1/apps/{appId}/reels?page=&query=                   a page of the reels whose title holds the query,
//        with the total that match
//   GET  /v1/blynk/reservations/{id}                           one reservation (404 unknown, 410 expired)
//   POST /v1/blynk/reservations/claim {reservationId, email, appId}  claims a reservation held for the
//        customer (403 another customer's, 409 claimed already, 410 expired)
//   POST /v1/blynk/checkout {productIds, email, appId, cartKey, checkoutId}  checks out reserved products:
//        the ids still reserved for the customer, and whether the cart's checkout is the one on record
//        (statusCode 204 in the body when none is left unclaimed)
//   POST /v1/razorpay/checkout?appId= {amount, checkoutId, name, currency, contact, lineItems[], total, email}
//        a Razorpay order for the lines (amount = sum of price x quantity): {htmlContent}, its pay page (400 no lines)
//   POST /api/shop-flo-checkoutv2 {lineItems[{id, quantity, linePrice{subTotal, discounts[]}}], discounts[]}
//        a ShopFlo checkout (total = sum of (unit subTotal - unit discounts) x quantity - cart discounts):
//        {status, checkoutUrl, message} (400 no lines)
//   GET  /checkout/shopflo/{id}                                a ShopFlo checkout: {id, total, lineItems} (404)
//   POST /v1/apps/{appId}/zipcodes/validate {countryCode, zipcode}  whether the store delivers to the postcode:
//        {zipcode, serviceable, message, data: [{available, message}]} (400 no postcode or not the country's format,
//        404 country not shipped to)
//   GET  /v1/apps/{appId}/customers/{customerId}/orders         the customer's orders, newest first
//   POST /v1/apps/{appId}/orders/{orderId}/reorder              a new cart with the order's lines:
//        {cartId, orderId, lineItems, totalPrice} (404 unknown order)
//   GET  /v1/apps/{appId}/products/{productId}                 the product (title from the catalogue) with its
//        questions and answers (404 unknown product)
//   POST /v1/apps/{appId}/products/{productId}/questions {email, name, question}  adds a question (400 empty)
//   POST /v1/apps/{appId}/answers/{answerId}/votes {productId, email, vote: up|down}  one vote per customer and
//        answer, a later vote replacing it: the product with its questions (404 unknown answer)
//   GET  /v1/apps/{appId}/products/{productId}/reviews?page=&cursor=  a page of the product's reviews (the cursor,
//        an offset, wins over the page): {reviews, total, averageRating, nextCursor}
//   GET  /v1/apps/{appId}/products/{productId}/reviews/{reviewId}  one review (404)
//   POST /v1/apps/{appId}/reviews/{reviewId}/votes {productId, email, vote: up|down}  one vote per customer and
//        review, a later vote replacing it: all the product's reviews (404 unknown review)
//   POST /v1/apps/{appId}/reviews {author, email, productId, reviewRating 1-5, reviewTitle, reviewMessage}
//        adds a review: all the product's reviews (400 rating out of range or no e-mail)
//   POST /v1/apps/{appId}/delivery/custom {selectedBarangay, cartTotal}  the area's fee (none from the free-delivery
//        value up) and pickup times (404 area not served)
//   GET  /v1/apps/{appId}/delivery/private/{serviceOption}      the service's fee and day slots from its lead time (404)
//   POST /v1/apps/{appId}/route-product {subtotal, currency}    the shipping-protection premium, a share of the subtotal
//   POST /v1/apps/{appId}/delivery/custom/checkout {serviceOption, selectedBarangay, date, pickuptime}  books the
//        delivery: {deliveryId, fee} (400 past date or unknown time, 404 area not served)
//   POST /v1/apps/{appId}/discounts/stack {lineItems[{price, quantity}], discountCodes[]}  applies the catalogue's
//        codes one after the other: {subtotal, discountTotal, total, applied} (404 unknown code)
//   POST /customer-account/graphql, query customer { orders }: the token owner's orders from the orders table, newest first
//   POST /customer-account/graphql, mutation customerAddressCreate / customerAddressUpdate {address[, addressId]}:
//        saves one of the token owner's addresses: {customerAddress {id}}, or a userErrors entry (unknown id, no address1)
//   POST /v1/apps/{appId}/orders/availability {lineItems[{variantId, quantity}]}  each line against the catalogue's
//        stock: {available, lineItems[{variantId, quantity, quantityAvailable, available}]} (404 unknown variant)
//   GET  /v1/apps/{appId}/countries?language=                  the countries the store ships to (its postcode table): {countries}
//   POST /customer-account/logout (form id_token_hint)        ends the customer's sign-in: their access tokens stop (400)
//   POST /customer-account/graphql, mutation customerAddressDelete {addressId}: deletes one of the token
//        owner's addresses: {deletedAddressId}, or a userErrors entry when the owner has no such address
//   DELETE /v1/apps/{appId}/wishlist/{productId}?email=        takes a product off a customer's wishlist (404 not on it)
//   GET  /v1/apps/{appId}/notifications?firstOpenTime=         notifications sent after that time (ms) (400 not a time)
//   GET  /v1/apps/{appId}/customers/{customerId}/store-credits  the customer's store-credit balance
//   POST /v1/apps/{appId}/customers/{customerId}/store-credits/retrieve {amount}  takes the amount off the balance
//        as a one-time discount code, also made a discount code of the Shopify stand-in (400 not positive, 409 more than the balance)
//   GET  /v1/apps/{appId}/rewards?email=                       the rewards, each redeemable when the points cover it
//   GET  /v1/apps/{appId}/rewards/points?email=                the customer's points and birthdate
//   POST /v1/apps/{appId}/rewards/{ruleId}/redeem {email}      spends the reward's cost for a discount code (404, 409 too few)
//   POST /v1/apps/{appId}/rewards/earn, or /points/earn {email, ruleType}  earns the points of that earning rule:
//        {points (the balance)}; a rule that doesn't repeat (a review or a question does) earns once (404, 409)
//   POST /v1/apps/{appId}/rewards/birthdate {email, birthdate} keeps the birthdate (yyyy-MM-dd, 400 otherwise)
//   GET  /products.json[?vendor=]                              the storefront's products (of the vendor), in the storefront's JSON form
//   GET  /collections/{handle}/products.json                   the products of one of the catalogue's collections (404)
//   POST /subscribe_backtostock_alert?appid= {variant_id, product_id, email, alert_type: "email"}  records an e-mail alert
//        for a sold-out variant: {status, message} (400 bad e-mail or type, 404 unknown variant, 409 in stock)
//   GET  /v3/cross-sell?appid&pagetype&productid&deviceid[&customerid]&cartproductids&language_code  the products the
//        cross-sell table offers with the product, less it and the cart's: {widget: false, products} (400 no product id)
//   POST /v4/cross-sell/eventapi?appid= {eventtype, productid, ...}  records a cross-sell event; the Authorization header
//        is base64(HMAC-SHA256(path and query, key = app id)) (401 otherwise, 400 no eventtype or productid)
//   The store data carries the store's relatedProducts (ids in its seed) as storefront product JSON.
//   GET  /v4/shopify/emiPaymentGateway?appid=&amount=&languageCode= (Authorization: base64(HMAC-SHA256(path and query,
//        key = app id)))  the store's pay-later offer for the amount: {status, text, replaceText, price, img, popUpImage},
//        the instalment from the plan of the emi table that the amount reaches (400 bad amount, 401 bad signature, 404 no offer
//        or below every plan)
//   POST /v1/apps/{appId}/contact-for-price {product_id, name, email, message}  records a price request for a
//        product: {status, message} (400 bad e-mail, 404 unknown product)
//   The preview app's admin endpoints (/v1/admin/...) are listed with their block at the end.
//
// Switches for tests: setStoreActive, setMaintenance, setLaunchingSoon, setForcedUpdate,
// setHardRestriction, setSoftRestriction, setLockedStore, setFeature, setPageFlag, setGeo; stop() and start()
// take it down and up; reset() reloads the seed. main() runs it standalone on the port of the settings' BASE_API_URL.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.shopify.buy3.internal.StorefrontStore;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
import java.util.Locale;
import java.util.TreeSet;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Backend {
    static final String SETTINGS = "src/main/assets/settings.json";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final int port;
    private final String tokenKey;
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    private JsonObject stores;
    private JsonObject domains;
    private JsonObject translations;
    private JsonObject homePosts;
    private JsonArray geo;
    private JsonArray users;
    private JsonObject customerAccounts;
    /** Orders by appId: {email, orderID, orderNumber, orderDate, orderStatus, totalPrice}. */
    private JsonObject orders;
    /** Customer sessions by appId and e-mail: expiry (ms). */
    private final Map<String, Long> sessions = new LinkedHashMap<>();
    static final long SESSION_LIFETIME_MS = 30L * 24 * 60 * 60 * 1000;
    /** Price-testing devices by appId and device id: the registration and the current session token. */
    private final Map<String, JsonObject> priceTestingDevices = new LinkedHashMap<>();
    /** Login codes by appId and e-mail (or phone): code and expiry (ms). */
    private final Map<String, Object[]> otps = new LinkedHashMap<>();
    static final int OTP_VALIDITY_SECONDS = 300;
    private String multipassSecret;
    /** Notifications by appId: {id, title, message, sentAt (ms)}. */
    private JsonObject notifications;
    /** Store credit: currency and balances by appId, then customer id. */
    private JsonObject storeCredits;
    /** Loyalty: rules by appId ({id, kind: earn|redeem, ruleType, title, points}), members by appId and e-mail. */
    private JsonObject loyalty;
    private String storefrontToken;
    /** Customer-account access tokens handed out: token to customer record and expiry (ms). */
    private final Map<String, Object[]> accessTokens = new HashMap<>();
    /** Launches seen by the store-data endpoint: appId, launchType, campaignId, sessionId. */
    private final List<String[]> launches = new ArrayList<>();
    /** Customers recorded by the sync endpoint, by appId and customer id. */
    private final Map<String, JsonObject> syncedCustomers = new LinkedHashMap<>();
    /** Devices registered for push, by appId and device id. */
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    /** Wishlists by appId and customer e-mail: product id to variant id. */
    private final Map<String, Map<String, String>> wishlists = new LinkedHashMap<>();

    public Backend(int port) {
        this.port = port;
        this.tokenKey = settings().get("STOREFRONT_TOKEN_KEY").getAsString();
        reset();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0])
                : URI.create(settings().get("BASE_API_URL").getAsString()).getPort();
        new Backend(port).start();
        System.out.println("back-end stand-in listening on http://127.0.0.1:" + port);
    }

    // ------------------------------------------------------------------ life cycle and switches

    public synchronized Backend start() throws IOException {
        if (server != null) return this;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
    }

    /** Forgets every change and every token, and reloads the seed. */
    public synchronized void reset() {
        JsonObject seed = readResource("/seed/backend.json");
        stores = seed.getAsJsonObject("stores");
        domains = seed.getAsJsonObject("domains");
        translations = seed.getAsJsonObject("translations");
        homePosts = seed.getAsJsonObject("homePosts");
        geo = seed.getAsJsonArray("geo");
        users = seed.getAsJsonArray("users");
        customerAccounts = seed.getAsJsonObject("customerAccounts");
        orders = seed.getAsJsonObject("orders");
        sessions.clear();
        priceTestingDevices.clear();
        otps.clear();
        notifications = seed.getAsJsonObject("notifications");
        storeCredits = seed.getAsJsonObject("storeCredits");
        loyalty = seed.getAsJsonObject("loyalty");
        multipassSecret = readResource("/seed/catalogue.json").getAsJsonObject("shop").get("multipassSecret").getAsString();
        storefrontToken = readResource("/seed/catalogue.json").getAsJsonObject("shop")
                .get("storefrontAccessToken").getAsString();
        accessTokens.clear();
        launches.clear();
        syncedCustomers.clear();
        devices.clear();
        wishlists.clear();
        stockAlerts.clear();
        crossSells = seed.getAsJsonObject("crossSell");
        crossSellEvents.clear();
        resetViewModelTables(seed);
        resetLiveShoppingTables(seed);
        resetAdminTables(seed);
    }

    public synchronized void setStoreActive(String appId, boolean active) {
        store(appId).addProperty("active", active);
    }

    public synchronized void setMaintenance(String appId, boolean on) {
        store(appId).addProperty("maintenance", on);
    }

    public synchronized void setLaunchingSoon(String appId, boolean on) {
        store(appId).addProperty("launchingSoon", on);
    }

    /** Forced update on for app versions below minVersion; minVersion 0 switches it off. */
    public synchronized void setForcedUpdate(String appId, int minVersion) {
        JsonObject forced = addon(appId).getAsJsonObject("forcedupdate");
        forced.addProperty("enabled", minVersion > 0);
        forced.addProperty("minVersion", minVersion);
    }

    public synchronized void setHardRestriction(String appId, boolean on) {
        addon(appId).getAsJsonObject("restrictShopifySdkCall").getAsJsonObject("android")
                .addProperty("hardRestriction", on);
    }

    public synchronized void setSoftRestriction(String appId, boolean on) {
        addon(appId).getAsJsonObject("restrictShopifySdkCall").getAsJsonObject("android")
                .addProperty("softRestriction", on);
    }

    /** Locks the whole store with the message shown on the lock screen, or unlocks it (null). */
    public synchronized void setLockedStore(String appId, String message) {
        JsonObject locked = addon(appId).getAsJsonObject("lockedRoutes");
        JsonArray routes = new JsonArray();
        if (message != null) {
            JsonObject route = new JsonObject();
            route.addProperty("route", "/");
            route.addProperty("message", message);
            routes.add(route);
        }
        locked.addProperty("entireStore", message != null);
        locked.add("routes", routes);
    }

    /** One of the store's settings: a switch, a number, a text or an object. */
    public synchronized void setFeature(String appId, String name, Object value) {
        store(appId).getAsJsonObject("features").add(name, new Gson().toJsonTree(value));
    }

    /** The product page's one-click checkout: its provider and its URL template. */
    public synchronized void setOccConfig(String appId, String provider, String url) {
        addon(appId).getAsJsonObject("occ_config").addProperty("provider", provider);
        addon(appId).getAsJsonObject("occ_config").addProperty("url", url);
    }

    /** A flag of one of the store's pages, e.g. the product page's "deliveryPromise". */
    public synchronized void setPageFlag(String appId, String page, String flag, boolean on) {
        store(appId).getAsJsonObject("pages").getAsJsonObject(page).getAsJsonObject("flags").addProperty(flag, on);
    }

    public synchronized void setGeo(String ip, String country) {
        for (JsonElement e : geo) {
            if (e.getAsJsonObject().get("ip").getAsString().equals(ip)) {
                e.getAsJsonObject().addProperty("country", country);
                return;
            }
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("ip", ip);
        entry.addProperty("country", country);
        geo.add(entry);
    }

    /** The launches the store-data endpoint has seen, oldest first: {appId, launchType, campaignId, sessionId}. */
    public synchronized List<String[]> launches() {
        return new ArrayList<>(launches);
    }

    /** The registration a device sent last, or null when it has none. */
    public synchronized JsonObject device(String appId, String deviceId) {
        JsonObject device = devices.get(appId + " " + deviceId);
        return device == null ? null : device.deepCopy();
    }

    /** The wishlist of a store's customer: product id to variant id. */
    public synchronized Map<String, String> wishlist(String appId, String email) {
        return new LinkedHashMap<>(wishlists.getOrDefault(appId + " " + email, Map.of()));
    }

    /** When the customer's session ends (ms), or null when it has none. */
    public synchronized Long sessionExpiry(String appId, String email) {
        return sessions.get(appId + " " + email.toLowerCase());
    }

    /** The login code last sent to the e-mail (or phone), as the customer would read it; null when none. */
    public synchronized String otp(String appId, String emailOrPhone) {
        Object[] held = otps.get(appId + " " + emailOrPhone.toLowerCase());
        return held == null ? null : (String) held[0];
    }

    /** The plain storefront token, as the Shopify stand-in accepts it. */
    public String storefrontToken() {
        return storefrontToken;
    }

    public int port() {
        return port;
    }

    // ------------------------------------------------------------------ routing

    private interface Route {
        Answer answer(Matcher path, Map<String, String> query, String body, HttpExchange exchange);
    }

    private static final class Answer {
        final int status;
        final JsonElement body;

        Answer(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    private final Map<String, Route> routes = new LinkedHashMap<>();

    {
        routes.put("GET /v1/apps/by-domain", (m, q, b, x) -> appByDomain(q));
        routes.put("GET /v1/apps/([^/]+)/store-data", (m, q, b, x) -> storeData(m.group(1), q));
        routes.put("GET /v1/translations", (m, q, b, x) -> commonTranslations(q));
        routes.put("GET /v1/apps/([^/]+)/translations", (m, q, b, x) -> storeTranslations(m.group(1), q));
        routes.put("GET /v1/apps/([^/]+)/home-posts", (m, q, b, x) -> posts(m.group(1), q));
        routes.put("GET /v1/apps/([^/]+)/storefront-token", (m, q, b, x) -> encryptedToken(m.group(1)));
        routes.put("POST /v1/login", (m, q, b, x) -> login(json(b)));
        routes.put("POST /v1/apps/([^/]+)/customers/sync", (m, q, b, x) -> syncCustomer(m.group(1), json(b)));
        routes.put("POST /v1/apps/([^/]+)/devices", (m, q, b, x) -> registerDevice(m.group(1), json(b)));
        routes.put("POST /v1/apps/([^/]+)/wishlist", (m, q, b, x) -> addToWishlist(m.group(1), json(b)));
        // Every body posted here is answered as cartAttributesUpdate in this stub, whatever
        // operation its query names; Shopify's Storefront API runs the query or mutation the body
        // holds.
        routes.put("POST /api/2024-10/graphql.json", (m, q, b, x) ->
                cartAttributesUpdate(x.getRequestHeaders().getFirst("X-Shopify-Storefront-Access-Token"), json(b)));
        routes.put("POST /v1/one-click-checkout",
                (m, q, b, x) -> oneClickCheckout(x.getRequestHeaders().getFirst("Authorization"), json(b)));
        routes.put("GET /ipinfo/json", (m, q, b, x) -> ipInfo(x.getRemoteAddress().getAddress().getHostAddress()));
        routes.put("POST /customer-account/oauth/token", (m, q, b, x) -> oauthToken(form(b)));
        routes.put("POST /customer-account/graphql",
                (m, q, b, x) -> customerQuery(x.getRequestHeaders().getFirst("Authorization")));
        // The product lists' wishlist removal.
        routes.put("DELETE /v1/apps/([^/]+)/wishlist/([^/]+)", (m, q, b, x) -> removeFromWishlist(m.group(1), m.group(2), q));
    }

    private Answer removeFromWishlist(String appId, String productId, Map<String, String> query) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        String email = query.getOrDefault("email", "");
        if (email.isEmpty()) return failure(400, "email_required", "The customer's e-mail is missing");
        Map<String, String> wishlist = wishlists.getOrDefault(appId + " " + email, new LinkedHashMap<>());
        if (wishlist.remove(productId) == null) return failure(404, "not_in_wishlist", "The product is not on the wishlist");
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("count", wishlist.size());
        return new Answer(200, answer);
    }

    {
        routes.put("DELETE /v1/apps/([^/]+)/customers/([^/]+)", (m, q, b, x) -> deleteCustomer(m.group(1), m.group(2)));
        routes.put("GET /v1/countries", (m, q, b, x) -> countries(q));
        routes.put("POST /v1/apps/([^/]+)/sessions/refresh", (m, q, b, x) -> refreshSession(m.group(1), json(b)));
        routes.put("POST /v1/apps/([^/]+)/sessions/logout", (m, q, b, x) -> logoutSession(m.group(1), json(b)));
        routes.put("POST /v1/apps/([^/]+)/social-login", (m, q, b, x) -> socialLogin(m.group(1), json(b)));
        routes.put("GET /v1/apps/([^/]+)/orders", (m, q, b, x) -> orders(m.group(1), q));
        routes.put("GET /v1/apps/([^/]+)/qr-code", (m, q, b, x) -> qrCode(m.group(1), q));
        routes.put("POST /v4/priceTesting", (m, q, b, x) -> registerPriceTesting(q.getOrDefault("appId", ""), json(b)));
        routes.put("PUT /v4/priceTesting/([^/]+)", (m, q, b, x) -> updatePriceTesting(q.getOrDefault("appId", ""),
                m.group(1), x.getRequestHeaders().getFirst("Authorization"), json(b)));
        routes.put("POST /v1/apps/([^/]+)/otp", (m, q, b, x) -> sendOtp(m.group(1), json(b)));
        routes.put("POST /v1/apps/([^/]+)/otp/verify", (m, q, b, x) -> verifyOtp(m.group(1), json(b)));
        routes.put("POST /v1/apps/([^/]+)/register", (m, q, b, x) -> register(m.group(1), json(b)));
        routes.put("GET /v1/apps/([^/]+)/registration", (m, q, b, x) -> registration(m.group(1), q));
        routes.put("GET /v1/apps/([^/]+)/registration/status", (m, q, b, x) -> registrationStatus(m.group(1), q));
        routes.put("GET /v1/country-codes", (m, q, b, x) -> countryCodes());
        routes.put("GET /v1/apps/([^/]+)/notifications", (m, q, b, x) -> notifications(m.group(1), q));
        routes.put("GET /v1/apps/([^/]+)/customers/([^/]+)/store-credits",
                (m, q, b, x) -> storeCredit(m.group(1), m.group(2), null));
        routes.put("POST /v1/apps/([^/]+)/customers/([^/]+)/store-credits/retrieve",
                (m, q, b, x) -> storeCredit(m.group(1), m.group(2), json(b)));
        routes.put("GET /v1/apps/([^/]+)/rewards", (m, q, b, x) -> rewards(m.group(1), q.getOrDefault("email", "")));
        routes.put("GET /v1/apps/([^/]+)/rewards/points", (m, q, b, x) -> points(m.group(1), q.getOrDefault("email", "")));
        routes.put("POST /v1/apps/([^/]+)/rewards/(\\d+)/redeem", (m, q, b, x) -> redeem(m.group(1), m.group(2), json(b)));
        routes.put("POST /v1/apps/([^/]+)/(?:rewards|points)/earn", (m, q, b, x) -> earn(m.group(1), json(b)));
        routes.put("POST /v1/apps/([^/]+)/rewards/birthdate", (m, q, b, x) -> birthdate(m.group(1), json(b)));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            answer = route(exchange, body);
        } catch (IllegalArgumentException e) {
            answer = failure(400, "bad_request", e.getMessage());
        } catch (RuntimeException e) {
            answer = failure(500, "server_error", String.valueOf(e));
        }
        byte[] bytes = GSON.toJson(answer.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Answer route(HttpExchange exchange, String body) {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        boolean pathKnown = false;
        for (Map.Entry<String, Route> r : routes.entrySet()) {
            String[] parts = r.getKey().split(" ", 2);
            Matcher m = Pattern.compile(parts[1]).matcher(path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!parts[0].equals(method)) continue;
            synchronized (this) {
                return r.getValue().answer(m, query, body, exchange);
            }
        }
        return pathKnown ? failure(405, "method_not_allowed", method + " is not allowed on " + path)
                : failure(404, "not_found", "No such endpoint: " + path);
    }

    // ------------------------------------------------------------------ answers

    private Answer storeData(String appId, Map<String, String> query) {
        JsonObject store = stores.getAsJsonObject(appId);
        if (store == null) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        String sessionId = UUID.randomUUID().toString();
        launches.add(new String[]{appId, query.getOrDefault("launchType", ""),
                query.getOrDefault("campaignId", ""), sessionId});

        JsonObject features = store.getAsJsonObject("features");
        boolean encrypted = features.has("isStoreFrontDecryptionEnabled")
                && features.get("isStoreFrontDecryptionEnabled").getAsBoolean();
        JsonObject data = new JsonObject();
        data.addProperty("appId", appId);
        data.addProperty("appName", store.get("appName").getAsString());
        data.addProperty("platform", store.get("platform").getAsString());
        data.addProperty("shopifyDomain", store.get("shopifyDomain").getAsString());
        data.addProperty("storeUrl", store.get("storeUrl").getAsString());
        // With decryption on, the token is only handed out encrypted, by the storefront-token endpoint.
        data.addProperty("storefrontAccessToken", encrypted ? "" : storefrontToken);
        data.addProperty("sessionId", sessionId);
        data.addProperty("launchType", query.getOrDefault("launchType", ""));
        JsonObject status = new JsonObject();
        status.addProperty("active", store.get("active").getAsBoolean());
        status.addProperty("maintenance", store.get("maintenance").getAsBoolean());
        status.addProperty("launchingSoon", store.get("launchingSoon").getAsBoolean());
        data.add("storeStatus", status);
        data.addProperty("defaultLanguage", store.get("defaultLanguage").getAsString());
        data.addProperty("splashLoadingTime", store.get("splashLoadingTime").getAsInt());
        data.addProperty("placeholderUrl", store.get("placeholderUrl").getAsString());
        data.add("features", features.deepCopy());
        data.add("multipleGeoLocation", store.get("multipleGeoLocation").deepCopy());
        data.add("webViewStoreSwitcher", store.get("webViewStoreSwitcher").deepCopy());
        data.add("addonConfig", store.get("addonConfig").deepCopy());
        if (store.has("pages")) data.add("pages", store.get("pages").deepCopy());
        if (store.has("relatedProducts")) data.add("relatedProducts", storefrontJsonOf(store.getAsJsonArray("relatedProducts"), Set.of()));

        return success(data);
    }

    private Answer commonTranslations(Map<String, String> query) {
        JsonObject byLanguage = translations.getAsJsonObject("common");
        return new Answer(200, texts(byLanguage, query.get("language"), "en"));
    }

    private Answer storeTranslations(String appId, Map<String, String> query) {
        JsonObject store = stores.getAsJsonObject(appId);
        if (store == null) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        JsonObject byLanguage = translations.getAsJsonObject("stores").getAsJsonObject(appId);
        if (byLanguage == null) byLanguage = new JsonObject();
        return new Answer(200, texts(byLanguage, query.get("language"), store.get("defaultLanguage").getAsString()));
    }

    /** The texts in the asked language, else in the fallback language; names the language served. */
    private static JsonObject texts(JsonObject byLanguage, String language, String fallback) {
        String served = language != null && byLanguage.has(language) ? language : fallback;
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("language", served);
        answer.add("data", byLanguage.has(served) ? byLanguage.get(served).deepCopy() : new JsonObject());
        return answer;
    }

    private Answer posts(String appId, Map<String, String> query) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        JsonArray all = homePosts.getAsJsonObject("stores").has(appId)
                ? homePosts.getAsJsonObject("stores").getAsJsonArray(appId) : new JsonArray();
        JsonArray page = new JsonArray();
        int number = 0;
        boolean more = false;
        if (query.containsKey("page")) {
            try {
                number = Integer.parseInt(query.get("page"));
            } catch (NumberFormatException e) {
                number = 0;
            }
            if (number < 1) return failure(400, "invalid_page", "Pages are numbered from 1");
            int size = homePosts.get("pageSize").getAsInt();
            for (int i = (number - 1) * size; i < Math.min(all.size(), number * size); i++) {
                page.add(all.get(i).deepCopy());
            }
            more = all.size() > number * size;
        } else {
            page = all.deepCopy();
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.add("data", page);
        if (number > 0) answer.addProperty("page", number);
        answer.addProperty("hasNextPage", more);
        return new Answer(200, answer);
    }

    private Answer encryptedToken(String appId) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        JsonObject data = new JsonObject();
        data.addProperty("token", encrypt(storefrontToken));
        return success(data);
    }

    private Answer appByDomain(Map<String, String> query) {
        String domain = query.get("domain");
        if (domain == null || domain.isEmpty()) return failure(400, "domain_required", "The domain is missing");
        JsonElement appId = domains.get(domain.toLowerCase());
        if (appId == null) return failure(404, "invalid_domain", "No store has the domain " + domain);
        JsonObject answer = new JsonObject();
        answer.addProperty("appId", appId.getAsString());
        return new Answer(200, answer);
    }

    private Answer login(JsonObject request) {
        String email = string(request, "email");
        String password = string(request, "password");
        String appId = string(request, "appId");
        if (email.isEmpty() || password.isEmpty() || appId.isEmpty()) {
            return failure(400, "login_fields_required", "E-mail, password and app id are required");
        }
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        for (JsonElement e : users) {
            JsonObject user = e.getAsJsonObject();
            if (user.get("appId").getAsString().equals(appId)
                    && user.get("email").getAsString().equalsIgnoreCase(email)) {
                if (!user.get("password").getAsString().equals(password)) break;
                JsonObject customer = new JsonObject();
                customer.addProperty("id", user.get("id").getAsString());
                customer.addProperty("email", user.get("email").getAsString());
                customer.addProperty("firstName", user.get("firstName").getAsString());
                customer.addProperty("lastName", user.get("lastName").getAsString());
                JsonObject answer = new JsonObject();
                answer.addProperty("status", "success");
                answer.add("customer", customer);
                return new Answer(200, answer);
            }
        }
        return failure(401, "invalid_credentials", "The e-mail or the password is wrong");
    }

    private Answer syncCustomer(String appId, JsonObject customer) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        String id = string(customer, "id");
        if (id.isEmpty()) return failure(400, "customer_id_required", "The customer id is missing");
        boolean known = syncedCustomers.containsKey(appId + " " + id);
        syncedCustomers.put(appId + " " + id, customer);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("created", !known);
        return new Answer(200, answer);
    }

    private Answer registerDevice(String appId, JsonObject device) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        String id = string(device, "deviceId");
        if (id.isEmpty()) return failure(400, "device_id_required", "The device id is missing");
        if (string(device, "fcmToken").isEmpty()) return failure(400, "push_token_required", "The push token is missing");
        boolean known = devices.containsKey(appId + " " + id);
        devices.put(appId + " " + id, device);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("created", !known);
        return new Answer(200, answer);
    }

    private Answer addToWishlist(String appId, JsonObject request) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        String email = string(request, "email");
        if (email.isEmpty()) return failure(400, "email_required", "The customer's e-mail is missing");
        Map<String, String> wishlist = wishlists.computeIfAbsent(appId + " " + email, k -> new LinkedHashMap<>());
        JsonArray products = request.has("products") ? request.getAsJsonArray("products") : new JsonArray();
        for (JsonElement e : products) {
            String productId = string(e.getAsJsonObject(), "productId");
            if (productId.isEmpty()) return failure(400, "product_id_required", "A product id is missing");
            wishlist.put(productId, string(e.getAsJsonObject(), "variantId"));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("count", wishlist.size());
        return new Answer(200, answer);
    }

    private Answer cartAttributesUpdate(String token, JsonObject request) {
        if (!storefrontToken.equals(token)) return failure(401, "invalid_token", "The storefront access token is wrong");
        JsonObject variables = request.has("variables") ? request.getAsJsonObject("variables") : new JsonObject();
        String cartId = string(variables, "cartId");
        Map<String, String> attributes = new LinkedHashMap<>();
        JsonArray given = variables.has("attributes") ? variables.getAsJsonArray("attributes") : new JsonArray();
        for (JsonElement e : given) {
            attributes.put(string(e.getAsJsonObject(), "key"), string(e.getAsJsonObject(), "value"));
        }
        JsonObject payload = new JsonObject();
        JsonArray userErrors = new JsonArray();
        if (StorefrontStore.get().updateCartAttributes(cartId, attributes)) {
            JsonObject cart = new JsonObject();
            cart.addProperty("id", cartId);
            payload.add("cart", cart);
        } else {
            JsonObject error = new JsonObject();
            error.addProperty("message", "The specified cart does not exist.");
            userErrors.add(error);
        }
        payload.add("userErrors", userErrors);
        JsonObject data = new JsonObject();
        data.add("cartAttributesUpdate", payload);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return new Answer(200, answer);
    }

    private Answer oneClickCheckout(String authorization, JsonObject request) {
        String appId = string(request, "appid");
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        String endpoint = "http://127.0.0.1:" + port + "/v1/one-click-checkout";
        if (authorization == null || !authorization.equals(signature(endpoint, appId))) {
            return failure(401, "invalid_signature", "The request's signature is wrong");
        }
        JsonArray lines = request.has("lineItems") ? request.getAsJsonArray("lineItems") : new JsonArray();
        if (lines.size() == 0) return failure(400, "line_items_required", "The checkout has no line items");
        StringBuilder url = new StringBuilder("http://127.0.0.1:" + port + "/checkouts/" + UUID.randomUUID() + "?");
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject();
            String variantId = new String(Base64.getDecoder().decode(string(line, "variantId")), StandardCharsets.UTF_8);
            url.append("variant=").append(variantId.substring(variantId.lastIndexOf('/') + 1))
                    .append("&qty=").append(line.get("quantity").getAsString()).append('&');
        }
        url.append("discount=").append(string(request, "discountCode"));
        JsonObject answer = new JsonObject();
        answer.addProperty("checkout_url", url.toString());
        return new Answer(200, answer);
    }

    private static String signature(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * In this stub, an address missing from the seed table gets a 404 "Wrong ip". ipinfo answers
     * any valid public address with its location and keeps that error for malformed addresses.
     */
    private Answer ipInfo(String ip) {
        for (JsonElement e : geo) {
            JsonObject entry = e.getAsJsonObject();
            if (entry.get("ip").getAsString().equals(ip)) return new Answer(200, entry.deepCopy());
        }
        JsonObject error = new JsonObject();
        error.addProperty("title", "Wrong ip");
        error.addProperty("message", "No country is known for " + ip);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        return new Answer(404, answer);
    }

    private Answer oauthToken(Map<String, String> form) {
        if (!"refresh_token".equals(form.get("grant_type"))) {
            return oauthError(400, "unsupported_grant_type");
        }
        if (!customerAccounts.get("clientId").getAsString().equals(form.get("client_id"))) {
            return oauthError(401, "invalid_client");
        }
        JsonObject customer = null;
        for (JsonElement e : customerAccounts.getAsJsonArray("customers")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("refreshToken").getAsString().equals(form.get("refresh_token"))) customer = c;
        }
        if (customer == null) return oauthError(400, "invalid_grant");
        // Refresh tokens rotate: the one used is spent.
        String refresh = "rt-" + UUID.randomUUID();
        customer.addProperty("refreshToken", refresh);
        long lifetime = customerAccounts.get("accessTokenLifetimeSeconds").getAsLong();
        String access = "shcat_" + UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(access, new Object[]{customer, System.currentTimeMillis() + lifetime * 1000});
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", access);
        answer.addProperty("expires_in", lifetime);
        answer.addProperty("refresh_token", refresh);
        answer.addProperty("id_token", "idt-" + customer.get("id").getAsString().replaceAll("\\D", ""));
        answer.addProperty("token_type", "Bearer");
        return new Answer(200, answer);
    }

    private Answer customerQuery(String authorization) {
        Object[] held = authorization == null ? null : accessTokens.get(authorization.replaceFirst("^Bearer ", ""));
        if (held == null || (long) held[1] < System.currentTimeMillis()) {
            JsonObject error = new JsonObject();
            error.addProperty("message", "Invalid or expired access token");
            JsonArray errors = new JsonArray();
            errors.add(error);
            JsonObject answer = new JsonObject();
            answer.add("errors", errors);
            return new Answer(401, answer);
        }
        JsonObject c = (JsonObject) held[0];
        JsonObject customer = new JsonObject();
        customer.addProperty("id", c.get("id").getAsString());
        customer.addProperty("firstName", c.get("firstName").getAsString());
        customer.addProperty("lastName", c.get("lastName").getAsString());
        JsonObject email = new JsonObject();
        email.addProperty("emailAddress", c.get("email").getAsString());
        customer.add("emailAddress", email);
        JsonObject phone = new JsonObject();
        phone.addProperty("phoneNumber", c.get("phone").getAsString());
        customer.add("phoneNumber", phone);
        JsonObject data = new JsonObject();
        data.add("customer", customer);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return new Answer(200, answer);
    }

    // ------------------------------------------------------------------ account, orders (account screens)

    private Answer deleteCustomer(String appId, String customerId) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        boolean deleted = syncedCustomers.remove(appId + " " + customerId) != null;
        for (int i = users.size() - 1; i >= 0; i--) {
            JsonObject user = users.get(i).getAsJsonObject();
            if (user.get("appId").getAsString().equals(appId) && user.get("id").getAsString().equals(customerId)) {
                users.remove(i);
                deleted = true;
            }
        }
        if (!deleted) return failure(404, "customer_not_found", "The store has no customer " + customerId);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("message", "The customer " + customerId + " is deleted");
        return new Answer(200, answer);
    }

    private Answer countries(Map<String, String> query) {
        Locale language = Locale.forLanguageTag(query.getOrDefault("language", "en"));
        JsonArray data = new JsonArray();
        for (String code : Locale.getISOCountries()) {
            JsonObject country = new JsonObject();
            country.addProperty("code", code);
            country.addProperty("name", new Locale("", code).getDisplayCountry(language));
            data.add(country);
        }
        return success(data);
    }

    private Answer refreshSession(String appId, JsonObject owner) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        String email = string(owner, "email").toLowerCase();
        if (email.isEmpty()) return failure(400, "email_required", "The customer's e-mail is missing");
        long expiry = System.currentTimeMillis() + SESSION_LIFETIME_MS;
        sessions.put(appId + " " + email, expiry);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("expiresAt", expiry);
        return new Answer(200, answer);
    }

    private Answer logoutSession(String appId, JsonObject owner) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        boolean ended = sessions.remove(appId + " " + string(owner, "email").toLowerCase()) != null;
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("ended", ended);
        return new Answer(200, answer);
    }

    private Answer socialLogin(String appId, JsonObject request) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        String provider = string(request, "provider");
        String socialId = string(request, "socialId");
        String email = string(request, "email");
        if (provider.isEmpty() || socialId.isEmpty() || email.isEmpty()) {
            return failure(400, "social_fields_required", "Provider, social id and e-mail are required");
        }
        JsonObject found = null;
        for (JsonElement e : users) {
            JsonObject user = e.getAsJsonObject();
            if (user.get("appId").getAsString().equals(appId) && user.get("email").getAsString().equalsIgnoreCase(email)) {
                found = user;
            }
        }
        boolean created = found == null;
        if (created) {
            found = new JsonObject();
            found.addProperty("appId", appId);
            found.addProperty("id", "u-" + UUID.randomUUID());
            found.addProperty("email", email);
            found.addProperty("password", "");
            found.addProperty("firstName", string(request, "firstName"));
            found.addProperty("lastName", string(request, "lastName"));
            users.add(found);
        }
        String known = string(found, provider + "Id");
        if (!known.isEmpty() && !known.equals(socialId)) {
            return failure(409, "social_id_mismatch", "The e-mail is linked to another " + provider + " account");
        }
        found.addProperty(provider + "Id", socialId);
        JsonObject customer = new JsonObject();
        customer.addProperty("id", found.get("id").getAsString());
        customer.addProperty("email", found.get("email").getAsString());
        customer.addProperty("firstName", found.get("firstName").getAsString());
        customer.addProperty("lastName", found.get("lastName").getAsString());
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("created", created);
        answer.add("customer", customer);
        return new Answer(200, answer);
    }

    private Answer orders(String appId, Map<String, String> query) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        String email = query.getOrDefault("email", "");
        if (email.isEmpty()) return failure(400, "email_required", "The customer's e-mail is missing");
        JsonArray mine = new JsonArray();
        JsonArray all = orders.has(appId) ? orders.getAsJsonArray(appId) : new JsonArray();
        for (JsonElement e : all) {
            JsonObject order = e.getAsJsonObject().deepCopy();
            if (!order.remove("email").getAsString().equalsIgnoreCase(email)) continue;
            mine.add(order);
        }
        return new Answer(200, mine);
    }

    private Answer qrCode(String appId, Map<String, String> query) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        String email = query.getOrDefault("email", "");
        if (email.isEmpty()) return failure(400, "email_required", "The customer's e-mail is missing");
        JsonObject data = new JsonObject();
        data.addProperty("image", "data:image/png;base64," + Base64.getEncoder().encodeToString(qrPng(email)));
        return success(data);
    }

    private static byte[] qrPng(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 256, 256);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Answer registerPriceTesting(String appId, JsonObject device) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        String deviceId = UUID.randomUUID().toString();
        device.addProperty("sessionToken", "pt-" + UUID.randomUUID());
        priceTestingDevices.put(appId + " " + deviceId, device);
        return priceTestingSession(deviceId, device);
    }

    private Answer updatePriceTesting(String appId, String deviceId, String token, JsonObject update) {
        JsonObject device = priceTestingDevices.get(appId + " " + deviceId);
        if (device == null) return failure(404, "device_not_found", "No device " + deviceId + " is registered");
        if (!device.get("sessionToken").getAsString().equals(token)) {
            return failure(401, "invalid_session", "The price-testing session token is stale");
        }
        device.addProperty("osVersion", string(update, "osVersion"));
        device.addProperty("sessionToken", "pt-" + UUID.randomUUID());
        return priceTestingSession(deviceId, device);
    }

    private static Answer priceTestingSession(String deviceId, JsonObject device) {
        JsonObject answer = new JsonObject();
        answer.addProperty("deviceId", deviceId);
        answer.addProperty("sessionToken", device.get("sessionToken").getAsString());
        return new Answer(200, answer);
    }

    private Answer sendOtp(String appId, JsonObject request) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        String key = otpKey(request);
        if (key.isEmpty()) return failure(400, "email_or_phone_required", "An e-mail or a phone number is required");
        String code = String.format("%06d", random.nextInt(1_000_000));
        otps.put(appId + " " + key, new Object[]{code, System.currentTimeMillis() + OTP_VALIDITY_SECONDS * 1000L});
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 201);
        answer.addProperty("validity", OTP_VALIDITY_SECONDS);
        return new Answer(201, answer);
    }

    private Answer verifyOtp(String appId, JsonObject request) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        Object[] held = otps.get(appId + " " + otpKey(request));
        if (held == null) return failure(404, "otp_not_requested", "No login code was sent");
        if ((long) held[1] < System.currentTimeMillis()) return failure(410, "otp_expired", "The login code has expired");
        if (!held[0].equals(string(request, "otp"))) return failure(401, "invalid_otp", "The login code is wrong");
        otps.remove(appId + " " + otpKey(request));
        String email = string(request, "email");
        // A customer registered with the platform signs in with the password it keeps; any other with multipass.
        JsonObject user = platformUser(appId, email);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("email", email);
        answer.addProperty("password", user == null ? "" : string(user, "password"));
        answer.addProperty("token", user == null ? multipass(email) : "");
        return new Answer(200, answer);
    }

    private static String otpKey(JsonObject request) {
        String email = string(request, "email");
        return (email.isEmpty() ? string(request, "phone") : email).toLowerCase();
    }

    /** Shopify's multipass token: base64url(iv + AES-128-CBC(json) + HMAC-SHA256), keys from SHA-256(secret). */
    private String multipass(String email) {
        try {
            byte[] keys = MessageDigest.getInstance("SHA-256").digest(multipassSecret.getBytes(StandardCharsets.UTF_8));
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            JsonObject customer = new JsonObject();
            customer.addProperty("email", email);
            customer.addProperty("created_at", java.time.Instant.now().toString());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keys, 0, 16, "AES"), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(GSON.toJson(customer).getBytes(StandardCharsets.UTF_8));
            byte[] signed = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, signed, 0, iv.length);
            System.arraycopy(sealed, 0, signed, iv.length, sealed.length);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(keys, 16, 16, "HmacSHA256"));
            byte[] signature = mac.doFinal(signed);
            byte[] token = new byte[signed.length + signature.length];
            System.arraycopy(signed, 0, token, 0, signed.length);
            System.arraycopy(signature, 0, token, signed.length, signature.length);
            return Base64.getUrlEncoder().encodeToString(token);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject platformUser(String appId, String email) {
        for (JsonElement e : users) {
            JsonObject user = e.getAsJsonObject();
            if (user.get("appId").getAsString().equals(appId) && user.get("email").getAsString().equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private Answer register(String appId, JsonObject request) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        String email = string(request, "email");
        if (email.isEmpty() || string(request, "password").isEmpty()) {
            return failure(400, "register_fields_required", "E-mail and password are required");
        }
        if (platformUser(appId, email) != null) return failure(409, "email_taken", "The e-mail is already registered");
        JsonObject user = new JsonObject();
        user.addProperty("appId", appId);
        user.addProperty("id", "u-" + UUID.randomUUID());
        for (String field : new String[]{"email", "password", "firstName", "lastName", "phone"}) {
            user.addProperty(field, string(request, field));
        }
        users.add(user);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.add("customer", publicUser(user));
        return new Answer(200, answer);
    }

    private Answer registration(String appId, Map<String, String> query) {
        JsonObject user = platformUser(appId, query.getOrDefault("email", ""));
        if (user == null) return failure(404, "customer_not_found", "No customer is registered with that e-mail");
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.add("customer", publicUser(user));
        return new Answer(200, answer);
    }

    private Answer registrationStatus(String appId, Map<String, String> query) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("registered", platformUser(appId, query.getOrDefault("email", "")) != null);
        return new Answer(200, answer);
    }

    private static JsonObject publicUser(JsonObject user) {
        JsonObject customer = new JsonObject();
        for (String field : new String[]{"id", "email", "firstName", "lastName", "phone"}) {
            customer.addProperty(field, string(user, field));
        }
        return customer;
    }

    private Answer countryCodes() {
        PhoneNumberUtil phones = PhoneNumberUtil.getInstance();
        JsonArray data = new JsonArray();
        for (String region : new TreeSet<>(phones.getSupportedRegions())) {
            JsonObject code = new JsonObject();
            code.addProperty("code", region);
            code.addProperty("dialCode", "+" + phones.getCountryCodeForRegion(region));
            data.add(code);
        }
        return success(data);
    }

    private Answer notifications(String appId, Map<String, String> query) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        long since;
        try {
            since = Long.parseLong(query.getOrDefault("firstOpenTime", ""));
        } catch (NumberFormatException e) {
            return failure(400, "invalid_first_open_time", "firstOpenTime must be a time in ms");
        }
        JsonArray sent = new JsonArray();
        JsonArray all = notifications.has(appId) ? notifications.getAsJsonArray(appId) : new JsonArray();
        for (JsonElement e : all) {
            if (e.getAsJsonObject().get("sentAt").getAsLong() > since) sent.add(e.deepCopy());
        }
        return success(sent);
    }

    /** The balance; with a retrieve request, first turns that amount into a discount code. */
    private Answer storeCredit(String appId, String customerId, JsonObject retrieve) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        JsonObject balances = storeCredits.getAsJsonObject("balances");
        if (!balances.has(appId)) balances.add(appId, new JsonObject());
        JsonObject ofStore = balances.getAsJsonObject(appId);
        double balance = ofStore.has(customerId) ? ofStore.get(customerId).getAsDouble() : 0;
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        if (retrieve != null) {
            double amount = retrieve.has("amount") ? retrieve.get("amount").getAsDouble() : 0;
            if (amount <= 0) return failure(400, "invalid_amount", "The amount must be above zero");
            if (amount > balance) return failure(409, "insufficient_credit", "The store credit is " + balance);
            balance -= amount;
            ofStore.addProperty(customerId, balance);
            String code = "CREDIT-" + UUID.randomUUID().toString().substring(0, 8).toUpperCase();
            StorefrontStore.get().addDiscountCode(code, java.math.BigDecimal.valueOf(amount));
            answer.addProperty("code", code);
            answer.addProperty("amount", amount);
        }
        answer.addProperty("balance", balance);
        answer.addProperty("currency", storeCredits.get("currency").getAsString());
        return new Answer(200, answer);
    }

    /** The loyalty member of the e-mail, made with no points on first use. */
    private JsonObject member(String appId, String email) {
        JsonObject members = loyalty.getAsJsonObject("members");
        if (!members.has(appId)) members.add(appId, new JsonObject());
        String key = email.toLowerCase();
        if (!members.getAsJsonObject(appId).has(key)) {
            JsonObject member = new JsonObject();
            member.addProperty("points", 0);
            member.add("earned", new JsonArray());
            members.getAsJsonObject(appId).add(key, member);
        }
        return members.getAsJsonObject(appId).getAsJsonObject(key);
    }

    private JsonObject rule(String appId, String field, String value, String kind) {
        JsonArray rules = loyalty.getAsJsonObject("rules").has(appId)
                ? loyalty.getAsJsonObject("rules").getAsJsonArray(appId) : new JsonArray();
        for (JsonElement e : rules) {
            JsonObject rule = e.getAsJsonObject();
            if (string(rule, "kind").equals(kind) && string(rule, field).equals(value)) return rule;
        }
        return null;
    }

    private Answer rewards(String appId, String email) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        if (email.isEmpty()) return failure(400, "email_required", "The customer's e-mail is missing");
        int points = member(appId, email).get("points").getAsInt();
        JsonArray rewards = new JsonArray();
        JsonArray rules = loyalty.getAsJsonObject("rules").has(appId)
                ? loyalty.getAsJsonObject("rules").getAsJsonArray(appId) : new JsonArray();
        for (JsonElement e : rules) {
            JsonObject rule = e.getAsJsonObject();
            if (!string(rule, "kind").equals("redeem")) continue;
            JsonObject reward = new JsonObject();
            reward.addProperty("id", rule.get("id").getAsInt());
            reward.addProperty("title", string(rule, "title"));
            reward.addProperty("cost", rule.get("points").getAsInt());
            reward.addProperty("redeemable", points >= rule.get("points").getAsInt());
            rewards.add(reward);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("points", points);
        answer.add("rewards", rewards);
        return new Answer(200, answer);
    }

    private Answer points(String appId, String email) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        if (email.isEmpty()) return failure(400, "email_required", "The customer's e-mail is missing");
        JsonObject member = member(appId, email);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("points", member.get("points").getAsInt());
        answer.addProperty("birthdate", member.has("birthdate") ? member.get("birthdate").getAsString() : null);
        return new Answer(200, answer);
    }

    private Answer redeem(String appId, String ruleId, JsonObject request) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        JsonObject rule = rule(appId, "id", ruleId, "redeem");
        if (rule == null) return failure(404, "rule_not_found", "The store has no reward " + ruleId);
        JsonObject member = member(appId, string(request, "email"));
        int points = member.get("points").getAsInt();
        int cost = rule.get("points").getAsInt();
        if (points < cost) return failure(409, "insufficient_points", "The reward needs " + cost + " points, the customer has " + points);
        member.addProperty("points", points - cost);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("points", points - cost);
        answer.addProperty("code", "REWARD-" + UUID.randomUUID().toString().substring(0, 8).toUpperCase());
        return new Answer(200, answer);
    }

    private Answer earn(String appId, JsonObject request) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        String ruleType = string(request, "ruleType");
        JsonObject rule = rule(appId, "ruleType", ruleType, "earn");
        if (rule == null) return failure(404, "rule_not_found", "The store has no earning rule " + ruleType);
        JsonObject member = member(appId, string(request, "email"));
        JsonArray earned = member.getAsJsonArray("earned");
        if (!rule.has("repeats") && earned.contains(new com.google.gson.JsonPrimitive(ruleType))) {
            return failure(409, "already_earned", "The points of " + ruleType + " were already earned");
        }
        earned.add(ruleType);
        int points = member.get("points").getAsInt() + rule.get("points").getAsInt();
        member.addProperty("points", points);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("points", points);
        return new Answer(200, answer);
    }

    private Answer birthdate(String appId, JsonObject request) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        String birthdate = string(request, "birthdate");
        try {
            java.time.LocalDate.parse(birthdate);
        } catch (java.time.format.DateTimeParseException e) {
            return failure(400, "invalid_birthdate", "The birthdate must be yyyy-MM-dd");
        }
        member(appId, string(request, "email")).addProperty("birthdate", birthdate);
        return points(appId, string(request, "email"));
    }

    // ------------------------------------------------------------------ helpers

    private String encrypt(String text) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(tokenKey.getBytes(StandardCharsets.UTF_8));
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject store(String appId) {
        JsonObject store = stores.getAsJsonObject(appId);
        if (store == null) throw new IllegalArgumentException("No store has the app id " + appId);
        return store;
    }

    private JsonObject addon(String appId) {
        return store(appId).getAsJsonObject("addonConfig");
    }

    private static Answer success(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.add("data", data);
        return new Answer(200, answer);
    }

    private static Answer failure(int status, String translationKey, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "failure");
        answer.addProperty("translationKey", translationKey);
        answer.addProperty("message", message);
        return new Answer(status, answer);
    }

    private static Answer oauthError(int status, String error) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", error);
        return new Answer(status, answer);
    }

    private static String string(JsonObject json, String name) {
        JsonElement e = json.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject json(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            if (!e.isJsonObject()) throw new IllegalArgumentException("The body is not a JSON object");
            return e.getAsJsonObject();
        } catch (com.google.gson.JsonParseException e) {
            throw new IllegalArgumentException("The body is not JSON");
        }
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return values;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            values.put(name, value);
        }
        return values;
    }

    private static JsonObject readResource(String name) {
        try (InputStream in = Backend.class.getResourceAsStream(name)) {
            if (in == null) throw new IllegalStateException("class-path resource " + name + " is missing");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("can't read " + name, e);
        }
    }

    private static JsonObject settings() {
        try {
            return JsonParser.parseString(Files.readString(Path.of(SETTINGS))).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("can't read the app's settings " + Path.of(SETTINGS).toAbsolutePath(), e);
        }
    }

    // ------------------------------------------------------------------ view models' endpoints (vm2)

    /** Files uploaded, by key: {appId, imageType, size, image}. */
    private final Map<String, JsonObject> uploads = new LinkedHashMap<>();
    /** Live-show reservations by id: {reservationId, appId, email, productId, variantId, quantity, expiresAt, claimed}. */
    private final Map<String, JsonObject> reservations = new LinkedHashMap<>();
    /** The checkout on record for a customer's reserved products, by appId and e-mail. */
    private final Map<String, String> reservedCheckouts = new HashMap<>();
    /** One-click orders and checkouts by id: Razorpay orders and ShopFlo checkouts. */
    private final Map<String, JsonObject> oneClickOrders = new LinkedHashMap<>();
    /** Serviceable postcodes by appId and country: {pattern, serviceable: [[from, to]]}. */
    private JsonObject zipcodes;
    /** Customers' orders, and the carts made by reordering one, by id. */
    private final Map<String, JsonObject> customerOrders = new LinkedHashMap<>();
    private final Map<String, JsonObject> reorderCarts = new LinkedHashMap<>();
    /** Products' questions by appId and product id; votes by answer id and voter. */
    private JsonObject questions;
    private JsonArray catalogueProducts;
    /** The catalogue's collections {handle, title, products (handles)}; low-code customisations by product id. */
    private JsonArray collections;
    private JsonObject productCustomizations;
    private final Map<String, String> votes = new HashMap<>();
    /** Products' reviews by appId and product id, with their votes. */
    private JsonObject reviews;
    private int reviewPageSize;
    /** Delivery rules by appId; custom deliveries booked; the catalogue's discount codes. */
    private JsonObject deliveryRules;
    private final Map<String, JsonObject> customDeliveries = new LinkedHashMap<>();
    private JsonArray discountCodes;

    private void resetViewModelTables(JsonObject seed) {
        uploads.clear();
        reservations.clear();
        reservedCheckouts.clear();
        oneClickOrders.clear();
        zipcodes = seed.getAsJsonObject("zipcodes");
        customerOrders.clear();
        for (JsonElement e : seed.getAsJsonArray("customerOrders")) customerOrders.put(string(e.getAsJsonObject(), "orderID"), e.getAsJsonObject());
        reorderCarts.clear();
        questions = seed.getAsJsonObject("questions");
        JsonObject catalogue = readResource("/seed/catalogue.json");
        catalogueProducts = catalogue.getAsJsonArray("products");
        votes.clear();
        reviews = seed.getAsJsonObject("reviews").getAsJsonObject("stores");
        reviewPageSize = seed.getAsJsonObject("reviews").get("pageSize").getAsInt();
        deliveryRules = seed.getAsJsonObject("delivery");
        customDeliveries.clear();
        discountCodes = catalogue.getAsJsonArray("discountCodes");
        collections = catalogue.getAsJsonArray("collections");
        productCustomizations = seed.getAsJsonObject("productCustomizations");
        emiOffers = seed.getAsJsonObject("emi");
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("reservations")) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            r.addProperty("expiresAt", now + r.remove("expiresInMinutes").getAsLong() * 60_000);
            r.addProperty("claimed", false);
            reservations.put(string(r, "reservationId"), r);
        }
    }

    // The storefront's product JSON (its /products/{handle}.json), which the product page reads.
    {
        routes.put("GET /products/([^/]+)\\.json", (m, q, b, x) -> storefrontProduct(q.getOrDefault("appid", ""), m.group(1)));
    }

    {
        routes.put("POST /v1/apps/([^/]+)/uploads", (m, q, b, x) -> upload(m.group(1), json(b)));
        routes.put("GET /v1/uploads/([^/]+)", (m, q, b, x) -> uploaded(m.group(1)));
        routes.put("GET /v1/blynk/reservations", (m, q, b, x) -> reservationsOf(q.get("appId"), q.get("email")));
        routes.put("GET /v1/blynk/reservations/([^/]+)", (m, q, b, x) -> reservationDetails(m.group(1)));
        routes.put("POST /v1/blynk/reservations/claim", (m, q, b, x) -> claimReservation(json(b)));
        routes.put("POST /v1/blynk/checkout", (m, q, b, x) -> checkoutReserved(json(b)));
        routes.put("POST /v1/razorpay/checkout", (m, q, b, x) -> razorpayOrder(q.get("appId"), json(b)));
        routes.put("POST /api/shop-flo-checkoutv2", (m, q, b, x) -> shopFloCheckout(json(b)));
        routes.put("GET /checkout/shopflo/([^/]+)", (m, q, b, x) -> shopFloCheckoutPage(m.group(1)));
        routes.put("POST /v1/apps/([^/]+)/zipcodes/validate", (m, q, b, x) -> validateZipcode(m.group(1), json(b)));
        routes.put("GET /v1/apps/([^/]+)/customers/([^/]+)/orders",
                (m, q, b, x) -> customerOrders(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8)));
        routes.put("POST /v1/apps/([^/]+)/orders/([^/]+)/reorder", (m, q, b, x) -> reorder(m.group(1), m.group(2)));
        routes.put("GET /v1/apps/([^/]+)/products/([^/]+)", (m, q, b, x) -> productWithQuestions(m.group(1), m.group(2)));
        routes.put("POST /v1/apps/([^/]+)/products/([^/]+)/questions", (m, q, b, x) -> askQuestion(m.group(1), m.group(2), json(b)));
        routes.put("POST /v1/apps/([^/]+)/answers/([0-9]+)/votes", (m, q, b, x) -> voteAnswer(m.group(1), Integer.parseInt(m.group(2)), json(b)));
        routes.put("GET /v1/apps/([^/]+)/products/([^/]+)/reviews", (m, q, b, x) -> reviewPage(m.group(1), m.group(2), q));
        routes.put("GET /v1/apps/([^/]+)/products/([^/]+)/reviews/([^/]+)", (m, q, b, x) -> review(m.group(1), m.group(2), m.group(3)));
        routes.put("POST /v1/apps/([^/]+)/reviews/([^/]+)/votes", (m, q, b, x) -> voteReview(m.group(1), m.group(2), json(b)));
        routes.put("POST /v1/apps/([^/]+)/reviews", (m, q, b, x) -> submitReview(m.group(1), json(b)));
        routes.put("POST /v1/apps/([^/]+)/delivery/custom", (m, q, b, x) -> customDelivery(m.group(1), json(b)));
        routes.put("GET /v1/apps/([^/]+)/delivery/private/([^/]+)", (m, q, b, x) -> privateDelivery(m.group(1), m.group(2)));
        routes.put("POST /v1/apps/([^/]+)/route-product", (m, q, b, x) -> routeProduct(m.group(1), json(b)));
        routes.put("POST /v1/apps/([^/]+)/delivery/custom/checkout", (m, q, b, x) -> checkoutCustomDelivery(m.group(1), json(b)));
        routes.put("POST /v1/apps/([^/]+)/discounts/stack", (m, q, b, x) -> stackDiscount(m.group(1), json(b)));
        // The customer-account GraphQL route also answers the address deletion its query names.
        Route customerGraphql = routes.get("POST /customer-account/graphql");
        routes.put("POST /customer-account/graphql", (m, q, b, x) -> b.contains("customerAddressDelete")
                ? deleteCustomerAddress(x.getRequestHeaders().getFirst("Authorization"), json(b))
                : customerGraphql.answer(m, q, b, x));
        // The storefront's product lists.
        routes.put("GET /products.json", (m, q, b, x) -> q.containsKey("vendor") ? vendorProducts(q.get("vendor")) : storefrontProducts(null));
        routes.put("GET /collections/([^/]+)/products.json", (m, q, b, x) -> storefrontProducts(m.group(1)));
    }

    /** The storefront's products of one vendor. */
    private Answer vendorProducts(String vendor) {
        JsonArray products = new JsonArray();
        for (JsonElement e : catalogueProducts) {
            if (string(e.getAsJsonObject(), "vendor").equals(vendor)) products.add(storefrontJson(e.getAsJsonObject()));
        }
        JsonObject answer = new JsonObject();
        answer.add("products", products);
        return new Answer(200, answer);
    }

    /** The catalogue's products, or those of the collection with that handle, as the storefront lists them. */
    private Answer storefrontProducts(String collection) {
        JsonArray handles = null;
        if (collection != null) {
            for (JsonElement c : collections) {
                if (string(c.getAsJsonObject(), "handle").equals(collection)) handles = c.getAsJsonObject().getAsJsonArray("products");
            }
            if (handles == null) return failure(404, "collection_not_found", "No collection has the handle " + collection);
        }
        JsonArray products = new JsonArray();
        for (JsonElement e : catalogueProducts) {
            JsonObject p = e.getAsJsonObject();
            if (handles == null || handles.contains(p.get("handle"))) products.add(storefrontJson(p));
        }
        JsonObject answer = new JsonObject();
        answer.add("products", products);
        return new Answer(200, answer);
    }

    /**
     * A catalogue product in the storefront's product JSON: {id, title, handle, vendor, body_html, product_type,
     * tags, published_at, options [{name, values}], images [{id, src, variant_ids}], image, variants [{id, title,
     * price, sku, compare_at_price, option1…, inventory_management, inventory_policy, inventory_quantity}]}.
     */
    private JsonObject storefrontJson(JsonObject p) {
        JsonObject product = new JsonObject();
        for (String key : new String[]{"id", "title", "handle", "vendor"}) product.add(key, p.get(key));
        product.addProperty("body_html", string(p, "description"));
        product.addProperty("product_type", string(p, "productType"));
        List<String> tags = new ArrayList<>();
        for (JsonElement t : p.getAsJsonArray("tags")) tags.add(t.getAsString());
        product.addProperty("tags", String.join(", ", tags));
        // In this stub every product gets the same fixed published_at, whereas Shopify's product
        // JSON carries each product's own publication time.
        product.addProperty("published_at", "2024-01-01T00:00:00Z");
        // The store's web form for the product's chosen variants (the product page's custom webview form).
        if (p.has("customFormWebviews")) product.add("custom_form_webviews", p.get("customFormWebviews"));
        JsonArray images = new JsonArray();
        int imageId = 1;
        for (JsonElement i : p.getAsJsonArray("images")) {
            JsonObject image = new JsonObject();
            image.addProperty("id", imageId++);
            image.addProperty("src", string(i.getAsJsonObject(), "url"));
            // Always empty in this stub; Shopify lists the ids of the variants that use each
            // image.
            image.add("variant_ids", new JsonArray());
            images.add(image);
        }
        product.add("images", images);
        if (images.size() > 0) product.add("image", images.get(0).deepCopy());
        product.add("options", p.getAsJsonArray("options").deepCopy());
        JsonArray variants = new JsonArray();
        for (JsonElement v : p.getAsJsonArray("variants")) {
            JsonObject from = v.getAsJsonObject();
            JsonObject variant = new JsonObject();
            for (String key : new String[]{"id", "title", "price", "sku"}) variant.add(key, from.get(key));
            variant.add("compare_at_price", from.has("compareAtPrice") ? from.get("compareAtPrice") : JsonNull.INSTANCE);
            JsonArray selected = from.getAsJsonArray("selectedOptions");
            for (int i = 0; i < selected.size(); i++) {
                variant.addProperty("option" + (i + 1), string(selected.get(i).getAsJsonObject(), "value"));
            }
            variant.addProperty("inventory_management", "shopify");
            variant.addProperty("inventory_policy", "deny");
            variant.addProperty("inventory_quantity", from.get("availableForSale").getAsBoolean()
                    ? from.get("quantityAvailable").getAsInt() : 0);
            variants.add(variant);
        }
        product.add("variants", variants);
        return product;
    }

    /**
     * The platform's low-code customisation of a product (seed "productCustomizations", by product id), added to
     * its product JSON as the platform sends it: web views per slot ("webviews", or "customization.elements")
     * and style tweaks ("customization.tweaks").
     */
    private void addLowCode(JsonObject product, String productId) {
        JsonObject custom = productCustomizations.getAsJsonObject(productId);
        if (custom != null) for (String key : custom.keySet()) product.add(key, custom.get(key).deepCopy());
    }

    /** Makes a reservation expire this many minutes from now (a past time when negative). */
    public synchronized void setReservationExpiresIn(String reservationId, long minutes) {
        reservations.get(reservationId).addProperty("expiresAt", System.currentTimeMillis() + minutes * 60_000);
    }

    private boolean expired(JsonObject reservation) {
        return reservation.get("expiresAt").getAsLong() < System.currentTimeMillis();
    }

    private Answer reservationsOf(String appId, String email) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        JsonArray reserved = new JsonArray();
        for (JsonObject r : reservations.values()) {
            if (string(r, "appId").equals(appId) && string(r, "email").equals(email) && !expired(r)) reserved.add(withProductDetail(r));
        }
        JsonObject data = new JsonObject();
        data.add("reserved", reserved);
        data.add("noteAttr", reservationNote(reserved));
        return success(data);
    }

    private Answer reservationDetails(String id) {
        JsonObject r = reservations.get(id);
        if (r == null) return failure(404, "reservation_not_found", "No reservation has the id " + id);
        if (expired(r)) return failure(410, "reservation_expired", "The reservation has expired");
        return success(r.deepCopy());
    }

    private Answer claimReservation(JsonObject request) {
        JsonObject r = reservations.get(string(request, "reservationId"));
        if (r == null || !string(r, "appId").equals(string(request, "appId")))
            return failure(404, "reservation_not_found", "No reservation has the id " + string(request, "reservationId"));
        if (!string(r, "email").equals(string(request, "email")))
            return failure(403, "reservation_not_yours", "The reservation is held for another customer");
        if (expired(r)) return failure(410, "reservation_expired", "The reservation has expired");
        if (r.get("claimed").getAsBoolean()) return failure(409, "reservation_claimed", "The reservation is claimed already");
        r.addProperty("claimed", true);
        return success(r.deepCopy());
    }

    private Answer checkoutReserved(JsonObject request) {
        String appId = string(request, "appId");
        String email = string(request, "email");
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        JsonArray ids = new JsonArray();
        for (String id : string(request, "productIds").split(",")) {
            JsonObject r = reservations.get(id.trim());
            if (r != null && string(r, "appId").equals(appId) && string(r, "email").equals(email) && !expired(r)
                    && !r.get("claimed").getAsBoolean()) ids.add(id.trim());
        }
        JsonObject answer = new JsonObject();
        if (ids.size() == 0) {
            answer.addProperty("status", "failure");
            answer.addProperty("statusCode", 204);
            answer.addProperty("message", "None of the products is reserved any more");
            return new Answer(200, answer);
        }
        String sent = string(request, "checkoutId");
        String onRecord = reservedCheckouts.get(appId + " " + email);
        String checkoutId = sent.isEmpty() ? (onRecord != null ? onRecord : "checkout-" + UUID.randomUUID()) : sent;
        reservedCheckouts.put(appId + " " + email, checkoutId);
        JsonObject checkoutData = new JsonObject();
        checkoutData.add("checkoutReserveIds", ids);
        checkoutData.addProperty("checkoutId", checkoutId);
        JsonObject data = new JsonObject();
        data.addProperty("isSameCheckout", onRecord != null && onRecord.equals(sent));
        data.add("checkoutData", checkoutData);
        answer.addProperty("status", "success");
        answer.addProperty("statusCode", 200);
        answer.addProperty("message", ids.size() + " reserved products checked out");
        answer.add("data", data);
        return new Answer(200, answer);
    }

    private static double number(JsonObject json, String name) {
        String value = string(json, name);
        return value.isEmpty() ? 0 : Double.parseDouble(value);
    }

    private Answer razorpayOrder(String appId, JsonObject request) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        JsonArray lines = request.has("lineItems") ? request.getAsJsonArray("lineItems") : new JsonArray();
        if (lines.size() == 0) return failure(400, "line_items_required", "The order has no line items");
        double amount = 0;
        StringBuilder rows = new StringBuilder();
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject();
            double lineAmount = number(line, "price") * number(line, "quantity");
            amount += lineAmount;
            rows.append("<tr><td>").append(string(line, "name")).append("</td><td>").append(string(line, "quantity"))
                    .append("</td><td>").append(String.format(Locale.ROOT, "%.2f", lineAmount)).append("</td></tr>");
        }
        String id = "order_" + UUID.randomUUID().toString().replace("-", "").substring(0, 14);
        JsonObject order = new JsonObject();
        order.addProperty("id", id);
        order.addProperty("appId", appId);
        order.addProperty("amount", amount);
        order.addProperty("currency", string(request, "currency"));
        order.addProperty("email", string(request, "email"));
        oneClickOrders.put(id, order);
        JsonObject answer = new JsonObject();
        answer.addProperty("htmlContent", "<html><body><h1>Order " + id + "</h1><table>" + rows
                + "</table><p id=\"amount\">" + string(request, "currency") + " " + String.format(Locale.ROOT, "%.2f", amount)
                + "</p></body></html>");
        return new Answer(200, answer);
    }

    private Answer shopFloCheckout(JsonObject request) {
        JsonArray lines = request.has("lineItems") ? request.getAsJsonArray("lineItems") : new JsonArray();
        if (lines.size() == 0) return failure(400, "line_items_required", "The checkout has no line items");
        double total = 0;
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject();
            JsonObject price = line.has("linePrice") ? line.getAsJsonObject("linePrice") : new JsonObject();
            double unit = number(price, "subTotal");
            if (price.has("discounts")) {
                for (JsonElement d : price.getAsJsonArray("discounts")) unit -= number(d.getAsJsonObject(), "amount");
            }
            total += unit * number(line, "quantity");
        }
        if (request.has("discounts")) {
            for (JsonElement d : request.getAsJsonArray("discounts")) total -= number(d.getAsJsonObject(), "amount");
        }
        String id = "sf-" + UUID.randomUUID();
        JsonObject checkout = new JsonObject();
        checkout.addProperty("id", id);
        checkout.addProperty("total", Math.max(total, 0));
        checkout.add("lineItems", lines.deepCopy());
        oneClickOrders.put(id, checkout);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("checkoutUrl", "http://127.0.0.1:" + port + "/checkout/shopflo/" + id);
        answer.addProperty("message", "Checkout created");
        return new Answer(200, answer);
    }

    private Answer shopFloCheckoutPage(String id) {
        JsonObject checkout = oneClickOrders.get(id);
        if (checkout == null) return failure(404, "checkout_not_found", "No checkout has the id " + id);
        return new Answer(200, checkout.deepCopy());
    }

    private Answer validateZipcode(String appId, JsonObject request) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        String country = string(request, "countryCode").toUpperCase();
        String zipcode = string(request, "zipcode").trim();
        if (zipcode.isEmpty()) return failure(400, "zipcode_required", "The postcode is missing");
        JsonObject rules = zipcodes.has(appId) ? zipcodes.getAsJsonObject(appId).getAsJsonObject(country) : null;
        if (rules == null) return failure(404, "country_not_shipped", "The store does not ship to " + country);
        if (!zipcode.matches(string(rules, "pattern")))
            return failure(400, "invalid_zipcode", zipcode + " is not a postcode of " + country);
        boolean serviceable = false;
        for (JsonElement range : rules.getAsJsonArray("serviceable")) {
            JsonArray r = range.getAsJsonArray();
            if (zipcode.compareTo(r.get(0).getAsString()) >= 0 && zipcode.compareTo(r.get(1).getAsString()) <= 0) serviceable = true;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("zipcode", zipcode);
        answer.addProperty("serviceable", serviceable);
        answer.addProperty("message", serviceable ? "Delivery is available" : "Delivery is not available");
        // The same as the rows of a product page's delivery check.
        JsonObject row = new JsonObject();
        row.addProperty("available", serviceable);
        row.addProperty("message", string(answer, "message"));
        JsonArray rows = new JsonArray();
        rows.add(row);
        answer.add("data", rows);
        return new Answer(200, answer);
    }

    private Answer customerOrders(String appId, String customerId) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : customerOrders.values()) {
            // The customer's id in any form (numeric, or its global id) names the same customer.
            if (string(o, "appId").equals(appId) && string(o, "customerId").replaceAll("\\D", "").equals(customerId.replaceAll("\\D", ""))) found.add(o);
        }
        found.sort((a, b) -> string(b, "orderDate").compareTo(string(a, "orderDate")));
        JsonArray answer = new JsonArray();
        for (JsonObject o : found) answer.add(o.deepCopy());
        return new Answer(200, answer);
    }

    private Answer reorder(String appId, String orderId) {
        JsonObject order = customerOrders.get(orderId);
        if (order == null || !string(order, "appId").equals(appId))
            return failure(404, "order_not_found", "No order has the id " + orderId);
        double total = 0;
        for (JsonElement e : order.getAsJsonArray("orderedItems")) {
            total += number(e.getAsJsonObject(), "sellingPrice") * number(e.getAsJsonObject(), "quantity");
        }
        String cartId = "cart-" + UUID.randomUUID();
        JsonObject cart = new JsonObject();
        cart.addProperty("status", "success");
        cart.addProperty("cartId", cartId);
        cart.addProperty("orderId", orderId);
        cart.add("lineItems", order.getAsJsonArray("orderedItems").deepCopy());
        cart.addProperty("totalPrice", total);
        reorderCarts.put(cartId, cart);
        return new Answer(200, cart.deepCopy());
    }

    private JsonArray questionsOf(String appId, String productId) {
        JsonObject store = questions.has(appId) ? questions.getAsJsonObject(appId) : new JsonObject();
        if (!questions.has(appId)) questions.add(appId, store);
        if (!store.has(productId)) store.add(productId, new JsonArray());
        return store.getAsJsonArray(productId);
    }

    /**
     * A catalogue product, found by id or handle, in the storefront's product JSON (storefrontJson) with its
     * minimum quantity and whether the asking app's store shows reviews (its productReviewsEnabled setting):
     * {"product": {…}}; 404 for an unknown product.
     */
    private Answer storefrontProduct(String appId, String idOrHandle) {
        for (JsonElement e : catalogueProducts) {
            JsonObject p = e.getAsJsonObject();
            if (!string(p, "id").equals(idOrHandle) && !string(p, "handle").equals(idOrHandle)) continue;
            JsonObject product = storefrontJson(p);
            product.add("min", p.get("minimumQuantity"));
            JsonElement reviewsOn = stores.has(appId) ? store(appId).getAsJsonObject("features").get("productReviewsEnabled") : null;
            product.addProperty("showReviews", reviewsOn != null && reviewsOn.getAsBoolean());
            addLowCode(product, string(p, "id"));
            JsonObject answer = new JsonObject();
            answer.add("product", product);
            return new Answer(200, answer);
        }
        return failure(404, "product_not_found", "No product has the id or handle " + idOrHandle);
    }

    private Answer productWithQuestions(String appId, String productId) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        JsonObject product = null;
        for (JsonElement e : catalogueProducts) {
            if (string(e.getAsJsonObject(), "id").equals(productId)) product = e.getAsJsonObject();
        }
        if (product == null) return failure(404, "product_not_found", "No product has the id " + productId);
        JsonObject data = new JsonObject();
        data.addProperty("productId", productId);
        data.addProperty("title", string(product, "title"));
        data.add("questions", questionsOf(appId, productId).deepCopy());
        return success(data);
    }

    private Answer askQuestion(String appId, String productId, JsonObject request) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        String text = string(request, "question").trim();
        if (text.isEmpty()) return failure(400, "question_required", "The question is empty");
        JsonArray list = questionsOf(appId, productId);
        int id = 1;
        for (Map.Entry<String, JsonElement> p : questions.getAsJsonObject(appId).entrySet()) {
            for (JsonElement e : p.getValue().getAsJsonArray()) id = Math.max(id, e.getAsJsonObject().get("id").getAsInt() + 1);
        }
        JsonObject question = new JsonObject();
        question.addProperty("id", id);
        question.addProperty("question", text);
        question.addProperty("name", string(request, "name"));
        question.add("answers", new JsonArray());
        list.add(question);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.add("question", question.deepCopy());
        return new Answer(200, answer);
    }

    private Answer voteAnswer(String appId, int answerId, JsonObject request) {
        String productId = string(request, "productId");
        String vote = string(request, "vote");
        if (!vote.equals("up") && !vote.equals("down")) return failure(400, "invalid_vote", "A vote is up or down");
        for (JsonElement q : questionsOf(appId, productId)) {
            for (JsonElement a : q.getAsJsonObject().getAsJsonArray("answers")) {
                JsonObject answer = a.getAsJsonObject();
                if (answer.get("id").getAsInt() != answerId) continue;
                String earlier = votes.put(appId + " " + answerId + " " + string(request, "email"), vote);
                if (earlier != null) answer.addProperty(earlier + "votes", answer.get(earlier + "votes").getAsInt() - 1);
                answer.addProperty(vote + "votes", answer.get(vote + "votes").getAsInt() + 1);
                return productWithQuestions(appId, productId);
            }
        }
        return failure(404, "answer_not_found", "No answer has the id " + answerId);
    }

    private JsonArray reviewsOf(String appId, String productId) {
        if (!reviews.has(appId)) reviews.add(appId, new JsonObject());
        JsonObject store = reviews.getAsJsonObject(appId);
        if (!store.has(productId)) store.add(productId, new JsonArray());
        return store.getAsJsonArray(productId);
    }

    private Answer reviewList(JsonArray all, int from, int count) {
        JsonArray page = new JsonArray();
        double sum = 0;
        for (int i = 0; i < all.size(); i++) {
            JsonObject r = all.get(i).getAsJsonObject();
            sum += r.get("rating").getAsInt();
            if (i >= from && i < from + count) page.add(withVotes(r));
        }
        JsonObject data = new JsonObject();
        data.add("reviews", page);
        data.addProperty("total", all.size());
        data.addProperty("averageRating", all.size() == 0 ? 0 : sum / all.size());
        if (from + count < all.size()) data.addProperty("nextCursor", String.valueOf(from + count));
        return success(data);
    }

    private JsonObject withVotes(JsonObject review) {
        JsonObject r = review.deepCopy();
        if (!r.has("upvotes")) r.addProperty("upvotes", 0);
        if (!r.has("downvotes")) r.addProperty("downvotes", 0);
        return r;
    }

    private Answer reviewPage(String appId, String productId, Map<String, String> query) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        String cursor = query.getOrDefault("cursor", "");
        int page = query.getOrDefault("page", "").isEmpty() ? 1 : Integer.parseInt(query.get("page"));
        int from = cursor.isEmpty() ? (page - 1) * reviewPageSize : Integer.parseInt(cursor);
        return reviewList(reviewsOf(appId, productId), from, reviewPageSize);
    }

    private Answer review(String appId, String productId, String reviewId) {
        for (JsonElement e : reviewsOf(appId, productId)) {
            if (!string(e.getAsJsonObject(), "id").equals(reviewId)) continue;
            return success(withVotes(e.getAsJsonObject()));
        }
        return failure(404, "review_not_found", "No review has the id " + reviewId);
    }

    private Answer voteReview(String appId, String reviewId, JsonObject request) {
        String vote = string(request, "vote");
        if (!vote.equals("up") && !vote.equals("down")) return failure(400, "invalid_vote", "A vote is up or down");
        JsonArray all = reviewsOf(appId, string(request, "productId"));
        for (JsonElement e : all) {
            JsonObject r = e.getAsJsonObject();
            if (!string(r, "id").equals(reviewId)) continue;
            JsonObject counted = withVotes(r);
            r.add("upvotes", counted.get("upvotes"));
            r.add("downvotes", counted.get("downvotes"));
            String earlier = votes.put(appId + " review " + reviewId + " " + string(request, "email"), vote);
            if (earlier != null) r.addProperty(earlier + "votes", r.get(earlier + "votes").getAsInt() - 1);
            r.addProperty(vote + "votes", r.get(vote + "votes").getAsInt() + 1);
            return reviewList(all, 0, all.size());
        }
        return failure(404, "review_not_found", "No review has the id " + reviewId);
    }

    private Answer submitReview(String appId, JsonObject request) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        int rating = (int) number(request, "reviewRating");
        if (rating < 1 || rating > 5) return failure(400, "invalid_rating", "The rating is from 1 to 5");
        if (string(request, "email").isEmpty()) return failure(400, "email_required", "The reviewer's e-mail is missing");
        JsonArray all = reviewsOf(appId, string(request, "productId"));
        JsonObject r = new JsonObject();
        r.addProperty("id", "r-" + UUID.randomUUID());
        r.addProperty("author", string(request, "author"));
        r.addProperty("rating", rating);
        r.addProperty("title", string(request, "reviewTitle"));
        r.addProperty("message", string(request, "reviewMessage"));
        all.add(r);
        return reviewList(all, 0, all.size());
    }

    private JsonObject deliveryRules(String appId) {
        if (!deliveryRules.has(appId)) throw new IllegalArgumentException("The store " + appId + " has no delivery rules");
        return deliveryRules.getAsJsonObject(appId);
    }

    private Answer customDelivery(String appId, JsonObject request) {
        JsonObject rules = deliveryRules(appId);
        String area = string(request, "selectedBarangay");
        if (!rules.getAsJsonObject("areas").has(area)) return failure(404, "area_not_served", "No delivery to " + area);
        boolean free = number(request, "cartTotal") >= rules.get("freeAbove").getAsDouble();
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("area", area);
        answer.addProperty("fee", free ? 0 : rules.getAsJsonObject("areas").get(area).getAsDouble());
        answer.add("pickupTimes", rules.getAsJsonArray("pickupTimes").deepCopy());
        return new Answer(200, answer);
    }

    private Answer privateDelivery(String appId, String serviceOption) {
        JsonObject rules = deliveryRules(appId);
        JsonObject option = rules.getAsJsonObject("privateOptions").getAsJsonObject(serviceOption);
        if (option == null) return failure(404, "service_not_found", "No delivery service is called " + serviceOption);
        JsonArray slots = new JsonArray();
        java.time.LocalDate first = java.time.LocalDate.now().plusDays(option.get("leadDays").getAsInt());
        for (int i = 0; i < rules.get("slotDays").getAsInt(); i++) {
            JsonObject slot = new JsonObject();
            slot.addProperty("date", first.plusDays(i).toString());
            slot.add("times", rules.getAsJsonArray("pickupTimes").deepCopy());
            slots.add(slot);
        }
        JsonObject data = new JsonObject();
        data.addProperty("serviceOption", serviceOption);
        data.addProperty("fee", option.get("fee").getAsDouble());
        data.add("slots", slots);
        return success(data);
    }

    private Answer routeProduct(String appId, JsonObject request) {
        double subtotal = number(request, "subtotal");
        if (subtotal <= 0) return failure(400, "subtotal_required", "The cart subtotal is missing");
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("premium", Math.round(subtotal * deliveryRules(appId).get("routePercent").getAsDouble()) / 100.0);
        answer.addProperty("currency", string(request, "currency"));
        return new Answer(200, answer);
    }

    private Answer checkoutCustomDelivery(String appId, JsonObject request) {
        JsonObject rules = deliveryRules(appId);
        String area = string(request, "selectedBarangay");
        if (!rules.getAsJsonObject("areas").has(area)) return failure(404, "area_not_served", "No delivery to " + area);
        java.time.LocalDate date;
        try {
            date = java.time.LocalDate.parse(string(request, "date"));
        } catch (java.time.format.DateTimeParseException e) {
            return failure(400, "invalid_date", "The delivery date is not a date");
        }
        if (date.isBefore(java.time.LocalDate.now())) return failure(400, "date_in_past", "The delivery date has passed");
        if (!rules.getAsJsonArray("pickupTimes").contains(new com.google.gson.JsonPrimitive(string(request, "pickuptime"))))
            return failure(400, "invalid_pickup_time", "No pickup at " + string(request, "pickuptime"));
        String id = "delivery-" + UUID.randomUUID();
        JsonObject booking = request.deepCopy();
        booking.addProperty("deliveryId", id);
        booking.addProperty("fee", rules.getAsJsonObject("areas").get(area).getAsDouble());
        customDeliveries.put(id, booking);
        JsonObject answer = booking.deepCopy();
        answer.addProperty("status", "success");
        return new Answer(200, answer);
    }

    private Answer stackDiscount(String appId, JsonObject request) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        double subtotal = 0;
        for (JsonElement e : request.getAsJsonArray("lineItems")) {
            subtotal += number(e.getAsJsonObject(), "price") * number(e.getAsJsonObject(), "quantity");
        }
        double total = subtotal;
        JsonArray applied = new JsonArray();
        for (JsonElement c : request.getAsJsonArray("discountCodes")) {
            JsonObject code = null;
            for (JsonElement d : discountCodes) {
                if (string(d.getAsJsonObject(), "code").equalsIgnoreCase(c.getAsString())) code = d.getAsJsonObject();
            }
            if (code == null) return failure(404, "discount_not_found", "No discount code " + c.getAsString());
            double value = number(code, "value");
            double amount = Math.min(total, string(code, "type").equals("percentage") ? total * value / 100 : value);
            total -= amount;
            JsonObject a = new JsonObject();
            a.addProperty("code", string(code, "code"));
            a.addProperty("amount", amount);
            applied.add(a);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("subtotal", subtotal);
        answer.addProperty("discountTotal", subtotal - total);
        answer.addProperty("total", total);
        answer.add("applied", applied);
        return new Answer(200, answer);
    }

    private Answer deleteCustomerAddress(String authorization, JsonObject request) {
        Object[] held = authorization == null ? null : accessTokens.get(authorization.replaceFirst("^Bearer ", ""));
        if (held == null || (long) held[1] < System.currentTimeMillis()) return customerQuery(authorization);
        JsonObject customer = (JsonObject) held[0];
        JsonObject variables = request.has("variables") ? request.getAsJsonObject("variables") : new JsonObject();
        String addressId = string(variables, "addressId");
        JsonArray addresses = customer.has("addresses") ? customer.getAsJsonArray("addresses") : new JsonArray();
        JsonObject result = new JsonObject();
        JsonArray userErrors = new JsonArray();
        if (addresses.remove(new com.google.gson.JsonPrimitive(addressId))) {
            result.addProperty("deletedAddressId", addressId);
        } else {
            result.add("deletedAddressId", com.google.gson.JsonNull.INSTANCE);
            JsonObject error = new JsonObject();
            JsonArray field = new JsonArray();
            field.add("addressId");
            error.add("field", field);
            error.addProperty("message", "Address does not exist");
            userErrors.add(error);
        }
        result.add("userErrors", userErrors);
        JsonObject data = new JsonObject();
        data.add("customerAddressDelete", result);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return new Answer(200, answer);
    }

    private Answer upload(String appId, JsonObject request) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(string(request, "image"));
        } catch (IllegalArgumentException e) {
            return failure(400, "invalid_image", "The image is not base64");
        }
        if (bytes.length == 0) return failure(400, "image_required", "The image is missing");
        if (!string(request, "imageType").matches("jpe?g|png")) return failure(400, "invalid_image_type", "Only jpg and png images are taken");
        if (bytes.length >= 2 * 1024 * 1024) return failure(413, "image_too_large", "The image is 2 MB or more");
        String key = UUID.randomUUID().toString();
        JsonObject file = new JsonObject();
        file.addProperty("key", key);
        file.addProperty("appId", appId);
        file.addProperty("imageType", string(request, "imageType"));
        file.addProperty("size", bytes.length);
        file.addProperty("image", Base64.getEncoder().encodeToString(bytes));
        uploads.put(key, file);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("key", key);
        answer.addProperty("imageUrl", "http://127.0.0.1:" + port + "/v1/uploads/" + key);
        answer.addProperty("size", bytes.length);
        return new Answer(200, answer);
    }

    private Answer uploaded(String key) {
        JsonObject file = uploads.get(key);
        if (file == null) return failure(404, "upload_not_found", "No file has the key " + key);
        return new Answer(200, file.deepCopy());
    }

    // ------------------------------------------------------------------ the live-shopping screen

    /** A reservation with its variant as the reserved-cart tab lists it, from the catalogue. */
    private JsonObject withProductDetail(JsonObject reservation) {
        JsonObject r = reservation.deepCopy();
        String productId = string(r, "productId"), variantId = string(r, "variantId");
        for (JsonElement p : catalogueProducts) {
            JsonObject product = p.getAsJsonObject();
            if (!productId.endsWith("/" + string(product, "id"))) continue;
            for (JsonElement v : product.getAsJsonArray("variants")) {
                JsonObject variant = v.getAsJsonObject();
                if (!variantId.endsWith("/" + string(variant, "id"))) continue;
                JsonObject detail = new JsonObject();
                detail.addProperty("productId", productId);
                detail.addProperty("productTitle", string(product, "title"));
                JsonArray images = product.getAsJsonArray("images");
                detail.addProperty("image", images == null || images.size() == 0 ? "" : string(images.get(0).getAsJsonObject(), "url"));
                detail.addProperty("sellingPrice", string(variant, "price"));
                detail.addProperty("retailPrice", string(variant, string(variant, "compareAtPrice").isEmpty() ? "price" : "compareAtPrice"));
                detail.addProperty("variantId", variantId);
                detail.addProperty("variantTitle", string(variant, "title"));
                detail.addProperty("campaignId", string(r, "campaignId"));
                detail.addProperty("sku", string(variant, "sku"));
                detail.addProperty("quantity", r.get("quantity").getAsInt());
                r.add("productDetail", detail);
            }
        }
        return r;
    }

    /** The cart attribute that ties a checkout to the reservations it holds: their ids. */
    private static JsonObject reservationNote(JsonArray reserved) {
        StringBuilder ids = new StringBuilder();
        for (JsonElement r : reserved) ids.append(ids.length() == 0 ? "" : ",").append(string(r.getAsJsonObject(), "reservationId"));
        JsonObject note = new JsonObject();
        note.addProperty("key", "_reservation_ids");
        note.addProperty("value", ids.toString());
        return note;
    }

    /** Live-show analytics events in the order they came: {type, eventId, appId, videoId, ...}. */
    private final List<JsonObject> blynkEvents = new ArrayList<>();
    /** Recorded live shows by appId: {videoId, title, videoUrl, durationMs, products: [{productId, category, shownAt}]}. */
    private JsonObject replays;
    /** Reels by appId, and how many a page holds. */
    private JsonObject reels;
    private int reelsPageSize;

    private void resetLiveShoppingTables(JsonObject seed) {
        blynkEvents.clear();
        replays = seed.getAsJsonObject("replays");
        reels = seed.getAsJsonObject("reels").getAsJsonObject("stores");
        reelsPageSize = seed.getAsJsonObject("reels").get("pageSize").getAsInt();
    }

    {
        routes.put("POST /v1/blynk/analytics/([a-z-]+)", (m, q, b, x) -> blynkEvent(m.group(1), json(b)));
        routes.put("GET /v1/apps/([^/]+)/replays/([^/]+)", (m, q, b, x) -> replayVideo(m.group(1), m.group(2)));
        routes.put("GET /v1/apps/([^/]+)/replays/([^/]+)/collection",
                (m, q, b, x) -> replayCollection(m.group(1), m.group(2), q.get("category"), q.get("startTime")));
        routes.put("GET /v1/apps/([^/]+)/reels", (m, q, b, x) -> reelsPage(m.group(1), q.get("page"), q.get("query")));
    }

    /** The live-show events recorded so far, oldest first. */
    public synchronized List<JsonObject> blynkEvents() {
        return new ArrayList<>(blynkEvents);
    }

    private Answer blynkEvent(String type, JsonObject event) {
        String appId = string(event, "appId");
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        JsonObject recorded = event.deepCopy();
        recorded.addProperty("type", type);
        recorded.addProperty("eventId", UUID.randomUUID().toString());
        blynkEvents.add(recorded);
        int count = 0;
        for (JsonObject e : blynkEvents) {
            if (string(e, "type").equals(type) && string(e, "appId").equals(appId) && string(e, "videoId").equals(string(event, "videoId"))) count++;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("eventId", string(recorded, "eventId"));
        answer.addProperty("type", type);
        answer.addProperty("count", count);
        return new Answer(200, answer);
    }

    private JsonObject replay(String appId, String videoId) {
        if (!replays.has(appId)) return null;
        for (JsonElement e : replays.getAsJsonArray(appId)) {
            if (string(e.getAsJsonObject(), "videoId").equals(videoId)) return e.getAsJsonObject();
        }
        return null;
    }

    private Answer replayVideo(String appId, String videoId) {
        JsonObject video = replay(appId, videoId);
        if (video == null) return failure(404, "replay_not_found", "No recorded show has the id " + videoId);
        JsonObject data = video.deepCopy();
        data.remove("products");
        return success(data);
    }

    /** The products shown from startTime (ms into the video) on, of the category ("" or "all": every one). */
    private Answer replayCollection(String appId, String videoId, String category, String startTime) {
        JsonObject video = replay(appId, videoId);
        if (video == null) return failure(404, "replay_not_found", "No recorded show has the id " + videoId);
        long from;
        try {
            from = startTime == null || startTime.isEmpty() ? 0 : Long.parseLong(startTime);
        } catch (NumberFormatException e) {
            return failure(400, "invalid_start_time", "The start time is not a number of milliseconds");
        }
        boolean any = category == null || category.isEmpty() || category.equals("all");
        JsonArray products = new JsonArray();
        for (JsonElement e : video.getAsJsonArray("products")) {
            JsonObject shown = e.getAsJsonObject();
            if (shown.get("shownAt").getAsLong() < from || !(any || string(shown, "category").equals(category))) continue;
            JsonObject product = shown.deepCopy();
            for (JsonElement c : catalogueProducts) {
                JsonObject p = c.getAsJsonObject();
                if (!string(shown, "productId").endsWith("/" + string(p, "id"))) continue;
                product.addProperty("title", string(p, "title"));
                product.addProperty("price", string(p.getAsJsonArray("variants").get(0).getAsJsonObject(), "price"));
            }
            products.add(product);
        }
        JsonObject data = new JsonObject();
        data.addProperty("videoId", videoId);
        data.add("products", products);
        return success(data);
    }

    /** One page (from 1) of the store's reels whose title holds the query, with how many match in all. */
    private Answer reelsPage(String appId, String page, String query) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        int number;
        try {
            number = page == null || page.isEmpty() ? 1 : Integer.parseInt(page);
        } catch (NumberFormatException e) {
            return failure(400, "invalid_page", "The page is not a number");
        }
        if (number < 1) return failure(400, "invalid_page", "Pages start at 1");
        String wanted = query == null ? "" : query.toLowerCase(Locale.ROOT);
        JsonArray matching = new JsonArray();
        if (reels.has(appId)) {
            for (JsonElement e : reels.getAsJsonArray(appId)) {
                if (string(e.getAsJsonObject(), "title").toLowerCase(Locale.ROOT).contains(wanted)) matching.add(e.deepCopy());
            }
        }
        JsonArray pageReels = new JsonArray();
        for (int i = (number - 1) * reelsPageSize; i < Math.min(matching.size(), number * reelsPageSize); i++) pageReels.add(matching.get(i));
        JsonObject data = new JsonObject();
        data.addProperty("total", matching.size());
        data.addProperty("page", number);
        data.add("reels", pageReels);
        return success(data);
    }


    // ------------------------------------------------------------------ the preview app's admin side
    //   GET  /v1/admin/clients?appId=  |  ?query=                the client apps with that app id, or whose id, name or
    //        owner holds the text (case ignored) (400 neither given)
    //   GET  /v1/admin/checks?appId=&email=&version=             the admin's account checks: blocked, session expiry and
    //        length (days), and whether the preview app's version is below the admin's minimum (404 unknown app or admin)
    //   GET  /v1/admin/apps/{appId}/config                       the store's config as the launch loads it, not counted
    //        as a launch (404)
    //   POST /v1/admin/apps/{appId}/push {title, message, isAndroid, isIos}  records a push to the app's devices on the
    //        chosen platforms (400 no title, no message or no platform; 404 unknown app)
    //   GET  /v1/admin/apps/{appId}/in-app-push                  the newest push not yet shown in the app, now marked shown
    //   GET  /v1/admin/apps/{appId}/analytics                    the app's launches by type, its push devices, pushes sent
    //   GET  /v1/admin/apps/{appId}/push-analytics?page=         a page of the pushes, newest first, with the devices each
    //        reached and the launches it opened (launches whose campaignId is the push's id) (400 page below 1)
    // Switches for tests: setAdmin; pushes() lists the pushes recorded.

    /** Client apps of the platform: {appid, name, code, customer_name, desc, email, logo, platform, website, links}. */
    private JsonArray adminClients;
    /** Admins by e-mail: {blocked, blockedAlertTitle, blockedAlertMessage, enableSessionExpiry, sessionDuration, minVersion, ...}. */
    private final Map<String, JsonObject> admins = new LinkedHashMap<>();
    /** Pushes sent, oldest first: {id, appId, title, message, isAndroid, isIos, sentAt, targeted, shownInApp}. */
    private final List<JsonObject> pushes = new ArrayList<>();
    private int pushPageSize;

    private void resetAdminTables(JsonObject seed) {
        adminClients = seed.getAsJsonArray("adminClients").deepCopy();
        admins.clear();
        for (JsonElement e : seed.getAsJsonArray("admins")) {
            admins.put(string(e.getAsJsonObject(), "email").toLowerCase(), e.getAsJsonObject().deepCopy());
        }
        pushes.clear();
        pushPageSize = seed.get("pushPageSize").getAsInt();
    }

    /** Sets one field of an admin's record, e.g. "blocked", "sessionDuration" or "minVersion". */
    public synchronized void setAdmin(String email, String field, Object value) {
        JsonObject admin = admins.get(email.toLowerCase());
        admin.add(field, GSON.toJsonTree(value));
    }

    /** The pushes recorded for an app, oldest first. */
    public synchronized List<JsonObject> pushes(String appId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject push : pushes) if (string(push, "appId").equals(appId)) found.add(push.deepCopy());
        return found;
    }

    {
        routes.put("GET /v1/admin/clients", (m, q, b, x) -> adminClients(q.get("appId"), q.get("query")));
        routes.put("GET /v1/admin/checks", (m, q, b, x) -> adminChecks(q.getOrDefault("appId", ""),
                q.getOrDefault("email", ""), q.getOrDefault("version", "")));
        routes.put("GET /v1/admin/apps/([^/]+)/config", (m, q, b, x) -> clientConfig(m.group(1)));
        routes.put("POST /v1/admin/apps/([^/]+)/push", (m, q, b, x) -> sendPush(m.group(1), json(b)));
        routes.put("GET /v1/admin/apps/([^/]+)/in-app-push", (m, q, b, x) -> inAppPush(m.group(1)));
        routes.put("GET /v1/admin/apps/([^/]+)/analytics", (m, q, b, x) -> appAnalytics(m.group(1)));
        routes.put("GET /v1/admin/apps/([^/]+)/push-analytics", (m, q, b, x) -> pushAnalytics(m.group(1), q.get("page")));
    }

    private JsonObject adminClient(String appId) {
        for (JsonElement e : adminClients) {
            if (string(e.getAsJsonObject(), "appid").equals(appId)) return e.getAsJsonObject();
        }
        return null;
    }

    private Answer adminClients(String appId, String query) {
        if ((appId == null || appId.isEmpty()) && (query == null || query.isEmpty())) {
            return failure(400, "query_required", "An app id or a search text is needed");
        }
        JsonArray found = new JsonArray();
        for (JsonElement e : adminClients) {
            JsonObject client = e.getAsJsonObject();
            boolean match = appId != null && !appId.isEmpty() ? string(client, "appid").equals(appId)
                    : (string(client, "appid") + " " + string(client, "name") + " " + string(client, "customer_name"))
                    .toLowerCase().contains(query.toLowerCase());
            if (match) found.add(client.deepCopy());
        }
        return new Answer(200, found);
    }

    private Answer adminChecks(String appId, String email, String version) {
        JsonObject client = adminClient(appId);
        if (client == null) return failure(404, "invalid_app_id", "No client app has the id " + appId);
        JsonObject admin = admins.get(email.toLowerCase());
        if (admin == null) return failure(404, "unknown_admin", "No admin has the e-mail " + email);
        JsonObject data = new JsonObject();
        data.addProperty("isUserBlocked", admin.get("blocked").getAsBoolean());
        data.addProperty("blockedAlertTitle", string(admin, "blockedAlertTitle"));
        data.addProperty("blockedAlertMessage", string(admin, "blockedAlertMessage"));
        data.addProperty("enableSessionExpiry", admin.get("enableSessionExpiry").getAsBoolean());
        data.addProperty("sessionDuration", admin.get("sessionDuration").getAsInt());
        data.addProperty("updateNeeded", compareVersions(version, string(admin, "minVersion")) < 0);
        data.addProperty("alertTitle", string(admin, "alertTitle"));
        data.addProperty("alertMessage", string(admin, "alertMessage"));
        data.addProperty("playStoreLink", string(client.getAsJsonObject("links"), "android"));
        return success(data);
    }

    /** Compares dotted versions part by part as numbers (a missing part is 0). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private Answer clientConfig(String appId) {
        int seen = launches.size();
        Answer answer = storeData(appId, Map.of());
        while (launches.size() > seen) launches.remove(launches.size() - 1);
        return answer;
    }

    private Answer sendPush(String appId, JsonObject request) {
        if (adminClient(appId) == null) return failure(404, "invalid_app_id", "No client app has the id " + appId);
        String title = string(request, "title").trim();
        String message = string(request, "message").trim();
        boolean android = request.has("isAndroid") && request.get("isAndroid").getAsBoolean();
        boolean ios = request.has("isIos") && request.get("isIos").getAsBoolean();
        if (title.isEmpty()) return failure(400, "title_required", "The push has no title");
        if (message.isEmpty()) return failure(400, "message_required", "The push has no message");
        if (!android && !ios) return failure(400, "platform_required", "No platform is chosen");
        int targeted = 0;
        for (Map.Entry<String, JsonObject> device : devices.entrySet()) {
            if (!device.getKey().startsWith(appId + " ")) continue;
            JsonObject d = device.getValue();
            String platform = string(d, "platform").toLowerCase();
            boolean eligible = !d.has("eligibleForPushNotification") || d.get("eligibleForPushNotification").getAsBoolean();
            if (eligible && (android && platform.equals("android") || ios && platform.equals("ios"))) targeted++;
        }
        JsonObject push = new JsonObject();
        push.addProperty("id", "push-" + (pushes.size() + 1));
        push.addProperty("appId", appId);
        push.addProperty("title", title);
        push.addProperty("message", message);
        push.addProperty("isAndroid", android);
        push.addProperty("isIos", ios);
        push.addProperty("sentAt", System.currentTimeMillis());
        push.addProperty("targeted", targeted);
        push.addProperty("shownInApp", false);
        pushes.add(push);
        return pushAnswer(push);
    }

    /** A push as the app reads it: {data: [{title, content, isAndroid, data: {name, type, value: push id}}]}. */
    private static Answer pushAnswer(JsonObject push) {
        JsonArray data = new JsonArray();
        if (push != null) {
            JsonObject item = new JsonObject();
            item.addProperty("title", string(push, "title"));
            item.addProperty("content", string(push, "message"));
            item.addProperty("isAndroid", push.get("isAndroid").getAsBoolean());
            JsonObject target = new JsonObject();
            target.addProperty("name", string(push, "title"));
            target.addProperty("type", "campaign");
            target.addProperty("value", string(push, "id"));
            item.add("data", target);
            data.add(item);
        }
        return success(data);
    }

    private Answer inAppPush(String appId) {
        if (adminClient(appId) == null) return failure(404, "invalid_app_id", "No client app has the id " + appId);
        for (int i = pushes.size() - 1; i >= 0; i--) {
            JsonObject push = pushes.get(i);
            if (string(push, "appId").equals(appId) && !push.get("shownInApp").getAsBoolean()) {
                push.addProperty("shownInApp", true);
                return pushAnswer(push);
            }
        }
        return pushAnswer(null);
    }

    private Answer appAnalytics(String appId) {
        if (adminClient(appId) == null) return failure(404, "invalid_app_id", "No client app has the id " + appId);
        JsonObject data = new JsonObject();
        int total = 0, direct = 0, push = 0, deeplink = 0;
        for (String[] launch : launches) {
            if (!launch[0].equals(appId)) continue;
            total++;
            if (launch[1].equals("DIRECT")) direct++;
            if (launch[1].equals("PUSH")) push++;
            if (launch[1].equals("DEEPLINK")) deeplink++;
        }
        int deviceCount = 0;
        for (String key : devices.keySet()) if (key.startsWith(appId + " ")) deviceCount++;
        data.addProperty("launches", total);
        data.addProperty("directLaunches", direct);
        data.addProperty("pushLaunches", push);
        data.addProperty("deeplinkLaunches", deeplink);
        data.addProperty("devices", deviceCount);
        data.addProperty("pushesSent", pushes(appId).size());
        return success(data);
    }

    private Answer pushAnalytics(String appId, String pageText) {
        if (adminClient(appId) == null) return failure(404, "invalid_app_id", "No client app has the id " + appId);
        int page;
        try {
            page = pageText == null || pageText.isEmpty() ? 1 : Integer.parseInt(pageText);
        } catch (NumberFormatException e) {
            return failure(400, "invalid_page", "The page is not a number");
        }
        if (page < 1) return failure(400, "invalid_page", "Pages start at 1");
        List<JsonObject> sent = pushes(appId);
        java.util.Collections.reverse(sent);
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * pushPageSize; i < Math.min(sent.size(), page * pushPageSize); i++) {
            JsonObject push = sent.get(i);
            int opened = 0;
            for (String[] launch : launches) if (launch[2].equals(string(push, "id"))) opened++;
            JsonObject item = new JsonObject();
            item.addProperty("id", string(push, "id"));
            item.addProperty("title", string(push, "title"));
            item.addProperty("message", string(push, "message"));
            item.addProperty("sentAt", push.get("sentAt").getAsLong());
            item.addProperty("targeted", push.get("targeted").getAsInt());
            item.addProperty("opened", opened);
            data.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("page", page);
        answer.addProperty("totalPages", Math.max(1, (sent.size() + pushPageSize - 1) / pushPageSize));
        answer.add("data", data);
        return new Answer(200, answer);
    }

    // ------------------------------------------------------------------ my account: customer-account orders and logout

    {
        Route customerGraphql = routes.get("POST /customer-account/graphql");
        // In this stub the body is routed on words it contains, not parsed. Any body mentioning
        // "orders" gets the order list. Any other body without an address mutation gets the fixed
        // name, e-mail and phone, whichever fields its query selects. Shopify's Customer Account
        // API runs the operation and returns only the fields the query asks for.
        routes.put("POST /customer-account/graphql", (m, q, b, x) -> b.contains("customerAddressCreate") || b.contains("customerAddressUpdate")
                ? saveCustomerAddress(x.getRequestHeaders().getFirst("Authorization"), json(b))
                : b.contains("orders") ? customerAccountOrders(x.getRequestHeaders().getFirst("Authorization"))
                : customerGraphql.answer(m, q, b, x));
        routes.put("POST /customer-account/logout", (m, q, b, x) -> customerAccountLogout(form(b).getOrDefault("id_token_hint", "")));
        routes.put("GET /v1/apps/([^/]+)/countries", (m, q, b, x) -> shippingCountries(m.group(1), q));
        routes.put("POST /v1/apps/([^/]+)/orders/availability", (m, q, b, x) -> orderAvailability(m.group(1), json(b)));
    }

    private Answer orderAvailability(String appId, JsonObject order) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        boolean all = true;
        JsonArray lines = new JsonArray();
        for (JsonElement e : order.has("lineItems") ? order.getAsJsonArray("lineItems") : new JsonArray()) {
            String variantId = string(e.getAsJsonObject(), "variantId").replaceAll("\\D", "");
            JsonObject variant = null;
            for (JsonElement p : catalogueProducts) {
                for (JsonElement v : p.getAsJsonObject().getAsJsonArray("variants")) {
                    if (string(v.getAsJsonObject(), "id").equals(variantId)) variant = v.getAsJsonObject();
                }
            }
            if (variant == null) return failure(404, "variant_not_found", "No variant has the id " + variantId);
            int wanted = (int) number(e.getAsJsonObject(), "quantity");
            int stock = variant.get("availableForSale").getAsBoolean() ? variant.get("quantityAvailable").getAsInt() : 0;
            JsonObject line = new JsonObject();
            line.addProperty("variantId", variantId);
            line.addProperty("quantity", wanted);
            line.addProperty("quantityAvailable", stock);
            line.addProperty("available", wanted <= stock);
            all &= wanted <= stock;
            lines.add(line);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("available", all);
        answer.add("lineItems", lines);
        return new Answer(200, answer);
    }

    private Answer shippingCountries(String appId, Map<String, String> query) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        Locale language = Locale.forLanguageTag(query.getOrDefault("language", "en"));
        JsonArray countries = new JsonArray();
        for (String code : zipcodes.has(appId) ? zipcodes.getAsJsonObject(appId).keySet() : new TreeSet<String>()) {
            JsonObject country = new JsonObject();
            country.addProperty("code", code);
            country.addProperty("name", new Locale("", code).getDisplayCountry(language));
            countries.add(country);
        }
        JsonObject answer = new JsonObject();
        answer.add("countries", countries);
        return new Answer(200, answer);
    }

    private Answer customerAccountOrders(String authorization) {
        Object[] held = authorization == null ? null : accessTokens.get(authorization.replaceFirst("^Bearer ", ""));
        if (held == null || (long) held[1] < System.currentTimeMillis()) return customerQuery(authorization);
        JsonObject c = (JsonObject) held[0];
        List<JsonObject> mine = new ArrayList<>();
        String appId = c.get("appId").getAsString();
        for (JsonElement e : orders.has(appId) ? orders.getAsJsonArray(appId) : new JsonArray()) {
            JsonObject order = e.getAsJsonObject();
            if (order.get("email").getAsString().equalsIgnoreCase(c.get("email").getAsString())) mine.add(order);
        }
        mine.sort((a, b) -> b.get("orderDate").getAsString().compareTo(a.get("orderDate").getAsString()));
        JsonArray nodes = new JsonArray();
        for (JsonObject order : mine) {
            JsonObject node = new JsonObject();
            node.addProperty("id", order.get("orderID").getAsString());
            node.addProperty("number", order.get("orderNumber").getAsString());
            node.addProperty("processedAt", order.get("orderDate").getAsString());
            node.addProperty("financialStatus", order.get("orderStatus").getAsString());
            JsonObject total = new JsonObject();
            total.addProperty("amount", order.get("totalPrice").getAsDouble());
            node.add("totalPrice", total);
            nodes.add(node);
        }
        JsonObject list = new JsonObject();
        list.add("nodes", nodes);
        JsonObject customer = new JsonObject();
        customer.add("orders", list);
        JsonObject data = new JsonObject();
        data.add("customer", customer);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return new Answer(200, answer);
    }

    private final Map<String, JsonObject> customerAccountAddresses = new HashMap<>();

    private Answer saveCustomerAddress(String authorization, JsonObject request) {
        Object[] held = authorization == null ? null : accessTokens.get(authorization.replaceFirst("^Bearer ", ""));
        if (held == null || (long) held[1] < System.currentTimeMillis()) return customerQuery(authorization);
        JsonObject customer = (JsonObject) held[0];
        if (!customer.has("addresses")) customer.add("addresses", new JsonArray());
        JsonArray ids = customer.getAsJsonArray("addresses");
        JsonObject variables = request.getAsJsonObject("variables");
        JsonObject address = variables.getAsJsonObject("address");
        boolean update = variables.has("addressId");
        String id = update ? string(variables, "addressId") : "gid://shopify/CustomerAddress/" + UUID.randomUUID();
        JsonArray userErrors = new JsonArray();
        if (update && !ids.contains(new com.google.gson.JsonPrimitive(id))) userErrors.add(userError("addressId", "Address does not exist"));
        if (string(address, "address1").isEmpty()) userErrors.add(userError("address1", "Address1 can't be blank"));
        JsonObject result = new JsonObject();
        if (userErrors.size() == 0) {
            if (!update) ids.add(id);
            JsonObject saved = address.deepCopy();
            saved.addProperty("id", id);
            customerAccountAddresses.put(id, saved);
            result.add("customerAddress", saved);
        }
        result.add("userErrors", userErrors);
        JsonObject data = new JsonObject();
        data.add(update ? "customerAddressUpdate" : "customerAddressCreate", result);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return new Answer(200, answer);
    }

    private static JsonObject userError(String field, String message) {
        JsonObject error = new JsonObject();
        JsonArray path = new JsonArray();
        path.add(field);
        error.add("field", path);
        error.addProperty("message", message);
        return error;
    }

    private Answer customerAccountLogout(String idToken) {
        JsonObject customer = null;
        for (JsonElement e : customerAccounts.getAsJsonArray("customers")) {
            JsonObject c = e.getAsJsonObject();
            if (idToken.equals("idt-" + c.get("id").getAsString().replaceAll("\\D", ""))) customer = c;
        }
        if (customer == null) return failure(400, "invalid_id_token", "The id token names no customer");
        final JsonObject owner = customer;
        accessTokens.values().removeIf(held -> held[0] == owner);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        return new Answer(200, answer);
    }

    // ------------------------------------------------------------------ product page: back-in-stock alerts

    private final Set<String> stockAlerts = new HashSet<>();

    {
        routes.put("POST /subscribe_backtostock_alert", (m, q, b, x) -> backInStockAlert(q.getOrDefault("appid", ""), json(b)));
    }

    private Answer backInStockAlert(String appId, JsonObject request) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        String email = string(request, "email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return failure(400, "invalid_email", "The e-mail address is not valid");
        if (!string(request, "alert_type").equals("email")) return failure(400, "invalid_alert_type", "Only e-mail alerts are sent");
        String productId = string(request, "product_id").replaceAll("\\D", "");
        String variantId = string(request, "variant_id").replaceAll("\\D", "");
        for (JsonElement p : catalogueProducts) {
            if (!string(p.getAsJsonObject(), "id").equals(productId)) continue;
            for (JsonElement e : p.getAsJsonObject().getAsJsonArray("variants")) {
                JsonObject v = e.getAsJsonObject();
                if (!string(v, "id").equals(variantId)) continue;
                if (v.get("availableForSale").getAsBoolean() && v.get("quantityAvailable").getAsInt() > 0)
                    return failure(409, "variant_in_stock", "This item is in stock");
                boolean added = stockAlerts.add(appId + " " + variantId + " " + email.toLowerCase());
                JsonObject answer = new JsonObject();
                answer.addProperty("status", "success");
                answer.addProperty("message", (added ? "We will e-mail " : "Already noted: we will e-mail ") + email
                        + " when " + string(p.getAsJsonObject(), "title") + " is back in stock");
                return new Answer(200, answer);
            }
        }
        return failure(404, "variant_not_found", "Product " + productId + " has no variant " + variantId);
    }

    // ------------------------------------------------------------------ product page: contact for price

    private final List<JsonObject> priceRequests = new ArrayList<>();

    {
        routes.put("POST /v1/apps/([^/]+)/contact-for-price", (m, q, b, x) -> contactForPrice(m.group(1), json(b)));
    }

    private Answer contactForPrice(String appId, JsonObject request) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        String email = string(request, "email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return failure(400, "invalid_email", "The e-mail address is not valid");
        String productId = string(request, "product_id").replaceAll("\\D", "");
        for (JsonElement p : catalogueProducts) {
            if (!string(p.getAsJsonObject(), "id").equals(productId)) continue;
            priceRequests.add(request.deepCopy());
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "success");
            answer.addProperty("message", "Thank you, " + string(request, "name") + ". The store will write to " + email
                    + " with the price of " + string(p.getAsJsonObject(), "title"));
            return new Answer(200, answer);
        }
        return failure(404, "product_not_found", "No product has the id " + productId);
    }

    // ------------------------------------------------------------------ product page: pay-later (EMI) offer

    /** Pay-later offers by appId: {plans [{minAmount, instalments}], text by language, img, popUpImage}. */
    private JsonObject emiOffers;

    {
        routes.put("GET /v4/shopify/emiPaymentGateway", (m, q, b, x) -> emiOffer(q, x.getRequestURI().getRawPath() + "?"
                + x.getRequestURI().getRawQuery(), x.getRequestHeaders().getFirst("Authorization")));
    }

    private Answer emiOffer(Map<String, String> query, String signed, String authorization) {
        String appId = query.getOrDefault("appid", "");
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        if (authorization == null || !authorization.equals(signature(signed, appId))) {
            return failure(401, "invalid_signature", "The request's signature is wrong");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(query.getOrDefault("amount", ""));
        } catch (NumberFormatException e) {
            return failure(400, "invalid_amount", "The amount is not a number");
        }
        if (amount.signum() <= 0) return failure(400, "invalid_amount", "The amount must be positive");
        JsonObject offer = emiOffers.getAsJsonObject(appId);
        if (offer == null) return failure(404, "no_emi_offer", "The store has no pay-later offer");
        int instalments = 0;
        for (JsonElement e : offer.getAsJsonArray("plans")) {
            JsonObject plan = e.getAsJsonObject();
            if (amount.compareTo(plan.get("minAmount").getAsBigDecimal()) >= 0) instalments = plan.get("instalments").getAsInt();
        }
        if (instalments == 0) return failure(404, "no_emi_offer", "No pay-later plan starts at or below " + amount.toPlainString());
        String price = amount.divide(BigDecimal.valueOf(instalments), 2, RoundingMode.HALF_UP).toPlainString();
        JsonObject texts = offer.getAsJsonObject("text");
        String language = query.getOrDefault("languageCode", "en");
        String text = string(texts, texts.has(language) ? language : "en").replace("{{count}}", String.valueOf(instalments));
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("text", text.replace("{{amount}}", price));
        answer.addProperty("replaceText", price);
        answer.addProperty("price", price);
        answer.addProperty("img", string(offer, "img"));
        answer.addProperty("popUpImage", string(offer, "popUpImage"));
        return new Answer(200, answer);
    }

    // ------------------------------------------------------------------ product page: related products, cross-sell and its events

    /** The cross-sell table: per store, a product id to the ids of the products offered with it. */
    private JsonObject crossSells;
    /** The cross-sell events the app posted, oldest first, each with the store's app id as "appid". */
    private final List<JsonObject> crossSellEvents = new ArrayList<>();

    {
        routes.put("GET /v3/cross-sell", (m, q, b, x) -> crossSell(q));
        routes.put("POST /v4/cross-sell/eventapi", (m, q, b, x) -> crossSellEvent(q.getOrDefault("appid", ""),
                x.getRequestURI().getRawPath() + "?" + x.getRequestURI().getRawQuery(), x.getRequestHeaders().getFirst("Authorization"), json(b)));
    }

    public synchronized List<JsonObject> crossSellEvents() {
        return new ArrayList<>(crossSellEvents);
    }

    /** The catalogue's products of the ids, in that order, as the storefront lists them; ids in skip are left out. */
    private JsonArray storefrontJsonOf(JsonArray ids, Set<String> skip) {
        JsonArray products = new JsonArray();
        for (JsonElement id : ids) {
            if (skip.contains(id.getAsString())) continue;
            for (JsonElement e : catalogueProducts) {
                if (string(e.getAsJsonObject(), "id").equals(id.getAsString())) products.add(storefrontJson(e.getAsJsonObject()));
            }
        }
        return products;
    }

    /** The products offered with a product, less the product itself and those already in the cart: {widget: false, products}. */
    private Answer crossSell(Map<String, String> query) {
        String appId = query.getOrDefault("appid", "");
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        String productId = query.getOrDefault("productid", "");
        if (!productId.matches("\\d+")) return failure(400, "invalid_product_id", "The product id is missing or not a number");
        Set<String> skip = new HashSet<>(Arrays.asList(query.getOrDefault("cartproductids", "").split(",")));
        skip.add(productId);
        JsonObject ofStore = crossSells.has(appId) ? crossSells.getAsJsonObject(appId) : new JsonObject();
        JsonObject answer = new JsonObject();
        answer.addProperty("widget", false);
        answer.add("products", storefrontJsonOf(ofStore.has(productId) ? ofStore.getAsJsonArray(productId) : new JsonArray(), skip));
        return new Answer(200, answer);
    }

    /** Records an event of the cross-sell engine; the Authorization header signs the path and query with the app id. */
    private Answer crossSellEvent(String appId, String pathAndQuery, String authorization, JsonObject event) {
        if (!stores.has(appId)) return failure(404, "invalid_app_id", "No store has the app id " + appId);
        if (authorization == null || !authorization.equals(signature(pathAndQuery, appId))) {
            return failure(401, "invalid_signature", "The request's signature is wrong");
        }
        if (string(event, "eventtype").isEmpty() || string(event, "productid").isEmpty()) {
            return failure(400, "invalid_event", "The event needs its eventtype and productid");
        }
        JsonObject recorded = event.deepCopy();
        recorded.addProperty("appid", appId);
        crossSellEvents.add(recorded);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        return new Answer(200, answer);
    }
}
