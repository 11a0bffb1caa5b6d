/*
 * Defines the abstract base that every game unit extends: it keeps units in shared registries,
 * saves and loads their state, applies damage and death, and draws health bars, selection circles
 * and minimap icons. A non-prototype unit joins allUnits and activeUnits when constructed. When it
 * dies it goes through applyDamage, destroyIfDead, die and markDead, which moves it to the game's
 * dead list. It then leaves both registries through onDestroy, either at once or later when
 * spawnCorpse is overridden to return true. writeState and readState must walk the same fields in
 * the same order, guarded by a format version byte. Prototype instances for every UnitKind and
 * each active CustomUnit are held in two static maps that feed getPrototype and computeChecksum.
 * Many scratch objects are static or per-instance fields that each call overwrites, so callers
 * must copy results they keep.
 */
package com.prideto.rts.entity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.prideto.rts.game.DamageSource;
import com.prideto.rts.game.ImageUtil;
import com.prideto.rts.game.entity.action.Action;
import com.prideto.rts.game.entity.air.AirUnit;
import com.prideto.rts.buildings.BaseBuilding;
import com.prideto.rts.units.transport.CustomUnit;
import com.prideto.rts.game.entity.misc.MiscUnit;
import com.prideto.rts.game.entity.terrain.MapLayerInit;
import com.prideto.rts.game.entity.terrain.TerrainInit;
import com.prideto.rts.util.Game;
import com.prideto.rts.util.GameObject;
import com.prideto.rts.util.MathUtil;
import com.prideto.rts.util.graphics.Image;
import com.prideto.rts.util.particles.Particle;
import com.prideto.rts.util.particles.ParticleKind;
import com.prideto.rts.util.particles.ParticlePriority;
import com.prideto.rts.util.particles.ParticleStyles;
import com.prideto.rts.util.io.Config;
import com.prideto.rts.util.io.RefMode;
import com.prideto.rts.util.io.SaveReader;
import com.prideto.rts.util.render.Loader;
import com.prideto.rts.util.world.UnitRegistry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;

