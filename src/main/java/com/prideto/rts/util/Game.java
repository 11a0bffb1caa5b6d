/*
 * Holds the single running game and drives it. The constructor registers itself as the static
 * instance and resets the shared unit registries, teams and loaded custom units, so it must run
 * before anything calls getInstance. GameView calls update and then draw each frame. Update places
 * spawn requests first, then steps units, shots and particles and counts the tick. Draw paints the
 * map, the units sorted by draw layer, beams, shots, particles and minimap icons. Save and load
 * handle one stream in the same order: version, custom units, teams, unit names and ids, then each
 * unit's state and moving flag, then the tick.
 */
package com.prideto.rts.util;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.widget.Toast;

import com.prideto.rts.entity.BaseUnit;
import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.entity.Owner;
import com.prideto.rts.entity.UnitKind;
import com.prideto.rts.game.DamageSource;
import com.prideto.rts.game.ImageUtil;
import com.prideto.rts.game.entity.systems.RepairSystem;
import com.prideto.rts.game.map.CollisionMap;
import com.prideto.rts.game.map.GameMap;
import com.prideto.rts.game.map.Terrain;
import com.prideto.rts.units.transport.CustomUnit;
import com.prideto.rts.units.transport.UnitLoadException;
import com.prideto.rts.util.effects.Effects;
import com.prideto.rts.util.graphics.Renderer;
import com.prideto.rts.util.io.Config;
import com.prideto.rts.util.io.SaveReader;
import com.prideto.rts.util.particles.Particles;
import com.prideto.rts.util.render.Loader;
import com.prideto.rts.util.world.UnitRegistry;
import com.prideto.rts.util.world.World;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;

/**
 * The running game: the map, the teams, the units and everything drawn with them. One instance
 * at a time, reached through getInstance.
 */
