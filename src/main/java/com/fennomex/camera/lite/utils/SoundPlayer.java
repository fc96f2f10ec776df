/*
 * Plays the system camera shutter sound through a one-stream SoundPool. loadSound starts loading a
 * sample and marks it pending, and the load-complete listener plays it once loaded. Later
 * loadSound calls for the same id neither reload nor replay.
 */
package com.fennomex.camera.lite.utils;

import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;

@SuppressWarnings("deprecation")
public class SoundPlayer {
    private static final String[] SOUND_PATHS = new String[]{
            "/system/media/audio/ui/camera_click.ogg",
    };

    private OnLoadCompleteListener loadCompleteListener =
            new OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool,
                                           int sampleId, int status) {
                    // Status 0 means success. Matching pendingSoundId plays only the most recently
                    // requested sample, and clearing it stops a later completion from replaying
                    // it.
                    if (status == 0) {
                        if (pendingSoundId == sampleId) {
                            soundPool.play(sampleId, 1.0f, 1.0f, 0, 0, 1.0f);
                            pendingSoundId = -1;
                        }
                    }
                }
            };
    private SoundPool soundPool;
    private int sampleIds[];
    private int pendingSoundId;

    public SoundPlayer() {
        // Allows one simultaneous stream on the notification stream type. The last argument is the
        // sample-rate converter quality.
        soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
        soundPool.setOnLoadCompleteListener(loadCompleteListener);
        sampleIds = new int[SOUND_PATHS.length];
        for (int i = 0; i < sampleIds.length; ++i) {
            sampleIds[i] = -1;
        }
        pendingSoundId = -1;
    }

    /**
     * Throws for out-of-range ids. -1 marks a path not yet loaded, so each path loads once and
     * later calls reuse the sample id. The first load marks the sample pending, so it plays when
     * the load completes.
     */
    public synchronized void loadSound(int id) {
        if (id < 0 || id >= SOUND_PATHS.length) {
            throw new RuntimeException("Unknown sound requested: " + id);
        }
        if (sampleIds[id] == -1) {
            sampleIds[id] = soundPool.load(SOUND_PATHS[id], 1);
            pendingSoundId = sampleIds[id];
        }
    }

    /**
     * Nulling soundPool makes repeated release calls do nothing. If a call inside throws, the
     * field keeps its pool.
     */
    public void release() {
        if (soundPool != null) {
            try {
                soundPool.stop(0); //int streamID
                soundPool.unload(0); //int sampleID
                soundPool.release();
                soundPool = null;
            } catch (Exception e) {
                //ignore
            }

        }
    }

}
