/*
 * First page of the add-bike wizard, which checks Bluetooth before moving on. The next button asks
 * the shared BTConnectionManager whether Bluetooth is enabled, and the answer comes back through
 * listener callbacks that this fragment registers for on each resume. An enabled adapter moves
 * straight to the next wizard page, a disabled one opens the system discoverability request, and a
 * missing one shows an error dialog. The up button goes back in the wizard, and leaving slides the
 * page out to the right.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.AddBikeWizardActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;

public class AddBikeFragmentPage1 extends Fragment implements ErrorDialog.ErrorDialogListener,
        BTConnectionManager.BTConnectionManagerListener {

    /**
     * Task type passed with the Bluetooth check and handed back to the callbacks, which here treat
     * every task type alike.
     */
    public static final String NEXT_PAGE = "NEXT_PAGE";

    /**
     * Request code that onActivityResult matches to recognise the reply from the discoverability
     * request.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    private final BTConnectionManager bluetoothManager = BTConnectionManager.getInstance();
    private Button nextButton;
    /**
     * Host activity cached in onAttach, used for its support fragment manager when showing
     * dialogs.
     */
    private AppCompatActivity activity;

    public static AddBikeFragmentPage1 newInstance(Bundle chunk) {

        AddBikeFragmentPage1 addBikeFragmentPage1 = new AddBikeFragmentPage1();

        addBikeFragmentPage1.setArguments(chunk);

        return addBikeFragmentPage1;
    }

    private void navigateToNextPage() {
        // Forwards this page's arguments unchanged and does nothing without a host. The cast
        // requires the host to be an AddBikeWizardActivity.
        if (getActivity() != null) {
            ((AddBikeWizardActivity) getActivity()).getWizard().navigateNext(getArguments());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Continues only once the adapter reports enabled, as the result code carries the
        // discoverable duration. Otherwise the user stays on this page.
        if (requestCode == REQUEST_ENABLE_BT && BTConnectionManager.getAdapter().isEnabled()) {
            navigateToNextPage();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (AppCompatActivity) activity;
    }

    @Override
    public void onBluetoothAdapterEnabled(String taskType) {
        navigateToNextPage();
    }

    @Override
    public void onBluetoothAdapterNotEnabled(String taskType) {
        Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        // A duration of 0 asks for discoverability with no time limit, and this system request
        // also prompts the user to turn Bluetooth on when it is off.
        discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0);
        startActivityForResult(discoverableIntent, REQUEST_ENABLE_BT);
    }

    @Override
    public void onBluetoothAdapterNotFound(String taskType) {
        // Show error
        if (activity != null && activity.getSupportFragmentManager() != null
                && activity.getSupportFragmentManager().findFragmentByTag("BLUETOOTH_NOT_FOUND") == null) {
            // The tag lookup stops a second error dialog from being added if the button is pressed
            // again while one is showing.
            ErrorDialog.newInstance(R.string.bt_no_bluetooth_found, getString(R.string.alert_title_error))
                    .show(activity.getSupportFragmentManager(), "BLUETOOTH_NOT_FOUND");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Required for onOptionsItemSelected to receive the home (up) button.
        setHasOptionsMenu(true);
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator animation = null;

        // Uses the full display width rather than the container width. On a display 1080 px wide,
        // the exiting page slides from translationX 0 to 1080 over 400 ms. Entering returns null,
        // so the default transition applies.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        float width = size.x;

        if (!enter) {
            animation = ObjectAnimator.ofFloat(this, "translationX", 0f, width);
            animation.setDuration(400L);
        }
        return animation;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_add_bike_page_1, container, false);

        nextButton = (Button) view.findViewById(R.id.go_to_wizard_page2);

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The answer is delivered through one of the onBluetoothAdapter callbacks, not
                // returned here.
                bluetoothManager.isBluetoothEnabledWithListener(AddBikeFragmentPage1.NEXT_PAGE);
            }
        });

        return view;
    }

    @Override
    public void onDismiss(ErrorDialog dialog) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Only the home button is handled, and returning true consumes it so it is not processed
        // further.
        if (id == android.R.id.home) {
            if (getActivity() != null) {
                ((AddBikeWizardActivity) getActivity()).getWizard().navigatePrevious();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Discovery is cancelled and the listener is set on every resume, so the shared manager's
        // callbacks reach this fragment whenever it returns to the foreground, including after the
        // Bluetooth system dialog closes.
        super.onResume();

        // Stop Discover in case that was active
        BTConnectionManager.getAdapter().cancelDiscovery();
        //Set this fragment to receive the bluetoothManager callbacks
        bluetoothManager.setListener(this);
    }

}
