package com.prideto.rts;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetManager;
import android.os.Looper;

import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.entity.Owner;
import com.prideto.rts.game.ImageUtil;
import com.prideto.rts.util.Game;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test helper: starts the game as Android does, with the units of src/test/assets added to the
 * app's assets, and finds and places units in it.
 */
public final class Started {

    /** The game's activity, seeing the test assets beside the app's own. */
    public static class TestActivity extends GameActivity {
        /** The packages whose assets it sees; a test may put its own in. */
        static String[] apks = {"target/resources.apk", "target/test-assets.apk"};
        AssetManager assets;

        @Override
        public AssetManager getAssets() {
            if (assets == null) {
                assets = ReflectionHelpers.callConstructor(AssetManager.class);
                for (String apk : apks) {
                    ReflectionHelpers.callInstanceMethod(assets, "addAssetPath", ClassParameter.from(String.class, apk));
                }
            }
            return assets;
        }
    }

    /** Starts the game and runs its first frame, which places the starting units. */
    public static GameActivity start() {
        GameActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        activity.view.stop();
        return activity;
    }

    /** Updates the game the given number of times by delta. */
    public static void run(Game game, int updates, float delta) {
        for (int i = 0; i < updates; i++) {
            game.update(delta);
        }
    }

    /** The first live unit of the kind on the team. */
    public static BaseUnit2 find(Owner kind, ImageUtil team) {
        BaseUnit2[] units = BaseUnit2.activeUnits.toArray();
        for (int i = 0; i < BaseUnit2.activeUnits.size(); i++) {
            if (units[i].unitType == kind && units[i].team == team) {
                return units[i];
            }
        }
        return null;
    }

    /** Counts the live units of the kind on the team. */
    public static int count(Owner kind, ImageUtil team) {
        int count = 0;
        BaseUnit2[] units = BaseUnit2.activeUnits.toArray();
        for (int i = 0; i < BaseUnit2.activeUnits.size(); i++) {
            if (units[i].unitType == kind && units[i].team == team) {
                count++;
            }
        }
        return count;
    }

    /** Makes a unit of the kind for the team at the point, as the spawner does. */
    public static BaseUnit2 spawn(Owner kind, ImageUtil team, float x, float y) {
        BaseUnit2 unit = kind.createUnit();
        unit.setTeam(team);
        unit.posX = x;
        unit.posY = y;
        Game.getInstance().collision.updateUnit(unit);
        return unit;
    }

    public static ImageUtil enemy() {
        return ImageUtil.findById(1);
    }
}
