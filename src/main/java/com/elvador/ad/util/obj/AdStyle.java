/*
 * Holds public, mutable display settings with defaults of a white background (255,255,255), black
 * text (0,0,0), text size 30 and an empty font name.
 */
package com.elvador.ad.util.obj;

public final class AdStyle {
    public int backgroundRed = 255;
    public int backgroundGreen = 255;
    public int backgroundBlue = 255;
    public int textRed = 0;
    public int textGreen = 0;
    public int textBlue = 0;
    public int textSize = 30;
    public String fontName = "";
    // Seconds between banner rotations.
    public int rotateInterval = 30;
}
