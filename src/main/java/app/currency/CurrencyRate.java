package app.currency;

import java.io.Serializable;

/**
 * Represents a currency rate.
 */
public class CurrencyRate implements Serializable {

    public Currency currency;
    public int flagResId;
    /**
     * Stays 0 until set. A 0 rate used as a CrossRate base divides to Infinity or NaN rather than
     * throwing.
     */
    public float rate = 0.0f;

    /**
     * Copies currency, flag and rate. The rate is a primitive, so calling setRate on the copy
     * leaves the template unchanged.
     */
    public CurrencyRate(CurrencyRate template) {
        this.currency = template.currency;
        this.flagResId = template.flagResId;
        this.setRate(template.rate);
    }

    public CurrencyRate(Currency currency, int flagResId) {
        this.currency = currency;
        this.flagResId = flagResId;
    }

    /**
     * @return the current exchange rate.
     */
    public float getRate() {
        return this.rate;
    }

    /**
     * Sets the current exchange rate.
     * @param rate the new exchange rate
     * @return this instance for chaining
     */
    public CurrencyRate setRate(float rate) {
        this.rate = rate;
        return this;
    }

    @Override
    public String toString() {
        return this.currency + ", " + this.rate + ", " + this.flagResId;
    }
}
