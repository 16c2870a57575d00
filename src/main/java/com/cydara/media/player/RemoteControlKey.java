/*
 * Integer key codes for remote-control buttons: back, forward, play, real time and OK.
 */
package com.cydara.media.player;

public class RemoteControlKey {

    public  static final int BACK_WARD=185;
    public static final int FOR_WARD  =186;
    public static final int PLAY      =183;
    public static final int REAL_TIME =184;
    public static final int OK         =23;
}
