/*
 * Renders text frames on one background thread and keeps the most recent ones in a small cache.
 * Callers set the style with the chainable setters, then call refresh to start a new generation (a
 * new UUID, an emptied cache and state, cancelled pending tasks) and get the frame count. After
 * that, getFrame or requestFrame schedules rendering. Each task renders from its own copy of the
 * params, and onDrawFinished keeps the result only if the task's id still matches the current
 * generation. drawnStates marks each frame 1 when cached, -1 when rendering failed and 0 when not
 * yet drawn; it changes only under the instance lock.
 */
package com.galtedex.fullcolorprogram.text;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
import android.util.LruCache;
import android.util.SparseIntArray;

import cn.fenvinor.cpplibs.image.HScale;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TextFrameRenderer {
    /**
     * A single thread runs the tasks one at a time, in the order they were scheduled.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private final TextParams params = new TextParams();
    /**
     * Because sizeOf returns 1, the capacity of 5 counts frames, not bytes.
     */
    private final LruCache<Integer, Bitmap[]> cache = new LruCache<Integer, Bitmap[]>(5) {
        @Override
        protected int sizeOf(Integer key, Bitmap[] value) {
            return 1;
        }

        @Override
        protected void entryRemoved(boolean evicted, Integer key, Bitmap[] oldValue, Bitmap[] newValue) {
            Log.d("AnimationTextProvider", "remove cache: " + key);
            // Clearing the state when an entry leaves the cache lets an evicted frame be scheduled
            // again; this also runs on evictAll and when an entry is replaced.
            synchronized (TextFrameRenderer.this) {
                drawnStates.delete(key);
            }
        }
    };

    private final SparseIntArray drawnStates = new SparseIntArray();
    private List<AsyncDrawTextTask> pending = new ArrayList<>();

    public TextFrameRenderer setType(int type) {
        this.params.type = type;
        return this;
    }

    public TextFrameRenderer setText(String text) {
        this.params.text = text;
        return this;
    }

    public TextFrameRenderer setTypeface(Typeface typeface) {
        this.params.typeface = typeface;
        return this;
    }

    public TextFrameRenderer setTextSize(int textSize) {
        this.params.textSize = textSize;
        return this;
    }

    public TextFrameRenderer setColor(int color) {
        this.params.color = color;
        return this;
    }

    public TextFrameRenderer setBold(boolean bold) {
        this.params.bold = bold;
        return this;
    }

    public TextFrameRenderer setItalic(boolean italic) {
        this.params.italic = italic;
        return this;
    }

    public TextFrameRenderer setUnderline(boolean underline) {
        this.params.underline = underline;
        return this;
    }

    public TextFrameRenderer setSpacing(int spacing) {
        this.params.spacing = spacing;
        return this;
    }

    public TextFrameRenderer setStroke(boolean stroke) {
        this.params.stroke = stroke;
        return this;
    }

    public TextFrameRenderer setFrameSize(int width, int height) {
        params.frameWidth = width;
        params.frameHeight = height;
        return this;
    }

    public TextFrameRenderer setScale(float scale) {
        this.params.scale = scale;
        return this;
    }

    public int refresh() {
        synchronized (this) {
            // The new id is set first, so results still arriving from the old generation are
            // rejected in onDrawFinished.
            params.id = UUID.randomUUID();
            cache.evictAll();
            drawnStates.clear();
            for (int i = 0; i < pending.size(); i++) {
                pending.get(i).cancel();
            }
            pending.clear();
        }
        return TextBitmapRenderer.getFrameCount(params);
    }

    public void requestFrame(int frameIndex) {
        schedule(frameIndex);
    }

    public Bitmap[] getFrame(int frameIndex) {
        schedule(frameIndex);
        // Returns null until the background task has stored the frame, so callers ask again later;
        // the cache lookup happens outside the lock.
        return cache.get(frameIndex);
    }

    private void schedule(int frameIndex) {
        synchronized (this) {
            // A frame already drawn or marked failed is not scheduled again; a -1 has no cache
            // entry to evict, so it stays until refresh.
            if (drawnStates.get(frameIndex) != 0) return;
            for (int i = 0; i < pending.size(); i++) {
                if (pending.get(i).matches(params.id, frameIndex)) return;
            }

            Log.d("AnimationTextProvider", "prepare image: " + frameIndex);

            // The copy carries the current id and stops later setter calls from changing a task
            // that is already queued.
            AsyncDrawTextTask task = new AsyncDrawTextTask(params.copy(), frameIndex);
            task.setListener(this::onDrawFinished);
            pending.add(task);
            executor.execute(task);
        }
    }

    private void onDrawFinished(AsyncDrawTextTask task, UUID id, int frameIndex, Bitmap... frames) {
        synchronized (this) {
            // Results from an older generation are dropped, but the task is still removed from
            // pending.
            if (id.equals(params.id)) {
                Log.d("AnimationTextProvider", "image load finish: " + frameIndex);
                if (frames != null) {
                    // The frame is put before its state is set, because replacing an existing
                    // entry fires entryRemoved, which deletes the key.
                    cache.put(frameIndex, frames);
                    drawnStates.put(frameIndex, 1);
                } else {
                    drawnStates.put(frameIndex, -1);
                }
            }
            pending.remove(task);
        }
    }

    private static class AsyncDrawTextTask implements Runnable {
        private int frameIndex;
        private TextParams params;
        private boolean cancelled;
        private OnTextDrawListener listener;

        public AsyncDrawTextTask(TextParams params, int frameIndex) {
            this.params = params;
            this.frameIndex = frameIndex;
        }

        public void setListener(OnTextDrawListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            // Cancellation is checked before rendering and again afterwards; a late result that
            // slips past both checks is still dropped by the id comparison.
            if (cancelled) {
                Log.d("AnimationTextProvider", "AsyncDrawTextTask::task canceled 1");
                return;
            }
            Bitmap[] bitmaps = TextBitmapRenderer.render(params, frameIndex);
            float scale = params.scale;
            Bitmap[] scaled = null;
            if (bitmaps != null && bitmaps.length > 0) {
                scaled = new Bitmap[bitmaps.length];
                for (int i = 0; i < bitmaps.length; i++) {
                    if (bitmaps[i] != null) {
                        // HScale gets the scale truncated to an int, while the final size uses the
                        // full float; for example, a scale of 2.5 passes 2 to HScale and then
                        // resizes to 2.5 times the original.
                        scaled[i] = Bitmap.createScaledBitmap(
                                HScale.scale(bitmaps[i], (int) scale, 0),
                                (int) (bitmaps[i].getWidth() * scale),
                                (int) (bitmaps[i].getHeight() * scale),
                                false);
                    }
                }
            }
            if (cancelled) {
                Log.d("AnimationTextProvider", "AsyncDrawTextTask::task canceled 2");
                return;
            }
            OnTextDrawListener listener = this.listener;
            if (listener != null) {
                listener.onTextDrawFinish(this, params.id, frameIndex, scaled);
            }
        }

        public void cancel() {
            this.cancelled = true;
        }

        /**
         * Matches only a task from the same generation and for the same frame.
         */
        public boolean matches(UUID taskId, int frameIndex) {
            return taskId.equals(params.id) && frameIndex == this.frameIndex;
        }

        public interface OnTextDrawListener {
            void onTextDrawFinish(AsyncDrawTextTask task, UUID id, int frameIndex, Bitmap... frames);
        }
    }
}
