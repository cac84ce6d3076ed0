/*
 * Combines several file filters into one that accepts a file only when every wrapped filter
 * accepts it, stopping at the first rejection. An empty list accepts every file.
 */
package com.nbsp.materialfilepicker.filter;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.ArrayList;

public class CompositeFileFilter implements FileFilter, Serializable {

    /**
     * Stored as the caller's list reference, so later changes to that list change what this filter
     * accepts.
     */
    private ArrayList<FileFilter> filters;

    public CompositeFileFilter(ArrayList<FileFilter> filters) {
        this.filters = filters;
    }

    @Override
    public boolean accept(File file) {
        for (FileFilter filter : filters) {
            if (!filter.accept(file)) {
                return false;
            }
        }
        return true;
    }

}
