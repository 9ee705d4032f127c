/*
 * Starts the setup program through SetupApplication.main and checks the window it shows, the
 * address and port read from jndi.properties, and the help opened from the banner. Painting and
 * page loading finish later than the calls that start them, so the tests poll: showing waits for a
 * window, and loops re-read a screen pixel or the help document every 50 ms for up to 5 seconds.
 */
package com.zenbetro.teamatwork.connection;

import static com.zenbetro.teamatwork.connection.SwingTestSupport.RES;
import static com.zenbetro.teamatwork.connection.SwingTestSupport.button;
import static com.zenbetro.teamatwork.connection.SwingTestSupport.find;
import static com.zenbetro.teamatwork.connection.SwingTestSupport.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zenbetro.interfaces.JLogoPanel;
import com.zenbetro.viewer.html.SimpleViewer;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.junit.Test;

/** Start, the settings read from jndi.properties, and the help. */
public class SetupApplicationTest
{
   /**
    * Paints the icon with no component into an ARGB image and returns the colour at its centre, so
    * two icons can be compared by one pixel.
    */
   private static int centerPixel(Icon icon)
   {
      BufferedImage img = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
      icon.paintIcon(null, img.getGraphics(), 0, 0);
      return img.getRGB(img.getWidth() / 2, img.getHeight() / 2);
   }

   @Test
   public void startShowsTheWindowAtItsSizeInTheMiddleOfTheScreen() throws Exception
   {
      SetupApplication.main(new String[0]);
      // The frame is looked up by type and waited for, up to 400 tries of 50 ms, rather than taken
      // from main.
      SetupFrame frame = showing(SetupFrame.class);
      try {
         assertEquals(RES.getString("app.title"), frame.getTitle());
         // A size equal to the preferred size means the frame was packed, as centerFrameOnScreen
         // does.
         assertEquals(frame.getPreferredSize(), frame.getSize());
         // With no window manager, as under Xvfb, the frame may report 0,0 once its icon loads,
         // so the screen itself is read where the banner must start.
         Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
         Insets in = frame.getInsets();
         // Top-left of the content area of a centred frame: on a 1920-wide screen a 400-wide frame
         // starts at (1920 - 400) / 2 = 760, plus the left inset.
         int x = (s.width - frame.getWidth()) / 2 + in.left, y = (s.height - frame.getHeight()) / 2 + in.top;
         JLogoPanel logo = find(frame, JLogoPanel.class).get(0);
         Robot robot = new Robot();
         for (int i = 0; i < 100 && !logo.getBackground().equals(robot.getPixelColor(x + 1, y + 1)); i++) {
            Thread.sleep(50);
         }
         assertEquals(logo.getBackground(), robot.getPixelColor(x + 1, y + 1));
         // One pixel up and left of that point lies outside the banner, so it must not have the
         // banner's colour.
         assertNotEquals(logo.getBackground(), robot.getPixelColor(x - 1, y - 1));

         List<String> labels = new ArrayList<String>();
         for (JLabel l : find(frame, JLabel.class)) {
            labels.add(l.getText());
         }
         assertTrue(labels.contains(RES.getString("logo.company")));
         assertTrue(labels.contains(RES.getString("logo.title")));
         assertTrue(labels.contains(RES.getString("instructions.text")));
         assertTrue(labels.contains(RES.getString("address.text")));
         assertTrue(labels.contains(RES.getString("port.text")));
         // Only the address and the port field.
         assertEquals(2, find(frame, JTextField.class).size());

         JButton accept = button(frame, "accept.text");
         int ok = centerPixel(accept.getIcon());
         assertNotEquals(ok, centerPixel(button(frame, "cancel.text").getIcon()));
         // The Test icon is expected to be the Accept icon with its hue turned by 0.40.
         assertEquals(new ColorizingImageFilter(0.40f).filterRGB(0, 0, ok),
                      centerPixel(button(frame, "tester.text").getIcon()));
      } finally {
         // Disposing would end the JVM through SetupApplication's listener.
         frame.setVisible(false);
      }
   }

   @Test
   public void theFieldsShowTheAddressAndPortOfJndiProperties()
   {
      SetupFrame frame = new SetupFrame();
      List<JTextField> fields = find(frame, JTextField.class);
      // The first field, in the order added, is the address and the second the port; both come
      // from the jndi.properties on the test class path.
      assertEquals("example.host", fields.get(0).getText());
      assertEquals("2001", fields.get(1).getText());
   }

   @Test
   public void aClickOnTheBannerOpensTheHelpAndAgainBringsBackTheSameWindow() throws Exception
   {
      SetupFrame frame = new SetupFrame();
      final JLogoPanel logo = find(frame, JLogoPanel.class).get(0);
      // A single click at 5,5 dispatched straight to the banner, so its mouse listener fires its
      // action listeners without a real mouse.
      Runnable click = () -> logo.dispatchEvent(
            new MouseEvent(logo, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));

      SwingUtilities.invokeAndWait(click);
      SimpleViewer help = showing(SimpleViewer.class);
      assertEquals(RES.getString("help.title"), help.getTitle());
      Document page = find(help, JEditorPane.class).get(0).getDocument();
      // setPage can load the page on another thread and replace the editor's document, so the
      // document is fetched again on each try.
      for (int i = 0; i < 100 && page.getLength() == 0; i++) {
         Thread.sleep(50);
         page = find(help, JEditorPane.class).get(0).getDocument();
      }
      String text = page.getText(0, page.getLength());
      assertTrue(text, text.contains("Address") && text.contains("Accept") && text.contains("Cancel"));

      SwingUtilities.invokeAndWait(() -> help.setVisible(false));
      SwingUtilities.invokeAndWait(click);
      // Hidden and clicked again, the banner must show the same viewer, not make a second one.
      assertSame(help, showing(SimpleViewer.class));
   }
}
