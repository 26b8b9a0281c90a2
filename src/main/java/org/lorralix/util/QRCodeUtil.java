/*
 * Renders text as a QR code bitmap and saves it to a file, optionally stamping a logo over the
 * centre. createQRImage checks its input, picks the error-correction level, calls encode for the
 * black-and-white bitmap, draws the logo on it and hands the result to DMImageTool.saveBitmap; bad
 * input or an encoding error gives false.
 */
package org.lorralix.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码
 *
 */
public class QRCodeUtil {

    /**
     * 生成二维码图片(JPEG)保存到filePath，logo不为null时画在中间(占宽度1/5)
     *
     * @return 是否成功
     */
    public static boolean createQRImage(String content, int width, int height, Bitmap logo, String filePath) {
        if (StringUtil.isEmpty(content) || width <= 0 || height <= 0) {
            return false;
        }
        try {
            // High error correction keeps the code readable under the logo.
            Bitmap bitmap = encode(content, width, height, 1,
                    logo != null ? ErrorCorrectionLevel.H : ErrorCorrectionLevel.M);
            if (logo != null) {
                int lw = width / 5;
                // Logo height keeps the logo's aspect ratio at the new width: width 500 gives lw
                // 100, and a 200x100 logo gets lh 100*100/200 = 50; the max(1, ...) guards avoid a
                // zero divisor and a zero-height rect.
                int lh = Math.max(1, lw * logo.getHeight() / Math.max(1, logo.getWidth()));
                int left = (width - lw) / 2;
                int top = (height - lh) / 2;
                // A null source rect draws the whole logo, scaled into the centred rect.
                new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + lw, top + lh), null);
            }
            return DMImageTool.saveBitmap(bitmap, filePath);
        } catch (WriterException e) {
            return false;
        }
    }

    /**
     * Black on white QR code of content, width x height pixels, with a quiet zone of margin
     * modules.
     */
    static Bitmap encode(String content, int width, int height, int margin, ErrorCorrectionLevel level)
            throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, level);
        hints.put(EncodeHintType.MARGIN, margin);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        // The size is read back from the matrix rather than taken from width and height, since the
        // writer returns a larger matrix when the requested size is smaller than the code needs.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Row-major: pixel (x, y) sits at y * w + x, the layout setPixels expects with
                // stride w.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
