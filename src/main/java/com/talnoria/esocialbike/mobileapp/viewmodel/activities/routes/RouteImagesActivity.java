/*
 * Shows a route's pictures in a two-column staggered grid with pull-to-refresh, and lets the user
 * add or delete them. Adding runs as a chain: an accepted camera or picker result fills
 * pendingFiles, a token is requested for that many files, the parsed token yields one .jpeg name
 * per returned id and starts the S3 upload, each finished upload registers its id with the route,
 * and each success reloads the list. Deleting starts from the grid selection, which also switches
 * the buttons and toolbar, and goes through RouteImagesDeleteListener. The list and routeEntity
 * are package-private because that listener reads them.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.routes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.amazonaws.AmazonClientException;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.eventbus.events.OnBackPressedEvent;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.RouteDetailLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.RouteEntityV2;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.services.rest.response.PicS3TokenResponse;
import com.talnoria.esocialbike.mobileapp.services.rest.response.RoutePicsGetResponse;
import com.talnoria.esocialbike.mobileapp.util.FileUtils;
import com.talnoria.esocialbike.mobileapp.util.manager.CameraManager;
import com.talnoria.esocialbike.mobileapp.util.upload.S3UploadAsyncTask;
import com.talnoria.esocialbike.mobileapp.util.upload.UploadFacade;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.RouteImagesAdapter;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.recyclerview.RecyclerViewEmptySupport;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class that represents the Route Images Screen of the Application.
 */

public class RouteImagesActivity extends BaseActivity implements S3UploadAsyncTask.S3UploadListener, VolleyResponseListener, RouteImagesAdapter.RouteImagesAdapterListener {

    private SmartRefreshLayout refreshLayout;

    /**
     * Package-private; RouteImagesDeleteListener reads the selected image ids from its adapter.
     */
    RecyclerViewEmptySupport imagesList;

    private Button addImagesButton;
    private Button deleteImagesButton;

    private CameraManager cameraManager;

    /**
     * Files waiting between the token request and the upload; it is read when the picS3Token
     * response is parsed, so replacing it in between changes which files get uploaded with that
     * token.
     */
    private List<File> pendingFiles;

    RouteEntityV2 routeEntity;

    View.OnClickListener onAddImagesClick = v -> cameraManager.showChooseDialog(getString(R.string.add_images), true);

