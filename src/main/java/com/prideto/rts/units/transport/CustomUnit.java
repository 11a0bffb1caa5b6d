/*
 * Defines custom unit types from INI asset files and keeps them in two shared static lists:
 * loadedUnits holds every type that parsed, and activeUnits holds the ones in play. Startup runs
 * loadUnits, which walks the unit folders, parses each file into loadedUnits, then activates all
 * of them. Loading a save instead activates the saved names whose checksums match. Any change to
 * activeUnits goes through refreshUnitLists, which republishes UnitKind.allKinds, rebuilds
 * prototypes, and then rebuilds the three tier build menus of every built-in and custom kind. Each
 * instance also acts as an Owner describing its type and creates TransportUnit instances of it.
 */
package com.prideto.rts.units.transport;

import android.content.res.AssetManager;

import com.prideto.rts.game.ImageUtil;
import com.prideto.rts.game.TeamColorMode;
import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.entity.BuildList;
import com.prideto.rts.entity.Layer;
import com.prideto.rts.entity.Owner;
import com.prideto.rts.entity.UnitKind;
import com.prideto.rts.game.entity.action.Action;
import com.prideto.rts.game.units.actions.QueuedBuildingAction;
import com.prideto.rts.game.entity.action.QueuedUnitAction;
import com.prideto.rts.game.units.actions.SetRallyAction;
import com.prideto.rts.game.entity.air.AirUnit;
import com.prideto.rts.buildings.BaseBuilding;
import com.prideto.rts.game.units.land.LandUnit;
import com.prideto.rts.game.units.types.CargoHelper;
import com.prideto.rts.game.units.land.UnitImages;
import com.prideto.rts.game.units.water.WaterUnit;
import com.prideto.rts.util.Game;
import com.prideto.rts.util.MathUtil;
import com.prideto.rts.util.graphics.Image;
import com.prideto.rts.util.io.IniReader;
import com.prideto.rts.util.io.NamedInputStream;
import com.prideto.rts.util.text.Strings;
import com.prideto.rts.util.io.Config;
import com.prideto.rts.util.io.SaveReader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * One instance describes one unit type read from an INI file. Lengths, ranges and speeds are
 * already multiplied by globalScale during parsing, so code reading these fields must not scale
 * them again.
 */
public final class CustomUnit implements Owner
{
   public static CustomUnit instance;
   /**
    * Every unit type that parsed without error, in folder listing order, including types that are
    * not active.
    */
   public static ArrayList loadedUnits = new ArrayList();
   /**
    * The unit types in play. load and useAllLoaded replace the whole list rather than editing it,
    * and each replacement is followed by refreshUnitLists.
    */
   public static ArrayList activeUnits = new ArrayList();
   /**
    * Number of frames laid side by side in the main image. Parsing rejects values below 1 because
    * frameWidth is the image width divided by this.
    */
   public int totalFrames;
   /**
    * Stays -1 unless the INI sets frame_width; any positive value replaces the width derived from
    * totalFrames.
    */
   public int configFrameWidth;
   public int configFrameHeight;
   /**
    * Frame size actually used. It is derived from the image and overridden by configFrameWidth or
    * configFrameHeight when those are positive.
    */
   public int frameWidth;
   public int frameHeight;
   public Image[] miniMapIcons;
   public int maxHp;
   public int maxShield;
   public boolean isBuilding;
   public boolean placeOnlyOnResPool;
   /**
    * Checksum of the INI file. load compares it with the checksum stored in a save to decide
    * whether a local type matches the saved one.
    */
   public int checksum;
   public Layer movementType;
   public String unitName;
   /**
    * Collision radius after globalScale; displayRadius defaults to the same unscaled value and is
    * then scaled the same way.
    */
   public int radius;
   public int displayRadius;
   public float maxTurnSpeed;
   public boolean canRepairBuildings;
   public boolean canRepairUnits;
   /**
    * Stays -1 when no nanoRange is given; only other values are scaled.
    */
   public int nanoRange;
   public float nanoRepairSpeed;
   public float nanoBuildSpeed;
   public float nanoFactorySpeed;
   public float selfRegenRate;
   public float selfBuildRate;
   public boolean dieOnConstruct;
   public Image image;
   public Image backImage;
   public Image wreckImage;
   public Image turretImage;
   public Image shadowImage;
   public Image[] teamImages;
   public Image[] turretTeamImages;
   public Image defaultImage;
   public float globalScale;
   public float imageScale;
   public float turretImageScale;
   public boolean smoothImage;
   public int imageOffsetX;
   public int imageOffsetY;
   public boolean moveIgnoringBody;
   /**
    * After parsing this holds at least one turret, because a default turret at the origin is added
    * when no turret sections are found.
    */
   public TurretConfig[] turrets;
   /**
    * Ten slots. Slot 0 is a built-in default, slots 1 to 8 come from projectile_N sections and
    * stay null when a section has no damage key, and parsing never fills slot 9.
    */
   public ProjectileConfig[] projectiles;
   public float maxAttackRange;
   public float shootDelay;
   public boolean isMelee;
   public boolean dieOnAttack;
   /**
    * Index into turrets of the slow-firing turret, or -1 when none qualifies.
    */
   public int rangedTurretIndex;
   public boolean canAttack;
   public TargetFilter canAttackFlyingUnits;
   public TargetFilter canAttackLandUnits;
   public TargetFilter canAttackUnderwaterUnits;
   public TargetFilter canAttackNotTouchingWaterUnits;
   public boolean isFixedFiring;
   public int softCollisionOnAll;
   public boolean isBio;
   public int mass;
   public int price;
   public float buildSpeed;
   public int techLevel;
   public int generationCredits;
   public int generationDelay;
   public boolean availableInDemo;
   public boolean canReclaimResources;
   public boolean useAsBuilder;
   public boolean canBuildUnits;
   public boolean disableUse;
   public int maxGlobal;
   public int maxEachBase;
   public float buildPriority;
   public float nonInBaseExtraPriority;
   public float nonGlobalExtraPriority;
   /**
    * When this is non-zero, initBuildLists puts the LOAD and UNLOAD actions first in every tier.
    */
   public int maxTransportingUnits;
   /**
    * BuildRequirement entries naming the kinds that can produce this unit; buildAbilityLists reads
    * them from the producer's side.
    */
   ArrayList builtFrom;
   /**
    * BuildOption entries for what this unit can produce, plus the special name setRally.
    */
   ArrayList canBuild;
   public boolean stayNeutral;
   public float resourceRate;
   public float shadowOffsetX;
   public float shadowOffsetY;
   public float moveSpeed;
   public float moveAccelerationSpeed;
   public float moveDecelerationSpeed;
   public boolean landOnGround;
   public float targetHeight;
   public float targetHeightDrift;
   public float turretSize;
   public float turretTurnSpeed;
   public float turnAcceleration;
   public boolean moveSlidingMode;
   public int moveSlidingDir;
   public float exitX;
   public float exitY;
   public boolean rotateWithDirection;
   public float animationDirectionUnits;
   public int animationDirectionStrideX;
   public int animationDirectionStrideY;
   public float animationDirectionStarting;
   public int animationMovingStart;
   public int animationMovingEnd;
   public float animationMovingSpeed;
   public int animationIdleStart;
   public int animationIdleEnd;
   public float animationIdleSpeed;
   public int animationAttackStart;
   public int animationAttackEnd;
   public float animationAttackSpeed;
   public float sightRange;
   public float speedMultiplier;
   public float turretRange;
   public boolean canAttackAir;
   public boolean canAttackGround;
   /**
    * cachedName and cachedDescription are filled lazily; the language indices start at -1 so the
    * first call always looks them up.
    */
   String cachedName;
   String cachedDescription;
   /**
    * Three tiers, where tier N is stored at index N-1. It stays null until initBuildLists runs.
    */
   BuildList[] buildLists;
   int cachedLanguageIndex;
   int cachedDescriptionLanguageIndex;
   
