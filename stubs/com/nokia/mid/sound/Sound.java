/*
 * Stand-in for the Nokia sound API's Sound, which no registry serves. The tone player is a device:
 * this one makes no sound, so a tone is over as soon as it is played.
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int SOUND_PLAYING = 0;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
    }

    public void play(int loops) {
    }

    public void stop() {
    }

    public void release() {
    }

    public void setGain(int gain) {
    }

    public int getState() {
        return SOUND_PLAYING + 1; // never playing
    }
}
