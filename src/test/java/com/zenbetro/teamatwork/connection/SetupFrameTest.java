/*
 * Drives the Test, Accept and Cancel actions of the setup window, testing against an RMI registry
 * the test starts on a free local port. Each test gets a new shown frame, and the jndi.properties
 * on the test class path is saved as bytes first and written back afterwards, so what Accept
 * writes never reaches the next test. Actions that show a modal dialog go through dialogAfter,
 * which returns its title and message lines; actions that show none go through press.
 */
package com.zenbetro.teamatwork.connection;

import static com.zenbetro.teamatwork.connection.SwingTestSupport.RES;
import static com.zenbetro.teamatwork.connection.SwingTestSupport.button;
import static com.zenbetro.teamatwork.connection.SwingTestSupport.dialogAfter;
import static com.zenbetro.teamatwork.connection.SwingTestSupport.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenbetro.interfaces.InterfaceManager;

import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Test, Accept and Cancel, against the JDK's own RMI registry on this machine. */
public class SetupFrameTest
{
   /** The jndi.properties that SetupFrame read, and writes on Accept. */
   private File settingsFile;
   /**
    * The file's bytes before the test, used both to restore it and to prove that nothing was
    * written.
    */
   private byte[] savedSettings;
   private SetupFrame frame;

   @Before
   public void setUp() throws Exception
   {
      // getFile gives the path still URL-encoded, a space as %20, so it is decoded before it names
      // a file.
      settingsFile = new File(URLDecoder.decode(getClass().getResource("/jndi.properties").getFile(), "UTF-8"));
      savedSettings = Files.readAllBytes(settingsFile.toPath());
      // The bytes are read before the frame opens, since the frame reads the same file.
      frame = openFrame();
   }

   @After
   public void tearDown() throws Exception
   {
      frame.dispose();
      // A test may leave an empty folder in the file's place; it is removed so the saved bytes can
      // be written back.
      if (settingsFile.isDirectory()) {
         settingsFile.delete();
      }
      Files.write(settingsFile.toPath(), savedSettings);
   }

   /** Opens the window as SetupApplication does, but closing it does not end the test JVM. */
   private static SetupFrame openFrame()
   {
      SetupFrame f = new SetupFrame();
      // Disposing also makes isDisplayable false, which the tests use to tell that the window
      // closed.
      f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      InterfaceManager.centerFrameOnScreen(f);
      f.setVisible(true);
      return f;
   }

   /**
    * The first text field is the address and the second the port.
    */
   private static void fill(SetupFrame f, String address, String port)
   {
      List<JTextField> fields = find(f, JTextField.class);
      fields.get(0).setText(address);
      fields.get(1).setText(port);
   }

   private static String[] fields(SetupFrame f)
   {
      List<JTextField> fields = find(f, JTextField.class);
      return new String[] {fields.get(0).getText(), fields.get(1).getText()};
   }

   private Properties written() throws IOException
   {
      // Read as properties, so the checks do not depend on the order or escaping of the lines
      // written.
      Properties p = new Properties();
      try (FileInputStream in = new FileInputStream(settingsFile)) {
         p.load(in);
      }
      return p;
   }

   private void assertNothingWritten() throws IOException
   {
      assertArrayEquals(savedSettings, Files.readAllBytes(settingsFile.toPath()));
   }

   private static int freePort() throws IOException
   {
      // Port 0 lets the system pick a free port; the socket is closed on return so the port is
      // free again.
      try (ServerSocket s = new ServerSocket(0)) {
         return s.getLocalPort();
      }
   }

   private static void press(final JButton b) throws Exception
   {
      // invokeAndWait would not return while a modal dialog is open, so this is only for actions
      // that show none.
      SwingUtilities.invokeAndWait(b::doClick);
   }

   @Test
   public void testFindsTheRegistryAndMakesAcceptTheDefaultButton() throws Exception
   {
      int port = freePort();
      // The registry runs in this JVM; it is unexported with force at the end so its port is
      // released.
      Registry registry = LocateRegistry.createRegistry(port);
      try {
         fill(frame, "localhost", "" + port);
         assertEquals(RES.getString("correct_settings") + "\n" + RES.getString("settings_correct"),
                      dialogAfter(button(frame, "tester.text")::doClick));
         // Once the settings test correct, Enter presses Accept.
         assertEquals(button(frame, "accept.text"), frame.getRootPane().getDefaultButton());
         assertNothingWritten();
      } finally {
         UnicastRemoteObject.unexportObject(registry, true);
      }
   }

