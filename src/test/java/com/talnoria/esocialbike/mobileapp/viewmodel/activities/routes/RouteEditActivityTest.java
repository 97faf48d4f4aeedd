/*
 * Drives route editing on a stub backend, reaching the edit screen from the route's detail page,
 * and checks what the server stores after each edit. A type picked in a dialog that outlives a
 * recreation is still saved. A rename and a severity are saved and the new name is shown. A rename
 * that fails on a stopped server keeps the old name and is not sent with the later severity
 * change. A gallery photo is uploaded and then deleted through the images screen.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.NavigationJobsSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubserver.BackendServer;

/** A route is renamed from its details, and a photo is added to it from the gallery and removed. */
@RunWith(RobolectricTestRunner.class)
public class RouteEditActivityTest {

    private BackendServer server;
    /**
     * This field is set while building the edit intent and used by each test to read the stored
     * route.
     */
    private String userId;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        NavigationJobsSupport.grantLocation();
    }

    /**
     * Builds the whole path from home through the list and detail pages. It returns the intent the
     * edit button started rather than launching it, so callers can build the screen themselves.
     */
    private Intent editRouteIntent() {
        MainPageActivity home = NavigationJobsSupport.signedInHome(server);
        userId = server.userId("rider@example.com");
        server.addRoute(userId, "SN-0001", "Lake loop", 2400, 600, new double[]{45.47, 9.19}, new double[]{45.48, 9.19});
        RouteDetailActivity detail = NavigationJobsSupport.openRoute(AppTestSupport.launch(new Intent(home, NewRoutesActivity.class)), "Lake loop");
        detail.findViewById(R.id.edit_route_button).performClick();
        return NavigationJobsSupport.started(detail, RouteEditActivity.class);
    }

    private RouteEditActivity editRoute() {
        return AppTestSupport.launch(editRouteIntent());
    }

    @Test
    public void theTypePickedAfterTheScreenTurnedIsStored() {
        ActivityController<RouteEditActivity> screen = Robolectric.buildActivity(RouteEditActivity.class, editRouteIntent()).setup();
        AppTestSupport.tap(screen.get().findViewById(R.id.route_type_layout));
        // Runs queued main-thread work so the type picker dialog is showing before the screen is
        // recreated.
        shadowOf(Looper.getMainLooper()).idle();
        // Recreation stands in for turning the screen. The dialog found next was opened by the old
        // instance and must still save through the new one.
        screen.recreate();
        // Index 3 is the choice the assertion below expects to be stored as MTB.
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) picker.findViewById(R.id.dialog_spinner)).setSelection(3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> "MTB".equals(server.routes(userId).get(0).get("type").getAsString()));
    }

    @Test
    public void renamedRouteIsStoredAndShown() {
        RouteEditActivity edit = editRoute();
        edit.findViewById(R.id.route_name_layout).performClick();
        // onConfirm is called directly as the name dialog's callback. The String overload carries
        // the name; the int overload below carries the severity.
        edit.onConfirm("Lake loop north");
        AppTestSupport.waitFor(() -> "Lake loop north".equals(server.routes(userId).get(0).get("title").getAsString()));
        AppTestSupport.waitFor(() -> AppTestSupport.texts(edit).contains("Lake loop north"));
        edit.onConfirm(4);
        AppTestSupport.waitFor(() -> server.routes(userId).get(0).get("severity").getAsInt() == 4);
        // The severity update must not undo the new title.
        assertEquals("Lake loop north", server.routes(userId).get(0).get("title").getAsString());
    }

    @Test
    public void renameTheServerCannotTakeKeepsTheOldNameAndIsNotSentAgain() {
        RouteEditActivity edit = editRoute();
        // The server is stopped before the rename, so the rename's request fails and a toast
        // reports it.
        server.stop();
        edit.onConfirm("Lake loop north");
        AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(AppTestSupport.texts(edit).contains("Lake loop"));
        assertFalse(AppTestSupport.texts(edit).contains("Lake loop north"));
        // the server is back, holding the same rider and route
        server = BackendServer.start();
        // Re-adding the same email must give back the same id, so the edit screen's route still
        // matches the one on the server.
        assertEquals(userId, server.addUser("rider@example.com", "secret", "Ann", "Rider"));
        server.addBike(userId, "SN-0001", "ESB-0001", "E-CITY-28");
        server.addRoute(userId, "SN-0001", "Lake loop", 2400, 600, new double[]{45.47, 9.19}, new double[]{45.48, 9.19});
        edit.onConfirm(4);
        AppTestSupport.waitFor(() -> server.routes(userId).get(0).get("severity").getAsInt() == 4);
        // Only the severity reaches the server; the title stays "Lake loop" because the failed
        // rename is not sent along.
        assertEquals("Lake loop", server.routes(userId).get(0).get("title").getAsString());
    }

    @Test
    public void photoFromTheGalleryIsAddedThenDeleted() throws IOException {
        RouteEditActivity edit = editRoute();
        edit.findViewById(R.id.route_images_layout).performClick();
        RouteImagesActivity images = AppTestSupport.launch(NavigationJobsSupport.started(edit, RouteImagesActivity.class));
        images.findViewById(R.id.addimages_route_button).performClick();
        AppTestSupport.chooseFromSheet(ShadowDialog.getLatestDialog(), R.id.choose_picture);
        // This is the intent the gallery choice started for a result, which the result delivered
        // below answers.
        Intent pick = shadowOf(images).getNextStartedActivityForResult().intent;

        File photo = new File(images.getCacheDir(), "lake.jpeg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A few bytes are written so that the returned Uri points at an existing file.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // The file's Uri comes back as the picked image with RESULT_OK.
        shadowOf(images).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AppTestSupport.waitFor(() -> server.routes(userId).get(0).get("pics").getAsInt() == 1);
        RecyclerView list = images.findViewById(R.id.route_images_list);
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);

        // Tapping the image selects it, so the delete button has something to remove.
        AppTestSupport.tap(list.getChildAt(0).findViewById(R.id.route_image));
        images.findViewById(R.id.deleteimages_route_button).performClick();
        images.getSupportFragmentManager().executePendingTransactions();
        OkCancelDialog confirm = (OkCancelDialog) images.getSupportFragmentManager().findFragmentByTag(OkCancelDialog.TAG);
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> server.routes(userId).get(0).get("pics").getAsInt() == 0);
    }
}
