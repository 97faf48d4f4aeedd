package com.talnoria.esocialbike.mobileapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleService;
import com.talnoria.esocialbike.mobileapp.services.location.LocationUpdatesService;

import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

/** What the tests share: the replacement server, waiting on the main looper, the screen's text. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** The replacement backend, started once and emptied for each test. */
    public static BackendServer server() {
        BackendServer server = BackendServer.start();
        server.reset();
        prepareHost();
        return server;
    }

    /**
     * What Android does at process start and Robolectric leaves out: the manifest's init provider
     * runs, and the app's own services, created as the system would create them, hand their
     * binders to the screens that bind them; a screen that unbinds is not told the service went
     * away (Android tells that only when the service's process dies).
     */
    public static void prepareHost() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        Intent ble = new Intent(app, BleService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(ble, ble.getComponent(),
                Robolectric.buildService(BleService.class, ble).create().get().onBind(ble));
        Intent location = new Intent(app, LocationUpdatesService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(location, location.getComponent(),
                Robolectric.buildService(LocationUpdatesService.class, location).create().get().onBind(location));
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /**
     * Runs the main looper, its clock following real time, until the condition holds (the server
     * answers on Volley's threads; the app posts delayed steps).
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 20 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts and shows the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Every visible text of the screen, in layout order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Every visible text in a view (a row, say), in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Asserts that a rider sees the view, once scrolled into reach: shown, with a size, whole
     * inside its window and not behind the screen's toolbar.
     */
    public static void assertSeen(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        String name = view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
        Rect seen = new Rect();
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0 || !view.getGlobalVisibleRect(seen)
                || seen.width() != view.getWidth() || seen.height() != view.getHeight()) {
            throw new AssertionError(name + " is not seen whole: " + seen.toShortString() + " of " + view.getWidth() + "x" + view.getHeight());
        }
        View toolbar = view.getRootView().findViewById(R.id.toolbar);
        Rect bar = new Rect();
        if (toolbar != null && toolbar.getGlobalVisibleRect(bar) && Rect.intersects(bar, seen) && !isWithin(view, toolbar)) {
            throw new AssertionError(name + " lies behind the toolbar");
        }
    }

    /** The rider taps a view seen on the screen. */
    public static void tap(View view) {
        assertSeen(view);
        view.performClick();
    }

    private static boolean isWithin(View view, View group) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == group) {
                return true;
            }
        }
        return false;
    }

    /** Taps the entry with that menu id on a bottom sheet (the camera's or gallery's, say). */
    public static void chooseFromSheet(Dialog sheet, int itemId) {
        AdapterView<?> list = adapterView(sheet.getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MenuItem && ((MenuItem) item).getItemId() == itemId) {
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no such sheet item");
    }

    private static AdapterView<?> adapterView(View view) {
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = adapterView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
