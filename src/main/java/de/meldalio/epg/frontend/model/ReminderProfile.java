/*
 * Concrete subclass of ReminderProfileAbstract that adds no members of its own.
 */
package de.meldalio.epg.frontend.model;

import de.meldalio.epg.frontend.model.abstracts.ReminderProfileAbstract;

public class ReminderProfile
    extends ReminderProfileAbstract {}
