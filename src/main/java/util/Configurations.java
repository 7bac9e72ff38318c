package util;

import com.typesafe.config.ConfigFactory;

/**
 * Reads the application's configuration: application.conf, overridden by -D system properties.
 */
public final class Configurations {
  private Configurations() {
  }

  public static String getString(final String key) {
    return ConfigFactory.load().getString(key);
  }
}
