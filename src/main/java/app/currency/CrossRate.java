package app.currency;

import java.io.Serializable;

/**
 * Represents a cross rate between two currencies.
 */
public class CrossRate implements Serializable {

    public CurrencyRate base;
    public CurrencyRate quote;

    /**
     * Leaves base and quote null; crossRate throws until both are set.
     */
    public CrossRate() {
        super();
    }

    public CrossRate(CurrencyRate base, CurrencyRate quote) {
        this.base = base;
        this.quote = quote;
    }

    /**
     * @return the cross exchange rate between two currencies,
     * equals to {@code quote} / {@code base}
     */
    public float crossRate() {
        // Both rates are per EUR, so base 2.0 and quote 4.0 give 2.0 quote units per base unit.
        return quote.getRate() / base.getRate();
    }
}
