/*
 * A Runnable that holds a wo0 and a MediaPlayer. When run, it passes both to wo0.L, then calls d()
 * on the result of wo0.J if that result is not null.
 */
package com.google.android.gms.internal.ads;

import android.media.MediaPlayer;

final class oo0 implements Runnable {
    final wo0 q;
    final MediaPlayer p;
    oo0(wo0 video, MediaPlayer player) {
        this.q = video;
        this.p = player;
    }
    @Override
    public final void run() {
        wo0.L(this.q, this.p);
        if (wo0.J(this.q) != null) {
            wo0.J(this.q).d();
        }
    }
}
