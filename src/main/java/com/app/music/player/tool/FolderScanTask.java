/*
 * Walks external storage from its root on a background thread, reporting each folder and each
 * non-empty audio file to a callback and handing every such file to MediaScanner one path at a
 * time. onPreExecute checks the mount state on the UI thread and sets rootPath. doInBackground
 * then recurses through scanDirectory, and onPostExecute reports the end. The directory and
 * progress callbacks therefore run on the background thread, while onScanFinished runs on the UI
 * thread.
 */
package com.app.music.player.tool;

import android.os.AsyncTask;
import android.os.Environment;

import com.app.music.player.application.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;

public class FolderScanTask extends AsyncTask<Void, Void, Void> {
    private String rootPath;
    private int fileCount = 0;
    private ScanCallback callback = null;

    public interface ScanCallback {
        void onScanError();
        void onDirectoryFound(String path);
        void onScanProgress(int totalFound);
        void onScanFinished();
    }

    public FolderScanTask(ScanCallback scanCallback) {
        callback = scanCallback;
    }

    private void scanDirectory(File root) {
        // The filter is used only for its side effects: accept always returns false, so list()
        // collects nothing and all recursion and scanning happen inside it.
        root.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Once cancelled, each remaining entry is rejected at once, so the walk winds down
                // without touching further files.
                if (isCancelled()) {
                    return false;
                }
                File currentFile = new File(dir.getAbsolutePath(), name);
                // Hidden entries and any entry named "android", in any letter case, are skipped,
                // files and folders alike.
                if (name.startsWith(".") || name.toLowerCase().equals("android")) {
                    return false;
                }
                if (currentFile.isDirectory()) {
                    // A ".nomedia" file excludes the folder from the media scan
                    boolean hasNoMedia = false;
                    File[] listFiles = currentFile.listFiles();
                    if (listFiles != null) {
                        for (File child : listFiles) {
                            if (child.getName().toLowerCase().equals(".nomedia")) {
                                hasNoMedia = true;
                                break;
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onDirectoryFound(currentFile.getAbsolutePath());
                    }
                    // A .nomedia folder is still reported to onDirectoryFound but is not descended
                    // into.
                    if (hasNoMedia) {
                        return false;
                    }
                    scanDirectory(currentFile);
                    return false;
                } else if (!name.toLowerCase().endsWith(".mp3") && !name.toLowerCase().endsWith(".wav") && !name.toLowerCase().endsWith(".ogg") && !name.toLowerCase().endsWith(".aac") && !name.toLowerCase().endsWith(".ape") && !name.toLowerCase().endsWith(".flac") && !name.toLowerCase().endsWith(".m4a")) {
                    return false;
                } else {
                    try {
                        // Files whose readable size comes back as 0, including ones that vanished
                        // since listing, are neither counted nor scanned.
                        if (readFileSize(currentFile) <= 0) {
                            return false;
                        }
                        // Counts only accepted audio files, so the third one reports
                        // onScanProgress(3).
                        fileCount++;
                        if (callback != null) {
                            callback.onScanProgress(fileCount);
                        }
                        MediaScanner.getInstance().scanFiles(
                                App.getInstance(),
                                new String[]{currentFile.getAbsolutePath()},
                                null,
                                null
                        );
                        return false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            }
        });
    }

    private long readFileSize(File audioFile) throws IOException {
        long size = 0;
        if (audioFile.exists()) {
            FileInputStream inputStream = new FileInputStream(audioFile);
            // available() on a fresh file stream gives the bytes readable without blocking, used
            // here only to tell empty files from non-empty ones.
            size = inputStream.available();
            inputStream.close();
        }
        return size;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // No storage path when external storage was not mounted; the error was already reported
        if (rootPath == null) {
            return null;
        }
        File root = new File(rootPath);
        if (root.exists()) {
            scanDirectory(root);
        } else if (callback != null) {
            callback.onScanError();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (callback != null) {
            callback.onScanFinished();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // When storage is not mounted, rootPath stays null, so doInBackground returns at once
            // and the callback sees onScanError and then onScanFinished.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                if (callback != null) {
                    callback.onScanError();
                    return;
                }
                return;
            }
            rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            fileCount = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
