// Stand-in for the Shopify client SDK (com.shopify.buy3), written from the app's callers.
// Only the Storefront builders, inputs, enums and responses that the app (and the account and
// address code it still lacks) uses. A builder records the fields asked for in a Selection tree;
// GraphClient answers that tree from the in-memory storefront (internal.StorefrontStore).
// A field that was not asked for reads as null. Builders add `id` on node types and
// `__typename` on interfaces by themselves.
package com.shopify.buy3;

import com.shopify.buy3.internal.Selection;
import com.shopify.graphql.support.AbstractResponse;
import com.shopify.graphql.support.ID;
import com.shopify.graphql.support.Input;

import java.io.Serializable;
import java.time.OffsetDateTime;
import java.util.List;

public final class Storefront {
    private Storefront() {
    }

    public static QueryRootQuery query(QueryRootQueryDefinition definition) {
        QueryRootQuery q = new QueryRootQuery(Selection.root("query"));
        definition.define(q);
        return q;
    }

    public static MutationQuery mutation(MutationQueryDefinition definition) {
        MutationQuery q = new MutationQuery(Selection.root("mutation"));
        definition.define(q);
        return q;
    }

    /** A mutation run in the context of the given directives (@inContext). */
    public static MutationQuery mutation(List<InContextDirective> directives, MutationQueryDefinition definition) {
        Selection root = Selection.root("mutation");
        root.directives.addAll(directives);
        MutationQuery q = new MutationQuery(root);
        definition.define(q);
        return q;
    }

    // ---------------------------------------------------------------- builder definitions

    public interface QueryRootQueryDefinition { void define(QueryRootQuery q); }
    public interface MutationQueryDefinition { void define(MutationQuery q); }
    public interface CartCreateArgumentsDefinition { void define(MutationQuery.CartCreateArguments args); }
    public interface CartDiscountCodesUpdateArgumentsDefinition { void define(MutationQuery.CartDiscountCodesUpdateArguments args); }
    public interface CartCreatePayloadQueryDefinition { void define(CartCreatePayloadQuery q); }
    public interface CartLinesAddPayloadQueryDefinition { void define(CartLinesAddPayloadQuery q); }
    public interface CartLinesRemovePayloadQueryDefinition { void define(CartLinesRemovePayloadQuery q); }
    public interface CartDiscountCodesUpdatePayloadQueryDefinition { void define(CartDiscountCodesUpdatePayloadQuery q); }
    public interface CartUserErrorQueryDefinition { void define(CartUserErrorQuery q); }
    public interface CartQueryDefinition { void define(CartQuery q); }
    public interface CartCostQueryDefinition { void define(CartCostQuery q); }
    public interface MoneyV2QueryDefinition { void define(MoneyV2Query q); }
    public interface BaseCartLineConnectionQueryDefinition { void define(BaseCartLineConnectionQuery q); }
    public interface BaseCartLineEdgeQueryDefinition { void define(BaseCartLineEdgeQuery q); }
    public interface BaseCartLineQueryDefinition { void define(BaseCartLineQuery q); }
    public interface MerchandiseQueryDefinition { void define(MerchandiseQuery q); }
    public interface ProductVariantQueryDefinition { void define(ProductVariantQuery q); }
    public interface ProductQueryDefinition { void define(ProductQuery q); }
    public interface ImageQueryDefinition { void define(ImageQuery q); }
    public interface AttributeQueryDefinition { void define(AttributeQuery q); }
    public interface CartDiscountAllocationQueryDefinition { void define(CartDiscountAllocationQuery q); }
    public interface CartDiscountCodeQueryDefinition { void define(CartDiscountCodeQuery q); }
    public interface CustomerQueryDefinition { void define(CustomerQuery q); }
    public interface MailingAddressConnectionQueryDefinition { void define(MailingAddressConnectionQuery q); }
    public interface MailingAddressEdgeQueryDefinition { void define(MailingAddressEdgeQuery q); }
    public interface MailingAddressQueryDefinition { void define(MailingAddressQuery q); }
    public interface CustomerAccessTokenQueryDefinition { void define(CustomerAccessTokenQuery q); }
    public interface CustomerUserErrorQueryDefinition { void define(CustomerUserErrorQuery q); }
    public interface UserErrorQueryDefinition { void define(UserErrorQuery q); }
    public interface CustomerAccessTokenCreatePayloadQueryDefinition { void define(CustomerAccessTokenCreatePayloadQuery q); }
    public interface CustomerAccessTokenCreateWithMultipassPayloadQueryDefinition { void define(CustomerAccessTokenCreateWithMultipassPayloadQuery q); }
    public interface CustomerAccessTokenRenewPayloadQueryDefinition { void define(CustomerAccessTokenRenewPayloadQuery q); }
    public interface CustomerRecoverPayloadQueryDefinition { void define(CustomerRecoverPayloadQuery q); }
    public interface CustomerCreatePayloadQueryDefinition { void define(CustomerCreatePayloadQuery q); }
    public interface CustomerUpdatePayloadQueryDefinition { void define(CustomerUpdatePayloadQuery q); }
    public interface CustomerAddressCreatePayloadQueryDefinition { void define(CustomerAddressCreatePayloadQuery q); }
    public interface CustomerAddressUpdatePayloadQueryDefinition { void define(CustomerAddressUpdatePayloadQuery q); }
    public interface CustomerAddressDeletePayloadQueryDefinition { void define(CustomerAddressDeletePayloadQuery q); }

    // ---------------------------------------------------------------- builders

    /** Base of every builder: records the fields asked for into its Selection node. */
    public abstract static class Selector<T extends Selector<T>> {
        final Selection sel;

        Selector(Selection sel) {
            this.sel = sel;
        }

        @SuppressWarnings("unchecked")
        T add(String field) {
            sel.field(field);
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        T self() {
            return (T) this;
        }

        @Override
        public String toString() {
            return sel.toString();
        }
    }

    public static final class QueryRootQuery extends Selector<QueryRootQuery> {
        QueryRootQuery(Selection sel) {
            super(sel);
        }

        public QueryRootQuery cart(ID id, CartQueryDefinition def) {
            def.define(new CartQuery(sel.field("cart", "id", id)));
            return this;
        }

