/*
 * Orders files so directories come before plain files, and files of the same kind sort by name
 * ignoring case. The untyped compare casts both arguments to File.
 */
package com.nbsp.materialfilepicker.util;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator {
    public int compareFiles(File o1, File o2) {
        if (o1 == o2) {
            return 0;
        } else if (o1.isDirectory() && o2.isFile()) {
            return -1;
        } else if (o1.isFile() && o2.isDirectory()) {
            return 1;
        } else {
            // Reached when both are directories, both are files, or one exists as neither. For
            // example, "b.txt" against "A.txt" gives a positive result, so A.txt sorts first.
            return o1.getName().compareToIgnoreCase(o2.getName());
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareFiles((File) o1, (File) o2);
    }
}
