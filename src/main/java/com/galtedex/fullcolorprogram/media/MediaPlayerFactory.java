/*
 * Hands out one lazily created factory whose methods build media players; createAndroidMediaPlayer
 * returns a new AndroidMediaPlayer on every call.
 */
package com.galtedex.fullcolorprogram.media;

/**
 * mediaplayer的工厂类
 */
public class MediaPlayerFactory {
    private static MediaPlayerFactory instance = null;

    /**
     * Builds the instance on the first call and returns that same object afterwards.
     */
    public static MediaPlayerFactory getInstance(){
        if(instance == null){
            instance = new MediaPlayerFactory();
        }
        return instance;
    }

    public IMediaPlayer createAndroidMediaPlayer() {
        return new AndroidMediaPlayer();
    }

    public IMediaPlayer createOtherMediaPlayer() {
        return null;
    }
}
