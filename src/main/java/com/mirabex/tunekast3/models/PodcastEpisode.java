package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * PodcastEpisode model; filled in by the screens that read it.
 */
public class PodcastEpisode implements Serializable {
}
