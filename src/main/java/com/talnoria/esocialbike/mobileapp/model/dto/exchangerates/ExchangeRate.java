/*
 * Holds one currency code and its rate as Gson reads them from an entry of the rates list.
 */
package com.talnoria.esocialbike.mobileapp.model.dto.exchangerates;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExchangeRate {

    /**
     * The JSON key is spelled "currencyCod", unlike the field, so changing the annotation breaks
     * parsing of that value.
     */
    @SerializedName("currencyCod")
    @Expose
    private String currencyCode;

    @SerializedName("exchangeRate")
    @Expose
    private Float exchangeRate;

    public String getCurrencyCode() {
        return currencyCode;
    }

    public Float getExchangeRate() {
        return exchangeRate;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setExchangeRate(Float exchangeRate) {
        this.exchangeRate = exchangeRate;
    }
}
