/*
 * An abstract list item for VoD data that adds no members, so only its subclasses can be
 * instantiated.
 */
package de.meldalio.epg.frontend.model.abstracts;

public abstract class VodDataAbstract extends ListContentItemAbstract {

	public VodDataAbstract() {
		super();
	}

}
