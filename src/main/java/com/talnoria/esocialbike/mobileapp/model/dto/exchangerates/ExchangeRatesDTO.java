/*
 * Wraps the rates list that Gson reads from the JSON key "list".
 */
package com.talnoria.esocialbike.mobileapp.model.dto.exchangerates;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExchangeRatesDTO {
    @SerializedName("list")
    @Expose
    private List<ExchangeRate> exchangeRates;

    public List<ExchangeRate> getExchangeRates() {
        return exchangeRates;
    }

    /**
     * Builds a new set on each call. ExchangeRate has no equals or hashCode, so only the same
     * instance is merged, never two equal-looking rates. A null list throws NullPointerException.
     */
    public Set<ExchangeRate> getExchangeRatesSet() {
        return new HashSet<>(exchangeRates);
    }

    public void setExchangeRates(List<ExchangeRate> exchangeRates) {
        this.exchangeRates = exchangeRates;
    }
}
