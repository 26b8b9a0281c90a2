/*
 * Image helpers on files and bitmaps: saving to a path, choosing a decode sample size, scaling,
 * loading with EXIF rotation, caching a resource as PNG, making a QR code, and writing into the
 * shared Pictures collection. The two gallery savers share openGalleryStream, which picks
 * MediaStore or a plain file by Android version, and streams are closed through close, which
 * ignores errors. Most methods report failure by returning false or null rather than throwing;
 * createQRCode passes WriterException on.
 */
package org.lorralix.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import org.lorralix.runtime.RT;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片工具：读写文件、缩放、保存到相册
 *
 */
public class DMImageTool {

    /** createQRCode生成的图片边长 */
    static final int QR_SIZE = 400;

    /**
     * 保存图片，路径以.png结尾时存PNG，否则存JPEG
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        // Creates missing parent folders, so a path into a new folder can be saved.
        if (dir != null) {
            dir.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Only the extension picks the format, e.g. a.PNG is written as PNG; quality 90 only
            // matters for JPEG.
            boolean png = path.toLowerCase().endsWith(".png");
            return bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * 解码时的inSampleSize(2的幂)，使解出的图不小于reqWidth x reqHeight；options须已读出图片大小
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Example: a 4000x3000 image for 1000x750 has halves 2000x1500; 2000>=1000 and 1500>=750
        // gives 2, then 1000 and 750 still pass and give 4, then 500 fails, so 4 and a 1000x750
        // decode.
        int inSampleSize = 1;
        int halfWidth = options.outWidth / 2;
        int halfHeight = options.outHeight / 2;
        // A zero or negative request leaves 1, i.e. a full-size decode.
        while (reqWidth > 0 && reqHeight > 0 && halfWidth / inSampleSize >= reqWidth
                && halfHeight / inSampleSize >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 读取图片文件，读不出时返回null；adjustOrientation为true时按EXIF方向转正
     */
    public static Bitmap loadBitmap(String path, boolean adjustOrientation) {
        // Decoded at full size, with no sampling.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null || !adjustOrientation) {
            return bitmap;
        }
        int degree = 0;
        try {
            // Only the three pure rotation tags set a degree; every other tag value leaves the
            // image as decoded.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
        }
        // Degree stays 0 when the EXIF data cannot be read, and the decoded bitmap is returned
        // unchanged.
        if (degree == 0) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.postRotate(degree);
        // Returns a new rotated bitmap; the unrotated one is not recycled here.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /**
     * 把图片资源存成文件(分享时用)，返回文件路径；已存过的直接返回
     */
    public static String getImagePath(int resId) {
        // The name depends only on resId, so later calls find the file and skip decoding.
        File file = new File(RT.cachePath, "res_" + resId + ".png");
        if (!file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeResource(RT.appContext.getResources(), resId);
            // Null when the resource does not decode to a bitmap or the save fails.
            if (bitmap == null || !saveBitmap(bitmap, file.getAbsolutePath())) {
                return null;
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * 二维码图片；withMargin为false时不留白边
     */
    public static Bitmap createQRCode(String content, boolean withMargin) throws WriterException {
        // A 400x400 image at error correction level M, with margin 4 or 0 passed to QRCodeUtil.
        return QRCodeUtil.encode(content, QR_SIZE, QR_SIZE, withMargin ? 4 : 0, ErrorCorrectionLevel.M);
    }

    /**
     * 把图片文件原样(如GIF)存进相册
     */
    public static boolean saveFileToGallery(File file, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode reads just the header to learn the MIME type; an unknown type falls
        // back to image/jpeg.
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        String mime = options.outMimeType != null ? options.outMimeType : "image/jpeg";
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(file);
            // The file's bytes are copied unchanged, so the MIME type only decides the extension
            // and the collection entry.
            out = openGalleryStream(context, mime);
            if (out == null) {
                return false;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * 把图片以JPEG存进相册
     */
    public static boolean saveBitmapToGallery(Bitmap bitmap, Context context) {
        OutputStream out = null;
        try {
            out = openGalleryStream(context, "image/jpeg");
            // A null stream gives false before compress runs; quality is 95.
            return out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * A new picture in the shared Pictures folder: through MediaStore from Android 10 on, before
     * that a file that the media scanner is told about once it is written.
     */
    static OutputStream openGalleryStream(final Context context, final String mime) throws IOException {
        // Extension from the end of the MIME type, e.g. image/png gives .png; anything unmatched
        // gets .jpg.
        String ext = mime.endsWith("gif") ? ".gif" : mime.endsWith("png") ? ".png"
                : mime.endsWith("webp") ? ".webp" : ".jpg";
        // Named by the current time in milliseconds.
        String name = "IMG_" + System.currentTimeMillis() + ext;
        // API 29 is Android 10, where the picture goes through MediaStore into Pictures by
        // RELATIVE_PATH.
        if (Build.VERSION.SDK_INT >= 29) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, mime);
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            ContentResolver resolver = context.getContentResolver();
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // A refused insert gives null, which both callers turn into false.
            return uri == null ? null : resolver.openOutputStream(uri);
        }
        // Before API 29 the file is written straight into the public Pictures directory.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        final File file = new File(dir, name);
        // The scan is started in close, after the bytes are written, so the gallery indexes the
        // finished file; the callers reach close through their finally blocks.
        return new FileOutputStream(file) {
            @Override
            public void close() throws IOException {
                super.close();
                MediaScannerConnection.scanFile(context, new String[] {file.getAbsolutePath()},
                        new String[] {mime}, null);
            }
        };
    }

    /**
     * Closes a possibly null stream and ignores IOException, for use in finally blocks.
     */
    static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
