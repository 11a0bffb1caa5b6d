/*
 * Defines the built-in unit kinds as enum constants, each holding a building flag, layer, price,
 * build speed, health, move speed and any upgrade prices. setupAll has to run before findByName or
 * getBuildList can work: it fills every kind's build lists, replaces allKinds with the built-in
 * kinds, then calls BaseUnit2.rebuildPrototypes. createUnit switches on the constant to pick a
 * dedicated building or air class and sends every other kind to LandUnit. setup loads art only for
 * those nine dedicated classes. Display names and descriptions come from string keys built from
 * the constant name.
 */
package com.prideto.rts.entity;

import com.prideto.rts.buildings.AirFactory;
import com.prideto.rts.buildings.CommandCenter;
import com.prideto.rts.buildings.ExperimentalLandFactory;
import com.prideto.rts.buildings.Extractor;
import com.prideto.rts.buildings.Fabricator;
import com.prideto.rts.buildings.RepairBay;
import com.prideto.rts.buildings.SeaFactory;
import com.prideto.rts.buildings.SupplyDepot;
import com.prideto.rts.game.entity.air.AirShip;
import com.prideto.rts.game.units.land.LandUnit;
import com.prideto.rts.util.text.Strings;

import java.util.ArrayList;

/**
 * The built-in unit kinds: price, build speed, health, layer and move speed of each, its class,
 * its art and its build lists by tech level.
 */
public enum UnitKind implements Owner {
    /**
     * The arguments are building, layer, price, build speed, health and move speed, then any
     * upgrade prices. The buildings here pass 0 for both health and move speed.
     */
    commandCenter(true, Layer.NONE, 6000, 0.0005F, 0, 0),
    airFactory(true, Layer.NONE, 1200, 0.001F, 0, 0),
    seaFactory(true, Layer.WATER, 1200, 0.001F, 0, 0),
    experimentalLandFactory(true, Layer.NONE, 3000, 0.0006F, 0, 0),
    /**
     * Trailing values become upgradePrices: fabricator's 1200 is its level 2 price, and
     * extractor's 800 and 2000 are its level 2 and level 3 prices.
     */
    fabricator(true, Layer.NONE, 700, 0.002F, 0, 0, 1200),
    extractor(true, Layer.NONE, 500, 0.002F, 0, 0, 800, 2000),
    repairbay(true, Layer.NONE, 800, 0.0015F, 0, 0),
    supplyDepot(true, Layer.NONE, 400, 0.002F, 0, 0),
    airShip(false, Layer.AIR, 500, 0.003F, 250, 2.6F),
    builder(false, Layer.LAND, 300, 0.004F, 250, 0.8F),
    helicopter(false, Layer.AIR, 600, 0.003F, 300, 2.0F),
    dropship(false, Layer.AIR, 800, 0.002F, 500, 1.6F),
    gunShip(false, Layer.AIR, 1000, 0.002F, 600, 1.5F),
    amphibiousJet(false, Layer.AIR, 1200, 0.002F, 400, 2.4F),
    builderShip(false, Layer.WATER, 500, 0.003F, 400, 0.8F),
    gunBoat(false, Layer.WATER, 400, 0.004F, 350, 1.4F),
    missileShip(false, Layer.WATER, 900, 0.002F, 500, 1.0F),
    hovercraft(false, Layer.HOVER, 600, 0.003F, 300, 1.6F),
    battleShip(false, Layer.WATER, 2000, 0.001F, 1500, 0.6F),
    attackSubmarine(false, Layer.WATER, 1100, 0.002F, 600, 1.0F),
    mammothTank(false, Layer.LAND, 2500, 0.001F, 2000, 0.5F),
    experimentalTank(false, Layer.LAND, 4000, 0.0007F, 3500, 0.4F),
    experimentalHoverTank(false, Layer.HOVER, 4000, 0.0007F, 3000, 0.6F);

    /** Every kind in play: these, then the active custom units. */
    public static ArrayList allKinds = new ArrayList();

    final boolean building;
    final Layer layer;
    final int price;
    final float buildSpeed;
    public final int health;
    public final float moveSpeed;
    /** Prices of the upgrades to tech level 2 and 3. */
    final int[] upgradePrices;
    /**
     * Null until initBuildLists runs; the index is the tech level minus one.
     */
    BuildList[] buildLists;

    /**
     * Through the varargs, a kind given no trailing values gets an empty upgradePrices array.
     */
    UnitKind(boolean building, Layer layer, int price, float buildSpeed, int health, float moveSpeed, int... upgradePrices) {
        this.building = building;
        this.layer = layer;
        this.price = price;
        this.buildSpeed = buildSpeed;
        this.health = health;
        this.moveSpeed = moveSpeed;
        this.upgradePrices = upgradePrices;
    }

