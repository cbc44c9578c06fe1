/*
 * Turns JSON responses into Product, Order and widget-section models for the app's catalogue
 * screens. parseProduct does most of the work: it reads the product fields, builds variants with
 * stock figures, builds options and their values, links gallery images to variants, and then picks
 * the variant whose id, prices and stock the product itself shows. The list parsers wrap each
 * array entry as {"product": entry}, pass it to parseProduct, and then apply cart quantities and
 * stock filtering. mergeVariants rebuilds a product from a second response by copying base fields
 * from an already parsed product and re-reading variants, options and images. Parsing reads static
 * AppConfig flags and writes shared static state (AppConfig.oldWebViewEnabled,
 * AppConfig.marketPriceFormat, StockCounter.outOfStockCount), so the most recent call decides
 * those values.
 */
package app.product;

import android.text.Html;

import com.google.gson.Gson;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppConstants;
import com.qualaro.model.OptionValue;
import com.qualaro.model.Order;
import com.qualaro.model.Product;
import com.qualaro.model.ProductOption;
import com.qualaro.model.ProductVariant;
import com.qualaro.robin.kotlin.MyApplicationKt;
import com.qualaro.robin.kotlin.data.model.response.ProductDetailWebViewResponse;
import com.qualaro.utils.PriceFormatter;
import com.qualaro.utils.StockCounter;
import cart.CartRepository;
import description.ProductDescriptionResponse;
import discount.DiscountCalculator;
import app.helpers.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static parse methods and no fields of its own. Every method except mergeVariants
 * catches any exception, reports it through MyApplicationKt.reportException, and returns null, a
 * partial list or an empty list instead of throwing. mergeVariants catches only JSONException.
 */
