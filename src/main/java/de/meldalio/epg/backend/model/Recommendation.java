/*
 * Gson model of one recommended content item: its ContentId, a reason string, and a reasonContext
 * of key-value pairs indexed by key.
 */
package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

public class Recommendation {
	
	@SerializedName("contentId")
	private ContentId contentId;
	@SerializedName("reason")
	private String reason;
	@SerializedName("reasonContext")
	private KeyValueList reasonContext;

	public ContentId getContentId() {
		return contentId;
	}

	public void setContentId(ContentId contentId) {
		this.contentId = contentId;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public KeyValueList getReasonContext() {
		return reasonContext;
	}

	public void setReasonContext(KeyValueList reasonContext) {
		this.reasonContext = reasonContext;
	}
}
