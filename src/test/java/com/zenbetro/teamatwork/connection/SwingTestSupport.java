package com.zenbetro.teamatwork.connection;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Finds the parts of a window and answers its modal dialogs, for the tests.
 */
final class SwingTestSupport
{
   /** The program's texts. */
   static final ResourceBundle RES = ResourceBundle.getBundle("com.zenbetro.connapp");

   private SwingTestSupport() { }

   /** Returns the components of the given type inside the container, in the order they were added. */
   static <T extends Component> List<T> find(Container container, Class<T> type)
   {
      List<T> found = new ArrayList<T>();
      for (Component c : container.getComponents()) {
         if (type.isInstance(c)) {
            found.add(type.cast(c));
         }
         if (c instanceof Container) {
            found.addAll(find((Container) c, type));
         }
      }
      return found;
   }

   /** Returns the button that shows the text of the given bundle key. */
   static JButton button(Container container, String key)
   {
      for (JButton b : find(container, JButton.class)) {
         if (RES.getString(key).equals(b.getText())) {
            return b;
         }
      }
      throw new AssertionError("no button " + key);
   }

   /** Waits until a window of the given type is showing and returns it. */
   static <T extends Window> T showing(Class<T> type) throws InterruptedException
   {
      for (int i = 0; i < 400; i++) {
         for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) {
               return type.cast(w);
            }
         }
         Thread.sleep(50);
      }
      throw new AssertionError("no " + type.getSimpleName() + " shown");
   }

   /**
    * Runs the action later on the event thread, waits for the modal dialog it shows, closes it and
    * returns the dialog's title and message lines, one a line.
    */
   static String dialogAfter(Runnable action) throws Exception
   {
      SwingUtilities.invokeLater(action);
      final JDialog dialog = showing(JDialog.class);
      Object[] message = (Object[]) find(dialog, JOptionPane.class).get(0).getMessage();
      StringBuilder text = new StringBuilder(dialog.getTitle());
      for (Object line : message) {
         text.append('\n').append(line);
      }
      SwingUtilities.invokeAndWait(dialog::dispose);
      // Lets the action finish what it does after the dialog.
      SwingUtilities.invokeAndWait(() -> { });
      return text.toString();
   }
}
