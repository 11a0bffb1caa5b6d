package com.prideto.rts;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.prideto.rts.util.Game;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs the game as a person would here: starts GameActivity for -Dframes frames (300 by default)
 * and writes what the view drew to -Dpng (target/game.png). -Dprofile=true turns profiling on.
 * Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class RunGame {

    @Test
    public void run() throws Exception {
        Game.profilingEnabled = Boolean.getBoolean("profile");
        int frames = Integer.getInteger("frames", 300);
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        for (int i = 0; i < frames; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        Game.log("Run", frames + " frames, tick " + activity.game.tick + ", player credits " + activity.game.playerTeam.credits);
        try (OutputStream out = new FileOutputStream(System.getProperty("png", "target/game.png"))) {
            activity.view.frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
