/*
 * Looks up localized command-line messages, images, icons and integers from the
 * CommandlineResources bundle through one private instance. Each static method passes its key to
 * the matching lookup inherited from MessagesBase.
 */
package oracle.dbtools.raptor.dba.headless;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class CommandlineResources extends MessagesBase {
  /**
   * These constants are bundle keys passed to the lookups below, for example
   * format(INVALID_COMMAND, name) in the DBCOPY processor.
   */
  public static final String USAGE_STRING = "USAGE_STRING";
  public static final String INVALID_COMMAND = "INVALID_COMMAND";
  public static final String CONNECTION_DEFINITION = "CONNECTION_DEFINITION";
  public static final String NO_CONNECTIONS_MESSAGE = "NO_CONNECTIONS_MESSAGE";
  public static final String DBCOPY_HELP = "DBCOPY_HELP";
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.dba.headless.CommandlineResources";
  /**
   * This instance is created when the class loads, and the private constructor keeps it the only
   * one.
   */
  private static final CommandlineResources INSTANCE = new CommandlineResources();

  private CommandlineResources() {
    super("oracle.dbtools.raptor.dba.headless.CommandlineResources", CommandlineResources.class.getClassLoader());
  }

  public static ResourceBundle getBundle() {
    return INSTANCE.getResourceBundle();
  }

  public static String getString(String key) {
    return INSTANCE.getStringImpl(key);
  }

  public static String get(String key) {
    return getString(key);
  }

  public static Image getImage(String key) {
    return INSTANCE.getImageImpl(key);
  }

  public static String format(String key, Object... args) {
    return INSTANCE.formatImpl(key, args);
  }

  public static Icon getIcon(String key) {
    return INSTANCE.getIconImpl(key);
  }

  public static Integer getInteger(String key) {
    return INSTANCE.getIntegerImpl(key);
  }
}
