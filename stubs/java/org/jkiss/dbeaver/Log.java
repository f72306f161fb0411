// Host application API stand-in.
package org.jkiss.dbeaver;

public class Log {
    private final System.Logger logger;

    private Log(Class<?> type) {
        logger = System.getLogger(type.getName());
    }

    public static Log getLog(Class<?> type) {
        return new Log(type);
    }

    public void debug(String message, Throwable error) {
        logger.log(System.Logger.Level.DEBUG, message, error);
    }
}
