/*
 * Shows channel groups in an expandable list, lets the user tick channels and stores the selection
 * for the user. onCreate binds the views, installs a group-click toggle and the Save handler, then
 * calls loadData. loadData fetches the channel groups and the user's channel list as one task
 * chain. The groups wait in mGroupedChannels until taskPostLoadData builds a ChooseChannelsAdapter
 * from both lists. Child clicks go through that adapter, which decides whether a channel may be
 * added or removed. saveData hands the adapter's selection to ServiceClientContextAuthentication
 * and closes the screen.
 */
package de.meldalio.android.epg.activity.settings;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import de.meldalio.HandlerExecutorService;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.ActivityNotificationUtils;
import de.meldalio.android.epg.activity.BaseExpandableListActivity;
import de.meldalio.android.epg.activity.common.InfoActivity;
import de.meldalio.android.epg.activity.search.SearchActivity;
import de.meldalio.android.epg.adapter.ChooseChannelsAdapter;
import de.meldalio.android.epg.annotations.Annotations;
import de.meldalio.android.epg.view.AnimationUtils;
import de.meldalio.epg.backend.ServiceClientContextAuthentication;
import de.meldalio.epg.common.Metainfo;
import de.meldalio.epg.frontend.ApplicationClient;
import de.meldalio.epg.frontend.model.abstracts.ChannelAbstract;
import de.meldalio.epg.frontend.model.abstracts.ChannelAbstractList;
import de.meldalio.epg.frontend.model.abstracts.ChannelGroupAbstract;
import de.meldalio.util.Log.Logger;
import de.meldalio.util.concurrent.CallableTask;
import de.meldalio.util.concurrent.Task;

import java.util.List;

public class ChooseChannelsActivity extends BaseExpandableListActivity {

	/** The LOG_TAG. */
	private final static String TAG = ChooseChannelsActivity.class.getName();

	@Annotations.ViewMapping(resourceId = R.id.settings_choose_channels_button_save)
	private Button mBtnSave;

	@Annotations.ViewMapping(resourceId = R.id.settings_choose_channels_busy)
	private LinearLayout mBusyView;

	@Annotations.ViewMapping(resourceId = R.id.settings_choose_channels_buttons_area)
	private LinearLayout mButtonsArea;

	/** The ChannelGroupAbstract. */
	private List<ChannelGroupAbstract> mGroupedChannels;

	/** The list view. */
	private ExpandableListView mListView;

	/** The CurrentGroupPosition. */
	private int mCurrentGroupPosition = -1;