public final strictfp class Game {

    /** 34: whether each unit is moving follows its state. */
    public static final int SAVE_VERSION = 34;
    /**
     * Set by the constructor, so the Game built most recently is the one getInstance returns.
     */
    static Game instance;
    public static boolean profilingEnabled = false;

    public final Activity activity;
    public final Loader loader;
    public final Renderer renderer = new Renderer();
    public final Particles particles = new Particles();
    public final Effects effects = new Effects();
    public final World world = new World();
    public final Settings settings = new Settings();
    public final Network network = new Network();
    public final UnitSpawner spawner = new UnitSpawner();
    public final UnitCleanup unitCleanup = new UnitCleanup();
    public final UnitRegistry deadUnits = new UnitRegistry();
    public final ArrayList<DamageSource> projectiles = new ArrayList<DamageSource>();
    public final Profiler profiler;
    public GameMap map;
    public Terrain terrain;
    public CollisionMap collision;
    public ImageUtil playerTeam;
    public GameView gameView;
    public float cameraX;
    public float cameraY;
    /**
     * Scales the canvas in draw and divides the canvas size to give viewRect, so it must not be 0.
     */
    public float zoom = 1;
    /** The visible part of the world, on screen. */
    public final RectF viewRect = new RectF();
    public float selectionRadius = 4;
    /**
     * Counts update calls, and is saved and restored with the game.
     */
    public int tick;
    public String lastError;

    public Game(Activity activity) {
        // Registered as the static instance before the loader and profiler are built.
        instance = this;
        this.activity = activity;
        this.loader = new Loader(activity.getAssets());
        this.profiler = new Profiler(this);
        // Fresh registries, an empty team list and no loaded custom units, so nothing from a
        // previous Game carries over.
        BaseUnit2.allUnits = new UnitRegistry();
        BaseUnit2.activeUnits = new UnitRegistry();
        ImageUtil.teams.clear();
        CustomUnit.loadedUnits = new ArrayList();
    }

    public static Game getInstance() {
        return instance;
    }

    public static void log(String tag, String message) {
        // Prints "tag: message" to standard output. The three helpers below only choose the tag.
        System.out.println(tag + ": " + message);
    }

    public static void log(String message) {
        log("Game", message);
    }

    public static void debug(String message) {
        log("Debug", message);
    }

    public static void logError(String message) {
        log("Error", message);
    }

    /**
     * The names in an asset folder, none when it is missing. Without recursive, an entry listed
     * with its path below the folder counts once, by its first part.
     */
    public static String[] listAssets(String folder, boolean recursive) {
        String[] names;
        try {
            // Reads assets through the static instance, so a Game must exist first. A failed or
            // null listing gives an empty array.
            names = instance.activity.getAssets().list(folder);
        } catch (IOException e) {
            return new String[0];
        }
        if (names == null) {
            return new String[0];
        }
        LinkedHashSet<String> children = new LinkedHashSet<String>();
        for (String name : names) {
            // With recursive false, "units/tank.ini" is added as "units". The LinkedHashSet keeps
            // first-seen order and drops repeats, so "units/a" and "units/b" give a single
            // "units".
            children.add(recursive || name.indexOf('/') == -1 ? name : name.substring(0, name.indexOf('/')));
        }
        return children.toArray(new String[0]);
    }

    /** Shows an error to the player. */
    public void showError(String message) {
        lastError = message;
        logError(message);
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /** A blank map of the given size in tiles, with its terrain and collision grids. */
    public void newMap(int width, int height) {
        map = new GameMap(width, height);
        terrain = new Terrain(width, height);
        collision = new CollisionMap(width, height);
        map.hasTerrain = true;
    }

    public void update(float delta) {
        profiler.start(ProfileSection.update);
        // Spawns are placed before the unit snapshot below is taken.
        processSpawns();
        // The loop walks a copy, so the registry can change while it runs. Units already removed
        // this tick fail the contains check and are skipped.
        BaseUnit2[] units = Arrays.copyOf(BaseUnit2.allUnits.toArray(), BaseUnit2.allUnits.size());
        for (BaseUnit2 unit : units) {
            if (!BaseUnit2.allUnits.contains(unit) || !unit.canUpdate(delta)) {
                continue;
            }
            unit.update(delta);
            unit.updateDamageEffects(delta);
            ((BaseUnit) unit).updateLater(delta);
            // onTick runs only for finished, living units, after the unit's update and its later
            // update.
            if (unit.isBuilt() && !unit.dead) {
                unit.onTick();
            }
        }
        // Walks backward so that removing a finished shot does not shift the shots still to be
        // visited.
        for (int i = projectiles.size() - 1; i >= 0; i--) {
            DamageSource shot = projectiles.get(i);
            shot.update(delta);
            if (shot.done) {
                projectiles.remove(shot);
            }
        }
        particles.update(delta);
        tick++;
        profiler.stop(ProfileSection.update);
    }

    /** Makes the units the spawner asked for; the requests made while online wait until offline. */
    void processSpawns() {
        // While online, deferred requests stay queued. Once offline, they join this round's
        // requests.
        if (!network.online) {
            spawner.units.addAll(spawner.deferredUnits);
            spawner.deferredUnits.clear();
        }
        for (Object entry : spawner.units) {
            SpawnRequest request = (SpawnRequest) entry;
            // Each request becomes a unit of its kind, is given its team and position, and is
            // entered into the collision grid.
            BaseUnit2 unit = request.type.createUnit();
            unit.setTeam(request.team);
            unit.posX = request.x;
            unit.posY = request.y;
            collision.updateUnit(unit);
            log("Spawner", "placed " + request.type.getUnitName() + " for team " + request.team.id + " at " + (int) request.x + "," + (int) request.y);
        }
        // Cleared after the loop, so each request is placed once.
        spawner.units.clear();
    }

    /** Draws the map, then every unit through its own hooks (images under the body first), then shots and particles. */
    public void draw(Canvas canvas, float delta) {
        profiler.start(ProfileSection.draw);
        renderer.canvas = canvas;
        // viewRect is in world units: with zoom 2 on an 800 by 480 canvas it spans 400 by 240.
        viewRect.set(0, 0, canvas.getWidth() / zoom, canvas.getHeight() / zoom);
        canvas.drawColor(Color.BLACK);
        // Saved first, so the restore at the end undoes the zoom applied next.
        renderer.save();
        applyZoom();
        map.draw(this);
        ArrayList<BaseUnit> units = new ArrayList<BaseUnit>();
        BaseUnit2[] all = BaseUnit2.allUnits.toArray();
        for (int i = 0, n = BaseUnit2.allUnits.size(); i < n; i++) {
            // Units whose builder is set are not drawn. CargoHelper.deploy clears the builder when
            // it sets a unit down.
            if (all[i].builder == null) {
                units.add((BaseUnit) all[i]);
            }
        }
        // Sorted by pose, the draw layer, so lower layers are painted first. The sort is stable,
        // so units on one layer keep their registry order.
        units.sort(Comparator.comparingInt(unit -> unit.pose));
        for (BaseUnit unit : units) {
            unit.updateAnimation(delta);
            unit.drawOverlay(delta);
            unit.draw(delta);
            unit.drawEffects(delta);
            unit.updateEffects(delta);
            unit.drawRallyPoint(delta);
        }
        // A second pass, so the selection marks and health bars of every unit lie above all unit
        // bodies.
        for (BaseUnit unit : units) {
            unit.drawSelection(delta);
            unit.drawHealthBars(delta);
        }
        RepairSystem.drawBeams(this);
        for (DamageSource shot : projectiles) {
            shot.draw(this);
        }
        particles.draw(this);
        // Minimap icons are drawn last, over shots and particles.
        for (BaseUnit unit : units) {
            unit.drawMiniIcon();
        }
        renderer.restore();
        profiler.stop(ProfileSection.draw);
    }

    public void applyZoom() {
        renderer.scale(zoom, zoom);
    }

    public void resetZoom() {
        // Undoes applyZoom by scaling by its inverse.
        renderer.scale(1 / zoom, 1 / zoom);
    }

    /** Destroys every unit and shot, leaving the map and teams. */
    public void clearUnits() {
        // Iterates a copy, so the registry can change while each onDestroy runs.
        BaseUnit2[] units = Arrays.copyOf(BaseUnit2.allUnits.toArray(), BaseUnit2.allUnits.size());
        for (BaseUnit2 unit : units) {
            unit.onDestroy();
        }
        deadUnits.clear();
        projectiles.clear();
    }

    /** Writes the version, the active custom units, the teams, then each unit's kind and state. */
    public void save(OutputStream out) throws IOException {
        Config config = new Config(out);
        config.writeInt(SAVE_VERSION);
        // Custom units follow the version directly, which is where load reads them.
        CustomUnit.save(config);
        config.beginSection("teams", false);
        config.writeInt(ImageUtil.teams.size());
        for (ImageUtil team : ImageUtil.teams) {
            config.writeInt(team.id);
            config.writeInt(team.getIndex());
            config.writeInt(team.credits);
            config.writeInt(team.alliance);
        }
        config.writeTeam(playerTeam);
        config.endSection("teams");
        config.beginSection("units", false);
        BaseUnit2[] units = Arrays.copyOf(BaseUnit2.allUnits.toArray(), BaseUnit2.allUnits.size());
        // Every name and id is written before any state, so load can create every unit and map its
        // id before reading a state.
        config.writeInt(units.length);
        for (BaseUnit2 unit : units) {
            config.writeString(unit.unitType.getUnitName());
            config.writeInt(unit.objectId);
        }
        for (BaseUnit2 unit : units) {
            unit.writeState(config);
            // The moving flag follows each unit's state, and load reads it only from version 34
            // on.
            config.writeBoolean(((BaseUnit) unit).moving);
        }
        config.endSection("units");
        config.writeInt(tick);
        config.flush();
    }

    /**
     * Replaces the units and teams with those of the save. The custom units the save needs are
     * checked first, so a refused save leaves the game as it was.
     */
    public void load(InputStream in) throws IOException, UnitLoadException {
        SaveReader reader = new SaveReader(in);
        // The version is read first and kept on the reader, where the later steps check it.
        reader.version = reader.stream.readInt();
        // Custom units are checked before clearUnits, so a UnitLoadException is thrown while the
        // current units still exist.
        CustomUnit.load(reader);
        clearUnits();
        reader.beginSection("teams", false);
        ImageUtil.teams.clear();
        // Reads the team count, then for each team its id, colour index, credits and alliance, in
        // the order save writes them.
        for (int i = reader.stream.readInt(); i > 0; i--) {
            ImageUtil team = new ImageUtil(reader.stream.readInt(), reader.stream.readInt());
            team.credits = reader.stream.readInt();
            team.alliance = reader.stream.readInt();
        }
        playerTeam = reader.readTeam();
        reader.endSection("teams");
        reader.beginSection("units", false);
        BaseUnit2[] units = new BaseUnit2[reader.stream.readInt()];
        for (int i = 0; i < units.length; i++) {
            String name = reader.stream.readUTF();
            Owner kind = UnitKind.findByName(name);
            // A name with no matching kind ends the load with an IOException.
            if (kind == null) {
                throw new IOException("Unknown unit kind in save:" + name);
            }
            units[i] = kind.createUnit();
            // Maps the saved objectId to the new unit, for lookups while the states are read.
            reader.units.put(reader.stream.readInt(), units[i]);
        }
        for (BaseUnit2 unit : units) {
            unit.readState(reader);
            // Saves before version 34 have no moving flag, so units keep the moving value they
            // were created with.
            if (reader.version >= 34) {
                ((BaseUnit) unit).moving = reader.stream.readBoolean();
            }
        }
        reader.endSection("units");
        tick = reader.stream.readInt();
        // Only after every state is read is each unit refreshed and entered into the collision
        // grid at its loaded position.
        for (BaseUnit2 unit : units) {
            ((BaseUnit) unit).refresh();
            collision.updateUnit(unit);
        }
    }
}