   /**
    * These defaults apply before parsing; parseUnitFile overwrites most of them, for example the
    * eight placeholder teamImages.
    */
   public CustomUnit()
   {
      totalFrames = 1;
      configFrameWidth = -1;
      configFrameHeight = -1;
      image = null;
      backImage = null;
      wreckImage = null;
      turretImage = null;
      shadowImage = null;
      teamImages = new Image[8];
      turretTeamImages = null;
      defaultImage = null;
      globalScale = 1.0F;
      imageScale = 1.0F;
      turretImageScale = 1.0F;
      buildSpeed = 0.001F;
      rangedTurretIndex = -1;
      maxTransportingUnits = 0;
      turrets = null;
      projectiles = new ProjectileConfig[10];
      builtFrom = new ArrayList();
      canBuild = new ArrayList();
      sightRange = 0.0F;
      speedMultiplier = 1.0F;
      turretRange = -1.0F;
      canAttackAir = true;
      canAttackGround = true;
      cachedLanguageIndex = -1;
      cachedDescriptionLanguageIndex = -1;
   }
   
   /**
    * Writes a zero int, the count of active units, then name, checksum and true for each unit.
    * load reads these fields in exactly this order, so the two methods must change together.
    */
   public static void save (Config config) throws IOException
   {
      config.beginSection("customUnits", false);
      
      config.writeInt(0);
      
      config.writeInt(activeUnits.size());
      Iterator iter = activeUnits.iterator();
      while (iter.hasNext())
      {
         CustomUnit unit = (CustomUnit)iter.next();
         config.writeString(unit.unitName);
         config.writeInt(unit.checksum);
         config.writeBoolean(true);
      }
      
      config.endSection("customUnits");
   }
   
   /**
    * Resolves each saved name to a loaded type with the same name and checksum. Any failure throws
    * before activeUnits is replaced, so the previous active list stays in place.
    */
   public static void load (SaveReader config) throws UnitLoadException, IOException
   {
      config.beginSection("customUnits", false);
      
      ArrayList newActiveUnits = new ArrayList();
      
      // Reads and discards the leading zero that save writes.
      config.stream.readInt();
      
      int activeUnitCount = config.stream.readInt();
      for (int i = 0; i < activeUnitCount; i++)
      {
         String name = config.stream.readUTF();
         int checksum = config.stream.readInt();
         // Reads and discards the true flag that save writes for each unit.
         config.stream.readBoolean();
         
         // Stays -1 when no loaded unit has the saved name at all, which selects the not-found
         // message over the mismatch message.
         int clientChecksum = -1;
         
         CustomUnit matching = null;
         Iterator iter = loadedUnits.iterator();
         while (iter.hasNext())
         {
            CustomUnit unit = (CustomUnit)iter.next();
            // The name match is case-sensitive. If several loaded units share the name, a checksum
            // match is kept even when another copy has a different checksum.
            if (name.equals(unit.unitName))
            {
               if (checksum == unit.checksum)
               {
                  matching = unit;
               }
               else
               {
                  clientChecksum = unit.checksum;
               }
            }
         }
         
         if (matching == null)
         {
            if (clientChecksum == -1)
            {
               throw new UnitLoadException("The server requires the unit:" + name + " that was not found", "");
            }
            else
            {
               // Example: the save holds tank with checksum 5 and the only local tank has checksum
               // 7, so matching stays null, clientChecksum is 7, and the message ends with "c:7
               // s:5".
               throw new UnitLoadException("Found unit:" + name + " but it does not match the server's copy", "checksum c:" + clientChecksum + " s:" + checksum);
            }
         }
         else
         {
            newActiveUnits.add(matching);
         }
      }
      
      activeUnits = newActiveUnits;
      refreshUnitLists();
      
      config.endSection("customUnits");
   }
   
   /**
    * Copies into a new list so that later replacement or editing of activeUnits never touches
    * loadedUnits.
    */
   public static void useAllLoaded()
   {
      ArrayList newActiveUnits = new ArrayList();
      Iterator iter = loadedUnits.iterator();
      while (iter.hasNext())
      {
         newActiveUnits.add(iter.next());
      }
      
      activeUnits = newActiveUnits;
      refreshUnitLists();
   }
   
   /**
    * Built-in kinds come first and custom units follow in active order. Prototypes are rebuilt
    * before the build menus, which are rebuilt from the new activeUnits.
    */
   private static void refreshUnitLists()
   {
      ArrayList allKinds = new ArrayList();
      
      for (UnitKind u1 : UnitKind.values())
      {
         allKinds.add(u1);
      }
      
      Iterator iter = activeUnits.iterator();
      while (iter.hasNext())
      {
         CustomUnit unit = (CustomUnit)iter.next();
         allKinds.add(unit);
      }
      
      UnitKind.allKinds = allKinds;
      
      BaseUnit2.rebuildPrototypes();
      
      rebuildAllAbilities();
   }
   
