package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.BlurTransformation;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.util.OSUtils;
import com.squareup.picasso.Picasso;

/**
 * Base for screens showing one fragment in content_frame under a toolbar, over a blurred bike
 * image. The drawer-less twin of NavigationDrawerSingleFragmentActivity: subclasses supply the
 * fragment and tag for each index, and may replace the layout (which must hold toolbar,
 * backgroundImage, backgroundImageOverlay and content_frame).
 */
public abstract class SingleFragmentActivity extends BaseActivity {

    protected Toolbar mToolbar;
    protected ImageView mOverlayImage;
    protected FrameLayout mFrameLayout;
    /**
     * The fragment committed last.
     */
    protected Fragment mCurrentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            // The window is laid out behind the status bar, so the toolbar is pushed below it.
            mToolbar.setPadding(0, OSUtils.getStatusBarHeight(this), 0, 0);
            setSupportActionBar(mToolbar);
        }
        // The overlay must be found before setUpToolbarImage and tintLayoutForAlarm use it.
        mOverlayImage = findViewById(R.id.backgroundImageOverlay);
        setUpToolbarImage();
        mFrameLayout = findViewById(R.id.content_frame);
        // Index 0 is committed on every onCreate, including recreation, replacing any restored
        // fragment.
        commitFragment(0);
    }

    protected void commitFragment(int index) {
        FragmentManager fm = getFragmentManager();
        Fragment fragment = createFragment(index);
        mCurrentFragment = fragment;
        fm.beginTransaction()
                .replace(R.id.content_frame, fragment, getFragmentTag(index))
                .commit();
    }

    protected int getLayoutResId() {
        return R.layout.activity_single_fragment;
    }

    protected void setToolbarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Loads the blurred image of the current bike (default background without one) behind the
     * toolbar.
     */
    protected void setUpToolbarImage() {
        ImageView toolbarImage = findViewById(R.id.backgroundImage);
        if (toolbarImage == null) {
            return;
        }
        String imageUrl = "";
        if (UserSingleton.get().getCurrentBike() != null) {
            imageUrl = mApp.getServerPath() + mApp.getPath("bikeGetImage") + "?image="
                    + UserSingleton.get().getCurrentBike().getImg();
        }
        Picasso.with(this)
                .load(Uri.parse(imageUrl))
                .placeholder(R.drawable.esb_background_default)
                .error(R.drawable.esb_background_default)
                .transform(new BlurTransformation(getApplicationContext()))
                .into(toolbarImage);
    }

    /**
     * Switches the alarm sound, the overlay and the toolbar together between the alarm look and
     * the normal one.
     */
    protected void tintLayoutForAlarm(boolean tint) {
        mediaPlayerHelpers.handleAlarmSound(tint ? 1 : 0);
        if (mOverlayImage != null) {
            mOverlayImage.setImageDrawable(ContextCompat.getDrawable(this,
                    tint ? R.drawable.esb_bg_overlay_alarm : R.drawable.esb_bg_overlay));
        }
        if (mToolbar != null) {
            mToolbar.setBackground(ContextCompat.getDrawable(this,
                    tint ? R.drawable.deep_gradient_alarm_horizontal : R.drawable.deep_gradient_horizontal));
        }
    }

    /**
     * Moves the fragment container below the toolbar. content_frame must be laid out in a
     * RelativeLayout.
     */
    protected void putFragmentContainerUnderToolbar() {
        if (mFrameLayout != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mFrameLayout.getLayoutParams();
            lp.setMargins(0, (int) getResources().getDimension(R.dimen.marginTop_fragment_container), 0, 0);
            mFrameLayout.setLayoutParams(lp);
        }
    }

    protected abstract Fragment createFragment(int index);

    protected abstract String getFragmentTag(int index);
}
