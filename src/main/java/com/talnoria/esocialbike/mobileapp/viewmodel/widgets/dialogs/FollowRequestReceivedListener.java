/*
 * Callbacks that receive the user id of an accepted or denied follow request.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

public interface FollowRequestReceivedListener {
    void onConfirm(String userId);

    void onDeny(String userId);
}
