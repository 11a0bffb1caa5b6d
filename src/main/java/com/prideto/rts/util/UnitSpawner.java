/*
 * Builds spawn requests; createUnitForTeam requires a team and queues each request in units when
 * offline or in deferredUnits when the network is online, while createUnit queues nothing.
 */
package com.prideto.rts.util;

import com.prideto.rts.game.ImageUtil;
import java.util.ArrayList;

public final strictfp class UnitSpawner {

	final boolean enabled = false;

	public ArrayList units = new ArrayList();

	public ArrayList deferredUnits = new ArrayList();

	public final SpawnRequest createUnit() {
		return new SpawnRequest(this);
	}

	public final SpawnRequest createUnitForTeam(ImageUtil team) {
		// A null team is rejected before any request is created or queued.
		if (team == null) {
			throw new RuntimeException("team==null");
		}
		SpawnRequest nSpawnRequest = new SpawnRequest(this);
		nSpawnRequest.team = team;

		// while online, requests are queued separately
		boolean isOnline = Game.getInstance().network.online;
		if (!isOnline) {
			units.add(nSpawnRequest);
		} else {
			deferredUnits.add(nSpawnRequest);
		}
		return nSpawnRequest;
	}

}
