package de.meldalio.epg.backend.model;

/**
 * id of the szenario-feed.
 */
public enum SzenarioId {

    /** undefined - not set - not valid. */
    undefined,

    /**
     * Names are lowercase, and valueOf is case-sensitive, so a lookup must match them exactly.
     */
    tvtipps,

    videotipps,

    kindertipps,

    item2item;
}
