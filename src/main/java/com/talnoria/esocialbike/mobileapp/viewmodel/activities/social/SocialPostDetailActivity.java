package com.talnoria.esocialbike.mobileapp.viewmodel.activities.social;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.BlurTransformation;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.SocialPostDetailFragment;
import com.squareup.picasso.Picasso;

/**************************************************************
 * This is an implementation of the
 * SingleFragmentActivity class for rendering the SocialPostDetailFragment
 **************************************************************/
public class SocialPostDetailActivity extends SingleFragmentActivity implements BaseActivity.OnDispatchActivityEventListener {

    /**
     * Id of the post to show. A missing extra reaches the fragment as null.
     */
    public final static String EXTRA_CONTENT_ID = "EXTRA_CONTENT_ID";
    /**
     * A response string passed straight to the fragment; like the id, it is null when the extra is
     * missing.
     */
    public final static String EXTRA_CONTENT_RESPONSE = "EXTRA_CONTENT_RESPONSE";


    @Override
    protected Fragment createFragment(final int fragmentIndex) {

        // Both extras are read on every fragment creation and are never checked here.
        Fragment fragment = SocialPostDetailFragment.newInstance(getIntent().getStringExtra(EXTRA_CONTENT_ID), getIntent().getStringExtra(EXTRA_CONTENT_RESPONSE));

        return fragment;
    }

    @Override
    protected String getFragmentTag(final int fragmentIndex) {
        return SocialPostDetailFragment.TAG;
    }

    /**********************************************************************
     * Sets the onDispatchActivityEvent listener to itself, to learn how
     * to manage the activity layout when a tracker event occurs
     * @return This activity listener
     **********************************************************************/
    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return this;
    }

    /**********************************************************************
     * This method will be called every time the activity receives an
     * tracker event. This activity ignores it.
     * @param currentTrackerState The current tracker state
     **********************************************************************/
    @Override
    public void onDispatchTrackerEvent(TrackerState currentTrackerState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Locks this screen to portrait, which is applied after the base setup has run.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Sets the activity title.
        setToolbarTitle(getString(R.string.social_features));

        //Shows the back button in the action bar.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    /**********************************************************************
     * Overridden onOptionsItemSelected that manages the operations when
     * the user interacts with the MenuItems.
     * @param item The item on which the user clicked
     * @return Navigate into the option (super method)
     **********************************************************************/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Checks the selected item identifier
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Sends the toolbar arrow through onBackPressed so it behaves like the back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setUpToolbarImage() {
        //Loads the blurred profile image into the toolbar background
        final ImageView imageView = (ImageView) findViewById(R.id.backgroundImage);

        if (UserSingleton.get().getUser() != null) {
            String userImage = UserSingleton.get().getUser().getUrlProfileImage();
            if (userImage != null && userImage.isEmpty())
                userImage = null;
            // An empty URL is passed on as null, so the default background shows instead. The
            // default background shows while loading and on error, and the loaded image is
            // blurred.
            Picasso.with(this).load(userImage).placeholder(R.drawable.esb_background_default).error(R.drawable.esb_background_default).transform(new BlurTransformation(getApplicationContext())).into(imageView);
        }
    }
}
