/*
 * A serializable description of one recording conflict: its id, the content it concerns, the
 * content ids it clashes with, and the solutions on offer. Gson annotations tie the two list
 * fields to their JSON keys.
 */
package de.meldalio.epg.frontend.model.abstracts;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RecordingConflictAbstract implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private ContentId contentId;
	
	/**
	 * Gson reads and writes this field under the key conflictedBroadcastIds. The field can be
	 * renamed freely as long as the annotation stays, and the accessors already use the JSON name.
	 */
	@SerializedName("conflictedBroadcastIds")
	private List<ContentId> conflictedContentIds;
	@SerializedName("solutions")
	private List<RecordingSolutionAbstract> solutions;

	public List<ContentId> getConflictedBroadcastIds() {
		return conflictedContentIds;
	}

	public void setConflictedBroadcastIds(List<ContentId> conflictedContentIds) {
		this.conflictedContentIds = conflictedContentIds;
	}

	public List<RecordingSolutionAbstract> getSolutions() {
		return solutions;
	}

	public void setSolutions(List<RecordingSolutionAbstract> solutions) {
		this.solutions = solutions;
	}

	/**
	 * Exposes the serialization version constant. Changing that constant makes Java
	 * deserialization of instances written earlier fail with InvalidClassException.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ContentId getContentId() {
		return contentId;
	}

	public void setContentId(ContentId contentId) {
		this.contentId = contentId;
	}

}
