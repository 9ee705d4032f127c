package com.zenbetro.interfaces;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.JComponent;

/**
 * Helpers shared by the windows of the program: placing frames, building the logo banner and
 * changing fonts.
 */
public class InterfaceManager
{
   private InterfaceManager() { }

   /**
    * Sizes the frame to its preferred size and places it in the middle of the screen.
    *
    * @param frame the frame to place
    */
   public static void centerFrameOnScreen(Frame frame)
   {
      frame.pack();
      Dimension d = frame.getSize();
      Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
      frame.setLocation((s.width - d.width) / 2, (s.height - d.height) / 2);
   }

   /**
    * Makes the banner that goes across the top of a window.
    *
    * @param company the company text
    * @param subtitle the text under the company, may be empty
    * @param title the title text
    * @return a <CODE>JLogoPanel</CODE> showing the three texts
    */
   public static JComponent makeLogoPanel(String company, String subtitle, String title)
   {
      return new JLogoPanel(company, subtitle, title);
   }

   /**
    * Sets the style of the component's font and changes its size.
    *
    * @param component the component whose font is changed
    * @param style the new style, for example <CODE>Font.PLAIN</CODE>
    * @param sizeStep the points added to the font size, negative to make it smaller
    */
   public static void changeFont(Component component, int style, int sizeStep)
   {
      Font f = component.getFont();
      component.setFont(f.deriveFont(style, f.getSize2D() + sizeStep));
   }
}
