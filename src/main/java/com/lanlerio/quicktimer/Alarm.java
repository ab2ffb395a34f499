/*
 * Holds one alarm row's fields; a new instance has id -1, enabled and increment false, and zero
 * counts and timestamp.
 */
package com.lanlerio.quicktimer;

public class Alarm {
    public int id = -1;
    public boolean enabled;
    public int minutes;
    public long timestamp;
    public int baseMinutes;
    public boolean increment;

    public Alarm() {
        id = -1;
        enabled = false;
        minutes = 0;
        timestamp = 0;
        baseMinutes = 0;
        increment = false;
    }
}
