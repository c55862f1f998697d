/*
 * Stand-in for the phone maker's com.nokia.mid.ui.DirectUtils, which no package registry serves.
 * Only the member the game calls is here: getDirectGraphics(Graphics). It runs on MicroEmulator.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
