/*
 * Abstract drawer activity that shows one fragment at a time in content_frame. onCreate looks up
 * the overlay image, sets the toolbar background image, looks up the frame and commits the
 * fragment for index 0. Subclasses decide which fragment and tag belong to each index.
 * tintLayoutForAlarm switches the alarm sound and the overlay and toolbar drawables, while
 * putFragmentContainerUnderToolbar moves the frame below the toolbar. Both rely on views found in
 * onCreate.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.BlurTransformation;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.squareup.picasso.Picasso;

public abstract class NavigationDrawerSingleFragmentActivity extends NavigationDrawerActivity {
    protected FrameLayout mFrameLayout;
    protected ImageView mOverlayImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be found before any tintLayoutForAlarm call, which uses it without a null check.
        mOverlayImage = findViewById(R.id.backgroundImageOverlay);
        setUpToolbarImage();
        mFrameLayout = findViewById(R.id.content_frame);
        // Index 0 is the fragment shown first.
        commitFragment(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void commitFragment(int index) {
        FragmentManager fm = getFragmentManager();
        Fragment fragment = createFragment(index);
        // replace removes whatever fragment is in content_frame, and the tag from getFragmentTag
        // lets the new one be found by tag. commit schedules the change rather than applying it at
        // once.
        fm.beginTransaction()
           .replace(R.id.content_frame, fragment, getFragmentTag(index))
           .commit();
    }

    protected void tintLayoutForAlarm(boolean tint) {
        // true selects the alarm sound state and alarm drawables; false brings back the normal
        // overlay and gradient.
        if(tint){
            mediaPlayerHelpers.handleAlarmSound(1);
            mOverlayImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.esb_bg_overlay_alarm));
            mToolbar.setBackground(getResources().getDrawable(R.drawable.deep_gradient_alarm_horizontal));
        } else {
            mediaPlayerHelpers.handleAlarmSound(0);
            mOverlayImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.esb_bg_overlay));
            mToolbar.setBackground(getResources().getDrawable(R.drawable.deep_gradient_horizontal));
        }
    }

    protected void setUpToolbarImage() {
        ImageView toolbarImage = findViewById(R.id.backgroundImage);
        String imageUrl = "";
        // With no current bike the URL stays empty.
        if(UserSingleton.get().getCurrentBike() != null) {
            // The bike's image value is appended right after the "?image=" part of the
            // bikeGetImage path.
            imageUrl = AppHelpers.appendPart(AppHelpers.buildAppPath(new StringBuilder(), "bikeGetImage"), "?image=")
                    .append(UserSingleton.get().getCurrentBike().getImg()).toString();
        }
        // The default background shows while loading and again on failure; a loaded image is
        // blurred before it is displayed.
        Picasso.with(this)
                .load(Uri.parse(imageUrl))
                .placeholder(R.drawable.esb_background_default)
                .error(R.drawable.esb_background_default)
                .transform(new BlurTransformation(getApplicationContext()))
                .into(toolbarImage);
    }

    protected void putFragmentContainerUnderToolbar() {
        // Does nothing if called before onCreate has found the frame.
        if(mFrameLayout != null) {
            // The cast requires the frame's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mFrameLayout.getLayoutParams();
            // Only the top margin is given a value; left, right and bottom are set to 0, replacing
            // any earlier margins.
            lp.setMargins(0, (int) getResources().getDimension(R.dimen.marginTop_fragment_container), 0, 0);
            mFrameLayout.setLayoutParams(lp);
        }
    }

    /**
     * The index selects the fragment to show, and getFragmentTag must return the tag for that same
     * index.
     */
    protected abstract Fragment createFragment(int index);

    protected abstract String getFragmentTag(int index);


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_drawer_main_single_fragment_container;
    }
}
