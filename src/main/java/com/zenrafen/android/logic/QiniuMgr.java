/*
 * Uploads images and videos to Qiniu cloud storage and lists a bucket's files for a developer
 * page. upload() first asks the app's own server for an upload token, an optional key and the
 * download domain, then put() works on a new thread: it optionally shrinks the image, reads its
 * display size into the listener, and hands the file to the Qiniu UploadManager. Progress is
 * posted through RT.getHandler() and completion builds the download URL from domain plus key. The
 * UploadManager is cached together with the host it was built for and rebuilt when the server's
 * base URL moves to another host.
 */
package com.zenrafen.android.logic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.zenrafen.android.logic.api.API_Serviceinfo;

import java.io.File;

import org.json.JSONObject;
import org.lorralix.http.HttpParam;
import org.lorralix.http.HttpUtil;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.runtime.RT;
import org.lorralix.util.DMImageTool;
import org.lorralix.util.StringUtil;

/**
 * 七牛云存储：上传图片和视频（上传凭证由自己的服务器发），开发者页面列出空间里的文件。
 * 上传也发到服务器地址所在的主机。
 */
public class QiniuMgr {

    static final String TAG = "QiniuMgr";
    /**
     * 压缩时图片最长边的像素
     */
    static final int MAX_IMAGE_SIDE = 1280;

    /**
     * Shared by all uploads and guarded by the synchronized getUploadManager(); uploadHost records
     * which host it was configured for.
     */
    private static UploadManager uploadManager;
    private static String uploadHost;

    /**
     * 上传回调，在主线程调用
     */
    public static abstract class QiniuUploadListener {
        /**
         * 用来读宽高的本地文件（视频为封面图）
         */
        public String filePath;
        /**
         * When true, width and height are filled in on the upload thread before the file is sent,
         * so they are already set when onComplete runs.
         */
        public boolean readSize;
        /**
         * 1-图片; 2-视频
         */
        public int type = 1;
        /**
         * readSize时上传完成前读出的宽高
         */
        public int width, height;

        /**
         * Defaults to type 1, an image upload.
         */
        public QiniuUploadListener(String filePath, boolean readSize) {
            this(filePath, readSize, 1);
        }

        public QiniuUploadListener(String filePath, boolean readSize, int type) {
            this.filePath = filePath;
            this.readSize = readSize;
            this.type = type;
        }

        /**
         * percent 0~1
         */
        public abstract void onProgress(double percent);

        /**
         * url为上传后的下载地址，失败时为null
         */
        public abstract void onComplete(String url, ResponseInfo info);
    }

    /**
     * 上传文件：先向服务器要上传凭证(data.token、data.domain，可选data.key)，再用七牛SDK上传
     *
     * @param compress 图片过大时先压缩（非图片和gif原样上传）
     */
    public static void upload(final String localPath, final boolean compress, final QiniuUploadListener listener) {
        String url = API_Serviceinfo.baseUrl + "qiniu/uptoken";
        HttpParam param = new HttpParam();
        // The media type is sent with the token request, so the server can issue the token per
        // kind of media.
        param.put("type", listener.type);
        UserMgr.addAuthParam(param);
        HttpUtil.get(url, param, new JSONResponse() {
            @Override
            public void onResponse(JSONObject json, int code, String msg, boolean fromCache) {
                JSONObject data = json == null ? null : json.optJSONObject("data");
                String token = data == null ? null : data.optString("token", null);
                // A failed request or missing token calls onComplete with a null url and a null
                // ResponseInfo, so listeners must allow a null info.
                if (code != 0 || StringUtil.isEmpty(token)) {
                    DLOG.warn(TAG, "no upload token: " + code + " " + msg);
                    listener.onComplete(null, null);
                    return;
                }
                String key = data.optString("key", null);
                // A missing key is passed on as null, and the final key is then taken from Qiniu's
                // response.
                put(localPath, compress, key, token, data.optString("domain", ""), listener);
            }
        });
    }

