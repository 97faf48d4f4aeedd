/*
 * Shows the connected Twitter account's name and round avatar, with cancel and disconnect buttons
 * that each forward to the TWSettingsDialogListener. The listener, name and image URL are plain
 * fields that newInstance fills through the setters. show adds the fragment with
 * commitAllowingStateLoss; if that throws IllegalStateException, the exception is dropped and no
 * dialog appears.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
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

public class TWSettingsDialog extends AppDialog<TWSettingsDialog.TWSettingsDialogListener> {
    /**
     * Read through the getListener override instead of AppDialog's own listener; it is not stored
     * in the arguments.
     */
    private TWSettingsDialogListener listener;
    private String userName;
    private String userImg;

    public static TWSettingsDialog newInstance(String userName, String userImg, TWSettingsDialogListener listener) {
        TWSettingsDialog instance = new TWSettingsDialog();

        instance.setListener(listener);
        instance.setUserName(userName);
        instance.setUserImg(userImg);

        return instance;
    }

    public String getUserImg() {
        return userImg;
    }

    public String getUserName() {
        return userName;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_twitter_settings, null);
        ((TextView)dialogView.findViewById(R.id.username_tw)).setText(userName);
        // This local hides the field, so the URL is read as this.userImg below.
        ImageView userImg = (ImageView)dialogView.findViewById(R.id.userimg_tw);
        // Loads only a non-empty URL; a null or empty one skips Picasso and sets the placeholder
        // directly.
        if (this.userImg != null && (this.userImg != null && !this.userImg.isEmpty())) {
            // The placeholder shows while loading and on failure; the image is resized to
            // sixty_four_dp square, center-cropped, and drawn as a circle with a 2 dp border in
            // roundedImageDialogBorderColor.
            Picasso.with(getActivity())
                    .load(this.userImg)
                    .placeholder(R.drawable.esb_photo_placeholder)
                    .error(R.drawable.esb_photo_placeholder)
                    .transform(new CircleTransformation(true,
                            UserInterfaceHelper.fromDpToPx(getActivity(), 2),
                            ContextCompat.getColor(getActivity(), R.color.roundedImageDialogBorderColor)))
                    .resizeDimen(R.dimen.sixty_four_dp, R.dimen.sixty_four_dp).centerCrop().into(userImg);
        } else {
            userImg.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.esb_photo_placeholder));
        }
        builder.setView(dialogView);
        builder.setNegativeButton(R.string.cancel_tw_settings_dialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // getListener is overridden below, so these buttons call the listener passed to
                // newInstance, when one is set.
                if (getListener() != null) {
                    getListener().onCancel();
                }
            }
        });
        // The positive slot carries the disconnect action.
        builder.setPositiveButton(R.string.disconnect_tw_settings_dialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (getListener() != null) {
                    getListener().onDisconnect();
                }
            }
        });
        return builder.create();
    }

    public void setListener(TWSettingsDialogListener listener) {
        this.listener = listener;
    }

    public void setUserImg(String userImg) {
        this.userImg = userImg;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // An IllegalStateException from beginTransaction, add or commit is swallowed, so a failed
        // show calls no listener and leaves nothing behind.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch(IllegalStateException ignored){}
    }

    /**
     * Returning the field means the button handlers' null checks see whatever newInstance or
     * setListener stored.
     */
    @Override
    public TWSettingsDialogListener getListener() {
        return listener;
    }

    public interface TWSettingsDialogListener {
        void onCancel();
        void onDisconnect();
    }
}
