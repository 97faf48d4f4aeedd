/*
 * Checks the security alert switches and the SMS number editor against the server. setUp logs in a
 * rider with a plus bike and opens the settings menu. openSecurity taps the security row and
 * returns the intent it starts, which carries the server's settings as GET_SETTINGS_RESPONSE.
 * editPhone goes through the number editor: it picks a country prefix with choosePrefix, types the
 * number, confirms, and then hands the editor's result back to the security screen itself. The
 * tests check that SMS alerts need a number first, that the switches and number are saved, that an
 * invalid number keeps the editor open, and that a failed save puts a switch back.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.dto.security.SecuritySettingsResponse;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.security.SecurityEditPhoneNumberFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import stubserver.BackendServer;

/** Security alert channels (in-app, SMS, e-mail) and the SMS number, reached from the settings. */
@RunWith(RobolectricTestRunner.class)
public class NewSecuritySettingsActivityTest {

    private BackendServer server;
    private NewSettingsActivity settings;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        // The plus bike is needed because the settings menu hides the security row for a bike
        // without plus.
        SettingsJobsSupport.loginWithBike(server, "rider@example.com", true);
        settings = AppTestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), NewSettingsActivity.class));
    }

    /** Taps the security row and returns the screen it opens with the server's settings. */
    private Intent openSecurity() {
        settings.findViewById(R.id.security_setting).performClick();
        // The one-element array lets the wait condition store the started intent, since the lambda
        // cannot assign a local variable. The condition keeps polling until the intent is no
        // longer null.
        Intent[] next = new Intent[1];
        AppTestSupport.waitFor(() -> (next[0] = AppTestSupport.nextStarted(settings)) != null);
        return next[0];
    }

    /** Taps the (empty) prefix field and picks the country in the dialog it opens. */
    private static void choosePrefix(NewSecurityEditPhoneNumberActivity editor, String country) {
        // The prefix field reacts to a touch down, not a click. The event is built with down time,
        // event time, coordinates and meta state all set to 0.
        editor.findViewById(R.id.securityEditPhoneNumberPrefix)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Idling the main looper lets the country dialog fragment be added before it is looked up
        // by tag.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog countries = (AlertDialog) ((DialogFragment) editor.getSupportFragmentManager()
                .findFragmentByTag("SELECT_COUNTRY_DIALOG")).getDialog();
        ListView list = countries.getListView();
        // Every item whose text equals the country is clicked. If none matches, nothing is
        // selected, and the dialog is still confirmed.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (country.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
            }
        }
        countries.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This idles again so the chosen prefix is applied before the number is typed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SecurityEditPhoneNumberFragment editPhone(NewSecuritySettingsActivity security, String country, String number) {
        // the number's row shows the title of the editor it opens
        assertEquals(Collections.singletonList(security.getString(R.string.security_toolbar_title)),
                AppTestSupport.texts(security.findViewById(R.id.set_sms_number)));
        security.findViewById(R.id.set_sms_number).performClick();
        // Peeking leaves the intent queued, so getNextStartedActivity further down takes this same
        // intent when the result is delivered.
        Intent edit = shadowOf(security).peekNextStartedActivityForResult().intent;
        NewSecurityEditPhoneNumberActivity editor = AppTestSupport.launch(edit);
        // The fragment is found through the platform getFragmentManager, not the support manager
        // used for the country dialog.
        SecurityEditPhoneNumberFragment fragment = (SecurityEditPhoneNumberFragment)
                editor.getFragmentManager().findFragmentByTag(SecurityEditPhoneNumberFragment.TAG);
        choosePrefix(editor, country);
        ((EditText) editor.findViewById(R.id.securityEditPhoneNumber)).setText(number);
        shadowOf(editor).clickMenuItem(R.id.confirm_phone);
        AppTestSupport.waitFor(editor::isFinishing);
        // The editor's result is not passed back automatically, so its result code and intent are
        // handed to the security screen here.
        shadowOf(security).receiveResult(shadowOf(security).getNextStartedActivity(),
                shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        return fragment;
    }

    @Test
    public void channelsAndTheSmsNumberAreSavedOnTheServer() {
        NewSecuritySettingsActivity security = AppTestSupport.launch(openSecurity());
        CompoundButton sms = security.findViewById(R.id.sms_notifications);
        // With no number stored, turning SMS on is refused with an ErrorDialog, and the switch
        // stays off.
        sms.performClick(); // no number yet: refused
        AppTestSupport.waitFor(() -> security.getSupportFragmentManager().findFragmentByTag(ErrorDialog.TAG) != null);
        assertFalse(sms.isChecked());

        editPhone(security, "Italy (+39)", "3331234567");
        CompoundButton email = security.findViewById(R.id.e_mail_notifications);
        // E-mail alerts start on because the server's default settings arrive with the screen's
        // intent.
        assertTrue(email.isChecked()); // the server's default
        sms.performClick();
        email.performClick();
        String userId = server.userId("rider@example.com");
        // Both changes are checked together on the server, so the test passes only once the SMS
        // switch is on and the e-mail switch is off.
        AppTestSupport.waitFor(() -> server.securitySettings(userId).get("smsNotification").getAsBoolean()
                && !server.securitySettings(userId).get("emailNotification").getAsBoolean());

        // Reopening the screen returns the server's current settings. The stored number joins the
        // +39 prefix and the typed digits.
        SecuritySettingsResponse saved = (SecuritySettingsResponse) openSecurity().getSerializableExtra("GET_SETTINGS_RESPONSE");
        assertEquals("+393331234567", saved.getPhoneNumber());
        assertTrue(saved.isSmsNotification());
        assertFalse(saved.isEmailNotification());
    }

    @Test
    public void aNumberThatIsNoPhoneNumberAndAFailedSaveChangeNothing() {
        NewSecuritySettingsActivity security = AppTestSupport.launch(openSecurity());
        security.findViewById(R.id.set_sms_number).performClick();
        NewSecurityEditPhoneNumberActivity editor = AppTestSupport.launch(AppTestSupport.nextStarted(security));
        choosePrefix(editor, "Italy (+39)");
        ((EditText) editor.findViewById(R.id.securityEditPhoneNumber)).setText("call me");
        shadowOf(editor).clickMenuItem(R.id.confirm_phone);
        // The text "call me" is refused with an ERROR_PHONE_NUMBER dialog, and the editor stays
        // open.
        AppTestSupport.waitFor(() -> editor.getSupportFragmentManager().findFragmentByTag("ERROR_PHONE_NUMBER") != null);
        assertFalse(editor.isFinishing());

        AppTestSupport.server().stop();
        CompoundButton email = security.findViewById(R.id.e_mail_notifications);
        email.performClick();
        // With the server stopped the save fails, and the switch returns to on, the value the
        // server holds.
        AppTestSupport.waitFor(email::isChecked); // back to what the server holds
    }
}