        public QueryRootQuery customer(String customerAccessToken, CustomerQueryDefinition def) {
            def.define(new CustomerQuery(sel.field("customer", "customerAccessToken", customerAccessToken)));
            return this;
        }
    }

    public static final class MutationQuery extends Selector<MutationQuery> {
        MutationQuery(Selection sel) {
            super(sel);
        }

        public static final class CartCreateArguments {
            CartInput input;

            public CartCreateArguments input(CartInput value) {
                input = value;
                return this;
            }
        }

        public static final class CartDiscountCodesUpdateArguments {
            List<String> discountCodes;

            public CartDiscountCodesUpdateArguments discountCodes(List<String> value) {
                discountCodes = value;
                return this;
            }
        }

        public MutationQuery cartCreate(CartCreateArgumentsDefinition argsDef, CartCreatePayloadQueryDefinition def) {
            CartCreateArguments args = new CartCreateArguments();
            argsDef.define(args);
            def.define(new CartCreatePayloadQuery(sel.field("cartCreate", "input", args.input)));
            return this;
        }

        public MutationQuery cartLinesAdd(ID cartId, List<CartLineInput> lines, CartLinesAddPayloadQueryDefinition def) {
            def.define(new CartLinesAddPayloadQuery(sel.field("cartLinesAdd", "cartId", cartId, "lines", lines)));
            return this;
        }

        public MutationQuery cartLinesRemove(ID cartId, List<ID> lineIds, CartLinesRemovePayloadQueryDefinition def) {
            def.define(new CartLinesRemovePayloadQuery(sel.field("cartLinesRemove", "cartId", cartId, "lineIds", lineIds)));
            return this;
        }

        public MutationQuery cartDiscountCodesUpdate(ID cartId, CartDiscountCodesUpdateArgumentsDefinition argsDef,
                                                     CartDiscountCodesUpdatePayloadQueryDefinition def) {
            CartDiscountCodesUpdateArguments args = new CartDiscountCodesUpdateArguments();
            argsDef.define(args);
            def.define(new CartDiscountCodesUpdatePayloadQuery(
                    sel.field("cartDiscountCodesUpdate", "cartId", cartId, "discountCodes", args.discountCodes)));
            return this;
        }

        public MutationQuery customerAccessTokenCreate(CustomerAccessTokenCreateInput input,
                                                       CustomerAccessTokenCreatePayloadQueryDefinition def) {
            def.define(new CustomerAccessTokenCreatePayloadQuery(sel.field("customerAccessTokenCreate", "input", input)));
            return this;
        }

        public MutationQuery customerAccessTokenCreateWithMultipass(String multipassToken,
                                                                    CustomerAccessTokenCreateWithMultipassPayloadQueryDefinition def) {
            def.define(new CustomerAccessTokenCreateWithMultipassPayloadQuery(
                    sel.field("customerAccessTokenCreateWithMultipass", "multipassToken", multipassToken)));
            return this;
        }

        public MutationQuery customerAccessTokenRenew(String customerAccessToken,
                                                      CustomerAccessTokenRenewPayloadQueryDefinition def) {
            def.define(new CustomerAccessTokenRenewPayloadQuery(
                    sel.field("customerAccessTokenRenew", "customerAccessToken", customerAccessToken)));
            return this;
        }

        public MutationQuery customerRecover(String email, CustomerRecoverPayloadQueryDefinition def) {
            def.define(new CustomerRecoverPayloadQuery(sel.field("customerRecover", "email", email)));
            return this;
        }

        public MutationQuery customerCreate(CustomerCreateInput input, CustomerCreatePayloadQueryDefinition def) {
            def.define(new CustomerCreatePayloadQuery(sel.field("customerCreate", "input", input)));
            return this;
        }

        public MutationQuery customerUpdate(String customerAccessToken, CustomerUpdateInput customer,
                                            CustomerUpdatePayloadQueryDefinition def) {
            def.define(new CustomerUpdatePayloadQuery(
                    sel.field("customerUpdate", "customerAccessToken", customerAccessToken, "customer", customer)));
            return this;
        }

        public MutationQuery customerAddressCreate(String customerAccessToken, MailingAddressInput address,
                                                   CustomerAddressCreatePayloadQueryDefinition def) {
            def.define(new CustomerAddressCreatePayloadQuery(
                    sel.field("customerAddressCreate", "customerAccessToken", customerAccessToken, "address", address)));
            return this;
        }

        public MutationQuery customerAddressUpdate(String customerAccessToken, ID id, MailingAddressInput address,
                                                   CustomerAddressUpdatePayloadQueryDefinition def) {
            def.define(new CustomerAddressUpdatePayloadQuery(sel.field("customerAddressUpdate",
                    "customerAccessToken", customerAccessToken, "id", id, "address", address)));
            return this;
        }

        public MutationQuery customerAddressDelete(ID id, String customerAccessToken,
                                                   CustomerAddressDeletePayloadQueryDefinition def) {
            def.define(new CustomerAddressDeletePayloadQuery(
                    sel.field("customerAddressDelete", "id", id, "customerAccessToken", customerAccessToken)));
            return this;
        }
    }

    /** The four cart mutation payloads share their two fields. */
    public abstract static class CartPayloadQuery<T extends CartPayloadQuery<T>> extends Selector<T> {
        CartPayloadQuery(Selection sel) {
            super(sel);
        }

        public T cart(CartQueryDefinition def) {
            def.define(new CartQuery(sel.field("cart")));
            return self();
        }

        public T userErrors(CartUserErrorQueryDefinition def) {
            def.define(new CartUserErrorQuery(sel.field("userErrors")));
            return self();
        }
    }

    public static final class CartCreatePayloadQuery extends CartPayloadQuery<CartCreatePayloadQuery> {
        CartCreatePayloadQuery(Selection sel) {
            super(sel);
        }
    }

    public static final class CartLinesAddPayloadQuery extends CartPayloadQuery<CartLinesAddPayloadQuery> {
        CartLinesAddPayloadQuery(Selection sel) {
            super(sel);
        }
    }

    public static final class CartLinesRemovePayloadQuery extends CartPayloadQuery<CartLinesRemovePayloadQuery> {
        CartLinesRemovePayloadQuery(Selection sel) {
            super(sel);
        }
    }

    public static final class CartDiscountCodesUpdatePayloadQuery extends CartPayloadQuery<CartDiscountCodesUpdatePayloadQuery> {
        CartDiscountCodesUpdatePayloadQuery(Selection sel) {
            super(sel);
        }
    }

