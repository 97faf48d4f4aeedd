/*
 * Screen whose only own behaviour is giving SkobblerActivity the one-box search layout; onCreate
 * adds nothing to the inherited setup.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation;

import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.R;

public class SearchRouteActivity extends SkobblerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_oneboxsearch;
    }
}