	/* (non-Javadoc)
	 * @see android.app.ExpandableListActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		Logger.instance.d(ChooseChannelsActivity.TAG, "Enter onCreate");
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.settings_choose_channels);
		initializeView();
		setActionBarTitle(R.string.settings_choose_channels_actionbar_title);

		this.mListView = getExpandableListView();
		this.mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(final ExpandableListView parent, final View v,
					final int groupPosition, final long id) {
				// toggle the clicked group, keeping at most one group expanded
				if (ChooseChannelsActivity.this.mCurrentGroupPosition != groupPosition) {
					// Another group was clicked, so the previously expanded one is collapsed
					// first. Before any group has expanded, the field still holds its initial -1.
					ChooseChannelsActivity.this.mListView
					        .collapseGroup(ChooseChannelsActivity.this.mCurrentGroupPosition);
					ChooseChannelsActivity.this.mListView.expandGroup(groupPosition);
				} else {
					// The same group was clicked again, so its current expanded state decides
					// whether it closes or reopens.
					if (ChooseChannelsActivity.this.mListView.isGroupExpanded(ChooseChannelsActivity.this.mCurrentGroupPosition)) {
						ChooseChannelsActivity.this.mListView
						        .collapseGroup(ChooseChannelsActivity.this.mCurrentGroupPosition);
					} else {
						ChooseChannelsActivity.this.mListView
						        .expandGroup(ChooseChannelsActivity.this.mCurrentGroupPosition);
					}
				}
				// Returning true marks the click as handled, so ExpandableListView does not apply
				// its own expand or collapse on top of the toggling above.
				return true;
			}
		});

		this.mBtnSave.setOnClickListener(new View.OnClickListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * android.view.View.OnClickListener#onClick(android.view.View)
			 */
			@Override
			public void onClick(final View v) {
				saveData();
			}
		});

		// Loading starts only after the listeners exist. The adapter that onChildClick and
		// hasChanges cast to ChooseChannelsAdapter is set later, when the chain reaches
		// taskPostLoadData.
		loadData();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.settings_optionsmenu, menu);

		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.settings_optionsmenu_search:
			SearchActivity.openSearch(this);
			break;
		case R.id.settings_optionsmenu_info:
			InfoActivity.openInfoActivity(this);
			break;
		default:
			break;
		}
		// Both known items still fall through to the superclass after opening their screen, and
		// its result is what gets returned.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Delegates to the adapter, so it has an answer only once taskPostLoadData has set a
	 * ChooseChannelsAdapter on the list.
	 */
	private boolean hasChanges() {

		ChooseChannelsAdapter adapter = (ChooseChannelsAdapter) this.mListView
		        .getExpandableListAdapter();
		return adapter.hasChanges();
	}

	/**
	 * Save data.
	 */
	private void saveData() {
		Logger.instance.d(ChooseChannelsActivity.TAG, "Enter saveData");

		// Disabled first so a second tap cannot start another save while this one runs.
		this.mBtnSave.setEnabled(false);

		// disable ui
		showProgressIndicator(this.mBusyView, this.mListView);

		ChooseChannelsAdapter adapter = (ChooseChannelsAdapter) this.mListView
		        .getExpandableListAdapter();
		// The selection must be handed over before saveData() persists it. Both calls run directly
		// inside the click handler rather than in a task chain.
		ServiceClientContextAuthentication.instance.setUserChannels(adapter.getAllSelectedItems());
		ServiceClientContextAuthentication.instance.saveData();

		// reenable ui
		dismissProgressIndicator();

		// The screen closes as soon as the two save calls return.
		finish();

		Logger.instance.d(ChooseChannelsActivity.TAG, "Leave saveData");
	}

	/**
	 * Load data.
	 */
	private void loadData() {
		Logger.instance.d(ChooseChannelsActivity.TAG, "Enter loadData");

		showProgressIndicator(this.mBusyView, this.mListView);

		// Chain order matters here. The groups are fetched and stored in mGroupedChannels before
		// the user channel list is fetched. Only that list's result reaches taskPostLoadData,
		// which reads the stored groups. Each unwrap flattens the task produced by toCallableTask,
		// and the last step passes errors to ActivityNotificationUtils.errorCallback.
		Task.fromResult(null)
		    // first get all channelGroups
		    .continueWith(ApplicationClient.getChannelGroups().toCallableTask())
		    .unwrap()
		    .continueWith(new CallableTask<Void, Metainfo<List<ChannelGroupAbstract>>>() {

			    @Override
			    public Void call(final Task<Metainfo<List<ChannelGroupAbstract>>> task)
			            throws Exception {
				    ChooseChannelsActivity.this.mGroupedChannels = task.get().data;
				    return null;
			    }
		    })
		    .continueWith(ApplicationClient.getUserChannelList().toCallableTask())
		    .unwrap()
		    .continueWith(taskPostLoadData(), new HandlerExecutorService())
		    .continueWith(ActivityNotificationUtils.errorCallback(this),
		            new HandlerExecutorService());

		// Logged as soon as the chain is scheduled, not when loading finishes.
		Logger.instance.d(ChooseChannelsActivity.TAG, "Leave loadData");
	}

	/**
	 * Task post load data.
	 * 
	 * @return the callable task
	 */
	private CallableTask<Void, Metainfo<ChannelAbstractList>> taskPostLoadData() {
		return new CallableTask<Void, Metainfo<ChannelAbstractList>>() {

			@Override
			public Void call(final Task<Metainfo<ChannelAbstractList>> task) throws Exception {
				Logger.instance.d(ChooseChannelsActivity.TAG, "Enter taskPostLoadData");
				// Dismissed before task.get(), so the busy view goes even when loading failed.
				dismissProgressIndicator();

				// set adapter
				ChooseChannelsActivity.this.mListView
				        .setAdapter(new ChooseChannelsAdapter(ChooseChannelsActivity.this,
				                ChooseChannelsActivity.this.mGroupedChannels, task.get().data));

				// Fades the list in with R.anim.alpha once the adapter is in place.
				AnimationUtils.startAnimation(getExpandableListView(), ChooseChannelsActivity.this,
				        R.anim.alpha);

				// expandGroup fires this activity's onGroupExpand, so mCurrentGroupPosition
				// becomes 0 and group 0 is moved into view.
				expandGroupForChannelGroup();

				// animate from bottom to top
				AnimationUtils.startAnimation(ChooseChannelsActivity.this.mButtonsArea,
				        ChooseChannelsActivity.this, R.anim.bottom_to_top);

				Logger.instance.d(ChooseChannelsActivity.TAG, "Leave taskPostLoadData");
				return null;
			}
		};
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.ExpandableListView.OnGroupExpandListener#onGroupExpand
	 * (int)
	 */
	@Override
	public void onGroupExpand(final int groupPosition) {
		super.onGroupExpand(groupPosition);

		// Recorded here so the group-click listener knows which group is open. setSelectedGroup
		// then brings that group to the top of the list.
		this.mCurrentGroupPosition = groupPosition;
		this.mListView.setSelectedGroup(groupPosition);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.ExpandableListView.OnChildClickListener#onChildClick(android
	 * .widget.ExpandableListView, android.view.View, int, int, long)
	 */
	@Override
	public boolean onChildClick(final ExpandableListView parent, final View v,
	        final int groupPosition, final int childPosition, final long id) {
		super.onChildClick(parent, v, groupPosition, childPosition, id);
		ChooseChannelsAdapter adapter = (ChooseChannelsAdapter) this.mListView
		        .getExpandableListAdapter();
		// A null child leaves the click unhandled, and the method returns false.
		ChannelAbstract item = adapter.getChild(groupPosition, childPosition);
		if (item != null) {
			// The adapter applies the toggle and reports the outcome. AddFailed shows the
			// maximum-selection notice and RemoveFailed shows the only-one-selected notice. Any
			// other result re-evaluates whether Save should be enabled.
			ChooseChannelResult result = adapter.OnHandleItemClick(item);
			switch (result) {
			case AddFailed:
				showNotification(R.string.settings_choose_channels_max_selected_header,
				        R.string.settings_choose_channels_max_selected_message);
				break;
			case RemoveFailed:
				showNotification(R.string.settings_choose_channels_only_one_selected_header,
				        R.string.settings_choose_channels_only_one_selected_message);
				break;
			default:
				this.mBtnSave.setEnabled(hasChanges());
				break;
			}
			return true;
		}
		return false;
	}

	/**
	 * Expand group for channel group.
	 */
	private void expandGroupForChannelGroup() {
		// Always opens group 0, whichever groups hold the user's current channels.
		this.mListView.expandGroup(0);
	}

	/**
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// Slides the button area out with R.anim.top_to_bottom before the activity pauses.
		AnimationUtils
		        .startAnimation(this.mButtonsArea, ChooseChannelsActivity.this, R.anim.top_to_bottom);
		super.onPause();
	}
}
