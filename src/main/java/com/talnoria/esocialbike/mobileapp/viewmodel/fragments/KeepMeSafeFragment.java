/*
 * Runs an emergency sequence as two chained animations. When the message loader ends, the text
 * switches to a sent message and the call animation plays. When that ends, the fragment calls the
 * crash phone number stored in the user's parameters. First it registers a call-state listener
 * that turns on the speakerphone during the call and restores normal audio afterwards. With no
 * stored number, or CALL_PHONE denied, the listener is removed and the host activity finishes.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments;

import android.Manifest;
import android.animation.Animator;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

public class KeepMeSafeFragment extends Fragment {

    public static final String TAG = KeepMeSafeFragment.class.getSimpleName();

    /**
     * Kept as a field so the loader's end callback can change the text after onCreateView has
     * returned.
     */
    private TextView messageView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the request code of the call intent below. Any result for it, including a
        // cancelled one, finishes the host activity.
        if (requestCode == 1) {
            getActivity().finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.layout_keep_me_safe, container, false);

        messageView = rootView.findViewById(R.id.messages);
        final LottieAnimationView sendMessageLoader = rootView.findViewById(R.id.send_message_loader);
        final LottieAnimationView callAnimation = rootView.findViewById(R.id.call_animation);

        sendMessageLoader.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The end callback can run after the fragment has left its activity, so nothing is
                // touched unless an activity is attached.
                if (getActivity() != null) {
                    messageView.setText(R.string.message_sent);
                    // Checking isAnimating keeps a repeated end event from restarting the call
                    // animation while it plays.
                    if (!callAnimation.isAnimating())
                        callAnimation.playAnimation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        callAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (getActivity() != null) {
                    // This single manager instance is captured by the listener and by the
                    // permission callbacks, which use it to unregister the listener.
                    TelephonyManager telephonyManager = ((TelephonyManager)
                            getActivity().getSystemService(Context.TELEPHONY_SERVICE));

                    PhoneStateListener phoneStateListener = new PhoneStateListener() {
                        // Set once ringing or off-hook is seen. Until then an IDLE report only
                        // resets audio and leaves the listener registered, so it is still there
                        // when the call starts.
                        private boolean callStarted;

                        @Override
                        public void onCallStateChanged(int state, String incomingNumber) {
                            super.onCallStateChanged(state, incomingNumber);

                            // Every state change is logged at error level with its numeric state.
                            TalnoriaLogger.logError(TAG, "Call state changed: " + state);

                            AudioManager audioManager = (AudioManager) ApplicationSingleton.
                                    getApplication().getSystemService(Context.AUDIO_SERVICE);

                            // RINGING and OFFHOOK both switch to in-call mode with the speaker on.
                            // IDLE and any other value restore normal mode with the speaker off.
                            switch (state) {
                                case TelephonyManager.CALL_STATE_RINGING:
                                case TelephonyManager.CALL_STATE_OFFHOOK:
                                    //Enable speaker-phone
                                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                                    callStarted = true;
                                    if (!audioManager.isSpeakerphoneOn())
                                        audioManager.setSpeakerphoneOn(true);
                                    break;
                                case TelephonyManager.CALL_STATE_IDLE:
                                default:
                                    audioManager.setMode(AudioManager.MODE_NORMAL);
                                    if (audioManager.isSpeakerphoneOn()) {
                                        audioManager.setSpeakerphoneOn(false);
                                    }
                                    // Stops listening once the emergency call has ended.
                                    if (callStarted)
                                        telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                                    break;
                            }
                        }
                    };
                    // Registered before the permission check and the call, so the call's first
                    // off-hook state is seen.
                    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

                    // Each link from the user down to the crash phone number is checked for null,
                    // and an empty number counts as missing.
                    if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getEsbParam() != null
                            && UserSingleton.get().getUser().getEsbParam().getCrash() != null
                            && UserSingleton.get().getUser().getEsbParam().getCrash().getPhoneNumber() != null
                            && !UserSingleton.get().getUser().getEsbParam().getCrash().getPhoneNumber().isEmpty()) {//PERMISSION NEEDED
                        Dexter.withActivity(getActivity())
                                .withPermission(Manifest.permission.CALL_PHONE)
                                .withListener(new PermissionListener() {
                                    @Override
                                    public void onPermissionGranted(PermissionGrantedResponse response) {
                                        String phoneNumberToCall = UserSingleton.get().getUser().getEsbParam().getCrash().getPhoneNumber();
                                        // All whitespace is removed before building the tel URI,
                                        // so "0 12 34" becomes "01234".
                                        String phoneToCall = phoneNumberToCall.replaceAll("\\s+", "");
                                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneToCall, null));
                                        // Started for a result with request code 1, which
                                        // onActivityResult answers by finishing the host activity.
                                        startActivityForResult(callIntent, 1);
                                    }

                                    @Override
                                    public void onPermissionDenied(PermissionDeniedResponse response) {
                                        // No call will be made, so the listener is removed before
                                        // the activity finishes.
                                        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                                        getActivity().finish();
                                    }


                                    @Override
                                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                        // Skips any explanation and simply continues the
                                        // permission request.
                                        token.continuePermissionRequest();

                                    }
                                }).check();
                    } else {
                        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                        getActivity().finish();
                    }

                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        return rootView;
    }

    public static KeepMeSafeFragment newInstance() {
        return new KeepMeSafeFragment();
    }
}// end of the fragment
