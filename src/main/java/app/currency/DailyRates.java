package app.currency;

import java.util.LinkedHashMap;

/**
 * The rates of one day, by currency, in the order they were put.
 */
public class DailyRates extends LinkedHashMap<Currency, CurrencyRate> {
    public String date;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
