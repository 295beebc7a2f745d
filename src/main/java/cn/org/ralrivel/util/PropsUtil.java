package cn.org.ralrivel.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Properties backed by one file, with a separate table of defaults.
 */
public class PropsUtil {
static Logger logger = Logger.getLogger(PropsUtil.class.getName());

  private Properties props;
  private File propsFile;  
  private Properties defaultProps;

  public PropsUtil(){
      defaultProps = new Properties();
      props = new Properties(defaultProps);
      
  }
  //load properties
  public PropsUtil(File file) {
    propsFile = file;
    defaultProps = new Properties();
    props = new Properties(defaultProps);
    try {      
        FileInputStream fis = new FileInputStream(file);
        loadProps(fis);
        // Errors are only logged, leaving the properties empty.
        if(fis != null)
            fis.close();
    } catch(Exception e) {
        logger.warn(e.getMessage(),e);
        logger.warn("current Dir: "+System.getProperty("user.dir"));
      logger.warn("Error while loading properties \"" + file + "\"!");
    }
  }

  public PropsUtil(String file){
      this(new File(file));
  }
  public void saveCurrentProperties(String file) {
      try{
        // Always writes to the file given at construction; the argument becomes only the header
        // comment.
        FileOutputStream out = new FileOutputStream(propsFile);
        props.store(out, file);
        if(out != null)
        out.close();
      }catch(IOException ioEx){
         logger.warn(ioEx.getMessage(),ioEx);
     }
  }
  /**
   * Closes the stream passed in.
   */
  public void loadProps(InputStream in) throws IOException{
     props.load(new BufferedInputStream(in));
     in.close();
  }

  // Methods to read properties with defaults.

  public final String getProperty(String name) {
    return props.getProperty(name);
  }

  public final String getProperty(String name, String def) {
    return props.getProperty(name, def);
  }
  public final String getProperty(String name, Object[] args) {
        /* The name itself is the fallback pattern when no value is set. */
        if (name == null) 
        return null;
    // Pattern syntax follows MessageFormat, e.g. "{0}" is replaced by args[0].
    if (args == null) 
        return props.getProperty(name, name);
        else 
        return MessageFormat.format(props.getProperty(name, name), args);
  }
  public final boolean getBooleanProperty(String name) {
    return getBooleanProperty(name, false);
  }

  public final boolean getBooleanProperty(String name, boolean def) {
    String value = getProperty(name);
    if (value == null)
     return def;
    // Any value outside these six words falls back to def.
    if (value.equals("true") || value.equals("yes") || value.equals("on"))
        return true;
    else if (value.equals("false") || value.equals("no") || value.equals("off"))
        return false;
    else
        return def; 
  }

  // Methods to set properties.

  public final void setProperty(String name, String value) {
    // If the value is null,empty, remove the property.
   if (value == null || value.length() == 0) {
      // Read straight from the defaults table, not through props.
      String prop=(String)defaultProps.get(name);
      if ( prop == null || prop.length()==0) {
        // Removing a property that doesn't exist has no effect.
        props.remove(name);
      } else {
        // The property with this name does not actually exist--it just gets
        // the default value. Thus we "remove" the property by setting to "".
        props.put(name, "");
      }
    } else {
      // Set the property only if the value differs from the current one.
            if (!value.equals(getProperty(name))) {
                // An unchanged value is not written again.
                props.put(name, value);
            }
        }
    }

    /** Store the value as a default, dropping any current value. */
    public final void setTemporaryProperty(String name, String value) {
        // After this, props no longer holds the name, so only defaults keeps it.
        props.remove(name); // in case it exists already
        defaultProps.put(name, value);
    }
    
    public final void setBooleanProperty(String name, boolean value) {
        setProperty(name,(value ? "true" : "false"));
    }
    
    public final void unsetProperty(String name) {
        // A default exists, so an empty value is stored to mask it rather than removing the entry.
        if (defaultProps.get(name) != null) {
            props.put(name, "");
        } else {
            props.remove(name);
        }
    }
    /** Reset a property - don't keep a local copied value. */
    public final void resetProperty(String name) {
        // Unlike unsetProperty, this never stores an empty value to mask a default.
        props.remove(name);
    }
}
