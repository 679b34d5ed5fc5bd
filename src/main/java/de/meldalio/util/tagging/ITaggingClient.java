/*
 * A single call that takes a page name and returns nothing.
 */
package de.meldalio.util.tagging;

public interface ITaggingClient {

	public void tagPage(String pageName);

}
