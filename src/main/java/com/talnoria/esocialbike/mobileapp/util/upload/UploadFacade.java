package com.talnoria.esocialbike.mobileapp.util.upload;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lazily created singleton. It keeps the most recently started task and the tasks of the last
 * list upload.
 */
public class UploadFacade {
    private static UploadFacade instance;
    private S3UploadAsyncTask currentTask;
    private final List<S3UploadAsyncTask> batchTasks = new ArrayList<S3UploadAsyncTask>();

    private UploadFacade() { }

    public static UploadFacade getInstance(){
        if(instance == null)
            instance = new UploadFacade();
        return instance;
    }

    /**
     * Stops the callback execution if task was initializes and running.
     */
    public void stopS3UpdateCallbackExecution() {
        // This cancels the last task started and every task of the last list upload.
        for(S3UploadAsyncTask task : batchTasks) {
            task.cancel();
        }
        batchTasks.clear();
        if(currentTask != null) {
            currentTask.cancel();
        }
    }

    /**
     * Uploads a file to AWS S3 Bucket
     * @param fileToUpload The locally stored file to upload
     * @param fileNameS3 The file name to be saved as on the server
     * @param access_key AWS IAM credentials
     * @param security_key AWS IAM credentials
     * @param session_token AWS IAM credentials
     * @param bucketName The bucket name where to put the object
     * @param pathPrefix The object full-path prefix
     */
    public void uploadS3(final File fileToUpload, final String fileNameS3, final String access_key, final String security_key, final String session_token, final String bucketName, final String pathPrefix, final S3UploadAsyncTask.S3UploadListener listener) {
        // Each call replaces currentTask. Files are paired with names by index, so the name list
        // must be at least as long as the file list. A shared listener is called once per file.
        currentTask = new S3UploadAsyncTask(fileToUpload, fileNameS3)
                .withListener(listener)
                .withBucket(bucketName)
                .withPath(pathPrefix)
                .withCredentials(access_key, security_key, session_token)
                .build();
        // This returns immediately; results arrive through the listener.
        currentTask.execute();
    }

    /**
     * Uploads a list of files to AWS S3 Bucket
     * @param filesToUpload The list of locally stored files to upload
     * @param filesNamesS3 The list of files names to be saved as on the server
     * @param access_key AWS IAM credentials
     * @param security_key AWS IAM credentials
     * @param session_token AWS IAM credentials
     * @param bucketName The bucket name where to put the object
     * @param pathPrefix The object full-path prefix
     * @param listener The object that implements the S3 Upload callbacks interface
     */
    public void uploadS3(final List<File> filesToUpload, final List<String> filesNamesS3, final String access_key, final String security_key, final String session_token,
                         final String bucketName, final String pathPrefix, final S3UploadAsyncTask.S3UploadListener listener) {
        // Check if the list is empty
        if(filesToUpload.size() > 0) {
            batchTasks.clear();
            // Iterate the list
            for(int i = 0; i < filesToUpload.size(); i++) {
                // Upload single file
                uploadS3(filesToUpload.get(i), filesNamesS3.get(i), access_key, security_key, session_token, bucketName, pathPrefix, listener);
                batchTasks.add(currentTask);
            }
        }
    }
}