    /** Loads the art of this kind's class. */
    public void setup() {
        // Kinds without a case load no art here.
        switch (this) {
            case commandCenter: CommandCenter.loadImages(); break;
            case airFactory: AirFactory.loadImages(); break;
            case seaFactory: SeaFactory.loadImages(); break;
            case experimentalLandFactory: ExperimentalLandFactory.loadImages(); break;
            case fabricator: Fabricator.loadImages(); break;
            case extractor: Extractor.loadImages(); break;
            case repairbay: RepairBay.loadImages(); break;
            case supplyDepot: SupplyDepot.loadImages(); break;
            case airShip: AirShip.loadImages(); break;
            default: break;
        }
    }

    /** Fills the kind list and every kind's build lists, then makes the prototypes. */
    public static void setupAll() {
        // A fresh list is built and then assigned, so allKinds is replaced and any entries added
        // to it earlier are dropped.
        ArrayList kinds = new ArrayList();
        for (UnitKind kind : values()) {
            kind.initBuildLists();
            kinds.add(kind);
        }
        allKinds = kinds;
        // Runs last, after every kind has its build lists and allKinds is filled.
        BaseUnit2.rebuildPrototypes();
    }

    public BaseUnit2 createUnit(boolean isPrototype) {
        switch (this) {
            case commandCenter: return new CommandCenter(isPrototype);
            case airFactory: return new AirFactory(isPrototype);
            case seaFactory: return new SeaFactory(isPrototype);
            case experimentalLandFactory: return new ExperimentalLandFactory(isPrototype);
            case fabricator: return new Fabricator(isPrototype);
            case extractor: return new Extractor(isPrototype);
            case repairbay: return new RepairBay(isPrototype);
            case supplyDepot: return new SupplyDepot(isPrototype);
            case airShip: return new AirShip(isPrototype);
            // Every kind without its own class, water and air kinds such as gunBoat or helicopter
            // included, becomes a LandUnit that carries this kind.
            default: return new LandUnit(isPrototype, this);
        }
    }

    @Override
    public BaseUnit2 createUnit() {
        return createUnit(false);
    }

    /** The kind in play with this name, built-in or custom, in any case; null when none. */
    public static Owner findByName(String name) {
        for (Object kind : allKinds) {
            // The first match wins, and setupAll puts the built-in kinds first. A null name
            // matches nothing, because equalsIgnoreCase returns false for null.
            if (((Owner) kind).getUnitName().equalsIgnoreCase(name)) {
                return (Owner) kind;
            }
        }
        return null;
    }

    /** The built-in options of each tech level; custom units that name this kind are added later. */
    @Override
    public void initBuildLists() {
        // Each call replaces all three lists, so options added to them before are lost.
        buildLists = new BuildList[3];
        for (int level = 1; level <= 3; level++) {
            BuildList list = new BuildList();
            switch (this) {
                case commandCenter: CommandCenter.addBuildOptions(list.items); break;
                // Only airFactory's options depend on the level. The other three factories get the
                // same options at every level, and all other kinds get empty lists.
                case airFactory: AirFactory.addBuildOptions(list.items, level); break;
                case seaFactory: SeaFactory.addBuildOptions(list.items); break;
                case experimentalLandFactory: ExperimentalLandFactory.addBuildOptions(list.items); break;
                default: break;
            }
            buildLists[level - 1] = list;
        }
    }

    @Override
    public ArrayList getBuildList(int techLevel) {
        // Level 1 reads index 0; techLevel must be 1 to 3 and initBuildLists must have run.
        return buildLists[techLevel - 1].items;
    }

    @Override
    public String getUnitName() {
        return name();
    }

    @Override
    public String getInternalName() {
        return name();
    }

    @Override
    public String getDisplayName() {
        // The key for airFactory, for example, is "units.airFactory.name", with the constant name
        // passed as the second argument.
        return Strings.get("units." + name() + ".name", name());
    }

    @Override
    public String getDescription() {
        return Strings.get("units." + name() + ".description", name());
    }

    @Override
    public int getPrice() {
        return price;
    }

    @Override
    public int getPrice(int techLevel) {
        // Worked through for extractor: level 1 gives 500, level 2 gives upgradePrices[0] = 800
        // and level 3 gives 2000. Level 0 or below also gives the base price.
        return techLevel <= 1 ? price : upgradePrices[techLevel - 2];
    }

    @Override
    public float getBuildSpeed() {
        return buildSpeed;
    }

    @Override
    public int getTechLevel() {
        // Every built-in kind reports level 1, so getStat returns 1 for any type other than 0.
        return 1;
    }

    @Override
    public boolean isBuilding() {
        return building;
    }

    @Override
    public boolean isAvailableInDemo() {
        return true;
    }

    @Override
    public boolean isUsedAsBuilder() {
        // Only these two constants act as builders.
        return this == builder || this == builderShip;
    }

    @Override
    public boolean isPlaceOnlyOnResPool() {
        return this == extractor;
    }

    @Override
    public Layer getMovementType() {
        return layer;
    }
}
