package com.mirabex.tunekast3.modules;

/**
 * A part of the app that the app's start creates, initializes and registers under its name.
 */
public abstract class ApplicationModule {

    /**
     * Each module decides what its arguments are; nothing here checks them.
     */
    public abstract void initialize(Object... args);

    public abstract String getName();
}
