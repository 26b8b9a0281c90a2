/*
 * Plays a 60-second clip through AudioPlayer on Robolectric's media player and keeps what its
 * listener last received, checking position, duration and progress in thousandths of the duration.
 */
package com.zenrafen.android.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenrafen.android.logic.AudioPlayer;
import com.zenrafen.android.logic.bean.media.GbAudioBean;
import com.zenrafen.standin.StandInServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The audio player's progress, as its listeners get it. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    /**
     * Last values passed to the listener, read by the assertions after the main looper has idled.
     */
    private long current;
    private long total;
    private int process;

    @Test
    public void progressIsInThousandthsOfTheDuration() {
        GbAudioBean audio = new GbAudioBean();
        audio.url = StandInServer.get().baseUrl() + "files/breakfast-12.mp3";
        // Registers a 60000 ms duration for the clip's URL so the shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudioPlayer player = AudioPlayer.getInstance();
        player.addListener((state, currentPosition, totalDuration, p) -> {
            current = currentPosition;
            total = totalDuration;
            process = p;
        });
        player.play(audio);
        // Running 30.5 s and then pausing leaves position 30500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30500));
        player.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30500, current);
        assertEquals(60000, total);
        // 30500 * 1000 / 60000 = 508.3, reported as 508.
        assertEquals(508, process);

        player.start();
        // 40 s more runs past the remaining 29.5 s, so position stops at the 60000 duration and
        // progress at 1000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals(60000, current);
        assertEquals(1000, process);
    }
}
