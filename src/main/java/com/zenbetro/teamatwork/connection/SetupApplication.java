/*
 * Starts the connection setup window: tries to install a look and feel, then shows a centered
 * SetupFrame and ends the process once that frame is closed.
 */
package com.zenbetro.teamatwork.connection;

import com.zenbetro.interfaces.InterfaceManager;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.UIManager;

/**
 * The startup class for the SetupFrame application, runs the application namely.
 */
public class SetupApplication {

    private SetupApplication() { }
    
    public static void main(String[] args) {
        try {
            // If this look and feel class cannot be loaded, the exception is ignored and Swing
            // keeps its default look.
            UIManager.setLookAndFeel(
                              "com.incors.plaf.kunststoff.KunststoffLookAndFeel"
                                    );
        }
        catch (Exception e) {
            //Do nothing
        }
            
        SetupFrame frame = new SetupFrame();
        InterfaceManager.centerFrameOnScreen(frame);
        frame.setVisible(true);
        
        // Exits the JVM when the frame is disposed.
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent ev) { System.exit(0); }
        });
    }
}
