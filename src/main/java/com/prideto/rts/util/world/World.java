package com.prideto.rts.util.world;

import com.prideto.rts.util.Game;
import com.prideto.rts.util.particles.Particle;
import com.prideto.rts.util.particles.ParticleKind;
import com.prideto.rts.util.particles.ParticlePriority;
import com.prideto.rts.util.particles.ParticleStyles;

/**
 * What a destroyed building leaves in the world around its wreck.
 */
public final class World {

    /** A few puffs of smoke rising from the wreck. */
    public void spawnSmoke(float x, float y, float z) {
        Game game = Game.getInstance();
        for (int i = 0; i < 5; i++) {
            Particle smoke = game.particles.createParticle(x, y, z, ParticleKind.custom, false, ParticlePriority.high);
            if (smoke != null) {
                ParticleStyles.applySmoke(smoke);
            }
        }
    }
}
