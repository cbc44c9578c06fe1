/*
 * Holds one product option's definition (id, name, type text, placeholder, selection limits kept
 * as strings, and flags) along with its values and the customer's choice. The choice is stored in
 * two ways that nothing here keeps in step: a single selectedOptionValue, and a multi-select list
 * that addOrRemoveSelectedOptionValue toggles. Every list getter returns the live list, so a
 * caller that changes it changes this option. optionType starts as GENERAL_PICKER and required
 * starts false, so a new option counts as optional until setRequired(true).
 */
package com.qualaro.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One option of a product (size, colour, or a custom field) with its values and the value(s)
 * the customer chose.
 */
public class ProductOption {
    /** How the option is picked on the product page. */
    public enum OptionType {
        GENERAL_PICKER, TEXT_INPUT, CHECK_BOX
    }

    private String productOptionId;
    private String name;
    private String type;
    private String placeholder;
    private String additional_info;
    /**
     * Both limits are text and may be null, so any numeric check has to parse them first.
     */
    private String maxSelection;
    private String minSelection;
    /**
     * An option whose type is never set still reports GENERAL_PICKER.
     */
    private OptionType optionType = OptionType.GENERAL_PICKER;
    private boolean required;
    private boolean customOption;
    private boolean dynamicPricing;
    private boolean autoSelectOption;
    /**
     * setOptionValues replaces the whole list, and addOptionValue then appends to whichever list
     * is current.
     */
    private List<OptionValue> optionValues = new ArrayList<>();
    /**
     * This list only grows, because the method named setDefaultLanguageOptionValues appends one
     * value per call.
     */
    private List<OptionValue> defaultLanguageOptionValues = new ArrayList<>();
    /**
     * Final, so the list object is never swapped; selections are changed only through the toggle
     * or through the live list the getter returns.
     */
    private final List<OptionValue> selectedOptionValues = new ArrayList<>();
    private OptionValue selectedOptionValue;
    private OptionValue selectedLanguageOptionValue;

    public void addOptionValue(OptionValue optionValue) {
        optionValues.add(optionValue);
    }

    /** Multi-select options: a chosen value is unchosen, an unchosen one chosen. */
    public void addOrRemoveSelectedOptionValue(OptionValue optionValue) {
        // remove matches by equals and reports whether it found the value, so one call both tests
        // and unchooses. For example, [A] toggled with A becomes [], and then toggled with B
        // becomes [B]; a value added only this way is never listed twice.
        if (!selectedOptionValues.remove(optionValue)) selectedOptionValues.add(optionValue);
    }

    /** An option the customer may leave empty. */
    public boolean getOptional() {
        // This is simply the inverse of required, so an option reads as optional until it is
        // marked required.
        return !required;
    }

    public String getProductOptionId() { return productOptionId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getPlaceholder() { return placeholder; }
    public void setPlaceholder(String placeholder) { this.placeholder = placeholder; }
    public String getAdditional_info() { return additional_info; }
    public void setAdditional_info(String additional_info) { this.additional_info = additional_info; }
    public String getMaxSelection() { return maxSelection; }
    public void setMaxSelection(String maxSelection) { this.maxSelection = maxSelection; }
    public String getMinSelection() { return minSelection; }
    public void setMinSelection(String minSelection) { this.minSelection = minSelection; }
    public OptionType getOptionType() { return optionType; }
    public void setOptionType(OptionType optionType) { this.optionType = optionType; }
    public boolean isRequired() { return required; }
    public void setRequired(boolean required) { this.required = required; }
    public boolean isCustomOption() { return customOption; }
    public void setCustomOption(boolean customOption) { this.customOption = customOption; }
    public boolean isDynamicPricing() { return dynamicPricing; }
    public void setDynamicPricing(boolean dynamicPricing) { this.dynamicPricing = dynamicPricing; }
    public boolean isAutoSelectOption() { return autoSelectOption; }
    public void setAutoSelectOption(boolean autoSelectOption) { this.autoSelectOption = autoSelectOption; }
    public List<OptionValue> getOptionValues() { return optionValues; }
    public void setOptionValues(List<OptionValue> optionValues) { this.optionValues = optionValues; }
    public List<OptionValue> getDefaultLanguageOptionValues() { return defaultLanguageOptionValues; }
    /**
     * Despite its name, this appends: two calls leave two entries.
     */
    public void setDefaultLanguageOptionValues(OptionValue optionValue) { defaultLanguageOptionValues.add(optionValue); }
    public List<OptionValue> getSelectedOptionValues() { return selectedOptionValues; }
    public OptionValue getSelectedOptionValue() { return selectedOptionValue; }
    public void setSelectedOptionValue(OptionValue selectedOptionValue) { this.selectedOptionValue = selectedOptionValue; }
    public OptionValue getSelectedLanguageOptionValue() { return selectedLanguageOptionValue; }
    public void setSelectedLanguageOptionValue(OptionValue value) { this.selectedLanguageOptionValue = value; }
}
