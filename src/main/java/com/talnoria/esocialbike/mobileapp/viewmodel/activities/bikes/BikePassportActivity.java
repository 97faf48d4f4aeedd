/*
 * Shows a bike's passport: rows built from a passport response passed in the intent, the current
 * bike's round image, a download button and an add-receipt button. A camera or gallery pick fills
 * pictureFiles in onActivityResult, which then asks for an S3 upload token for that many files.
 * The token reply in onResponseParsed starts the S3 upload of those same files. Each finished
 * upload sends its file name to the bike bill update. The download button opens a signed passport
 * URL in an external viewer, and tapping the special equipment row opens a text dialog.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.AmazonClientException;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeDetailLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.RouteDetailLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.services.rest.response.BikePassportResponse;
import com.talnoria.esocialbike.mobileapp.services.rest.response.PicS3TokenResponse;
import com.talnoria.esocialbike.mobileapp.util.FileUtils;
import com.talnoria.esocialbike.mobileapp.util.manager.CameraManager;
import com.talnoria.esocialbike.mobileapp.util.upload.S3UploadAsyncTask;
import com.talnoria.esocialbike.mobileapp.util.upload.UploadFacade;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.BikeInfosAdapter;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.EditTextDialog;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import app.text.AppHelpers;

import java.io.File;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BikePassportActivity extends BaseActivity implements VolleyResponseListener,
    S3UploadAsyncTask.S3UploadListener, EditTextDialog.EditTextDialogListener {

  private static final String TAG = BikePassportActivity.class.getSimpleName();

  /**
   * Files from the most recent accepted camera or gallery result; onResponseParsed reads them back
   * when the upload token arrives, so they must be set before that reply.
   */
  private List<File> pictureFiles;
  private CameraManager cameraManager;

  // View members
  private ImageView logoView;
  private MaterialButton downloadButton;
  RecyclerView profileList;

  /**
   * Deserialized from the intent extra in onCreate; feeds the list rows and the default text of
   * the special equipment dialog.
   */
  BikePassportResponse passportResponse;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled or failed pick returns here and leaves any earlier pictureFiles untouched.
    if (resultCode != RESULT_OK) {
      return;
    }
    // Rebuilt on every accepted result, so only the pictures from the latest pick are counted.
    pictureFiles = new ArrayList<>();

    switch (requestCode) {
      // Picture taken with the camera
      case 100:
        pictureFiles.add(cameraManager.getPicture());
        break;
      // Pictures picked from the gallery
      case 101:
        // A single gallery pick arrives as getData, while a multi-select arrives as ClipData with
        // one file per item, so three selected images add three files; with no data at all nothing
        // is added and no upload starts.
        if (data != null && data.getData() != null) {
          pictureFiles.add(FileUtils.getFile(this, data.getData()));
        } else {
          if (data != null && data.getClipData() != null && data.getClipData().getItemCount() > 0) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
              pictureFiles.add(FileUtils.getFile(this, data.getClipData().getItemAt(i).getUri()));
            }
          }
        }
        break;
    }
    if (pictureFiles.size() > 0
        && (requestCode == 100
        || requestCode == 101)) {
      // The token is requested for exactly as many files as were collected, and this activity is
      // the listener that receives the reply.
      RouteDetailLogic.picS3Token(pictureFiles.size(), BikePassportActivity.this);
    }
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_bike_passport);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    // Add the toolbar
    addToolbar(getString(R.string.bike_passport), true);

    // Instantiate camera manager
    cameraManager = new CameraManager(this);

    // Bind view members
    logoView = findViewById(R.id.bikeLogo);
    profileList = findViewById(R.id.bikeProfileList);
    downloadButton = findViewById(R.id.bike_passport_download);
    downloadButton.setOnClickListener(downloadClickListener);
    findViewById(R.id.bike_passport_add_bill).setOnClickListener(
        v -> cameraManager.showChooseDialog(getString(R.string.title_bottom_sheet_select_receipt), false));

    // Initialize list
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    // Layout manager will use the default vertical orientation
    profileList.setLayoutManager(layoutManager);
    profileList.setNestedScrollingEnabled(false);
    profileList.setHasFixedSize(false);

    // Get activity params
    Serializable responseExtra = getIntent().getSerializableExtra("bikePassportResponse");

    // The cast assumes the starting screen put a BikePassportResponse under this key; toMap turns
    // it into the rows the adapter shows.
    passportResponse = (BikePassportResponse) responseExtra;

    profileList.setAdapter(
        new BikeInfosAdapter(this, passportResponse.toMap(this), specialEquipmentClickListener));

    // Draw the bike image

    String logoPath = ApplicationSingleton.getApplication().getServerPath() + ApplicationSingleton
        .getApplication().getPath("bikeGetImage");

    // The current bike's image name goes in as the image query parameter, e.g. the server path
    // plus the bike image path followed by ?image=bike1.png.
    logoPath += "?" + "image" + "=" + UserSingleton.get().getCurrentBike()
        .getImg();

    Uri logoUri = Uri.parse(logoPath);
    // The same drawable serves as placeholder and error image, and the loaded picture is resized
    // to the home page bike image size, centre-cropped and drawn round.
    AppHelpers
        .applyCircleTransform(
            Picasso.with(this).load(logoUri).placeholder(R.drawable.esb_logo_start_big)
                .error(R.drawable.esb_logo_start_big)
                .resizeDimen(R.dimen.home_page_bike_image_size,
                    R.dimen.home_page_bike_image_size).centerCrop()).into(logoView);
  }

  @Override
  public void onResponseError(String className, int responseCode) {
    // Only 503 gets the no-network message; 500 and every other code show the server error
    // message.
    switch (responseCode) {
      case HttpURLConnection.HTTP_UNAVAILABLE:
        Toast.makeText(this, getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
        break;
      case HttpURLConnection.HTTP_INTERNAL_ERROR:
        Toast.makeText(this, getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
        break;
      default:
        Toast.makeText(this, getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
        break;
    }
  }

  @Override
  public void onResponseParsed(String className, Object resultObject) {
    // Only the upload-token reply is handled here; other parsed results are ignored.
    if (className.equals("picS3Token")) {
      PicS3TokenResponse tokenResponse = (PicS3TokenResponse) resultObject;
      List<File> fileInfoList = new ArrayList<>();

      // Add necessary data to the file array
      fileInfoList.addAll(pictureFiles);

      // Instantiate S3 vars
      List<String> ids = new ArrayList<>();

      // Each returned id becomes an object name with a .jpeg suffix, e.g. id abc becomes abc.jpeg.
      for (String id : tokenResponse.getIds()) {
        ids.add(new String(AppHelpers.concatTwoStrings(id, ".jpeg")));
      }

      // Put the S3 uploader to work
      UploadFacade.getInstance()
          .uploadS3(fileInfoList, ids, tokenResponse.getAccessKeyId(),
              tokenResponse.getSecretAccessKey(), tokenResponse.getSessionToken(),
              tokenResponse.getBucketName(),
              tokenResponse.getBaseUploadFolder() + "/" + ApplicationSingleton.getApplication()
                  .getPath("routePics"),
              this);
    }
  }

  @Override
  public void onResponseSuccess(String classResponseExtra, String tokenResponseExtra) {
    Toast.makeText(this, getString(R.string.receipt_updated), Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onS3UploadCompleted(File file, String filename) {
    // Runs once per uploaded file; without a current bike no bill update is sent.
    if (UserSingleton.get().getCurrentBike() != null) {
      BikeDetailLogic.bikeUpdateBill(AppHelpers.getCurrentUserId(),
          UserSingleton.get().getCurrentBike().getId(), filename, BikePassportActivity.this);
    }
  }

  @Override
  public void onS3UploadError(final File file, @Nullable AmazonClientException exception) {
    // Posting to the main looper lets the toast show even when this callback runs on a background
    // thread.
    new Handler(Looper.getMainLooper())
        .post(() -> Toast.makeText(getApplicationContext(),
            BikePassportActivity.this.getString(R.string.alert_no_net),
            Toast.LENGTH_SHORT).show());
    // Crashlytics gets the file name and message only when an exception object is supplied.
    if (exception != null) {
      FirebaseCrashlytics.getInstance().log("Upload error: " + file.getName() + " " + exception.getMessage());
    }
  }

  @Override
  protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
    // Null means this screen registers no activity-event listener.
    return null;
  }

  View.OnClickListener specialEquipmentClickListener = view -> {

    TextView value = view.findViewById(R.id.propertyValue);

    Object specialEquitmentTag = value.getTag();
    // Rows are matched by tag: only the row whose value view carries the full resource name of the
    // special equipment string opens the dialog.
    if (getResources().getResourceName(R.string.bike_special_equipment)
        .equals(specialEquitmentTag)) {
      // The dialog reports to its own SpecialEquipmentListener, not to this activity's empty
      // onConfirm and onCancel; a null or empty stored value starts the field blank.
      EditTextDialog.newInstance(new SpecialEquipmentListener(BikePassportActivity.this))
          .withPlaceholder(this.getString(R.string.bike_special_equipment))
          .withTitle(getString(R.string.bike_special_equipment))
          .withDefaultValue((this.passportResponse.getSpecialEquipment() == null || this.passportResponse.getSpecialEquipment().isEmpty())
              ? ""
              : this.passportResponse.getSpecialEquipment())
          .show(getSupportFragmentManager(), BikePassportActivity.TAG);
    }
  };

  @Override
  public void onConfirm(String mValue) {
  }

  @Override
  public void onCancel() {
  }

  @Override
  public void onPointerCaptureChanged(boolean hasCapture) {
  }

  View.OnClickListener downloadClickListener = view -> {

    // When offline, no URL is built and only the no-network toast appears.
    if (ConnectionHelper.isConnected(this)) {
      StringBuilder urlSB = AppHelpers.newStringBuilderFromString(ApplicationSingleton.getApplication().getDiagnosticServerPath());
      urlSB.append(ApplicationSingleton.getApplication().getPath("downloadBikePassport"));
      // The route template holds %1 for the current bike id and %2 for a fixed value.
      String url = urlSB.toString().replace("%1", UserSingleton.get().getCurrentBike().getId())
          .replace("%2", "prophete");

      String httpMethod = "GET";
      // The GET is signed for this exact URL with the user id and API key, before the query
      // parameters below are added.
      Map<String, String> headers = VolleyRestHelper.getInstance()
          .getAuthorizationTokens(httpMethod, url, AppHelpers.getCurrentUserId(),
              UserSingleton.get().getUser().getApiKey());

      // The signature date and authorization value travel as query parameters, so the external
      // viewer opening this URI gets the credentials inside the link itself.
      Uri myUri = Uri.parse(url).buildUpon()
          .appendQueryParameter("X-HMAC-Date", headers.get("X-HMAC-Date"))
          .appendQueryParameter("Authorization", headers.get("Authorization")).build();

      Intent intent = new Intent(Intent.ACTION_VIEW, myUri);
      startActivity(intent);
    } else {
      Toast.makeText(this, R.string.alert_no_net, Toast.LENGTH_SHORT).show();
    }
  };
}