    public static final class CartUserErrorQuery extends Selector<CartUserErrorQuery> {
        CartUserErrorQuery(Selection sel) {
            super(sel);
        }

        public CartUserErrorQuery field() {
            return add("field");
        }

        public CartUserErrorQuery message() {
            return add("message");
        }

        public CartUserErrorQuery code() {
            return add("code");
        }
    }

    public static final class CartQuery extends Selector<CartQuery> {
        CartQuery(Selection sel) {
            super(sel);
            sel.field("id");
        }

        public interface LinesArgumentsDefinition { void define(LinesArguments args); }

        public static final class LinesArguments {
            Integer first;

            public LinesArguments first(Integer value) {
                first = value;
                return this;
            }
        }

        public CartQuery note() {
            return add("note");
        }

        public CartQuery checkoutUrl() {
            return add("checkoutUrl");
        }

        public CartQuery totalQuantity() {
            return add("totalQuantity");
        }

        public CartQuery cost(CartCostQueryDefinition def) {
            def.define(new CartCostQuery(sel.field("cost")));
            return this;
        }

        public CartQuery lines(LinesArgumentsDefinition argsDef, BaseCartLineConnectionQueryDefinition def) {
            LinesArguments args = new LinesArguments();
            argsDef.define(args);
            def.define(new BaseCartLineConnectionQuery(sel.field("lines", "first", args.first)));
            return this;
        }

        public CartQuery discountAllocations(CartDiscountAllocationQueryDefinition def) {
            def.define(new CartDiscountAllocationQuery(sel.field("discountAllocations")));
            return this;
        }

        public CartQuery discountCodes(CartDiscountCodeQueryDefinition def) {
            def.define(new CartDiscountCodeQuery(sel.field("discountCodes")));
            return this;
        }

        public CartQuery attributes(AttributeQueryDefinition def) {
            def.define(new AttributeQuery(sel.field("attributes")));
            return this;
        }
    }

    public static final class CartCostQuery extends Selector<CartCostQuery> {
        CartCostQuery(Selection sel) {
            super(sel);
        }

        public CartCostQuery subtotalAmount(MoneyV2QueryDefinition def) {
            def.define(new MoneyV2Query(sel.field("subtotalAmount")));
            return this;
        }

        public CartCostQuery totalAmount(MoneyV2QueryDefinition def) {
            def.define(new MoneyV2Query(sel.field("totalAmount")));
            return this;
        }

        public CartCostQuery checkoutChargeAmount(MoneyV2QueryDefinition def) {
            def.define(new MoneyV2Query(sel.field("checkoutChargeAmount")));
            return this;
        }
    }

    public static final class MoneyV2Query extends Selector<MoneyV2Query> {
        MoneyV2Query(Selection sel) {
            super(sel);
        }

        public MoneyV2Query amount() {
            return add("amount");
        }

        public MoneyV2Query currencyCode() {
            return add("currencyCode");
        }
    }

    public static final class BaseCartLineConnectionQuery extends Selector<BaseCartLineConnectionQuery> {
        BaseCartLineConnectionQuery(Selection sel) {
            super(sel);
        }

        public BaseCartLineConnectionQuery edges(BaseCartLineEdgeQueryDefinition def) {
            def.define(new BaseCartLineEdgeQuery(sel.field("edges")));
            return this;
        }
    }

    public static final class BaseCartLineEdgeQuery extends Selector<BaseCartLineEdgeQuery> {
        BaseCartLineEdgeQuery(Selection sel) {
            super(sel);
        }

        public BaseCartLineEdgeQuery node(BaseCartLineQueryDefinition def) {
            def.define(new BaseCartLineQuery(sel.field("node")));
            return this;
        }
    }

    public static final class BaseCartLineQuery extends Selector<BaseCartLineQuery> {
        BaseCartLineQuery(Selection sel) {
            super(sel);
            sel.field("__typename");
        }

        public BaseCartLineQuery id() {
            return add("id");
        }

        public BaseCartLineQuery quantity() {
            return add("quantity");
        }

        public BaseCartLineQuery merchandise(MerchandiseQueryDefinition def) {
            def.define(new MerchandiseQuery(sel.field("merchandise")));
            return this;
        }
    }

    public static final class MerchandiseQuery extends Selector<MerchandiseQuery> {
        MerchandiseQuery(Selection sel) {
            super(sel);
            sel.field("__typename");
        }

        public MerchandiseQuery onProductVariant(ProductVariantQueryDefinition def) {
            def.define(new ProductVariantQuery(sel.on("ProductVariant")));
            return this;
        }
    }

    public static final class ProductVariantQuery extends Selector<ProductVariantQuery> {
        ProductVariantQuery(Selection sel) {
            super(sel);
            sel.field("id");
        }

        public ProductVariantQuery title() {
            return add("title");
        }

        public ProductVariantQuery product(ProductQueryDefinition def) {
            def.define(new ProductQuery(sel.field("product")));
            return this;
        }

        public ProductVariantQuery image(ImageQueryDefinition def) {
            def.define(new ImageQuery(sel.field("image")));
            return this;
        }

        public ProductVariantQuery price(MoneyV2QueryDefinition def) {
            def.define(new MoneyV2Query(sel.field("price")));
            return this;
        }
    }

    public static final class ProductQuery extends Selector<ProductQuery> {
        ProductQuery(Selection sel) {
            super(sel);
            sel.field("id");
        }

        public ProductQuery title() {
            return add("title");
        }
    }

    public static final class ImageQuery extends Selector<ImageQuery> {
        ImageQuery(Selection sel) {
            super(sel);
        }

        public ImageQuery url() {
            return add("url");
        }
    }

    public static final class AttributeQuery extends Selector<AttributeQuery> {
        AttributeQuery(Selection sel) {
            super(sel);
        }

        public AttributeQuery key() {
            return add("key");
        }

        public AttributeQuery value() {
            return add("value");
        }
    }

    public static final class CartDiscountAllocationQuery extends Selector<CartDiscountAllocationQuery> {
        CartDiscountAllocationQuery(Selection sel) {
            super(sel);
        }

        public CartDiscountAllocationQuery discountedAmount(MoneyV2QueryDefinition def) {
            def.define(new MoneyV2Query(sel.field("discountedAmount")));
            return this;
        }
    }

