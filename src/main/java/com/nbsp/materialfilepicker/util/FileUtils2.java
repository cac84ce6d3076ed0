package com.nbsp.materialfilepicker.util;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FileUtils2 {

    /**
     * Get a string representation of the path to parent directory.
     */
    public static String getParentPath(String path) {
        // For "/sdcard/Download" this returns "/sdcard"; a path without "/" makes lastIndexOf
        // return -1 and substring throws.
        return path.substring(0, path.lastIndexOf("/"));
    }

    /**
     * Get sorted list of files or directories from specified path.
     */
    public static List<File> listSortedFiles(String path, FileFilter fileFilter) {
        // listFiles returns null for a path that is not a readable directory, which makes asList
        // throw.
        List<File> files = Arrays.asList(new File(path).listFiles(fileFilter));
        // The list from asList is fixed-size but sortable in place.
        Collections.sort(files, new FileComparator());
        return files;
    }
}