   /**
    * Rebuilds one kind's three tier lists. initBuildLists runs first so each rebuild starts from
    * fresh lists instead of adding to old ones. Entries come from three places: every active
    * custom unit that names this kind in builtFrom, then, for custom units, its own canBuild list,
    * and finally canBuildUnits is recomputed from the result.
    */
   private static void buildAbilityLists (Owner unitToFind)
   {
      try
      {
         unitToFind.initBuildLists();
         
         //Find units that can build it
         for (CustomUnit u1 : (ArrayList<CustomUnit>) activeUnits)
         {
            Iterator i5 = u1.builtFrom.iterator();
            while (i5.hasNext())
            {
               BuildRequirement br=(BuildRequirement)i5.next();
               
               String name = br.name;
               
               if (name.equalsIgnoreCase(unitToFind.getUnitName()))
               {
                  // A producible unit appears from its own tech level up to tier 3. Example:
                  // techLevel 2 adds it to tiers 2 and 3 only.
                  for (int i = u1.techLevel; i <= 3; i++)
                  {
                     ArrayList list = unitToFind.getBuildList(i);
                     
                     if (u1.isBuilding)
                     {
                        list.add(new QueuedBuildingAction(u1));
                     }
                     else
                     {
                        list.add(new QueuedUnitAction(u1));
                     }
                  }
                  
               }
            }
         }
         
         if (unitToFind instanceof CustomUnit)
         {
            CustomUnit unit = (CustomUnit)unitToFind;
            
            Iterator i5 = unit.canBuild.iterator();
            while (i5.hasNext())
            {
               BuildOption option=(BuildOption)i5.next();
               String name=option.name;
               
               if (name.equalsIgnoreCase("setRally"))
               {
                  // setRally goes into all three tiers and needs no target lookup.
                  for (int i = 1; i <= 3; i++)
                  {
                     ArrayList list = unitToFind.getBuildList(i);
                     
                     list.add(new SetRallyAction());
                  }
                  
                  continue;
               }
               
               // Looks the name up among all kinds, so a custom unit can list built-in kinds as
               // well as other custom ones.
               Owner target = UnitKind.findByName(name);
               
               if (target == null)
               {
                  // This exception is caught below and passed to reportLoadError, which rethrows
                  // it as a RuntimeException, so one bad name stops the whole rebuild.
                  throw new UnitConfigException("Could not find canBuild target:" + name);
               }
               
               // canBuild options go into every tier; option.techLevel is passed only to
               // QueuedBuildingAction.
               for (int i = 1; i <= 3; i++)
               {
                  ArrayList list = unitToFind.getBuildList(i);
                  
                  // forceNano turns a non-building target into a building-style queued action.
                  if (target.isBuilding() || option.forceNano)
                  {
                     list.add(new QueuedBuildingAction(target, option.techLevel));
                  }
                  else
                  {
                     list.add(new QueuedUnitAction(target));
                  }
               }
            }
         }
         
         if (unitToFind instanceof CustomUnit)
         {
            CustomUnit unit = (CustomUnit)unitToFind;
            
            // Recomputed after all entries are added, so actions from both builtFrom and canBuild
            // count toward it.
            unit.canBuildUnits = false;
            for (int i = 1; i <= 3; i++)
            {
               ArrayList list = unitToFind.getBuildList(i);
               
               for (Action item : (ArrayList<Action>) list)
               {
                  if (item.getUnit() != null)
                  {
                     unit.canBuildUnits = true;
                  }
               }
            }
         }
      }
      catch (RuntimeException e)
      {
         reportLoadError(unitToFind.getUnitName(), e);
      }
      catch (UnitConfigException e)
      {
         reportLoadError(unitToFind.getUnitName(), e);
      }
   }
   
   /**
    * Covers every built-in kind and every active custom unit, so each kind's build lists are reset
    * and refilled after any change to the active set.
    */
   private static void rebuildAllAbilities()
   {
      for (UnitKind u1 : UnitKind.values())
      {
         buildAbilityLists(u1);
      }
      
      Iterator iter = activeUnits.iterator();
      while (iter.hasNext())
      {
         CustomUnit unit = (CustomUnit)iter.next();
         buildAbilityLists(unit);
      }
   }
   
   public static void loadUnits()
   {
      // Depth 1 means entries of units are treated as folders; their contents are loaded at depth
      // 2.
      loadUnitDir("units", 1);
      useAllLoaded();
   }
   
   private static void loadUnitDir (String dir, int depth)
   {
      for (String assetName : Game.listAssets(dir, false))
      {
         // Only two levels are read. For example, units/tank/tank.ini is parsed, while INI files
         // directly under units or deeper than one subfolder are not.
         if (depth < 2)
         {
            String name = dir + "/" + assetName;
            loadUnitDir(name, depth + 1);
         }
         else
         {
            // The extension check ignores case, so .INI files also load.
            if ((!assetName.toLowerCase().endsWith(".ini")))
            {
               continue;
            }
            
            String name = dir + "/" + assetName;
            Game.log("Loading custom unit: " + name);
            InputStream stream = MathUtil.openStream(name);
            
            if (stream == null)
            {
               throw new RuntimeException("Could not find unit config:" + name);
            }
            
            BufferedInputStream in = new BufferedInputStream(stream);
            
            // The finally block closes both streams even when parseUnitFile throws through
            // reportLoadError.
            try
            {
               parseUnitFile(name, in);
            }
            finally
            {
               try
               {
                  in.close();
                  stream.close();
               }
               catch (IOException e)
               {
                  e.printStackTrace();
               }
            }
         }
      }
   }
   
