/*
 * Lists two tutorials, each starting TutorialActivity with its own EXTRA_TUTORIAL_TYPE value. The
 * toolbar home button is forwarded to the host activity's back handling.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.TutorialActivity;

public class ChooseTutorialFragment extends Fragment {

    public static final String TAG = ChooseTutorialFragment.class.getSimpleName();

    public ChooseTutorialFragment() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework does not route menu selections, including the home
        // button, to onOptionsItemSelected below.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_choose_tutorial, container, false);

        final View discoverAppTutorial = rootView.findViewById(R.id.discover_app);
        discoverAppTutorial.setOnClickListener(v -> {
            Intent tutorialIntent = new Intent(getActivity(), TutorialActivity.class);
            // The discover-app row sends type 0 and the add-bike row sends type 1, both under the
            // same extra key.
            tutorialIntent.putExtra("EXTRA_TUTORIAL_TYPE", 0);
            startActivity(tutorialIntent);
        });

        final View addBikeTutorial = rootView.findViewById(R.id.add_bike_tutorial);
        addBikeTutorial.setOnClickListener(v -> {
            Intent addBikeIntent = new Intent(getActivity(), TutorialActivity.class);
            addBikeIntent.putExtra("EXTRA_TUTORIAL_TYPE", 1);
            startActivity(addBikeIntent);
        });

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Returns true for the home item even when the fragment is detached and no back action
        // runs. Other items go to the default handling.
        if (id == android.R.id.home) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Attaches an empty argument bundle, so getArguments() is non-null on the new instance.
     */
    public static ChooseTutorialFragment newInstance() {
        Bundle args = new Bundle();
        ChooseTutorialFragment fragment = new ChooseTutorialFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