    public static final class CartDiscountCodeQuery extends Selector<CartDiscountCodeQuery> {
        CartDiscountCodeQuery(Selection sel) {
            super(sel);
        }

        public CartDiscountCodeQuery code() {
            return add("code");
        }

        public CartDiscountCodeQuery applicable() {
            return add("applicable");
        }
    }

    public static final class CustomerQuery extends Selector<CustomerQuery> {
        CustomerQuery(Selection sel) {
            super(sel);
            sel.field("id");
        }

        public interface AddressesArgumentsDefinition { void define(AddressesArguments args); }

        public static final class AddressesArguments {
            Integer first;

            public AddressesArguments first(Integer value) {
                first = value;
                return this;
            }
        }

        public CustomerQuery id() {
            return add("id");
        }

        public CustomerQuery email() {
            return add("email");
        }

        public CustomerQuery firstName() {
            return add("firstName");
        }

        public CustomerQuery lastName() {
            return add("lastName");
        }

        public CustomerQuery phone() {
            return add("phone");
        }

        public CustomerQuery tags() {
            return add("tags");
        }

        public CustomerQuery defaultAddress(MailingAddressQueryDefinition def) {
            def.define(new MailingAddressQuery(sel.field("defaultAddress")));
            return this;
        }

        public CustomerQuery addresses(AddressesArgumentsDefinition argsDef, MailingAddressConnectionQueryDefinition def) {
            AddressesArguments args = new AddressesArguments();
            argsDef.define(args);
            def.define(new MailingAddressConnectionQuery(sel.field("addresses", "first", args.first)));
            return this;
        }
    }

    public static final class MailingAddressConnectionQuery extends Selector<MailingAddressConnectionQuery> {
        MailingAddressConnectionQuery(Selection sel) {
            super(sel);
        }

        public MailingAddressConnectionQuery edges(MailingAddressEdgeQueryDefinition def) {
            def.define(new MailingAddressEdgeQuery(sel.field("edges")));
            return this;
        }
    }

    public static final class MailingAddressEdgeQuery extends Selector<MailingAddressEdgeQuery> {
        MailingAddressEdgeQuery(Selection sel) {
            super(sel);
        }

        public MailingAddressEdgeQuery node(MailingAddressQueryDefinition def) {
            def.define(new MailingAddressQuery(sel.field("node")));
            return this;
        }
    }

    public static final class MailingAddressQuery extends Selector<MailingAddressQuery> {
        MailingAddressQuery(Selection sel) {
            super(sel);
            sel.field("id");
        }

        public MailingAddressQuery firstName() {
            return add("firstName");
        }

        public MailingAddressQuery lastName() {
            return add("lastName");
        }

        public MailingAddressQuery company() {
            return add("company");
        }

        public MailingAddressQuery address1() {
            return add("address1");
        }

        public MailingAddressQuery address2() {
            return add("address2");
        }

        public MailingAddressQuery city() {
            return add("city");
        }

        public MailingAddressQuery province() {
            return add("province");
        }

        public MailingAddressQuery provinceCode() {
            return add("provinceCode");
        }

        public MailingAddressQuery country() {
            return add("country");
        }

        public MailingAddressQuery countryCodeV2() {
            return add("countryCodeV2");
        }

        public MailingAddressQuery zip() {
            return add("zip");
        }

        public MailingAddressQuery phone() {
            return add("phone");
        }
    }

    public static final class CustomerAccessTokenQuery extends Selector<CustomerAccessTokenQuery> {
        CustomerAccessTokenQuery(Selection sel) {
            super(sel);
        }

        public CustomerAccessTokenQuery accessToken() {
            return add("accessToken");
        }

        public CustomerAccessTokenQuery expiresAt() {
            return add("expiresAt");
        }
    }

    public static final class CustomerUserErrorQuery extends Selector<CustomerUserErrorQuery> {
        CustomerUserErrorQuery(Selection sel) {
            super(sel);
        }

        public CustomerUserErrorQuery field() {
            return add("field");
        }

        public CustomerUserErrorQuery message() {
            return add("message");
        }

        public CustomerUserErrorQuery code() {
            return add("code");
        }
    }

    public static final class UserErrorQuery extends Selector<UserErrorQuery> {
        UserErrorQuery(Selection sel) {
            super(sel);
        }

        public UserErrorQuery field() {
            return add("field");
        }

        public UserErrorQuery message() {
            return add("message");
        }
    }

    /** Base of the customer mutation payloads: all of them report customerUserErrors. */
    public abstract static class CustomerPayloadQuery<T extends CustomerPayloadQuery<T>> extends Selector<T> {
        CustomerPayloadQuery(Selection sel) {
            super(sel);
        }

        public T customerUserErrors(CustomerUserErrorQueryDefinition def) {
            def.define(new CustomerUserErrorQuery(sel.field("customerUserErrors")));
            return self();
        }

        T token(CustomerAccessTokenQueryDefinition def) {
            def.define(new CustomerAccessTokenQuery(sel.field("customerAccessToken")));
            return self();
        }

        T customerField(CustomerQueryDefinition def) {
            def.define(new CustomerQuery(sel.field("customer")));
            return self();
        }

        T address(MailingAddressQueryDefinition def) {
            def.define(new MailingAddressQuery(sel.field("customerAddress")));
            return self();
        }
    }

    public static final class CustomerAccessTokenCreatePayloadQuery
            extends CustomerPayloadQuery<CustomerAccessTokenCreatePayloadQuery> {
        CustomerAccessTokenCreatePayloadQuery(Selection sel) {
            super(sel);
        }

        public CustomerAccessTokenCreatePayloadQuery customerAccessToken(CustomerAccessTokenQueryDefinition def) {
            return token(def);
        }
    }

    public static final class CustomerAccessTokenCreateWithMultipassPayloadQuery
            extends CustomerPayloadQuery<CustomerAccessTokenCreateWithMultipassPayloadQuery> {
        CustomerAccessTokenCreateWithMultipassPayloadQuery(Selection sel) {
            super(sel);
        }

        public CustomerAccessTokenCreateWithMultipassPayloadQuery customerAccessToken(CustomerAccessTokenQueryDefinition def) {
            return token(def);
        }
    }

