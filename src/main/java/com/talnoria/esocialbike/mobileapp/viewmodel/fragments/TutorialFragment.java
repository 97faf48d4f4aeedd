/*
 * Shows a paged tutorial whose slides are fetched from the server according to the requested type.
 * The pager starts with one placeholder slide so it is not empty while loading. A
 * SlideshowResponseListener sharing the same list and adapter then replaces that slide with the
 * fetched ones. The adapter's callback sends the host a back press, which closes the tutorial.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PresentationLogic;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.SlideshowPagerAdapter;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.SlideshowSlideItem;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.CircleIndicator;

import java.util.ArrayList;

public class TutorialFragment extends Fragment {
    public static final String TAG = TutorialFragment.class.getSimpleName();
    private static final String ARG_TUTORIAL_TYPE = "ARG_TUTORIAL_TYPE";

    /**
     * Stored in the arguments by ordinal, so onCreateView compares ordinals; a new value needs its
     * own branch there, or it only ever shows the placeholder slide.
     */
    public enum TutorialType {
        DISCOVER,
        ADD_BIKE,
    }

    public TutorialFragment() {}

    public static TutorialFragment newInstance(TutorialType tutorialType) {
        Bundle bundle = new Bundle();
        TutorialFragment tutorialFragment = new TutorialFragment();
        // Stores the ordinal; e.g. ADD_BIKE is saved as 1.
        bundle.putInt(ARG_TUTORIAL_TYPE, tutorialType.ordinal());
        tutorialFragment.setArguments(bundle);
        return tutorialFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
        final ViewPager viewPager = view.findViewById(R.id.viewpager);
        final CircleIndicator circleIndicator = view.findViewById(R.id.circleIndicator);

        ArrayList<SlideshowSlideItem> items = new ArrayList<>();
        items.add(new SlideshowSlideItem(R.layout.layout_tutorial_item));
        SlideshowPagerAdapter adapter = new SlideshowPagerAdapter(view.getContext(), items, () -> {
            // Skips the back press when the fragment is no longer attached to an activity.
            if (getActivity() != null)
                getActivity().onBackPressed();
        });
        viewPager.setAdapter(adapter);
        // A layout without the indicator still gets a working pager.
        if (circleIndicator != null)
            circleIndicator.setViewPager(viewPager);

        // Both branches hand the fetch a listener bound to the same items list and adapter, so the
        // reply updates the pager directly.
        if (getArguments().getInt(ARG_TUTORIAL_TYPE) == TutorialType.DISCOVER.ordinal()) {
            new PresentationLogic().getTutorial(new SlideshowResponseListener(this, items, R.layout.layout_tutorial_item, adapter));
        }
        else if (getArguments().getInt(ARG_TUTORIAL_TYPE) == TutorialType.ADD_BIKE.ordinal()) {
            new PresentationLogic().getAddBikeTutorial(new SlideshowResponseListener(this, items, R.layout.layout_tutorial_item, adapter));
        }

        return view;
    }
}
