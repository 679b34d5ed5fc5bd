/*
 * Concrete subclass of RecordingAbstract that adds no members of its own.
 */
package de.meldalio.epg.frontend.model;

import de.meldalio.epg.frontend.model.abstracts.RecordingAbstract;

public class Recording
    extends RecordingAbstract
{
}
