// Stands in for the ads SDK, which is not served.
package com.google.android.gms.internal.ads;

import android.media.MediaPlayer;

/**
 * A video: L gives it its player, J its listener, which may be null.
 */
public class wo0 {

    public interface Listener {
        void d();
    }

    public MediaPlayer player;
    public Listener listener;

    static void L(wo0 video, MediaPlayer player) {
        video.player = player;
    }

    static Listener J(wo0 video) {
        return video.listener;
    }
}
