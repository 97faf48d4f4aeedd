/*
 * Handles the server's reply to a lookup by Bluetooth name during the QR-scan step of adding a
 * bike. Errors become toasts, and status 412 gets its own message. A successful JSON reply is
 * parsed into FindByBTNameDto and packed into a Bundle with the serial and Bluetooth name captured
 * at construction. That Bundle moves the AddBikeWizardActivity wizard to the next page, or forward
 * to page 3 when the bike is already registered.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike;

import app.text.AppHelpers;

import android.os.Bundle;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.dto.FindByBTNameDto;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.AddBikeWizardActivity;
import com.google.gson.GsonBuilder;

/**
 * Handles the find-by-bluetooth-name response for AddBikeFragmentPageScanQR
 */
class FindBikeByNameListener implements VolleyResponseListener {
    final AddBikeFragmentPageScanQR scanQrPage;
    final String bikeSerial;
    final String bluetoothName;
    
    FindBikeByNameListener(final AddBikeFragmentPageScanQR scanQrPage, final String bikeSerial,
        final String bluetoothName) {
        this.scanQrPage = scanQrPage;
        this.bikeSerial = bikeSerial;
        this.bluetoothName = bluetoothName;
    }
    
    @Override
    public void onResponseError(final String msg, final int statusCode) {
        // 412 (Precondition Failed) gets a serial-number specific message, and every other status,
        // including 0, falls to the generic server error toast.
        if (statusCode == 412) {
            Toast.makeText(scanQrPage.getActivity(),
                scanQrPage.getString(R.string.bikeserial_precondition_failed_error),
                Toast.LENGTH_SHORT).show();
        } else {
            AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);
        }
    }
    
    @Override
    public void onResponseSuccess(final String requestTag, final String response) {
        // Gson is told to read date fields as year-month-day text, so dates in the reply must use
        // that pattern to parse.
        final FindByBTNameDto dto = new GsonBuilder().setDateFormat("yyyy-MM-dd").create()
            .fromJson(response, FindByBTNameDto.class);
        
        final Bundle extras = new Bundle();
        extras.putString("ARG_BIKE_SERIAL", bikeSerial);
        extras.putString("ARG_BLUETOOTH_NAME", bluetoothName);
        // The same Bluetooth name goes under two keys, so pages reading either key see the same
        // value.
        extras.putString("BT_NAME_TO_CONNECT", bluetoothName);
        extras.putBoolean("BIKE_IS_PLUS", false);
        extras.putSerializable("FIND_BIKE_BY_BT_NAME_RESPONSE", dto);
        
        if (!dto.isAlreadyRegistered()) {
            ((AddBikeWizardActivity) scanQrPage.getActivity()).getWizard()
                .navigateNext(extras);
        } else {
            // Already registered: jump forward to page 3
            ((AddBikeWizardActivity) scanQrPage.getActivity()).getWizard()
                .navigateForward(extras, 3);
        }
    }
    
    @Override
    public void onResponseParsed(final String requestTag, final Object parsedResponse) {}
}
