package com.lzy.okgo.utils;

import java.io.File;

/** Stand-in for okgo's IOUtils (okgo is not served by Maven Central): the one member called. */
public class IOUtils {

    /** Makes the folder and its parents; true when it exists afterwards. */
    public static boolean createFolder(String path) {
        File folder = new File(path);
        return folder.isDirectory() || folder.mkdirs();
    }
}
