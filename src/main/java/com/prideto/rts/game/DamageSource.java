package com.prideto.rts.game;

import android.graphics.Color;
import android.graphics.Paint;

import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.util.Game;
import com.prideto.rts.util.MathUtil;
import com.prideto.rts.util.particles.Particle;
import com.prideto.rts.util.particles.ParticleKind;
import com.prideto.rts.util.particles.ParticlePriority;

/**
 * A shot in flight. It flies to its target, or to its aim point, at its speed and on arrival deals
 * its damage to the target and its splash damage to the source's enemies around the point. A
 * ground shot flies to where its target stood when fired; a ballistic one arcs up on the way; a
 * trailing one leaves particles behind, trailSpacing apart.
 */
public final strictfp class DamageSource {

    public BaseUnit2 source;
    public float x;
    public float y;
    public float z;
    public BaseUnit2 target;
    public boolean aimed;
    public float aimX;
    public float aimY;
    public float damage;
    public float splashDamage;
    public float splashRadius;
    public float speed = 3;
    /** Time after which an unarrived shot vanishes; 0 lets it fly until it arrives. */
    public float lifetime;
    public int lifeSpan;
    public float range;
    public boolean tracksTarget;
    public boolean showTrail;
    public boolean hasFlash;
    public float size = 2;
    public int color = Color.WHITE;
    public boolean active = true;
    public float flightTime;
    public float predictSpeed;
    public boolean trail;
    public float trailSpacing;
    public boolean predictive;
    public int pose;
    public boolean hitEffect;
    public boolean explodesOnGround;
    public boolean hitsAir = true;
    public boolean ballistic;
    public float spread;
    public float ballisticHeight;
    public float ballisticDelayMoveHeight;
    /** Drawn size when set, in place of size. */
    public float drawSize;
    public float age;
    public boolean done;
    /** Height of a ballistic shot above its straight path, and the longest distance it arcs over. */
    public float lift;
    float arcDistance;
    float trailDistance;
    static final Paint paint = new Paint();

    public static DamageSource create(BaseUnit2 source, float x, float y) {
        return create(source, x, y, 0);
    }

    public static DamageSource create(BaseUnit2 source, float x, float y, float z) {
        DamageSource shot = new DamageSource();
        shot.source = source;
        shot.x = x;
        shot.y = y;
        shot.z = z;
        Game.getInstance().projectiles.add(shot);
        return shot;
    }

    public void update(float delta) {
        age += delta;
        float limit = lifetime > 0 ? lifetime : lifeSpan;
        if (!active || (limit > 0 && age > limit)) {
            done = true;
            return;
        }
        if (target != null) {
            aimX = target.posX;
            aimY = target.posY;
            if (explodesOnGround) {
                aimed = true;
                target = null;
            }
        }
        float step = speed * delta;
        float distance = MathUtil.distance(x, y, aimX, aimY);
        arcDistance = Math.max(arcDistance, distance);
        if (distance > step) {
            trailDistance += step;
            if ((showTrail || trail) && trailDistance >= trailSpacing) {
                trailDistance -= trailSpacing;
                Particle p = Game.getInstance().particles.createParticle(x, y, z + lift, ParticleKind.trail, false, ParticlePriority.verylow);
                if (p != null) {
                    p.color = color;
                    p.size = 1;
                    p.life = 15;
                }
            }
            x += (aimX - x) / distance * step;
            y += (aimY - y) / distance * step;
            z = MathUtil.moveToward(z, 0, step * 0.1F);
            if (ballistic) {
                // Peaks halfway at ballisticHeight, or unset at a quarter of the distance as a 45 degree lob.
                float left = (distance - step) / arcDistance;
                lift = (ballisticHeight > 0 ? 4 * ballisticHeight : arcDistance) * left * (1 - left);
            }
            return;
        }
        x = aimX;
        y = aimY;
        hit();
        done = true;
    }

    /** Deals the damage where the shot arrived. */
    void hit() {
        Game game = Game.getInstance();
        BaseUnit2 struck = target;
        if (struck == null && aimed) {
            struck = unitAt(x, y);
        }
        if (struck != null && !struck.dead) {
            struck.applyDamage(source, damage, this);
        }
        if (splashDamage > 0 && splashRadius > 0) {
            BaseUnit2[] units = BaseUnit2.activeUnits.toArray();
            for (int i = 0, n = BaseUnit2.activeUnits.size(); i < n; i++) {
                BaseUnit2 unit = units[i];
                if (unit != struck && !unit.dead && isEnemy(unit)
                        && MathUtil.distanceSq(x, y, unit.posX, unit.posY) <= splashRadius * splashRadius) {
                    unit.applyDamage(source, splashDamage, this);
                }
            }
        }
        if (hasFlash || hitEffect) {
            game.particles.createFlash(x, y, z, color);
        }
    }

    boolean isEnemy(BaseUnit2 unit) {
        return source == null || source.team == null || source.team.isEnemy(unit.team);
    }

    /** The live enemy whose body covers the point. */
    BaseUnit2 unitAt(float px, float py) {
        BaseUnit2[] units = BaseUnit2.activeUnits.toArray();
        for (int i = 0, n = BaseUnit2.activeUnits.size(); i < n; i++) {
            BaseUnit2 unit = units[i];
            if (!unit.dead && isEnemy(unit) && MathUtil.distance(px, py, unit.posX, unit.posY) <= unit.radius) {
                return unit;
            }
        }
        return null;
    }

    public void draw(Game game) {
        paint.setColor(color);
        game.renderer.drawCircle(x - game.cameraX, y - game.cameraY - z - lift, drawSize > 0 ? drawSize : size, paint);
    }
}
