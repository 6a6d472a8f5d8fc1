/*
 * Builds a download file name from the MD5 hex of the id plus the URL's extension, and gets the
 * download directory from DirectoryProvider. A URL with no extension gives a name ending in a bare
 * dot.
 */
package com.velterix.facebookdownloader.util;

import android.content.Context;
import android.webkit.MimeTypeMap;

import com.velterix.facebookdownloader.download.DirectoryProvider;

public class FileUtil {
    public static String buildFileName(String url, long id) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String hash = HashUtil.md5(String.valueOf(id));
        return hash + "." + extension;
    }

    public static String getDownloadDir(Context context) {
        return DirectoryProvider.getInstance().getDownloadDir(context);
    }
}
