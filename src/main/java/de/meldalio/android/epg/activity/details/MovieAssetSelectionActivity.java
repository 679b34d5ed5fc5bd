/*
 * Lists the movie assets passed in the intent as checkable rows, lets the user pick one and starts
 * its download. onCreate reads the extras, wires the download button and calls loadData, which
 * chains three steps: show the progress indicator, fill the adapter, hide the indicator.
 * onChildClick keeps at most one row checked. The button maps the first checked row back to its
 * asset by asset id. When the download task succeeds, the activity sets RESULT_OK and finishes.
 */
package de.meldalio.android.epg.activity.details;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import de.meldalio.HandlerExecutorService;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.ActivityNotificationUtils;
import de.meldalio.android.epg.activity.BaseExpandableListActivity;
import de.meldalio.android.epg.adapter.ListContentItemAdapter;
import de.meldalio.android.epg.annotations.Annotations;
import de.meldalio.android.epg.viewmodel.SortingOptions;
import de.meldalio.epg.frontend.ApplicationClient;
import de.meldalio.epg.frontend.model.abstracts.ContentId;
import de.meldalio.epg.frontend.model.abstracts.ListContentItemAbstract;
import de.meldalio.epg.frontend.model.abstracts.ModelFactory;
import de.meldalio.epg.frontend.model.abstracts.MovieAssetAbstract;
import de.meldalio.util.concurrent.CallableTask;
import de.meldalio.util.concurrent.Task;

import java.util.ArrayList;
import java.util.List;

public class MovieAssetSelectionActivity extends BaseExpandableListActivity {
	private final static String TAG = MovieAssetSelectionActivity.class
			.getName();
	/**
	 * The extra must hold a serializable List of MovieAssetAbstract. Without it the activity
	 * finishes at once.
	 */
	public static final String EXTRA_MOVIE_ASSETS = TAG + ".movieAssets";
	
	/**
	 * The ContentId read from this extra is passed unchanged to the download call.
	 */
	public static final String EXTRA_CONTENTITEMID = TAG + ".contentItemId";
	
	public static final int MOVIEASSETSELECTION_REQUEST_CODE = 4; 
	
	@Annotations.ViewMapping(resourceId = R.id.busy)
	private LinearLayout busyIndicator;

	@Annotations.ViewMapping(resourceId = R.id.content_area)
	private LinearLayout contentArea;
	
	@Annotations.ViewMapping(resourceId = android.R.id.list)
	private ExpandableListView listView;

	@Annotations.ViewMapping(resourceId = R.id.buttons_area)
	private LinearLayout buttonArea;
	
	@Annotations.ViewMapping(resourceId = R.id.button_download)
	private Button buttonDownload;

	private ListContentItemAdapter contentItemAdapter;
	
	/**
	 * Rows carry only id, title and price, so the full asset for the download is looked up again
	 * in this list.
	 */
	private List<MovieAssetAbstract> movieAssets;
	private ContentId contentId;
	
