package de.meldalio.epg.backend;

/**
 * List of possible feature identifiers.
 *
 */
public enum FeatureId {
	Entertain,
	Wia
}
