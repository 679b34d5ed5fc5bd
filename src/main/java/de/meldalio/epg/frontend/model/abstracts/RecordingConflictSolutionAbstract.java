/*
 * A serializable holder that pairs a conflict id and a solution id with the list of broadcast ids
 * that the solution names. The setter stores the given list reference unchanged.
 */
package de.meldalio.epg.frontend.model.abstracts;

import java.io.Serializable;
import java.util.List;

public class RecordingConflictSolutionAbstract implements Serializable {

	private static final long serialVersionUID = 1L;
	private String conflictID;
	private String solutionID;
	/**
	 * The ids here are plain strings, whereas RecordingConflictAbstract uses ContentId objects.
	 */
	private List<String> broadcastIDs;
	public List<String> getBroadcastIDs() {
		return broadcastIDs;
	}
	public String getConflictID() {
		return conflictID;
	}
	public String getSolutionID() {
		return solutionID;
	}
	public void setBroadcastIDs(List<String> broadcastIDs) {
		this.broadcastIDs = broadcastIDs;
	}
	public void setConflictID(String conflictID) {
		this.conflictID = conflictID;
	}
	public void setSolutionID(String solutionID) {
		this.solutionID = solutionID;
	}
	
}
