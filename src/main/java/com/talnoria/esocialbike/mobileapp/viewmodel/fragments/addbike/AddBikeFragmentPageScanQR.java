/*
 * Identifies a bike for the add-bike wizard from a serial number, either typed in or read by a
 * ZXing barcode scan. Scanned contents lose a fixed URL prefix in any letter case before
 * checkBikeSerial looks up the serial through BikeListLogic and reads a btName from the JSON
 * reply. proceedWithBike then branches on the R.bool.add_bike_fragment_page resource. If it is
 * true, the bike is looked up by Bluetooth name with a FindBikeByNameListener; otherwise the
 * serial and name go in a bundle to the wizard's next page. Demo accounts get an alert instead of
 * scanning or checking. While the soft keyboard is open, an overlay covers the page and takes
 * every touch.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike;

import app.text.AppHelpers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.util.OSUtils;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.AddBikeWizardActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Pattern;

/**
 * The ErrorDialog and Bluetooth callbacks are left empty; the fragment registers itself as the
 * Bluetooth listener in onResume.
 */
public class AddBikeFragmentPageScanQR extends Fragment implements ErrorDialog.ErrorDialogListener, BTConnectionManager.BTConnectionManagerListener {


    /**
     * Bundle keys under which the serial and the Bluetooth name are passed to the next wizard
     * page.
     */
    public static final String ARG_BIKE_SERIAL = "ARG_BIKE_SERIAL";
    public static final String ARG_BLUETOOTH_NAME = "ARG_BLUETOOTH_NAME";
    public static final String NEXT_PAGE = "NEXT_PAGE";
    /**
     * Shared manager instance; setListener in onResume replaces whatever listener it held before.
     */
    private final BTConnectionManager btConnectionManager = BTConnectionManager.getInstance();
    private AppCompatActivity activity;
    private Button checkSerialButton;
    private EditText serialText;
    private View scanLayout;
    private View overlayView;

    /**
     * Static with the fragment passed in, so code holding only a fragment reference can continue
     * the flow. It does nothing once the fragment is detached.
     */
    static void proceedWithBike( AddBikeFragmentPageScanQR that, String bikeSerial, String btName ) {
        if( that.getActivity() != null ) {
            // The resource flag chooses the flow. If true, the bike is looked up on the server by
            // Bluetooth name and serial; if false, the wizard moves straight to the next page with
            // both values.
            if( that.getActivity().getResources().getBoolean( R.bool.add_bike_fragment_page ) ) {
                if( ConnectionHelper.isConnected( ApplicationSingleton.getApplication() ) ) {
                    OSUtils.hideKeyboard( that.getActivity() );
                    // The lookup result is handled by a FindBikeByNameListener built with this
                    // fragment and the same serial and name.
                    BikeListLogic.get().findByBluetoothName( AppHelpers.getCurrentUserId(), btName, bikeSerial, new FindBikeByNameListener( that, bikeSerial, btName ) );
                } else {
                    AppHelpers.showToast( R.string.alert_no_net, Toast.LENGTH_SHORT );
                }
            } else {
                Bundle b = new Bundle();
                b.putString( AddBikeFragmentPageScanQR.ARG_BIKE_SERIAL, bikeSerial );
                b.putString( AddBikeFragmentPageScanQR.ARG_BLUETOOTH_NAME, btName );
                ( (AddBikeWizardActivity) that.getActivity() ).getWizard().navigateNext( b );
            }
        }
    }

