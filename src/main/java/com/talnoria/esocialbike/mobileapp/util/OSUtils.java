package com.talnoria.esocialbike.mobileapp.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;

import java.io.File;

/**
 * Small helpers around the Android system UI, the keyboard, files and contacts.
 */
public class OSUtils {

    private static final String TAG = "OSUtils";

    private OSUtils() {
    }

    /**
     * Decodes an image file. Returns null when the path is null or empty, the file does not exist
     * or it cannot be decoded.
     */
    public static Bitmap decodeFileToBitmap(String filePath) {
        if (filePath == null || filePath.isEmpty() || !new File(filePath).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(filePath);
    }

    /**
     * Height in pixels of the system status bar, 0 if the system does not say.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Hides the soft keyboard from the view that has the focus, if any.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focused = activity.getCurrentFocus();
        if (focused == null) {
            focused = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /**
     * Hides only the navigation bar, immersive-sticky: a swipe shows it for a moment and it hides
     * again by itself. The status bar stays.
     */
    public static void hideSystemNavigationBar(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Full screen: hides the status bar and the navigation bar, immersive-sticky.
     */
    public static void hideSystemUI(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Shows the status bar and the navigation bar again, undoing the two hide methods.
     */
    public static void showSystemUI(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Reads the thumbnail photo of a phone-book contact (needs READ_CONTACTS).
     *
     * @param context   any context
     * @param contactId the contact's id, or -1 for none
     * @return the photo's bytes as stored (usually JPEG), or null when the contact has no photo
     *         or cannot be read
     */
    public static byte[] openPhoto(Context context, long contactId) {
        if (contactId < 0) {
            return null;
        }
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(photoUri,
                    new String[]{ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getBlob(0);
            }
        } catch (RuntimeException e) {
            TalnoriaLogger.logError(TAG, "Cannot read the contact photo", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
