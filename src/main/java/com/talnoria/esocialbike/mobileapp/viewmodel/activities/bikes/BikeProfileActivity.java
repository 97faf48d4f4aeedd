/*
 * Shows a bike's profile: rows built from a profile response passed in the intent, and the current
 * bike's round image loaded from the server. Tapping the manual row opens the bike's document URI
 * in whatever app handles it. It falls back to a general manual link when the response has no
 * document or no installed app can open it.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.services.rest.response.BikeProfileResponse;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.BikeInfosAdapter;
import com.squareup.picasso.Picasso;

import app.text.AppHelpers;

import java.io.Serializable;

public class BikeProfileActivity extends BaseActivity {

  // View members
  private ImageView logoView;
  private RecyclerView profileList;

  /**
   * Read from the intent extra in onCreate, and read again by openManual for the document link.
   */
  private BikeProfileResponse profileResponse;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_bike_profile);

    // Add the toolbar
    addToolbar(getString(R.string.bike_profile), true, false);

    // Get activity params
    Serializable responseExtra = getIntent().getSerializableExtra("bikeProfileResponse");

    profileResponse = (BikeProfileResponse) responseExtra;

    // Bind view members
    logoView = findViewById(R.id.bikeLogo);
    profileList = findViewById(R.id.bikeProfileList);

    // Initialize list
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    // Layout manager will use the default vertical orientation
    profileList.setLayoutManager(layoutManager);
    profileList.setNestedScrollingEnabled(false);
    profileList.setHasFixedSize(false);
    profileList.setAdapter(new BikeInfosAdapter(this, profileResponse.toMap(this), manualClickListener));

    // Draw the bike image
    String logoPath = ApplicationSingleton.getApplication().getServerPath() + ApplicationSingleton
            .getApplication().getPath("bikeGetImage");

    // The current bike's image name is passed as the image query parameter of the bike image path.
    logoPath+= "?" + "image" + "=" + UserSingleton.get().getCurrentBike().getImg();

    Uri logoUri = Uri.parse(logoPath);
    AppHelpers
            .applyCircleTransform(
                    Picasso.with(this).load(logoUri).placeholder(R.drawable.esb_logo_start_big)
                            .error(R.drawable.esb_logo_start_big)
                            .resizeDimen(R.dimen.home_page_bike_image_size,
                                    R.dimen.home_page_bike_image_size).centerCrop()).into(logoView);
  }

  @Override
  protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
    return null;
  }

  View.OnClickListener manualClickListener = view -> {
    TextView value = view.findViewById(R.id.propertyValue);

    Object manualClicked = value.getTag();
    // Only the row tagged with the full resource name of the manual string opens the manual; other
    // rows do nothing.
    if (this.getResources().getResourceName(R.string.bike_profile_manual).equals(manualClicked)) {
      this.openManual();
    }
  };

  private void openManual() {

    // A null or empty document sends the user straight to the general manual link.
    if (this.profileResponse.getDocument() == null || this.profileResponse.getDocument().isEmpty()) {
      startActivity(new Intent(Intent.ACTION_VIEW,
              Uri.parse("https://www.manuals.example/downloads/e-bike-manual.pdf")));
    } else {
      PackageManager packageManager = getPackageManager();
      // This branch only runs with a document present, so the condition always picks the document
      // URI.
      Intent pdfDocumentIntent = new Intent(Intent.ACTION_VIEW, !(this.profileResponse.getDocument() == null || this.profileResponse.getDocument().isEmpty())
              ? Uri.parse(this.profileResponse.getDocument())
              : Uri.parse("https://www.manuals.example/downloads/e-bike-manual.pdf"));

      // resolveActivity returns null when no installed app can view the URI; the general manual
      // link opens instead, so startActivity never gets an intent nothing can handle.
      if (pdfDocumentIntent.resolveActivity(packageManager) != null) {
        startActivity(pdfDocumentIntent);
      } else {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.manuals.example/downloads/e-bike-manual.pdf")));
      }
    }
  }
}
