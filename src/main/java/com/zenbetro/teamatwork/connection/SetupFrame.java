package com.zenbetro.teamatwork.connection;

import com.zenbetro.interfaces.InterfaceManager;
import com.zenbetro.interfaces.JLogoPanel;
import com.zenbetro.utils.language.LanguageManager;
import com.zenbetro.viewer.html.SimpleViewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * This class is the main frame for setting up the connection between the client software, and the RMI-Server.
 */
public class SetupFrame extends JFrame
{
   /** A simple viewer title is not necessary to set at this point */
   private SimpleViewer helpViewer = new SimpleViewer("");
  
   /** Helps the setting up of the helpViewer */
   private boolean helpViewerSetUp = false;
   
   /** Assign a <CODE>JLogoPanel</CODE> object to the frame */
   private JLogoPanel logoPanel = null;
   
   /** Button panels, formatting */
   private JPanel buttonContainerPanel = new JPanel();
   private FlowLayout flowLayout = new FlowLayout();
   private JPanel buttonPanel = new JPanel();
   private GridLayout gridLayout = new GridLayout();
   
   /** Button widgets for accept, cancel, and test. */
   private JButton testerButton = new JButton();
   private JButton acceptButton = new JButton();
   private JButton cancelButton = new JButton();
   
   /** Instruction panel, label positioning etc. */
   private JPanel instructionPanel = new JPanel();
   private GridBagLayout gridBagLayout = new GridBagLayout();
   
   /** Address label, input field. */
   private JLabel labelAddress = new JLabel();
   /** Here the address can be given for the connection */
   JTextField fieldAddress = new JTextField();
   
   /** Port label, input field. */
   private JLabel labelPort = new JLabel();
   /** And here the port number */
   private JTextField fieldPort = new JTextField();
   
   /** Instructions label. */
   private JLabel labelInstructions = new JLabel();
   /** Warning label. */
   private JLabel labelWarning = new JLabel();
   
   /** The accept button icon */
   private ImageIcon acceptIcon = null;
   /** The cancel button icon */
   private ImageIcon cancelIcon = null;
   
   /** A hue-rotated version of the accept button icon, used for the test button. */
   private ImageIcon testerIcon = null;
   
   /**
    * Every label, dialog text, icon name and help location below comes from this bundle. A missing
    * key makes getString throw, here during class initialization.
    */
   private static final ResourceBundle res =
   ResourceBundle.getBundle(
   "com.zenbetro.connapp",
   LanguageManager.getInstance().getSelectedLocale(
   "com.zenbetro.connapp",
   SetupFrame.class.getClassLoader(), null, false));
   
   
   /** The default OK text */
   private static String ok_text = res.getString("ok");
   
   /** The jndi.properties location/name */
   private static File setfile= new File("jndi.properties");
   
   /** The jndi.properties content */
   private static Properties settings = new Properties();
   
   /** The warning message to be displayed, initially none */
   private static String warning = null;
   
   /** Locates and reads the jndi.properties file from the class path */
   static
   {
      // If jndi.properties is not on the class path, the RMI registry on localhost at 1099, the
      // usual registry port, is used. setfile then stays jndi.properties in the working directory,
      // and Accept writes there. If the file is found but not as a plain file, for example inside
      // a jar, nothing is loaded and a warning is shown.
      URL url = SetupFrame.class.getResource("/jndi.properties");
      if (url == null) {
          settings.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.rmi.registry.RegistryContextFactory");
          settings.put(Context.PROVIDER_URL, "rmi://localhost:1099/");
      }
      else if (!"file".equals(url.getProtocol())) {
          //Not a plain file, so changes can not be written back
          warning = res.getString("will_not_save");
      }
      else {
          // url.getFile() keeps escapes such as %20 for a space. If that path does not exist, the
          // decoded path is tried.
          setfile = new File(url.getFile());
          if (!setfile.exists()) {
              setfile = new File(URLDecoder.decode(url.getFile()));
          }
          FileInputStream fin = null;
          try {
              fin = new FileInputStream(setfile);
              settings.load(fin);
          } catch (Exception e) {
              // The frame still opens, with settings empty or partly loaded and the warning shown.
              warning = res.getString("did_not_read");
          } finally {
              try {
                  // Any failure here is ignored, including fin still being null after a failed
                  // open.
                  fin.close();
              } catch (Exception e) {}
          }
      }
   }
   
