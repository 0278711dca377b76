/*
 * Stand-in for the Nokia UI API's DeviceControl, which no registry serves. The backlight is a
 * device: this only keeps the level it was last set to.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    private static int lights;

    public static void setLights(int num, int level) {
        lights = level;
    }
}
