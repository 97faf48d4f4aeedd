/*
 * Translates the share dialog's result, registered by FacebookManager.share, into
 * FacebookManagerShareListener calls.
 */
package com.talnoria.esocialbike.mobileapp.social;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

class ShareCallback implements FacebookCallback<Sharer.Result> {

    //region Fields
    final FacebookManager.FacebookManagerShareListener listener;
    //endregion

    //region Constructors
    ShareCallback(final FacebookManager manager,
                  final FacebookManager.FacebookManagerShareListener listener) {
        this.listener = listener;
    }
    //endregion

    //region FacebookCallback<Sharer.Result>
    @Override
    public void onCancel() {
        listener.onFacebookShareCanceled();
    }

    @Override
    public void onError(FacebookException error) {
        // The exception detail is dropped; listeners always receive the constant GENERIC_ERROR.
        listener.onFacebookShareError("GENERIC_ERROR");
    }

    @Override
    public void onSuccess(Sharer.Result result) {
        // The SDK result is not passed on; success always reports SHARE_SUCCESS.
        listener.onFacebookShareSuccess(FacebookManager.SHARE_SUCCESS);
    }
    //endregion
}
