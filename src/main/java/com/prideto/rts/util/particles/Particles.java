package com.prideto.rts.util.particles;

import android.graphics.Color;
import android.graphics.Paint;

import com.prideto.rts.util.Game;
import com.prideto.rts.util.MathUtil;

import java.util.ArrayList;

/**
 * The living particles: made by the effects of units, moved each update, drawn each frame.
 */
public final class Particles {

    public static final int LIMIT = 400;
    public final ArrayList<Particle> particles = new ArrayList<Particle>();
    final Paint paint = new Paint();

    /**
     * Returns null when the particle is refused: past the limit, or past half of it for the very
     * low priority unless forced.
     */
    public Particle createParticle(float x, float y, float z, ParticleKind kind, boolean forced, ParticlePriority priority) {
        int alive = particles.size();
        if (alive >= LIMIT || (!forced && priority == ParticlePriority.verylow && alive >= LIMIT / 2)) {
            return null;
        }
        Particle p = new Particle();
        p.x = x;
        p.y = y;
        p.z = z;
        p.kind = kind;
        particles.add(p);
        return p;
    }

    /** A burst of orange fragments. */
    public void createExplosion(float x, float y, float z) {
        for (int i = 0; i < 12; i++) {
            Particle p = createParticle(x, y, z, ParticleKind.explosion, false, ParticlePriority.normal);
            if (p != null) {
                p.color = Color.argb(255, 255, 140, 30);
                p.size = 3;
                p.life = 25;
                p.xSpeed = MathUtil.randomRange(-1.5f, 1.5f);
                p.ySpeed = MathUtil.randomRange(-1.5f, 1.5f);
            }
        }
    }

    /** One bright flash in the given colour. */
    public void createFlash(float x, float y, float z, int color) {
        Particle p = createParticle(x, y, z, ParticleKind.flash, false, ParticlePriority.low);
        if (p != null) {
            p.color = color;
            p.size = 6;
            p.life = 6;
        }
    }

    /** A muzzle particle; the style number picks its colour. */
    public void spawnParticle(float x, float y, float z, int style) {
        createFlash(x, y, z, Color.HSVToColor(new float[] {(style * 47) % 360, 0.8f, 1}));
    }

    /** A small muzzle flash thrown forward along the angle. */
    public void spawnSmall(float x, float y, float z, float angle) {
        spawnFlash(x, y, z, angle, 3);
    }

    public void spawnLarge(float x, float y, float z, float angle) {
        spawnFlash(x, y, z, angle, 7);
    }

    void spawnFlash(float x, float y, float z, float angle, float size) {
        Particle p = createParticle(x, y, z, ParticleKind.flash, false, ParticlePriority.low);
        if (p != null) {
            p.color = Color.argb(255, 255, 240, 120);
            p.size = size;
            p.life = 5;
            p.xSpeed = MathUtil.cos(angle);
            p.ySpeed = MathUtil.sin(angle);
        }
    }

    /** The puff left where a unit without a wreck disappears. */
    public void spawnEffect(float x, float y, float z) {
        createExplosion(x, y, z);
    }

    public void update(float delta) {
        for (int i = particles.size() - 1; i >= 0; i--) {
            Particle p = particles.get(i);
            p.x += p.xSpeed * delta;
            p.y += p.ySpeed * delta;
            p.z += p.zSpeed * delta;
            p.life -= delta;
            if (p.life <= 0) {
                particles.remove(i);
            }
        }
    }

    public void draw(Game game) {
        for (int i = 0; i < particles.size(); i++) {
            Particle p = particles.get(i);
            paint.setColor(p.color);
            game.renderer.drawCircle(p.x - game.cameraX, p.y - game.cameraY - p.z, p.size, paint);
        }
    }
}
