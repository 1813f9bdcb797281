/*
 * Downloads ad videos and keeps them under cacheDir/ad_video, with each file named after the hex
 * MD5 of the ad's video URL. cacheVideo downloads from the file URL, writes the bytes through
 * writeBytes to the path built from the video URL, and then marks VideoInfo true under the Base64
 * of the file URL. isVideoCached looks only at the file on disk, keyed by the video URL, not at
 * the VideoInfo flag. Callers must therefore pass the matching URL to each check.
 */
package com.dorlelor.adsdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.dorlelor.adsdk.inner.model.NewAdResponse.AdsBean.VideoBean;
import com.dorlelor.adsdk.inner.model.info.VideoInfo;
import com.dorlelor.adsdk.network.core.RequestError;
import com.dorlelor.adsdk.network.core.ResponseListeners;
import com.dorlelor.adsdk.network.request.DownloadRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * Video files of the display ads, kept in the cache folder under the MD5 of the ad's video URL.
 * A video counts as ready once VideoInfo holds true for its Base64-encoded file URL.
 */
public final class MediaCache {
    private static final String TAG = "MediaCache";
    private static final String DIR = "ad_video";

    private MediaCache() {
    }

    /**
     * The same URL always maps to the same path, and the file is not created here. A null URL
     * fails inside the try and is rethrown wrapped in IllegalStateException.
     */
    public static File getCachedFile(Context context, String videoUrl) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(videoUrl.getBytes("UTF-8"));
            return new File(new File(context.getCacheDir(), DIR), AesCipher.toHex(digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isVideoCached(Context context, String videoUrl) {
        if (context == null || TextUtils.isEmpty(videoUrl)) {
            return false;
        }
        File file = getCachedFile(context, videoUrl);
        // An empty file or a directory at the path counts as not cached.
        return file.isFile() && file.length() > 0;
    }

    /**
     * Downloads the video file in the background.
     */
    public static void cacheVideo(final Context context, final VideoBean video) {
        // Both URLs are needed: the file URL to download and the video URL to name the file. A
        // null video throws here.
        if (context == null || TextUtils.isEmpty(video.getVideoUrl()) || TextUtils.isEmpty(video.getVideoFileUrl())) {
            return;
        }
        new DownloadRequest(video.getVideoFileUrl(), new ResponseListeners.SuccessListener<byte[]>() {
            @Override
            public void onResponse(byte[] bytes) {
                // The VideoInfo flag is set only after every byte is written, so a failed write
                // leaves no flag.
                if (writeBytes(getCachedFile(context, video.getVideoUrl()), bytes)) {
                    VideoInfo.getInstance().putObject(AesCipher.encodeBase64(video.getVideoFileUrl()), true);
                }
            }
        }, new ResponseListeners.ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                // A failed download is only logged, with no retry and no flag set.
                LogUtils.w(TAG, "video download failed: " + error.getMessage());
            }
        }).execute();
    }

    /**
     * Writes the bytes into the file, creating its folder; false when nothing or not all could be
     * written.
     */
    public static boolean writeBytes(File file, byte[] bytes) {
        // An empty body counts as failure, so no zero-length file is ever written.
        if (bytes == null || bytes.length == 0) {
            return false;
        }
        File dir = file.getParentFile();
        // Creates the ad_video folder on the first write, and fails if it cannot be created.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            // Opening the stream truncates an existing file, so a new download replaces the
            // earlier one.
            out = new FileOutputStream(file);
            out.write(bytes);
            return true;
        } catch (IOException e) {
            // The partial file is deleted so isVideoCached does not count truncated data as a
            // ready video.
            file.delete();
            return false;
        } finally {
            if (out != null) {
                try {
                    // Close errors are ignored; the result has already been decided.
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