   /**
    * The standard no-argument constructor for setting up this application
    */
   public SetupFrame()
   {
      try
      {
         // If building the interface fails, the trace is printed and the frame is still shown as
         // far as it was built.
         jbInit();
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
      // Must run after jbInit, which blanks both fields; in the other order the loaded address and
      // port would be erased.
      initSettings();
   }
   
   /** Takes care of initializing the application settings by reading in the jndi.properties file */
   private void initSettings()
   {
      // The property jndi.properties file 
      //  has the address and port to be used
      String str = settings.getProperty(Context.PROVIDER_URL, "rmi://localhost:1099/");
      try
      {
         // java.net.URL has no built-in handler for rmi:, so the parse-only handler from createURL
         // is needed to split host and port.
         URL url = createURL(str);
         
         fieldAddress.setText(url.getHost());
         // A URL without an explicit port gives -1, so the port field is left empty in that case.
         if (url.getPort() > 0)
            fieldPort.setText(""+url.getPort());
         else
            fieldPort.setText("");
      }
      catch (MalformedURLException mule) 
      {
         //Fall back to the defaults
         fieldAddress.setText("localhost");
         fieldPort.setText("1099");
      }
   }
   
   /** Builds the user interface and registers the listeners. */
   private void jbInit() throws Exception
   {
      // Icons are looked up next to this class. A missing one gives a null URL, and the resulting
      // exception ends jbInit early.
      acceptIcon = new ImageIcon(this.getClass().getResource("icon_ok.gif"));
      cancelIcon = new ImageIcon(this.getClass().getResource("icon_cancel.gif"));
      // The test button shows the accept icon with its hue turned by 0.40 of a full circle, that
      // is 144 degrees.
      testerIcon = new ImageIcon(ColorizingImageFilter.createColorifiedImage(acceptIcon.getImage(), 0.40f));
      
      this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      this.setTitle(res.getString("app.title"));
      this.setResizable(false);
      
      logoPanel = (JLogoPanel) InterfaceManager.makeLogoPanel(res.getString("logo.company"), "", res.getString("logo.title"));
      this.setIconImage(this.getToolkit().createImage(
      this.getClass().getResource(res.getString("app.icon"))));
      
      buttonContainerPanel.setLayout(flowLayout);
      buttonPanel.setLayout(gridLayout);
      flowLayout.setAlignment(FlowLayout.RIGHT);
      
      //tester
      testerButton.setText(res.getString("tester.text"));
      testerButton.setIcon(testerIcon);
      testerButton.addActionListener(
      new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            testerButton_actionPerformed(e);
         }
      });
      
