package com.zenrafen.android.publish;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The device's media store under Robolectric, which has none: the "media" provider keeps the rows
 * that a camera app inserts (DATA, DATE_ADDED, ...) per table and answers queries for a table or an
 * item's uri, newest first when asked. {@link #add} and {@link #addVideo} take a picture or a video as
 * a camera app would: write the file under DCIM and insert its row.
 */
public class DeviceMedia extends ContentProvider {

    private final List<ContentValues> rows = new ArrayList<>();

    /** Puts the media store in place for this test. */
    public static void install() {
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
    }

    /**
     * A w x h picture of one colour, saved as a PNG under DCIM (path e.g. "Camera/a.png") and listed in
     * the media store. PNG: Fresco shrinks a JPEG thumbnail with its native transcoder, which Robolectric can't load.
     */
    public static String add(String path, int color, int w, int h) throws Exception {
        File f = file(path);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(bmp).drawColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, f.getAbsolutePath());
        v.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return f.getAbsolutePath();
    }

    /** A short video file under DCIM, listed in the media store; returns its item uri. */
    public static Uri addVideo(String path) throws Exception {
        File f = file(path);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm'});
        }
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.DATA, f.getAbsolutePath());
        v.put(MediaStore.Video.Media.DURATION, 3000);
        v.put(MediaStore.Video.Media.SIZE, f.length());
        return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
    }

    private static File file(String path) {
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), path);
        f.getParentFile().mkdirs();
        return f;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<ContentValues> l = new ArrayList<>();
        for (ContentValues v : rows) {
            // a table's rows, or the one row of an item's uri
            if (uri.toString().equals(v.getAsString("table"))
                    || uri.toString().equals(v.getAsString("table") + "/" + v.getAsString(MediaStore.MediaColumns._ID))) {
                l.add(v);
            }
        }
        if (sortOrder != null && sortOrder.endsWith("DESC")) {
            java.util.Collections.reverse(l);
        }
        String[] cols = projection != null ? projection : l.isEmpty() ? new String[0] : l.get(0).keySet().toArray(new String[0]);
        MatrixCursor c = new MatrixCursor(cols);
        for (ContentValues v : l) {
            Object[] row = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) {
                row[i] = v.get(cols[i]);
            }
            c.addRow(row);
        }
        return c;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues v = new ContentValues(values);
        v.put(MediaStore.MediaColumns._ID, rows.size() + 1L);
        v.put("table", uri.toString());
        rows.add(v);
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
