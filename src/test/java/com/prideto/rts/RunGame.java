package com.prideto.rts;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Looper;

import com.prideto.rts.buildings.ProductionUnit;
import com.prideto.rts.entity.UnitKind;
import com.prideto.rts.util.Game;
import com.prideto.rts.util.GameView;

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
 * with the showcase below, and writes what the view drew to -Dpng (target/game.png).
 * -Dprofile=true turns profiling on.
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameView.FRAME_MILLIS));
        showcase(activity.game);
        for (int i = 1; i < frames; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameView.FRAME_MILLIS));
        }
        Game.log("Run", frames + " frames, tick " + activity.game.tick + ", player credits " + activity.game.playerTeam.credits);
        try (OutputStream out = new FileOutputStream(System.getProperty("png", "target/game.png"))) {
            activity.view.frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * What a player would have done by then: the command center selected, damaged and with a
     * rally point, the enemy's command center selected, and the supply depot half built.
     */
    static void showcase(Game game) {
        ProductionUnit center = (ProductionUnit) Started.find(UnitKind.commandCenter, game.playerTeam);
        center.selected = true;
        center.applyDamage(null, 1500, null);
        center.setRallyPoint(new PointF(center.posX + 100, center.posY + 180));
        Started.find(UnitKind.commandCenter, Started.enemy()).selected = true;
        Started.find(UnitKind.supplyDepot, game.playerTeam).buildProgress = 0.5F;
    }
}
