package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.BlurTransformation;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.squareup.picasso.Picasso;

/**
 * Like SingleFragmentActivity, but the window keeps the status bar (so the keyboard resizes the
 * screen) and the fragment is an androidx one.
 */
public abstract class SingleFragmentActivityNoFullScreen extends BaseActivity {

    protected Toolbar mToolbar;
    protected ImageView mOverlayImage;

    {
        // Read by BaseActivity.onCreate, so it has to be set before onCreate runs.
        isFullscreen = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);

        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        mOverlayImage = findViewById(R.id.backgroundImageOverlay);
        setUpToolbarImage();
        // Index 0 is committed on every onCreate, replacing any restored fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, createFragment(0), getFragmentTag(0))
                .commit();
    }

    protected void setToolbarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Loads the blurred picture of the user behind the toolbar.
     */
    protected void setUpToolbarImage() {
        ImageView imageView = findViewById(R.id.backgroundImage);
        User user = UserSingleton.get().getUser();
        if (imageView == null || user == null) {
            return;
        }
        Picasso.with(this)
                .load(Uri.parse(getProfileImageUrl(user)))
                .placeholder(R.drawable.esb_background_default)
                .error(R.drawable.esb_background_default)
                .transform(new BlurTransformation(getApplicationContext()))
                .into(imageView);
    }

    /**
     * Server path + "userGetImage" path + "?image=" + user id + ".jpg".
     */
    protected String getProfileImageUrl(User user) {
        return mApp.getServerPath() + mApp.getPath("userGetImage") + "?image=" + user.getUserId() + ".jpg";
    }

    protected abstract Fragment createFragment(int index);

    protected abstract String getFragmentTag(int index);
}
