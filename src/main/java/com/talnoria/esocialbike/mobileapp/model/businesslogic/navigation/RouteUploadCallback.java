/*
 * Uploads the GPX file from endRecording once the token request answers. When the picS3Token
 * response arrives, it names the file after the current route id and uploads it with the temporary
 * credentials from the response into the base upload folder plus the app's routeData path. Error
 * responses, plain success responses and both upload outcomes are ignored.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation;

import androidx.annotation.Nullable;

import com.amazonaws.AmazonClientException;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.services.rest.response.PicS3TokenResponse;
import com.talnoria.esocialbike.mobileapp.util.upload.S3UploadAsyncTask;
import com.talnoria.esocialbike.mobileapp.util.upload.UploadFacade;

import java.io.File;

class RouteUploadCallback implements VolleyResponseListener {
    final File file;

    RouteUploadCallback(RouteRegistrationManager manager, File file) {
        this.file = file;
    }

    @Override
    public void onResponseParsed(final String apiMethod, Object response) {
        // Only a response for picS3Token starts an upload; any other API method is ignored.
        if (apiMethod.equals("picS3Token")) {
            PicS3TokenResponse picS3TokenResponse = (PicS3TokenResponse) response;
            // The route id is read when the response arrives, so route id 42 gives "42.gpx".
            String fileName = NavigationRecordLogic.getInstance().getRouteId() + ".gpx";
            UploadFacade.getInstance().uploadS3(file, fileName,
                    picS3TokenResponse.getAccessKeyId(), picS3TokenResponse.getSecretAccessKey(),
                    picS3TokenResponse.getSessionToken(), picS3TokenResponse.getBucketName(),
                    (picS3TokenResponse.getBaseUploadFolder() + "/" + ApplicationSingleton.getApplication().getPath("routeData")),
                    new S3UploadAsyncTask.S3UploadListener() {
                        @Override
                        public void onS3UploadCompleted(File file, String fileUrl) {
                        }

                        @Override
                        public void onS3UploadError(File file, @Nullable AmazonClientException amazonException) {
                        }
                    });
        }
    }

    @Override
    public void onResponseError(final String apiMethod, int httpStatusCode) {
    }

    @Override
    public void onResponseSuccess(final String apiMethod, String response) {
    }
}