   private static void parseUnitFile (String directory, InputStream in)
   {
      final Game game = Game.getInstance();
      try
      {
         IniReader ini;
         try
         {
            ini = new IniReader(in, directory);
         }
         catch (IOException e)
         {
            throw new RuntimeException(e);
         }
         
         // The class value is read and discarded.
         ini.getString("core", "class", "CustomUnitMetadata");
         
         CustomUnit unit = new CustomUnit();
         
         unit.unitName = ini.getString("core", "name");
         
         unit.checksum = ini.getChecksum();
         
         unit.globalScale = ini.getFloat("core", "globalScale", 1.0F);
         
         unit.totalFrames = ini.getInt("graphics", "total_frames", 1);
         // A zero value would make the frameWidth division at the next step fail.
         if (unit.totalFrames <= 0)
         {
            throw new UnitConfigException("TOTAL_FRAMES cannot be: " + unit.totalFrames + " (must be 1 or more)");
         }
         
         unit.configFrameWidth = ini.getInt("graphics", "frame_width", -1);
         unit.configFrameHeight = ini.getInt("graphics", "frame_height", -1);
         
         unit.imageOffsetX = ini.getInt("graphics", "image_offsetX", 0);
         unit.imageOffsetY = ini.getInt("graphics", "image_offsetY", 0);
         
         TeamColorMode teamColorMode = TeamColorMode.pureGreen;
         if (ini.getBoolean("graphics", "teamColorsUseHue", false))
         {
            teamColorMode = TeamColorMode.hueAdd;
         }
         
         unit.smoothImage = ini.getBoolean("graphics", "imageSmoothing", false);
         
         unit.image = openImage(directory, ini.getString("graphics", "image"), unit.smoothImage);
         
         // Example: a 400 pixel wide image with total_frames 4 gives 100 pixel frames unless
         // frame_width or frame_height override them.
         unit.frameWidth = unit.image.width / unit.totalFrames;
         unit.frameHeight = unit.image.height;
         
         if (unit.configFrameHeight > 0)
         {
            unit.frameHeight = unit.configFrameHeight;
         }
         
         if (unit.configFrameWidth > 0)
         {
            unit.frameWidth = unit.configFrameWidth;
         }
         
         // The default NONE makes openImage return null, so a unit without a back image is
         // allowed; image_wreak has no default and must be present.
         unit.backImage = openImage(directory, ini.getString("graphics", "image_back", "NONE"), unit.smoothImage);
         
         unit.wreckImage = openImage(directory, ini.getString("graphics", "image_wreak"), unit.smoothImage);
         
         unit.turretImage = openImage(directory, ini.getString("graphics", "image_turret", "NONE"), unit.smoothImage);
         
         // This is a provisional ground minimap icon set. It is replaced once movementType has been
         // read.
         unit.miniMapIcons = LandUnit.groundIcons;
         String shadowImageName = ini.getString("graphics", "image_shadow");
         if (shadowImageName.equalsIgnoreCase("AUTO"))
         {
            // AUTO builds the shadow from the main image using the frame size worked out above.
            unit.shadowImage = BaseUnit2.createShadow(unit.image, unit.frameWidth, unit.frameHeight);
         }
         else
         {
            unit.shadowImage = openImage(directory, shadowImageName, unit.smoothImage);
         }
         
         unit.teamImages = ImageUtil.createTeamImages(unit.image, teamColorMode);
         
         // Turret team images are only made when a turret image exists; otherwise turretTeamImages
         // stays null.
         if (ini.getBoolean("graphics", "teamColorsOnTurret", false) && unit.turretImage != null)
         {
            unit.turretTeamImages = ImageUtil.createTeamImages(unit.turretImage, teamColorMode);
         }
         
         float imagesScaleTo = ini.getFloat("graphics", "scaleImagesTo", -1.0F);
         if (imagesScaleTo > 0)
         {
            // Uses the frame width after overrides. Example: scaleImagesTo 50, globalScale 2 and
            // frameWidth 100 give imageScale 1.0.
            unit.imageScale = (imagesScaleTo * unit.globalScale) / unit.frameWidth;
         }
         
         float turretImagesScaleTo = ini.getFloat("graphics", "scaleTurretImagesTo", -1.0F);
         if (turretImagesScaleTo > 0)
         {
            float scaleTo = turretImagesScaleTo * unit.globalScale;
            if (unit.turretImage == null)
            {
               // A turret scale target cannot work without a turret image, whose width is the
               // divisor.
               throw new RuntimeException("scaleTurretImagesTo needs image_turret set");
            }
            unit.turretImageScale = scaleTo / unit.turretImage.width;
         }
         
         unit.defaultImage = UnitImages.defaultImage;
         
         unit.mass = ini.getRequiredInt("core", "mass");
         unit.availableInDemo = ini.getBoolean("core", "availableInDemo", true);
         unit.price = ini.getRequiredInt("core", "price");
         unit.buildSpeed = ini.getRequiredFloat("core", "buildSpeed");
         unit.techLevel = ini.getRequiredInt("core", "techLevel");
         // Values above 3 are rejected because build menus have only three tiers; no lower bound
         // is checked here.
         if (unit.techLevel > 3)
         {
            throw new RuntimeException("techLevel cannot be greater than max tech level of:" + 3);
         }
         unit.generationCredits = ini.getInt("core", "generation_credits", 0);
         unit.generationDelay = ini.getInt("core", "generation_delay", 40);
         
         unit.stayNeutral = ini.getBoolean("core", "stayNeutral", false);
         
         unit.resourceRate = ini.getFloat("core", "resourceRate", 0.0F);
         
         unit.shadowOffsetX = ini.getFloat("graphics", "shadowOffsetX", 0.0F);
         unit.shadowOffsetY = ini.getFloat("graphics", "shadowOffsetY", 0.0F);
         
         unit.rotateWithDirection = ini.getBoolean("graphics", "rotate_with_direction", true);
         
         unit.animationDirectionUnits = ini.getInt("graphics", "animation_direction_units", -1);
         unit.animationDirectionStrideX = ini.getInt("graphics", "animation_direction_strideX", -1);
         unit.animationDirectionStrideY = ini.getInt("graphics", "animation_direction_strideY", -1);
         
         unit.animationDirectionStarting = ini
                  .getInt("graphics", "animation_direction_starting", 0);
         
         unit.animationMovingStart = ini.getInt("graphics", "animation_moving_start", 0);
         unit.animationMovingEnd = ini.getInt("graphics", "animation_moving_end", -1);
         unit.animationMovingSpeed = ini.getFloat("graphics", "animation_moving_speed", 40.0F);
         
         unit.animationIdleStart = ini.getInt("graphics", "animation_idle_start", 0);
         unit.animationIdleEnd = ini.getInt("graphics", "animation_idle_end", -1);
         unit.animationIdleSpeed = ini.getFloat("graphics", "animation_idle_speed", 40.0F);
         
         unit.animationAttackStart = ini.getInt("graphics", "animation_attack_start", 0);
         unit.animationAttackEnd = ini.getInt("graphics", "animation_attack_end", -1);
         unit.animationAttackSpeed = ini.getFloat("graphics", "animation_attack_speed", 40.0F);
         
         unit.maxHp = ini.getRequiredInt("core", "maxHp");
         unit.maxShield = ini.getInt("core", "maxShield", 0);
         
         unit.radius = ini.getRequiredInt("core", "radius");
         
         // displayRadius defaults to the unscaled radius so that both are scaled exactly once
         // below.
         unit.displayRadius = ini.getInt("core", "displayRadius", unit.radius);
         
         // The compound assignment truncates to int. Example: radius 10 with globalScale 1.5 gives
         // 15, and radius 5 with 1.5 gives 7.
         unit.radius *= unit.globalScale;
         unit.displayRadius *= unit.globalScale;
         
         unit.exitX = ini.getFloat("core", "exit_x", 0.0F);
         unit.exitY = ini.getFloat("core", "exit_y", 5.0F);
         
         unit.softCollisionOnAll = ini.getInt("core", "softCollisionOnAll", 0);
         
         unit.isBio = ini.getBoolean("core", "isBio");
         
         unit.isBuilding = ini.getBoolean("core", "isBuilding", false);
         
         unit.placeOnlyOnResPool = ini.getBoolean("core", "placeOnlyOnResPool", false);
         
         unit.canRepairBuildings = ini.getBoolean("core", "canRepairBuildings", false);
         
         unit.canRepairUnits = ini.getBoolean("core", "canRepairUnits", false);
         
         unit.nanoRange = ini.getInt("core", "nanoRange", -1);
         if (unit.nanoRange != -1)
         {
            unit.nanoRange = (int)(unit.nanoRange * unit.globalScale);
         }
         
         unit.nanoRepairSpeed = ini.getFloat("core", "nanoRepairSpeed", 0.2F);
         unit.nanoBuildSpeed = ini.getFloat("core", "nanoBuildSpeed", 1.0F);
         unit.nanoFactorySpeed = ini.getFloat("core", "nanoFactorySpeed", 1.0F);
         
         unit.selfRegenRate = ini.getFloat("core", "selfRegenRate", 0.0F);
         
         unit.selfBuildRate = ini.getFloat("core", "selfBuildRate", 0.0F);
         
         unit.dieOnConstruct = ini.getBoolean("core", "dieOnConstruct", false);
         
         unit.canReclaimResources = ini.getBoolean("core", "canReclaimResources", false);
         
         unit.maxTransportingUnits = ini.getInt("core", "maxTransportingUnits", 0);
         if (unit.maxTransportingUnits < 0)
         {
            throw new RuntimeException("maxTransportingUnits cannot be < 0");
         }
         
         // Keys builtFrom_0 to builtFrom_8 are each checked on their own, so gaps in the numbering
         // are allowed.
         for (int i = 0; i < 9; i++)
         {
            String name = ini.getString("core", "builtFrom_" + i + "_name", null);
            if (name != null)
            {
               BuildRequirement br=new BuildRequirement();
               br.name=name;
               br.position=ini.getInt("core", "builtFrom_" + i + "_pos", 999);
               unit.builtFrom.add(br);
            }
         }
         
         // Keys canBuild_0 to canBuild_18 are read the same way; an omitted tech level defaults to
         // 1 and forceNano defaults to false.
         for (int i = 0; i < 19; i++)
         {
            String name = ini.getString("core", "canBuild_" + i + "_name", null);
            if (name != null)
            {
               BuildOption bo=new BuildOption();
               bo.name=name;
               bo.position=ini.getInt("core", "canBuild_" + i + "_pos", 999);
               bo.techLevel=ini.getInt("core", "canBuild_" + i + "_tech", 1);
               bo.forceNano=ini.getBoolean("core", "canBuild_" + i + "_forceNano", false);
               unit.canBuild.add(bo);
            }
         }
         
         // Layer.valueOf needs the exact constant name; any other text throws
         // IllegalArgumentException, which is caught below and reported.
         unit.movementType = Layer.valueOf(ini.getString("movement", "movementType"));
         
         // isBuilding takes precedence over movement type when choosing the minimap icon set.
         if (unit.isBuilding)
         {
            unit.miniMapIcons = BaseBuilding.buildingIcons;
         }
         else if (unit.movementType == Layer.AIR)
         {
            unit.miniMapIcons = AirUnit.airIconFrames;
         }
         else if (unit.movementType == Layer.WATER)
         {
            unit.miniMapIcons = WaterUnit.waterIcons;
         }
         else
         {
            unit.miniMapIcons = LandUnit.groundIcons;
         }
         
         unit.moveSpeed = ini.getRequiredFloat("movement", "moveSpeed") * unit.globalScale;
         unit.moveAccelerationSpeed = ini.getRequiredFloat("movement", "moveAccelerationSpeed") * unit.globalScale;
         unit.moveDecelerationSpeed = ini.getRequiredFloat("movement", "moveDecelerationSpeed") * unit.globalScale;
         unit.landOnGround = ini.getBoolean("movement", "landOnGround", false);
         
         // Air units default to height 35 with drift 1.5; all other types default to 0.
         float defaultHeight = 0.0F;
         float defaultHeightDrift = 0.0F;
         if (unit.movementType == Layer.AIR)
         {
            defaultHeight = 35;
            defaultHeightDrift = 1.5F;
         }
         
         unit.targetHeight = ini.getFloat("movement", "targetHeight", defaultHeight);
         
         unit.targetHeightDrift = ini.getFloat("movement", "targetHeightDrift", defaultHeightDrift);
         
         unit.maxTurnSpeed = ini.getRequiredFloat("movement", "maxTurnSpeed");
         unit.turnAcceleration = ini.getRequiredFloat("movement", "turnAcceleration");
         
         unit.moveSlidingMode = ini.getBoolean("movement", "moveSlidingMode", false);
         
         unit.moveIgnoringBody = ini.getBoolean("movement", "moveIgnoringBody", false);
         
         unit.moveSlidingDir = ini.getInt("movement", "moveSlidingDir", -1);
         
         unit.turretSize = ini.getRequiredFloat("attack", "turretSize") * unit.globalScale;
         unit.turretTurnSpeed = ini.getRequiredFloat("attack", "turretTurnSpeed");
         
         // A projectile_N section is only used when it has directDamage or areaDamage; otherwise
         // slot N stays null and no turret may use it.
         for (int i = 1; i < 9; i++)
         {
            ProjectileConfig p = null;
            String p2 = "projectile_" + i;
            
            Integer directDamage = ini.getInt(p2, "directDamage", null);
            Integer areaDamage = ini.getInt(p2, "areaDamage", null);
            
            if (directDamage != null || areaDamage != null)
            {
               p = new ProjectileConfig();
               
               p.directDamage = ini.getInt(p2, "directDamage", p.directDamage);
               p.areaDamage = ini.getInt(p2, "areaDamage", p.areaDamage);
               p.areaRadius = ini.getInt(p2, "areaRadius", p.areaRadius);
               p.deflectionPower = ini.getFloat(p2, "deflectionPower", p.deflectionPower);
               p.targetGround = ini.getBoolean(p2, "targetGround", p.targetGround);
               
               p.life = ini.getRequiredInt(p2, "life");
               p.speed = ini.getFloat(p2, "speed", p.speed);
               p.frame = ini.getShort(p2, "frame", p.frame);
               p.instant = ini.getBoolean(p2, "instant", p.instant);
               p.ballistic = ini.getBoolean(p2, "ballistic", p.ballistic);
               p.trailEffect = ini.getBoolean(p2, "trailEffect", p.trailEffect);
               p.largeHitEffect = ini.getBoolean(p2, "largeHitEffect", p.largeHitEffect);
               p.ballisticDelayMoveHeight = ini.getFloat(p2, "ballistic_delaymove_height", p.ballisticDelayMoveHeight);
               p.ballisticHeight = ini.getFloat(p2, "ballistic_height", p.ballisticHeight);
               p.targetSpeed = ini.getFloat(p2, "targetSpeed", p.targetSpeed);
               p.autoTargetingOnDeadTarget = ini.getBoolean(p2, "autoTargetingOnDeadTarget", p.autoTargetingOnDeadTarget);
               p.color = ini.getColor(p2, "color", p.color);
               p.drawSize = ini.getFloat(p2, "drawSize", p.drawSize);
            }
            
            unit.projectiles[i] = p;
         }
         
         // Speed, target speed and draw size are scaled in a separate pass after all sections are
         // read.
         for (int i = 1; i < 9; i++)
         {
            ProjectileConfig p = unit.projectiles[i];
            if (p != null)
            {
               p.speed *= unit.globalScale;
               p.targetSpeed *= unit.globalScale;
               p.drawSize *= unit.globalScale;
            }
         }
         
         // Slot 0 is never set before this point, so it always receives a default projectile with
         // 10 direct damage.
         if (unit.projectiles[0] == null)
         {
            ProjectileConfig p = new ProjectileConfig();
            p.directDamage = 10;
            unit.projectiles[0] = p;
         }
         
         ArrayList turrets = new ArrayList();
         turrets.clear();
         
         // Reading stops at the first turret section that lacks x or y, so any sections after such
         // a gap are ignored.
         for (int i = 1; i < 9; i++)
         {
            String t2 = "turret_" + i;
            
            Float x = ini.getFloat(t2, "x", null);
            Float y = ini.getFloat(t2, "y", null);
            if (x == null || y == null)
            {
               break;
            }
            
            TurretConfig t = new TurretConfig();
            
            // copyFrom is 1-based and must name a turret already read. Example: turret_3 with
            // copyFrom=2 copies turrets.get(1), and the keys it sets itself then override the
            // copied values.
            int copyFrom = ini.getInt(t2, "copyFrom", 0);
            if (copyFrom != 0)
            {
               if ((copyFrom - 1) >= turrets.size())
               {
                  throw new RuntimeException("Turret copy target not loaded");
               }
               TurretConfig toCopy = (TurretConfig)turrets.get(copyFrom - 1);
               
               t.x = toCopy.x;
               t.y = toCopy.y;
               t.idleDir = toCopy.idleDir;
               t.delay = toCopy.delay;
               t.warmup = toCopy.warmup;
               t.attachedTo = toCopy.attachedTo;
               t.slaveTo = toCopy.slaveTo;
               t.canShoot = toCopy.canShoot;
               t.imageIndex = toCopy.imageIndex;
               t.shootSound = toCopy.shootSound;
               t.shootSoundVolume = toCopy.shootSoundVolume;
               t.shootFlame = toCopy.shootFlame;
               t.shootLight = toCopy.shootLight;
               t.canAttackFlyingUnits = toCopy.canAttackFlyingUnits;
               t.canAttackLandUnits = toCopy.canAttackLandUnits;
               t.canAttackUnderwaterUnits = toCopy.canAttackUnderwaterUnits;
               t.canAttackNotTouchingWaterUnits = toCopy.canAttackNotTouchingWaterUnits;
               t.canAttackCondition = toCopy.canAttackCondition;
               t.projectile = toCopy.projectile;
               t.turnSpeed = toCopy.turnSpeed;
               t.size = toCopy.size;
               t.linkDelayWithTurret = toCopy.linkDelayWithTurret;
            }
            
            t.x = x;
            t.y = y;
            
            Float idleDir = ini.getFloat(t2, "idleDir", null);
            if (idleDir != null)
            {
               t.idleDir = idleDir;
            }
            
            // Setting linkDelayWithTurret changes the delay to 9000 unless the section also gives
            // an explicit delay, which is read next and wins.
            t.linkDelayWithTurret = ini.getInt(t2, "linkDelayWithTurret", t.linkDelayWithTurret);
            if (t.linkDelayWithTurret != null)
            {
               t.delay = 9000.0F;
            }
            
            Float delay = ini.getFloat(t2, "delay", null);
            if (delay != null)
            {
               t.delay = delay;
            }
            
            Float warmup = ini.getFloat(t2, "warmup", null);
            if (warmup != null)
            {
               t.warmup = warmup;
            }
            
            Integer attachedTo = ini.getInt(t2, "attachedTo", null);
            if (attachedTo != null)
            {
               if (attachedTo == i)
               {
                  throw new RuntimeException("Turret cannot be attachedTo self");
               }
               if (attachedTo == 0)
               {
                  throw new RuntimeException("Turret attachedTo must be: 1-9");
               }
               // Stored 0-based. Example: attachedTo=2 stores 1, the index of turret_2 in the
               // list.
               t.attachedTo = attachedTo - 1;
            }
            
            Boolean canShoot = ini.getBoolean(t2, "canShoot", null);
            if (canShoot != null)
            {
               t.canShoot = canShoot;
            }
            
            String sound = ini.getString(t2, "shoot_sound", null);
            if (sound != null)
            {
               t.shootSound = game.effects.load(sound);
            }
            
            t.shootSoundVolume = ini.getFloat(t2, "shoot_sound_vol", t.shootSoundVolume);
            t.shootFlame = ini.getFloat(t2, "shoot_flame", t.shootFlame);
            t.shootLight = ini.getFloat(t2, "shoot_light", t.shootLight);
            
            boolean slaveTurret = ini.getBoolean(t2, "slave", false);
            if (slaveTurret)
            {
               // attachedTo may come from this section or be inherited through copyFrom; either
               // one satisfies the check.
               if (t.attachedTo == -1)
               {
                  throw new RuntimeException("Turret cannot be a slave without being 'attachedTo' to another turret");
               }
               
               t.slaveTo = t.attachedTo;
            }
            
            boolean invisible = ini.getBoolean(t2, "invisible", false);
            // imageIndex -1 marks an invisible turret; a visible turret that inherited -1 through
            // copyFrom is reset to image 0.
            if (invisible)
            {
               t.imageIndex = -1;
            }
            else if (t.imageIndex == -1)
            {
               t.imageIndex = 0;
            }
            
            // Each filter keeps the current value, whether the default or one copied, when its key
            // is absent.
            t.canAttackFlyingUnits = TargetFilter.parse(ini.getString(t2, "canAttackFlyingUnits", null), t.canAttackFlyingUnits);
            t.canAttackLandUnits = TargetFilter.parse(ini.getString(t2, "canAttackLandUnits", null), t.canAttackLandUnits);
            t.canAttackUnderwaterUnits = TargetFilter.parse(ini.getString(t2, "canAttackUnderwaterUnits", null), t.canAttackUnderwaterUnits);
            t.canAttackNotTouchingWaterUnits = TargetFilter.parse(ini.getString(t2, "canAttackNotTouchingWaterUnits", null), t.canAttackNotTouchingWaterUnits);
            t.canAttackCondition = TargetFilter.parse(ini.getString(t2, "canAttackCondition", null), t.canAttackCondition);
            
            t.projectile = ini.getInt(t2, "projectile", t.projectile);
            t.turnSpeed = ini.getFloat(t2, "turnSpeed", t.turnSpeed);
            t.size = ini.getFloat(t2, "size", t.size);
            
            // The linked projectile slot must exist; an index outside 0 to 9 throws
            // ArrayIndexOutOfBoundsException, which is also caught and reported.
            if (unit.projectiles[t.projectile] == null)
            {
               throw new RuntimeException("Turret " + i + ": cannot find linked projectile:" + t.projectile);
            }
            
            turrets.add(t);
         }
         
         if (turrets.size() == 0)
         {
            TurretConfig t = new TurretConfig();
            t.x = 0.0F;
            t.y = 0.0F;
            turrets.add(t);
         }
         
         // The array holds the same TurretConfig objects as the list, so the scaling loop below
         // also affects unit.turrets.
         unit.turrets = (TurretConfig[])turrets.toArray(new TurretConfig[0]);
         
         // Scaling runs after all copyFrom copies have been made, so copied positions are taken
         // unscaled and each turret is scaled exactly once.
         for (TurretConfig t : (ArrayList<TurretConfig>) turrets)
         {
            if (t.size != null)
            {
               t.size *= unit.globalScale;
            }
            t.x *= unit.globalScale;
            t.y *= unit.globalScale;
         }
         
         unit.maxAttackRange = ini.getRequiredFloat("attack", "maxAttackRange") * unit.globalScale;
         unit.shootDelay = ini.getRequiredFloat("attack", "shootDelay");
         
         unit.isMelee = ini.getBoolean("attack", "isMelee", false);
         
         unit.dieOnAttack = ini.getBoolean("attack", "dieOnAttack", false);
         
         unit.canAttack = ini.getBoolean("attack", "canAttack");
         
         // These three keys are required; only canAttackNotTouchingWaterUnits falls back to
         // TargetFilter.defaultFilter.
         unit.canAttackFlyingUnits = TargetFilter.parse(ini.getString("attack", "canAttackFlyingUnits"));
         unit.canAttackLandUnits = TargetFilter.parse(ini.getString("attack", "canAttackLandUnits"));
         unit.canAttackUnderwaterUnits = TargetFilter.parse(ini.getString("attack", "canAttackUnderwaterUnits"));
         unit.canAttackNotTouchingWaterUnits = TargetFilter
                  .parse(ini.getString("attack", "canAttackNotTouchingWaterUnits", null), TargetFilter.defaultFilter);
         
         unit.isFixedFiring = ini.getBoolean("attack", "isFixedFiring", false);
         
         unit.useAsBuilder = ini.getBoolean("ai", "useAsBuilder", false);
         
         unit.disableUse = ini.getBoolean("ai", "disableUse", false);
         
         unit.maxGlobal = ini.getInt("ai", "maxGlobal", -1);
         unit.maxEachBase = ini.getInt("ai", "maxEachBase", 2);
         
         unit.buildPriority = ini.getFloat("ai", "buildPriority", 0.05F);
         unit.nonInBaseExtraPriority = ini.getFloat("ai", "nonInBaseExtraPriority", 0.04F);
         unit.nonGlobalExtraPriority = ini.getFloat("ai", "nonGlobalExtraPriority", 0.0F);
         
         // Slow-firing units remember the last shooting turret with its own long delay
         if (unit.shootDelay > 190 && unit.canAttack)
         {
            // The last turret that qualifies wins. Example: with shootDelay 200, turret 0 with
            // delay 100 is skipped and turret 1 with delay 300 sets rangedTurretIndex to 1. A
            // delay of -1 also qualifies.
            for (int i = 0; i < unit.turrets.length; i++)
            {
               TurretConfig t = unit.turrets[i];
               
               if (t.canShoot)
               {
                  if (t.linkDelayWithTurret == null)
                  {
                     if (t.delay != -1 && t.delay <= 140)
                     {
                        continue;
                     }
                     
                     unit.rangedTurretIndex = i;
                  }
               }
            }
         }
         
         ini.close();
         
         // The unit is only added after every step succeeded, so a failed file never reaches
         // loadedUnits.
         loadedUnits.add(unit);
      }
      catch (RuntimeException e)
      {
         reportLoadError(directory, e);
      }
      catch (UnitConfigException e)
      {
         reportLoadError(directory, e);
      }
   }
   
