/*
 * Measures and empties the app's cache directories: the directory at RT.cachePath and the
 * context's internal cache directory, with the second skipped when an equal File is already in the
 * list. Size calculation and clearing both walk the directories on a new background thread, store
 * the total in cacheSize and post the caller's callback through RT.getHandler(). getCacheSize()
 * only formats the last stored value, so callers recalculate first and read it inside the
 * callback. Fresco's memory cache is cleared on the calling thread, and its disk cache on the
 * worker.
 */
package com.zenrafen.android.logic;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.util.ArrayList;

import org.lorralix.log.DLOG;
import org.lorralix.runtime.RT;
import org.lorralix.util.StringUtil;

/**
 * 缓存：图片、网络数据、临时文件所在的缓存目录的大小和清理
 */
public class CacheMgr {

    static final String TAG = "CacheMgr";

    private static CacheMgr instance;

    /**
     * Bytes counted by the last calculation or clearing; 0 until one of them has finished. Written
     * by the worker threads and read on the handler's thread.
     */
    private long cacheSize;

    public static synchronized CacheMgr getInstance() {
        if (instance == null) {
            instance = new CacheMgr();
        }
        return instance;
    }

    private CacheMgr() {
    }

    /**
     * 上次计算的缓存大小，如"1.5M"
     */
    public String getCacheSize() {
        return StringUtil.formatFileSize(cacheSize);
    }

    /**
     * 在后台重新计算缓存大小，完成后在主线程调用callback
     */
    public void calculateCacheSize(final Runnable callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long size = 0;
                // Each directory is summed separately; if a directory appeared twice it would be
                // counted twice, which getCacheDirs() guards against.
                for (File dir : getCacheDirs()) {
                    size += sizeOf(dir);
                }
                cacheSize = size;
                post(callback);
            }
        }, TAG).start();
    }

    /**
     * 清空内存里的图片缓存
     */
    public void clearCache() {
        try {
            Fresco.getImagePipeline().clearMemoryCaches();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空图片缓存和缓存目录，在后台进行，完成后在主线程调用callback
     */
    public void clearCache(final Runnable callback) {
        // Memory caches are cleared right away on the caller's thread, before the disk work starts
        // on the worker.
        clearCache();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Fresco.getImagePipeline().clearDiskCaches();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                long size = 0;
                for (File dir : getCacheDirs()) {
                    // Only the children are deleted, so the cache directories themselves stay in
                    // place; listFiles() returns null for a missing or unreadable directory, which
                    // is skipped.
                    File[] files = dir.listFiles();
                    if (files != null) {
                        for (File f : files) {
                            delete(f);
                        }
                    }
                    // Whatever could not be deleted is counted again, so the stored size reflects
                    // what is really left rather than 0.
                    size += sizeOf(dir);
                }
                RT.ensureDirs();
                cacheSize = size;
                DLOG.log(TAG, "cache cleared, left " + size);
                post(callback);
            }
        }, TAG).start();
    }

    static ArrayList<File> getCacheDirs() {
        ArrayList<File> dirs = new ArrayList<File>();
        if (RT.cachePath != null) {
            dirs.add(new File(RT.cachePath));
        }
        if (RT.appContext != null) {
            File internal = RT.appContext.getCacheDir();
            // Comparing absolute Files keeps the internal directory from being added a second time
            // when RT.cachePath already names it.
            if (internal != null && !dirs.contains(internal.getAbsoluteFile())) {
                dirs.add(internal.getAbsoluteFile());
            }
        }
        return dirs;
    }

    static long sizeOf(File f) {
        // A path that does not exist is neither a file nor listable, so it counts as 0.
        if (f.isFile()) {
            return f.length();
        }
        long size = 0;
        File[] files = f.listFiles();
        if (files != null) {
            for (File child : files) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    static void delete(File f) {
        // Children are deleted depth-first so each directory is empty before its own delete(); for
        // a plain file listFiles() returns null and only the file is deleted.
        File[] files = f.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        f.delete();
    }

    static void post(Runnable callback) {
        // A null callback is allowed and simply skipped.
        if (callback != null) {
            RT.getHandler().post(callback);
        }
    }
}
