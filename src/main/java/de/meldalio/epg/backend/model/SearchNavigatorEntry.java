package de.meldalio.epg.backend.model;

/**
 * An entry of a search response's navigators; the app reads none of its fields.
 */
public class SearchNavigatorEntry {
}
