package com.prideto.rts.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

/**
 * Shows the game. Its frame loop, about 60 times a second, updates the game by the time passed
 * and draws it into the frame bitmap that onDraw puts on screen. A frame lasts a little over a
 * step, so each update's delta is at least 1 and the units' whole-step timers count it.
 */
public final class GameView extends View {

    /** One update step is a sixtieth of a second. */
    static final float STEP_MILLIS = 1000F / 60F;
    public static final long FRAME_MILLIS = 17;

    final Game game;
    public Bitmap frame;
    public int frames;
    long lastFrameTime;
    boolean running;

    final Runnable frameLoop = new Runnable() {
        @Override
        public void run() {
            step();
            if (running) {
                postDelayed(this, FRAME_MILLIS);
            }
        }
    };

    public GameView(Context context, Game game) {
        super(context);
        this.game = game;
        game.gameView = this;
    }

    public void start() {
        running = true;
        lastFrameTime = SystemClock.uptimeMillis();
        postDelayed(frameLoop, FRAME_MILLIS);
    }

    public void stop() {
        running = false;
        removeCallbacks(frameLoop);
    }

    /** One frame: update by the time passed (at most three steps' worth), then draw. */
    public void step() {
        long now = SystemClock.uptimeMillis();
        float delta = Math.min(3F, (now - lastFrameTime) / STEP_MILLIS);
        lastFrameTime = now;
        game.profiler.start(ProfileSection.total);
        game.update(delta);
        if (getWidth() > 0 && getHeight() > 0) {
            if (frame == null || frame.getWidth() != getWidth() || frame.getHeight() != getHeight()) {
                frame = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            }
            game.draw(new Canvas(frame), delta);
        }
        game.profiler.stop(ProfileSection.total);
        frames++;
        game.profiler.report(false, false);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frame != null) {
            canvas.drawBitmap(frame, 0, 0, null);
        }
    }

    public String getStats() {
        return "frames: " + frames + "\nsize: " + getWidth() + "x" + getHeight();
    }
}
