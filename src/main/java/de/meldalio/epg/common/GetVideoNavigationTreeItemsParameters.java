/*
 * Holds the tree and node ids of one navigation request for the ParametersBase machinery.
 */
package de.meldalio.epg.common;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Represents parameters for the getVideoNavigationTreeItems operation: the tree and its node.
 */
public class GetVideoNavigationTreeItemsParameters extends ParametersBase {

	private String treeId;
	private String nodeId;

	public GetVideoNavigationTreeItemsParameters(String treeId, String nodeId) {
		this.treeId = treeId;
		this.nodeId = nodeId;
	}

	public String getTreeId() {
		return treeId;
	}

	public String getNodeId() {
		return nodeId;
	}

	/**
	 * Tree and node are part of the path, so no query parameter is sent.
	 */
	@Override
	public List<NameValuePair> getParams() {
		// Returns a new empty list on each call.
		return new ArrayList<NameValuePair>();
	}

	/**
	 * Each node gets its own cache key, e.g. "pm_mobile__n1".
	 */
	@Override
	protected String getPostAndOther() {
		// The ids are joined with a double underscore, and a null id appears as the text null.
		return treeId + "__" + nodeId;
	}
}
