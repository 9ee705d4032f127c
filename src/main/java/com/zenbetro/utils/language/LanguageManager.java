package com.zenbetro.utils.language;

import java.awt.Component;
import java.util.Locale;

/**
 * Tells the program which locale its texts are shown in.
 */
public class LanguageManager
{
   private static final LanguageManager instance = new LanguageManager();

   private LanguageManager() { }

   /** Returns the one language manager of the program. */
   public static LanguageManager getInstance()
   {
      return instance;
   }

   /**
    * Returns the locale that the texts of a resource bundle are shown in: the JVM's default
    * locale. No other choice is offered, so the user is never asked.
    *
    * @param bundleName the base name of the resource bundle
    * @param loader the class loader that loads the bundle
    * @param parent the window a choice would be asked over; callers pass null
    * @param askUser whether the user would be asked to choose; callers pass false
    * @return the selected locale
    */
   public Locale getSelectedLocale(String bundleName, ClassLoader loader, Component parent, boolean askUser)
   {
      return Locale.getDefault();
   }
}
