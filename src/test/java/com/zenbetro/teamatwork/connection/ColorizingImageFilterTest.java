/*
 * Checks that ColorizingImageFilter turns a pixel's hue by a fraction of the colour circle,
 * wrapping past a whole turn, and keeps its alpha.
 */
package com.zenbetro.teamatwork.connection;

import static org.junit.Assert.assertEquals;

import java.awt.Color;

import org.junit.Test;

public class ColorizingImageFilterTest
{
   /**
    * Color(int) ignores the alpha bits, so only the hue, in [0, 1), of the colour part is
    * returned.
    */
   private static float hue(int rgb)
   {
      Color c = new Color(rgb);
      return Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null)[0];
   }

   @Test
   public void rotatesTheHueWithinOneCircleAndKeepsAlpha()
   {
      int violet = Color.HSBtoRGB(0.8f, 1f, 1f);
      // A rotation outside [0, 1) is brought into it.
      int turned = new ColorizingImageFilter(0.25f).filterRGB(0, 0, violet);
      assertEquals(turned, new ColorizingImageFilter(-0.75f).filterRGB(0, 0, violet));
      assertEquals(turned, new ColorizingImageFilter(1.25f).filterRGB(0, 0, violet));
      // 0.8 + 0.4 wraps to 0.2.
      assertEquals(0.2f, hue(new ColorizingImageFilter(0.4f).filterRGB(0, 0, violet)), 0.01f);
      // The alpha of the pixel is kept.
      int halfRed = 0x80ff0000;
      // The unsigned shift leaves just the alpha byte, 0x80, as a positive int.
      assertEquals(0x80, new ColorizingImageFilter(0.5f).filterRGB(0, 0, halfRed) >>> 24);
   }
}
