package com.talnoria.esocialbike.mobileapp.viewmodel.activities.account;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.LoginLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.DatePickerFragment;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** What the account job tests share: a logged-in user, typing, the profile form, the dialog a screen shows. */
public final class AccountJobsSupport {

    private AccountJobsSupport() {
    }

    /** The permissions the screens check with Dexter, granted as a user would. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA);
    }

    /** Logs the user in through the app's own login, as the login screen does. */
    public static User login(String email, String password) {
        String[] code = new String[1];
        LoginLogic.get().login(email, password, new VolleyResponseListener() {
            @Override
            public void onResponseSuccess(String tag, String response) {
                code[0] = response;
            }

            @Override
            public void onResponseError(String tag, int error) {
                code[0] = "error " + error;
            }

            @Override
            public void onResponseParsed(String tag, Object response) {
            }
        });
        AppTestSupport.waitFor(() -> code[0] != null);
        if (!"0".equals(code[0])) {
            throw new AssertionError("login refused: " + code[0]);
        }
        return UserSingleton.get().getUser();
    }

    /** Types the text into the field of the view. */
    public static void type(View root, int id, String text) {
        AppTestSupport.assertSeen(root.findViewById(id));
        ((TextView) root.findViewById(id)).setText(text);
        idle();
    }

    /** Clicks the view with the id. */
    public static void click(View root, int id) {
        View view = root.findViewById(id);
        if (!view.isEnabled()) {
            throw new AssertionError("view disabled: " + view.getResources().getResourceEntryName(id));
        }
        AppTestSupport.tap(view);
        idle();
    }

    /** Types name and surname into the profile form and picks 15 March 1990 as birth date. */
    public static void fillProfileForm(CompleteInformationActivity form, String name, String surname) {
        type(form.getWindow().getDecorView(), R.id.editName, name);
        type(form.getWindow().getDecorView(), R.id.editSurname, surname);
        click(form.getWindow().getDecorView(), R.id.dateLayout);
        DatePickerDialog picker = (DatePickerDialog) dialog(form, DatePickerFragment.TAG);
        picker.updateDate(1990, 2, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog the support fragment with the tag shows, or null. */
    public static Dialog dialog(AppCompatActivity activity, String tag) {
        idle();
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null ? null : f.getDialog();
    }

    /** Every visible text of the dialog's window. */
    public static List<String> texts(Dialog dialog) {
        List<String> out = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    /** The texts of the dialog the support fragment with the tag shows (empty when none). */
    public static List<String> dialogTexts(AppCompatActivity activity, String tag) {
        Dialog d = dialog(activity, tag);
        return d == null ? new ArrayList<>() : texts(d);
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
