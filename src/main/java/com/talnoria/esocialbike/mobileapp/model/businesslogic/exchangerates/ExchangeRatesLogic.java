/*
 * Converts a fuel cost saving into the device's local currency, using exchange rates cached as
 * JSON in shared preferences, and fetches rates from the server. getExchangeRatesFromShared parses
 * the cached rates. getConvertedTotalFuelCostSaved looks up the rate for the default locale's
 * currency code and falls back to euros at rate 1.0. getExchangeRatesFromServer sends a GET
 * request and turns the handler message into a success or error call on the given listener; it
 * does not store the response itself.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.exchangerates;

import app.text.AppHelpers;

import android.os.Handler;
import android.os.Message;

import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BaseLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.exchangerates.ExchangeRate;
import com.talnoria.esocialbike.mobileapp.model.dto.exchangerates.ExchangeRatesDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.google.gson.Gson;

import java.util.Currency;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

public class ExchangeRatesLogic extends BaseLogic {

    /**
     * Returns a three-slot array: [0] the converted amount as a Double, [1] the currency symbol
     * and [2] the currency's default fraction digits. Example: costSaved 10.0 with a stored rate
     * of 1.5 for the local code gives 15.0 and that currency's symbol. With no stored rates or no
     * match it gives 10.0 and the symbol for EUR.
     */
    public Object[] getConvertedTotalFuelCostSaved(Double costSaved) {
        Object[] convertedCostObject = new Object[3];
        double convertedCost;
        String localCurrency = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
        // Get exchange rates from shared and process
        Set<ExchangeRate> exchangeRateSet = getExchangeRatesFromShared();
        // Default to Euros when no exchange rate for the local currency is available
        double exchangeRate = 1.0;
        String currency = "EUR";
        if (exchangeRateSet != null) {
            for (ExchangeRate rate : exchangeRateSet) {
                // The first rate whose code equals the locale's currency code is used, so when
                // codes repeat the set's iteration order decides which one wins.
                if (rate.getCurrencyCode().equals(localCurrency)) {
                    exchangeRate = rate.getExchangeRate().floatValue();
                    currency = rate.getCurrencyCode();
                    break;
                }
            }
        }
        convertedCost = costSaved * exchangeRate;
        convertedCostObject[0] = convertedCost;
        convertedCostObject[1] = Currency.getInstance(currency).getSymbol();
        convertedCostObject[2] = Currency.getInstance(currency).getDefaultFractionDigits();

        return convertedCostObject;
    }

    public void getExchangeRatesFromServer(final VolleyResponseListener listener) {
        String path = ApplicationSingleton.getApplication().getPath("exchangeRates");

        String newPath = AppHelpers.buildServerPath(new StringBuilder(), path);

        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
                "GET", newPath, new JSONObject(), true, AppHelpers.getCurrentUserApiKey(),
                AppHelpers.getCurrentUserId(), AppHelpers.getCurrentUserId(), socialRequestPriorityNormal,
                ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), new Handler() {
                    // A msg.what of 0 means msg.obj holds the result. Any other msg.what, or a
                    // null msg.obj, is reported as error 505.
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if(msg.what == 0){
                            if (msg.obj != null) {
                                String errorCode = String.valueOf(msg.obj);
                                // Status 500 and 503 are passed on unchanged. 404, 401 and 405 are
                                // all reported as 505. Any other text in msg.obj is treated as the
                                // JSON body of a successful response.
                                if (errorCode.equals(String.valueOf(500))
                                        || errorCode.equals(String.valueOf(503))) {
                                    // The listener is keyed by the path name returned from
                                    // getPath, not by the full server URL built from it.
                                    listener.onResponseError(path, Integer.valueOf(errorCode));
                                } else if (errorCode.equals(String.valueOf(404))
                                        || errorCode.equals(String.valueOf(401)) /* unauthorized */
                                        || errorCode.equals(String.valueOf(405)) /* method not allowed */) {
                                    listener.onResponseError(path, 505);
                                } else {
                                    String json = String.valueOf(msg.obj);
                                    listener.onResponseSuccess(path, json);
                                }
                            }
                            else{
                                listener.onResponseError(path, 505);
                            }
                        }
                        else {
                            listener.onResponseError(path, 505);
                        }
                    }
                });
    }

    /**
     * Reads the EXCHANGE_RATES preference and parses it with Gson into ExchangeRatesDTO. It
     * returns null when nothing is stored, which getConvertedTotalFuelCostSaved treats as having
     * no rates.
     */
    public Set<ExchangeRate> getExchangeRatesFromShared() {
        String exchangeRateSetJson;
        Set<ExchangeRate> exchangeRateSet = null;
        final Gson gson = new Gson();
        exchangeRateSetJson = SharedPreferenceManager.get().getString("EXCHANGE_RATES", null);
        if (exchangeRateSetJson != null) {
            ExchangeRatesDTO exchangeRates = gson.fromJson(exchangeRateSetJson, ExchangeRatesDTO.class);
            exchangeRateSet = exchangeRates.getExchangeRatesSet();
        }

        return exchangeRateSet;
    }
}
