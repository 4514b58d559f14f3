/*
 * Builds two classes directly and checks them through their fields. One is an o00 built with a
 * message, a cause and two numbers; the other is an oo0 run against a wo0, with and without a
 * listener.
 */
package com.google.android.gms.internal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsInternalsTest {
    @Test
    public void errorKeepsItsCodeAndElapsedTime() {
        Throwable cause = new IllegalStateException("decoder");
        // The empty braces create an anonymous subclass. The two numbers land in p and q, while
        // the message and cause reach Throwable.
        o00 error = new o00("load failed", cause, 3, 1500L) { };
        assertEquals(3, error.p);
        assertEquals(1500L, error.q);
        assertEquals("load failed", error.getMessage());
        assertSame(cause, error.getCause());
    }

    @Test
    public void runnerHandsThePlayerOverBeforeTellingTheListener() {
        wo0 video = new wo0();
        MediaPlayer player = new MediaPlayer();
        List<MediaPlayer> seen = new ArrayList<>();
        // The listener records video.player at the moment it runs, so the list shows whether the
        // player was stored before the listener was called.
        video.listener = () -> seen.add(video.player);
        new oo0(video, player).run();
        assertEquals(List.of(player), seen);

        video.listener = null;
        // With no listener, the run still completes and stores the null player.
        new oo0(video, null).run();
        assertNull(video.player);
    }
}
