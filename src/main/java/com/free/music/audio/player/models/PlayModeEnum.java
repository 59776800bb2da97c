/*
 * Maps the int play mode stored by PreferenceUtils to a constant and back.
 * PlayService.modePosition calls valueOf on the stored value to choose the next index.
 */
package com.free.music.audio.player.models;

/**
 * Play modes as stored by PreferenceUtils: 0 loop, 1 shuffle, 2 one.
 */
public enum PlayModeEnum {
    LOOP(0),
    SHUFFLE(1),
    ONE(2);

    private int value;

    PlayModeEnum(int value) {
        this.value = value;
    }

    /**
     * An unknown value gives LOOP.
     */
    public static PlayModeEnum valueOf(int value) {
        switch (value) {
            case 1:
                return SHUFFLE;
            case 2:
                return ONE;
            default:
                return LOOP;
        }
    }

    public int value() {
        return value;
    }
}
