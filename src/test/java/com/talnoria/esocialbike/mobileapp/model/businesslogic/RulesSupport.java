package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;

import java.util.ArrayList;
import java.util.List;

/** What the server-rule tests share: a logged-in rider and the replies as the callers see them. */
public final class RulesSupport {

    private RulesSupport() {
    }

    /** Makes the server's user the app's logged-in user, as a login would. */
    public static User logIn(String userId) {
        User user = new User(userId);
        user.setApiKey("key-" + userId);
        UserSingleton.get().setUser(user);
        return user;
    }

    /** A listener keeping each reply as "success|parsed|error tag value". */
    public static final class Replies implements VolleyResponseListener {
        public final List<String> calls = new ArrayList<>();
        public Object parsed;

        @Override
        public void onResponseSuccess(String tag, String response) {
            calls.add("success " + tag + " " + response);
        }

        @Override
        public void onResponseError(String tag, int code) {
            calls.add("error " + tag + " " + code);
        }

        @Override
        public void onResponseParsed(String tag, Object obj) {
            parsed = obj;
            calls.add("parsed " + tag);
        }

        /** The first reply, once it came. */
        public String first() {
            AppTestSupport.waitFor(() -> !calls.isEmpty());
            return calls.get(0);
        }
    }

    /** A main-looper handler keeping copies of the messages it gets. */
    public static final class Inbox extends Handler {
        public final List<Message> got = new ArrayList<>();

        public Inbox() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            Message copy = Message.obtain();
            copy.copyFrom(msg);
            got.add(copy);
        }

        /** The first message, once it came. */
        public Message first() {
            AppTestSupport.waitFor(() -> !got.isEmpty());
            return got.get(0);
        }
    }
}
