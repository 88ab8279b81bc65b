package com.galberia.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundPlayer {

    private Context context = null;
    private SoundPool soundPool;
    private AudioManager audioManager = null;

    float volume;

    public SoundPlayer(Context context) {
        super();
        this.context = context;
    }

    /**
     * Each call makes a new pool of up to 10 streams and replaces the old one. playSound
     * needs this to have run first and takes the id returned here.
     */
    @SuppressWarnings("deprecation")
    /*
     * Load the specified sound
     */
    public int loadSound(int resourceFileId) {
        // creates SoundPool instance (deprecated)
        if (soundPool != null) {
            soundPool.release();
        }
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

        // loads sound in SoundPool
        return soundPool.load(context, resourceFileId, 1);
    }

    /*
     * Play the sample once it has finished loading
     */
    public void playSound(final int soundId) {
        // retrieve the AudioManager object
        audioManager = ((AudioManager) context.getSystemService(context.AUDIO_SERVICE));

        // gets current volume
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // checks the current ringer mode
        switch (audioManager.getRingerMode()) {
            // Silent and vibrate modes both mute playback. Other modes keep the stream's current
            // volume index.
            case AudioManager.RINGER_MODE_SILENT:
                volume = 0;
                break;

            case AudioManager.RINGER_MODE_VIBRATE:
                volume = 0;
                break;
        }

        // plays the sample now if it has already finished loading
        if (soundPool.play(soundId, volume, volume, 1, 0, 1.0f) != 0) {
            return;
        }

        // plays the sample once loading completes
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            // This runs on every load completion in the pool and plays soundId whatever sampleId
            // or status is reported.
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

                // plays the sound
                soundPool.play(soundId, volume, volume, 1, 0, 1.0f);
            }
        });

    }
}
