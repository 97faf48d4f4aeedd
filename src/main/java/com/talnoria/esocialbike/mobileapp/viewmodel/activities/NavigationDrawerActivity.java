package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.CircleTransformation;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.LogoutLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.DiagnosticDataPreferences;
import com.talnoria.esocialbike.mobileapp.social.FacebookManager;
import com.talnoria.esocialbike.mobileapp.util.OSUtils;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.NewLoginActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.ProfileActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.BikeSoftwareUpdateActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.NewSelectBikeActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.inbox.NewInboxActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.notifications.NewNotificationsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.routes.NewRoutesActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.NewSettingsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Base of the screens reached from the side menu. The subclass layout (getLayoutResId) goes into
 * the content of a drawer whose menu opens the sections: home, bike selection, routes, inbox,
 * notifications, software update and settings, each the screen whose getSectionId names it, and
 * the video manuals. The
 * header shows the user and opens the profile; the last entry logs out after a confirmation. The
 * routes entry carries a badge with the number of the user's routes.
 */
public abstract class NavigationDrawerActivity extends BaseActivity implements OkCancelDialog.OkCancelDialogListener {

    private static final String TAG = NavigationDrawerActivity.class.getSimpleName();

    /**
     * Tag of the logout confirmation, so onOkPressed can tell it from the subclasses' dialogs.
     */
    private static final String LOGOUT_DIALOG_TAG = "LOGOUT_DIALOG";

    /**
     * Badge of the routes entry. Static so the count set by any drawer screen is the one shown;
     * it always points to the badge of the drawer last created or resumed.
     */
    static TextView countTextView;

    protected DrawerLayout drawerLayout;
    protected Toolbar mToolbar;
    /**
     * While false, the toolbar icon opens the drawer; when true it acts as back.
     */
    protected boolean shouldEnableBack = false;

    private NavigationView navigationView;

    /**
     * The screen's own layout, placed in the drawer's content.
     */
    protected abstract int getLayoutResId();

