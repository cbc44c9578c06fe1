package currency;

import com.qualaro.model.AppConfig;

/** The store currency that prices are shown in. */
public class CurrencyFormatter {
    public static final CurrencyFormatter instance = new CurrencyFormatter();

    public String getCurrencyCode() {
        return AppConfig.isoCurrencyCode;
    }
}
