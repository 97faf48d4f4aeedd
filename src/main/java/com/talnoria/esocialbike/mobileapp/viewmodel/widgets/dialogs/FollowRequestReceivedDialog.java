/*
 * Shows a full-screen, frameless prompt for an incoming follow request, with a message, an icon
 * and confirm and deny images, and reports the choice to a FollowRequestReceivedListener. The
 * message and the user id travel in the fragment arguments, while the listener sits in a plain
 * field. Attaching locks the host activity's orientation, onResume stretches the window to the
 * screen, and onViewCreated binds the views and starts a ten-second timer that closes the prompt.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.CircleTransformation;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.squareup.picasso.Picasso;

public class FollowRequestReceivedDialog extends DialogFragment {
    public static final String TAG = FollowRequestReceivedDialog.class.getSimpleName();
    /**
     * Not part of the arguments, so an instance rebuilt by the system has no listener and a tap
     * only closes the prompt.
     */
    private FollowRequestReceivedListener listener;

    public static FollowRequestReceivedDialog newInstance(String message, String followUserId, FollowRequestReceivedListener listener) {
        final FollowRequestReceivedDialog dialog = new FollowRequestReceivedDialog();
        dialog.setFollowRequestReceivedListener(listener);
        dialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog_FullScreen_Map);
        dialog.setCancelable(true);
        // Arguments are kept when the fragment is recreated, unlike fields, which is why the
        // message and the user id are stored here.
        Bundle args = new Bundle();
        args.putString("ARG_MESSAGE", message);
        args.putString("ARG_FOLLOW_USER_ID", followUserId);

        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() != null) {
            // NOSENSOR stops the screen from rotating with the device. The Activity overload below
            // makes the same request, so whichever of the two callbacks the platform delivers, the
            // lock is applied.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.interactive_notification_layout, container);
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the full-screen size is applied again after the fragment comes
        // back from the background.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView description = view.findViewById(R.id.description);

        ImageView confirm = view.findViewById(R.id.confirm);
        ImageView deny = view.findViewById(R.id.deny);
        ImageView icon = view.findViewById(R.id.icon);

        description.setText(getArguments().getString("ARG_MESSAGE"));
        confirm.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm(getArguments().getString("ARG_FOLLOW_USER_ID"));
            }

            // dismissAllowingStateLoss avoids the exception a plain dismiss would raise if the
            // host's state was already saved.
            dismissAllowingStateLoss();
        });

        deny.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDeny(getArguments().getString("ARG_FOLLOW_USER_ID"));
            }
            dismissAllowingStateLoss();
        });

        // A null path makes Picasso skip the request and show the placeholder, so the icon always
        // shows the post placeholder; the circle transformation and resize apply only to images
        // that are actually loaded.
        Picasso.with(getActivity())
                .load((String) null)
                .placeholder(R.drawable.esb_post_photo_placeholder)
                .error(R.drawable.esb_post_photo_placeholder)
                .transform(
                        new CircleTransformation(
                                true,
                                UserInterfaceHelper.fromDpToPx(getActivity(), 2),
                                ContextCompat.getColor(getActivity(), R.color.roundedImageBorderColor)
                        )
                )
                .resizeDimen(R.dimen.thirty_six_dp, R.dimen.thirty_six_dp)
                .centerCrop()
                .into(icon);

        // Closes the prompt 10000 ms after the view is created; the 1000 ms ticks are ignored.
        new CountDownTimer(10000, 1000) {

            @Override
            public void onFinish() {
                dismissAllowingStateLoss();
            }

            @Override
            public void onTick(long millisUntilFinished) {

            }
        }.start();
    }

    public void setFollowRequestReceivedListener(FollowRequestReceivedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

    }
}