   /**
    * Logs the error, shows it to the player, pauses for two milliseconds, then always rethrows it
    * wrapped in a RuntimeException, so callers never continue past a failed unit.
    */
   private static void reportLoadError(String directory, Exception e)
   {
      final Game game = Game.getInstance();
      Game.logError("Error while loading unit:" + directory);
      game.showError("Error loading unit:" + directory + "\n" + e.getMessage());
      
      try
      {
         Thread.sleep(2);
      }
      catch (InterruptedException e2)
      {
      }
      
      throw new RuntimeException(e);
   }
   
   /**
    * A name of NONE in any letter case yields null. Other names are resolved in the folder of the
    * INI file, and the loaded image takes the unit's smoothing flag.
    */
   private static Image openImage (String directory, String imgfile, boolean smoothImage)
   {
      Image image;
      if (imgfile.equalsIgnoreCase("NONE"))
      {
         image = null;
      }
      else
      {
         final Game game = Game.getInstance();
         
         InputStream stream;
         try
         {
            stream = openAsset(MathUtil.getFolderPath(directory) + "/", imgfile);
         }
         catch (IOException e)
         {
            throw new RuntimeException(e);
         }
         
         image = game.loader.loadImage(stream, true);
         image.smooth = smoothImage;
      }
      return image;
   }
   
