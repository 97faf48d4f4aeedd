/*
 * Downloads a URL to a file on the IntentService worker thread and reports progress through a
 * ResultReceiver. download packs the url, path and receiver into an Intent, and onHandleIntent
 * reads them back. It checks for a 2xx status, creates the parent folders, copies the body in 4 KB
 * chunks and sends percentages through sendProgress. Errors are logged and end the work without a
 * final report.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file (a route's GPX track) to a local path in the background. Progress goes to
 * the caller's ResultReceiver as an int percentage under "progress"; 100 is sent once the whole
 * file is written. A failed download sends no 100.
 */
public class DownloadService extends IntentService {

    private static final String TAG = DownloadService.class.getSimpleName();

    /**
     * The result code carried by every progress message, so a receiver can tell these bundles
     * apart.
     */
    public static final int UPDATE_PROGRESS = 8344;

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_PATH = "path";
    private static final String EXTRA_RECEIVER = "receiver";
    private static final String KEY_PROGRESS = "progress";

    public DownloadService() {
        super(TAG);
    }

    /**
     * Starts downloading url to the file at path, reporting to receiver.
     */
    public static void download(Context context, String url, String path, ResultReceiver receiver) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_RECEIVER, receiver);
        // IntentService queues intents, so downloads started back to back run one after another.
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String urlToDownload = intent.getStringExtra(EXTRA_URL);
        String path = intent.getStringExtra(EXTRA_PATH);
        ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVER);

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urlToDownload).openConnection();
            connection.connect();
            // Integer division by 100 accepts any code from 200 to 299. Any other status is logged
            // and stops the download with no report.
            if (connection.getResponseCode() / 100 != 2) {
                TalnoriaLogger.logError(TAG, "Download failed with HTTP " + connection.getResponseCode());
                return;
            }
            // -1 when the server gives no length; then only the final 100 is reported.
            int fileLength = connection.getContentLength();

            File file = new File(path);
            if (file.getParentFile() != null) {
                // The result of mkdirs is not checked. If the folder cannot be made,
                // FileOutputStream throws and the catch below logs it.
                file.getParentFile().mkdirs();
            }
            try (InputStream input = new BufferedInputStream(connection.getInputStream());
                 OutputStream output = new FileOutputStream(file)) {
                byte[] data = new byte[4096];
                long total = 0;
                int lastProgress = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    output.write(data, 0, count);
                    if (fileLength > 0) {
                        // total is a long, so total * 100 stays in range for large files. Example:
                        // 2048 of 8192 bytes gives 25.
                        int progress = (int) (total * 100 / fileLength);
                        // The final 100 is sent only after the file is closed.
                        if (progress > lastProgress && progress < 100) {
                            // Only rising percentages are sent, so several chunks within the same
                            // percent produce a single message.
                            lastProgress = progress;
                            sendProgress(receiver, progress);
                        }
                    }
                }
                output.flush();
            }
            // Reached only when the copy loop and the stream closes finish without an exception.
            sendProgress(receiver, 100);
        } catch (IOException | RuntimeException e) {
            TalnoriaLogger.logError(TAG, "Download failed: " + urlToDownload, e);
        } finally {
            if (connection != null) {
                // Runs on every exit, including the early return on a bad status.
                connection.disconnect();
            }
        }
    }

    private static void sendProgress(ResultReceiver receiver, int progress) {
        // With a null receiver, progress reports do nothing while the download still runs.
        if (receiver != null) {
            Bundle resultData = new Bundle();
            resultData.putInt(KEY_PROGRESS, progress);
            receiver.send(UPDATE_PROGRESS, resultData);
        }
    }
}
