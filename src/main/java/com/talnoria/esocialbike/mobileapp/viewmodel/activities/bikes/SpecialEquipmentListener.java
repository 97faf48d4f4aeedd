package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes;

import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.BikeInfosAdapter;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.EditTextDialog;

/**
 * Receives the text typed in the passport's "special equipment" dialog. A confirmed text replaces
 * the special equipment of the shown passport and the passport rows are drawn again; cancel
 * changes nothing.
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
    }

    @Override
    public void onCancel() {
        // Nothing to do => it simply closes
    }
}
