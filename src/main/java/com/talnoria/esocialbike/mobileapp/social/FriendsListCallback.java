/*
 * Final step of the friend-list flow: FacebookManager.getFriendList and FriendsLoginListener hand
 * it to the SDK friends request, and it turns the returned array into friend ids with
 * JSONDeserializer.fbFriendsId.
 */
package com.talnoria.esocialbike.mobileapp.social;

import com.talnoria.esocialbike.mobileapp.model.helpers.jsonserializer.JSONDeserializer;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.List;

import org.json.JSONArray;

class FriendsListCallback implements GraphRequest.GraphJSONArrayCallback {

    //region Fields
    final FacebookManager.FacebookManagerUserFriendsListener listener;
    //endregion

    //region Constructors
    FriendsListCallback(final FacebookManager manager,
                        final FacebookManager.FacebookManagerUserFriendsListener listener) {
        this.listener = listener;
    }
    //endregion

    //region GraphJSONArrayCallback
    @Override
    public void onCompleted(JSONArray jsonArray, GraphResponse graphResponse) {
        List<String> friendList = JSONDeserializer.fbFriendsId(jsonArray);
        // The listener receives whatever list fbFriendsId returns, with no filtering here.
        listener.onFacebookFriendListSuccess(friendList);
    }
    //endregion
}