   /**
    * AssetManager.open throws IOException for a missing file. That error is swallowed here and
    * replaced by one naming the full path, and the stream label gets an assets/ prefix.
    */
   private static InputStream openAsset (String directory, String fileName) throws IOException
   {
      Game game = Game.getInstance();
      AssetManager am = game.activity.getAssets();
      
      NamedInputStream stream = null;
      try
      {
         stream = new NamedInputStream(am.open(directory + fileName), "assets/" + directory
                  + fileName);
      }
      catch (IOException e)
      {
         
      }
      
      if (stream == null)
      {
         throw new IOException("File could not be found:" + directory + fileName);
      }
      
      return stream;
   }
   
   /**
    * Searches only active units with a case-sensitive name match and returns the first match, or
    * null when there is none.
    */
   public static CustomUnit findByName (String name)
   {
      CustomUnit result = null;
      Iterator iter = activeUnits.iterator();
      while (iter.hasNext())
      {
         CustomUnit unit = (CustomUnit)iter.next();
         if (name.equals(unit.unitName))
         {
            result = unit;
            break;
         }
      }
      
      return result;
   }
   
   public static TransportUnit createTransportUnit (boolean immediate, CustomUnit unit)
   {
      return new TransportUnit(immediate, unit);
   }
   
   @Override
   public boolean isAvailableInDemo()
   {
      return availableInDemo;
   }
   
