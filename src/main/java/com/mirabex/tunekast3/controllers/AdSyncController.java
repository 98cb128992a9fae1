package com.mirabex.tunekast3.controllers;

import com.google.inject.Singleton;

/**
 * Keeps the station's ads in step with its stream. The station loader only carries it along;
 * no call of it is made in this build.
 */
@Singleton
public class AdSyncController {
}
