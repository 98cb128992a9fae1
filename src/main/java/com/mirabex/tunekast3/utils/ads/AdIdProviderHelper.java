package com.mirabex.tunekast3.utils.ads;

import com.google.inject.Singleton;

/**
 * The device's advertising id. The station loader only carries it along; no call of it is made
 * in this build.
 */
@Singleton
public class AdIdProviderHelper {
}
