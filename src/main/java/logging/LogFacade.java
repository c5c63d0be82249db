/*
 * Static access point that hands out one shared Logger, an AndroidLogger created when the class
 * loads.
 */
package logging;

public final class LogFacade {
    private static Logger logger;

    static {
        logger = new AndroidLogger();
    }

    public static Logger getLogger() {
        return LogFacade.logger;
    }

}
