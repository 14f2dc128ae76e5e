/*
 * Hands a URL to the system DownloadManager, which saves it to the public Downloads folder and
 * keeps its notification after completion.
 */
package com.ixvavo.school.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

public class DocumentDownloader {

    /** Hands url to the DownloadManager, saved under its last path segment in Downloads. */
    public static void downloadDocument(Context context, String url) {
        Uri uri = Uri.parse(url);
        // Used as both the title and the file name; a path ending in /docs/notes.pdf gives
        // notes.pdf. A URL with an empty path gives null.
        String fileName = uri.getLastPathSegment();
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setTitle(fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
