/*
 * Builds an alert dialog that shows a user name and a round profile picture, with a cancel button
 * and, when requested at creation, a disconnect button; both buttons are forwarded to an
 * FbSettingsDialogListener. newInstance stores the name, picture URL, flag and listener in fields
 * that onCreateDialog reads, and none of them are written to the saved state. getListener is
 * overridden to return this class's own field, which the button handlers use.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.CircleTransformation;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.squareup.picasso.Picasso;

public class FBSettingsDialog extends AppDialog<FBSettingsDialog.FbSettingsDialogListener> {

    /**
     * Read through getListener and set only by newInstance, so an instance rebuilt by the system
     * has none.
     */
    private FbSettingsDialogListener listener;
    private String username;
    private String photoUrl;
    private boolean checkDisconnectWithFB;

    public static FBSettingsDialog newInstance(String username, String photoUrl, boolean checkDisconnectWithFB, FbSettingsDialogListener listener) {
        FBSettingsDialog instance = new FBSettingsDialog();

        instance.listener = listener;
        instance.username = username;
        instance.photoUrl = photoUrl;
        instance.setCheckDisconnectWithFB(checkDisconnectWithFB);

        return instance;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_fb_settings, null);

        TextView usernameView = (TextView) dialogView.findViewById(R.id.username);
        usernameView.setText(username);

        ImageView userProfilePictureView = dialogView.findViewById(R.id.userimg);
        // A null or empty URL skips Picasso and shows the placeholder directly. Otherwise Picasso
        // loads the URL, uses the same placeholder while loading and on error, resizes the image
        // to 64 dp square, center-crops it and applies a circle transformation with a 2 dp border
        // converted to pixels.
        if (photoUrl != null && !photoUrl.isEmpty()) {
            Picasso.with(getActivity())
                    .load(photoUrl)
                    .placeholder(R.drawable.esb_photo_placeholder)
                    .error(R.drawable.esb_photo_placeholder)
                    .transform(new CircleTransformation(true, UserInterfaceHelper.fromDpToPx(getActivity(), 2), ContextCompat.getColor(getActivity(), R.color.roundedImageDialogBorderColor)))
                    .resizeDimen(R.dimen.sixty_four_dp, R.dimen.sixty_four_dp)
                    .centerCrop()
                    .into(userProfilePictureView);
        } else {
            userProfilePictureView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.esb_photo_placeholder));
        }


        builder.setView(dialogView);

        builder.setNegativeButton(R.string.cancel_fb_settings_dialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The listener is not restored after recreation, so it may be null here.
                if (getListener() != null)
                    getListener().onCancel();
            }
        });
        // The flag is checked once while building, so calling setCheckDisconnectWithFB after the
        // dialog is created does not add or remove the button.
        if (isCheckDisconnectWithFB())
            builder.setPositiveButton(R.string.disconnect_fb_settings_dialog, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (getListener() != null)
                        getListener().onDisconnect();
                }
            });

        return builder.create();
    }

    public boolean isCheckDisconnectWithFB() {
        return checkDisconnectWithFB;
    }

    public void setCheckDisconnectWithFB(boolean checkDisconnectWithFB) {
        this.checkDisconnectWithFB = checkDisconnectWithFB;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Any IllegalStateException from beginning or committing the transaction is caught, so
        // show returns without adding the dialog and the caller gets no signal.
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public FbSettingsDialogListener getListener() {
        return listener;
    }

    public interface FbSettingsDialogListener {
        void onCancel();

        void onDisconnect();
    }
}