    public static final class CustomerAccessTokenRenewPayloadQuery extends Selector<CustomerAccessTokenRenewPayloadQuery> {
        CustomerAccessTokenRenewPayloadQuery(Selection sel) {
            super(sel);
        }

        public CustomerAccessTokenRenewPayloadQuery customerAccessToken(CustomerAccessTokenQueryDefinition def) {
            def.define(new CustomerAccessTokenQuery(sel.field("customerAccessToken")));
            return this;
        }

        public CustomerAccessTokenRenewPayloadQuery userErrors(UserErrorQueryDefinition def) {
            def.define(new UserErrorQuery(sel.field("userErrors")));
            return this;
        }
    }

    public static final class CustomerRecoverPayloadQuery extends CustomerPayloadQuery<CustomerRecoverPayloadQuery> {
        CustomerRecoverPayloadQuery(Selection sel) {
            super(sel);
        }
    }

    public static final class CustomerCreatePayloadQuery extends CustomerPayloadQuery<CustomerCreatePayloadQuery> {
        CustomerCreatePayloadQuery(Selection sel) {
            super(sel);
        }

        public CustomerCreatePayloadQuery customer(CustomerQueryDefinition def) {
            return customerField(def);
        }
    }

    public static final class CustomerUpdatePayloadQuery extends CustomerPayloadQuery<CustomerUpdatePayloadQuery> {
        CustomerUpdatePayloadQuery(Selection sel) {
            super(sel);
        }

        public CustomerUpdatePayloadQuery customer(CustomerQueryDefinition def) {
            return customerField(def);
        }
    }

    public static final class CustomerAddressCreatePayloadQuery extends CustomerPayloadQuery<CustomerAddressCreatePayloadQuery> {
        CustomerAddressCreatePayloadQuery(Selection sel) {
            super(sel);
        }

        public CustomerAddressCreatePayloadQuery customerAddress(MailingAddressQueryDefinition def) {
            return address(def);
        }
    }

    public static final class CustomerAddressUpdatePayloadQuery extends CustomerPayloadQuery<CustomerAddressUpdatePayloadQuery> {
        CustomerAddressUpdatePayloadQuery(Selection sel) {
            super(sel);
        }

        public CustomerAddressUpdatePayloadQuery customerAddress(MailingAddressQueryDefinition def) {
            return address(def);
        }
    }

    public static final class CustomerAddressDeletePayloadQuery extends CustomerPayloadQuery<CustomerAddressDeletePayloadQuery> {
        CustomerAddressDeletePayloadQuery(Selection sel) {
            super(sel);
        }

        public CustomerAddressDeletePayloadQuery deletedCustomerAddressId() {
            return add("deletedCustomerAddressId");
        }
    }

    // ---------------------------------------------------------------- inputs

    public static final class CartInput implements Serializable {
        private List<CartLineInput> lines;
        private CartBuyerIdentityInput buyerIdentity;
        private String note;
        private List<String> discountCodes;
        private Input<List<AttributeInput>> attributes = Input.undefined();

        public List<CartLineInput> getLines() {
            return lines;
        }

        public CartInput setLines(List<CartLineInput> value) {
            lines = value;
            return this;
        }

        public CartBuyerIdentityInput getBuyerIdentity() {
            return buyerIdentity;
        }

        public CartInput setBuyerIdentity(CartBuyerIdentityInput value) {
            buyerIdentity = value;
            return this;
        }

        public String getNote() {
            return note;
        }

        public CartInput setNote(String value) {
            note = value;
            return this;
        }

        public List<String> getDiscountCodes() {
            return discountCodes;
        }

        public CartInput setDiscountCodes(List<String> value) {
            discountCodes = value;
            return this;
        }

        public List<AttributeInput> getAttributes() {
            return attributes.getValue();
        }

        public CartInput setAttributesInput(Input<List<AttributeInput>> value) {
            // A null Input becomes Input.undefined() in this stub, whereas the generated SDK
            // setter throws IllegalArgumentException on null.
            attributes = value == null ? Input.undefined() : value;
            return this;
        }
    }

    public static final class CartBuyerIdentityInput implements Serializable {
        private String email;
        private String customerAccessToken;
        private CountryCode countryCode;
        private Input<List<DeliveryAddressInput>> deliveryAddressPreferences = Input.undefined();

        public String getEmail() {
            return email;
        }

        public CartBuyerIdentityInput setEmail(String value) {
            email = value;
            return this;
        }

        public String getCustomerAccessToken() {
            return customerAccessToken;
        }

        public CartBuyerIdentityInput setCustomerAccessToken(String value) {
            customerAccessToken = value;
            return this;
        }

        public CountryCode getCountryCode() {
            return countryCode;
        }

        public CartBuyerIdentityInput setCountryCode(CountryCode value) {
            countryCode = value;
            return this;
        }

        public List<DeliveryAddressInput> getDeliveryAddressPreferences() {
            return deliveryAddressPreferences.getValue();
        }

        public CartBuyerIdentityInput setDeliveryAddressPreferencesInput(Input<List<DeliveryAddressInput>> value) {
            // As in setAttributesInput, null becomes Input.undefined() here instead of throwing
            // IllegalArgumentException as the generated SDK setter does.
            deliveryAddressPreferences = value == null ? Input.undefined() : value;
            return this;
        }
    }

    public static final class DeliveryAddressInput implements Serializable {
        private Input<ID> customerAddressId = Input.undefined();

        public ID getCustomerAddressId() {
            return customerAddressId.getValue();
        }

        public DeliveryAddressInput setCustomerAddressIdInput(Input<ID> value) {
            // As in the other *Input setters, null becomes Input.undefined() here, while the
            // generated SDK setter throws IllegalArgumentException.
            customerAddressId = value == null ? Input.undefined() : value;
            return this;
        }
    }

    public static final class CartLineInput implements Serializable {
        private ID merchandiseId;
        private Integer quantity;
        private List<AttributeInput> attributes;

        public CartLineInput(ID merchandiseId) {
            this.merchandiseId = merchandiseId;
        }

        public ID getMerchandiseId() {
            return merchandiseId;
        }

        public CartLineInput setMerchandiseId(ID value) {
            merchandiseId = value;
            return this;
        }

        public Integer getQuantity() {
            return quantity;
        }

        public CartLineInput setQuantity(Integer value) {
            quantity = value;
            return this;
        }

