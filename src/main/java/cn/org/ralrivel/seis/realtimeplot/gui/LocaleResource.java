/*
 * Loads the IPPlot resource bundle for the default locale once, when the class loads, and serves
 * string lookups from it.
 */
package cn.org.ralrivel.seis.realtimeplot.gui;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class LocaleResource {
    static Logger logger=Logger.getLogger(LocaleResource.class);
    private static ResourceBundle resources;
    static {
        try {
            resources = ResourceBundle.getBundle
                        ("cn.org.ralrivel.seis.realtimeplot.gui.IPPlot", Locale.getDefault());
        }catch (MissingResourceException mre) {
            logger.warn("cn/org/ralrivel/seis/realtimeplot/gui/IPPlot.properties not found");
        }
    }
    /**
     * The private constructor means the class is used only through its static method.
     */
    private LocaleResource() {
    }

    public static String getResourceString(String nm) {
      // Stays the empty string when the key is absent, and the miss is logged.
      String result = "";
      try {
        result = resources.getString(nm);
      }
      catch (MissingResourceException ex) {
          logger.warn("Could not found "+nm,ex);
      }
      return result;
    }

}
