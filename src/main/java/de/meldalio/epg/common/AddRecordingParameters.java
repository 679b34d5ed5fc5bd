package de.meldalio.epg.common;

import de.meldalio.epg.backend.model.RecordingProfile;
import de.meldalio.net.URLBuilder;
import de.meldalio.util.Log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Represents parameters for the addRecording operation.
 * 
 * 
 */
public class AddRecordingParameters extends ParametersBase {

	private static final String TAG = AddRecordingParameters.class.getName();

	/**
	 * Both values are stored as given; a null profile is allowed and only drops keepUntil and pad
	 * from the post data.
	 */
	public AddRecordingParameters(String broadcastId,
			RecordingProfile recordingProfile) {
		this.broadcastId = broadcastId;
		this.recordingProfile = recordingProfile;
	}

	/**
	 * BroadcastId of the broadcast.
	 */
	private String broadcastId;

	/**
	 * BroadcastId of the broadcast.
	 * 
	 * @return
	 */
	public String getBroadcastId() {
		return broadcastId;
	}

	/**
	 * BroadcastId of the broadcast.
	 * 
	 * @param broadcastId
	 */
	public void setBroadcastId(String broadcastId) {
		this.broadcastId = broadcastId;
	}

	/**
	 * RecordingProfile.
	 */
	private RecordingProfile recordingProfile;

	/**
	 * RecordingProfile.
	 * 
	 * @return
	 */
	public RecordingProfile getRecordingProfile() {
		return recordingProfile;
	}

	/**
	 * RecordingProfile.
	 * 
	 * @param recordingProfile
	 */
	public void setRecordingProfile(RecordingProfile recordingProfile) {
		this.recordingProfile = recordingProfile;
	}

	/**
	 * Returns the query parameters; this operation has none.
	 * 
	 * @return
	 */
	@Override
	public List<NameValuePair> getParams() {
		// none
		return null;
	}

	/**
	 * Returns the Post data that should be send to the server.
	 * 
	 * @return
	 */
	public String getPostData() {
		// Stays null if building the query fails, so callers and getKeyString must cope with a
		// null body.
		String ret = null;
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();

			// broadcastId is always added, even when null; keepUntil and pad are only sent
			// together, and only with a profile.
			list.add(new BasicNameValuePair("broadcastId", this.broadcastId));
			if (this.recordingProfile != null) {
				list.add(new BasicNameValuePair("keepUntil",
						this.recordingProfile.getKeepUntil()));
				// Only the hard end pad is sent, as its decimal string, so a pad of 5 goes out as
				// "5".
				list.add(new BasicNameValuePair("pad",
						(new Integer(this.recordingProfile.getHardEndPad()))
								.toString()));
			}
			ret = URLBuilder.getQuery(list);

		} catch (UnsupportedEncodingException iee) {
			Logger.instance.e(TAG, "Error GetPostData()", iee);
		}

		return ret;
	}

	/**
	 * Returns the post data
	 * 
	 * @return
	 */
	protected String getPostAndOther() {
		// The key is the post body alone, because getParams returns null.
		return this.getPostData();
	}
}