      //accept
      acceptButton.setText(res.getString("accept.text"));
      acceptButton.setIcon(acceptIcon);
      acceptButton.addActionListener(
      new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            acceptButton_actionPerformed(e);
         }
      });
      
      //cancel
      cancelButton.setText(res.getString("cancel.text"));
      cancelButton.setIcon(cancelIcon);
      cancelButton.addActionListener(
      new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            cancelButton_actionPerformed(e);
         }
      });
      
      gridLayout.setHgap(5);
      gridLayout.setVgap(3);
      instructionPanel.setLayout(gridBagLayout);
      
      //address
      labelAddress.setText(res.getString("address.text"));
      //port
      labelPort.setText(res.getString("port.text"));
      // Left blank here; initSettings fills both fields after jbInit returns.
      fieldAddress.setText("");
      fieldPort.setText("");
      
      //labels
      labelInstructions.setText(res.getString("instructions.text"));
      
      this.getContentPane().add(logoPanel, BorderLayout.NORTH);
      this.getContentPane().add(buttonContainerPanel, BorderLayout.SOUTH);
      buttonContainerPanel.add(buttonPanel, null);
      buttonPanel.add(testerButton, null);
      buttonPanel.add(acceptButton, null);
      buttonPanel.add(cancelButton, null);
      labelWarning.setForeground(Color.red);
      // A single space keeps the warning row's height reserved even when there is no warning.
      labelWarning.setText(" ");
      InterfaceManager.changeFont(labelWarning, Font.PLAIN, 1);
      getContentPane().add(instructionPanel, BorderLayout.CENTER);
      // Row 0 holds the instructions across both columns. Rows 1 and 2 hold a label in column 0
      // and a field in column 1, and row 3 holds the warning across both columns. Only the address
      // field has horizontal weight, so it takes any spare width.
      instructionPanel.add(labelInstructions, 
      new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
      instructionPanel.add(labelAddress, 
      new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
      instructionPanel.add(fieldAddress
      , new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
      instructionPanel.add(labelPort, 
      new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
      instructionPanel.add(fieldPort, 
      new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
      instructionPanel.add(labelWarning, 
      new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
      
      // warning is set only by the static block, so it reports how jndi.properties was found or
      // read.
      if (warning!=null) {
          labelWarning.setText(warning);
      }
      
      // Enter runs the test first. After a successful test the default button moves to Accept.
      this.getRootPane().setDefaultButton(testerButton);
      this.addWindowListener(new WindowAdapter() {
          public void windowOpened(WindowEvent ev) {
              fieldAddress.requestFocus();
          }
      });
      
      //Close window on escape
      final Object key = new Object();
      // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component has focus. It follows the
      // same path as the Cancel button.
      this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
            .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), key);
      this.getRootPane().getActionMap().put(key, new AbstractAction() {
          public void actionPerformed(ActionEvent ev) {
              cancelButton_actionPerformed(ev);
          }
      });
      
      logoPanel.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent ev) {
              showHelp();
          }
      });
   }
   
   /**
    * Location and title are set on every call. The viewer is centered only the first time, so a
    * position the user gives it later is kept.
    */
   final void showHelp() {
       helpViewer.resetLocation(res.getString("help.location"));
       helpViewer.setTitle(res.getString("help.title"));
       if (!helpViewerSetUp) {
           Dimension d = helpViewer.getSize();
           Dimension s = this.getToolkit().getScreenSize();
           helpViewer.setLocation((s.width - d.width) / 2, 
                                  (s.height - d.height) / 2);
           helpViewerSetUp = true;
       }
       helpViewer.setVisible(true);
       helpViewer.requestFocus();
   }
   
   //The OK button
   final void acceptButton_actionPerformed(ActionEvent e)
   {
      String addr = fieldAddress.getText().trim();
      String port = fieldPort.getText().trim();

      if (addr.length()<=0) {
          addr = "localhost";
      }
      String providerUrl = "rmi://" + addr;
      
      if (port.length()>0) {
          providerUrl += (":" + port + "/");
      }
      else {
          providerUrl += "/";
      }
      
      //We create a dummy object to find out if the url string is valid or not.
      try {
          // Only parses the text, so a host that cannot be reached is still saved. Text that does
          // not parse, such as a port that is not a number, shows the dialog and writes nothing.
          createURL(providerUrl);
      } catch (MalformedURLException mule) {
          Object[] opts = {ok_text};
          JOptionPane.showOptionDialog(this, new Object[] {res.getString("invalid_host_port"), 
                                                  res.getString("please_check")}
                                                 , res.getString("invalid_settings")
                                                 , JOptionPane.YES_NO_OPTION
                                                 , JOptionPane.ERROR_MESSAGE
                                                 , null, opts, ok_text);
          return;
      }
      
      // The factory is always written, even if the file read earlier lacked it. Other properties
      // that were read are kept as they were.
      settings.setProperty(Context.INITIAL_CONTEXT_FACTORY,
                    "com.sun.jndi.rmi.registry.RegistryContextFactory");
      settings.setProperty(Context.PROVIDER_URL, providerUrl);
      
      FileOutputStream fos = null;
      try {
          // setfile is the class-path file when it was found as a plain file, otherwise
          // jndi.properties in the working directory. The whole file is rewritten, so comments it
          // held are lost.
          fos = new FileOutputStream(setfile);
          settings.store(fos, "Team@Work Connection Settings.");
      } catch (IOException ioe) {
          Object[] opts = {ok_text};
          JOptionPane.showOptionDialog(this, new Object[] {res.getString("could_not_save"), 
                                                  ioe.getMessage()}, res.getString("io_error")
                                                 , JOptionPane.YES_NO_OPTION
                                                 , JOptionPane.ERROR_MESSAGE
                                                 , null, opts, ok_text);
          // On a write failure the frame stays open, so the user can try again or cancel.
          return;
      } finally {
          try {
              //We don't want to waste time if it is not closeable...
              fos.close();
          } catch (Exception iex) {};
      }
      
      //If not error, then we are successful
      cancelButton_actionPerformed(e);
   }
   
   /* The cancel button */
   final void cancelButton_actionPerformed(ActionEvent e)
   {
       // Sends the same event as the window's close box, so EXIT_ON_CLOSE applies and the
       // application ends.
       this.dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
   }
   
   //The test button
   final void testerButton_actionPerformed(ActionEvent e)
   {
      //Test
      // - try to resolve the address given to IP address
      //  - so we know there is a host with that address
      // - If provided, check that the port number is an integer number
      //  and that > 0.
      // - Then try to connect to the given host + port.
      this.getRootPane().setDefaultButton(testerButton);
      
      String addr = fieldAddress.getText().trim();
      if (addr.length()<=0) {
          // The substituted host is also shown in the field, so the user sees what was tested.
          addr = "localhost";
          fieldAddress.setText(addr);
      }
      
      // - try to resolve the address given to IP address
      //  - so we know there is a host with that address
      try {
          // Only checks that the name resolves. A host that resolves but is not running a registry
          // is caught by the list call below.
          InetAddress.getByName(addr).getAddress();
      } catch (UnknownHostException unhe) {
          Object[] opts = {ok_text};
          JOptionPane.showOptionDialog(this, new Object[] {res.getString("settings_are_invalid"), 
                                                  res.getString("host")
                                                  + addr + res.getString("can_not_be_resolved") }
                                                 , res.getString("invalid_settings")
                                                 , JOptionPane.YES_NO_OPTION
                                                 , JOptionPane.ERROR_MESSAGE
                                                 , null, opts, ok_text);
          return;
      }
      
      // - If provided, check that the port number is an integer number
      //  - and that > 0.
      String port = fieldPort.getText().trim();
      int i = 0;
      if (port.length()>0) {
          try { 
              // A zero or negative port is replaced by 1099 in both the URL and the field. Text
              // that is not an int, such as abc or 99999999999, is rejected.
              i = Integer.parseInt(port);
              if (i<=0) {
                  port = "1099";
                  fieldPort.setText("1099");
              }
          } catch (Exception ex) {
              Object[] opts = {ok_text};
              JOptionPane.showOptionDialog(this, new Object[] {res.getString("settings_are_invalid"), 
                                                      res.getString("port") 
                                                      + port + res.getString("is_not_a_number_")}
                                                     , res.getString("invalid_settings")
                                                     , JOptionPane.YES_NO_OPTION
                                                     , JOptionPane.ERROR_MESSAGE
                                                     , null, opts, ok_text);
              return;
          }
      }
      
      // Works on a copy, so testing never changes the loaded settings and saves nothing. Only the
      // provider URL is replaced.
      Hashtable environment = new Hashtable();
      environment.putAll(settings);
      String providerUrl = "rmi://" + addr;
      if (port.length()>0) {
          providerUrl += (":" + port + "/");
      }
      else {
          providerUrl += "/";
      }
      environment.put(Context.PROVIDER_URL, providerUrl);
      
      //Try to create an InitialContext by providing these settings
      Context ctx = null;
      try {
          ctx = new InitialContext(environment);
      } catch (NamingException nme) {
          //Put up a dialog to inform the user of the invalid settings
          Object[] opts = {ok_text};
          JOptionPane.showOptionDialog(this, new Object[] {res.getString("settings_are_invalid"), 
                                                  getExplanation(nme)}, res.getString("invalid_settings")
                                                 , JOptionPane.YES_NO_OPTION
                                                 , JOptionPane.ERROR_MESSAGE
                                                 , null, opts, ok_text);
          return;
      }
      
      //Try to create a connection. A simple call to list would do it, since 
      //we have initial settings.
      try {
          // Listing the root is enough to need an answer from the registry, and the result is
          // closed at once.
          NamingEnumeration en = ctx.list("");
          en.close();
      } catch (NamingException nme) {
          Object[] opts = {ok_text};
          JOptionPane.showOptionDialog(this, new Object[] {res.getString("settings_are_invalid"), 
                                                  getExplanation(nme)}, res.getString("invalid_settings")
                                                 , JOptionPane.YES_NO_OPTION
                                                 , JOptionPane.ERROR_MESSAGE
                                                 , null, opts, ok_text);
          return;
      } catch (Exception ex) {
          Object[] opts = {ok_text};
          JOptionPane.showOptionDialog(this, new Object[] {res.getString("settings_are_invalid"), 
                                                  ex.getLocalizedMessage()}, res.getString("invalid_settings")
                                                 , JOptionPane.YES_NO_OPTION
                                                 , JOptionPane.ERROR_MESSAGE
                                                 , null, opts, ok_text);
          return;
      } finally {
          try {
              // Releases the context's hold on the registry, whatever the list call gave.
              ctx.close();
          } catch (Exception cex) {}
      }
      
      Object[] opts = {ok_text};
      JOptionPane.showOptionDialog(this, new Object[] {res.getString("settings_correct")}
                                             , res.getString("correct_settings")
                                             , JOptionPane.YES_NO_OPTION
                                             , JOptionPane.INFORMATION_MESSAGE
                                             , null, opts, ok_text);
      // Enter now triggers Accept. Pressing Test again sets the default back to Test.
      this.getRootPane().setDefaultButton(acceptButton);
   }
   
   /**
    * Creates the url of given string to be used in further actions in the program.
    * 
    * @param urlText the actual text holding the url, starting with "rmi://"
    * @return the <CODE>URL</CODE> object that represents the given 
    *     <CODE>urlText</CODE>
    * @throws MalformedURLException if the text is not a valid URL
    */
   private static URL createURL(String urlText) throws MalformedURLException {
       /*
        * The handler is only used for parsing the text; it never opens
        * a connection.
        */
       return new URL(null, urlText, new URLStreamHandler() {
            protected URLConnection openConnection(URL url){
                return null;
            }
       });
   }

   /**
    * Given a <CODE>NamingException</CODE> the method decipers some useful
    * reason for the behavior of the exception.
    * 
    * @param nme the <CODE>NamingException</CODE> object that holds the problem
    *     description
    * 
    * @return a <CODE>String</CODE> object holding some explanation as to what
    *     the exception meant
    */
   private static String getExplanation(NamingException nme) {
       // A null exception gives an empty string, never null.
       if (nme == null) {
           return "";
       }
       // Returns the first non-blank text in this order: the exception's explanation, then the
       // detail of a RemoteException root cause, then the root cause's message, then the
       // exception's own message, and finally toString().
       if ((nme.getExplanation() != null) && (nme.getExplanation().trim().length() > 0)) {
           return nme.getExplanation();
       } else if (nme.getRootCause() != null) {
           Throwable src = nme.getRootCause();
           if (src instanceof RemoteException) {
               // detail holds the lower-level failure that the RemoteException wraps. It is
               // preferred over the wrapper's own message.
               Throwable detail = ((RemoteException)src).detail;
               if ((detail != null) && (detail.getLocalizedMessage() != null) && (detail.getLocalizedMessage().trim().length() > 0)) {
                   return detail.getLocalizedMessage();
               }
           }
           if ((src.getLocalizedMessage() != null) && (src.getLocalizedMessage().trim().length() > 0)) {
               return src.getLocalizedMessage();
           }
       }
       if ((nme.getLocalizedMessage()!= null) && (nme.getLocalizedMessage().trim().length() > 0)) {
           return nme.getLocalizedMessage();
       }
       // toString() includes the class name, so some text is shown even when every message is
       // blank.
       return nme.toString();
   }
}
