/*
 * Applies the same single-choice pattern as the gender picker to shop names. The caller passes the
 * title, list, current shop and listener through newInstance, and choosing a row reports its name
 * and closes the dialog.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.talnoria.esocialbike.mobileapp.R;

import java.util.List;

public class AddBikeSelectShopDialog extends AppDialog<AddBikeSelectShopDialog.OnShopSelectedListener> {

    //--------------------------------------------------------------------------------
    // Private attributes
    //--------------------------------------------------------------------------------
    private OnShopSelectedListener listener;
    /**
     * Kept so the item handler can dismiss the dialog it belongs to.
     */
    private AlertDialog dialog;
    private List<String> shops;
    private String title;
    private String selectedShop;

    //--------------------------------------------------------------------------------
    // Public interfaces
    //--------------------------------------------------------------------------------
    public interface OnShopSelectedListener {
        void onShopSelected(String shop);
    }

    //--------------------------------------------------------------------------------
    // Public methods
    //--------------------------------------------------------------------------------
    public static AddBikeSelectShopDialog newInstance(String title, String selectedShop, List<String> shops, OnShopSelectedListener listener) {
        AddBikeSelectShopDialog fragment = new AddBikeSelectShopDialog();
        fragment.listener = listener;
        fragment.setCancelable(true);
        fragment.title = title;
        fragment.shops = shops;
        fragment.selectedShop = selectedShop;
        return fragment;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] shopsArray;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);

        builder.setTitle(title);
        shopsArray = new String[shops.size()];
        // Preselects the row equal to selectedShop. When the shop is absent or null, indexOf
        // returns -1 and every row is left unchecked.
        builder.setSingleChoiceItems(shops.toArray(shopsArray), shops.indexOf(selectedShop),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        if (getListener() != null) {
                            // item is the tapped row, so shops.get(item) yields exactly the string
                            // shown at that position.
                            getListener().onShopSelected(shops.get(item));
                        }
                        // The outer-class qualifier reaches the field because the parameter dialog
                        // shadows it; dismissal happens even with no listener.
                        AddBikeSelectShopDialog.this.dialog.dismiss();
                    }
                });
        dialog = builder.create();
        return dialog;
    }

    //--------------------------------------------------------------------------------
    // Extended methods
    //--------------------------------------------------------------------------------
    @Override
    public OnShopSelectedListener getListener() {
        // Exposes the field set in newInstance; onAttach in AppDialog falls back to the host
        // activity only when this returns null.
        return this.listener;
    }
}
