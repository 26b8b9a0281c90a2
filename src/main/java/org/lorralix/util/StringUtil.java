/*
 * Text helpers for display: null-tolerant trimming, compact formatting of counts, prices, file
 * sizes and names, case-insensitive keyword highlighting as colour spans, width counting where
 * non-ASCII chars count double, HTML escaping, phone number checks and clipboard access.
 */
package org.lorralix.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * 字符串工具
 *
 */
public class StringUtil {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * null gives "", otherwise the text without leading and trailing blanks.
     */
    public static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    /**
     * Trims and folds every run of blanks into one space: "  a \n b " gives "a b".
     */
    public static String normalize(String s) {
        return s == null ? "" : s.trim().replaceAll("\\s+", " ");
    }

    /**
     * 计数显示：9999 -> "9999"，12345 -> "1.2万"，123456789 -> "1.2亿"
     */
    public static String formatCount(double count) {
        if (count < 10000) {
            // Below 10000 the fraction is truncated, so 9999.9 shows as 9999.
            return String.valueOf((long) count);
        }
        double unit = count < 100000000 ? 10000 : 100000000;
        // Rounds down to one decimal: 12345 / 10000 * 10 = 12.345, floored to 12, divided back to
        // 1.2; exactly 10000 gives 1.0, stripped to "1".
        String s = BigDecimal.valueOf(Math.floor(count / unit * 10) / 10).stripTrailingZeros().toPlainString();
        return s + (unit == 10000 ? "万" : "亿");
    }

    /**
     * 价格显示：12.50 -> "12.5"，12.0 -> "12"，最多两位小数；无法识别时原样返回
     */
    public static String formatPrice(String price) {
        try {
            // HALF_UP at two places: "12.555" becomes 12.56; a null or non-numeric price throws
            // inside the try and comes back unchanged.
            BigDecimal d = new BigDecimal(price.trim()).setScale(2, RoundingMode.HALF_UP);
            // Zero of any scale is returned as "0" directly rather than passing through
            // stripTrailingZeros.
            return d.compareTo(BigDecimal.ZERO) == 0 ? "0" : d.stripTrailingZeros().toPlainString();
        } catch (Exception e) {
            return price;
        }
    }

    /**
     * 文件大小：512 -> "512B"，2048 -> "2.0K"，1572864 -> "1.5M"
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"K", "M", "G", "T"};
        double v = size;
        int i = -1;
        // Divides while the value is 1024 or more and units remain, so the unit stops at T:
        // 1572864 / 1024 = 1536 (K), then / 1024 = 1.5 (M).
        while (v >= 1024 && i < units.length - 1) {
            v /= 1024;
            i++;
        }
        return String.format(Locale.US, "%.1f", v) + units[i];
    }

    /**
     * 昵称显示：去掉首尾空白，超过10个字截断加省略号
     */
    public static String formatName(String name) {
        String s = trim(name);
        return s.length() > 10 ? s.substring(0, 10) + "…" : s;
    }

    /**
     * 把keyword在text中出现的地方(不分大小写)标成color色，如"#ED5E31"
     */
    public static CharSequence highlight(String text, String keyword, String color) {
        if (text == null) {
            return "";
        }
        if (isEmpty(keyword)) {
            return text;
        }
        SpannableString ss = new SpannableString(text);
        int c = Color.parseColor(color);
        String lowText = text.toLowerCase(Locale.ROOT);
        String lowKey = keyword.toLowerCase(Locale.ROOT);
        // If lowercasing changes a length, indexes in the lowered text would not line up with the
        // original, so matching falls back to case-sensitive on the original strings.
        if (lowText.length() != text.length() || lowKey.length() != keyword.length()) {
            lowText = text;
            lowKey = keyword;
        }
        int from = 0;
        int i;
        while ((i = lowText.indexOf(lowKey, from)) >= 0) {
            ss.setSpan(new ForegroundColorSpan(c), i, i + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Search resumes after the match, so matches never overlap: "aa" in "aaa" is marked
            // once.
            from = i + keyword.length();
        }
        return ss;
    }

    /**
     * 长度按字节算：ASCII字符算1，其他字符算2
     */
    public static int countLength(String s) {
        int len = 0;
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                // Each UTF-16 unit counts on its own, so a character outside the BMP (a surrogate
                // pair) counts 4.
                len += s.charAt(i) < 0x80 ? 1 : 2;
            }
        }
        return len;
    }

    /**
     * 按countLength的长度截取，最多maxLength
     */
    public static String limit(String s, int maxLength) {
        if (s == null) {
            return "";
        }
        int len = 0;
        for (int i = 0; i < s.length(); i++) {
            len += s.charAt(i) < 0x80 ? 1 : 2;
            // Stops at the first char that pushes the count past maxLength and keeps everything
            // before it: maxLength 3 on "ab中" reaches 4 at index 2 and gives "ab"; maxLength 0 or
            // less gives "".
            if (len > maxLength) {
                // a surrogate pair is never split
                if (i > 0 && Character.isHighSurrogate(s.charAt(i - 1))) {
                    i--;
                }
                return s.substring(0, i);
            }
        }
        return s;
    }

    /**
     * 转成可放进Html.fromHtml的文本：转义特殊字符，换行变成<br>
     */
    public static String toHtmlText(String s) {
        // Escaping happens before the newline swap, so the inserted <br> tags stay as markup.
        return s == null ? "" : TextUtils.htmlEncode(s).replace("\n", "<br>");
    }

    /**
     * 11位、1开头的手机号
     */
    public static boolean isMobileNumber(String phone) {
        // 1, then a digit 3 to 9, then nine more digits, with nothing else in the string.
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /**
     * 剪贴板里的文本，没有时返回null
     */
    public static String getClipboardText(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null || !cm.hasPrimaryClip() || cm.getPrimaryClip().getItemCount() == 0) {
            return null;
        }
        // coerceToText also turns a clip holding a URI or Intent into text.
        CharSequence s = cm.getPrimaryClip().getItemAt(0).coerceToText(context);
        return s == null ? null : s.toString();
    }
}
