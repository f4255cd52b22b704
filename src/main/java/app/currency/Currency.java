/*
 * Lists the supported currency codes with their display symbols, plus a lookup from code text to
 * constant. The static block runs after all constants exist and builds an unmodifiable map keyed
 * by toString(), which returns the code text.
 */
package app.currency;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum Currency {

    EUR("EUR", "€"),
    USD("USD", "$"),
    JPY("JPY", "¥"),
    BGN("BGN", "лв"),
    CZK("CZK", "Kč"),
    DKK("DKK", "kr"),
    GBP("GBP", "£"),
    HUF("HUF", "ft"),
    PLN("PLN", "zł"),
    RON("RON", "lei"),
    SEK("SEK", "kr"),
    CHF("CHF", "CHF"),
    NOK("NOK", "kr"),
    HRK("HRK", "kn"),
    RUB("RUB", "₽"),
    TRY("TRY", "₺"),
    AUD("AUD", "$"),
    BRL("BRL", "R$"),
    CAD("CAD", "$"),
    CNY("CNY", "¥"),
    HKD("HKD", "HK$"),
    ILS("ILS", "₪"),
    INR("INR", "₹"),
    KRW("KRW", "₩"),
    MXN("MXN", "$"),
    MYR("MYR", "RM"),
    PHP("PHP", "₱"),
    SGD("SGD", "$"),
    THB("THB", "฿"),
    ZAR("ZAR", "R");

    public static Map<String, Currency> map = null;
    public final String text;
    /**
     * Symbols are not unique: "$", "kr" and "¥" each belong to several codes, so a symbol cannot
     * identify a currency.
     */
    public final String symbol;

    static {
        Map<String, Currency> _map = new ConcurrentHashMap<>();
        for (Currency currency : Currency.values()) {
            _map.put(currency.toString(), currency);
        }
        map = Collections.unmodifiableMap(_map);
    }

    Currency(String text, String symbol) {
        this.text = text;
        this.symbol = symbol;
    }

    /**
     * Matching is exact, so an unknown or differently cased code such as "usd" gives null. A null
     * argument makes the backing ConcurrentHashMap throw NullPointerException.
     */
    public static Currency get(String text) {
        return map.get(text);
    }

    public String getSymbol() {
        return symbol;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
