/*
 * Outcomes of adding or removing a channel, including failures.
 */
package de.meldalio.android.epg.activity.settings;

public enum ChooseChannelResult {
	Added,
	Removed,
	RemoveFailed,
	AddFailed
}
