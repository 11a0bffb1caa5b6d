package com.prideto.rts;

import android.app.Activity;
import android.os.Bundle;

import com.prideto.rts.buildings.BaseBuilding;
import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.entity.Owner;
import com.prideto.rts.entity.UnitKind;
import com.prideto.rts.game.ImageUtil;
import com.prideto.rts.units.transport.CustomUnit;
import com.prideto.rts.units.transport.UnitLoadException;
import com.prideto.rts.util.Game;
import com.prideto.rts.util.GameView;
import com.prideto.rts.util.SpawnRequest;
import com.prideto.rts.util.text.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: makes the game, loads its texts, art and custom units, then continues the saved game
 * or sets up a new one, and shows it. The running game is saved whenever the activity pauses.
 */
public class GameActivity extends Activity {

    public static final String SAVE_FILE = "save.dat";

    public Game game;
    public GameView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        game = new Game(this);
        try {
            Strings.load(getAssets().open("strings.properties"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        BaseUnit2.loadAllResources();
        try {
            CustomUnit.loadUnits();
        } catch (RuntimeException e) {
            // The error has been shown to the player. The units read before a bad file stay usable
            // when their build lists can be made; lists that failed are not tried again, and then
            // the game starts without custom units.
            try {
                if (CustomUnit.activeUnits.equals(CustomUnit.loadedUnits)) {
                    throw e;
                }
                CustomUnit.useAllLoaded();
            } catch (RuntimeException listsFailed) {
                CustomUnit.loadedUnits.clear();
                CustomUnit.useAllLoaded();
            }
        }
        Game.log("Start", CustomUnit.activeUnits.size() + " custom units loaded");
        makeMap();
        if (!loadSave()) {
            startScene();
        }
        view = new GameView(this, game);
        setContentView(view);
    }

    /** 40 by 24 tiles: land with a few resource tiles and rocks, water along the right side. */
    void makeMap() {
        game.newMap(40, 24);
        for (int x = 32; x < 40; x++) {
            for (int y = 0; y < 24; y++) {
                game.map.tiles[x][y].water = true;
                game.terrain.tileTypes[x][y] = 5;
            }
        }
        int[][] resources = {{9, 10}, {9, 11}, {21, 14}, {22, 14}};
        for (int[] cell : resources) {
            game.map.tiles[cell[0]][cell[1]].resourcePool = true;
        }
        game.terrain.tileTypes[20][8] = 10;
        game.terrain.tileTypes[21][8] = 10;
    }

    /** The player's base of one building of each kind and an air ship; the enemy's command center. */
    void startScene() {
        game.clearUnits();
        ImageUtil.teams.clear();
        ImageUtil player = new ImageUtil(0, 0);
        ImageUtil enemy = new ImageUtil(1, 1);
        player.credits = 5000;
        enemy.credits = 5000;
        game.playerTeam = player;
        place(player, UnitKind.commandCenter, 4, 4);
        place(player, UnitKind.airFactory, 9, 4);
        place(player, UnitKind.experimentalLandFactory, 15, 4);
        place(player, UnitKind.seaFactory, 35, 6);
        place(player, UnitKind.fabricator, 4, 10);
        place(player, UnitKind.extractor, 9, 10);
        place(player, UnitKind.repairbay, 13, 10);
        place(player, UnitKind.supplyDepot, 17, 10);
        place(player, UnitKind.airShip, 12, 16);
        place(enemy, UnitKind.commandCenter, 28, 20);
    }

    /** Asks the spawner for the kind at the centre of the tile when the placement rules allow it. */
    void place(ImageUtil team, Owner kind, int tileX, int tileY) {
        float x = tileX * game.map.tileWidth + game.map.tileHalfWidth;
        float y = tileY * game.map.tileHeight + game.map.tileHalfHeight;
        if (!BaseBuilding.tryPlace(kind, x, y)) {
            Game.log("Start", "cannot place " + kind.getUnitName() + " at " + tileX + "," + tileY);
            return;
        }
        SpawnRequest request = game.spawner.createUnitForTeam(team);
        request.type = kind;
        request.x = x;
        request.y = y;
    }

    /** Loads the save of the last pause; a refused save is shown and a new game starts. */
    boolean loadSave() {
        File file = new File(getFilesDir(), SAVE_FILE);
        if (!file.exists()) {
            return false;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            game.load(in);
            Game.log("Start", "continued the saved game");
            return true;
        } catch (IOException | UnitLoadException e) {
            game.showError("Could not load the saved game: " + e.getMessage());
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        view.start();
    }

    @Override
    protected void onPause() {
        view.stop();
        try (FileOutputStream out = new FileOutputStream(new File(getFilesDir(), SAVE_FILE))) {
            game.save(out);
        } catch (IOException e) {
            game.showError("Could not save the game: " + e.getMessage());
        }
        super.onPause();
    }
}
