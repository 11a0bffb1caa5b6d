package com.prideto.rts.game;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.util.Game;
import com.prideto.rts.util.graphics.Image;

import java.util.ArrayList;

/**
 * A team: its id, colour, credits and fog, and the recolouring of images into the team colours.
 */
public final class ImageUtil {

    /** The team colours by colour index; the last one is used for units without a team. */
    public static final int[] COLORS = {
            Color.rgb(0, 200, 0), Color.rgb(220, 30, 30), Color.rgb(40, 90, 255), Color.rgb(240, 220, 30),
            Color.rgb(0, 220, 220), Color.rgb(255, 140, 0), Color.rgb(160, 60, 220), Color.rgb(150, 150, 150)};

    public static final ArrayList<ImageUtil> teams = new ArrayList<ImageUtil>();

    public int id;
    final int colorIndex;
    /** Teams with the same alliance are friends. */
    public int alliance;
    public int credits;
    /** Fog by map cell; 5 and above hides other teams' units. Null means no fog. */
    public int[][] fogGrid;

    public ImageUtil(int id, int colorIndex) {
        this.id = id;
        this.colorIndex = colorIndex;
        this.alliance = id;
        teams.add(this);
    }

    public static ImageUtil findById(int id) {
        for (ImageUtil team : teams) {
            if (team.id == id) {
                return team;
            }
        }
        return null;
    }

    /** Teams cache nothing about their units, so there is nothing to refresh. */
    public static void notifyUnitChanged(BaseUnit2 unit) {
    }

    public int getIndex() {
        return colorIndex;
    }

    public boolean isEnemy(ImageUtil other) {
        return other != null && other != this && other.alliance != alliance;
    }

    public boolean canAfford(int cost) {
        return credits >= cost;
    }

    /** For a selection: the cost once for each selected unit of this team. */
    public boolean canAffordAll(int cost) {
        int count = 0;
        BaseUnit2[] units = BaseUnit2.activeUnits.toArray();
        for (int i = 0, n = BaseUnit2.activeUnits.size(); i < n; i++) {
            if (units[i].selected && units[i].team == this) {
                count++;
            }
        }
        return credits >= cost * Math.max(1, count);
    }

    public void addCredits(int amount) {
        credits += amount;
    }

    /** Plays a team sound; only the player's team is heard. */
    public void playSound(int id) {
        Game game = Game.getInstance();
        if (game.playerTeam == this) {
            game.effects.play(id, 1.0F);
        }
    }

    public static Image[] createTeamImages(Image image) {
        return createTeamImages(image, TeamColorMode.pureGreen);
    }

    /** One copy of the image for each team colour, by colour index. */
    public static Image[] createTeamImages(Image image, TeamColorMode mode) {
        Image[] images = new Image[COLORS.length];
        if (image == null || image.bitmap == null) {
            return images;
        }
        for (int index = 0; index < COLORS.length; index++) {
            Bitmap bitmap = image.bitmap.copy(Bitmap.Config.ARGB_8888, true);
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = recolor(pixels[i], COLORS[index], mode);
            }
            bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            Image copy = new Image(bitmap, image.tag);
            copy.smooth = image.smooth;
            images[index] = copy;
        }
        return images;
    }

    static int recolor(int pixel, int teamColor, TeamColorMode mode) {
        int alpha = Color.alpha(pixel);
        if (alpha == 0) {
            return pixel;
        }
        if (mode == TeamColorMode.hueAdd) {
            float[] hsv = new float[3];
            float[] team = new float[3];
            Color.colorToHSV(pixel, hsv);
            Color.colorToHSV(teamColor, team);
            if (hsv[1] < 0.2F) {
                return pixel;
            }
            hsv[0] = (hsv[0] + team[0]) % 360;
            return Color.HSVToColor(alpha, hsv);
        }
        int green = Color.green(pixel);
        if (green < 200 || Color.red(pixel) > 80 || Color.blue(pixel) > 80) {
            return pixel;
        }
        float shade = green / 255F;
        return Color.argb(alpha, (int) (Color.red(teamColor) * shade), (int) (Color.green(teamColor) * shade), (int) (Color.blue(teamColor) * shade));
    }
}