    View.OnClickListener onDeleteImagesClick = v -> OkCancelDialog.newInstance(new RouteImagesDeleteListener(this), (R.string.routes_images_delete_dialog_message),
            getString(R.string.routes_images_delete_dialog_title))
            .show(getSupportFragmentManager(), OkCancelDialog.TAG);

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        // Return null as this activity does not utilize OnDispatchActivityEventListener
        return null;
    }

    private void updateActionBar() {
        // The count of selected images decides the mode: with none the add button and back arrow
        // show, otherwise the delete button shows and the Up icon becomes a close icon labelled
        // cancel; for example 3 selected images put the R.string.selected text formatted with 3 in
        // the title.
        final List<ImageView> results = ((RouteImagesAdapter) imagesList.getAdapter()).getSelectedImages();

        final int selectedImages = results.size();

        if (selectedImages == 0) {
            UserInterfaceHelper.show(addImagesButton);
            UserInterfaceHelper.hide(deleteImagesButton);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(this.getString(R.string.route_images));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeActionContentDescription(R.string.accessibility_back);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
            }
        } else {
            UserInterfaceHelper.hide(addImagesButton);
            UserInterfaceHelper.show(deleteImagesButton);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(this.getString(R.string.selected, selectedImages));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeActionContentDescription(R.string.alert_cancel);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_black_24dp);
            }
        }
    }

    private void removeDeselectedImages() {
        // Walks the adapter's selected list and, for each image whose alpha is exactly 0.3,
        // restores full opacity and removes it through the iterator, which avoids a
        // ConcurrentModificationException while looping.
        final List<ImageView> results = ((RouteImagesAdapter) imagesList.getAdapter()).getSelectedImages();

        Iterator<ImageView> iterator = results.iterator();

        while (iterator.hasNext()) {
            ImageView imageView = iterator.next();

            if (imageView.getAlpha() == 0.3f) {
                imageView.setAlpha(1.0f);
                iterator.remove();
            }

        }

        // The toolbar and buttons are recomputed from whatever selection remains.
        updateActionBar();
    }

    private void loadRoutePics() {
        // Request only; the grid is filled later in onResponseParsed under the getRoutePics tag.
        RouteDetailLogic.getRoutePics(routeEntity.getId(), this);

        // The refresh indicator is closed after 500 ms without waiting for the response.
        refreshLayout.finishRefresh(500);

        // Each reload also runs removeDeselectedImages, so dimmed selections are dropped and the
        // toolbar reset.
        removeDeselectedImages();
    }

    //----------------------------------------------------------------------
    //      Activity Lifecycle Callbacks
    //----------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_route_images);

        addToolbar(getString(R.string.route_images), true);

        cameraManager = new CameraManager(this);

        // Starts empty; onActivityResult replaces it for each accepted result.
        pendingFiles = new ArrayList<>();

        // Read from the intent RouteEditActivity builds; the id it carries is used by every
        // request on this screen.
        routeEntity = (RouteEntityV2) getIntent().getSerializableExtra("EXTRA_ROUTE_ENTITY");

        // Initialize refreshLayout
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(this).setShowBezierWave(false));
        // Only pull-down refresh is enabled; load-more is off, and the header does not push the
        // grid content down.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableHeaderTranslationContent(false);

        refreshLayout.setOnRefreshListener(refreshLayout -> loadRoutePics());

        imagesList = findViewById(R.id.route_images_list);

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        // The adapter starts with no images and reports selection changes back to this activity.
        RouteImagesAdapter adapter = new RouteImagesAdapter(this, new ArrayList<>(), this);

        imagesList.setLayoutManager(layoutManager);
        imagesList.setHasFixedSize(true);
        imagesList.setEmptyView(findViewById(R.id.route_images_list_empty));
        imagesList.setAdapter(adapter);

        addImagesButton = findViewById(R.id.addimages_route_button);
        deleteImagesButton = findViewById(R.id.deleteimages_route_button);

        addImagesButton.setOnClickListener(onAddImagesClick);
        deleteImagesButton.setOnClickListener(onDeleteImagesClick);

        // Initial load; the same method serves pull-to-refresh and the reloads after upload or
        // delete.
        loadRoutePics();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed pickers change nothing, so pendingFiles keeps its previous content.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Each accepted result replaces the pending list. Files from an earlier pick still waiting for a
        // token are dropped.
        pendingFiles = new ArrayList<>();

        switch (requestCode) {
            case 100:
                // Request code 100 yields the single file held by CameraManager.
                pendingFiles.add(cameraManager.getPicture());
                break;
            case 101:
                // A single pick comes back in getData; a multiple pick comes in ClipData, one file
                // per item; for example three chosen images add three files.
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();

                    pendingFiles.add(FileUtils.getFile(this, uri));
                } else {
                    if (data != null && data.getClipData() != null && data.getClipData().getItemCount() > 0) {
                        for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                            Uri uri = data.getClipData().getItemAt(i).getUri();
                            pendingFiles.add(FileUtils.getFile(this, uri));
                        }
                    }
                }

                break;
        }

        // The token request asks for exactly as many entries as files collected; an empty list
        // sends nothing.
        if (pendingFiles.size() > 0 &&
                (requestCode == 100 ||
                        requestCode == 101)) {
            RouteDetailLogic.picS3Token(pendingFiles.size(), this);
        }
    }

    @Override
    public void onBackPressed() {
        // Unlike RouteEditActivity, the base handling runs first and sets no result; the back
        // event is posted afterwards.
        super.onBackPressed();

        BusManager.getInstance().post(new OnBackPressedEvent());
    }

    //----------------------------------------------------------------------
    //      Implementation of S3UploadListener Callbacks
    //----------------------------------------------------------------------

    @Override
    public void onS3UploadCompleted(File file, String uploadedId) {
        // Each finished file is registered on its own, so uploading three files sends three
        // routePics requests and each success reloads the grid.
        RouteDetailLogic.routePics(routeEntity.getId(), new String[]{uploadedId}, this);
    }

    @Override
    public void onS3UploadError(File file, AmazonClientException anyException) {
        // Failures are only logged to Crashlytics, with the file name and message, when an
        // exception is given; the user sees nothing and the file is not retried.
        if (anyException != null) {
            FirebaseCrashlytics.getInstance().log(new StringBuilder("Upload error: ").append(file.getName()).append(" ").append(anyException.getMessage()).toString());
        }
    }

    //----------------------------------------------------------------------
    //      Implementation of RouteImagesAdapterListener Callbacks
    //----------------------------------------------------------------------

    @Override
    public void onImageSelected(ImageView s) {
        // Both selection callbacks only redraw the toolbar and buttons; the adapter keeps the
        // selection itself.
        updateActionBar();
    }

    @Override
    public void onImageUnselected(ImageView s) {
        updateActionBar();
    }

    //----------------------------------------------------------------------
    //      Implementation of VolleyResponseListener Callbacks
    //----------------------------------------------------------------------

    @Override
    public void onResponseParsed(String requestTag, Object parsedResponse) {
        if (requestTag.equals("picS3Token")) {
            PicS3TokenResponse response = (PicS3TokenResponse) parsedResponse;

            ArrayList<String> fileNames = new ArrayList<>();

            // One name per returned id, in the response's order, each with a .jpeg suffix; for id
            // abc the name is abc.jpeg.
            for (String id : response.getIds()) {
                fileNames.add(new String(id + ".jpeg"));
            }

            // The temporary credentials and bucket come from the token response; the target folder
            // is the response's base folder joined with a slash to the configured routePics path.
            UploadFacade.getInstance().uploadS3(pendingFiles, fileNames, response.getAccessKeyId(), response.getSecretAccessKey(),
                    response.getSessionToken(), response.getBucketName(), response.getBaseUploadFolder() + "/" + ApplicationSingleton.getApplication().getPath("routePics"), this);
        }

    	// Any parsed object other than RoutePicsGetResponse clears the grid to an empty list.
    	if (requestTag.equals("getRoutePics")) {

	        // Add routes images into routeimagesAdapter
	        if (parsedResponse instanceof RoutePicsGetResponse) {
		        RoutePicsGetResponse response = (RoutePicsGetResponse) parsedResponse;
		        ((RouteImagesAdapter) imagesList.getAdapter()).setImageUrls(response.getUrls());
	        } else {
    	        ((RouteImagesAdapter) imagesList.getAdapter()).setImageUrls(new ArrayList<>());
	        }

	        imagesList.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onResponseSuccess(String requestTag, String response) {
        // Registering an uploaded id and deleting images both end in a full reload from the
        // server.
        if (requestTag.equals("routePics") || requestTag.equals("deleteRoutePics")) {
            loadRoutePics();
        }

    }

    @Override
    public void onResponseError(String requestTag, int errorStatusCode) {
        // Only 503 shows the no-network message; all other codes show the server-error toast, and
        // nothing is retried.
        switch (errorStatusCode) {
            case 503: {
                Toast.makeText(this, getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
                break;
            }
            case 500: {
                Toast.makeText(this, getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                break;
            }
            default: {
                Toast.makeText(this, getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

    //----------------------------------------------------------------------
    //      Menu Utils
    //----------------------------------------------------------------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to a click on the "Home as Up" icon
            case android.R.id.home:
                // With no selection Up acts as back; with a selection it clears the dimmed ones
                // and returns false so the event is reported unhandled.
                if (((RouteImagesAdapter) imagesList.getAdapter()).getSelectedImages().size() == 0) {
                    onBackPressed();

                    return true;
                } else {
                    removeDeselectedImages();

                    return false;
                }
            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
