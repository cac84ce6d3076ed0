// Stand-in for the file-picker library's picker screen: lists a folder (filtered and sorted with
// the library's own CompositeFileFilter and FileUtils2), walks into folders, and returns the
// chosen file as extra result_file_path.
package com.nbsp.materialfilepicker;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nbsp.materialfilepicker.filter.CompositeFileFilter;
import com.nbsp.materialfilepicker.util.FileUtils2;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class FilePickerActivity extends ListActivity {
    public static final String EXTRA_ROOT = "arg_start_path";
    public static final String EXTRA_PATTERN = "arg_filter_pattern";
    public static final String EXTRA_FILTER_DIRECTORIES = "arg_filter_directories";
    public static final String EXTRA_SHOW_HIDDEN = "arg_show_hidden";
    public static final String RESULT_FILE_PATH = "result_file_path";

    private String rootPath;
    private String currentPath;
    private FileFilter filter;
    private List<File> files = Collections.emptyList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        rootPath = intent.getStringExtra(EXTRA_ROOT);
        if (rootPath == null) {
            rootPath = "/";
        }
        ArrayList<FileFilter> filters = new ArrayList<FileFilter>();
        final boolean showHidden = intent.getBooleanExtra(EXTRA_SHOW_HIDDEN, false);
        if (!showHidden) {
            filters.add(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return !file.isHidden();
                }
            });
        }
        String regex = intent.getStringExtra(EXTRA_PATTERN);
        if (regex != null) {
            final Pattern pattern = Pattern.compile(regex);
            final boolean filterDirectories = intent.getBooleanExtra(EXTRA_FILTER_DIRECTORIES, true);
            filters.add(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return (file.isDirectory() && !filterDirectories) || pattern.matcher(file.getName()).matches();
                }
            });
        }
        filter = new CompositeFileFilter(filters);
        show(rootPath);
    }

    private void show(String path) {
        currentPath = path;
        setTitle(path);
        files = new File(path).isDirectory() ? FileUtils2.listSortedFiles(path, filter) : Collections.<File>emptyList();
        List<String> names = new ArrayList<String>();
        for (File file : files) {
            names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        File file = files.get(position);
        if (file.isDirectory()) {
            show(file.getPath());
        } else {
            setResult(RESULT_OK, new Intent().putExtra(RESULT_FILE_PATH, file.getPath()));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (!currentPath.equals(rootPath) && currentPath.contains("/")) {
            show(FileUtils2.getParentPath(currentPath));
        } else {
            super.onBackPressed();
        }
    }
}
