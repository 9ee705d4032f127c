package com.zenbetro.interfaces;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The banner shown across the top of a window: the company, a subtitle and the title, one under
 * the other. A mouse click on the banner notifies its action listeners.
 */
public class JLogoPanel extends JPanel
{
   /**
    * Builds the banner.
    *
    * @param company the company text, shown in bold
    * @param subtitle the text under the company, may be empty
    * @param title the title text, shown last
    */
   public JLogoPanel(String company, String subtitle, String title)
   {
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      setBackground(new Color(0x1f3f6f));
      setBorder(BorderFactory.createEmptyBorder(6, 10, 6, 10));
      addLabel(company, Font.BOLD, 6);
      addLabel(subtitle, Font.PLAIN, 0);
      addLabel(title, Font.PLAIN, 2);
      addMouseListener(new MouseAdapter() {
          public void mouseClicked(MouseEvent ev) {
              ActionEvent ae = new ActionEvent(JLogoPanel.this, ActionEvent.ACTION_PERFORMED, "logo");
              ActionListener[] listeners = listenerList.getListeners(ActionListener.class);
              for (int i = 0; i < listeners.length; i++) {
                  listeners[i].actionPerformed(ae);
              }
          }
      });
   }

   /** Adds a white label, its font set to the given style and changed in size by the given step. */
   private void addLabel(String text, int style, int sizeStep)
   {
      JLabel label = new JLabel(text);
      label.setForeground(Color.white);
      InterfaceManager.changeFont(label, style, sizeStep);
      add(label);
   }

   /** Adds a listener that is notified when the banner is clicked. */
   public void addActionListener(ActionListener listener)
   {
      listenerList.add(ActionListener.class, listener);
   }
}
