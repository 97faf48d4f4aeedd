/*
 * Lets the user pick one of several options in a Spinner and returns the option's key, not its
 * label, to a SpinnerDialogListener. newInstance sets the fields directly and also copies them
 * into the arguments, and onCreateDialog restores them from there when the fields are empty.
 * Labels appear in the map's iteration order. The confirm button maps the selected label back to
 * its key by searching the map.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.talnoria.esocialbike.mobileapp.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class SpinnerDialog<T> extends DialogFragment {

    private String title;
    private String message;
    private String negativeLabel;
    private String positiveLabel;
    private SpinnerDialogListener<T> listener;
    /**
     * Maps each key to the label shown in the Spinner; with duplicate labels, confirming returns
     * the first matching key in iteration order.
     */
    private Map<T, String> options;
    private Spinner spinner;

    /**
     * Options and labels are also kept in the arguments bundle, so they survive recreation of the
     * fragment. The listener is then the host activity.
     */
    public static <T> SpinnerDialog newInstance(@NotNull String title, @NotNull String message, @NotNull Map<T, String> options, String positiveLabel, String negativeLabel, @NotNull SpinnerDialogListener listener) {

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        // A LinkedHashMap is Serializable and keeps the iteration order of options, so a restored
        // dialog lists the labels in the same order.
        args.putSerializable("options", new LinkedHashMap<>(options));
        args.putString("positiveLabel", positiveLabel);
        args.putString("negativeLabel", negativeLabel);

        SpinnerDialog<T> fragment = new SpinnerDialog<>();
        fragment.setArguments(args);
        fragment.title = title;
        fragment.message = message;
        fragment.options = options;
        fragment.listener = listener;
        fragment.negativeLabel = negativeLabel;
        fragment.positiveLabel = positiveLabel;
        return fragment;
    }

    /**
     * Linear scan that returns the first key whose label equals value, or null when none does;
     * e.g. with {1="Small", 2="Large"}, "Large" gives 2.
     */
    private T findKeyByValue(String value) {
        for (Map.Entry<T, String> entry : options.entrySet()) {
            if (entry.getValue().equals(value))
                return entry.getKey();
        }
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fields are empty after the system recreates the fragment through its no-argument
        // constructor; the listener cast then throws ClassCastException if the activity does not
        // implement SpinnerDialogListener.
        if (options == null) {
            title = getArguments().getString("title");
            message = getArguments().getString("message");
            options = (Map<T, String>) getArguments().getSerializable("options");
            positiveLabel = getArguments().getString("positiveLabel");
            negativeLabel = getArguments().getString("negativeLabel");
            listener = (SpinnerDialogListener<T>) getActivity();
        }
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert));
        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_spinner, null);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setView(dialogView);
        List<String> aux = new ArrayList<>();
        // Copying the values keeps the map's order, so the adapter's position i holds the i-th
        // label.
        aux.addAll(options.values());
        spinner = dialogView.findViewById(R.id.dialog_spinner);
        ArrayAdapter arrayAdapter = new ArrayAdapter(getContext(), R.layout.spinner_item, aux);
        spinner.setAdapter(arrayAdapter);

        // The Spinner starts on its first item, so confirming without touching it returns the
        // first key.
        builder.setPositiveButton(positiveLabel, (dialog, which) -> listener.onConfirm(findKeyByValue(spinner.getSelectedItem().toString())));

        builder.setNegativeButton(negativeLabel, (dialog, which) -> listener.onCancel(dialog, which));


        AlertDialog dialog = builder.create();
        // Colors are applied on show because getButton returns the buttons only once the dialog
        // has been shown.
        dialog.setOnShowListener(dialog1 -> {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.color_black));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.color_esb_blue));
        });
        return dialog;
    }


    /**
     * T is the key type of the options map.
     */
    public interface SpinnerDialogListener<T> {
        void onConfirm(T option);

        void onCancel(DialogInterface dialog, int i);
    }
}