    static void put(final String localPath, final boolean compress, final String key, final String token,
            final String domain, final QiniuUploadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = localPath;
                if (compress) {
                    // compressImage() returns localPath unchanged when nothing was done, which the
                    // equals test below relies on.
                    path = compressImage(localPath);
                }
                if (listener.readSize) {
                    // When no compressed copy was made, the size comes from listener.filePath,
                    // which for a video is its cover image; a compressed copy is measured
                    // directly, and its pixels are already turned upright.
                    readSize(path.equals(localPath) ? listener.filePath : path, listener);
                }
                UploadOptions options = new UploadOptions(null, null, false, new UpProgressHandler() {
                    @Override
                    public void progress(String key, final double percent) {
                        // Progress arrives from the upload thread and is moved to the handler's
                        // thread before reaching the listener.
                        RT.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(percent);
                            }
                        });
                    }
                }, null);
                getUploadManager().put(new File(path), key, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        String url = null;
                        if (info != null && info.isOK()) {
                            // A key from Qiniu's response wins over the one given, which matters
                            // when the server issued no key.
                            if (response != null && response.has("key")) {
                                key = response.optString("key");
                            }
                            // The download URL is just the domain text followed by the key, so the
                            // domain must end with whatever separator the address needs.
                            url = domain + key;
                        } else {
                            DLOG.warn(TAG, "upload failed: " + info);
                        }
                        listener.onComplete(url, info);
                    }
                }, options);
            }
        }, TAG).start();
    }

    /**
     * 上传发到服务器地址的主机上
     */
    static synchronized UploadManager getUploadManager() {
        Uri base = Uri.parse(API_Serviceinfo.baseUrl);
        // The encoded authority includes any port, so a base URL with scheme https and authority
        // h:8443 gives a zone with host "h:8443" using HTTPS.
        String host = base.getEncodedAuthority();
        // emptyIfNull keeps a base URL without a host from throwing and still compares it with the
        // stored host.
        if (uploadManager == null || !StringUtil.emptyIfNull(host).equals(uploadHost)) {
            // no upload logs to the SDK's own log server
            com.qiniu.android.collect.Config.isRecord = false;
            com.qiniu.android.collect.Config.isUpload = false;
            Configuration config = new Configuration.Builder()
                    .zone(new FixedZone(new String[] { host }))
                    .useHttps("https".equals(base.getScheme()))
                    .build();
            uploadManager = new UploadManager(config);
            uploadHost = host;
        }
        return uploadManager;
    }

    static void readSize(String path, QiniuUploadListener listener) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            int degree = readDegree(path);
            // For 90 and 270 degree EXIF rotation width and height are swapped: a 4000x3000 file
            // tagged 90 reports width 3000 and height 4000.
            boolean turned = degree == 90 || degree == 270;
            listener.width = turned ? options.outHeight : options.outWidth;
            listener.height = turned ? options.outWidth : options.outHeight;
        }
    }

    static int readDegree(String path) {
        try {
            // Flip and transpose orientations, a missing tag and any read error all give 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * 长边超过MAX_IMAGE_SIDE的图片缩小转正后存成JPEG，返回新文件路径；其他情况返回原路径
     */
    static String compressImage(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // Decoding bounds only fills outWidth, outHeight and outMimeType without allocating
            // pixels; an unreadable file gives 0 here and is returned unchanged.
            int side = Math.max(options.outWidth, options.outHeight);
            // A GIF is never re-encoded, so it always keeps its original file, whatever its size.
            if (side <= MAX_IMAGE_SIDE || "image/gif".equals(options.outMimeType)) {
                return path;
            }
            options.inSampleSize = DMImageTool.calculateInSampleSize(options, MAX_IMAGE_SIDE, MAX_IMAGE_SIDE);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return path;
            }
            // Sampling only shrinks by whole factors, so this scale finishes the job: a bitmap
            // decoded at 2000x1500 gets 1280/2000 = 0.64 and becomes 1280x960; Math.min keeps it
            // from being enlarged.
            float scale = Math.min(1f, (float) MAX_IMAGE_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            Matrix m = new Matrix();
            m.postScale(scale, scale);
            // Rotation is applied after scaling, so the saved JPEG is upright and its final width
            // and height may be swapped.
            m.postRotate(readDegree(path));
            Bitmap out = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            String target = RT.tempImageDir + "upload_" + System.currentTimeMillis() + ".jpg";
            if (DMImageTool.saveBitmap(out, target)) {
                return target;
            }
        } catch (Throwable e) {
            DLOG.warn(TAG, "compress " + path + " failed: " + e);
        }
        return path;
    }

    /**
     * 列出空间里的文件（经自己的服务器），回答的json里有marker(下一页用)和items[{key, putTime, mimeType, fsize}]
     */
    public static void listFiles(String bucket, int limit, String marker, JSONResponse cb) {
        String url = API_Serviceinfo.baseUrl + "qiniu/list";
        HttpParam param = new HttpParam();
        param.put("bucket", bucket);
        param.put("limit", limit);
        param.put("marker", marker);
        UserMgr.addAuthParam(param);
        // The raw response goes straight to cb, including the marker to pass on for the next page.
        HttpUtil.get(url, param, cb);
    }
}
