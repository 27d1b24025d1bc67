package app.utils;

import org.apache.log4j.Logger;

/**
 * The one logger of the library; its settings are in log4j.properties.
 */
public class AppLogger {

    private static final Logger logger = Logger.getLogger("jec");

    public static Logger getLogger() {
        return logger;
    }
}