   @Override
   public int getPrice()
   {
      return price;
   }
   
   @Override
   public float getBuildSpeed()
   {
      return buildSpeed;
   }
   
   @Override
   public int getTechLevel()
   {
      return techLevel;
   }
   
   @Override
   public BaseUnit2 createUnit()
   {
      return createTransportUnit(false, this);
   }
   
   public BaseUnit2 createImmediateUnit()
   {
      return createTransportUnit(true, this);
   }
   
   @Override
   public String getDisplayName()
   {
      // Looks the name up again when the language changes or nothing is cached, falling back to
      // unitName when there is no translation.
      if (cachedLanguageIndex != Strings.languageIndex || cachedName == null)
      {
         cachedLanguageIndex = Strings.languageIndex;
         cachedName = Strings.get("units." + unitName + ".name", unitName);
      }
      return cachedName;
   }
   
   /**
    * Keeps its own language index, apart from getDisplayName's, and falls back to unitName.
    */
   @Override
   public String getDescription()
   {
      if (cachedDescriptionLanguageIndex != Strings.languageIndex || cachedDescription == null)
      {
         cachedDescriptionLanguageIndex = Strings.languageIndex;
         cachedDescription = Strings.get("units." + unitName + ".description", unitName);
      }
      return cachedDescription;
   }
   