   @Test
   public void testPutsInTheDefaultsForAnEmptyAddressAndAPortBelowOne() throws Exception
   {
      fill(frame, "", "0");
      dialogAfter(button(frame, "tester.text")::doClick);
      // 1099 is the RMI registry's default port.
      assertArrayEquals(new String[] {"localhost", "1099"}, fields(frame));
   }

   @Test
   public void testShowsWhySettingsAreInvalid() throws Exception
   {
      Runnable test = button(frame, "tester.text")::doClick;
      String invalid = RES.getString("invalid_settings") + "\n" + RES.getString("settings_are_invalid") + "\n";

      // The .invalid top-level name is reserved and never resolves.
      fill(frame, "no-such-host.invalid", "1099");
      assertEquals(invalid + "Host no-such-host.invalid can not be resolved.", dialogAfter(test));

      fill(frame, "localhost", "abc");
      assertEquals(invalid + "Port abc is not a number.", dialogAfter(test));

      // A port freed just now has nothing listening, so the connection is refused; the message is
      // checked only for that phrase.
      fill(frame, "localhost", "" + freePort());
      String refused = dialogAfter(test);
      assertTrue(refused, refused.startsWith(invalid) && refused.contains("Connection refused"));
      // After a failure Test stays the default button.
      assertEquals(button(frame, "tester.text"), frame.getRootPane().getDefaultButton());
   }

   @Test
   public void acceptWritesTheRegistryUrlAndClosesAndTheNextStartShowsIt() throws Exception
   {
      fill(frame, "localhost", "2099");
      press(button(frame, "accept.text"));
      assertFalse(frame.isDisplayable());

      Properties p = written();
      assertEquals("com.sun.jndi.rmi.registry.RegistryContextFactory", p.getProperty("java.naming.factory.initial"));
      assertEquals("rmi://localhost:2099/", p.getProperty("java.naming.provider.url"));
      // A new frame reads the file back and shows the same values.
      assertArrayEquals(new String[] {"localhost", "2099"}, fields(openFrame()));
   }

   @Test
   public void acceptLeavesOutAnEmptyPortAndStaysOpenOnErrors() throws Exception
   {
      // Accept rejects a port that is not a number: the window stays open and the file is left as
      // it was.
      fill(frame, "127.0.0.1", "abc");
      assertEquals(RES.getString("invalid_settings") + "\n" + RES.getString("invalid_host_port")
                   + "\n" + RES.getString("please_check"),
                   dialogAfter(button(frame, "accept.text")::doClick));
      assertNothingWritten();
      assertTrue(frame.isDisplayable());

      // A folder in the file's place cannot be written.
      settingsFile.delete();
      // Accept then shows the I/O error dialog and stays open; only its title and first line are
      // fixed, so the text is checked by prefix.
      settingsFile.mkdir();
      // Unlike abc, an empty port passes Accept's check.
      fill(frame, "127.0.0.1", "");
      String ioError = dialogAfter(button(frame, "accept.text")::doClick);
      assertTrue(ioError, ioError.startsWith(RES.getString("io_error") + "\n" + RES.getString("could_not_save")));
      assertTrue(frame.isDisplayable());

      settingsFile.delete();
      press(button(frame, "accept.text"));
      assertFalse(frame.isDisplayable());
      // With no port the URL holds only the host.
      assertEquals("rmi://127.0.0.1/", written().getProperty("java.naming.provider.url"));
      // The port field comes back empty, not 1099: Accept does not put in the defaults, as Test
      // does.
      assertArrayEquals(new String[] {"127.0.0.1", ""}, fields(openFrame()));
   }

   @Test
   public void cancelEscapeAndTheCloseBoxCloseWithoutWriting() throws Exception
   {
      press(button(frame, "cancel.text"));
      assertFalse(frame.isDisplayable());

      final SetupFrame escaped = openFrame();
      final JTextField address = find(escaped, JTextField.class).get(0);
      // Escape pressed while the address field gets the key event closes the window.
      SwingUtilities.invokeAndWait(() -> address.dispatchEvent(new KeyEvent(address, KeyEvent.KEY_PRESSED,
            System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED)));
      assertFalse(escaped.isDisplayable());

      final SetupFrame closed = openFrame();
      // The event the close box sends.
      SwingUtilities.invokeAndWait(() -> closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING)));
      assertFalse(closed.isDisplayable());
      // None of the three ways of closing writes the file.
      assertNothingWritten();
   }
}
