/*
 * Lazily created singleton wrapping one SoundPool with up to 10 simultaneous streams. The pool is
 * built through the builder API on Lollipop and later, and through the older constructor before
 * that. load registers a resource and keeps the pool's id in one slot per SoundId. play starts
 * that id once at full volume unless muted.
 */
package com.drasarix.bounci;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

public class SoundPlayer {
    static private SoundPlayer singleton = null;

    private SoundPool soundPool;
    private int[] soundIds;
    private boolean mute = false;

    public void setMute(boolean mute){
        this.mute = mute;
    }
    public boolean isMute(){
        return mute;
    }

    private SoundPlayer(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(10)
                    .setAudioAttributes(attributes)
                    .build();
        }else{
            //noinspection deprecation
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        }
        // One slot per SoundId; a slot stays 0 until load fills it.
        soundIds = new int[SoundId.values().length];
    }

    static SoundPlayer instance(){
        if(singleton == null){
            singleton = new SoundPlayer();
        }
        return singleton;
    }

    public void load(SoundId soundId, Context context, int resourceId){
        soundIds[soundId.ordinal()] = soundPool.load(context, resourceId, 1);
    }

    public void play(SoundId soundId){
        if(!mute) {
            // Equal left and right volume of 1, priority 1, no loop and normal rate.
            soundPool.play(soundIds[soundId.ordinal()], 1, 1, 1, 0, 1);
        }
    }
}