   @Override
   public boolean isBuilding()
   {
      return isBuilding;
   }
   
   @Override
   public boolean isUsedAsBuilder()
   {
      return useAsBuilder;
   }
   
   @Override
   public Layer getMovementType()
   {
      return movementType;
   }
   
   @Override
   public boolean isPlaceOnlyOnResPool()
   {
      return placeOnlyOnResPool;
   }
   
   @Override
   public void initBuildLists()
   {
      // Each call replaces all three lists, which is why buildAbilityLists calls it before adding
      // entries.
      buildLists = new BuildList[3];
      for (int ti = 1; ti <= 3; ti++)
      {
         BuildList buildList = new BuildList();
         
         ArrayList list = buildList.items;
         
         // Transport units get LOAD and UNLOAD at the head of every tier, ahead of entries added
         // later by buildAbilityLists.
         if (maxTransportingUnits != 0)
         {
            list.add(CargoHelper.LOAD);
            list.add(CargoHelper.UNLOAD);
         }
         
         buildLists[ti - 1] = buildList;
      }
   }
   
   @Override
   public ArrayList getBuildList (int techTeamIndex)
   {
      // The index must be 1 to 3 and initBuildLists must have run first; otherwise the array
      // access throws.
      return buildLists[techTeamIndex - 1].items;
   }
   
   @Override
   public int getPrice (int techTeamIndex)
   {
      // Each tier returns the base price because both additions are zero.
      int cost = price;
      if (techTeamIndex >= 2)
      {
         cost += 0;
      }
      if (techTeamIndex >= 3)
      {
         cost += 0;
      }
      return cost;
   }
   
   @Override
   public String getUnitName()
   {
      return unitName;
   }
   
   @Override
   public String getInternalName()
   {
      // Same as getUnitName; custom units have no separate internal name.
      return unitName;
   }
   
}