public class ProductParser {
    /**
     * Parses the "product" object of the response into a product.
     *
     * @param parentObject response holding the "product" object
     * @return the parsed product, or null when it can't be parsed
     */
    public static Product parseProduct(JSONObject parentObject) {
        // Stays null only when the "product" lookup fails. Any exception that escapes the inner
        // try blocks reaches the outer catch, which returns null even if the product was half
        // built. Keys read without a guard are therefore required: product, title, id, variants
        // and options, plus name and values in each option and src in each images entry.
        Product product = null;
        try {
            JSONObject productJSONObject = parentObject.getJSONObject("product");
            product = new Product();
            if (productJSONObject.has("event_tag")) {
                product.setEvent_tag(productJSONObject.getBoolean("event_tag"));
            }
            // Html.fromHtml decodes markup and entities in the title, so a title of "Tom &amp;
            // Jerry" is stored as "Tom & Jerry". A missing title throws and makes the whole call
            // return null.
            product.setName(String.valueOf(Html.fromHtml(productJSONObject.getString("title"))));
            try {
                // body_html is handled by its type. A JSONArray becomes the structured description
                // here, and the plain-description check further down then stores an empty string.
                // A String is used only by that later check. A failure here is printed and does
                // not stop parsing.
                if (productJSONObject.has("body_html") && productJSONObject.get("body_html") instanceof JSONArray) {
                    Gson gson = new Gson();

                    JSONObject productDescriptionListRawJson = new JSONObject();
                    productDescriptionListRawJson.put("body_html", productJSONObject.get("body_html"));

                    // The array is put in a new object under the same body_html key and handed to
                    // Gson as text, so Gson maps the whole wrapper onto ProductDescriptionResponse
                    // rather than the bare array.
                    ProductDescriptionResponse productDescriptionListResponse = gson.fromJson(String.valueOf(new JSONObject(String.valueOf(productDescriptionListRawJson))), ProductDescriptionResponse.class);
                    product.setProductDescriptionListResponse(productDescriptionListResponse);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // applyWebViewConfig receives the product object, not the outer response, and
                // catches its own exceptions, so a web view failure does not stop tweaks from
                // being read. It also overwrites the global AppConfig.oldWebViewEnabled for every
                // product parsed.
                applyWebViewConfig(product, productJSONObject);
                if (productJSONObject.has("customization") && productJSONObject.getJSONObject("customization").has("tweaks")) {
                    // tweaks is kept as a raw JSONObject. Without customization or tweaks,
                    // uiComponents keeps its default.
                    product.uiComponents = productJSONObject.getJSONObject("customization").getJSONObject("tweaks");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                // A missing image leaves an empty URL, which the images block below can replace
                // with the first gallery image. An image object without src throws, is reported,
                // and also falls back to an empty URL.
                if (productJSONObject.has("image")) {
                    JSONObject imageJSON = productJSONObject
                            .getJSONObject("image");
                    product.setImageUrl(imageJSON.getString("src"));

                } else {
                    product.setImageUrl("");
                }
            } catch (JSONException e) {
                product.setImageUrl("");
                MyApplicationKt.reportException(e, false);
            }
            // Only a string body becomes the plain description. An array body, handled above, and
            // a missing body both give an empty string, and the sub-title fallback further down
            // relies on this value.
            if (productJSONObject.has("body_html") && productJSONObject.get("body_html") instanceof String) {
                product.setDescription(productJSONObject
                        .getString("body_html"));
            } else {
                product.setDescription("");
            }

            if (productJSONObject.has("vendor")) {
                product.setVendor(productJSONObject.getString("vendor"));
            } else {
                product.setVendor("");
            }
            // optString returns the empty constant when template_suffix is absent, so this field
            // is never left unset.
            product.setTemplateSuffix(productJSONObject.optString("template_suffix", AppConstants.EMPTY_STRING));
            if (!productJSONObject.has("tags")) {
                product.tags = "";
            } else {
                //tags may come as an array or as a plain string
                try {
                    // An array is stored as its JSON text, so ["sale","new"] becomes the string
                    // ["sale","new"]. A plain string makes getJSONArray throw, and the catch
                    // stores the string itself while still reporting the exception.
                    product.tags = productJSONObject.getJSONArray("tags").toString();
                } catch (JSONException e) {
                    product.tags = productJSONObject
                            .getString("tags");
                    MyApplicationKt.reportException(e, false);
                }
            }


            // min sets both the minimum and the starting quantity, so a product with min 3 opens
            // with quantity 3.
            if (productJSONObject.has("min")) {
                product.setMinimumQuantity(productJSONObject.getInt("min"));
                product.setQuantity(productJSONObject.getInt("min"));
            }
            if (productJSONObject.has("max")) {
                product.setMaximumQuantity(productJSONObject.getInt("max"));

            }
            // multiple is stored as given. Nothing here checks it against min or max.
            if (productJSONObject.has("multiple")) {
                product.setMultiple(productJSONObject.getInt("multiple"));
            }
            if (productJSONObject.has("collectionId"))
                product.collectionID = productJSONObject.getString("collectionId");

            if (productJSONObject.has("overlay_image"))
                product.overlayImage = new Product.OverlayImage(productJSONObject.getString("overlay_image"));
            // reviewCount and starRating keep the Product defaults when absent. A present but
            // non-numeric value throws and makes the whole product null.
            if (productJSONObject.has("reviewCount")) {
                product.setReviewCount(productJSONObject.getInt("reviewCount"));
            }
            if (productJSONObject.has("starRating")) {
                product.setStarRating(productJSONObject.getDouble("starRating"));
            }
            if (productJSONObject.has("product_type")) {
                product.setProductType(productJSONObject.getString("product_type"));
            } else {
                product.setProductType("");
            }
            // showPrice, custom_form_webviews and optionSizeChart are set only when present. A
            // wrong type, for example a string showPrice that getBoolean can't coerce, fails the
            // whole parse.
            if (productJSONObject.has("showPrice")) {
                product.setShowPrice(productJSONObject.getBoolean("showPrice"));
            }
            if (productJSONObject.has("custom_form_webviews")) {
                product.setCustom_form_webviews(productJSONObject.getString("custom_form_webviews"));
            }
            if (productJSONObject.has("optionSizeChart")) {
                product.setOptionSizeChart(productJSONObject.getBoolean("optionSizeChart"));
            }
            // The fallback reads the description set above, so it is the plain string body, or
            // empty when body_html was an array or missing.
            if (productJSONObject.has("sub_title")) {
                product.setSubTitle(productJSONObject.getString("sub_title"));
            } else {
                product.setSubTitle(product.getDescription());
            }
            if (productJSONObject.has("min")) {
                product.setMinimumQuantity(productJSONObject.getInt("min"));
            }
            if (productJSONObject.has("max")) {
                product.setMaximumQuantity(productJSONObject.getInt("max"));
            }
            if (productJSONObject.has("format")) {
                product.setFormat(productJSONObject.getString("format"));
            }
            // The key is read with its spelling as sent. When it is absent the product counts as
            // available.
            product.setProductAvailable(productJSONObject.optBoolean("isProductAvaiable", true));

            // getString also converts a numeric id, so 12345 becomes "12345". A missing id makes
            // the call return null.
            product.setProductID(productJSONObject.getString("id"));

            //by default out of stock
            product.setIsStockAvailable(false);

            //set the handle and the metafield
            product.setHandle(productJSONObject.optString("handle", AppConstants.EMPTY_STRING));
            // metaField and handle default to the empty constant when their keys are missing.
            product.metaField = productJSONObject.optString("metafieldtext", AppConstants.EMPTY_STRING);

            // variants is required. An empty array gives a product with no variants, an empty
            // option title, no selected variant and a stock flag that stays false.
            JSONArray variantsArray = productJSONObject.getJSONArray("variants");
            List<ProductVariant> productVariants = new ArrayList<>();
            // Holds the first in-stock variant, and only when AppConfig.autoSelectOptionValues is
            // on. The option loop below uses it to preselect matching values.
            ProductVariant autoSelectVariant = null;

            // More than one variant turns the plus/minus quantity view off. A single variant
            // leaves the Product default.
            if (variantsArray.length() > 1) {
                product.setEnablePlusMinusView(false);

            }
            //fetch the variants
            for (int i = 0; i < variantsArray.length(); i++) {
                // Each variant has its own try, so a variant with a missing title, a missing price
                // or an unparsable price is reported and skipped while the others still parse.
                try {
                    JSONObject variantObject = variantsArray.getJSONObject(i);
                    ProductVariant productVariant = new ProductVariant();
                    try {
                        // getLong accepts a number or a numeric string and normalises it, so 42
                        // and "42" both give "42". A non-numeric id throws, and the catch keeps it
                        // as text when present; otherwise the id stays unset.
                        productVariant.setVariantId(String.valueOf(variantObject.getLong("id")));
                    } catch (Exception e) {
                        if (variantObject.has("id")) {
                            productVariant.setVariantId(variantObject.getString("id"));
                        }
                        MyApplicationKt.reportException(e, false);
                    }

                    if (variantObject.has("default_language_title")) {
                        productVariant.setDefaultLanguageVariantTitle(variantObject.getString("default_language_title"));
                    }

                    // title and price are required for the variant to be kept. parseFloat turns
                    // "19.99" into 19.99f, and non-numeric text throws into the variant catch.
                    productVariant.setVariantTitle(variantObject.getString("title"));
                    productVariant.setSellingPrice(Float
                            .parseFloat(variantObject.getString("price")));
                    // Retail falls back to the selling price when compare_at_price is absent, JSON
                    // null or empty. For example, price "19.99" with no compare price gives 19.99
                    // for both, while a compare price of "24.99" gives retail 24.99 and selling
                    // 19.99. isNull is true for a missing key, so getString only runs on a
                    // present, non-null value.
                    if (variantObject.isNull("compare_at_price") || !variantObject.has("compare_at_price") || variantObject.getString("compare_at_price").isEmpty())
                        productVariant.setRetailPrice(productVariant.getSellingPrice());
                    else
                        productVariant.setRetailPrice(Float
                                .parseFloat(variantObject
                                        .getString("compare_at_price")));

                    // The currency code is read only when markets are enabled. It is later copied
                    // to AppConfig.marketPriceFormat if the variant becomes the selected one.
                    if (AppConfig.shopifyMarketsEnabled) {
                        productVariant.currencyCode = variantObject.optString("currencyCode", AppConstants.EMPTY_STRING);
                    }

                    if (variantObject.has("image_id")) {
                        productVariant.setImageId(variantObject
                                .getString("image_id"));
                    }

                    // The cart maximum AppConstants.MAX_CART_QUANTITY is used when
                    // inventory_management is missing, when it differs from
                    // AppConstants.INVENTORY_MANAGEMENT, when inventory_policy is missing, when
                    // the policy is "continue", or when TextChecker.isNumeric rejects
                    // inventory_quantity. Only a tracked variant with another policy and an
                    // accepted quantity uses that number. If "3" is accepted the variant holds 3,
                    // while "0" makes it out of stock.
                    if (!variantObject.has("inventory_management")) {
                        productVariant.setAvailableQuantity(AppConstants.MAX_CART_QUANTITY);
                    } else {
                        if (variantObject.getString("inventory_management")
                                .equals(AppConstants.INVENTORY_MANAGEMENT)) {
                            // Errors in this block, such as a missing inventory_quantity or a
                            // value too large for Integer, are only printed. The quantity then
                            // keeps whatever it held, and the null check below decides whether the
                            // variant is kept.
                            try {
                                if (variantObject.has("inventory_policy")) {
                                    if (variantObject.getString("inventory_policy")
                                            .equals("continue")) {
                                        productVariant.setAvailableQuantity(AppConstants.MAX_CART_QUANTITY);
                                    } else {
                                        if (AppUtils.TextChecker.isNumeric(variantObject.getString("inventory_quantity")))
                                            productVariant.setAvailableQuantity(Integer.valueOf(variantObject.getString("inventory_quantity")));
                                        else
                                            productVariant.setAvailableQuantity(AppConstants.MAX_CART_QUANTITY);
                                    }
                                } else {
                                    productVariant.setAvailableQuantity(AppConstants.MAX_CART_QUANTITY);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            productVariant.setAvailableQuantity(AppConstants.MAX_CART_QUANTITY);
                        }
                    }
                    try {
                        // isNull is true for a missing key or JSON null, so barcode and sku keep
                        // their defaults in both cases. A failure here is reported without
                        // dropping the variant.
                        if (!variantObject.isNull("barcode"))
                            productVariant.barcode = variantObject.getString("barcode");

                        if (!variantObject.isNull("sku"))
                            productVariant.sku = variantObject.getString("sku");

                        if (variantObject.has("variant_message"))
                            productVariant.variantBasedMessage = variantObject.getString("variant_message");
                    } catch (Exception e) {
                        MyApplicationKt.reportException(e, false);
                        e.printStackTrace();
                    }

                    // The three option fields default to the empty constant only when the key is
                    // absent.
                    productVariant.setOption1(variantObject.optString("option1", AppConstants.EMPTY_STRING));
                    productVariant.setOption2(variantObject.optString("option2", AppConstants.EMPTY_STRING));
                    productVariant.setOption3(variantObject.optString("option3", AppConstants.EMPTY_STRING));

                    // Only variants with a non-null quantity are added. The product turns in stock
                    // as soon as one kept variant has a quantity above zero, and the first such
                    // variant is remembered for preselection.
                    if (productVariant.getAvailableQuantity() != null) {
                        if (productVariant.getAvailableQuantity() > 0) {
                            //available
                            productVariant.setStockAvailable(true);
                            product.setIsStockAvailable(true);

                            if (autoSelectVariant == null && AppConfig.autoSelectOptionValues) {
                                autoSelectVariant = productVariant;
                            }
                        } else {
                            //out of stock
                            productVariant.setStockAvailable(false);
                        }
                        productVariants.add(productVariant);
                    }

                } catch (Exception e) {
                    MyApplicationKt.reportException(e, false);
                    e.printStackTrace();
                }
            }

            // Images are added to the variant objects in productVariants further down, after this
            // call, and the selection block near the end reads them by index.
            product.setVariants(productVariants);

            try {
                if (productJSONObject.has("sizechart")) {
                    product.setSizechartImage(productJSONObject
                            .getString("sizechart"));
                }
            } catch (Exception e) {
                MyApplicationKt.reportException(e, false);
                e.printStackTrace();
            }

            if (productVariants.size() > 0) {
                // This first-variant title is provisional. The selection block below either clears
                // it for a default-title product or replaces it with the chosen variant's title.
                product.setOptionTitle(productVariants.get(0).getVariantTitle());
            } else {
                product.setOptionTitle("");
            }
            //Below is the code for options
            JSONArray optionsArray = productJSONObject.getJSONArray("options");
            List<ProductOption> productOptionList = new ArrayList<>();
            for (int i = 0; i < optionsArray.length(); i++) {
                ProductOption productOption = new ProductOption();
                JSONObject optionObject = optionsArray.getJSONObject(i);
                productOption.setName(optionObject.getString("name"));
                productOption
                        .setOptionType(ProductOption.OptionType.GENERAL_PICKER);
                // Each option starts as a required general picker. Only options carrying
                // custom_option can change required and affects_pricing, and only a type of
                // exactly "textarea" switches to text input.
                productOption.setRequired(true);
                if (optionObject.has("custom_option")) {// Custom Option
                    productOption.setCustomOption(optionObject.getBoolean("custom_option"));
                    if (optionObject.has("required")) {
                        productOption.setRequired(optionObject.getBoolean("required"));
                    }
                    if (optionObject.has("affects_pricing")) {
                        productOption.setDynamicPricing(optionObject.getBoolean("affects_pricing"));
                    }
                }

                if (optionObject.has("type")) {
                    productOption.setType(optionObject.getString("type"));
                    if (productOption.getType().equals("textarea")) {
                        productOption
                                .setOptionType(ProductOption.OptionType.TEXT_INPUT);
                    }
                }
                if (optionObject.has("placeholder")) {
                    productOption.setPlaceholder(optionObject.getString("placeholder"));
                }
                if (optionObject.has("auto_select_option")) {
                    productOption.setAutoSelectOption(optionObject.getBoolean("auto_select_option"));
                }
                if (optionObject.has("additional_info")) {
                    productOption.setAdditional_info(optionObject.getString("additional_info"));
                }
                // The option joins the list before its values are read, so it stays even if every
                // value is skipped below.
                productOptionList.add(productOption);
                for (int j = 0; j < optionObject.getJSONArray("values").length(); j++) {//for each option value, add the option value name
                    OptionValue optionValue = new OptionValue();
                    optionValue.setName(optionObject.getJSONArray("values")
                            .get(j).toString());

                    //skip quantity break values when quantity breaks are enabled
                    if (optionValue.getName().contains(" ") && optionValue.getName().contains("+") && AppConfig.quantityBreaksEnabled) continue;

                    productOption.addOptionValue(optionValue);

                    //the same value in the default language
                    OptionValue defaultLanguageOptionValue = new OptionValue();
                    // default_language_values is read at the same index j, so it needs at least as
                    // many entries as values. Otherwise get throws outside any inner try and the
                    // whole product becomes null.
                    if (optionObject.has("default_language_values")) {
                        defaultLanguageOptionValue.setName(optionObject.getJSONArray("default_language_values")
                                .get(j).toString());
                        productOption.setDefaultLanguageOptionValues(defaultLanguageOptionValue);
                    }

                    /**
                     * If the panel is default auto select, traverse through each of the product option, to find the Default Option Strings
                     * */
                    if (AppConfig.autoSelectOptionValues && autoSelectVariant != null) {//available variants
                        // Only the first match is kept, because the selection must still be null.
                        // When the chosen variant has a default-language title, the check is a
                        // case-insensitive substring test against the default-language value;
                        // otherwise it tests the shown value, so a variant titled "Red / Large"
                        // matches "red" and "large". Exceptions here only skip this value.
                        try {
                            if (productOption.getSelectedOptionValue() == null) {
                                if (!autoSelectVariant.getDefaultLanguageVariantTitle().isEmpty()) {
                                    if (autoSelectVariant.getDefaultLanguageVariantTitle().toLowerCase()
                                            .contains(defaultLanguageOptionValue.getName().toLowerCase())) {
                                        productOption.setSelectedOptionValue(optionValue);
                                        productOption.setSelectedLanguageOptionValue(defaultLanguageOptionValue);
                                    }
                                } else if (autoSelectVariant.variantTitle
                                        .toLowerCase().contains(
                                                optionValue.getName().toLowerCase())) {
                                    productOption.setSelectedOptionValue(optionValue);
                                }
                            }
                        } catch (Exception e) {
                            MyApplicationKt.reportException(e, false);
                            e.printStackTrace();
                        }
                    }
                }

                // Both limits are stored as strings, as sent, with no numeric check here.
                if (optionObject.has("max_selection")) {
                    productOption.setMaxSelection(optionObject.optString("max_selection"));
                }
                if (optionObject.has("min_selection")) {
                    productOption.setMinSelection(optionObject.optString("min_selection"));
                }
                if (productOption.isDynamicPricing() && productOption.isCustomOption()) {
                    try {
                        if (optionObject.has("priced_custom_option_values")) {
                            List<OptionValue> optionValues = new ArrayList<>();
                            // For custom options that affect pricing, this list replaces the
                            // values read from values with one entry per priced item. Each entry
                            // needs an id and a numeric price, and that price fills both retail
                            // and selling price.
                            JSONArray jsonArray = optionObject.getJSONArray("priced_custom_option_values");
                            for (int k = 0; k < jsonArray.length(); k++) {
                                // A non-object entry, or a missing id or price, aborts this loop
                                // into the catch below. The option then keeps the values read
                                // above, because the replacement is assigned only after the loop
                                // completes.
                                JSONObject jsonObject = (JSONObject) jsonArray.get(k);
                                OptionValue optionValue1 = new OptionValue();
                                optionValue1.setOptionValueId(jsonObject.getString("id"));
                                optionValue1.setRetailPrice((float) jsonObject.getDouble("price"));
                                optionValue1.setSellingPrice((float) jsonObject.getDouble("price"));
                                if (jsonObject.has("option_value"))
                                    optionValue1.setName(jsonObject.getString("option_value"));

                                // A positive price is appended to the name. For example, "Gift
                                // wrap" priced 2.5 becomes "Gift wrap (+X)", where X is what
                                // PriceFormatter.formatPrice returns for 2.5. A price of zero
                                // leaves the name unchanged.
                                if (optionValue1.getSellingPrice() > 0)
                                    optionValue1.setName(String.format("%s (+%s)", optionValue1.getName(), PriceFormatter.formatPrice(optionValue1.getSellingPrice())));

                                if (jsonObject.has("variant_id"))
                                    optionValue1.setVariant_id(jsonObject.getString("variant_id"));
                                if (jsonObject.has("multiplier"))
                                    optionValue1.setQuantity(jsonObject.getString("multiplier"));

                                //hidden products
                                optionValue1.setIsStockAvailable(true);
                                optionValue1.setImagesArray(new ArrayList<>());
                                // Each priced value is marked in stock with an empty image list,
                                // and Product.fetchHiddenProduct builds its linked product from
                                // the same entry.
                                optionValue1.setHiddenProduct(Product.fetchHiddenProduct(jsonObject));

                                optionValues.add(optionValue1);
                            }
                            // An empty priced array leaves the values from values in place.
                            if (optionValues.size() > 0) {
                                productOption.setOptionValues(optionValues);
                            }
                        }
                    } catch (Exception e) {
                        MyApplicationKt.reportException(e, false);
                        e.printStackTrace();
                    }

                }
                // For a non-custom option that has values, auto-select finally chooses the first
                // value, replacing any match found in the values loop. Custom options keep
                // whatever that loop chose.
                if (AppConfig.autoSelectOptionValues && productOption.getOptionValues().size() > 0 && !productOption.isCustomOption()) {
                    productOption.setSelectedOptionValue((OptionValue) productOption.getOptionValues().get(0));
                }
            }

            /**
             * With a single option, copy stock, quantity, images and prices
             * from the matching variants to the option values
             * */
            try {
                // With exactly one option, each value copies stock, quantity, images and prices
                // from the variant whose title equals its name, ignoring case. For example, values
                // "S" and "M" with variants "S" (quantity 0) and "M" (quantity 4) give S out of
                // stock with quantity "0", and M in stock with "4".
                if (productOptionList.size() == 1) {
                    int indexValue = 0;
                    for (OptionValue currentOptionValue : (List<OptionValue>) productOptionList.get(0).getOptionValues()) {
                        for (ProductVariant currentProductVariant : productVariants) {
                            try {

                                // Every variant is compared with the current value. A later match
                                // overwrites an earlier one, and a value with no matching title
                                // keeps its defaults. getAvailableQuantity is non-null here
                                // because only variants with a quantity were kept.
                                if (currentProductVariant.getVariantTitle().equalsIgnoreCase(currentOptionValue.getName())) {
                                    ((OptionValue) productOptionList.get(0).getOptionValues().get(indexValue)).setIsStockAvailable(currentProductVariant.isStockAvailable());
                                    ((OptionValue) productOptionList.get(0).getOptionValues().get(indexValue)).setQuantity(currentProductVariant.getAvailableQuantity().toString());
                                    ((OptionValue) productOptionList.get(0).getOptionValues().get(indexValue)).setImagesArray(currentProductVariant.imagesArray);
                                    ((OptionValue) productOptionList.get(0).getOptionValues().get(indexValue)).setSellingPrice(currentProductVariant.getSellingPrice());
                                    ((OptionValue) productOptionList.get(0).getOptionValues().get(indexValue)).setRetailPrice(currentProductVariant.getRetailPrice());

                                    List<Product> cartProducts = AppConfig.cartProducts;
                                }
                            } catch (Exception e) {
                                MyApplicationKt.reportException(e, false);
                                e.printStackTrace();
                            }
                        }
                        // indexValue counts values whether or not they matched, so it always
                        // points at currentOptionValue in the same list.
                        indexValue++;
                    }
                }
            } catch (Exception e) {
                MyApplicationKt.reportException(e, false);
                e.printStackTrace();
            }

            product.setOptions(productOptionList);

            // Without images, the gallery, the image URL fallback and the hasOptions flag below
            // are all left untouched.
            if (productJSONObject.has("images")) {
                JSONArray imageArray = productJSONObject.getJSONArray("images");
                List<Product.ProductImage> productImages = new ArrayList<>();
                for (int i = 0; i < imageArray.length(); i++) {
                    JSONObject imageJsonObject = imageArray.getJSONObject(i);
                    Product.ProductImage productImage = new Product.ProductImage();
                    // src is required for each image. A missing one ends the whole parse with
                    // null.
                    productImage.url = imageJsonObject.getString("src");
                    if (imageJsonObject.has("id")) {
                        productImage.imageId = imageJsonObject.getString("id");
                    }

                    //adding video
                    try {
                        // A JSON null video_src or alt becomes an empty string, while an absent
                        // key leaves the field at its default.
                        if (imageJsonObject.has("video_src")) {
                            if (imageJsonObject.isNull("video_src"))
                                productImage.video_src = "";
                            else
                                productImage.video_src = imageJsonObject.getString("video_src");
                        }
                    } catch (Exception e) {
                        MyApplicationKt.reportException(e, false);
                        e.printStackTrace();
                    }

                    //adding alt
                    try {
                        if (imageJsonObject.has("alt")) {
                            if (imageJsonObject.isNull("alt"))
                                productImage.altString = "";
                            else
                                productImage.altString = imageJsonObject.getString("alt");
                        }
                    } catch (Exception e) {
                        MyApplicationKt.reportException(e, false);
                        e.printStackTrace();
                    }

                    // The image joins the gallery before variant linking, so a linking error is
                    // reported but the image is still kept. An image without variant_ids stays
                    // only in the gallery.
                    productImages.add(productImage);
                    try {
                        if (imageJsonObject.has("variant_ids")) {
                            JSONArray variantIds = imageJsonObject.getJSONArray(
                                    "variant_ids");
                            for (ProductVariant variant : productVariants) {
                                // Ids are compared with each element of the array. For example,
                                // [111,222] attaches this image to variants 111 and 222 only.
                                if (containsVariantId(variantIds, variant.getVariantId())) {
                                    variant.addImage(imageJsonObject.getString("src"));
                                }
                            }
                        }
                    } catch (Exception e) {
                        MyApplicationKt.reportException(e, false);
                        e.printStackTrace();
                    }
                }

                // When the product had no image object, or its src was missing, the first gallery
                // image becomes the main image URL.
                product.extraImages = productImages;
                //use the first image if the image url is empty
                if (product.imageUrl.length() == 0 && product.extraImages.size() > 0) {
                    product.imageUrl = product.extraImages.get(0).url;
                }
                // hasOptions is set only when the product has images and more than one variant.
                if (variantsArray.length() > 1) {
                    product.setHasOptions(true);
                }
            }

            // Picks the variant whose id, quantity, stock, prices, sku and message the product
            // shows. A failure inside is only printed and leaves these fields partly set.
            if (product.getVariants().size() >= 1) {
                try {
                    // A single variant whose title passes TextChecker.isDefaultTitle or
                    // isDefaultLabel is folded into the product itself. Its option title becomes
                    // empty, and the variant list is emptied after the copy.
                    if (product.getVariants().size() == 1
                            && (AppUtils.TextChecker.isDefaultTitle(((ProductVariant) product.getVariants().get(0)).getVariantTitle())
                            || AppUtils.TextChecker.isDefaultLabel(((ProductVariant) product.getVariants().get(0)).getVariantTitle()))) {
                        product.setOptionString(productVariants.get(0).getVariantId());
                        product.setAvailableQuantity(productVariants.get(0).getAvailableQuantity());

                        product.setIsStockAvailable(productVariants.get(0).isStockAvailable());

                        product.setOptionTitle("");
                        product.setSellingPrice(productVariants.get(0).getSellingPrice());
                        product.setRetailPrice(productVariants.get(0).getRetailPrice());
                        if (AppConfig.shopifyMarketsEnabled && !productVariants.get(0).currencyCode.isEmpty()) {
                            // This writes a global, so the currency of the last selected variant
                            // in any parse call becomes the market price format.
                            AppConfig.marketPriceFormat = productVariants.get(0).currencyCode;
                        }
                        product.setSku(productVariants.get(0).getSku());
                        product.variantBasedMessage = productVariants.get(0).variantBasedMessage;

                        product.setVariants(new ArrayList<>());
                        // With custom product options, only a "Title" option holding exactly one
                        // value is removed so the other options survive. Without them, all options
                        // are dropped.
                        if (AppConfig.customProductOptionsEnabled) {
                            List<ProductOption> newProductList = new ArrayList<>(product.options);
                            for (ProductOption option1 : newProductList) {
                                if (option1.getName().equalsIgnoreCase("Title")) {
                                    if (option1.getOptionValues().size() == 1)
                                        product.options.remove(newProductList.indexOf(option1));
                                }
                            }
                        } else {
                            product.setOptions(new ArrayList<>());
                        }
                    } else {
                        // Chooses the first variant with quantity above zero, or the first variant
                        // when none is in stock. For example, quantities [0, 0, 5] select index 2,
                        // while [0, 0] reach the last index and fall back to index 0.
                        for (int i = 0; i < productVariants.size(); i++) {
                            if (((ProductVariant) product.getVariants().get(i)).availableQuantity > 0) {
                                product.setOptionString(productVariants.get(i)
                                        .getVariantId());
                                product.setAvailableQuantity(
                                        productVariants.get(i).getAvailableQuantity());
                                product.setIsStockAvailable(productVariants.get(i).isStockAvailable());
                                product.setOptionTitle(
                                        productVariants.get(i).variantTitle);
                                product.setSellingPrice(productVariants.get(i).getSellingPrice());
                                product.setRetailPrice(productVariants.get(i).getRetailPrice());
                                if (AppConfig.shopifyMarketsEnabled && !productVariants.get(i).currencyCode.isEmpty()) {
                                    AppConfig.marketPriceFormat = productVariants.get(i).currencyCode;
                                }

                                product.setSku(productVariants.get(i).getSku());
                                product.variantBasedMessage = productVariants.get(i).variantBasedMessage;

                                break;
                            } else {
                                if (productVariants.size() - 1 == i) {
                                    product.setOptionString(productVariants.get(0).getVariantId());
                                    product.setAvailableQuantity(productVariants.get(0).getAvailableQuantity());
                                    product.setIsStockAvailable(productVariants.get(0).isStockAvailable());
                                    product.setOptionTitle(productVariants.get(0).variantTitle);
                                    product.setSellingPrice(productVariants.get(0).getSellingPrice());
                                    product.setRetailPrice(productVariants.get(0).getRetailPrice());
                                    if (AppConfig.shopifyMarketsEnabled && !productVariants.get(0).currencyCode.isEmpty()) {
                                        AppConfig.marketPriceFormat = productVariants.get(0).currencyCode;
                                    }
                                    product.setSku(productVariants.get(0).getSku());
                                    product.variantBasedMessage = productVariants.get(0).variantBasedMessage;
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Discounts are computed after the selection above, so DiscountCalculator sees the
            // final variant, price and option fields of the product.
            if (AppConfig.quantityBreaksEnabled) {
                product.setDiscountArrayList(DiscountCalculator.calculateDiscounts(product));
            }
            // dispatchTime and showReviews are read last, so a wrong type here still discards the
            // whole product.
            if (productJSONObject.has("dispatchTime")) {
                product.setDispatchTime(productJSONObject.getString("dispatchTime"));
            }
            if (productJSONObject.has("showReviews")) {
                product.setShowReviews(productJSONObject.getBoolean("showReviews"));
            }
        } catch (Exception e) {
            MyApplicationKt.reportException(e, false);
            e.printStackTrace();
            // Any failure outside the inner try blocks discards the partial product, and the list
            // parsers treat this null as "skip this entry".
            return null;
        }
        return product;
    }

    //builds the product page web view configuration
    private static void applyWebViewConfig(Product product, JSONObject parentObject) {
        // Builds the web view layout for the product page from either the legacy webviews object
        // or the newer customization elements and flows. The result is set on the product only
        // when it is non-empty, and any exception is printed and leaves the product's web view
        // response unset.
        try {


            // Each of the seven slot keys found under webviews becomes a one-element array holding
            // an object with data, type and visibility, using the AppConstants key names.
            JSONObject productWebViewJsonConfig = new JSONObject();
            if (parentObject.has(AppConstants.webviews)) {
                JSONObject webViewResponse = parentObject.getJSONObject(AppConstants.webviews);

                JSONArray above_carousel = new JSONArray();
                JSONArray above_product_details = new JSONArray();
                JSONArray above_variants = new JSONArray();
                JSONArray above_add_to_cart = new JSONArray();
                JSONArray above_product_desc = new JSONArray();
                JSONArray above_recently_viewed = new JSONArray();
                JSONArray below_recently_viewed = new JSONArray();

                if (webViewResponse.has("above_image_carousel")) {
                    JSONObject obj = new JSONObject();
                    // For example, {"above_variants": {content: C, contentType: T}} becomes
                    // {"above_variants": [{data: C, type: T, visibility: true}]}. A missing
                    // content or contentType gives an empty string, and a missing visibility gives
                    // true.
                    obj.put(AppConstants.data, webViewResponse.getJSONObject("above_image_carousel").optString(AppConstants.content, AppConstants.EMPTY_STRING));
                    obj.put(AppConstants.type, webViewResponse.getJSONObject("above_image_carousel").optString(AppConstants.contentType, AppConstants.EMPTY_STRING));
                    obj.put(AppConstants.visibility, webViewResponse.getJSONObject("above_image_carousel").optBoolean(AppConstants.visibility, true));
                    above_carousel.put(obj);
                }
                if (webViewResponse.has("above_product_details")) {
                    JSONObject obj = new JSONObject();
                    obj.put(AppConstants.data, webViewResponse.getJSONObject("above_product_details").optString(AppConstants.content, AppConstants.EMPTY_STRING));
                    obj.put(AppConstants.type, webViewResponse.getJSONObject("above_product_details").optString(AppConstants.contentType, AppConstants.EMPTY_STRING));
                    obj.put(AppConstants.visibility, webViewResponse.getJSONObject("above_product_details").optBoolean(AppConstants.visibility, true));
                    above_product_details.put(obj);
                }
                if (webViewResponse.has("above_variants")) {
                    JSONObject obj = new JSONObject();
                    obj.put(AppConstants.data, webViewResponse.getJSONObject("above_variants").optString(AppConstants.content, AppConstants.EMPTY_STRING));
                    obj.put(AppConstants.type, webViewResponse.getJSONObject("above_variants").optString(AppConstants.contentType, AppConstants.EMPTY_STRING));
                    obj.put(AppConstants.visibility, webViewResponse.getJSONObject("above_variants").optBoolean(AppConstants.visibility, true));
                    above_variants.put(obj);
                }
                if (webViewResponse.has("above_add_to_cart")) {
                    JSONObject obj = new JSONObject();
                    obj.put(AppConstants.data, webViewResponse.getJSONObject("above_add_to_cart").optString(AppConstants.content, AppConstants.EMPTY_STRING));
                    obj.put(AppConstants.type, webViewResponse.getJSONObject("above_add_to_cart").optString(AppConstants.contentType, AppConstants.EMPTY_STRING));
                    obj.put(AppConstants.visibility, webViewResponse.getJSONObject("above_add_to_cart").optBoolean(AppConstants.visibility, true));
                    above_add_to_cart.put(obj);
                }
                if (webViewResponse.has("above_product_description")) {
                    JSONObject obj = new JSONObject();
                    obj.put(AppConstants.data, webViewResponse.getJSONObject("above_product_description").optString(AppConstants.content, AppConstants.EMPTY_STRING));
                    obj.put(AppConstants.type, webViewResponse.getJSONObject("above_product_description").optString(AppConstants.contentType, AppConstants.EMPTY_STRING));
                    obj.put(AppConstants.visibility, webViewResponse.getJSONObject("above_product_description").optBoolean(AppConstants.visibility, true));
                    above_product_desc.put(obj);
                }
                if (webViewResponse.has("above_recently_viewed")) {
                    JSONObject obj = new JSONObject();
                    obj.put(AppConstants.data, webViewResponse.getJSONObject("above_recently_viewed").optString(AppConstants.content, AppConstants.EMPTY_STRING));
                    obj.put(AppConstants.type, webViewResponse.getJSONObject("above_recently_viewed").optString(AppConstants.contentType, AppConstants.EMPTY_STRING));
                    obj.put(AppConstants.visibility, webViewResponse.getJSONObject("above_recently_viewed").optBoolean(AppConstants.visibility, true));
                    above_recently_viewed.put(obj);
                }
                if (webViewResponse.has("below_recently_viewed")) {
                    JSONObject obj = new JSONObject();
                    obj.put(AppConstants.data, webViewResponse.getJSONObject("below_recently_viewed").optString(AppConstants.content, AppConstants.EMPTY_STRING));
                    obj.put(AppConstants.type, webViewResponse.getJSONObject("below_recently_viewed").optString(AppConstants.contentType, AppConstants.EMPTY_STRING));
                    obj.put(AppConstants.visibility, webViewResponse.getJSONObject("below_recently_viewed").optBoolean(AppConstants.visibility, true));
                    below_recently_viewed.put(obj);
                }

                //add the above object to main parent
                if (above_carousel.length() > 0)
                    productWebViewJsonConfig.put("above_image_carousel", above_carousel);
                // Only non-empty slots are copied into the config, so a webviews object without
                // any of these keys leaves it empty unless the customization blocks below add to
                // it.
                if (above_product_details.length() > 0)
                    productWebViewJsonConfig.put("above_product_details", above_product_details);
                if (above_variants.length() > 0)
                    productWebViewJsonConfig.put("above_variants", above_variants);
                if (above_add_to_cart.length() > 0)
                    productWebViewJsonConfig.put("above_add_to_cart", above_add_to_cart);
                if (above_product_desc.length() > 0)
                    productWebViewJsonConfig.put("above_product_description", above_product_desc);
                if (above_product_desc.length() > 0)
                    productWebViewJsonConfig.put("above_product_description", above_product_desc);
                if (above_recently_viewed.length() > 0)
                    productWebViewJsonConfig.put("above_recently_viewed", above_recently_viewed);
                if (below_recently_viewed.length() > 0)
                    productWebViewJsonConfig.put("below_recently_viewed", below_recently_viewed);

                // Presence of the webviews key alone marks the legacy mode. The customization
                // checks below can switch it off again.
                AppConfig.oldWebViewEnabled = Boolean.TRUE;
            } else {
                AppConfig.oldWebViewEnabled = Boolean.FALSE;
            }

            // A non-empty elements object replaces everything built from webviews and forces the
            // newer mode.
            if (parentObject.has(AppConstants.customization) && parentObject.getJSONObject(AppConstants.customization).has(AppConstants.elements) && parentObject.getJSONObject(AppConstants.customization).getJSONObject(AppConstants.elements).length() > 0) {
                productWebViewJsonConfig = parentObject.getJSONObject(AppConstants.customization).getJSONObject(AppConstants.elements);
                AppConfig.oldWebViewEnabled = Boolean.FALSE;
            }

            if (parentObject.has(AppConstants.customization) && parentObject.getJSONObject(AppConstants.customization).has(AppConstants.flows)) {
                JSONObject flowsObj = parentObject.getJSONObject(AppConstants.customization).getJSONObject(AppConstants.flows);
                if (flowsObj.length() > 0) {
                    // A non-empty flows object needs a hidden array; otherwise getJSONArray throws
                    // into the catch and no web view response is set for the product. When
                    // elements were taken above, this put writes into that elements object inside
                    // the input JSON itself.
                    productWebViewJsonConfig.put(AppConstants.hidden, flowsObj.getJSONArray(AppConstants.hidden));
                    AppConfig.oldWebViewEnabled = Boolean.FALSE;
                }
            }

            // An empty config leaves the product's web view response at its default.
            if (productWebViewJsonConfig.length() > 0) {//only if the product json webview has values
                Gson gson = new Gson();

                //wrap the config under the webviews key
                JSONObject parent = new JSONObject();
                parent.put(AppConstants.webviews, productWebViewJsonConfig);
                // The config is wrapped under the webviews key and handed to Gson as text, so
                // ProductDetailWebViewResponse is read from a single top-level webviews object.
                product.setProductDetailWebViewBannerResponse(gson.fromJson(String.valueOf(new JSONObject(String.valueOf(parent))), ProductDetailWebViewResponse.class));
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //true when one element of the array equals the variant id
    private static boolean containsVariantId(JSONArray variantIds, String variantId) {
        // optString turns each element into text, so a numeric 111 matches the variant id "111".
        // The comparison is exact and case-sensitive, and an empty array returns false.
        for (int k = 0; k < variantIds.length(); k++) {
            if (variantIds.optString(k).equals(variantId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses the orders of the response.
     *
     * @param parentObject response holding the "orders" array
     * @return the parsed orders
     */
    public static List<Order> parseOrders(JSONObject parentObject) {
        // One try surrounds the loop, so the first order with a missing field or bad total ends
        // parsing. Orders parsed before it are still returned, and a missing orders array gives an
        // empty list.
        List<Order> orders = new ArrayList<Order>();
        try {
            JSONArray orderArray = parentObject.getJSONArray("orders");
            for (int i = 0; i < orderArray.length(); i++) {
                JSONObject orderJsonObject = orderArray.getJSONObject(i);
                Order order = new Order();
                order.setOrderID(orderJsonObject.getString("order_id"));
                order.setOrderNumber(orderJsonObject.getString("order_name"));
                // total_price is read as text and converted, so "49.90" becomes 49.9f. Non-numeric
                // text stops the loop as described above.
                order.setTotalPrice(Float.valueOf(orderJsonObject.getString("total_price")));
                // Keeps only the text before the first "T", so an ISO timestamp yields its date
                // part. A value without "T" is kept whole.
                order.setOrderDate(orderJsonObject.getString("created_at").split("T")[0]);
                order.setOrderStatus(orderJsonObject.getString("financial_status"));
                if (orderJsonObject.has("translate_key"))
                    order.setOrderStatusTranslateKey(orderJsonObject.getString("translate_key"));
                else
                    order.setOrderStatusTranslateKey("");
                order.setOrderStatusUrl(orderJsonObject.getString("order_status_url"));

                orders.add(order);
            }
        } catch (Exception e) {
            MyApplicationKt.reportException(e, false);
            e.printStackTrace();
        }
        return orders;
    }

    /**
     * Method to merge variants with the main product
     *
     * @param productJSONObject response holding the "product" object with the variants
     * @param mainProduct       product the base details are copied from
     * @return the merged product
     */
    public static Product mergeVariants(JSONObject productJSONObject, Product mainProduct) {

        // A JSONException anywhere returns the product built so far, not null. Other exceptions
        // from unguarded code, such as a null mainProduct, are not caught here.
        Product product = null;
        try {
            product = new Product();
            //Copy stuff from parent
            if (mainProduct.getEvent_tag() != null) {
                product.setEvent_tag(mainProduct.getEvent_tag());
            }
            product.setName(mainProduct.getName());
            if (mainProduct.getImageUrl() != null)
                product.setImageUrl(mainProduct.getImageUrl());
            else
                product.setImageUrl("");

            if (mainProduct.getDescription() != null)
                product.setDescription(mainProduct.getDescription());
            else
                product.setDescription("");

            if (mainProduct.getVendor() != null)
                product.setVendor(mainProduct.getVendor());
            else
                product.setVendor("");

            if (mainProduct.tags != null)
                product.tags = mainProduct.tags;
            else
                product.tags = "";

            if (mainProduct.overlayImage != null) {
                product.overlayImage = mainProduct.overlayImage;
            }

            if (mainProduct.getProductType() != null)
                product.setProductType(mainProduct.getProductType());
            else
                product.setProductType("");

            product.setShowPrice(mainProduct.isShowPrice());

            if (mainProduct.getSubTitle() != null)
                product.setSubTitle(mainProduct.getSubTitle());
            else
                product.setSubTitle(mainProduct.getDescription());
            product.setProductID(mainProduct.getProductID());

            //by default out of stock
            product.setIsStockAvailable(false);

            // The handle is copied as is, even when null. Everything from here on is read from the
            // "product" object of productJSONObject.
            product.setHandle(mainProduct.getHandle());
            JSONObject product1 = productJSONObject.getJSONObject("product");

            JSONArray variantsArray = product1.getJSONArray("variants");
            List<ProductVariant> productVariants = new ArrayList<>();
            ProductVariant autoSelectVariant = null;

            if (variantsArray.length() > 1) {
                product.setEnablePlusMinusView(false);

            }
            // min sets the minimum and the starting quantity as in parseProduct. max and the other
            // product-level fields are not read here.
            if (product1.has("min")) {
                product.setMinimumQuantity(product1.getInt("min"));
                product.setQuantity(product1.getInt("min"));

            }
            if (product1.has("multiple")) {
                product.setMultiple(product1.getInt("multiple"));
            }

            //fetch the variants
            for (int i = 0; i < variantsArray.length(); i++) {
                try {
                    JSONObject variantObject = variantsArray.getJSONObject(i);
                    ProductVariant productVariant = new ProductVariant();
                    try {
                        // Unlike parseProduct, the string fallback has no has check, so a variant
                        // without id throws from inside the catch and is dropped by the outer
                        // variant catch.
                        productVariant.setVariantId(String.valueOf(variantObject.getLong("id")));
                    } catch (Exception e) {
                        productVariant.setVariantId(variantObject.getString("id"));
                        MyApplicationKt.reportException(e, false);
                    }
                    // title and price are required, and compare_at_price follows the same fallback
                    // to the selling price as in parseProduct.
                    productVariant.setVariantTitle(variantObject.getString("title"));
                    productVariant.setSellingPrice(Float
                            .parseFloat(variantObject.getString("price")));
                    if (variantObject.isNull("compare_at_price") || !variantObject.has("compare_at_price") || variantObject.getString("compare_at_price").isEmpty())
                        productVariant.setRetailPrice(productVariant.getSellingPrice());
                    else
                        productVariant.setRetailPrice(Float
                                .parseFloat(variantObject
                                        .getString("compare_at_price")));
                    if (variantObject.has("image_id")) {
                        productVariant.setImageId(variantObject
                                .getString("image_id"));
                    }

                    // Inventory rules are stricter than in parseProduct. When inventory_management
                    // equals the literal compared here, inventory_policy must be present, and any
                    // policy other than "continue" needs an inventory_quantity that
                    // Integer.valueOf can parse. Otherwise the variant is dropped instead of
                    // falling back to the cart maximum. No currencyCode or default-language title
                    // is read here.
                    if (!variantObject.has("inventory_management")) {
                        productVariant.setAvailableQuantity(AppConstants.MAX_CART_QUANTITY);
                    } else {
                        if (variantObject.getString("inventory_management")
                                .equals("shopify")) {
                            if (variantObject.getString("inventory_policy")
                                    .equals("continue")) {
                                productVariant.setAvailableQuantity(AppConstants.MAX_CART_QUANTITY);
                            } else {
                                productVariant.setAvailableQuantity(Integer.valueOf(variantObject.getString("inventory_quantity")));
                            }
                        } else {
                            productVariant.setAvailableQuantity(AppConstants.MAX_CART_QUANTITY);
                        }
                    }
                    try {
                        if (!variantObject.isNull("barcode"))
                            productVariant.barcode = variantObject.getString("barcode");

                        if (!variantObject.isNull("sku"))
                            productVariant.sku = variantObject.getString("sku");

                        if (variantObject.has("variant_message"))
                            productVariant.variantBasedMessage = variantObject.getString("variant_message");
                    } catch (Exception e) {
                        MyApplicationKt.reportException(e, false);
                        e.printStackTrace();
                    }

                    productVariant.setOption1(variantObject.optString("option1", AppConstants.EMPTY_STRING));
                    productVariant.setOption2(variantObject.optString("option2", AppConstants.EMPTY_STRING));
                    productVariant.setOption3(variantObject.optString("option3", AppConstants.EMPTY_STRING));

                    // As in parseProduct, a variant is kept only with a non-null quantity, and the
                    // first in-stock one is remembered when AppConfig.autoSelectOptionValues is
                    // on.
                    if (productVariant.getAvailableQuantity() != null) {
                        if (productVariant.getAvailableQuantity() > 0) {
                            //available
                            productVariant.setStockAvailable(true);
                            product.setIsStockAvailable(true);

                            if (autoSelectVariant == null && AppConfig.autoSelectOptionValues) {
                                autoSelectVariant = productVariant;
                            }
                        } else {
                            //out of stock
                            productVariant.setStockAvailable(false);
                        }
                        productVariants.add(productVariant);
                    }

                } catch (Exception e) {
                    MyApplicationKt.reportException(e, false);
                    e.printStackTrace();
                }
            }

            product.setVariants(productVariants);

            //Below is the code for options
            JSONArray optionsArray = product1.getJSONArray("options");
            List<ProductOption> productOptionList = new ArrayList<>();

            for (int i = 0; i < optionsArray.length(); i++) {

                ProductOption productOption = new ProductOption();
                JSONObject optionObject = optionsArray.getJSONObject(i);
                productOption.setName(optionObject.getString("name"));
                productOption
                        .setOptionType(ProductOption.OptionType.GENERAL_PICKER);
                // Option fields follow the same rules as in parseProduct, except that no
                // default_language_values are read.
                productOption.setRequired(true);
                if (optionObject.has("custom_option")) {
                    productOption.setCustomOption(optionObject.getBoolean("custom_option"));
                    if (optionObject.has("required")) {
                        productOption.setRequired(optionObject.getBoolean("required"));
                    }
                    if (optionObject.has("affects_pricing")) {
                        productOption.setDynamicPricing(optionObject.getBoolean("affects_pricing"));
                    }
                }

                if (optionObject.has("type")) {
                    productOption.setType(optionObject.getString("type"));
                    if (productOption.getType().equals("textarea")) {
                        productOption
                                .setOptionType(ProductOption.OptionType.TEXT_INPUT);
                    }
                }
                if (optionObject.has("placeholder")) {
                    productOption.setPlaceholder(optionObject.getString("placeholder"));
                }
                if (optionObject.has("auto_select_option")) {
                    productOption.setAutoSelectOption(optionObject.getBoolean("auto_select_option"));
                }
                if (optionObject.has("additional_info")) {
                    productOption.setAdditional_info(optionObject.getString("additional_info"));
                }
                productOptionList.add(productOption);

                for (int j = 0; j < optionObject.getJSONArray("values").length(); j++) {
                    OptionValue optionValue = new OptionValue();

                    optionValue.setName(optionObject.getJSONArray("values")
                            .get(j).toString());

                    //skip quantity break values when quantity breaks are enabled
                    if (optionValue.getName().contains(" ") && optionValue.getName().contains("+") && AppConfig.quantityBreaksEnabled)
                        continue;

                    productOption.addOptionValue(optionValue);

                    /**
                     * If the panel is default auto select, traverse through each of the product option, to find the Default Option Strings
                     * */
                    if (autoSelectVariant != null) {
                        try {
                            // Only the first value whose lowercased name occurs in the variant
                            // title is kept, so variant "Blue / Small" selects "blue" rather than
                            // a later "small" in the same option.
                            if (productOption.getSelectedOptionValue() == null
                                    && autoSelectVariant.variantTitle
                                    .toLowerCase().contains(
                                            optionValue.getName().toLowerCase())) {
                                productOption.setSelectedOptionValue(optionValue);
                            }
                        } catch (Exception e) {
                            MyApplicationKt.reportException(e, false);
                            e.printStackTrace();
                        }
                    }
                }
                if (optionObject.has("max_selection")) {
                    productOption.setMaxSelection(optionObject.optString("max_selection"));
                }
                if (optionObject.has("min_selection")) {
                    productOption.setMinSelection(optionObject.optString("min_selection"));
                }
                // Priced custom values replace the plain values with the same construction as in
                // parseProduct, except that variant_id and multiplier are not read here.
                if (productOption.isDynamicPricing() && productOption.isCustomOption()) {
                    try {
                        if (optionObject.has("priced_custom_option_values")) {
                            List<OptionValue> optionValues = new ArrayList<>();
                            JSONArray jsonArray = optionObject.getJSONArray("priced_custom_option_values");
                            for (int k = 0; k < jsonArray.length(); k++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(k);
                                OptionValue optionValue1 = new OptionValue();
                                optionValue1.setOptionValueId(jsonObject.getString("id"));
                                optionValue1.setRetailPrice((float) jsonObject.getDouble("price"));
                                optionValue1.setSellingPrice((float) jsonObject.getDouble("price"));
                                if (jsonObject.has("option_value"))
                                    optionValue1.setName(jsonObject.getString("option_value"));
                                if (optionValue1.getSellingPrice() > 0) {
                                    optionValue1.setName(String.format("%s (+%s)", optionValue1.getName(), PriceFormatter.formatPrice(optionValue1.getSellingPrice())));
                                }
                                optionValue1.setIsStockAvailable(true);
                                optionValue1.setImagesArray(new ArrayList<>());
                                optionValue1.setHiddenProduct(Product.fetchHiddenProduct(jsonObject));
                                optionValues.add(optionValue1);
                            }
                            if (optionValues.size() > 0) {
                                productOption.setOptionValues(optionValues);
                            }
                        }
                    } catch (Exception e) {
                        MyApplicationKt.reportException(e, false);
                        e.printStackTrace();
                    }

                }
                // Unlike parseProduct, every non-custom option with values gets its first value
                // selected, whatever AppConfig.autoSelectOptionValues holds.
                if (productOption.getOptionValues().size() > 0 && !productOption.isCustomOption()) {
                    productOption.setSelectedOptionValue((OptionValue) productOption.getOptionValues().get(0));
                }
            }

            /**
             * With a single option, copy stock, quantity, images and prices
             * from the matching variants to the option values
             * */
            try {
                // Same single-option propagation as in parseProduct: each value takes stock,
                // quantity, images and prices from the variant whose title equals its name,
                // ignoring case.
                if (productOptionList.size() == 1) {
                    int indexValue = 0;
                    for (OptionValue currentOptionValue : (List<OptionValue>) productOptionList.get(0).getOptionValues()) {
                        for (ProductVariant currentProductVariant : productVariants) {

                            try {
                                if (currentProductVariant.getVariantTitle().equalsIgnoreCase(currentOptionValue.getName())) {
                                    ((OptionValue) productOptionList.get(0).getOptionValues().get(indexValue)).setIsStockAvailable(currentProductVariant.isStockAvailable());
                                    ((OptionValue) productOptionList.get(0).getOptionValues().get(indexValue)).setQuantity(currentProductVariant.getAvailableQuantity().toString());
                                    ((OptionValue) productOptionList.get(0).getOptionValues().get(indexValue)).setImagesArray(currentProductVariant.imagesArray);
                                    ((OptionValue) productOptionList.get(0).getOptionValues().get(indexValue)).setSellingPrice(currentProductVariant.getSellingPrice());
                                    ((OptionValue) productOptionList.get(0).getOptionValues().get(indexValue)).setRetailPrice(currentProductVariant.getRetailPrice());

                                    List<Product> cartProducts = AppConfig.cartProducts;
                                }
                            } catch (Exception e) {
                                MyApplicationKt.reportException(e, false);
                                e.printStackTrace();
                            }
                        }
                        indexValue++;
                    }
                }
            } catch (Exception e) {
                MyApplicationKt.reportException(e, false);
                e.printStackTrace();
            }
            product.setOptions(productOptionList);
            if (product1.has("images")) {
                JSONArray imageArray = product1.getJSONArray("images");
                List<Product.ProductImage> productImages = new ArrayList<>();
                for (int i = 0; i < imageArray.length(); i++) {
                    JSONObject imageJsonObject = imageArray.getJSONObject(i);
                    Product.ProductImage productImage = new Product.ProductImage();
                    productImage.url = imageJsonObject.getString("src");
                    if (imageJsonObject.has("id")) {
                        productImage.imageId = imageJsonObject.getString("id");
                    }

                    //adding video
                    try {
                        if (imageJsonObject.has("video_src")) {
                            if (imageJsonObject.isNull("video_src"))
                                productImage.video_src = "";
                            else
                                productImage.video_src = imageJsonObject.getString("video_src");
                        }
                    } catch (Exception e) {
                        MyApplicationKt.reportException(e, false);
                        e.printStackTrace();
                    }

                    //adding alt
                    try {
                        if (imageJsonObject.has("alt")) {
                            if (imageJsonObject.isNull("alt"))
                                productImage.altString = "";
                            else
                                productImage.altString = imageJsonObject.getString("alt");
                        }
                    } catch (Exception e) {
                        MyApplicationKt.reportException(e, false);
                        e.printStackTrace();
                    }

                    // As in parseProduct, the image is kept even when linking it to variants
                    // fails, and it is attached only to variants whose id appears in variant_ids.
                    productImages.add(productImage);
                    try {
                        if (imageJsonObject.has("variant_ids")) {
                            JSONArray variantIds = imageJsonObject.getJSONArray("variant_ids");
                            for (ProductVariant variant : productVariants) {
                                if (containsVariantId(variantIds, variant.getVariantId())) {
                                    variant.addImage(imageJsonObject.getString("src"));
                                }
                            }
                        }
                    } catch (Exception e) {
                        MyApplicationKt.reportException(e, false);
                        e.printStackTrace();
                    }
                }
                product.extraImages = productImages;
                //use the first image of the main product if its image url is empty
                if (mainProduct.imageUrl.length() == 0 && mainProduct.extraImages.size() > 0) {
                    product.imageUrl = mainProduct.extraImages.get(0).url;
                }
                // Here any variant at all sets hasOptions, while parseProduct needs more than one.
                if (variantsArray.length() > 0) {
                    product.setHasOptions(true);
                }
            }
            // Without kept variants the product returns with no selected variant, zero stock and
            // no prices copied.
            if (product.getVariants().size() < 1) {
                return product;
            }
            try {
                // The folded default case holds when the first merged variant is titled "default
                // title" in any case, or when mainProduct's first variant is exactly "Default".
                // There is no single-variant check, and a mainProduct without variants throws into
                // the catch below, leaving the selection fields unset.
                if (((ProductVariant) product.getVariants().get(0)).getVariantTitle().equalsIgnoreCase("default title") || ((ProductVariant) mainProduct.getVariants().get(0)).getVariantTitle().equals("Default")) {
                    product.setOptionString(productVariants.get(0).getVariantId());
                    product.setAvailableQuantity(productVariants.get(0).getAvailableQuantity());

                    product.setIsStockAvailable(productVariants.get(0).isStockAvailable());

                    product.setOptionTitle("");
                    product.setSellingPrice(productVariants.get(0).getSellingPrice());
                    product.setRetailPrice(productVariants.get(0).getRetailPrice());
                    if (AppConfig.shopifyMarketsEnabled && !productVariants.get(0).currencyCode.isEmpty()) {
                        AppConfig.marketPriceFormat = productVariants.get(0).currencyCode;
                    }

                    product.setSku(productVariants.get(0).getSku());
                    product.variantBasedMessage = productVariants.get(0).variantBasedMessage;
                    product.setVariants(new ArrayList<>());
                    if (AppConfig.customProductOptionsEnabled) {
                        List<ProductOption> newProductList = new ArrayList<>(product.options);
                        for (ProductOption option1 : newProductList) {
                            if (option1.getName().equalsIgnoreCase("Title")) {
                                if (option1.getOptionValues().size() == 1)
                                    product.options.remove(newProductList.indexOf(option1));
                            }
                        }
                    } else {
                        product.setOptions(new ArrayList<>());
                    }
                } else {
                    // Same choice as in parseProduct: the first in-stock variant, else the first
                    // variant. For example, quantities [0, 2] select index 1.
                    for (int i = 0; i < productVariants.size(); i++) {
                        if (((ProductVariant) product.getVariants().get(i)).availableQuantity > 0) {
                            product.setOptionString(productVariants.get(i)
                                    .getVariantId());
                            product.setAvailableQuantity(
                                    productVariants.get(i).getAvailableQuantity());

                            product.setIsStockAvailable(productVariants.get(i).isStockAvailable());

                            product.setOptionTitle(
                                    productVariants.get(i).variantTitle);
                            product.setSellingPrice(productVariants.get(i).getSellingPrice());
                            product.setRetailPrice(productVariants.get(i).getRetailPrice());
                            if (AppConfig.shopifyMarketsEnabled && !productVariants.get(i).currencyCode.isEmpty()) {
                                AppConfig.marketPriceFormat = productVariants.get(i).currencyCode;
                            }
                            product.setSku(productVariants.get(i).getSku());
                            product.variantBasedMessage = productVariants.get(i).variantBasedMessage;
                            break;
                        } else {
                            if (productVariants.size() - 1 == i) {
                                product.setOptionString(productVariants.get(0).getVariantId());
                                product.setAvailableQuantity(productVariants.get(0).getAvailableQuantity());
                                product.setIsStockAvailable(productVariants.get(0).isStockAvailable());
                                product.setOptionTitle(productVariants.get(0).variantTitle);
                                product.setSellingPrice(productVariants.get(0).getSellingPrice());
                                product.setRetailPrice(productVariants.get(0).getRetailPrice());
                                if (AppConfig.shopifyMarketsEnabled && !productVariants.get(0).currencyCode.isEmpty()) {
                                    AppConfig.marketPriceFormat = productVariants.get(0).currencyCode;
                                }
                                product.setSku(productVariants.get(0).getSku());
                                product.variantBasedMessage = productVariants.get(0).variantBasedMessage;
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (JSONException jsonexc) {
            // Only printed, not reported. The partly built product is still returned below.
            jsonexc.printStackTrace();
        }

        return product;
    }

    /**
     * Parses the "products" array of the response and counts the products that are out of stock.
     *
     * @param parentObject response holding the "products" array
     * @return the parsed products
     */
    public static List<Product> parseProducts(JSONObject parentObject) {

        List<Product> products = new ArrayList<Product>();
        // The global counter restarts on every call, so it reflects only the most recent products
        // response.
        StockCounter.outOfStockCount = 0;
        try {
            if (parentObject.has("products")) {
                JSONArray productArray = parentObject.getJSONArray("products");
                for (int i = 0; i < productArray.length(); i++) {
                    try {
                        JSONObject productJsonObject = (JSONObject) productArray
                                .get(i);
                        // An entry is parsed when published_at is absent or non-null, so only an
                        // explicit null skips it. The other list parsers apply the same rule.
                        if (!productJsonObject.has("published_at") || !productJsonObject.isNull("published_at")) {
                            // The entry is wrapped under a "product" key because parseProduct
                            // reads it from there. A null result is skipped without counting.
                            Product product = parseProduct(new JSONObject()
                                    .put("product", productJsonObject));
                            if (product != null) {
                                MyApplicationKt.Companion companion = MyApplicationKt.companion;
                                // When the application has an SDK handler, the option title
                                // becomes the first variant's title, or empty for products whose
                                // variants were folded away, and the quantity is replaced by the
                                // cart quantity from CartRepository.
                                if (companion.getApplication().getSdkHandler() != null) {
                                    if (product.getVariants().size() > 0) {
                                        product.setOptionTitle(((ProductVariant) product.getVariants().get(0)).getVariantTitle());
                                    } else {
                                        product.setOptionTitle("");
                                    }
                                    product.setQuantity(CartRepository.getCartQuantity(product, companion.getApplication().getSdkHandler()));
                                }
                                // Every parsed out-of-stock product is counted, including those
                                // hidden on the next line. For example, 5 parsed products with 2
                                // out of stock and hiding on give a count of 2 and a list of 3.
                                if (!product.isStockAvailable)
                                    StockCounter.outOfStockCount++;
                                if (product.isStockAvailable() || !AppConfig.hideOutOfStockProducts) {
                                    products.add(product);
                                }
                            }
                        }
                    } catch (Exception e) {
                        MyApplicationKt.reportException(e, false);
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            MyApplicationKt.reportException(e, false);
            e.printStackTrace();
        } catch (Exception e) {
            MyApplicationKt.reportException(e, false);
            e.printStackTrace();
        }
        return products;
    }


    /**
     * Parses the "products" array of the response and links the campaign id to each product.
     *
     * @param parentObject response holding the "products" array
     * @param campaignId   campaign id stored in the custom attributes of each product
     * @return the parsed products
     */
    public static List<Product> parseCampaignProducts(JSONObject parentObject, String campaignId) {

        // Parses like parseProducts, but does not count out-of-stock products and does not hide
        // them.
        List<Product> products = new ArrayList<Product>();
        try {
            if (parentObject.has("products")) {
                JSONArray productArray;
                productArray = parentObject.getJSONArray("products");
                for (int i = 0; i < productArray.length(); i++) {
                    try {
                        JSONObject productJsonObject = (JSONObject) productArray
                                .get(i);
                        if (!productJsonObject.has("published_at") || !productJsonObject.isNull("published_at")) {
                            Product product = parseProduct(new JSONObject()
                                    .put("product", productJsonObject));

                            //store the campaign
                            try {
                                if (product.customAttributes == null)
                                    product.customAttributes = new JSONObject();

                                // The campaign id goes into customAttributes, which is created
                                // when null, only when the id is non-empty.
                                if (campaignId.length() > 0)
                                    product.customAttributes.put("campaign_id", campaignId);
                            } catch (Exception ex) {
                                MyApplicationKt.reportException(ex, false);
                                ex.printStackTrace();
                            }

                            if (product != null) {
                                MyApplicationKt.Companion companion = MyApplicationKt.companion;
                                if (companion.getApplication().getSdkHandler() != null) {
                                    if (product.getVariants().size() > 0) {
                                        product.setOptionTitle(((ProductVariant) product.getVariants().get(0)).getVariantTitle());
                                    } else {
                                        product.setOptionTitle("");
                                    }
                                    product.setQuantity(CartRepository.getCartQuantity(product, companion.getApplication().getSdkHandler()));
                                }
                                products.add(product);
                            }
                        }
                    } catch (Exception e) {
                        MyApplicationKt.reportException(e, false);
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            MyApplicationKt.reportException(e, false);
            e.printStackTrace();
        } catch (Exception e) {
            MyApplicationKt.reportException(e, false);
            e.printStackTrace();
        }
        return products;
    }


    /**
     * Parses the "widget_products" array of the response into widget sections.
     *
     * @param parentObject response holding the "widget_products" array
     * @return the parsed widget sections
     */
    public static ArrayList<Product.WidgetSection> parseWidgetProducts(JSONObject parentObject) {

        // Each widget section takes its title, an optional translate_key and its own product list.
        // No try wraps a single section, so a section without widget_title or products ends the
        // loop, and only the sections built before it are returned.
        ArrayList<Product.WidgetSection> mWidgetSectionList = new ArrayList<>();
        try {
            if (parentObject.has("widget_products")) {
                JSONArray widgetProductArray = parentObject
                        .getJSONArray("widget_products");
                for (int j = 0; j < widgetProductArray.length(); j++) {
                    JSONObject widgetJsonObject = widgetProductArray
                            .getJSONObject(j);
                    Product.WidgetSection widgetSection = new Product.WidgetSection();
                    widgetSection.setWidget_title(widgetJsonObject
                            .getString("widget_title"));
                    if (widgetJsonObject.has("translate_key"))
                        widgetSection.setTranslate_key(widgetJsonObject
                                .getString("translate_key"));
                    JSONArray widgetProductArrayItem = widgetJsonObject
                            .getJSONArray("products");
                    ArrayList<Product> widgetProducts = new ArrayList<Product>();
                    // Products here get no cart quantity and no stock filtering. Only null results
                    // and unpublished entries are left out.
                    for (int i = 0; i < widgetProductArrayItem.length(); i++) {
                        try {
                            JSONObject productJsonObject = (JSONObject) widgetProductArrayItem
                                    .get(i);
                            if (!productJsonObject.has("published_at") || !productJsonObject.isNull("published_at")) {
                                Product product = parseProduct(new JSONObject().put("product",
                                        productJsonObject));
                                if (product != null)
                                    widgetProducts.add(product);
                            }
                        } catch (Exception e) {
                            MyApplicationKt.reportException(e, false);
                            e.printStackTrace();
                        }
                    }
                    widgetSection.setWidgetProductList(widgetProducts);
                    mWidgetSectionList.add(widgetSection);
                }
            }
        } catch (JSONException e) {
            MyApplicationKt.reportException(e, false);
            e.printStackTrace();
        } catch (Exception e) {
            MyApplicationKt.reportException(e, false);
            e.printStackTrace();
        }
        return mWidgetSectionList;
    }

    /**
     * Parses the products of the response, preferring the "shopify_products" array.
     *
     * @param parentObject response holding the products
     * @return the parsed products
     */
    public static List<Product> parseShopifyProducts(JSONObject parentObject) {

        List<Product> products = new ArrayList<Product>();
        try {
            // The "products" key must be present for anything to be parsed. When
            // "shopify_products" also exists, that array is read instead.
            if (parentObject.has("products")) {
                JSONArray productArray;
                if (parentObject.has("shopify_products")) {
                    productArray = parentObject.getJSONArray("shopify_products");
                } else {
                    productArray = parentObject.getJSONArray("products");
                }
                for (int i = 0; i < productArray.length(); i++) {
                    try {
                        JSONObject productJsonObject = (JSONObject) productArray
                                .get(i);
                        if (!productJsonObject.has("published_at") || !productJsonObject.isNull("published_at")) {
                            Product product = parseProduct(new JSONObject()
                                    .put("product", productJsonObject));
                            if (product != null) {
                                MyApplicationKt.Companion companion = MyApplicationKt.companion;
                                if (companion.getApplication().getSdkHandler() != null) {
                                    if (product.getVariants().size() > 0) {
                                        product.setOptionTitle(((ProductVariant) product.getVariants().get(0)).getVariantTitle());
                                    } else {
                                        product.setOptionTitle("");
                                    }
                                    product.setQuantity(CartRepository.getCartQuantity(product, companion.getApplication().getSdkHandler()));
                                }
                                // Out-of-stock products are hidden when
                                // AppConfig.hideOutOfStockProducts is on, but unlike parseProducts
                                // they are not counted.
                                if (product.isStockAvailable() || !AppConfig.hideOutOfStockProducts) {
                                    products.add(product);
                                }
                            }
                        }
                    } catch (Exception e) {
                        MyApplicationKt.reportException(e, false);
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            MyApplicationKt.reportException(e, false);
            e.printStackTrace();
        } catch (Exception e) {
            MyApplicationKt.reportException(e, false);
            e.printStackTrace();
        }

        return products;
    }
}
