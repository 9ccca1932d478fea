package com.galtedex.fullcolorprogram.player;

/**
 * Hands out the video players of the area previews.
 */
public class PlayerFactory {
    private static PlayerFactory instance = null;

    public static PlayerFactory getInstance() {
        if (instance == null) {
            instance = new PlayerFactory();
        }
        return instance;
    }

    /**
     * Each call builds a new player, which the caller owns and must release.
     */
    public VideoPlayer getPlayer() {
        return new AndroidVideoPlayer();
    }
}