    /**
     * The id of the drawer menu entry of this screen.
     */
    protected abstract int getSectionId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_drawer);
        // The drawer's own views are looked up before the screen's layout is added, so views of
        // the screen can't be taken for them.
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);
        getLayoutInflater().inflate(getLayoutResId(), (ViewGroup) findViewById(R.id.drawer_content), true);

        navigationView.setNavigationItemSelectedListener(new NavigationItemSelectedListener(this));
        navigationView.setCheckedItem(getSectionId());
        View routesBadge = navigationView.getMenu().findItem(R.id.navigation_drawer_item_routes).getActionView();
        countTextView = routesBadge != null ? (TextView) routesBadge.findViewById(R.id.navigation_drawer_badge) : null;
        navigationView.getHeaderView(0).setOnClickListener(v -> {
            closeDrawer();
            startActivity(new Intent(this, ProfileActivity.class));
        });

        setUpToolbar();
        updateMenuUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back with back from another section leaves that section's entry checked.
        if (navigationView != null) {
            navigationView.setCheckedItem(getSectionId());
            View routesBadge = navigationView.getMenu().findItem(R.id.navigation_drawer_item_routes).getActionView();
            countTextView = routesBadge != null ? (TextView) routesBadge.findViewById(R.id.navigation_drawer_badge) : null;
        }
    }

    /**
     * Finds the toolbar, pushes it below the status bar and makes its icon open the drawer.
     */
    protected void setUpToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        setToolbar(mToolbar);
        if (mToolbar != null) {
            setToolbarPadding();
            setSupportActionBar(mToolbar);
            mToolbar.setNavigationIcon(R.drawable.esb_menu_icon);
            mToolbar.setNavigationOnClickListener(new BackOrDrawerClickListener(this));
        }
    }

    /**
     * Top padding of the status bar height, since the window is laid out behind it.
     */
    protected void setToolbarPadding() {
        mToolbar.setPadding(0, OSUtils.getStatusBarHeight(this), 0, 0);
    }

    public void setToolbarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Hook run when the toolbar icon opens the drawer.
     */
    protected void onToolbarNavigationClicked() {
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Opens the screen of the tapped drawer entry. The current entry does nothing. Every section
     * other than home replaces the section it is opened from, so the back stack stays home plus
     * one section.
     */
    void setCurrentAttachedSection(int menuItemId) {
        if (menuItemId == R.id.navigation_drawer_item_logout) {
            OkCancelDialog.newInstance(this, R.string.drawer_logout_confirm_message,
                    getString(R.string.drawer_item_logout)).show(getSupportFragmentManager(), LOGOUT_DIALOG_TAG);
            return;
        }
        if (menuItemId == getSectionId()) {
            return;
        }
        if (menuItemId == R.id.navigation_drawer_item_select_bike) {
            openBikeSelection();
            return;
        }
        // The video manuals are no section: they open over the current one.
        if (menuItemId == R.id.navigation_drawer_item_manuals) {
            startActivity(new Intent(this, ManualsActivity.class));
            return;
        }

        Class<?> section = null;
        if (menuItemId == R.id.navigation_drawer_item_home) {
            section = MainPageActivity.class;
        } else if (menuItemId == R.id.navigation_drawer_item_routes) {
            section = NewRoutesActivity.class;
        } else if (menuItemId == R.id.navigation_drawer_item_inbox) {
            section = NewInboxActivity.class;
        } else if (menuItemId == R.id.navigation_drawer_item_notifications) {
            section = NewNotificationsActivity.class;
        } else if (menuItemId == R.id.navigation_drawer_item_sw_update) {
            section = BikeSoftwareUpdateActivity.class;
        } else if (menuItemId == R.id.navigation_drawer_item_settings) {
            section = NewSettingsActivity.class;
        }
        if (section != null) {
            Intent intent = new Intent(this, section);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            openSection(intent);
        }
    }

    /**
     * The bike selection needs the user's bikes, so they are fetched first (JSON in BIKE_LIST).
     */
    private void openBikeSelection() {
        BikeListLogic.getBikeList(new VolleyResponseListener() {
            @Override
            public void onResponseParsed(String tag, Object response) {
                List<BikeEntity> bikes = (List<BikeEntity>) response;
                Intent intent = new Intent(NavigationDrawerActivity.this, NewSelectBikeActivity.class);
                intent.putExtra(NewSelectBikeActivity.BIKE_LIST, new Gson().toJson(bikes.toArray(), BikeEntity[].class));
                openSection(intent);
            }

            @Override
            public void onResponseSuccess(String tag, String response) {
            }

            @Override
            public void onResponseError(String tag, int error) {
                Toast.makeText(NavigationDrawerActivity.this, R.string.alert_server_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void openSection(Intent intent) {
        if (isFinishing()) {
            return;
        }
        startActivity(intent);
        if (getSectionId() != R.id.navigation_drawer_item_home) {
            finish();
        }
    }

    /**
     * Refreshes the parts of the drawer that depend on the user: header, routes badge, and the
     * entries that need bikes (bike selection) or a current bike (software update).
     */
    public void updateMenuUI() {
        User user = UserSingleton.get().getUser();
        if (user == null || navigationView == null) {
            return;
        }
        refreshHeaderProfile(user);

        Menu menu = navigationView.getMenu();
        Integer ownedBikes = user.getOwnedBikeNumber();
        menu.findItem(R.id.navigation_drawer_item_select_bike).setVisible(ownedBikes != null && ownedBikes > 0);
        menu.findItem(R.id.navigation_drawer_item_sw_update).setVisible(UserSingleton.get().getCurrentBike() != null);

        long routes = user.getRoutes() != null ? user.getRoutes() : 0;
        if (countTextView != null) {
            runOnUiThread(new SetCountTextRunnable(this, routes));
        }
    }

    /**
     * Shows the user's picture and name in the drawer header.
     */
    public void refreshHeaderProfile(User user) {
        if (user == null || navigationView == null) {
            return;
        }
        View header = navigationView.getHeaderView(0);
        TextView nameView = header.findViewById(R.id.navigation_header_name);
        ImageView imageView = header.findViewById(R.id.navigation_header_image);

        String name = user.getUsernameToShow();
        nameView.setText(name != null ? name : "");
        Picasso.with(this)
                .load(getProfileImageUrl(user))
                .placeholder(R.drawable.esb_background_default)
                .error(R.drawable.esb_background_default)
                .transform(new CircleTransformation(false, 0, 0))
                .into(imageView);
    }

    /**
     * Server path + "userGetImage" path + "?image=" + user id + ".jpg".
     */
    protected String getProfileImageUrl(User user) {
        return mApp.getServerPath() + mApp.getPath("userGetImage") + "?image=" + user.getUserId() + ".jpg";
    }

    /**
     * Called when the user's profile changed; redraws the drawer.
     */
    public void onProfileUpdated() {
        updateMenuUI();
    }

    /**
     * Shows the crash of a contact received by push while the app was not in front (stored as
     * fullName|lat|lon|ts|userId), then forgets it.
     */
    public void showCrashDetectedDialog() {
        String crash = DiagnosticDataPreferences.get().getBikeCrashReceived();
        if (crash == null) {
            return;
        }
        DiagnosticDataPreferences.get().setBikeCrashReceived(null);

        String[] parts = crash.split("\\|", -1);
        if (parts.length < 5) {
            return;
        }
        try {
            Intent intent = new Intent(this, DialogCrashActivity.class);
            intent.putExtra(DialogCrashActivity.EXTRA_USERNAME, parts[0]);
            intent.putExtra(DialogCrashActivity.EXTRA_LATITUDE, Double.parseDouble(parts[1]));
            intent.putExtra(DialogCrashActivity.EXTRA_LONGITUDE, Double.parseDouble(parts[2]));
            intent.putExtra(DialogCrashActivity.EXTRA_CRASH_TIME, Long.parseLong(parts[3]));
            intent.putExtra(DialogCrashActivity.EXTRA_USER_ID, parts[4]);
            startActivity(intent);
        } catch (NumberFormatException e) {
            // A crash stored without a position or time cannot be shown on the map.
            TalnoriaLogger.logError(TAG, "Unreadable crash notification: " + crash, e);
        }
    }

    //region OkCancelDialog.OkCancelDialogListener

    @Override
    public void onOkPressed(OkCancelDialog dialog) {
        if (LOGOUT_DIALOG_TAG.equals(dialog.getTag())) {
            logout();
        }
    }

    @Override
    public void onCancelPressed(OkCancelDialog dialog) {
    }
    //endregion

    /**
     * Drops the bike connection, clears the session (LogoutLogic also flags the logout, so back on
     * the login screen leaves the app) and the Facebook login, and shows the login screen alone.
     */
    private void logout() {
        bikeConnectionLogic.stopConnectionForLogout();
        shutdownConnectionOperations();

        Intent intent = new Intent(this, NewLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        new LogoutLogic().processLogout(this);
        FacebookManager.getInstance().logOut();
    }

    /**
     * Stops any connection attempt and closes the link with the bike, telling the server.
     */
    protected void shutdownConnectionOperations() {
        bikeConnectionLogic.setmForceStopConnection(true);
        bikeConnectionLogic.closeConnectionAndSendToServer(true);
    }
}