    private void checkBikeSerial( String bikeSerial ) {
        // With no connection only a toast is shown and no lookup request is made.
        if( ConnectionHelper.isConnected( ApplicationSingleton.getApplication() ) ) {
            OSUtils.hideKeyboard( this.getActivity() );
            BikeListLogic.get().findByBikeSerial( bikeSerial, new VolleyResponseListener() {
                @Override
                public void onResponseError( String callerAction, int errorCode ) {
                    AppHelpers.showToast( R.string.alert_server_error, Toast.LENGTH_SHORT );
                }

                @Override
                public void onResponseParsed( String callerAction, Object parsedResponse ) {
                    // OPTIONAL
                }

                @Override
                public void onResponseSuccess( String callerAction, String successResponse ) {
                    // The response can arrive after the page has gone; a null activity ends the
                    // callback.
                    if( AddBikeFragmentPageScanQR.this.getActivity() == null ) {
                        return;
                    }
                    // An empty reply counts as not found only when the flag is true. With the flag
                    // false, an empty reply still proceeds, with an empty Bluetooth name.
                    if( AddBikeFragmentPageScanQR.this.getActivity().getResources().getBoolean( R.bool.add_bike_fragment_page ) && successResponse.isEmpty() ) {
                        ErrorDialog.newInstance( R.string.bikeserial_not_found_error_prophete, AddBikeFragmentPageScanQR.this.getString( R.string.serial_number_not_found_title ) ).show( ( (BaseActivity) AddBikeFragmentPageScanQR.this.getActivity() ).getSupportFragmentManager(), ErrorDialog.TAG );
                    } else {
                        // Stays empty when the reply is empty, has no btName key or is not valid
                        // JSON; a parse error is printed and then ignored.
                        String btName = "";
                        if( !successResponse.isEmpty() ) {
                            try {
                                JSONObject successAsJson = new JSONObject( successResponse );
                                if( successAsJson.has( "btName" ) ) {
                                    btName = successAsJson.getString( "btName" );
                                }
                            } catch( JSONException jsonException ) {
                                jsonException.printStackTrace();
                            }
                        }
                        proceedWithBike( AddBikeFragmentPageScanQR.this, bikeSerial, btName );
                    }
                }
            } );
        } else {
            AppHelpers.showToast( R.string.alert_no_net, Toast.LENGTH_SHORT );
        }
    }