	/**
	 * Unchecking every child before checking the tapped one makes the list single-select.
	 * Returning true marks the click as handled.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		ListContentItemAbstract item = (ListContentItemAbstract) contentItemAdapter.getChild(groupPosition, childPosition);
		contentItemAdapter.setCheckedAllChildren(false);
		item.setChecked(true);
		contentItemAdapter.notifyDataSetChanged();
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movieasset_selection);
		initializeView();
		setActionBarTitle(R.string.movieasset_selection_actionbar_title);
		
		contentItemAdapter = new ListContentItemAdapter(this, R.layout.listview_row_content_item_hidden_header, R.layout.listview_row_content_item_movieasset_selection);
		setListAdapter(this.contentItemAdapter);
		
		// The adapter is already set at this point. A missing extra gives null, which is handled
		// just below.
		movieAssets = (List<MovieAssetAbstract>) getIntent().getSerializableExtra(
				EXTRA_MOVIE_ASSETS);
		
		contentId = (ContentId) getIntent().getSerializableExtra(EXTRA_CONTENTITEMID);

		// Returning here keeps the button listener and loadData from running against a null list.
		if (movieAssets == null) {
			finish();
			return;
		}

		buttonDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View theView) {
				// Start DL
				MovieAssetAbstract selectedAsset = null;
				List<ListContentItemAbstract> result = contentItemAdapter.getCheckedChildren();
				
				// es ist gemäss layout das erste gecheckte aktiv)
				if (!result.isEmpty()) {
					for(MovieAssetAbstract item : movieAssets) {
						// Rows were built with a ContentId made from each asset id, so this
						// comparison finds the asset behind the checked row. If nothing matches,
						// selectedAsset stays null and the tap does nothing.
						if (item.getAssetId().equals(result.get(0).getContentId().getShortId())) {
							selectedAsset = item;
							break;
						}
					}
				}
				
				if (selectedAsset != null){
					// The button is disabled while the download starts, so repeated taps cannot
					// start a second download. Without a checked row it stays enabled.
					buttonDownload.setEnabled(false);
					ApplicationClient.startMovieAssetDownload(selectedAsset.getAssetId(), contentId)
					.continueWith(new CallableTask<Void,Void>(){

						@Override
						public Void call(Task<Void> theTask) throws Exception {
							// If get() throws, the button is enabled again, the result is not set and
							// the activity stays open.
							if (theTask.isFaulted())
								buttonDownload.setEnabled(true);
							theTask.get();
							// This line is reached only when the download task did not fail.
							setResult(RESULT_OK);
							finish();
							return null;
						}}, new HandlerExecutorService()).continueWith(ActivityNotificationUtils.errorCallback(MovieAssetSelectionActivity.this), new HandlerExecutorService());
				}
			}
		});
		loadData();
	}

	
	/**
	 * The chain starts from an already completed task. Each step then runs after the previous one,
	 * and the last step passes any failure to the error callback.
	 */
	private void loadData() {				
		Task.fromResult(null)
		.continueWith(taskPreLoadData(), new HandlerExecutorService())
		.continueWith(taskLoadData(), new HandlerExecutorService())
		.continueWith(taskPostLoadData(), new HandlerExecutorService())
		.continueWith(ActivityNotificationUtils.errorCallback(this), new HandlerExecutorService());
	}	
	
	/**
	 * Clears the adapter and builds one row per asset, checking only the first asset that is not
	 * HD. For assets [HD, SD, SD], only the second is checked. If every asset is HD, nothing is
	 * checked and the button does nothing until the user taps a row.
	 */
	private CallableTask<Void, Void> taskLoadData() {
		return new CallableTask<Void, Void>() {

			@Override
			public Void call(Task<Void> theTask) throws Exception {				
				// get() rethrows a failure from the pre-load step, which stops the list from being
				// filled.
				theTask.get();
				List<ListContentItemAbstract> newResult = new ArrayList<ListContentItemAbstract>();

				contentItemAdapter.clear();
				contentItemAdapter.setEditModeIsActive(true);
				contentItemAdapter.sort(SortingOptions.TITLE);
				boolean selectedFirstSD = true; // der erste SD Eintrag wird als gewählt markiert
				for(MovieAssetAbstract asset: movieAssets){
					ListContentItemAbstract item = ModelFactory.instance.getEpgData();
					item.setContentId(new ContentId(de.meldalio.epg.backend.model.ContentId.ContentTypeDmmMovie, asset.getAssetId()));
					item.setTitle(asset.getTitle());
					item.setFirstMetaDataLine(asset.getPrice());
					if ((selectedFirstSD && !asset.isHd())){
						item.setChecked(true);
						selectedFirstSD = false;
					}
					newResult.add(item);
				} 
				contentItemAdapter.initializeComplete(newResult);
				// Every group is expanded so that all rows show under the hidden-header group
				// layout.
				for (int i = 0; i < contentItemAdapter.getGroupCount(); i++) {
					listView.expandGroup(i);
				}
				contentItemAdapter.sort(SortingOptions.TITLE);
				contentItemAdapter.notifyDataSetChanged();

				return null; 
			}};
	}
	
	private CallableTask<Void, Void> taskPostLoadData() {
		return new CallableTask<Void, Void>() {

			@Override
			public Void call(Task<Void> theTask) throws Exception {
				// The indicator is dismissed before get(), so it is hidden even when loading
				// failed. The rethrown error then reaches the error callback.
				dismissProgressIndicator();
				theTask.get();
				return null; 
			}};
	}	
	private CallableTask<Void, Void> taskPreLoadData() {
		return new CallableTask<Void, Void>() {

			@Override
			public Void call(Task<Void> theTask) throws Exception {				
				theTask.get();
				// Shows the busy indicator while the list is being built.
				showProgressIndicator(busyIndicator, contentArea);
				return null; 
			}};
	}
}
