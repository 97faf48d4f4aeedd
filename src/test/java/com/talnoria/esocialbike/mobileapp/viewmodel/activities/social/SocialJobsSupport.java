package com.talnoria.esocialbike.mobileapp.viewmodel.activities.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.daos.UserDAO;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.ViewPagerActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.ProfileOtherActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.HomePagePagerAdapter;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main.HomeSocialFragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.BackendServer;

/** What the social job tests share: a rider logged in on the home screen, list rows, other phones. */
public final class SocialJobsSupport {

    private SocialJobsSupport() {
    }

    /** The rider stored on the phone, logged in by the launcher: the home screen it opens. */
    public static MainPageActivity home(String email) {
        return homeController(email).get();
    }

    /** The home screen the launcher opens for the stored rider, with its life cycle. */
    public static ActivityController<MainPageActivity> homeController(String email) {
        User stored = new User(BackendServer.start().userId(email));
        stored.setEmail(email);
        stored.setPassword("secret");
        new UserDAO().setLoginInfo(stored, "eb");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        return com.talnoria.esocialbike.mobileapp.bike.BikeJobsSupport.startToHomeController();
    }

    /** Opens the home screen's social tab as the rider taps it: the feed fragment. */
    public static HomeSocialFragment feed(String email) {
        MainPageActivity home = home(email);
        TabLayout tabs = home.findViewById(R.id.tabs);
        HomePagePagerAdapter pages = (HomePagePagerAdapter) home.getViewPager().getAdapter();
        int social = tabs.getTabCount() - 1;
        ((LinearLayout) tabs.getChildAt(0)).getChildAt(social).performClick();
        AppTestSupport.waitFor(() -> home.getViewPager().getCurrentItem() == social);
        return (HomeSocialFragment) pages.getItem(social);
    }

    /** The search screen as the rider's feed search menu opens it. */
    public static SocialSearchUserActivity search(String email) {
        HomeSocialFragment feed = feed(email);
        shadowOf(feed.getActivity()).clickMenuItem(R.id.action_search);
        Intent next = AppTestSupport.nextStarted(feed.getActivity());
        assertEquals(SocialSearchUserActivity.class.getName(), next.getComponent().getClassName());
        return AppTestSupport.launch(next);
    }

    /** Types the text and waits for the results of the tab shown. */
    public static RecyclerView type(SocialSearchUserActivity screen, String text, int rows) {
        ((EditText) screen.findViewById(R.id.search_text)).setText(text);
        ViewPager pager = screen.findViewById(R.id.vpPager);
        Fragment tab = ((ViewPagerActivity.AbstractPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        RecyclerView list = tab.getView().findViewById(R.id.list);
        // one header row above the rows of each initial
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == (rows == 0 ? 0 : rows + 1));
        return list;
    }

    /** Searches the text as the rider of the e-mail and taps the one result: that rider's profile. */
    public static ProfileOtherActivity profile(String email, String text) {
        SocialSearchUserActivity search = search(email);
        RecyclerView results = type(search, text, 1);
        row(results, 1).performClick();
        Intent[] next = new Intent[1];
        // the screen also asks the system to make Bluetooth discoverable (BaseActivity)
        AppTestSupport.waitFor(() -> (next[0] = AppTestSupport.nextStarted(search)) != null && next[0].getComponent() != null);
        assertEquals(ProfileOtherActivity.class.getName(), next[0].getComponent().getClassName());
        return AppTestSupport.launch(next[0]);
    }

    /** The row view at the index of the list, as laid out on the screen. */
    public static View row(RecyclerView list, int index) {
        return list.getChildAt(index);
    }

    /** Another rider, on another phone, makes the profile private. */
    public static void makePrivate(String userId) {
        otherPhone(userId, "PUT", "user/profile", "{\"userId\":\"" + userId + "\",\"privateProfile\":true}");
    }

    /** Another rider's app sends a JSON request to a path of the main server. */
    public static void otherPhone(String userId, String method, String path, String json) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(BackendServer.URL + "/api/" + path).openConnection();
            http.setRequestMethod(method);
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json");
            http.setRequestProperty("Authorization", userId + ":key");
            try (OutputStream out = http.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            if (http.getResponseCode() != 200) {
                throw new AssertionError(path + " answered " + http.getResponseCode());
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
