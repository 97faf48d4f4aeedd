package com.talnoria.esocialbike.mobileapp.services.rest.response;

/**
 * Answer of picS3Token: the object ids to upload under (one per requested file) and the
 * temporary S3 session credentials, bucket and base folder for the upload.
 */
public class PicS3TokenResponse {

    private String[] ids;
    private String accessKeyId;
    private String secretAccessKey;
    private String sessionToken;
    private String bucketName;
    private String baseUploadFolder;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getBaseUploadFolder() {
        return baseUploadFolder;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String[] getIds() {
        return ids;
    }

    public String getSecretAccessKey() {
        return secretAccessKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }
}
