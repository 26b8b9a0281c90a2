/*
 * Extends the parent record with its own fields, which toString() writes as one pipe-separated
 * line. It answers the parent's hooks with fixed values and with two static members that every
 * instance shares: f() adds one to the counter p that d() returns, and a(long) stores the time q
 * that e() returns.
 */
package cn.sharesdk.framework.b.b;

import android.text.TextUtils;
import android.util.Base64;

import com.mob.tools.utils.Data;

public class f extends c {
    private static int p = 0;
    private static long q = 0;

    public int a;
    public String b;
    public String c;
    public f$a d_2 = new f$a();
    public String n;
    public String[] o;

    @Override
    protected String a() {
        return "";
    }

    @Override
    protected void a(long time) {
        q = time;
    }

    @Override
    protected int b() {
        return 5000;
    }

    @Override
    protected int c() {
        return 30;
    }

    @Override
    protected long d() {
        return p;
    }

    @Override
    protected long e() {
        return q;
    }

    @Override
    protected void f() {
        p += 1;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());

        sb.append('|').append(a);
        sb.append('|').append(b);
        // A null or empty c becomes an empty field, so the column count stays the same whatever c
        // holds.
        sb.append('|').append(TextUtils.isEmpty(c) ? "" : c);

        String tagsStr = "";
        if (o != null && o.length > 0) {
            // Tags are joined into a JSON-style array, for example o = {"x","y"} gives ["x","y"];
            // a null or empty o leaves the field empty.
            tagsStr = "[\"" + TextUtils.join("\",\"", o) + "\"]";
        }
        sb.append('|').append(tagsStr);

        sb.append('|');
        if (d_2 != null) {
            String payload = d_2.toString();
            try {
                // Base64 flag 0 wraps output every 76 characters, so the newlines are stripped to
                // keep the record on one line. On failure the error is logged and the field stays
                // empty, but the next '|' is still appended.
                payload = Base64.encodeToString(Data.a(f.substring(0, 16), payload), 0);
                if (payload.contains("\n")) {
                    payload = payload.replace("\n", "");
                }
                sb.append(payload);
            } catch (Throwable t) {
                cn.sharesdk.framework.utils.d.a().d(t);
            }
        }
        sb.append('|');
        if (!TextUtils.isEmpty(m)) {
            sb.append(m);
        }
        sb.append('|');
        if (!TextUtils.isEmpty(n)) {
            try {
                String e;
                e = Base64.encodeToString(Data.a(f.substring(0, 16), n), 0);
                if (!TextUtils.isEmpty(e) && e.contains("\n")) {
                    e = e.replace("\n", "");
                }
                sb.append(e);
            } catch (Throwable t) {
                cn.sharesdk.framework.utils.d.a().w(t);
            }
        }

        return sb.toString();
    }
}
