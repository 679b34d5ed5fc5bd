package de.meldalio.epg.backend.model;

/**
 * Representation of a series recording.
 */
public class SeriesRecording extends Recording {

}
