/*
 * Runs the final add-bike wizard page, where the user enters an email to register the bike found
 * in an earlier step. The confirm menu action validates the email and sends a register request
 * through BikeListLogic, with this fragment as the listener. It also shows a single progress
 * dialog, looked up by tag. A successful "userConnectToBike" response stores the bike on the
 * current user, sets the on-board clock and battery serial, and may show a warranty alert. It then
 * restarts the data logger work and opens the confirmation dialog. That dialog's finish callback
 * either shares the new bike or ends the wizard, and a 404 error switches the header to a
 * wrong-email message.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike;

import app.text.AppHelpers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialContentBean;
import com.talnoria.esocialbike.mobileapp.model.dto.FindByBTNameDto;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeBrandEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.util.OSUtils;
import com.talnoria.esocialbike.mobileapp.util.ShareUtil;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.AddBikeWizardActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.AddBikeConfirmationDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ProgressDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.wizard.Wizard;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own listener for network responses, the confirmation dialog's finish button and
 * share results, so each flow returns to the callbacks below.
 */
public class AddBikeFragmentPage6 extends Fragment implements VolleyResponseListener, AddBikeConfirmationDialog.OnFinishButtonClickedListener, ShareUtil.ShareListener {


    /**
     * Fragment tag for the warranty alert; checking it before showing keeps a second alert from
     * stacking on the first.
     */
    public static final String TAG_WARRANTY_ALERT = "TAG_WARRANTY_ALERT";


    /**
     * Tag built from the class name plus a suffix; onOptionsItemSelected looks it up so repeated
     * confirm taps show only one progress dialog.
     */
    private final static String progressDialogTag = AppHelpers.appendClassNameWithSuffix( AddBikeFragmentPage6.class, new StringBuilder(), "_TAG_PROGRESS_DIALOG" );
    private EditText emailEditText;
    private TextView titleText, connectionCompletedText;
    private BaseActivity baseActivity;
    /**
     * Created once in the constructor and reused; both response callbacks dismiss it only if it is
     * showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Set in onAttach; onFinishButtonClicked and onShareSuccess call finishWizard on it, so they
     * need the fragment attached first.
     */
    private Wizard wizard;


    public AddBikeFragmentPage6() {
        this.progressDialog = ProgressDialog.newInstance( R.string.add_bike_please_wait );
    }

    /**
     * Needs the arguments bundle to hold FIND_BIKE_BY_BT_NAME_RESPONSE, BT_NAME_TO_CONNECT and
     * BIKE_IS_PLUS. It also needs non-empty brand and model lists and a non-null purchase date in
     * the response's network info.
     */
    private void registerBike() {
        BikeEntity bikeEntity;
        FindByBTNameDto findBikeByBTNameResponse = (FindByBTNameDto) this.getArguments().getSerializable( "FIND_BIKE_BY_BT_NAME_RESPONSE" );
        // Without the lookup response in the arguments, nothing is registered and the user object
        // is left as it is.
        if( findBikeByBTNameResponse != null ) {
            // Add the bike on the network first
            if( UserSingleton.get().getUser() != null ) {
                BikeListLogic.get().addBike( AppHelpers.getCurrentUserId(), findBikeByBTNameResponse.getBikeId(), this.getArguments().getString( "BT_NAME_TO_CONNECT" ), this.getArguments().getBoolean( "BIKE_IS_PLUS" ) );
            } else {
                // When no user is logged in, the network registration still runs, with an empty
                // string as the user id.
                BikeListLogic.get().addBike( "", findBikeByBTNameResponse.getBikeId(), this.getArguments().getString( "BT_NAME_TO_CONNECT" ), this.getArguments().getBoolean( "BIKE_IS_PLUS" ) );
            }

            // Then add it to the current user
            bikeEntity = new BikeEntity();
            BikeBrandEntity bikeBrandEntity = new BikeBrandEntity();

            // Only the first brand and the first model are used; later entries in those lists are
            // ignored.
            bikeBrandEntity.setImgLogo( findBikeByBTNameResponse.getNetworkInfo().getBrands().get( 0 ).getManufacturerImage() );
            bikeBrandEntity.setName( findBikeByBTNameResponse.getNetworkInfo().getBrands().get( 0 ).getBrand() );

            bikeEntity.setBikeSerial( findBikeByBTNameResponse.getBikeId() );
            // The serial and the id both take the bike id from the lookup response; the frame
            // serial comes from the network info instead.
            bikeEntity.setId( findBikeByBTNameResponse.getBikeId() );
            bikeEntity.setBrandEntity( bikeBrandEntity );
            // Stored as epoch milliseconds in text form; a purchase date whose getTime() is 1000
            // becomes "1000".
            bikeEntity.setPurchaseDate( String.valueOf( findBikeByBTNameResponse.getNetworkInfo().getPurchaseDate().getTime() ) );
            bikeEntity.setImg( findBikeByBTNameResponse.getNetworkInfo().getBikeModels().get( 0 ).getModelImage() );
            bikeEntity.setBtName( this.getArguments().getString( "BT_NAME_TO_CONNECT" ) );
            bikeEntity.setName( findBikeByBTNameResponse.getNetworkInfo().getBikeModels().get( 0 ).getModelName() );
            bikeEntity.setIsPlus( this.getArguments().getBoolean( "BIKE_IS_PLUS" ) );
            bikeEntity.setBikeFrameSn( findBikeByBTNameResponse.getNetworkInfo().getBikeSerial() );

            User user = UserSingleton.get().getUser();
            if( user != null ) {
                user.addNewBike( bikeEntity );
                // Makes the new bike current by its Bluetooth name, so getCurrentBike in
                // onFinishButtonClicked and onResponseSuccess finds this bike.
                user.setCurrentBike( this.getArguments().getString( "BT_NAME_TO_CONNECT" ) );
            }
        }
    }


