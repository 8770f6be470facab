/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves. drawImage takes a
 * counter-clockwise rotation in degrees, plus FLIP_HORIZONTAL, and draws the image through
 * Graphics.drawRegion with the matching MIDP 2.0 transform.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 8192;

    private static final int[] ROTATED = {Sprite.TRANS_NONE, Sprite.TRANS_ROT270, Sprite.TRANS_ROT180, Sprite.TRANS_ROT90};
    private static final int[] FLIPPED = {Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270};

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        // FLIP_VERTICAL (16384) is not masked out: 16384 % 360 = 184 gives quarter 2, so this stub
        // draws a vertical flip as a 180-degree turn, unlike Nokia's DirectGraphics, which mirrors
        // top to bottom.
        int quarter = ((manipulation & ~FLIP_HORIZONTAL) % 360) / 90;
        int transform = (manipulation & FLIP_HORIZONTAL) != 0 ? FLIPPED[quarter] : ROTATED[quarter];
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y,
                anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }
}
