package com.zenbetro.teamatwork.connection;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

/**
 * This class is used for colorizing the images used as buttons inside
 * SetupFrame.
 * <p>
 * 
 * It doesn't test any of the parameters it gets passed.
 */
class ColorizingImageFilter extends RGBImageFilter {
    
    public static Image createColorifiedImage(final Image img, 
                                              float hueRotation) {
        return Toolkit.getDefaultToolkit().createImage(
                 new FilteredImageSource(
                  img.getSource(), new ColorizingImageFilter(hueRotation)));
    }
    
    private float hueRotation;
    
    /**
     * Normalizes the rotation into [0, 1). For example, -0.25 becomes 0.75 and 1.4 becomes 0.4.
     * That way the per-pixel wrap in filterRGB needs at most one step.
     */
    public ColorizingImageFilter(float hueRotation) {
       while (hueRotation < 0) hueRotation += 1.0;
       while (hueRotation >= 1) hueRotation -= 1.0;
       this.hueRotation = hueRotation;
       // Makes filterRGB run on every pixel rather than only on the palette entries of an indexed
       // color model.
       canFilterIndexColorModel = false;
    }
    
    /** 
     * This method rotates the hue of each pixel by the value specified in
     * hueRotation, keeping its alpha, saturation and brightness.
     */
    public int filterRGB(int x, int y, int rgb) {
        Color clr = new Color(rgb);
        
        float[] hsb = Color.RGBtoHSB(clr.getRed(), 
                                      clr.getGreen(), clr.getBlue(), null);
        
        hsb[0] += hueRotation;
        
        // Hue and rotation both lie in [0, 1), so their sum is below 2 and one subtraction wraps
        // it. For example, 0.8 + 0.4 = 1.2 becomes 0.2.
        if (hsb[0] < 0) hsb[0] += 1.0;
        else if (hsb[0] >= 1) hsb[0] -= 1.0;
        
        int rotatedRgb = Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]);
        
        // HSBtoRGB always returns an opaque alpha, so the source pixel's alpha is put back here.
        return (rgb & 0xff000000) | (rotatedRgb & 0x00ffffff);
    }
}
