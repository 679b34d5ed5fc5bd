/*
 * A serializable value that holds a solution id and the content ids of the broadcasts it records;
 * the setters store what they get, with no checks and no copy of the list.
 */
package de.meldalio.epg.frontend.model.abstracts;

import java.io.Serializable;
import java.util.List;

/**
 * One solution of a recording conflict: the broadcasts that are recorded. Serializable, because
 * the conflict travels to RecordingConflictActivity in an Intent.
 */
public class RecordingSolutionAbstract implements Serializable
{
	/**
	 * Fixed serial version, so a serialized solution can be read back as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private List<ContentId> contentIds;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public List<ContentId> getContentIds()
	{
		return contentIds;
	}

	public void setContentIds(List<ContentId> contentIds)
	{
		this.contentIds = contentIds;
	}
}