    /**
     * The bundle must carry the three argument keys read by registerBike and
     * onOptionsItemSelected.
     */
    public static AddBikeFragmentPage6 newInstance( Bundle bundle ) {
        AddBikeFragmentPage6 fragment = new AddBikeFragmentPage6();
        fragment.setArguments( bundle );
        return fragment;
    }


    @Override
    public void onAttach( Activity activity ) {
        super.onAttach( activity );
        // The host activity must be an AddBikeWizardActivity that is also a BaseActivity;
        // otherwise these casts throw.
        this.baseActivity = (BaseActivity) activity;
        this.wizard = ( (AddBikeWizardActivity) activity ).getWizard();
    }


    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Without this flag onCreateOptionsMenu is never called and the confirm button does not
        // appear.
        this.setHasOptionsMenu( true );
    }


    /**
     * Slides the page horizontally by the full screen width over 400 ms. On a 1080 px wide screen,
     * entering goes from x 1080 to 0 and leaving goes from 0 to 1080.
     */
    @Override
    public Animator onCreateAnimator( int transit, boolean enter, int nextAnim ) {
        Display display = this.getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize( size );

        float screenWidth = size.x;
        ObjectAnimator animator;

        if( enter ) {
            animator = ObjectAnimator.ofFloat( this, "translationX", screenWidth, 0 );
        } else {
            animator = ObjectAnimator.ofFloat( this, "translationX", 0, screenWidth );
        }

        animator.setDuration( 400 );
        return animator;
    }


    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
        // Inflates the confirm action whose item id, action_confirm, is handled in
        // onOptionsItemSelected.
        inflater.inflate( R.menu.confirm_button, menu );
        super.onCreateOptionsMenu( menu, inflater );
    }


    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View rootView = inflater.inflate( R.layout.add_bike_confirm_email, container, false );

        this.titleText = (TextView) rootView.findViewById( R.id.title_text );
        this.emailEditText = (EditText) rootView.findViewById( R.id.userEmail );
        this.connectionCompletedText = (TextView) rootView.findViewById( R.id.connection_completed );

        // The stored email is set only as a hint, so the field's text stays empty and the user
        // must still type an address to pass validation.
        if( UserSingleton.get().getUser() != null && !"".equals( UserSingleton.get().getUser().getEmail() ) ) {
            emailEditText.setHint( UserSingleton.get().getUser().getEmail() );
        }

        return rootView;
    }


    @Override
    public void onFinishButtonClicked( AddBikeConfirmationDialog dialogFragment, AddBikeConfirmationDialog.DismissAction action
                                        , boolean isFacebookChecked, boolean isTwitterChecked ) {
        // Branches on the enum ordinal, so 0 and 1 stand for the first two DismissAction
        // constants; reordering that enum changes which branch runs.
        switch( action.ordinal() ) {
            case 0:
                if( ConnectionHelper.isConnected( this.baseActivity ) ) {
                    BikeEntity newBike = UserSingleton.get().getCurrentBike();    // We obtained the recently created bike as current bike
                    if( newBike != null ) {
                        // The share result comes back through onShareSuccess, which ends the
                        // wizard, or onShareError, which leaves the user on this page.
                        ShareUtil.get().share( AppHelpers.getCurrentUserId(), isFacebookChecked, isTwitterChecked, newBike.getBikeSerial(), SocialContentBean.ContentType.NEW_BIKE, newBike.getBrandEntity().getName(), newBike.getDisplayName(), null, null, this, this.baseActivity );
                    }
                } else {
                    Toast.makeText( this.baseActivity, this.getString( R.string.alert_no_net ), Toast.LENGTH_SHORT ).show();
                }
                break;
            case 1:
                // Dismissing and finishing happen only while attached; after detach the dialog is
                // left as is.
                if( this.getActivity() != null ) {
                    dialogFragment.dismissAllowingStateLoss();
                    this.wizard.finishWizard();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        boolean ret = true;
        switch( item.getItemId() ) {
            case R.id.action_confirm:
                OSUtils.hideKeyboard( this.getActivity() );
                // An empty field or an address rejected by isValidEmail only shows a toast; no
                // request is sent.
                if( "".equals( this.emailEditText.getText().toString() ) || !FormatUtils.isValidEmail( this.emailEditText.getText().toString() ) ) {
                    Toast.makeText( this.getActivity(), R.string.add_bike_enter_valid_email, Toast.LENGTH_SHORT ).show();
                } else {
                    if( ConnectionHelper.isConnected( this.getActivity() ) ) {
                        FindByBTNameDto findBikeByBTNameResponse = (FindByBTNameDto) this.getArguments().getSerializable( "FIND_BIKE_BY_BT_NAME_RESPONSE" );
                        // If the lookup response is missing from the arguments, the tap does
                        // nothing: no request and no dialog.
                        if( findBikeByBTNameResponse != null ) {
                            // The outcome arrives in onResponseSuccess or onResponseError, and
                            // both act on it only when callerAction is "userConnectToBike".
                            BikeListLogic.get().setConnectToBikeForRegister( findBikeByBTNameResponse.getBikeId(), this, this.emailEditText.getText().toString(), null );
                            if( this.baseActivity != null && this.baseActivity.getSupportFragmentManager() != null ) {
                                // Skips showing the progress dialog if one with the same tag is
                                // already in the fragment manager, such as after a double tap.
                                if( this.baseActivity.getSupportFragmentManager().findFragmentByTag( progressDialogTag ) == null ) {
                                    this.progressDialog.show( this.baseActivity.getSupportFragmentManager(), progressDialogTag );
                                }
                            }
                        }
                    } else {
                        Toast.makeText( this.getActivity(), this.getString( R.string.alert_no_net ), Toast.LENGTH_SHORT ).show();
                    }
                }
                break;
            default:
                ret = super.onOptionsItemSelected( item );
                break;
        }
        return ret;
    }


    @Override
    public void onResponseError( String callerAction, int errorCode ) {
        // The dialog is dismissed for any caller action; the rest of the handling applies only to
        // the register request.
        if( this.progressDialog.isShowing() ) {
            this.progressDialog.dismiss();
        }
        if( "userConnectToBike".equals( callerAction ) ) {
            // A 404 turns the title red and swaps in the wrong-email header so the user can retype
            // the address. Other codes show a server-error toast while attached.
            if( errorCode == 404 ) {
                this.titleText.setText( R.string.add_bike_wrong_email );
                this.titleText.setTextColor( this.getResources().getColor( R.color.color_esb_red ) );
                this.connectionCompletedText.setText( R.string.add_bike_wrong_email_header );
            } else if( this.getActivity() != null ) {
                Toast.makeText( this.getActivity(), R.string.alert_server_error, Toast.LENGTH_SHORT ).show();
            }
        }
    }


    @Override
    public void onResponseParsed( String callerAction, Object parsedResponse ) {
        // OPTIONAL
    }


    @Override
    public void onResponseSuccess( String callerAction, String successResponse ) {
        // Dismisses the progress dialog first, for any caller action.
        if( this.progressDialog.isShowing() ) {
            this.progressDialog.dismiss();
        }
        if( "userConnectToBike".equals( callerAction ) ) {

            JSONObject json;
            Boolean isWarrantyAboutToExpire;
            String batterySerial;
            try {
                json = new JSONObject( successResponse );
                // A missing or non-boolean flag throws here, before registerBike. The bike is then
                // not stored locally, and the clock falls back to the catch branch.
                isWarrantyAboutToExpire = json.getBoolean( "isWarrantyAboutToExpire" );
                // optString yields an empty string when the key is absent, and the isEmpty check
                // below then skips the battery update.
                batterySerial = json.optString( "batterySerial" );
                // Must run before the battery-serial step, because that step writes to the current
                // bike that registerBike sets.
                registerBike();

                // Parse DateTime
                long unixTimestamp = (long) json.getLong( "timestamp" );
                Date date = new Date( unixTimestamp );
                DataLoggerLogic.get().setClockOnBoard( date );

                // Set Battery Serial
                if( UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getCurrentBike() != null && !batterySerial.isEmpty() ){
                    UserSingleton.get().getUser().getCurrentBike().setBatterySerial( batterySerial );
                }

                // Show AlertDialog for Warranty Expiration
                if( !ApplicationSingleton.getApplication().getSettings().isBrandZEG() && isWarrantyAboutToExpire && baseActivity != null
                        && baseActivity.getSupportFragmentManager() != null
                        && baseActivity.getSupportFragmentManager().findFragmentByTag( TAG_WARRANTY_ALERT ) == null ){
                    ErrorDialog.newInstance(R.string.warranty_alert_text, getString(R.string.warranty_alert_title))
                            .show(baseActivity.getSupportFragmentManager(), TAG_WARRANTY_ALERT);
                }
            } catch( JSONException e ) {
                // Any JSON failure above falls back to this clock source. Steps after the failing
                // line, such as the battery serial and the alert, are skipped.
                BikeListLogic.get().setClockBoardFromGoogle();
            }


            // Runs whether or not parsing succeeded. Without a BLE connection,
            // checkFirstBikeConnection picks between getCommandList and getCommandListFromDB.
            if( !BikeConnectionLogic.getInstance().isBleConnection() ) {
                if( !DataLoggerLogic.get().checkFirstBikeConnection() ) {
                    DataLoggerLogic.get().getCommandList();
                } else {
                    DataLoggerLogic.get().getCommandListFromDB();
                }
            }
            // killScheduler is called before doCyclicalOperation on every successful response.
            DataLoggerLogic.get().killScheduler();
            DataLoggerLogic.get().doCyclicalOperation();

            if( this.getActivity() != null ) {
                // Opens the confirmation dialog with this fragment as the finish listener, so its
                // buttons lead back to onFinishButtonClicked.
                AddBikeConfirmationDialog.newInstance( this, baseActivity ).show( baseActivity.getSupportFragmentManager(), AddBikeConfirmationDialog.TAG, this.wizard );
            }
        }
    }


    @Override
    public void onShareError() {
        // Optional
    }


    @Override
    public void onShareSuccess() {
        // Ending the wizard is the only reaction to a share; onShareError does nothing, so the
        // page stays open.
        this.wizard.finishWizard();
    }


    @Override
    public void showAllowTwitterError() {
        // Shown by the share flow when posting to Twitter is not allowed; it uses the shared
        // ErrorDialog.TAG.
        ErrorDialog.newInstance( R.string.share_allow_tw, this.getString( R.string.alert_title_error ) ).show( this.baseActivity.getSupportFragmentManager(), ErrorDialog.TAG );
    }


}