    public static AddBikeFragmentPageScanQR newInstance( Bundle arguments ) {
        AddBikeFragmentPageScanQR fragment = new AddBikeFragmentPageScanQR();
        fragment.setArguments( arguments );

        return fragment;
    }


    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // parseActivityResult returns null for request codes that are not the scanner's, so other
        // activity results pass through untouched.
        IntentResult result = IntentIntegrator.parseActivityResult( requestCode, resultCode, data );
        if( result != null ) {
            // Null contents mean the scan returned no data, such as when it was cancelled, and
            // that case shows the read-error dialog.
            if( result.getContents() != null ) {
                // The prefix is matched without regard to case, and every occurrence is removed
                // while the rest keeps its original case. For example, the prefix followed by AB12
                // gives AB12, and contents without the prefix are passed through unchanged.
                checkBikeSerial( result.getContents().toLowerCase().contains( ( "http://qr.brand.example?ID=" ).toLowerCase() ) ? result.getContents().replaceAll( "(?i)" + Pattern.quote( "http://qr.brand.example?ID=" ), "" ) : result.getContents() );
            } else {
                if( this.getActivity() != null ) {
                    ErrorDialog.newInstance( R.string.qr_code_read_error ).show( ( (BaseActivity) this.getActivity() ).getSupportFragmentManager(), ErrorDialog.TAG );
                }
            }
        }
    }


    @Override
    public void onAttach( Activity activity ) {
        super.onAttach( activity );
        // The host activity must be an AppCompatActivity, or this cast throws.
        this.activity = (AppCompatActivity) activity;
    }


    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Enables the options callbacks so the home (up) item reaches onOptionsItemSelected.
        this.setHasOptionsMenu( true );
    }


    @Override
    public Animator onCreateAnimator( int transit, boolean enter, int nextAnim ) {
        Display display = this.getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize( size );

        float screenWidth = size.x;
        // Null for the entering case, so only leaving slides the page right by the screen width
        // over 400 ms.
        ObjectAnimator animator = null;

        // Only the exit transition is animated
        if( !enter ) {
            animator = ObjectAnimator.ofFloat( this, "translationX", 0, screenWidth );
            animator.setDuration( 400 );
        }

        return animator;
    }


    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState ) {
        View rootView = inflater.inflate( R.layout.fragment_add_bike_page_scan_qr, container, false );

        rootView.setLayerType( View.LAYER_TYPE_SOFTWARE, null );

        Activity activity = this.getActivity();
        if( activity != null ) {
            // The lambda reads overlayView when a keyboard event fires, and the field is set
            // further down before any event can arrive. The overlay is visible exactly while the
            // keyboard is open.
            KeyboardVisibilityEvent.setEventListener(
                    activity,
                    isOpen -> overlayView.setVisibility( isOpen ? View.VISIBLE : View.GONE ) );
        }

        this.checkSerialButton = (Button) rootView.findViewById( R.id.check_serial );
        this.checkSerialButton.setOnClickListener( view -> {
            // Demo users get an alert here; anyone else has the typed serial checked.
            if( UserSingleton.get().getUser() != null && UserSingleton.get().getUser().isDemoAccount() ) {
                ErrorDialog.newInstance( R.string.demo_account_alert ).show( ( (BaseActivity) this.getActivity() ).getSupportFragmentManager(), ErrorDialog.TAG );
            } else {
                checkBikeSerial( serialText.getText().toString() );
            }
        } );

        TextView qrDescription = rootView.findViewById( R.id.qr_description );

        // The same resource flag that picks the lookup flow also picks the description text.
        qrDescription.setText( this.getActivity().getResources().getBoolean( R.bool.add_bike_fragment_page ) ? R.string.add_bike_barcode_desc_prophete : R.string.scan_qr_description );

        this.scanLayout = rootView.findViewById( R.id.scan_qr_layout );

        this.scanLayout.setOnClickListener( view -> {
            // Unlike the check button, this listener and the two below call isDemoAccount with no
            // null check, so they need a logged-in user.
            if( UserSingleton.get().getUser().isDemoAccount() ) {
                ErrorDialog.newInstance( R.string.demo_account_alert ).show( ( (BaseActivity) this.getActivity() ).getSupportFragmentManager(), ErrorDialog.TAG );
            } else {
                // Launch Scan QR
                IntentIntegrator integrator = IntentIntegrator.forFragment( this );
                // The scan stops after 10000 ms (10 seconds), keeps a fixed orientation and
                // accepts every barcode format, not only QR codes.
                integrator.setTimeout( 10000 );
                integrator.setOrientationLocked( true );
                // Because the integrator was created for this fragment, the scan result comes back
                // to this fragment's onActivityResult.
                integrator.initiateScan( IntentIntegrator.ALL_CODE_TYPES );
            }
        } );

        this.serialText = rootView.findViewById( R.id.serial_text );
        // For demo accounts the field accepts no typing, and the button is enabled while the field
        // is still empty, so pressing it brings up the demo alert.
        if( UserSingleton.get().getUser().isDemoAccount() ) {
            // Don't allow user to edit serial
            this.serialText.setInputType( InputType.TYPE_NULL );
            // Enable CheckSerialButton
            this.checkSerialButton.setEnabled( true );
        }
        this.serialText.setOnClickListener( view -> {
            // Check if demo user
            if( UserSingleton.get().getUser().isDemoAccount() ) {
                // Show error
                ErrorDialog.newInstance( R.string.demo_account_alert ).show( ( (BaseActivity) this.getActivity() ).getSupportFragmentManager(), ErrorDialog.TAG );
            }
        } );
        this.serialText.addTextChangedListener( new TextWatcher() {

            public void afterTextChanged( Editable s ) {
            }


            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
            }


            public void onTextChanged( CharSequence s, int start, int before, int count ) {
                // Enables the button only while the field has text; deleting the last character
                // disables it again.
                AddBikeFragmentPageScanQR.this.checkSerialButton.setEnabled( s.length() > 0 );
            }

        } );

        overlayView = rootView.findViewById( R.id.overlay );
        // The overlay swallows every touch, so the views underneath ignore taps while the keyboard
        // is up.
        overlayView.setOnTouchListener( OverlayTouchListener.INSTANCE );

        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDismiss( ErrorDialog dialog ) {
        // OPTIONAL
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        boolean ret;
        switch( item.getItemId() ) {
            case android.R.id.home:
                if( this.getActivity() != null ) {
                    ( (AddBikeWizardActivity) this.getActivity() ).getWizard().navigatePrevious();
                }
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected( item );
                break;
        }
        return ret;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Stops any Bluetooth discovery still running when the page comes back, then registers
        // this fragment for Bluetooth callbacks.
        BTConnectionManager.getAdapter().cancelDiscovery();
        this.btConnectionManager.setListener( this );
    }


    @Override
    public void onBluetoothAdapterNotEnabled( String callerAction ) {
        // OPTIONAL
    }


    @Override
    public void onBluetoothAdapterEnabled( String callerAction ) {
        // OPTIONAL
    }


    @Override
    public void onBluetoothAdapterNotFound( String callerAction ) {
        // OPTIONAL
    }

}