        public List<AttributeInput> getAttributes() {
            return attributes;
        }

        public CartLineInput setAttributes(List<AttributeInput> value) {
            attributes = value;
            return this;
        }
    }

    public static final class AttributeInput implements Serializable {
        private final String key;
        private final String value;

        public AttributeInput(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    public static final class CustomerAccessTokenCreateInput implements Serializable {
        private final String email;
        private final String password;

        public CustomerAccessTokenCreateInput(String email, String password) {
            this.email = email;
            this.password = password;
        }

        public String getEmail() {
            return email;
        }

        public String getPassword() {
            return password;
        }
    }

    public static final class CustomerCreateInput implements Serializable {
        private final String email;
        private final String password;
        private String firstName;
        private String lastName;
        private String phone;

        public CustomerCreateInput(String email, String password) {
            this.email = email;
            this.password = password;
        }

        public String getEmail() {
            return email;
        }

        public String getPassword() {
            return password;
        }

        public String getFirstName() {
            return firstName;
        }

        public CustomerCreateInput setFirstName(String value) {
            firstName = value;
            return this;
        }

        public String getLastName() {
            return lastName;
        }

        public CustomerCreateInput setLastName(String value) {
            lastName = value;
            return this;
        }

        public String getPhone() {
            return phone;
        }

        public CustomerCreateInput setPhone(String value) {
            phone = value;
            return this;
        }
    }

    public static final class CustomerUpdateInput implements Serializable {
        private String firstName;
        private String lastName;
        private String phone;
        private Boolean acceptsMarketing;

        public String getFirstName() {
            return firstName;
        }

        public CustomerUpdateInput setFirstName(String value) {
            firstName = value;
            return this;
        }

        public String getLastName() {
            return lastName;
        }

        public CustomerUpdateInput setLastName(String value) {
            lastName = value;
            return this;
        }

        public String getPhone() {
            return phone;
        }

        public CustomerUpdateInput setPhone(String value) {
            phone = value;
            return this;
        }

        public Boolean getAcceptsMarketing() {
            return acceptsMarketing;
        }

        public CustomerUpdateInput setAcceptsMarketing(Boolean value) {
            acceptsMarketing = value;
            return this;
        }
    }

    public static final class MailingAddressInput implements Serializable {
        private String firstName;
        private String lastName;
        private String company;
        private String address1;
        private String address2;
        private String city;
        private String province;
        private String country;
        private String zip;
        private String phone;

        public String getFirstName() {
            return firstName;
        }

        public MailingAddressInput setFirstName(String value) {
            firstName = value;
            return this;
        }

        public String getLastName() {
            return lastName;
        }

        public MailingAddressInput setLastName(String value) {
            lastName = value;
            return this;
        }

        public String getCompany() {
            return company;
        }

        public MailingAddressInput setCompany(String value) {
            company = value;
            return this;
        }

        public String getAddress1() {
            return address1;
        }

        public MailingAddressInput setAddress1(String value) {
            address1 = value;
            return this;
        }

        public String getAddress2() {
            return address2;
        }

        public MailingAddressInput setAddress2(String value) {
            address2 = value;
            return this;
        }

        public String getCity() {
            return city;
        }

        public MailingAddressInput setCity(String value) {
            city = value;
            return this;
        }

        public String getProvince() {
            return province;
        }

        public MailingAddressInput setProvince(String value) {
            province = value;
            return this;
        }

        /** A country name or its two-letter code. */
        public String getCountry() {
            return country;
        }

        public MailingAddressInput setCountry(String value) {
            country = value;
            return this;
        }

        public String getZip() {
            return zip;
        }

        public MailingAddressInput setZip(String value) {
            zip = value;
            return this;
        }

        public String getPhone() {
            return phone;
        }

        public MailingAddressInput setPhone(String value) {
            phone = value;
            return this;
        }
    }

    /** The markets directive: the country an operation runs in. The store has one market, so it
     *  answers every country with the shop's prices and currency. */
    public static final class InContextDirective implements Serializable {
        public CountryCode country;

        @Override
        public String toString() {
            return "@inContext(country: " + country + ")";
        }
    }

    // ---------------------------------------------------------------- enums

    public enum CountryCode {
        AC, AD, AE, AF, AG, AI, AL, AM, AO, AQ, AR, AS, AT, AU, AW, AX, AZ, BA, BB, BD, BE, BF, BG, BH, BI, BJ,
        BL, BM, BN, BO, BQ, BR, BS, BT, BV, BW, BY, BZ, CA, CC, CD, CF, CG, CH, CI, CK, CL, CM, CN, CO, CR, CU,
        CV, CW, CX, CY, CZ, DE, DJ, DK, DM, DO, DZ, EC, EE, EG, EH, ER, ES, ET, FI, FJ, FK, FM, FO, FR, GA, GB,
        GD, GE, GF, GG, GH, GI, GL, GM, GN, GP, GQ, GR, GS, GT, GU, GW, GY, HK, HM, HN, HR, HT, HU, ID, IE, IL,
        IM, IN, IO, IQ, IR, IS, IT, JE, JM, JO, JP, KE, KG, KH, KI, KM, KN, KP, KR, KW, KY, KZ, LA, LB, LC, LI,
        LK, LR, LS, LT, LU, LV, LY, MA, MC, MD, ME, MF, MG, MH, MK, ML, MM, MN, MO, MP, MQ, MR, MS, MT, MU, MV,
        MW, MX, MY, MZ, NA, NC, NE, NF, NG, NI, NL, NO, NP, NR, NU, NZ, OM, PA, PE, PF, PG, PH, PK, PL, PM, PN,
        PR, PS, PT, PW, PY, QA, RE, RO, RS, RU, RW, SA, SB, SC, SD, SE, SG, SH, SI, SJ, SK, SL, SM, SN, SO, SR,
        SS, ST, SV, SX, SY, SZ, TA, TC, TD, TF, TG, TH, TJ, TK, TL, TM, TN, TO, TR, TT, TV, TW, TZ, UA, UG, UM,
        US, UY, UZ, VA, VC, VE, VG, VI, VN, VU, WF, WS, XK, YE, YT, ZA, ZM, ZW, ZZ
    }

    public enum CurrencyCode {
        AED, AFN, ALL, AMD, ANG, AOA, ARS, AUD, AWG, AZN, BAM, BBD, BDT, BGN, BHD, BIF, BMD, BND, BOB, BRL, BSD,
        BTN, BWP, BYN, BZD, CAD, CDF, CHF, CLP, CNY, COP, CRC, CUP, CVE, CZK, DJF, DKK, DOP, DZD, EGP, ERN, ETB,
        EUR, FJD, FKP, GBP, GEL, GHS, GIP, GMD, GNF, GTQ, GYD, HKD, HNL, HTG, HUF, IDR, ILS, INR, IQD, IRR, ISK,
        JMD, JOD, JPY, KES, KGS, KHR, KMF, KPW, KRW, KWD, KYD, KZT, LAK, LBP, LKR, LRD, LSL, LYD, MAD, MDL, MGA,
        MKD, MMK, MNT, MOP, MRU, MUR, MVR, MWK, MXN, MYR, MZN, NAD, NGN, NIO, NOK, NPR, NZD, OMR, PAB, PEN, PGK,
        PHP, PKR, PLN, PYG, QAR, RON, RSD, RUB, RWF, SAR, SBD, SCR, SDG, SEK, SGD, SHP, SLE, SOS, SRD, SSP, STN,
        SYP, SZL, THB, TJS, TMT, TND, TOP, TRY, TTD, TWD, TZS, UAH, UGX, USD, UYU, UZS, VED, VES, VND, VUV, WST,
        XAF, XCD, XOF, XPF, YER, ZAR, ZMW
    }

    public enum CartErrorCode { INVALID, INVALID_MERCHANDISE_LINE, LESS_THAN, MERCHANDISE_NOT_ENOUGH_STOCK, MERCHANDISE_OUT_OF_STOCK }

    public enum CustomerErrorCode { BLANK, INVALID, TAKEN, TOO_SHORT, UNIDENTIFIED_CUSTOMER, INVALID_MULTIPASS_REQUEST, TOKEN_INVALID, CUSTOMER_DISABLED, NOT_FOUND }

    // ---------------------------------------------------------------- responses

    /** Base of every response object: the fields asked for, filled by the storefront. */
    public abstract static class Response<T extends Response<T>> extends AbstractResponse<T> {
        @Override
        public boolean unwrapsToObject(String key) {
            // This stub answers false for every key. The generated SDK classes answer per field,
            // giving true for keys whose field holds an object.
            return false;
        }

        @SuppressWarnings("unchecked")
        <V> V field(String name) {
            return (V) get(name);
        }
    }

    public static final class QueryRoot extends Response<QueryRoot> {
        public Cart getCart() {
            return field("cart");
        }

        public Customer getCustomer() {
            return field("customer");
        }
    }

    public static final class Mutation extends Response<Mutation> {
        public CartCreatePayload getCartCreate() {
            return field("cartCreate");
        }

        public CartLinesAddPayload getCartLinesAdd() {
            return field("cartLinesAdd");
        }

        public CartLinesRemovePayload getCartLinesRemove() {
            return field("cartLinesRemove");
        }

        public CartDiscountCodesUpdatePayload getCartDiscountCodesUpdate() {
            return field("cartDiscountCodesUpdate");
        }

        public CustomerAccessTokenCreatePayload getCustomerAccessTokenCreate() {
            return field("customerAccessTokenCreate");
        }

        public CustomerAccessTokenCreateWithMultipassPayload getCustomerAccessTokenCreateWithMultipass() {
            return field("customerAccessTokenCreateWithMultipass");
        }

        public CustomerAccessTokenRenewPayload getCustomerAccessTokenRenew() {
            return field("customerAccessTokenRenew");
        }

        public CustomerRecoverPayload getCustomerRecover() {
            return field("customerRecover");
        }

        public CustomerCreatePayload getCustomerCreate() {
            return field("customerCreate");
        }

        public CustomerUpdatePayload getCustomerUpdate() {
            return field("customerUpdate");
        }

        public CustomerAddressCreatePayload getCustomerAddressCreate() {
            return field("customerAddressCreate");
        }

        public CustomerAddressUpdatePayload getCustomerAddressUpdate() {
            return field("customerAddressUpdate");
        }

        public CustomerAddressDeletePayload getCustomerAddressDelete() {
            return field("customerAddressDelete");
        }
    }

    public abstract static class CartPayload<T extends CartPayload<T>> extends Response<T> {
        public Cart getCart() {
            return field("cart");
        }

        public List<CartUserError> getUserErrors() {
            return field("userErrors");
        }
    }

    public static final class CartCreatePayload extends CartPayload<CartCreatePayload> {
    }

    public static final class CartLinesAddPayload extends CartPayload<CartLinesAddPayload> {
    }

    public static final class CartLinesRemovePayload extends CartPayload<CartLinesRemovePayload> {
    }

    public static final class CartDiscountCodesUpdatePayload extends CartPayload<CartDiscountCodesUpdatePayload> {
    }

    public static final class CartUserError extends Response<CartUserError> {
        public List<String> getField() {
            return field("field");
        }

        public String getMessage() {
            return field("message");
        }

        public CartErrorCode getCode() {
            return field("code");
        }
    }

    public static final class Cart extends Response<Cart> {
        public ID getId() {
            return field("id");
        }

        public String getNote() {
            return field("note");
        }

        public String getCheckoutUrl() {
            return field("checkoutUrl");
        }

        public Integer getTotalQuantity() {
            return field("totalQuantity");
        }

        public CartCost getCost() {
            return field("cost");
        }

        public BaseCartLineConnection getLines() {
            return field("lines");
        }

        public List<CartDiscountAllocation> getDiscountAllocations() {
            return field("discountAllocations");
        }

        public List<CartDiscountCode> getDiscountCodes() {
            return field("discountCodes");
        }

        public List<Attribute> getAttributes() {
            return field("attributes");
        }
    }

    public static final class CartCost extends Response<CartCost> {
        public MoneyV2 getSubtotalAmount() {
            return field("subtotalAmount");
        }

        public MoneyV2 getTotalAmount() {
            return field("totalAmount");
        }

        public MoneyV2 getCheckoutChargeAmount() {
            return field("checkoutChargeAmount");
        }
    }

    public static final class MoneyV2 extends Response<MoneyV2> {
        /** The amount as decimal text, e.g. "30.0". */
        public String getAmount() {
            return field("amount");
        }

        public CurrencyCode getCurrencyCode() {
            return field("currencyCode");
        }
    }

    public static final class BaseCartLineConnection extends Response<BaseCartLineConnection> {
        public List<BaseCartLineEdge> getEdges() {
            return field("edges");
        }
    }

    public static final class BaseCartLineEdge extends Response<BaseCartLineEdge> {
        public BaseCartLine getNode() {
            return field("node");
        }
    }

    public interface BaseCartLine {
        ID getId();

        Integer getQuantity();

        Merchandise getMerchandise();
    }

    public interface Merchandise {
    }

    public static final class CartLine extends Response<CartLine> implements BaseCartLine {
        @Override
        public ID getId() {
            return field("id");
        }

        @Override
        public Integer getQuantity() {
            return field("quantity");
        }

        @Override
        public Merchandise getMerchandise() {
            return field("merchandise");
        }
    }

    public static final class ProductVariant extends Response<ProductVariant> implements Merchandise {
        public ID getId() {
            return field("id");
        }

        public String getTitle() {
            return field("title");
        }

        public Product getProduct() {
            return field("product");
        }

        public Image getImage() {
            return field("image");
        }

        public MoneyV2 getPrice() {
            return field("price");
        }
    }

    public static final class Product extends Response<Product> {
        public ID getId() {
            return field("id");
        }

        public String getTitle() {
            return field("title");
        }
    }

    public static final class Image extends Response<Image> {
        public String getUrl() {
            return field("url");
        }
    }

    public static final class Attribute extends Response<Attribute> {
        public String getKey() {
            return field("key");
        }

        public String getValue() {
            return field("value");
        }
    }

    public static final class CartDiscountAllocation extends Response<CartDiscountAllocation> {
        public MoneyV2 getDiscountedAmount() {
            return field("discountedAmount");
        }
    }

    public static final class CartDiscountCode extends Response<CartDiscountCode> {
        public String getCode() {
            return field("code");
        }

        public Boolean getApplicable() {
            return field("applicable");
        }
    }

    public static final class Customer extends Response<Customer> {
        public ID getId() {
            return field("id");
        }

        public String getEmail() {
            return field("email");
        }

        public String getFirstName() {
            return field("firstName");
        }

        public String getLastName() {
            return field("lastName");
        }

        public String getPhone() {
            return field("phone");
        }

        public List<String> getTags() {
            return field("tags");
        }

        public MailingAddress getDefaultAddress() {
            return field("defaultAddress");
        }

        public MailingAddressConnection getAddresses() {
            return field("addresses");
        }
    }

    public static final class MailingAddressConnection extends Response<MailingAddressConnection> {
        public List<MailingAddressEdge> getEdges() {
            return field("edges");
        }
    }

    public static final class MailingAddressEdge extends Response<MailingAddressEdge> {
        public MailingAddress getNode() {
            return field("node");
        }
    }

    public static final class MailingAddress extends Response<MailingAddress> {
        public ID getId() {
            return field("id");
        }

        public String getFirstName() {
            return field("firstName");
        }

        public String getLastName() {
            return field("lastName");
        }

        public String getCompany() {
            return field("company");
        }

        public String getAddress1() {
            return field("address1");
        }

        public String getAddress2() {
            return field("address2");
        }

        public String getCity() {
            return field("city");
        }

        public String getProvince() {
            return field("province");
        }

        public String getProvinceCode() {
            return field("provinceCode");
        }

        public String getCountry() {
            return field("country");
        }

        public CountryCode getCountryCodeV2() {
            return field("countryCodeV2");
        }

        public String getZip() {
            return field("zip");
        }

        public String getPhone() {
            return field("phone");
        }
    }

    public static final class CustomerAccessToken extends Response<CustomerAccessToken> {
        public String getAccessToken() {
            return field("accessToken");
        }

        public OffsetDateTime getExpiresAt() {
            return field("expiresAt");
        }
    }

    public static final class CustomerUserError extends Response<CustomerUserError> {
        public List<String> getField() {
            return field("field");
        }

        public String getMessage() {
            return field("message");
        }

        public CustomerErrorCode getCode() {
            return field("code");
        }
    }

    public static final class UserError extends Response<UserError> {
        public List<String> getField() {
            return field("field");
        }

        public String getMessage() {
            return field("message");
        }
    }

    public abstract static class CustomerPayload<T extends CustomerPayload<T>> extends Response<T> {
        public List<CustomerUserError> getCustomerUserErrors() {
            return field("customerUserErrors");
        }
    }

    public static final class CustomerAccessTokenCreatePayload extends CustomerPayload<CustomerAccessTokenCreatePayload> {
        public CustomerAccessToken getCustomerAccessToken() {
            return field("customerAccessToken");
        }
    }

    public static final class CustomerAccessTokenCreateWithMultipassPayload
            extends CustomerPayload<CustomerAccessTokenCreateWithMultipassPayload> {
        public CustomerAccessToken getCustomerAccessToken() {
            return field("customerAccessToken");
        }
    }

    public static final class CustomerAccessTokenRenewPayload extends Response<CustomerAccessTokenRenewPayload> {
        public CustomerAccessToken getCustomerAccessToken() {
            return field("customerAccessToken");
        }

        public List<UserError> getUserErrors() {
            return field("userErrors");
        }
    }

    public static final class CustomerRecoverPayload extends CustomerPayload<CustomerRecoverPayload> {
    }

    public static final class CustomerCreatePayload extends CustomerPayload<CustomerCreatePayload> {
        public Customer getCustomer() {
            return field("customer");
        }
    }

    public static final class CustomerUpdatePayload extends CustomerPayload<CustomerUpdatePayload> {
        public Customer getCustomer() {
            return field("customer");
        }
    }

    public static final class CustomerAddressCreatePayload extends CustomerPayload<CustomerAddressCreatePayload> {
        public MailingAddress getCustomerAddress() {
            return field("customerAddress");
        }
    }

    public static final class CustomerAddressUpdatePayload extends CustomerPayload<CustomerAddressUpdatePayload> {
        public MailingAddress getCustomerAddress() {
            return field("customerAddress");
        }
    }

    public static final class CustomerAddressDeletePayload extends CustomerPayload<CustomerAddressDeletePayload> {
        public String getDeletedCustomerAddressId() {
            return field("deletedCustomerAddressId");
        }
    }
}
