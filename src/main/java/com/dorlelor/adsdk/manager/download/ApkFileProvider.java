package com.dorlelor.adsdk.manager.download;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.dorlelor.adsdk.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands the downloaded APKs to the package installer as content URIs, which Android 7 and later
 * require in place of file URIs. It serves the files of the APK download folder only, read-only.
 */
public class ApkFileProvider extends ContentProvider {
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    static Uri getUri(Context context, File file) {
        return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".apkprovider")
                .appendPath(file.getName()).build();
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up; files are resolved on each open.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // only the last segment names the file, so no path leaves the download folder
        File file = new File(FileUtils.getApkDownloadPath(getContext()), uri.getLastPathSegment());
        // The mode asked for is ignored and the file opens read-only; a missing file throws
        // FileNotFoundException.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI is typed as an APK, so the installer accepts it.
        return APK_TYPE;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The provider serves files only: no rows are offered and nothing can be written.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
