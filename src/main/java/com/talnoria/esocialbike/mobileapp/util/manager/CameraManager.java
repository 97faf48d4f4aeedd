/*
 * Starts image capture or image picking for either an Activity or a Fragment. Results go back
 * through startActivityForResult, so the host's onActivityResult receives them. For capture, the
 * CAMERA permission is requested through Dexter. Once it is granted, a file is created under the
 * app's external pictures folder and its FileProvider URI is handed to the camera app as
 * EXTRA_OUTPUT. That file stays in pictureFile, so after the capture result the caller reads it
 * through getPicture(). For picking, the chosen content arrives only in the result Intent.
 * showChooseDialog lets the user pick between the two flows.
 */
package com.talnoria.esocialbike.mobileapp.util.manager;

import app.text.AppHelpers;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.cocosw.bottomsheet.BottomSheet;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class helps take a picture.
 *
 */

public class CameraManager {
    /**
     * These request codes let the host's onActivityResult tell capture results from pick results.
     */
    public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    public static final int CHOOSE_IMAGE_ACTIVITY_REQUEST_CODE = 101;
    /**
     * This is the subfolder name created inside the app's external pictures folder.
     */
    public static final String ESB_CAMERA = "EsocialBikeCamera";

    private Activity activity;
    /**
     * When set, results go to the fragment instead of the activity. The activity is taken from it
     * once, at construction.
     */
    private Fragment fragment;
    private File pictureFile;
    /**
     * A name set here stays in effect for later captures until another non-null name replaces it.
     */
    private String pictureName;



    public CameraManager(Activity activity) {
        this.activity = activity;
    }

    public CameraManager(Fragment fragment) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
    }

    /**
     * Returns null before any capture has been attempted and after a failed folder creation.
     */
    public File getPicture() {
        return pictureFile;
    }

    public void setPicture(File newFile) { this.pictureFile = newFile;}

    public void takePicture() {
        Dexter.withActivity(activity)
                .withPermission(Manifest.permission.CAMERA)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        Uri photoURI = createImageUri(); // return the uri created for the picture
                        // A null URI means the folder could not be created, so the capture is
                        // dropped without feedback.
                        if (photoURI == null) return;
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        // If no app can handle the capture intent, nothing is launched. The file
                        // object has still been assigned at this point.
                        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                            // Launching from the fragment routes the result to the fragment's own
                            // onActivityResult.
                            if (fragment != null)
                                fragment.startActivityForResult(takePictureIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                            else
                                activity.startActivityForResult(takePictureIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                        // The request continues without showing any rationale to the user.
                        permissionToken.continuePermissionRequest();
                    }

                    // A denial is ignored, so the user sees nothing happen.
                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {

                    }
                }).onSameThread().check();
    }

    /**
     * Takes a picture.
     *
     * @param pictureName the name of the picture to be saved.
     */
    public void takePicture(String pictureName) {
        // A null argument keeps whatever name an earlier call set.
        if (pictureName != null) this.pictureName = pictureName;

        takePicture();
    }

    /**
     * Create the picture file in the storage.
     *
     * @return the uri of the picture file.
     */
    private Uri createImageUri() {
        File storageDir = new File(ApplicationSingleton.getApplication().getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), ESB_CAMERA);
        File file = null;

        // mkdirs runs only when the folder is missing. If it fails, an error is logged and file
        // stays null.
        if (!storageDir.exists() && !storageDir.mkdirs()) {
            TalnoriaLogger.logError("eSocialBike", "failed to create directory");
        } else {
            // The default name follows IMG_yyyyMMdd_HHmmss.png in local time. Two captures within
            // the same second get the same name.
            String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String name =  AppHelpers.newStringBuilderFromString("IMG_").append(timestamp).append(".png").toString();

            // A custom name is used exactly as given, with no extension added.
            String filename = pictureName!=null ?  pictureName : name;
            file = new File(AppHelpers.appendTwoStrings(new StringBuilder().append(storageDir.getPath()), File.separator, filename));
        }

        // This is assigned even when null, which clears the previous file.
        pictureFile = file;
        if (pictureFile == null) return null;

        // The authority must match a provider declared in the manifest whose paths cover this
        // folder. Otherwise getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(activity, "com.sitael.esb.prophete.provider", pictureFile);
    }

    public void choosePicture(boolean multiple) {
        // ACTION_OPEN_DOCUMENT together with CATEGORY_OPENABLE restricts the picker to images
        // whose content can be opened as a stream.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        // With multiple selection, the picked URIs come back in the result Intent's ClipData, not
        // its data URI.
        if (multiple)
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        if(fragment != null)
            fragment.startActivityForResult(intent, CHOOSE_IMAGE_ACTIVITY_REQUEST_CODE);
        else
            activity.startActivityForResult(intent, CHOOSE_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    public void showChooseDialog(String title, boolean chooseMultiple) {

        BottomSheet.Builder builder = new BottomSheet.Builder(activity);
        builder.title(title);
        builder.sheet(R.menu.menu_profile_sheet_bottom_no_picture);
        builder.listener((dialog, which) -> {
            switch (which) {
                case R.id.take_picture:
                    // This calls the no-argument overload, so any name set earlier is reused.
                    takePicture();
                    break;
                case R.id.choose_picture:
                    choosePicture(chooseMultiple);
                    break;
            }
        });

        builder.show();
    }
}
