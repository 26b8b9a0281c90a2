/*
 * Keeps the list of splash-screen ads: refresh() fetches it from the server, stores the raw JSON
 * array in preferences and starts a background thread that downloads each ad image not yet cached.
 * getSplashAd() reads the in-memory list, loading it from preferences on first use so a cold start
 * still has ads, and returns the first one that can be shown now. The field ads is shared by the
 * HTTP callback, the lazy loader and the lookup. Images go to a ".tmp" file first and are only
 * renamed onto the ad's cache path once the whole body has been written.
 */
package com.zenrafen.android.logic;

import com.zenrafen.android.logic.api.API_Serviceinfo;
import com.zenrafen.android.logic.bean.ADSplashBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.http.HttpParam;
import org.lorralix.http.HttpUtil;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.runtime.PreferenceHelper;
import org.lorralix.util.StringUtil;

/**
 * 开屏广告：从服务器取广告列表存到本地，提前把图片下载到缓存，开屏时取一个可以展示的
 */
public class ADSplashMgr {

    static final String TAG = "ADSplashMgr";
    /**
     * Preference key holding the last "data.list" JSON array from the server, as text.
     */
    static final String KEY_SPLASH_ADS = "ADSplashMgr_ads";

    private static ADSplashMgr instance;

    /**
     * Null until getAds() loads it from preferences or refresh() parses a fresh response; refresh
     * replaces it with a new list rather than changing it in place.
     */
    private ArrayList<ADSplashBean> ads;

    public static synchronized ADSplashMgr getInstance() {
        if (instance == null) {
            instance = new ADSplashMgr();
        }
        return instance;
    }

    private ADSplashMgr() {
    }

    /**
     * 刷新广告列表（data.list），保存并下载还没缓存的图片
     */
    public void refresh() {
        String url = API_Serviceinfo.baseUrl + "ad/getSplashList";
        HttpParam param = new HttpParam();
        // The request carries the user's auth parameters, so the server can answer per user.
        UserMgr.addAuthParam(param);
        HttpUtil.get(url, param, new JSONResponse() {
            @Override
            public void onResponse(JSONObject json, int code, String msg, boolean fromCache) {
                // A failed request leaves both the stored JSON and the in-memory list as they
                // were, so the previous ads keep showing.
                if (json == null || code != 0) {
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                JSONArray list = data == null ? null : data.optJSONArray("list");
                // A successful answer without data.list is stored as an empty array, which removes
                // every ad saved before.
                if (list == null) {
                    list = new JSONArray();
                }
                PreferenceHelper.getInstance().putString(KEY_SPLASH_ADS, list.toString());
                PreferenceHelper.getInstance().commit();
                ads = ADSplashBean.parseList(list);
                // The background thread gets its own copy of the list, so a later refresh that
                // reassigns ads does not touch the list being looped over.
                downloadImages(new ArrayList<ADSplashBean>(ads));
            }
        });
    }

    /**
     * 现在可以展示的广告（在投放时间内、图片已缓存），没有时返回null
     */
    public ADSplashBean getSplashAd() {
        // List order decides priority: the first ad passing all four checks wins, and later ones
        // are not looked at.
        for (ADSplashBean ad : getAds()) {
            if (ad.isValid() && ad.isActive() && !ad.isExpired() && ad.isCachedImageValid()) {
                return ad;
            }
        }
        return null;
    }

    private ArrayList<ADSplashBean> getAds() {
        if (ads == null) {
            ads = new ArrayList<ADSplashBean>();
            // Runs only while ads is null, so preferences are read at most once unless a refresh
            // has not happened yet.
            String saved = PreferenceHelper.getInstance().getString(KEY_SPLASH_ADS, "");
            if (!StringUtil.isEmpty(saved)) {
                try {
                    ads = ADSplashBean.parseList(new JSONArray(saved));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ads;
    }

    // 后台下载未过期广告的图片
    private void downloadImages(final ArrayList<ADSplashBean> list) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (ADSplashBean ad : list) {
                    // isActive() is not checked here, so images for ads whose showing time has not
                    // started yet are downloaded ahead; expired ads and ads whose cached image
                    // already passes the check are skipped.
                    if (ad.isValid() && !ad.isExpired() && !ad.isCachedImageValid()) {
                        download(ad.icon, ad.getCachePath());
                    }
                }
            }
        }, TAG).start();
    }

    static void download(String url, String path) {
        // The body is written to path + ".tmp", so a half-finished download never sits at the
        // cache path itself.
        File tmp = new File(path + ".tmp");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            try {
                // Any status other than 200 returns before a file is opened; the finally below
                // still disconnects.
                if (conn.getResponseCode() != 200) {
                    return;
                }
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(tmp);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    // read() returns -1 at the end of the stream, which ends the loop.
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                // The rename happens only after both streams are closed in the finally above, so
                // the file at path is always complete.
                tmp.renameTo(new File(path));
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            DLOG.warn(TAG, "download " + url + " failed: " + e);
            // Any I/O or network error drops the partial temp file, and the next refresh tries the
            // image again.
            tmp.delete();
        }
    }
}
