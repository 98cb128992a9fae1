package com.axhive.logging;

/**
 * Hands out the application's one logger.
 */
public class LogFactory {

    /**
     * Created once with the class; every get() returns this same instance.
     */
    private static final Logger logger = new Logger();

    public static Logger get() {
        return logger;
    }
}
