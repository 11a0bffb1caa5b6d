/*
 * Gives each sprite PNG under the sprites asset folder a constant whose name is the file name
 * without folder or extension, so code refers to art by field rather than by literal path.
 */
package com.prideto.rts;

/**
 * Asset paths of the game's art.
 */
public final class Sprites {

    /**
     * Several kinds have a _dead variant and a _t2 variant, and the extractor also has a _t3
     * variant; a renamed or moved file needs its constant changed here too.
     */
    public static final String air_factory = "sprites/air_factory.png";
    public static final String air_factory_dead = "sprites/air_factory_dead.png";
    public static final String air_factory_t2 = "sprites/air_factory_t2.png";
    public static final String base = "sprites/base.png";
    public static final String base_dead = "sprites/base_dead.png";
    public static final String builder_active = "sprites/builder_active.png";
    public static final String builder_inactive = "sprites/builder_inactive.png";
    /**
     * The experimental factory has separate base and front images, and only the front has a _t2
     * variant.
     */
    public static final String experimental_unit_factory_base = "sprites/experimental_unit_factory_base.png";
    public static final String experimental_unit_factory_dead = "sprites/experimental_unit_factory_dead.png";
    public static final String experimental_unit_factory_front = "sprites/experimental_unit_factory_front.png";
    public static final String experimental_unit_factory_front_t2 = "sprites/experimental_unit_factory_front_t2.png";
    public static final String extractor = "sprites/extractor.png";
    public static final String extractor_dead = "sprites/extractor_dead.png";
    public static final String extractor_t2 = "sprites/extractor_t2.png";
    public static final String extractor_t3 = "sprites/extractor_t3.png";
    public static final String power = "sprites/power.png";
    public static final String power_dead = "sprites/power_dead.png";
    public static final String power_t2 = "sprites/power_t2.png";
    public static final String repair_bay = "sprites/repair_bay.png";
    public static final String repair_bay_dead = "sprites/repair_bay_dead.png";
    public static final String sea_factory = "sprites/sea_factory.png";
    public static final String sea_factory_dead = "sprites/sea_factory_dead.png";
    public static final String sea_factory_t2 = "sprites/sea_factory_t2.png";
    public static final String ship = "sprites/ship.png";
    public static final String ship_dead = "sprites/ship_dead.png";
    /**
     * The ship is the only kind here with its own shadow image.
     */
    public static final String ship_shadow = "sprites/ship_shadow.png";
    public static final String supply_depot = "sprites/supply_depot.png";
    public static final String supply_depot_dead = "sprites/supply_depot_dead.png";
    public static final String supply_depot_t2 = "sprites/supply_depot_t2.png";
    /**
     * One icon per unit category: air, building, land and water.
     */
    public static final String unit_icon_air = "sprites/unit_icon_air.png";
    public static final String unit_icon_building = "sprites/unit_icon_building.png";
    public static final String unit_icon_land = "sprites/unit_icon_land.png";
    public static final String unit_icon_water = "sprites/unit_icon_water.png";

    /**
     * The private constructor keeps the class from being instantiated, since it only holds
     * constants.
     */
    private Sprites() {
    }
}
