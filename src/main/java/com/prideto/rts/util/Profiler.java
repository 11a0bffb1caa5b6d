/*
 * Times named sections of a game frame and periodically logs the accumulated figures. Each
 * ProfileSection owns one slot in the parallel arrays: start stamps the slot, stop adds the
 * elapsed nanoseconds and bumps its sample count, and report reads and then clears the totals.
 * Each section needs start before stop, and every method does nothing while Game.profilingEnabled
 * is off.
 */
package com.prideto.rts.util;

/*
 * Simple profiler class.
 */
public final class Profiler {
	public static int historySize = 40;
	public int frameCount = 0;

	/**
	 * Arrays are sized once from historySize, so section positions must stay below it.
	 */
	public long[] startNanos = new long[historySize];
	public long[] totalNanos = new long[historySize];
	public float[] averageMs = new float[historySize];
	public long[] sampleCounts = new long[historySize];

	Game game;

	public Profiler(Game nGame) {
		game = nGame;
	}

	public static final long now() {
		return System.nanoTime();
	}

	public static final void logElapsed(String name, long nanotime) {
		// Nanoseconds become milliseconds, e.g. 2,500,000 ns logs 2.5ms.
		float elapsed = ((System.nanoTime() - nanotime) / 1000000f);
		Game.debug(name + formatMs(elapsed));
	}

	public final void start(ProfileSection ps) {
		if (!Game.profilingEnabled) {
			return;
		}

		startNanos[ps.ordinal()] = System.nanoTime();
	}

	public final void stop(ProfileSection ps) {
		if (!Game.profilingEnabled) {
			return;
		}

		int index = ps.ordinal();
		long nanos = System.nanoTime() - startNanos[index];
		totalNanos[index] += nanos;
		averageMs[index] = totalNanos[ps.index()] / 1000000f;
		sampleCounts[index]++;

		startNanos[index] = -999999999;
	}

	private static String formatMs(double millis) {
		return "" + millis + "ms";
	}

	public int reportCount = 0;

	public final void report(boolean force, boolean compact) {
		if (!Game.profilingEnabled) {
			return;
		}

		frameCount++;
		// Only every 101st call logs unless forced: frameCount counts 1 to 100 silently, then the
		// next call reports and resets it.
		if (frameCount <= 100 && !force) {
			return;
		}

		reportCount++;
		Game.log("Timing Stats", "/------------------------\\   i:" + reportCount);

		// Share of total time, e.g. 4 ms update over 16 ms total gives 25.0%.
		Game.log("Timing Stats", "Update - "
				+ ((float) totalNanos[ProfileSection.update.index()]
						/ (float) totalNanos[ProfileSection.total.index()] * 100f)
				+ "%");

		Game.log("Timing Stats", "Draw - "
				+ ((float) totalNanos[ProfileSection.draw.index()]
						/ (float) totalNanos[ProfileSection.total.index()] * 100f)
				+ "%");

		Game.log("Timing Stats", "---");
		for (ProfileSection ps : ProfileSection.values()) {
			String msG;
			String msD;
			if (sampleCounts[ps.index()] == 0) {
				if (compact == true) {
					continue;
				}
				msD = "NA";
				msG = "NA";
			} else {
				msD = formatMs(totalNanos[ps.index()] / 1000000d);
				// Average per sample, e.g. 30 ms over 3 stops prints 10.0ms.
				msG = formatMs(totalNanos[ps.index()] / 1000000d
						/ sampleCounts[ps.index()]);
			}

			Game.log("Timing Stats", "" + ps.label() + " avg - " + msG
					+ " total:("
					+ msD
					+ ")");
		}

		if (game.gameView != null) {
			Game.log("Timing Stats", "gameView:");
			String[] report = game.gameView.getStats().split("\n");
			for (String s : report) {
				Game.log("Timing Stats", s);
			}
		}

		Game.log("Timing Stats", "\\-------------------------/ ");
		Game.log("Timing Stats", "");

		frameCount = 0;
		for (int i = 0; i < totalNanos.length; i++) {
			totalNanos[i] = 0;
			averageMs[i] = 0;
			sampleCounts[i] = 0;
		}
	}

}