public abstract strictfp class BaseUnit2 extends GameObject {

   /**
    * allUnits holds every non-prototype unit from construction until onDestroy; activeUnits loses
    * a unit earlier, as soon as markDead runs or readState loads it as dead.
    */
   public static UnitRegistry allUnits = new UnitRegistry();
   public static UnitRegistry activeUnits = new UnitRegistry();

   /**
    * Keys are UnitKind constants or CustomUnit instances and values are prototype units; filled
    * only by rebuildPrototypes, so lookups return null before that call.
    */
   public static HashMap prototypes = new HashMap();

   /** Second prototype set, rebuilt together with {@link #prototypes}. */
   public static HashMap altPrototypes = new HashMap();

   /**
    * Set to the game tick on every applyDamage call, even one whose damage ends up zero; saved
    * only in format version 3 and later.
    */
   public int lastHitTick = -9999;

   public boolean initialized = false;
   public BaseUnit2 carrier = null;
   public boolean collidable = true;
   public boolean dead = false;
   /**
    * Holds the game tick passed to markDead; stays 0 for living units.
    */
   public long deathTick = 0;
   public float pivotX = 0;
   public float pivotY = 0;
   public float velocityX = 0;
   public float velocityY = 0;
   public float friction = 0;
   public float turnRate = 0;
   public float timeScale;

   public float health;
   public float maxHealth;
   public float shieldHealth;
   public float absorbedDamage;
   public float shieldCooldown;
   public float shieldMaxHealth;
   public boolean selected;
   public boolean showHealthBars;
   public int groupId;

   /**
    * Values below 1 mean the unit is unfinished: it takes 1.75 times damage in applyDamage and
    * shows a build bar.
    */
   public float buildProgress = 1;
   public boolean paused = false;
   public boolean guarding = false;
   public boolean holding = false;
   public boolean inTransport = false;
   public boolean invisible = false;

   public float rotation;

   public float flashTimer = 0;
   public boolean visible = true;
   public ImageUtil team;

   /**
    * Six parallel arrays of fixed length 10, indexed by waypoint slot; writeState writes the first
    * five of them in full, while waypointFlags is not saved.
    */
   public float[] waypointX = new float[10];
   public float[] waypointY = new float[10];
   public float[] waypointTime = new float[10];
   public float[] waypointAngle = new float[10];
   public float[] waypointDelay = new float[10];
   public boolean[] waypointFlags = new boolean[10];

   /** While set, this unit does not count as built. */
   public BaseUnit2 builder = null;

   public int cellX = -1, cellY = -1, cellIndex = -2;

   public float sightRange;
   public float pathCost;
   public float radius;
   public float heightOffset;
   public float detectRange;
   public int lastAttackTick;
   public float attackCooldown;
   public float smokeTimer;
   public float damageTimer;
   /**
    * Cached once in the constructor from the abstract getUnitType.
    */
   public Owner unitType;

   static Paint highlightPaint;
   static LightingColorFilter highlightFilter;
   /**
    * Starts above the 30-unit spark threshold, so the first updateDamageEffects call on a badly
    * damaged unit emits a spark at once.
    */
   public float sparkTimer = 70;
   /**
    * Reused for every bar, pip and outline in drawHealthBars, so its contents are only valid until
    * the next rectangle is set.
    */
   RectF healthBarRect = new RectF();

   protected RectF scratchRectF = new RectF();
   protected Rect scratchRect1 = new Rect();
   protected Rect scratchRect2 = new Rect();
   public BaseUnit2 targetUnit;
   /**
    * Shared by getScreenBounds and getSelectionBounds; each call overwrites the rectangle the
    * other returned.
    */
   RectF screenBounds = new RectF();
   /**
    * Shared by getLocalRect and getSpriteRect, so a result must be used or copied before calling
    * either again.
    */
   public Rect tileRect = new Rect();
   public int rallyIndex;
   /**
    * The select paints are 2-pixel strokes at alpha 180 for selection circles; the outline paints
    * are 1-pixel strokes with lower alpha.
    */
   public static final Paint selectPaintGreen;
   public static final Paint selectPaintRed;
   public static final Paint selectPaintWhite;
   public static final Paint selectPaintYellow;
   public static final Paint outlinePaintGreen;
   public static final Paint outlinePaintRed;
   public static final Paint outlinePaintYellow;
   public static final Paint outlinePaintWhite;
   public static Paint healthPaint;
   /**
    * One static list that getAttachments returns for every unit that does not override it.
    */
   static ArrayList attachments;
   /**
    * Static scratch points: getAimPoint and getPredictedPoint return these objects, so any later
    * call on any unit overwrites an earlier result.
    */
   static PointF tmpPointResult;
   static PointF tmpPointPredicted;

   /**
    * Prototype instances skip registration and the ImageUtil notice. getUnitType is called from
    * here, before subclass field initializers run, so overrides must not rely on subclass instance
    * fields.
    */
   protected BaseUnit2(boolean isPrototype) {
      super(isPrototype);
      if (!isPrototype) {
         allUnits.addUnit(this);
         activeUnits.addUnit(this);
         ImageUtil.notifyUnitChanged(this);
      }
      this.unitType = this.getUnitType();
   }

   @Override
   public strictfp void writeState(Config out) throws IOException {
      out.writeBoolean(this.initialized);
      out.writeUnit(this.carrier);
      out.writeUnit(this.targetUnit);
      out.writeFloat(this.rotation);
      out.writeBoolean(this.collidable);
      out.writeBoolean(this.dead);
      out.writeLong(this.deathTick);
      out.writeTeam(this.team);
      out.writeFloat(this.pivotX);
      out.writeFloat(this.pivotY);
      out.writeFloat(this.velocityX);
      out.writeFloat(this.velocityY);
      out.writeFloat(this.turnRate);
      out.writeFloat(this.sightRange);
      out.writeFloat(this.radius);
      out.writeFloat(this.heightOffset);
      out.writeFloat(this.detectRange);
      out.writeFloat(this.buildProgress);
      out.writeBoolean(this.paused);
      out.writeBoolean(this.inTransport);
      out.writeFloat(this.health);
      out.writeFloat(this.maxHealth);
      out.writeBoolean(this.visible);
      out.writeFloat(this.waypointX[0]);
      out.writeFloat(this.waypointTime[0]);
      out.writeUnit(this.builder);
      // Adding a saved field means raising this value, appending a new gated block here, and
      // adding the matching block in readState.
      byte version = 6;
      out.writeByte(version);
      if(version > 0) {
         out.writeInt(this.lastAttackTick);
         out.writeFloat(this.attackCooldown);
      }

      if(version >= 2) {
         out.writeFloat(this.friction);
         out.writeFloat(this.pathCost);
         // The array length is written so that loading code can accept a save with a different
         // waypoint count.
         out.writeInt(this.waypointX.length);

         for(int i = 0; i < this.waypointX.length; ++i) {
            out.writeFloat(this.waypointX[i]);
            out.writeFloat(this.waypointY[i]);
            out.writeFloat(this.waypointTime[i]);
            out.writeFloat(this.waypointAngle[i]);
            out.writeFloat(this.waypointDelay[i]);
         }
      }

      if(version >= 3) {
         out.writeInt(this.lastHitTick);
      }

      if(version >= 4) {
         out.writeFloat(this.shieldHealth);
         out.writeFloat(this.absorbedDamage);
         out.writeFloat(this.shieldCooldown);
         out.writeFloat(this.shieldMaxHealth);
      }

      if(version >= 5) {
         out.writeBoolean(this.guarding);
         out.writeBoolean(this.holding);
      }

      if(version >= 6) {
         out.writeBoolean(this.invisible);
      }

      super.writeState(out);
   }

   @Override
   public strictfp void readState(SaveReader in) throws IOException {
      this.initialized = in.stream.readBoolean();
      this.carrier = in.readUnit(RefMode.warn);
      this.targetUnit = in.readUnit(RefMode.warn);
      this.rotation = in.stream.readFloat();
      this.collidable = in.stream.readBoolean();
      this.dead = in.stream.readBoolean();
      this.deathTick = in.stream.readLong();
      // Goes through setTeam, so a save whose team reads back as null throws a RuntimeException.
      this.setTeam(in.readTeam());
      this.pivotX = in.stream.readFloat();
      this.pivotY = in.stream.readFloat();
      this.velocityX = in.stream.readFloat();
      this.velocityY = in.stream.readFloat();
      this.turnRate = in.stream.readFloat();
      this.sightRange = in.stream.readFloat();
      this.radius = in.stream.readFloat();
      this.heightOffset = in.stream.readFloat();
      this.detectRange = in.stream.readFloat();
      this.buildProgress = in.stream.readFloat();
      this.paused = in.stream.readBoolean();
      this.inTransport = in.stream.readBoolean();
      this.health = in.stream.readFloat();
      this.maxHealth = in.stream.readFloat();
      this.visible = in.stream.readBoolean();
      this.waypointX[0] = in.stream.readFloat();
      this.waypointTime[0] = in.stream.readFloat();
      this.builder = in.readUnit(RefMode.warn);
      // Format version; later fields are only present in newer saves.
      byte version = in.stream.readByte();
      if(version > 0) {
         this.lastAttackTick = in.stream.readInt();
         this.attackCooldown = in.stream.readFloat();
      }

      int waypointCount;
      if(version >= 2) {
         this.friction = in.stream.readFloat();
         this.pathCost = in.stream.readFloat();
         waypointCount = in.stream.readInt();

         // Every saved waypoint is read to keep the stream aligned, but only the first 10 are
         // stored. With a saved count of 12, entries 10 and 11 are consumed and dropped. With a
         // count of 4, slots 4 to 9 keep their current values.
         for(int i = 0; i < waypointCount; ++i) {
            float wx = in.stream.readFloat();
            float wy = in.stream.readFloat();
            float wtime = in.stream.readFloat();
            float wangle = in.stream.readFloat();
            float wdelay = in.stream.readFloat();
            if(i < this.waypointX.length) {
               this.waypointX[i] = wx;
               this.waypointY[i] = wy;
               this.waypointTime[i] = wtime;
               this.waypointAngle[i] = wangle;
               this.waypointDelay[i] = wdelay;
            }
         }
      }

      if(version >= 3) {
         this.lastHitTick = in.stream.readInt();
      }

      if(version >= 4) {
         this.shieldHealth = in.stream.readFloat();
         this.absorbedDamage = in.stream.readFloat();
         this.shieldCooldown = in.stream.readFloat();
         this.shieldMaxHealth = in.stream.readFloat();
      }

      if(version >= 5) {
         this.guarding = in.stream.readBoolean();
         this.holding = in.stream.readBoolean();
      }

      if(version >= 6) {
         this.invisible = in.stream.readBoolean();
      }

      // A unit saved as dead is moved from activeUnits to the game's dead list, the same lists
      // markDead uses; deathTick has already been restored from the stream rather than set from
      // the current tick.
      if(this.dead) {
         Game game = Game.getInstance();
         activeUnits.remove(this);
         game.deadUnits.addUnit(this);
      }

      super.readState(in);
   }

   /**
    * Shadow of the same size as the source.
    */
   public static strictfp Image createShadow(Image source) {
      return createShadow(source, source.width, source.height);
   }

   /** Creates an image of the given size that is black wherever the source is, keeping the source's alpha. */
   public static strictfp Image createShadow(Image source, int width, int height) {
      // The tag is copied. A bitmap with the source's pixel config is created only when the source
      // has one.
      Image shadow = new Image();
      shadow.tag = source.tag;
      if(source.bitmap != null) {
         shadow.setBitmap(Bitmap.createBitmap(width, height, source.bitmap.getConfig()));
      }

      shadow.lockPixels();
      int shadowWidth = shadow.width;
      int shadowHeight = shadow.height;

      // Each pixel keeps the source alpha at the same coordinates and zeroes the colour; for
      // example argb(128, 200, 50, 10) becomes argb(128, 0, 0, 0).
      for(int x = 0; x < shadowWidth; ++x) {
         for(int y = 0; y < shadowHeight; ++y) {
            shadow.setPixel(x, y, Color.argb(Color.alpha(source.getPixel(x, y)), 0, 0, 0));
         }
      }

      shadow.unlockPixels();
      return shadow;
   }

   /**
    * Loads the listed resource groups first, then runs setup on each UnitKind in declaration
    * order, and only then calls UnitKind.setupAll once.
    */
   public static strictfp void loadAllResources() {
      MapLayerInit.loadResources();
      BaseBuilding.loadResources();
      TerrainInit.loadResources();
      MiscUnit.loadResources();
      AirUnit.loadResources();

      for(Iterator iterator = EnumSet.allOf(UnitKind.class).iterator(); iterator.hasNext(); ) {
         UnitKind kind = (UnitKind)iterator.next();
         kind.setup();
      }

      UnitKind.setupAll();
   }

   public strictfp boolean hasSpecialBehavior() {
      return false;
   }

   public strictfp boolean hasSpecialState() {
      return false;
   }

   /**
    * Builds one prototype per UnitKind, using createUnit(true), and one per CustomUnit in
    * CustomUnit.activeUnits, using createImmediateUnit. Each prototype goes through onDestroy
    * before it is stored, which removes it from both unit registries and notifies the cleanup
    * handler.
    */
   private static strictfp HashMap buildPrototypeMap() {
      HashMap map = new HashMap();
      Iterator iterator = EnumSet.allOf(UnitKind.class).iterator();

      while(iterator.hasNext()) {
         UnitKind kind = (UnitKind)iterator.next();
         BaseUnit2 prototype = kind.createUnit(true);
         prototype.onDestroy();
         map.put(kind, prototype);
      }

      ArrayList customUnits = CustomUnit.activeUnits;

      for(int i = 0; i < customUnits.size(); ++i) {
         CustomUnit customUnit = (CustomUnit)customUnits.get(i);
         BaseUnit2 prototype = customUnit.createImmediateUnit();
         prototype.onDestroy();
         map.put(customUnit, prototype);
      }

      return map;
   }
   
   /**
    * Two separate builds, so the two maps hold distinct prototype objects for the same key.
    */
   public static strictfp void rebuildPrototypes() {
      altPrototypes = buildPrototypeMap();
      prototypes = buildPrototypeMap();
   }

   /**
    * Returns null for a key with no entry, for example a CustomUnit added after the last
    * rebuildPrototypes.
    */
   public static strictfp BaseUnit2 getPrototype(Owner type) {
      return (BaseUnit2)prototypes.get(type);
   }

   public static strictfp BaseUnit2 getAltPrototype(Owner type) {
      return (BaseUnit2)altPrototypes.get(type);
   }

   /**
    * Folds each UnitKind prototype's computeStateHash in EnumSet order as 31 times the running
    * value plus the hash; for hashes 5 then 7 the result is 31*5+7 = 162. Custom units are not
    * included. rebuildPrototypes must run first, or getPrototype yields null and the call throws.
    */
   public static strictfp int computeChecksum() {
      int checksum = 0;

      for(Iterator iterator = EnumSet.allOf(UnitKind.class).iterator(); iterator.hasNext(); ) {
         UnitKind kind = (UnitKind)iterator.next();
         checksum = 31 * checksum + getPrototype(kind).computeStateHash();
      }

      return checksum;
   }

   @Override
   public strictfp void onDestroy() {
      allUnits.remove(this);
      activeUnits.remove(this);
      ImageUtil.notifyUnitChanged(this);
      Game.getInstance().unitCleanup.onUnitRemoved(this);
      super.onDestroy();
   }

   public abstract boolean hasValidState();

   public abstract boolean isMoving();

   /**
    * Also feeds computeStateHash, so changing an override changes the prototype checksum.
    */
   public strictfp float getDefaultRange() {
      return 3000.0F;
   }

   public strictfp int getPopulationCost() {
      return 0;
   }

   public strictfp boolean isSmokeImmune() {
      return false;
   }
   
   /**
    * Static, so subclasses can hide it but cannot override it.
    */
   public static strictfp float getDefaultCooldown() {
      return -1.0F;
   }

   public abstract boolean isAttacking();

   public strictfp float getHudHeight() {
      return this.sightRange + 90.0F;
   }

   /**
    * A unit with a builder is never built, whatever its progress; otherwise it is built once
    * progress reaches 1.
    */
   public final strictfp boolean isBuilt() {
      return this.builder != null ? false : this.buildProgress >= 1.0F;
   }

   /**
    * Returns -1 for full or overfull health, which callers read as "no bar"; for example health 50
    * of 200 gives 0.25.
    */
   public strictfp float getHealthFraction() {
      return this.health < this.maxHealth ? this.health / this.maxHealth : -1.0F;
   }

   /**
    * Returns -1 once building is complete, so callers draw a build bar only while the result is 0
    * or more.
    */
   public strictfp float getBuildFraction() {
      return this.buildProgress < 1.0F ? this.buildProgress : -1.0F;
   }

   /**
    * -1 here and in getMaxAmmo means the unit has no ammo display.
    */
   public strictfp int getCurrentAmmo() {
      return -1;
   }

   public strictfp int getMaxAmmo() {
      return -1;
   }

   @Override
   public strictfp void drawHealthBars(float delta) {
      if(!this.dead) {
         if(this.builder == null) {
            Game game = Game.getInstance();
            boolean visibleBars = false;
            int ammo = this.getCurrentAmmo();
            if(this.getBuildFraction() >= 0.0F) {
               visibleBars = true;
            }

            if(this.selected || game.settings.alwaysShowHealthBars) {
               if(this.getHealthFraction() >= 0.0F) {
                  visibleBars = true;
               }

               if(ammo >= 0) {
                  visibleBars = true;
               }
            }

            if(visibleBars) {
               // posZ is subtracted so the bars follow elevated units on screen.
               float screenX = this.posX - game.cameraX;
               float screenY = this.posY - game.cameraY - this.posZ;
               // Bars start radius plus 4 below the centre and span twice the radius; radius 10
               // gives a 20-wide bar from screenX-10 to screenX+10.
               float barOffset = this.radius + 4.0F;
               float barWidth = this.radius * 2.0F;
               // When zoomed out, the bars are drawn at unzoomed scale so they keep their pixel
               // size. Position and offset are scaled by zoom; the renderer save here pairs with the
               // restore at the end.
               if(game.zoom < 1.0F) {
                  game.renderer.save();
                  game.resetZoom();
                  screenX *= game.zoom;
                  screenY *= game.zoom;
                  barOffset *= game.zoom;
               }

               // The build bar sits 3 units further down, or 8 when an ammo row has been drawn
               // above it.
               float buildBarGap = 3.0F;
               if(this.selected || game.settings.alwaysShowHealthBars) {
                  if(this.getHealthFraction() >= 0.0F) {
                     // The fill width scales with the health fraction; the stroked outline that
                     // follows always spans the full bar width.
                     this.healthBarRect.set(screenX - this.radius, screenY + barOffset, screenX - this.radius + this.getHealthFraction() * barWidth, screenY + barOffset + 4.0F);
                     healthPaint.setStyle(Paint.Style.FILL);
                     healthPaint.setARGB(200, 0, 150, 0);
                     game.renderer.drawRect(this.healthBarRect, healthPaint);
                     this.healthBarRect.set(screenX - this.radius, screenY + barOffset, screenX - this.radius + barWidth, screenY + barOffset + 4.0F);
                     healthPaint.setStyle(Paint.Style.STROKE);
                     healthPaint.setARGB(120, 0, 230, 0);
                     game.renderer.drawRect(this.healthBarRect, healthPaint);
                  }

                  if(ammo >= 0) {
                     int maxAmmo = this.getMaxAmmo();
                     float ammoBarWidth = barWidth;
                     // Rows for more than 10 rounds are widened by 20 so the pips stay visible.
                     if(maxAmmo > 10) {
                        ammoBarWidth = barWidth + 20.0F;
                     }

                     float ammoStartX = screenX - ammoBarWidth / 2.0F;
                     // The row is centred on the unit and the slot step is truncated to whole
                     // units. Radius 12 with 4 rounds gives width 24, step 6 and pips 4 wide. With
                     // 12 rounds the width is 44, the step is 3 and pips are 1 wide. With maxAmmo
                     // 0 the loop draws nothing.
                     float slotStep = (int)(ammoBarWidth / maxAmmo);
                     float slotWidth = slotStep - 2.0F;

                     for(int slot = 1; slot <= maxAmmo; ++slot) {
                        float slotX = ammoStartX + (slot - 1) * slotStep;
                        this.healthBarRect.set(slotX, screenY + barOffset + 3.0F, slotX + slotWidth, screenY + barOffset + 3.0F + 3.0F);
                        // Pips fill from the left up to the current ammo count; every slot gets an
                        // outline, whether filled or empty.
                        if(ammo >= slot) {
                           healthPaint.setStyle(Paint.Style.FILL);
                           healthPaint.setARGB(240, 0, 0, 255);
                           game.renderer.drawRect(this.healthBarRect, healthPaint);
                        }

                        healthPaint.setStyle(Paint.Style.STROKE);
                        healthPaint.setARGB(110, 0, 0, 210);
                        game.renderer.drawRect(this.healthBarRect, healthPaint);
                     }

                     buildBarGap = 8.0F;
                  }
               }

               if(this.getBuildFraction() >= 0.0F) {
                  this.healthBarRect.set(screenX - this.radius, screenY + barOffset + 5.0F + buildBarGap, screenX - this.radius + this.getBuildFraction() * barWidth, screenY + barOffset + 5.0F + 4.0F + buildBarGap);
                  healthPaint.setStyle(Paint.Style.FILL);
                  healthPaint.setARGB(200, 0, 0, 150);
                  game.renderer.drawRect(this.healthBarRect, healthPaint);
                  this.healthBarRect.set(screenX - this.radius, screenY + barOffset + 5.0F + buildBarGap, screenX - this.radius + barWidth, screenY + barOffset + 5.0F + 4.0F + buildBarGap);
                  healthPaint.setStyle(Paint.Style.STROKE);
                  healthPaint.setARGB(120, 0, 0, 230);
                  game.renderer.drawRect(this.healthBarRect, healthPaint);
               }

               if(game.zoom < 1.0F) {
                  game.renderer.restore();
               }
            }

         }
      }
   }

   @Override
   public strictfp void updateAnimation(float delta) {
   }

   @Override
   public strictfp void drawSelection(float delta) {
      boolean flashOn = false;
      if(this.flashTimer != 0.0F) {
         this.flashTimer = MathUtil.countDown(this.flashTimer, delta);
         if(this.flashTimer % 15.0F < 7.0F) {
            flashOn = true;
         }
      }

      if(this.selected || flashOn) {
         Game game = Game.getInstance();
         float screenX = this.posX - game.cameraX;
         float screenY = this.posY - game.cameraY - this.posZ;
         // Green for the player's own team, red for enemies and yellow otherwise; white replaces
         // any of them while flashing. The circle radius is the game's selection radius plus
         // heightOffset.
         Paint paint = game.playerTeam == this.team ? selectPaintGreen : (game.playerTeam.isEnemy(this.team) ? selectPaintRed : selectPaintYellow);
         if(flashOn) {
            paint = selectPaintWhite;
         }
         game.renderer.drawCircle(screenX, screenY, game.selectionRadius + this.heightOffset, paint);
      }
   }

   @Override
   public strictfp boolean canUpdate(float delta) {
      return true;
   }

   /**
    * null means the unit has no minimap icon, and drawMiniIcon then returns false.
    */
   public strictfp Image getMiniMapImage() {
      return null;
   }

   @Override
   public final strictfp boolean drawMiniIcon() {
      Image image = this.getMiniMapImage();
      if(image == null) {
         return false;
      } else if(this.dead) {
         return true;
      } else {
         Game game = Game.getInstance();
         game.renderer.restore();
         Paint paint = null;
         // The camera-relative position is truncated to whole units before zoom scaling.
         float screenX = (int)(this.posX - game.cameraX);
         float screenY = (int)(this.posY - game.cameraY);
         float drawX = game.zoom * screenX;
         float drawY = screenY * game.zoom;
         if(this.selected) {
            // Selected units draw with highlightPaint, whose lighting filter brightens the icon.
            paint = highlightPaint;
         }

         game.renderer.drawImage(image, drawX, drawY, paint);
         game.renderer.save();
         game.applyZoom();
         return true;
      }
   }

   @Override
   public final strictfp boolean isSelectableBy(Game game) {
      return !game.viewRect.contains((int)this.posX, (int)this.posY) ? false : (this.builder != null ? false : this.isVisibleToPlayer());
   }

   public strictfp boolean canBeSelected() {
      return true;
   }

   /**
    * The player's own units always pass. Other teams are hidden only where fog is enabled, the
    * player has a fog grid, and the cell value is 5 or more. A location outside the map counts
    * as visible.
    */
   public final strictfp boolean isVisibleToPlayer() {
      Game game = Game.getInstance();
      if(this.team != game.playerTeam && game.map.fogEnabled && game.playerTeam.fogGrid != null) {
         // Converts the world position into map.cellX and map.cellY, which are fields shared on
         // the map object and overwritten by each such call.
         game.map.setWorldPosition(this.posX, this.posY);
         int column = game.map.cellX;
         int row = game.map.cellY;
         if(game.map.inBounds(column, row) && game.playerTeam.fogGrid[column][row] >= 5) {
            return false;
         }
      }

      return true;
   }

   public abstract Owner getUnitType();

   public abstract Layer getMovementLayer();

   public abstract boolean isAttacking2();

   public abstract boolean isFinished();

   @Override
   public strictfp void updateDamageEffects(float delta) {
      if(!this.dead) {
         if(this.health < this.maxHealth / 3.0F && this.posZ > -1.0F && !this.isSmokeImmune()) {
            Game game = Game.getInstance();
            this.smokeTimer += delta;
            this.damageTimer += delta;
            this.sparkTimer += delta;
            if(this.smokeTimer > 10.0F && this.damageTimer < 300.0F) {
               this.smokeTimer = 0.0F;
               // Created at very low priority; the effect is skipped when createParticle returns
               // null.
               Particle smoke = game.particles.createParticle(this.posX, this.posY, this.posZ, ParticleKind.custom, false, ParticlePriority.verylow);
               if(smoke != null) {
                  ParticleStyles.applySmoke(smoke);
                  smoke.x = this.posX;
                  smoke.y = this.posY;
                  smoke.z = this.posZ;
                  // Smoke inherits the unit's velocity plus a small random drift, while sparks
                  // below get only the random drift.
                  smoke.xSpeed += MathUtil.randomRange(-0.1F, 0.1F) + this.velocityX;
                  smoke.ySpeed += MathUtil.randomRange(-0.1F, 0.1F) + this.velocityY;
                  smoke.x += MathUtil.randomRange(-4.0F, 4.0F);
                  smoke.y += MathUtil.randomRange(-4.0F, 4.0F);
               }
            }

            if(this.sparkTimer > 30.0F && this.damageTimer < 600.0F) {
               this.sparkTimer = 0.0F;
               Particle spark = game.particles.createParticle(this.posX, this.posY, this.posZ, ParticleKind.custom, false, ParticlePriority.verylow);
               if(spark != null) {
                  ParticleStyles.applySpark(spark);
                  spark.x = this.posX;
                  spark.y = this.posY;
                  spark.z = this.posZ;
                  spark.xSpeed += MathUtil.randomRange(-0.1F, 0.1F);
                  spark.ySpeed += MathUtil.randomRange(-0.1F, 0.1F);
                  spark.x += MathUtil.randomRange(-4.0F, 4.0F);
                  spark.y += MathUtil.randomRange(-4.0F, 4.0F);
               }
            }

         } else {
            if(this.damageTimer != 0.0F) {
               this.damageTimer = 0.0F;
            }

         }
         // Covers health set to zero or below outside applyDamage; destroyIfDead does nothing for
         // units already dead.
         if (this.health <= 0.0f) {
            this.destroyIfDead();
         }
      }
   }

   /** Applies damage to shield first, then health; returns the damage actually taken. */
   public strictfp float applyDamage(BaseUnit2 attacker, float amount, DamageSource damageType) {
      Game game = Game.getInstance();
      if(this.buildProgress < 1.0F) {
         amount *= 1.75F;
      }

      float absorbed = 0.0F;
      if(this.shieldCooldown == 0.0F && this.shieldHealth > 0.0F) {
         // A hit larger than the shield drains it to zero and passes the remainder on to health.
         if(this.shieldHealth < amount) {
            amount -= this.shieldHealth;
            absorbed += this.shieldHealth;
            this.absorbedDamage += this.shieldHealth;
            this.shieldHealth = 0.0F;
         } else {
            this.shieldHealth -= amount;
            this.absorbedDamage += amount;
            absorbed += amount;
            amount = 0.0F;
         }
      }

      // Health is clamped at zero, so the returned total never exceeds what the unit actually had.
      if(this.health < amount) {
         absorbed += this.health;
         this.health = 0.0F;
      } else {
         this.health -= amount;
         absorbed += amount;
      }

      this.lastHitTick = game.tick;
      destroyIfDead();

      return absorbed;
   }

   private strictfp void destroyIfDead() {
      // The dead check keeps die from running twice for the same unit.
      if(!this.dead && this.health <= 0.0F) {
         this.die();
      }

   }

   public strictfp void onTick() {
   }

   /**
    * Returning false makes die call onDestroy at once; an override that returns true keeps the
    * unit in allUnits after death.
    */
   public strictfp boolean spawnCorpse() {
      Game.getInstance().particles.spawnEffect(this.posX, this.posY, this.posZ);
      return false;
   }

   /** Marks this unit as dead and moves it from the active list to the game's dead list. */
   public final strictfp void markDead() {
      Game game = Game.getInstance();
      game.unitCleanup.onUnitRemoved(this);
      this.dead = true;
      this.deathTick = game.tick;
      activeUnits.remove(this);
      game.deadUnits.addUnit(this);
   }

   public strictfp void die() {
      this.markDead();
      if(!this.spawnCorpse()) {
         this.onDestroy();
      }

   }

   /**
    * Rejects null with a RuntimeException, which also stops readState on a save whose team cannot
    * be resolved.
    */
   public strictfp void setTeam(ImageUtil newTeam) {
      if(newTeam == null) {
         throw new RuntimeException("Could not set team to null");
      } else {
         this.team = newTeam;
      }
   }

   /**
    * Looks up the team with id 1, throwing if it is missing, and assigns it through setTeam so
    * overrides of setTeam run.
    */
   public final strictfp void assignNeutralTeam() {
      this.team = ImageUtil.findById(1);
      if(this.team == null) {
         throw new RuntimeException("Could not find team with id: " + 1);
      } else {
         this.setTeam(this.team);
      }
   }

   public strictfp ArrayList getAttachments() {
      return attachments;
   }

   public strictfp int getOwnerCount() {
      return 1;
   }

   public strictfp void onAttached(Action action, boolean flag) {
   }

   public strictfp void onAttachedAt(Action action, boolean flag, PointF point, BaseUnit2 target) {
      this.onAttached(action, flag);
   }

   public strictfp void onDetached(Action action, boolean flag) {
   }

   public strictfp void handleAction(Action action) {
   }

   /**
    * Linear scan returning the first attachment whose key equals the argument, or null when none
    * matches.
    */
   public final strictfp Action findAttachment(String key) {
      Iterator iterator = this.getAttachments().iterator();

      Action action;
      do {
         if(!iterator.hasNext()) {
            return null;
         }

         action = (Action)iterator.next();
      } while(!action.key.equals(key));

      return action;
   }

   public strictfp String getLinkedId() {
      return "-1";
   }

   public strictfp void clearAttachmentList(ArrayList list) {
      list.clear();
   }

   public strictfp String getTargetId() {
      return "-1";
   }

   public strictfp String getTypeId(Owner type) {
      return "-1";
   }

   public final strictfp int getAttachmentCount() {
      return this.getAttachments().size();
   }

   /**
    * Counts attachments whose isAvailable accepts this unit, unlike getAttachmentCount, which
    * counts all of them.
    */
   public final strictfp int countActiveAttachments() {
      int count = 0;

      for(Iterator iterator = this.getAttachments().iterator(); iterator.hasNext(); ) {
         Action action = (Action)iterator.next();
         if(action.isAvailable(this)) {
            ++count;
         }
      }

      return count;
   }

   public strictfp boolean canAttack(BaseUnit2 target) {
      return false;
   }

   public strictfp boolean canRepair(BaseUnit2 target) {
      return false;
   }

   public strictfp boolean isLoaded() {
      return false;
   }

   public strictfp boolean isActive() {
      return this.hasValidState();
   }

   public strictfp boolean canCarry() {
      return false;
   }

   public static strictfp boolean isFlyingType() {
      return false;
   }

   public strictfp int getPriorityAgainst(BaseUnit2 target) {
      return 0;
   }

   public strictfp int getRepairRange() {
      return 85;
   }

   public strictfp float getSpeedMultiplier() {
      return 1.0F;
   }

   public strictfp float getRepairRate() {
      return 0.2F;
   }

   public strictfp float getDamageMultiplier() {
      return 1.0F;
   }

   public strictfp int getBuildQueueLength() {
      return 0;
   }

   public strictfp float getScaleFactor() {
      return 1.0F;
   }

   /**
    * Scales the half extents by getScaleFactor around the position, relative to the camera and
    * without the posZ shift. halfWidth 16 at scale 1.5 spans 24 each side. The returned rectangle
    * is shared with getSelectionBounds.
    */
   public final strictfp RectF getScreenBounds() {
      Game game = Game.getInstance();
      float scale = this.getScaleFactor();
      this.screenBounds.set(this.posX - this.halfWidth * scale - game.cameraX, this.posY - this.halfHeight * scale - game.cameraY, this.posX + this.halfWidth * scale - game.cameraX, this.posY + this.halfHeight * scale - game.cameraY);
      return this.screenBounds;
   }

   /**
    * Same box without the scale factor.
    */
   public strictfp RectF getSelectionBounds() {
      Game game = Game.getInstance();
      this.screenBounds.set(this.posX - this.halfWidth - game.cameraX, this.posY - this.halfHeight - game.cameraY, this.posX + this.halfWidth - game.cameraX, this.posY + this.halfHeight - game.cameraY);
      return this.screenBounds;
   }

   /**
    * The flag is not used; the rectangle is the unit's size at the origin.
    */
   public strictfp Rect getLocalRect(boolean flag) {
      this.tileRect.set(0, 0, this.width, this.height);
      return this.tileRect;
   }

   /**
    * Frames are laid out in one horizontal row, so frame n starts at n times width. The
    * rectangle is shared with getLocalRect.
    */
   public final strictfp Rect getSpriteRect(int frame) {
      // For width 32, frame 3 covers x 96 to 128.
      int left = this.width * frame;
      this.tileRect.set(left, 0, left + this.width, this.height);
      return this.tileRect;
   }

   public strictfp boolean isBlockedBy(BaseUnit2 other, float distance) {
      return false;
   }

   public strictfp void onCommand(String command) {
   }

   public final strictfp boolean isGrounded() {
      // Grounded means over a land tile with posZ at most 2, so posZ 2 counts as grounded and 2.5
      // does not.
      return !this.isOnLandTile() ? false : !(this.posZ > 2.0F);
   }

   public final strictfp boolean isOnLandTile() {
      return Loader.isLand(this.posX, this.posY);
   }

   public final strictfp boolean isOnWaterTile() {
      return Loader.isWater(this.posX, this.posY);
   }

   public strictfp boolean isWaterBased() {
      return false;
   }

   /** Returns a hash of the default range and max health, used by {@link #computeChecksum()}. */
   public strictfp int computeStateHash() {
      // For range 3000 and max health 250 the hash is 250 + 3000*31 = 93250; both values are
      // truncated to int first.
      int hash = (int)this.getDefaultRange();
      hash = (int)this.maxHealth + hash * 31;
      return hash;
   }

   /** Predicts where to aim a projectile given the shooter's position and projectile speed, limited to a max lead time and range. */
   public final strictfp PointF getAimPoint(float fromX, float fromY, float projectileSpeed, float maxLeadTime, float maxRange) {
      float leadTime = 0.0F;
      if(projectileSpeed > 0.1D && (this.velocityX != 0.0F || this.velocityY != 0.0F)) {
         for(int i = 0; i < 3; ++i) {
            PointF predicted = this.getPredictedPoint(leadTime);
            leadTime = MathUtil.distance(fromX, fromY, predicted.x, predicted.y) / projectileSpeed;
         }
      }

      if(leadTime > maxLeadTime) {
         leadTime = maxLeadTime;
      }

      PointF aim = this.getPredictedPoint(leadTime);
      // A point beyond maxRange is pulled back along the same angle onto the circle of that radius
      // around the shooter.
      if(maxRange * maxRange < MathUtil.distanceSq(fromX, fromY, aim.x, aim.y)) {
         float angle = MathUtil.angle(fromX, fromY, aim.x, aim.y);
         aim.x = MathUtil.cos(angle) * maxRange + fromX;
         aim.y = MathUtil.sin(angle) * maxRange + fromY;
      }

      // The aim point is copied into the static result point, so callers must copy it before the
      // next getAimPoint call on any unit.
      tmpPointResult.set(aim);
      return tmpPointResult;
   }

   private strictfp PointF getPredictedPoint(float time) {
      // Linear extrapolation along the current velocity, written into the shared static point.
      float predictedX = this.posX + this.velocityX * time;
      float predictedY = this.posY + this.velocityY * time;
      tmpPointPredicted.set(predictedX, predictedY);
      return tmpPointPredicted;
   }

   public strictfp float getElevation() {
      return 0;
   }

   static {
      highlightPaint = new Paint();
      highlightPaint.setARGB(255, 255, 255, 255);
      // The filter multiplies each channel by 255/255 and adds 100, so a channel value of 50
      // becomes 150 and values above 155 saturate at 255.
      highlightFilter = new LightingColorFilter(Color.rgb(255, 255, 255), Color.rgb(100, 100, 100));
      highlightPaint.setColorFilter(highlightFilter);
      selectPaintGreen = new Paint();
      selectPaintRed = new Paint();
      selectPaintWhite = new Paint();
      selectPaintYellow = new Paint();
      outlinePaintGreen = new Paint();
      outlinePaintRed = new Paint();
      outlinePaintYellow = new Paint();
      outlinePaintWhite = new Paint();
      selectPaintGreen.setARGB(180, 0, 255, 0);
      selectPaintGreen.setStyle(Paint.Style.STROKE);
      selectPaintGreen.setStrokeWidth(2.0F);
      outlinePaintGreen.setARGB(70, 0, 255, 0);
      outlinePaintGreen.setStyle(Paint.Style.STROKE);
      outlinePaintGreen.setStrokeWidth(1.0F);
      selectPaintRed.setARGB(180, 255, 0, 0);
      selectPaintRed.setStyle(Paint.Style.STROKE);
      selectPaintRed.setStrokeWidth(2.0F);
      outlinePaintRed.setARGB(70, 255, 0, 0);
      outlinePaintRed.setStyle(Paint.Style.STROKE);
      outlinePaintRed.setStrokeWidth(1.0F);
      selectPaintYellow.setARGB(180, 255, 255, 0);
      selectPaintYellow.setStyle(Paint.Style.STROKE);
      selectPaintYellow.setStrokeWidth(2.0F);
      outlinePaintYellow.setARGB(70, 255, 255, 0);
      outlinePaintYellow.setStyle(Paint.Style.STROKE);
      outlinePaintYellow.setStrokeWidth(1.0F);
      selectPaintWhite.setARGB(180, 255, 255, 255);
      selectPaintWhite.setStyle(Paint.Style.STROKE);
      selectPaintWhite.setStrokeWidth(2.0F);
      outlinePaintWhite.setARGB(90, 235, 235, 235);
      outlinePaintWhite.setStyle(Paint.Style.STROKE);
      outlinePaintWhite.setStrokeWidth(1.0F);
      // drawHealthBars sets this paint's style and colour before each rectangle it draws.
      healthPaint = new Paint();
      attachments = new ArrayList();
      tmpPointResult = new PointF();
      tmpPointPredicted = new PointF();
   }

}
