package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes;

import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeDetailLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.BikeInfosAdapter;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.EditTextDialog;

import app.text.AppHelpers;

/**
 * Receives the text typed in the passport's "special equipment" dialog. A confirmed text replaces
 * the special equipment of the shown passport, the passport rows are drawn again and the text is
 * saved for the current bike on the server; cancel changes nothing.
 */
class SpecialEquipmentListener implements EditTextDialog.EditTextDialogListener {

    final BikePassportActivity activity;

    SpecialEquipmentListener(BikePassportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(String result) {
        if (activity.passportResponse == null || activity.isFinishing()) {
            return;
        }
        activity.passportResponse.setSpecialEquipment(result == null ? "" : result.trim());
        activity.profileList.setAdapter(new BikeInfosAdapter(activity,
                activity.passportResponse.toMap(activity), activity.specialEquipmentClickListener));
        BikeDetailLogic.updateSpecialEquipment(AppHelpers.getCurrentUserId(), UserSingleton.get().getCurrentBike().getId(),
                activity.passportResponse.getSpecialEquipment(), new VolleyResponseListener() {
                    @Override
                    public void onResponseSuccess(String tag, String response) {
                    }

                    @Override
                    public void onResponseParsed(String tag, Object response) {
                    }

                    @Override
                    public void onResponseError(String tag, int errorCode) {
                        if (!activity.isFinishing()) {
                            activity.onResponseError(tag, errorCode);
                        }
                    }
                });
    }

    @Override
    public void onCancel() {
        // Nothing to do => it simply closes
    }
}
