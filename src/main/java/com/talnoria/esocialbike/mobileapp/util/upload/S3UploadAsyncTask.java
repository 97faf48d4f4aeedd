/*
 * Uploads one local file to an S3 bucket on a background thread and reports the outcome through
 * S3UploadListener. Callers first set credentials, bucket, path, region and listener with the
 * with... methods. They then call build(), which makes the S3 client from those values, and
 * finally execute(), which sends a single put request on a one-thread executor. Any failure sets
 * uploadFailed and calls onS3UploadError on the worker thread. A task posted to the main looper
 * afterwards calls onS3UploadCompleted only if nothing failed.
 */
package com.talnoria.esocialbike.mobileapp.util.upload;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class S3UploadAsyncTask {
    /**
     * Single worker owned by this task. Once execute or cancel shuts it down it accepts no more
     * work, so a second execute call throws RejectedExecutionException.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper so the completion callback runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private File file;
    private String fileName;

    private S3UploadListener listener;

    // If the upload has failed (stop completed notification from being directed to the client)
    private boolean uploadFailed;

    private String accessKey;
    private String secretKey;
    private String sessionToken;
    /**
     * Made in build() from the three key fields, so credential setters called after build() do not
     * change the client.
     */
    private BasicSessionCredentials sessionCredentials;

    // The region
    private Region region = Region.getRegion(Regions.EU_WEST_1);

    private String bucketName;

    // The prefix path on the bucket
    private String pathPrefix;

    /**
     * Stays null until build() runs; without build(), a non-null file fails inside the worker and
     * ends in the generic catch.
     */
    private AmazonS3Client s3Client;

    public S3UploadAsyncTask(File file, String fileName) {
        this.file = file;
        this.fileName = fileName;

        this.uploadFailed = false; // Initialization
    }

    public S3UploadAsyncTask build() {
        // Reads whatever key fields are set at this moment, so all with... calls must come before
        // build(); the region is read the same way.
        this.sessionCredentials = new BasicSessionCredentials(this.accessKey, this.secretKey, this.sessionToken);
        this.s3Client = new AmazonS3Client(this.sessionCredentials);
        this.s3Client.setRegion(region);
        // The S3 service address is a setting of the server table (path "s3_endpoint").
        String endpoint = ApplicationSingleton.getApplication().getPath("s3_endpoint");
        // Without the setting, the client keeps the regional endpoint chosen by setRegion.
        if (endpoint != null) this.s3Client.setEndpoint(endpoint);
        return this;
    }

    public void cancel() {
        // An upload that has not started yet is dropped without any listener call.
        this.executor.shutdownNow();
    }

    public void execute() {
        this.executor.execute(() -> {
            try {
                if(file != null) {
                    // Create the upload intent
                    String keyName = pathPrefix + "/" + fileName;
                    // The key is prefix, slash, name: prefix "rides/7" and name "a.jpg" give
                    // "rides/7/a.jpg". The object is stored with a public-read ACL.
                    PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName, keyName, file).withCannedAcl(CannedAccessControlList.PublicRead);

                    // Do the upload
                    this.s3Client.putObject(putObjectRequest);
                } else {
                    // A null file is reported as an error with no exception, since there is
                    // nothing to put.
                    if(listener != null) listener.onS3UploadError(file, null);
                    uploadFailed = true;
                }
            } catch (
                    AmazonClientException s3Error) {
                // SDK client and service errors reach the listener together with their exception.
                if(listener != null) listener.onS3UploadError(file, s3Error);
                this.uploadFailed = true;
            } catch (
                    Exception exception) {
                // Any other exception is passed on as null, because the listener accepts only
                // AmazonClientException.
                if(listener != null) listener.onS3UploadError(file, null);
                uploadFailed = true;
            }

            // Posted after every attempt, success or not; the flag check below decides whether
            // anything is called.
            mainHandler.post(() -> {

                if(listener != null && !uploadFailed) {
                    listener.onS3UploadCompleted(file, fileName);
                }
            });
        });
        // The submitted upload still runs; the worker thread ends once it finishes.
        this.executor.shutdown();
    }

    public S3UploadAsyncTask withAccessKey(String accessKey) {
        this.accessKey = accessKey;
        return this;
    }

    public S3UploadAsyncTask withBucket(String bucket) {
        this.bucketName = bucket;
        return this;
    }

    public S3UploadAsyncTask withCredentials(String accessKey, String secretKey, String sessionToken) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.sessionToken = sessionToken;
        return this;
    }

    public S3UploadAsyncTask withListener(S3UploadListener listener) {
        this.listener = listener;
        return this;
    }

    public S3UploadAsyncTask withPath(String pathPrefix) {
        this.pathPrefix = pathPrefix;
        return this;
    }

    /**
     * Takes effect only when called before build(), which is where the client gets its region.
     */
    public S3UploadAsyncTask withRegion(Regions rawRegion) {
        // New region
        this.region = Region.getRegion(rawRegion);

        return this;
    }

    public S3UploadAsyncTask withSecretKey(String secretKey) {
        this.secretKey = secretKey;
        return this;
    }

    public S3UploadAsyncTask withToken(String token) {
        this.sessionToken = token;
        return this;
    }

    public interface S3UploadListener {
        void onS3UploadCompleted(File file, String fileName);
        /**
         * Runs on the worker thread. The exception is null when the file was null or the failure
         * was not an AmazonClientException.
         */
        void onS3UploadError(File file, @Nullable AmazonClientException exception);
    }
}
