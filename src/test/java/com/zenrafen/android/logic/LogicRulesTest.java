/*
 * Exercises the program's beans and units directly, without screens: UpdateBean's save and load
 * through preferences, ADSplashBean's date and cache checks, VoteBean's parsing and colour
 * assignment, and SearchHistoryUnit's list per name. Each test builds JSON, runs it through
 * fillFromJson or parse and reads the bean's fields or methods; stored state is checked by loading
 * it again through a new call or a new instance.
 */
package com.zenrafen.android.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.zenrafen.android.logic.bean.ADSplashBean;
import com.zenrafen.android.logic.bean.UpdateBean;
import com.zenrafen.android.logic.bean.VoteBean;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.runtime.PreferenceHelper;
import org.lorralix.runtime.RT;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The rules that the update check, the splash ad, polls and search history rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogicRulesTest {

    /**
     * JSON for an update that asks for upgrading, varying only in version code and force flag.
     */
    private static JSONObject update(int lastVersionCode, boolean force) throws Exception {
        return new JSONObject().put("lastVersion", "2.0").put("lastVersionCode", lastVersionCode)
                .put("needUpgrade", true).put("isForceUpgrade", force).put("description", "新版本");
    }

    @Test
    public void updateIsKeptOnlyWhileNewerThanTheInstalledVersion() throws Exception {
        // the manifest's versionCode is 1
        UpdateBean.saveToPreferences(new UpdateBean().fillFromJson(update(2, true)));
        // Code 2 is above the installed 1, so loading returns the saved bean with its flags and
        // description.
        UpdateBean loaded = UpdateBean.loadFromPreferences();
        assertTrue(loaded.needUpgrade);
        assertTrue(loaded.forceUpgrade);
        assertEquals("新版本", loaded.description);

        UpdateBean.saveToPreferences(new UpdateBean().fillFromJson(update(1, false)));
        // Code 1 equals the installed version, so loading gives null and the entry is left as an
        // empty string rather than missing; a missing key would read as the default "x".
        assertNull(UpdateBean.loadFromPreferences());
        assertEquals("", PreferenceHelper.getInstance().getString("versionupdateinfo", "x"));
    }

    /**
     * An ad with a fixed id and outLink; only dates and icon vary between cases.
     */
    private static ADSplashBean ad(long start, long end, String icon) throws Exception {
        return new ADSplashBean().fillFromJson(new JSONObject().put("advertisementId", "9").put("icon", icon)
                .put("outLink", "topic/1").put("startDate", start).put("endDate", end));
    }

    @Test
    public void splashAdIsShownOnlyValidActiveUnexpiredAndCached() throws Exception {
        long now = System.currentTimeMillis();
        ADSplashBean running = ad(now + 60000, now - 60000, "http://h/a.png"); // reversed dates are swapped
        assertTrue(running.isValid() && running.isActive() && !running.isExpired());
        // Both dates in the past: not active, and expired.
        assertFalse(ad(now - 120000, now - 60000, "x").isActive());
        assertTrue(ad(now - 120000, now - 60000, "x").isExpired());
        // An empty icon makes the ad invalid even while its dates cover now.
        assertFalse(ad(now - 60000, now + 60000, "").isValid());

        // No cached copy exists yet at getCachePath.
        assertFalse(running.isCachedImageValid());
        File cached = new File(running.getCachePath());
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write("not an image".getBytes());
        }
        // A file that does not decode as an image fails the check and is deleted by it.
        assertFalse(running.isCachedImageValid());
        assertFalse("an undecodable copy is dropped", cached.exists());
        try (FileOutputStream out = new FileOutputStream(cached)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A 4x4 PNG decodes, so the same path now counts as valid; it lies under RT.cachePath.
        assertTrue(running.isCachedImageValid());
        assertTrue(cached.getPath().startsWith(RT.cachePath));
    }

    @Test
    public void pollOptionsGetDistinctColoursThatWrapAround() throws Exception {
        // Builds one option more than the colour array has entries, option i with id and vote
        // count i.
        int colours = RT.application.getResources().obtainTypedArray(
                com.zenrafen.android.R.array.article_portal_cell_color_array).length();
        JSONArray options = new JSONArray();
        for (int i = 0; i < colours + 1; i++) {
            options.put(new JSONObject().put("optionId", i).put("voteCount", i));
        }
        VoteBean vote = new VoteBean().parse(new JSONObject().put("voteId", 3).put("isClosed", true)
                .put("currentUser", new JSONObject().put("isVoted", true)).put("options", options));
        // isClosed gives isEnded, and currentUser.isVoted gives voted.
        assertTrue(vote.isEnded());
        assertTrue(vote.voted);
        HashSet<Integer> seen = new HashSet<>();
        // One option per colour gets a nonzero colour, all different; the extra option wraps to
        // option 0's colour, e.g. with 5 colours option 5 repeats option 0.
        for (int i = 0; i < colours; i++) {
            assertNotEquals(0, vote.options.get(i).color);
            seen.add(vote.options.get(i).color);
        }
        assertEquals(colours, seen.size());
        assertEquals(vote.options.get(0).color, vote.options.get(colours).color);
    }

    @Test
    public void searchHistoryMovesRepeatsToTheFrontKeepsTenAndSurvivesARestart() {
        SearchHistoryUnit history = new SearchHistoryUnit("SearchView");
        // Eleven padded keywords are stored trimmed and only the newest ten stay, so word1 drops
        // out and word11 leads.
        for (int i = 1; i <= 11; i++) {
            history.addKeyword(" word" + i + " ");
        }
        // A stored word added again moves to the front instead of appearing twice: word5, word11,
        // word10 down to word6, then word4 down to word2.
        history.addKeyword("word5");
        // An empty keyword is refused with false.
        assertFalse(history.addKeyword(""));
        // Removing word11 leaves nine; save writes them, a new unit of the same name reads them
        // back in order, and another name has none.
        history.removeKeyword("word11");
        history.save();

        assertEquals(Arrays.asList("word5", "word10", "word9", "word8", "word7", "word6", "word4", "word3", "word2"),
                new SearchHistoryUnit("SearchView").getKeywords());
        assertTrue(new SearchHistoryUnit("other").getKeywords().isEmpty());
    }
}
