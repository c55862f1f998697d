/*
 * Stand-in for the phone maker's com.nokia.mid.ui.DirectGraphics, which no package registry serves.
 * Only the member the game calls is here: setARGBColor(int). As on the phone, the ordinary fills
 * that follow on the same Graphics (fillRect, fillRoundRect) come out blended with the colour's alpha:
 * on MicroEmulator the colour, alpha included, is set on the AWT graphics behind the MIDP Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import org.microemu.device.j2se.J2SEDisplayGraphics;

public class DirectGraphics {
    private final Graphics graphics;

    DirectGraphics(Graphics g) {
        graphics = g;
    }

    public void setARGBColor(int argb) {
        graphics.setColor(argb & 0xffffff);
        // Other Graphics drop alpha, unlike the real class.
        if (graphics instanceof J2SEDisplayGraphics) {
            ((J2SEDisplayGraphics) graphics).getGraphics().setColor(new java.awt.Color(argb, true));
        }
    }
}
