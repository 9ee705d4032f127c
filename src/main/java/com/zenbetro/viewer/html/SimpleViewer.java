package com.zenbetro.viewer.html;

import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * A window that shows one HTML page. Closing it only hides it, so it can be shown again.
 */
public class SimpleViewer extends JFrame
{
   /** Shows the page. */
   private JEditorPane pane = new JEditorPane();

   /**
    * Makes the viewer, at a size of its own, not yet shown.
    *
    * @param title the window title
    */
   public SimpleViewer(String title)
   {
      super(title);
      pane.setEditable(false);
      getContentPane().add(new JScrollPane(pane));
      setSize(520, 400);
   }

   /**
    * Shows the page at the given location.
    *
    * @param location a class-path resource path such as <CODE>/com/example/help.html</CODE>
    */
   public void resetLocation(String location)
   {
      try {
          pane.setPage(SimpleViewer.class.getResource(location));
      } catch (IOException e) {
          pane.setText(location + ": " + e.getMessage());
      }
   }
}
