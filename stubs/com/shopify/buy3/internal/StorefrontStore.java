// Stand-in for the Shopify client SDK (com.shopify.buy3), written from the app's callers.
// The in-memory storefront that answers every GraphClient call in-process (no network).
// One instance per process, seeded from the class-path resource /seed/catalogue.json
// (products, variants, customers, discount codes). Every answer is computed from the request
// and the state: access tokens, carts and their costs, customers and their addresses.
// GraphClient refuses a shop domain other than the seed's (NetworkError) and a storefront
// access token other than the seed's (HttpError 401). A checked-out cart reads as null and
// answers mutations with the top-level error "Checkout is already completed". Multipass
// tokens use the seed's multipassSecret: base64url(iv + AES-128-CBC(json) + HMAC-SHA256),
// the AES and HMAC keys being the two halves of SHA-256(secret); the JSON carries "email"
// (and optionally "first_name", "last_name"); an unknown e-mail becomes a new customer. Five failed
// password sign-ins of an e-mail within the hour refuse its sign-ins with "Login attempt limit exceeded".
//
// Switches for tests: setDown(true) makes every call fail with a NetworkError; the checkout
// URL base comes from the system property "storefront.checkoutBase" or setCheckoutBase(...)
// (default http://127.0.0.1:8089), the URL being <base>/checkouts/cart/c/<cart token>?key=<key>
// because the app cuts the token out between "cart/c/" and "?key=" and appends "&locale=...";
// advanceClock(ms) moves the storefront's clock, so access
// tokens (valid 30 days) expire; reset() reloads the seed and forgets carts and tokens.
// The app hands the checkout URL to the browser (ACTION_VIEW) and never reads its page, so no stand-in
// serves it; completeCheckout marks a cart paid as that page would. updateCartAttributes is for the
// back-end stand-in, which serves the raw cartAttributesUpdate request.
package com.shopify.buy3.internal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.shopify.buy3.Storefront;
import com.shopify.buy3.Storefront.CartErrorCode;
import com.shopify.buy3.Storefront.CountryCode;
import com.shopify.buy3.Storefront.CustomerErrorCode;
import com.shopify.graphql.support.AbstractResponse;
import com.shopify.graphql.support.Error;
import com.shopify.graphql.support.ID;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class StorefrontStore {
    public static final String DEFAULT_CHECKOUT_BASE = "http://127.0.0.1:8089";
    static final long TOKEN_LIFETIME_MS = 30L * 24 * 60 * 60 * 1000;
    static final long RECOVER_WINDOW_MS = 60L * 60 * 1000;
    static final int RECOVER_LIMIT = 5;
    static final String LIMIT_EXCEEDED = "Resetting password limit exceeded. Please try again later";
    static final int LOGIN_LIMIT = 5;
    static final String LOGIN_LIMIT_EXCEEDED = "Login attempt limit exceeded. Please try again later.";

    private static final StorefrontStore INSTANCE = new StorefrontStore();
    private static final Pattern NUMBER_AFTER = Pattern.compile("/(\\d+)(?:\\?|$)");
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern PHONE = Pattern.compile("^\\+[1-9]\\d{6,14}$");

    private static volatile boolean down;
    private static volatile String checkoutBase;
    private static volatile long clockOffsetMs;

    private final SecureRandom random = new SecureRandom();
    private JsonObject shop;
    private Storefront.CurrencyCode currency;
    private final Map<String, Variant> variants = new HashMap<>();
    private final Map<Long, Customer> customers = new LinkedHashMap<>();
    private final Map<String, Discount> discounts = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, CartState> carts = new HashMap<>();
    private final Map<String, List<Long>> recoverRequests = new HashMap<>();
    private final Map<String, List<Long>> failedLogins = new HashMap<>();
    private long nextAddressId;

    private StorefrontStore() {
        load();
    }

    public static StorefrontStore get() {
        return INSTANCE;
    }

    // ------------------------------------------------------------------ switches

    /** Forgets carts, tokens and changes, reloads the seed, brings the store up, resets the clock. */
    public static void reset() {
        down = false;
        clockOffsetMs = 0;
        synchronized (INSTANCE) {
            INSTANCE.load();
        }
    }

    public static void setDown(boolean value) {
        down = value;
    }

    public static boolean isDown() {
        return down;
    }

    public static void setCheckoutBase(String base) {
        checkoutBase = base;
    }

    public static String checkoutBase() {
        String base = checkoutBase;
        if (base == null) base = System.getProperty("storefront.checkoutBase", DEFAULT_CHECKOUT_BASE);
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    public static void advanceClock(long millis) {
        clockOffsetMs += millis;
    }

    static long now() {
        return System.currentTimeMillis() + clockOffsetMs;
    }

    // ------------------------------------------------------------------ for the back-end stand-in

    /** Marks the cart with this id, token or checkout URL as checked out. False if there is none. */
    public synchronized boolean completeCheckout(String cartIdOrUrl) {
        CartState c = cartFor(cartIdOrUrl);
        if (c == null) return false;
        c.completed = true;
        return true;
    }

    /** Sets cart attributes (cartAttributesUpdate). False if the cart does not exist or is checked out. */
    public synchronized boolean updateCartAttributes(String cartId, Map<String, String> attributes) {
        CartState c = cartFor(cartId);
        if (c == null || c.completed) return false;
        c.attributes.putAll(attributes);
        return true;
    }

    /** Adds a discount code of a fixed amount, as the store's store-credit app creates one. */
    public synchronized void addDiscountCode(String code, BigDecimal amount) {
        discounts.put(code.toUpperCase(Locale.ROOT), new Discount(false, amount));
    }

    // ------------------------------------------------------------------ execution

    /** What a call got back: the data tree and the top-level GraphQL errors. */
    public static final class Outcome {
        public final AbstractResponse<?> data;
        public final List<Error> errors;

        Outcome(AbstractResponse<?> data, List<Error> errors) {
            this.data = data;
            this.errors = errors;
        }
    }

    /** An HTTP status other than 2xx. */
    public static final class HttpFailure extends Exception {
        public final int status;
        public final String reason;

        HttpFailure(int status, String reason) {
            super("HTTP(" + status + ") " + reason);
            this.status = status;
            this.reason = reason;
        }
    }

    /** A top-level GraphQL error for one root field. */
    private static final class Fault extends RuntimeException {
        Fault(String message) {
            super(message);
        }
    }

    public synchronized Outcome execute(String shopDomain, String accessToken, Selection root, boolean mutation)
            throws IOException, HttpFailure {
        if (down) throw new ConnectException("Failed to connect to " + shopDomain);
        String domain = str(shop, "domain");
        if (domain != null && !domain.equalsIgnoreCase(shopDomain)) {
            throw new UnknownHostException("Unable to resolve host \"" + shopDomain + "\"");
        }
        String token = str(shop, "storefrontAccessToken");
        if (accessToken == null || accessToken.isEmpty() || (token != null && !token.equals(accessToken))) {
            throw new HttpFailure(401, "Unauthorized");
        }
        // root.directives is never read, so @inContext(country: ...) changes neither prices nor
        // currency here, and every amount is in the seed's one shop currency; the Storefront API,
        // by contrast, localizes prices under that directive for shops that sell in several
        // countries.
        AbstractResponse<?> data = newResponse(mutation ? "Mutation" : "QueryRoot");
        List<Error> errors = new ArrayList<>();
        for (Selection field : root.children) {
            try {
                Object value = mutation ? mutationField(field.name, field.args) : queryField(field.name, field.args);
                // project can answer only the fields that each Src was built with. Any other
                // field, such as a Cart's createdAt, makes Src.resolve throw
                // IllegalStateException. That exception is not a Fault, so it leaves execute
                // instead of becoming a null field with a top-level error; the Storefront API
                // would return such a field.
                data.responseData.put(field.name, project(value, field));
            } catch (Fault f) {
                data.responseData.put(field.name, null);
                errors.add(new Error(f.getMessage()));
            }
        }
        return new Outcome(data, errors);
    }

    private Object queryField(String name, Map<String, Object> a) {
        // Only cart and customer exist on this QueryRoot. Root fields that the Storefront API
        // offers, such as shop, products or collections, fall to the default here and come back as
        // a null field with a top-level error.
        switch (name) {
            case "cart": {
                CartState c = cartFor(String.valueOf(a.get("id")));
                return c == null || c.completed ? null : cartSrc(c);
            }
            case "customer": {
                Customer cu = customerFor((String) a.get("customerAccessToken"));
                return cu == null ? null : customerSrc(cu);
            }
            default:
                throw new Fault("Field '" + name + "' doesn't exist on type 'QueryRoot'");
        }
    }

    @SuppressWarnings("unchecked")
    private Object mutationField(String name, Map<String, Object> a) {
        // Thirteen mutations are handled here. Others of the Storefront API, such as
        // cartLinesUpdate, cartNoteUpdate, customerAccessTokenDelete or
        // customerDefaultAddressUpdate, reach the default and get a top-level error. Outside a
        // reset, a customer's default address therefore changes only when a first address is
        // created or the default one is deleted.
        switch (name) {
            case "cartCreate":
                return cartCreate((Storefront.CartInput) a.get("input"));
            case "cartLinesAdd":
                return cartLinesAdd((ID) a.get("cartId"), (List<Storefront.CartLineInput>) a.get("lines"));
            case "cartLinesRemove":
                return cartLinesRemove((ID) a.get("cartId"), (List<ID>) a.get("lineIds"));
            case "cartDiscountCodesUpdate":
                return cartDiscountCodesUpdate((ID) a.get("cartId"), (List<String>) a.get("discountCodes"));
            case "customerAccessTokenCreate":
                return customerAccessTokenCreate((Storefront.CustomerAccessTokenCreateInput) a.get("input"));
            case "customerAccessTokenCreateWithMultipass":
                return customerAccessTokenCreateWithMultipass((String) a.get("multipassToken"));
            case "customerAccessTokenRenew":
                return customerAccessTokenRenew((String) a.get("customerAccessToken"));
            case "customerRecover":
                return customerRecover((String) a.get("email"));
            case "customerCreate":
                return customerCreate((Storefront.CustomerCreateInput) a.get("input"));
            case "customerUpdate":
                return customerUpdate((String) a.get("customerAccessToken"), (Storefront.CustomerUpdateInput) a.get("customer"));
            case "customerAddressCreate":
                return customerAddressCreate((String) a.get("customerAccessToken"), (Storefront.MailingAddressInput) a.get("address"));
            case "customerAddressUpdate":
                return customerAddressUpdate((String) a.get("customerAccessToken"), (ID) a.get("id"),
                        (Storefront.MailingAddressInput) a.get("address"));
            case "customerAddressDelete":
                return customerAddressDelete((ID) a.get("id"), (String) a.get("customerAccessToken"));
            default:
                throw new Fault("Field '" + name + "' doesn't exist on type 'Mutation'");
        }
    }

    /** Copies the fields that the selection asks for from the store's objects into response objects. */
    private static Object project(Object value, Selection sel) {
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<?>) value) out.add(project(o, sel));
            return out;
        }
        if (!(value instanceof Src)) return value;
        Src src = (Src) value;
        AbstractResponse<?> r = newResponse(src.type);
        fill(r, src, sel);
        return r;
    }

    private static void fill(AbstractResponse<?> r, Src src, Selection sel) {
        for (Selection c : sel.children) {
            if (c.onType != null) {
                if (c.onType.equals(src.type)) fill(r, src, c);
            } else {
                r.responseData.put(c.name, project(src.resolve(c.name, c.args), c));
            }
        }
    }

    private static AbstractResponse<?> newResponse(String type) {
        try {
            return (AbstractResponse<?>) Class.forName(Storefront.class.getName() + "$" + type)
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no response class for " + type, e);
        }
    }

    // ------------------------------------------------------------------ carts

    private Src cartCreate(Storefront.CartInput in) {
        CartState c = new CartState(token(12), token(16));
        List<Src> errors = new ArrayList<>();
        if (in != null) {
            addLines(c, in.getLines(), errors, "input", "lines");
            Storefront.CartBuyerIdentityInput buyer = in.getBuyerIdentity();
            if (buyer != null) {
                String t = buyer.getCustomerAccessToken();
                if (t != null && !t.isEmpty()) {
                    Customer cu = customerFor(t);
                    if (cu == null) {
                        errors.add(cartError(CartErrorCode.INVALID, "The customer access token is invalid.",
                                "input", "buyerIdentity", "customerAccessToken"));
                    }
                }
            }
            c.note = in.getNote();
            setCodes(c, in.getDiscountCodes());
            if (in.getAttributes() != null) {
                for (Storefront.AttributeInput at : in.getAttributes()) c.attributes.put(at.getKey(), at.getValue());
            }
        }
        if (!errors.isEmpty()) return cartPayload("CartCreatePayload", null, errors);
        carts.put(c.token, c);
        return cartPayload("CartCreatePayload", c, errors);
    }

    private Src cartLinesAdd(ID cartId, List<Storefront.CartLineInput> lines) {
        CartState c = openCart(cartId);
        List<Src> errors = new ArrayList<>();
        if (c == null) return missingCart("CartLinesAddPayload");
        addLines(c, lines, errors, "lines");
        return cartPayload("CartLinesAddPayload", c, errors);
    }

    private Src cartLinesRemove(ID cartId, List<ID> lineIds) {
        CartState c = openCart(cartId);
        if (c == null) return missingCart("CartLinesRemovePayload");
        List<Src> errors = new ArrayList<>();
        List<ID> ids = lineIds == null ? Collections.emptyList() : lineIds;
        for (int i = 0; i < ids.size(); i++) {
            if (c.line(String.valueOf(ids.get(i))) == null) {
                errors.add(cartError(CartErrorCode.INVALID_MERCHANDISE_LINE,
                        "The merchandise line with id " + ids.get(i) + " does not exist.", "lineIds", String.valueOf(i)));
            }
        }
        if (errors.isEmpty()) {
            for (ID id : ids) c.lines.remove(c.line(id.toString()));
        }
        return cartPayload("CartLinesRemovePayload", c, errors);
    }

    private Src cartDiscountCodesUpdate(ID cartId, List<String> codes) {
        CartState c = openCart(cartId);
        if (c == null) return missingCart("CartDiscountCodesUpdatePayload");
        setCodes(c, codes);
        return cartPayload("CartDiscountCodesUpdatePayload", c, new ArrayList<>());
    }

    /** The cart to change; a checked-out cart is a top-level error, an unknown one null. */
    private CartState openCart(ID cartId) {
        CartState c = cartFor(String.valueOf(cartId));
        if (c != null && c.completed) throw new Fault("Checkout is already completed: cart " + cartId + " can't be changed");
        return c;
    }

    private Src missingCart(String payloadType) {
        List<Src> errors = new ArrayList<>();
        errors.add(cartError(CartErrorCode.INVALID, "The specified cart does not exist.", "cartId"));
        return cartPayload(payloadType, null, errors);
    }

    /** Validates all lines first; then merges each into a line of the same variant and attributes. */
    private void addLines(CartState c, List<Storefront.CartLineInput> lines, List<Src> errors, String... field) {
        if (lines == null) return;
        int before = errors.size();
        Map<Variant, Integer> wanted = new HashMap<>();
        for (int i = 0; i < lines.size(); i++) {
            Storefront.CartLineInput in = lines.get(i);
            String index = String.valueOf(i);
            Variant v = in.getMerchandiseId() == null ? null : variants.get(in.getMerchandiseId().toString());
            int qty = in.getQuantity() == null ? 1 : in.getQuantity();
            if (v == null) {
                errors.add(cartError(CartErrorCode.INVALID, "The merchandise with id " + in.getMerchandiseId()
                        + " does not exist.", concat(field, index, "merchandiseId")));
                continue;
            }
            if (qty < 1) {
                errors.add(cartError(CartErrorCode.LESS_THAN, "The quantity must be greater than 0.",
                        concat(field, index, "quantity")));
                continue;
            }
            if (!v.available) {
                errors.add(cartError(CartErrorCode.MERCHANDISE_OUT_OF_STOCK, "The product '" + v.product.title
                        + "' is already sold out.", concat(field, index, "merchandiseId")));
                continue;
            }
            int total = wanted.merge(v, qty, Integer::sum) + c.quantityOf(v);
            if (v.quantityAvailable != null && total > v.quantityAvailable) {
                errors.add(cartError(CartErrorCode.MERCHANDISE_NOT_ENOUGH_STOCK, "Only " + v.quantityAvailable
                        + " of '" + v.product.title + "' are available.", concat(field, index, "quantity")));
            }
        }
        if (errors.size() > before) return;
        for (Storefront.CartLineInput in : lines) {
            Variant v = variants.get(in.getMerchandiseId().toString());
            Map<String, String> attrs = new LinkedHashMap<>();
            if (in.getAttributes() != null) {
                for (Storefront.AttributeInput at : in.getAttributes()) attrs.put(at.getKey(), at.getValue());
            }
            int qty = in.getQuantity() == null ? 1 : in.getQuantity();
            Line same = null;
            for (Line l : c.lines) {
                if (l.variant == v && l.attributes.equals(attrs)) same = l;
            }
            if (same != null) {
                same.quantity += qty;
            } else {
                c.lines.add(new Line("gid://shopify/CartLine/" + UUID.randomUUID() + "?cart=" + c.token, v, qty, attrs));
            }
        }
    }

    private void setCodes(CartState c, List<String> codes) {
        c.codes.clear();
        if (codes == null) return;
        for (String code : codes) {
            if (code == null || code.trim().isEmpty()) continue;
            boolean seen = false;
            for (String s : c.codes) seen |= s.equalsIgnoreCase(code.trim());
            if (!seen) c.codes.add(code.trim());
        }
    }

    private Src cartPayload(String type, CartState c, List<Src> errors) {
        return new Src(type).put("cart", c == null ? null : cartSrc(c)).put("userErrors", errors);
    }

    private Src cartError(CartErrorCode code, String message, String... field) {
        return new Src("CartUserError").put("code", code).put("message", message).put("field", Arrays.asList(field));
    }

    private Src cartSrc(CartState c) {
        BigDecimal subtotal = BigDecimal.ZERO;
        int quantity = 0;
        for (Line l : c.lines) {
            subtotal = subtotal.add(l.variant.price.multiply(BigDecimal.valueOf(l.quantity)));
            quantity += l.quantity;
        }
        List<Src> allocations = new ArrayList<>();
        List<Src> codes = new ArrayList<>();
        BigDecimal discounted = BigDecimal.ZERO;
        for (String code : c.codes) {
            Discount d = discounts.get(code.toUpperCase(Locale.ROOT));
            boolean applicable = d != null && subtotal.signum() > 0;
            codes.add(new Src("CartDiscountCode").put("code", code).put("applicable", applicable));
            if (!applicable) continue;
            BigDecimal amount = d.percentage
                    ? subtotal.multiply(d.value).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP)
                    : d.value;
            amount = amount.min(subtotal.subtract(discounted));
            discounted = discounted.add(amount);
            allocations.add(new Src("CartDiscountAllocation").put("discountedAmount", money(amount)));
        }
        List<Src> lines = new ArrayList<>();
        for (Line l : c.lines) {
            lines.add(new Src("CartLine").put("id", new ID(l.id)).put("quantity", l.quantity)
                    .put("merchandise", variantSrc(l.variant)));
        }
        List<Src> attributes = new ArrayList<>();
        for (Map.Entry<String, String> e : c.attributes.entrySet()) {
            attributes.add(new Src("Attribute").put("key", e.getKey()).put("value", e.getValue()));
        }
        return new Src("Cart")
                .put("id", new ID("gid://shopify/Cart/" + c.token))
                .put("note", c.note)
                .put("checkoutUrl", checkoutBase() + "/checkouts/cart/c/" + c.token + "?key=" + c.key)
                .put("totalQuantity", quantity)
                .put("cost", new Src("CartCost")
                        .put("subtotalAmount", money(subtotal))
                        .put("totalAmount", money(subtotal.subtract(discounted)))
                        .put("checkoutChargeAmount", money(subtotal)))
                .withArgs("lines", a -> connection("BaseCartLine", lines, a))
                .put("discountAllocations", allocations)
                .put("discountCodes", codes)
                .put("attributes", attributes);
    }

    private Src variantSrc(Variant v) {
        return new Src("ProductVariant")
                .put("id", new ID(v.gid))
                .put("title", v.title)
                .put("product", new Src("Product").put("id", new ID(v.product.gid)).put("title", v.product.title))
                .put("image", v.imageUrl == null ? null : new Src("Image").put("url", v.imageUrl))
                .put("price", money(v.price));
    }

    private Src money(BigDecimal amount) {
        return new Src("MoneyV2").put("amount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString())
                .put("currencyCode", currency);
    }

    /** A connection over nodes of the given type, cut to the "first" argument. */
    private static Src connection(String nodeType, List<Src> nodes, Map<String, Object> args) {
        // Only the first argument is honoured. The after, last, before and reverse arguments are
        // ignored, edges carry no cursor and the connection has no pageInfo, unlike Storefront API
        // connections, so a caller cannot page past the first n nodes. For example, with five
        // addresses, first: 2 gives two edges, first: -1 gives none, and a missing or non-Integer
        // first gives all five.
        Object first = args.get("first");
        int n = first instanceof Integer ? Math.max(0, (Integer) first) : nodes.size();
        List<Src> edges = new ArrayList<>();
        for (Src node : nodes.subList(0, Math.min(n, nodes.size()))) {
            edges.add(new Src(nodeType + "Edge").put("node", node));
        }
        return new Src(nodeType + "Connection").put("edges", edges);
    }

    /** The cart named by a cart gid, a checkout URL or a bare cart token. */
    private CartState cartFor(String idOrUrl) {
        if (idOrUrl == null) return null;
        String s = idOrUrl;
        int q = s.indexOf('?');
        if (q >= 0) s = s.substring(0, q);
        return carts.get(s.substring(s.lastIndexOf('/') + 1));
    }

    // ------------------------------------------------------------------ customers

    /** After LOGIN_LIMIT failed sign-ins of an e-mail within the hour, every sign-in of it is refused. */
    private Src customerAccessTokenCreate(Storefront.CustomerAccessTokenCreateInput in) {
        String key = in == null || in.getEmail() == null ? "" : in.getEmail().trim().toLowerCase(Locale.ROOT);
        List<Long> failed = failedLogins.computeIfAbsent(key, k -> new ArrayList<>());
        failed.removeIf(t -> t <= now() - RECOVER_WINDOW_MS);
        if (failed.size() >= LOGIN_LIMIT) throw new Fault(LOGIN_LIMIT_EXCEEDED);
        Customer cu = in == null ? null : customerByEmail(in.getEmail());
        if (cu == null || cu.password == null || !cu.password.equals(in.getPassword())) {
            failed.add(now());
            return customerPayload("CustomerAccessTokenCreatePayload", "customerAccessToken", null,
                    customerError(CustomerErrorCode.UNIDENTIFIED_CUSTOMER, "Unidentified customer", "input"));
        }
        return customerPayload("CustomerAccessTokenCreatePayload", "customerAccessToken", tokenSrc(issueToken(cu)), null);
    }

    private Src customerAccessTokenCreateWithMultipass(String multipassToken) {
        // Only the HMAC signature and the e-mail are checked. Shopify requires a created_at
        // timestamp in a Multipass payload and refuses tokens that are too old, but created_at is
        // not read here, so a token stays valid for as long as the secret stays the same.
        JsonObject data = decodeMultipass(str(shop, "multipassSecret"), multipassToken);
        String email = data == null ? null : str(data, "email");
        if (email == null || email.isEmpty()) {
            return customerPayload("CustomerAccessTokenCreateWithMultipassPayload", "customerAccessToken", null,
                    customerError(CustomerErrorCode.INVALID_MULTIPASS_REQUEST, "Invalid multipass request", "multipassToken"));
        }
        Customer cu = customerByEmail(email);
        if (cu == null) {
            cu = new Customer(nextCustomerId(), email, null);
            cu.firstName = str(data, "first_name");
            cu.lastName = str(data, "last_name");
            customers.put(cu.id, cu);
        }
        return customerPayload("CustomerAccessTokenCreateWithMultipassPayload", "customerAccessToken",
                tokenSrc(issueToken(cu)), null);
    }

    private Src customerAccessTokenRenew(String accessToken) {
        Token t = accessToken == null ? null : tokens.get(accessToken);
        if (t == null || t.expiresAt <= now()) {
            return new Src("CustomerAccessTokenRenewPayload").put("customerAccessToken", null)
                    .put("userErrors", Collections.singletonList(new Src("UserError")
                            .put("message", "access token does not exist").put("field", Collections.singletonList("customerAccessToken"))));
        }
        t.expiresAt = now() + TOKEN_LIFETIME_MS;
        return new Src("CustomerAccessTokenRenewPayload").put("customerAccessToken", tokenSrc(t))
                .put("userErrors", Collections.emptyList());
    }

    /**
     * No e-mail is sent here, unlike Shopify, which mails a password-reset link to the customer.
     * The call only records its time and returns the limit error or the unknown-customer error.
     */
    private Src customerRecover(String email) {
        String key = email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
        List<Long> times = recoverRequests.computeIfAbsent(key, k -> new ArrayList<>());
        times.removeIf(t -> t <= now() - RECOVER_WINDOW_MS);
        Src error = null;
        if (times.size() >= RECOVER_LIMIT) {
            error = customerError(CustomerErrorCode.INVALID, LIMIT_EXCEEDED, "email");
        } else if (customerByEmail(email) == null) {
            error = customerError(CustomerErrorCode.UNIDENTIFIED_CUSTOMER, "Could not find customer", "email");
        }
        times.add(now());
        return customerPayload("CustomerRecoverPayload", null, null, error);
    }

    private Src customerCreate(Storefront.CustomerCreateInput in) {
        List<Src> errors = new ArrayList<>();
        String email = in == null || in.getEmail() == null ? "" : in.getEmail().trim();
        if (email.isEmpty()) {
            errors.add(customerError(CustomerErrorCode.BLANK, "Email can't be blank", "input", "email"));
        } else if (!EMAIL.matcher(email).matches()) {
            errors.add(customerError(CustomerErrorCode.INVALID, "Email is invalid", "input", "email"));
        } else if (customerByEmail(email) != null) {
            errors.add(customerError(CustomerErrorCode.TAKEN, "Email has already been taken", "input", "email"));
        }
        if (in == null || in.getPassword() == null || in.getPassword().length() < 5) {
            errors.add(customerError(CustomerErrorCode.TOO_SHORT, "Password is too short (minimum is 5 characters)",
                    "input", "password"));
        }
        String phone = in == null ? null : in.getPhone();
        checkPhone(phone, null, errors, "input", "phone");
        if (!errors.isEmpty()) return customerPayload("CustomerCreatePayload", "customer", null, errors);
        Customer cu = new Customer(nextCustomerId(), email, in.getPassword());
        // acceptsMarketing from the input is not copied, so a new account always starts with false
        // here, although customerCreate in the Storefront API takes that flag.
        cu.firstName = in.getFirstName();
        cu.lastName = in.getLastName();
        cu.phone = phone == null || phone.isEmpty() ? null : phone;
        customers.put(cu.id, cu);
        return customerPayload("CustomerCreatePayload", "customer", customerSrc(cu), errors);
    }

    private Src customerUpdate(String accessToken, Storefront.CustomerUpdateInput in) {
        Customer cu = customerFor(accessToken);
        if (cu == null) return customerPayload("CustomerUpdatePayload", "customer", null, badToken());
        List<Src> errors = new ArrayList<>();
        if (in != null) checkPhone(in.getPhone(), cu, errors, "customer", "phone");
        if (!errors.isEmpty() || in == null) return customerPayload("CustomerUpdatePayload", "customer", customerSrc(cu), errors);
        // Only the names, phone and acceptsMarketing are changed. The email and password, which
        // customerUpdate in the Storefront API can also change, are ignored here (both are final
        // on Customer), and the payload carries no new customerAccessToken.
        if (in.getFirstName() != null) cu.firstName = in.getFirstName();
        if (in.getLastName() != null) cu.lastName = in.getLastName();
        if (in.getPhone() != null) cu.phone = in.getPhone().isEmpty() ? null : in.getPhone();
        if (in.getAcceptsMarketing() != null) cu.acceptsMarketing = in.getAcceptsMarketing();
        return customerPayload("CustomerUpdatePayload", "customer", customerSrc(cu), errors);
    }

    private Src customerAddressCreate(String accessToken, Storefront.MailingAddressInput in) {
        Customer cu = customerFor(accessToken);
        if (cu == null) return customerPayload("CustomerAddressCreatePayload", "customerAddress", null, badToken());
        Address ad = new Address(++nextAddressId);
        Src error = apply(ad, in);
        if (error != null) return customerPayload("CustomerAddressCreatePayload", "customerAddress", null, error);
        cu.addresses.add(ad);
        if (cu.defaultAddressId == null) cu.defaultAddressId = ad.id;
        return customerPayload("CustomerAddressCreatePayload", "customerAddress", addressSrc(ad), null);
    }

    private Src customerAddressUpdate(String accessToken, ID id, Storefront.MailingAddressInput in) {
        Customer cu = customerFor(accessToken);
        if (cu == null) return customerPayload("CustomerAddressUpdatePayload", "customerAddress", null, badToken());
        Address ad = cu.address(id);
        if (ad == null) {
            return customerPayload("CustomerAddressUpdatePayload", "customerAddress", null,
                    customerError(CustomerErrorCode.NOT_FOUND, "Address does not exist", "id"));
        }
        Address changed = ad.copy();
        Src error = apply(changed, in);
        if (error != null) return customerPayload("CustomerAddressUpdatePayload", "customerAddress", null, error);
        cu.addresses.set(cu.addresses.indexOf(ad), changed);
        return customerPayload("CustomerAddressUpdatePayload", "customerAddress", addressSrc(changed), null);
    }

    private Src customerAddressDelete(ID id, String accessToken) {
        Customer cu = customerFor(accessToken);
        if (cu == null) return customerPayload("CustomerAddressDeletePayload", "deletedCustomerAddressId", null, badToken());
        Address ad = cu.address(id);
        if (ad == null) {
            return customerPayload("CustomerAddressDeletePayload", "deletedCustomerAddressId", null,
                    customerError(CustomerErrorCode.NOT_FOUND, "Address does not exist", "id"));
        }
        cu.addresses.remove(ad);
        if (Long.valueOf(ad.id).equals(cu.defaultAddressId)) {
            cu.defaultAddressId = cu.addresses.isEmpty() ? null : cu.addresses.get(0).id;
        }
        return customerPayload("CustomerAddressDeletePayload", "deletedCustomerAddressId", ad.gid(), null);
    }

    /** Copies the set fields of the input into the address; an unknown country is an error. */
    private Src apply(Address ad, Storefront.MailingAddressInput in) {
        if (in == null) return null;
        if (in.getCountry() != null) {
            String code = countryCode(in.getCountry());
            if (code == null) return customerError(CustomerErrorCode.INVALID, "Country is invalid", "address", "country");
            ad.countryCode = code;
            ad.country = new Locale("", code).getDisplayCountry(Locale.ENGLISH);
        }
        if (in.getProvince() != null) {
            ad.province = in.getProvince();
            // A province name never yields a code here. Only an input of one to three capital
            // letters is copied to provinceCode, and it is not checked against the country.
            // Shopify, by contrast, resolves a name such as Ontario to ON for countries that have
            // provinces.
            ad.provinceCode = in.getProvince().matches("[A-Z]{1,3}") ? in.getProvince() : null;
        }
        if (in.getFirstName() != null) ad.firstName = in.getFirstName();
        if (in.getLastName() != null) ad.lastName = in.getLastName();
        if (in.getCompany() != null) ad.company = in.getCompany();
        if (in.getAddress1() != null) ad.address1 = in.getAddress1();
        if (in.getAddress2() != null) ad.address2 = in.getAddress2();
        if (in.getCity() != null) ad.city = in.getCity();
        if (in.getZip() != null) ad.zip = in.getZip();
        if (in.getPhone() != null) ad.phone = in.getPhone();
        return null;
    }

    private void checkPhone(String phone, Customer self, List<Src> errors, String... field) {
        if (phone == null || phone.isEmpty()) return;
        if (!PHONE.matcher(phone).matches()) {
            errors.add(customerError(CustomerErrorCode.INVALID, "Phone is invalid", field));
            return;
        }
        for (Customer other : customers.values()) {
            if (other != self && phone.equals(other.phone)) {
                errors.add(customerError(CustomerErrorCode.TAKEN, "Phone has already been taken", field));
                return;
            }
        }
    }

    private Src badToken() {
        return customerError(CustomerErrorCode.TOKEN_INVALID, "Customer access token is invalid", "customerAccessToken");
    }

    @SuppressWarnings("unchecked")
    private Src customerPayload(String type, String field, Object value, Object errors) {
        List<Src> list = errors == null ? Collections.emptyList()
                : errors instanceof List ? (List<Src>) errors : Collections.singletonList((Src) errors);
        Src p = new Src(type).put("customerUserErrors", list);
        return field == null ? p : p.put(field, value);
    }

    private Src customerError(CustomerErrorCode code, String message, String... field) {
        return new Src("CustomerUserError").put("code", code).put("message", message).put("field", Arrays.asList(field));
    }

    private Token issueToken(Customer cu) {
        Token t = new Token(token(16), cu.id, now() + TOKEN_LIFETIME_MS);
        tokens.put(t.value, t);
        return t;
    }

    private Src tokenSrc(Token t) {
        return new Src("CustomerAccessToken").put("accessToken", t.value)
                .put("expiresAt", OffsetDateTime.ofInstant(Instant.ofEpochMilli(t.expiresAt), ZoneOffset.UTC));
    }

    /** The customer of a valid, unexpired access token, else null. */
    private Customer customerFor(String accessToken) {
        Token t = accessToken == null ? null : tokens.get(accessToken);
        return t == null || t.expiresAt <= now() ? null : customers.get(t.customerId);
    }

    private Customer customerByEmail(String email) {
        if (email == null) return null;
        for (Customer cu : customers.values()) {
            if (cu.email.equalsIgnoreCase(email.trim())) return cu;
        }
        return null;
    }

    private long nextCustomerId() {
        long max = 0;
        for (long id : customers.keySet()) max = Math.max(max, id);
        return max + 1;
    }

    private Src customerSrc(Customer cu) {
        List<Src> addresses = new ArrayList<>();
        Src defaultAddress = null;
        for (Address ad : cu.addresses) {
            Src s = addressSrc(ad);
            addresses.add(s);
            if (Long.valueOf(ad.id).equals(cu.defaultAddressId)) defaultAddress = s;
        }
        return new Src("Customer")
                .put("id", new ID("gid://shopify/Customer/" + cu.id))
                .put("email", cu.email)
                .put("firstName", cu.firstName)
                .put("lastName", cu.lastName)
                .put("phone", cu.phone)
                .put("tags", new ArrayList<>(cu.tags))
                .put("defaultAddress", defaultAddress)
                .withArgs("addresses", a -> connection("MailingAddress", addresses, a));
    }

    private Src addressSrc(Address ad) {
        return new Src("MailingAddress")
                .put("id", new ID(ad.gid()))
                .put("firstName", ad.firstName).put("lastName", ad.lastName).put("company", ad.company)
                .put("address1", ad.address1).put("address2", ad.address2).put("city", ad.city)
                .put("province", ad.province).put("provinceCode", ad.provinceCode)
                .put("country", ad.country)
                .put("countryCodeV2", ad.countryCode == null ? null : CountryCode.valueOf(ad.countryCode))
                .put("zip", ad.zip).put("phone", ad.phone);
    }

    private static String countryCode(String country) {
        String c = country.trim();
        for (CountryCode code : CountryCode.values()) {
            if (code.name().equalsIgnoreCase(c)
                    || new Locale("", code.name()).getDisplayCountry(Locale.ENGLISH).equalsIgnoreCase(c)) {
                return code.name();
            }
        }
        return null;
    }

    /** Reads a multipass token: base64url(iv + AES-128-CBC(json) + HMAC-SHA256), keys from SHA-256(secret). */
    private static JsonObject decodeMultipass(String secret, String token) {
        if (secret == null || token == null) return null;
        try {
            byte[] keys = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
            byte[] raw = Base64.getUrlDecoder().decode(token.trim());
            if (raw.length < 16 + 16 + 32) return null;
            byte[] signed = Arrays.copyOfRange(raw, 0, raw.length - 32);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(Arrays.copyOfRange(keys, 16, 32), "HmacSHA256"));
            if (!MessageDigest.isEqual(mac.doFinal(signed), Arrays.copyOfRange(raw, raw.length - 32, raw.length))) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(keys, 0, 16), "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(signed, 0, 16)));
            String json = new String(cipher.doFinal(signed, 16, signed.length - 16), StandardCharsets.UTF_8);
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ seed

    private void load() {
        JsonObject seed;
        try (InputStream in = StorefrontStore.class.getResourceAsStream("/seed/catalogue.json")) {
            if (in == null) throw new IllegalStateException("class-path resource /seed/catalogue.json is missing");
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("can't read /seed/catalogue.json", e);
        }
        shop = seed.getAsJsonObject("shop");
        currency = Storefront.CurrencyCode.valueOf(str(shop, "currency"));
        variants.clear();
        customers.clear();
        discounts.clear();
        tokens.clear();
        carts.clear();
        recoverRequests.clear();
        failedLogins.clear();
        nextAddressId = 0;
        for (JsonElement pe : array(seed, "products")) {
            JsonObject p = pe.getAsJsonObject();
            ProductInfo product = new ProductInfo("gid://shopify/Product/" + p.get("id").getAsLong(), str(p, "title"));
            JsonArray images = array(p, "images");
            String productImage = images.size() == 0 ? null : str(images.get(0).getAsJsonObject(), "url");
            for (JsonElement ve : array(p, "variants")) {
                JsonObject v = ve.getAsJsonObject();
                Variant variant = new Variant("gid://shopify/ProductVariant/" + v.get("id").getAsLong(), product);
                variant.title = str(v, "title");
                variant.price = new BigDecimal(str(v, "price"));
                variant.available = !v.has("availableForSale") || v.get("availableForSale").getAsBoolean();
                variant.quantityAvailable = v.has("quantityAvailable") ? v.get("quantityAvailable").getAsInt() : null;
                variant.imageUrl = v.has("image") ? str(v, "image") : productImage;
                variants.put(variant.gid, variant);
            }
        }
        for (JsonElement ce : array(seed, "customers")) {
            JsonObject c = ce.getAsJsonObject();
            Customer cu = new Customer(c.get("id").getAsLong(), str(c, "email"), str(c, "password"));
            cu.firstName = str(c, "firstName");
            cu.lastName = str(c, "lastName");
            cu.phone = str(c, "phone");
            cu.acceptsMarketing = c.has("acceptsMarketing") && c.get("acceptsMarketing").getAsBoolean();
            for (JsonElement t : array(c, "tags")) cu.tags.add(t.getAsString());
            for (JsonElement ae : array(c, "addresses")) {
                JsonObject a = ae.getAsJsonObject();
                Address ad = new Address(a.get("id").getAsLong());
                ad.firstName = str(a, "firstName");
                ad.lastName = str(a, "lastName");
                ad.company = str(a, "company");
                ad.address1 = str(a, "address1");
                ad.address2 = str(a, "address2");
                ad.city = str(a, "city");
                ad.province = str(a, "province");
                ad.provinceCode = str(a, "provinceCode");
                ad.countryCode = str(a, "countryCode");
                ad.country = str(a, "country");
                ad.zip = str(a, "zip");
                ad.phone = str(a, "phone");
                cu.addresses.add(ad);
                nextAddressId = Math.max(nextAddressId, ad.id);
                if (a.has("default") && a.get("default").getAsBoolean()) cu.defaultAddressId = ad.id;
            }
            if (cu.defaultAddressId == null && !cu.addresses.isEmpty()) cu.defaultAddressId = cu.addresses.get(0).id;
            customers.put(cu.id, cu);
        }
        for (JsonElement de : array(seed, "discountCodes")) {
            JsonObject d = de.getAsJsonObject();
            discounts.put(str(d, "code").toUpperCase(Locale.ROOT),
                    new Discount("percentage".equals(str(d, "type")), new BigDecimal(str(d, "value"))));
        }
    }

    private static JsonArray array(JsonObject o, String name) {
        return o.has(name) && o.get(name).isJsonArray() ? o.getAsJsonArray(name) : new JsonArray();
    }

    private static String str(JsonObject o, String name) {
        return o != null && o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String[] concat(String[] head, String... tail) {
        String[] all = Arrays.copyOf(head, head.length + tail.length);
        System.arraycopy(tail, 0, all, head.length, tail.length);
        return all;
    }

    // ------------------------------------------------------------------ state

    private static final class ProductInfo {
        final String gid;
        final String title;

        ProductInfo(String gid, String title) {
            this.gid = gid;
            this.title = title;
        }
    }

    private static final class Variant {
        final String gid;
        final ProductInfo product;
        String title;
        BigDecimal price;
        boolean available;
        Integer quantityAvailable;
        String imageUrl;

        Variant(String gid, ProductInfo product) {
            this.gid = gid;
            this.product = product;
        }
    }

    private static final class Customer {
        final long id;
        final String email;
        final String password;
        String firstName;
        String lastName;
        String phone;
        boolean acceptsMarketing;
        final List<String> tags = new ArrayList<>();
        final List<Address> addresses = new ArrayList<>();
        Long defaultAddressId;

        Customer(long id, String email, String password) {
            this.id = id;
            this.email = email;
            this.password = password;
        }

        /** The address of this customer named by a MailingAddress (or CustomerAddress) gid. */
        Address address(ID id) {
            Matcher m = NUMBER_AFTER.matcher(String.valueOf(id));
            if (!m.find()) return null;
            for (Address ad : addresses) {
                if (String.valueOf(ad.id).equals(m.group(1))) return ad;
            }
            return null;
        }
    }

    private static final class Address {
        final long id;
        String firstName;
        String lastName;
        String company;
        String address1;
        String address2;
        String city;
        String province;
        String provinceCode;
        String country;
        String countryCode;
        String zip;
        String phone;

        Address(long id) {
            this.id = id;
        }

        String gid() {
            return "gid://shopify/MailingAddress/" + id + "?model_name=CustomerAddress";
        }

        Address copy() {
            Address a = new Address(id);
            a.firstName = firstName;
            a.lastName = lastName;
            a.company = company;
            a.address1 = address1;
            a.address2 = address2;
            a.city = city;
            a.province = province;
            a.provinceCode = provinceCode;
            a.country = country;
            a.countryCode = countryCode;
            a.zip = zip;
            a.phone = phone;
            return a;
        }
    }

    private static final class Discount {
        final boolean percentage;
        final BigDecimal value;

        Discount(boolean percentage, BigDecimal value) {
            this.percentage = percentage;
            this.value = value;
        }
    }

    private static final class Token {
        final String value;
        final long customerId;
        long expiresAt;

        Token(String value, long customerId, long expiresAt) {
            this.value = value;
            this.customerId = customerId;
            this.expiresAt = expiresAt;
        }
    }

    private static final class Line {
        final String id;
        final Variant variant;
        int quantity;
        final Map<String, String> attributes;

        Line(String id, Variant variant, int quantity, Map<String, String> attributes) {
            this.id = id;
            this.variant = variant;
            this.quantity = quantity;
            this.attributes = attributes;
        }
    }

    private static final class CartState {
        final String token;
        final String key;
        final List<Line> lines = new ArrayList<>();
        final Map<String, String> attributes = new LinkedHashMap<>();
        final List<String> codes = new ArrayList<>();
        String note;
        boolean completed;

        CartState(String token, String key) {
            this.token = token;
            this.key = key;
        }

        Line line(String id) {
            for (Line l : lines) {
                if (l.id.equals(id)) return l;
            }
            return null;
        }

        int quantityOf(Variant v) {
            int n = 0;
            for (Line l : lines) {
                if (l.variant == v) n += l.quantity;
            }
            return n;
        }
    }
}
