// Stand-in for the file-picker library's (obfuscated) builder: collects the options and starts
// FilePickerActivity for a result (extra result_file_path).
package com.nbsp.materialfilepicker;

import android.app.Activity;
import android.content.Intent;

import java.util.regex.Pattern;

public class a_2 {
    private Activity activity;
    private int requestCode;
    private String rootPath;
    private Pattern pattern;
    private boolean filterDirectories;
    private boolean showHidden;

    public a_2 a(Activity activity) {
        this.activity = activity;
        return this;
    }

    public a_2 a(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** Folder the picker opens in. */
    public a_2 a(String rootPath) {
        this.rootPath = rootPath;
        return this;
    }

    /** File names the picker lists. */
    public a_2 a(Pattern pattern) {
        this.pattern = pattern;
        return this;
    }

    /** true: folder names must match the pattern too. */
    public a_2 a(boolean filterDirectories) {
        this.filterDirectories = filterDirectories;
        return this;
    }

    /** true: hidden files are listed. */
    public a_2 b(boolean showHidden) {
        this.showHidden = showHidden;
        return this;
    }

    public void a() {
        Intent intent = new Intent(activity, FilePickerActivity.class);
        intent.putExtra(FilePickerActivity.EXTRA_ROOT, rootPath);
        if (pattern != null) {
            intent.putExtra(FilePickerActivity.EXTRA_PATTERN, pattern.pattern());
        }
        intent.putExtra(FilePickerActivity.EXTRA_FILTER_DIRECTORIES, filterDirectories);
        intent.putExtra(FilePickerActivity.EXTRA_SHOW_HIDDEN, showHidden);
        activity.startActivityForResult(intent, requestCode);
    }
}
