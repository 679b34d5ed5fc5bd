/*
 * Shows the backend's scheduled single recordings in an expandable list whose section headers are
 * kept expanded, and lets the user tick recordings in an edit mode and cancel them after a
 * confirmation dialog. Loading is a task chain: a pre-step on the handler executor shows the busy
 * indicator, taskLoadData fetches scheduled recordings and refills the adapter, and a post-step
 * hides the indicator and fades the content in. Errors from any step reach the shared error
 * callback. Each fetch that succeeds arms a timer that calls refreshData again. isEditModeActive
 * is changed only by switchEditMode and is read by child clicks, back presses and menu
 * preparation.
 */
package de.meldalio.android.epg.activity.recordings;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import de.meldalio.HandlerExecutorService;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.ActivityNotificationUtils;
import de.meldalio.android.epg.activity.ActivityResultData;
import de.meldalio.android.epg.activity.BackendTimeManager;
import de.meldalio.android.epg.activity.BaseExpandableListActivity;
import de.meldalio.android.epg.activity.common.InfoActivity;
import de.meldalio.android.epg.activity.details.BroadcastDetailsActivity;
import de.meldalio.android.epg.activity.dialog.DialogActivity;
import de.meldalio.android.epg.activity.search.SearchActivity;
import de.meldalio.android.epg.activity.settings.SettingsMenuActivity;
import de.meldalio.android.epg.adapter.ListContentItemAdapter;
import de.meldalio.android.epg.annotations.Annotations;
import de.meldalio.android.epg.view.AnimationUtils;
import de.meldalio.android.epg.viewmodel.SortingOptions;
import de.meldalio.epg.backend.model.Recording;
import de.meldalio.epg.common.Metainfo;
import de.meldalio.epg.frontend.ApplicationClient;
import de.meldalio.epg.frontend.model.abstracts.ListContentItemAbstract;
import de.meldalio.epg.frontend.model.abstracts.RecordingAbstract;
import de.meldalio.epg.frontend.model.abstracts.RecordingAbstractList;
import de.meldalio.util.Log.Logger;
import de.meldalio.util.concurrent.CallableTask;
import de.meldalio.util.concurrent.Task;

import java.util.ArrayList;
import java.util.List;

public class SingleRecordingsActivity extends BaseExpandableListActivity
{
	private static final String TAG = SingleRecordingsActivity.class.getName();

	/**
	 * While true, child taps toggle check marks instead of opening details, back leaves edit mode,
	 * and onPrepareOptionsMenu returns false so the options menu is not shown.
	 */
	private boolean isEditModeActive = false;
	private ListContentItemAdapter contentItemAdapter;
	@Annotations.ViewMapping(resourceId = R.id.recordings_buttons_area)
	protected LinearLayout buttonArea;
	@Annotations.ViewMapping(resourceId = R.id.recordings_button_delete)
	protected Button deleteButton;
	
	/**
	 * Each fetched result's backend time passes through checkBackendTime; on false the adapter
	 * keeps its old content, but the refresh timer is still set.
	 */
	private BackendTimeManager backendTimeManager = new BackendTimeManager();
	
	
	@Annotations.ViewMapping(resourceId = R.id.search_result_content_area)
	private LinearLayout contentArea;
	
	@Annotations.ViewMapping(resourceId = R.id.search_result_busy)
	private LinearLayout busyIndicator;
	
	@Annotations.ViewMapping(resourceId = android.R.id.list)
	private ExpandableListView listView;
	
	/**
	 * The dialog text depends on how many children are checked: exactly one uses the single header
	 * and formats that recording's title into the message, while any other count uses the multi
	 * texts.
	 */
	protected void deleteRecordings() 
	{
        String dialogPositive = getString(R.string.recordings_delete_dialog_positive);
        String dialogNegative = getString(R.string.recordings_delete_dialog_negative);
        String dialogHeader;
        String dialogMessage;
        if (contentItemAdapter.getCheckedChildren().size() == 1 )
        {
        	dialogHeader = getString(R.string.recordings_delete_dialog_header_single);
        	ListContentItemAbstract recording = contentItemAdapter.getCheckedChildren().get(0);
        	dialogMessage = String.format(getString(R.string.recordings_delete_dialog_message_single), recording.getTitle());
        }
        else 
        {
        	dialogHeader = getString(R.string.recordings_delete_dialog_header_multi);
        	dialogMessage = getString(R.string.recordings_delete_dialog_message_multi);
        }
        
        // The chain always ends in switchEditMode, so edit mode is left after a confirmed delete
        // and after a declined dialog alike. If the cancel call fails, the last step's task.get() rethrows,
        // edit mode stays active and only the error callback runs.
        DialogActivity.showDialogAsync(SingleRecordingsActivity.this, dialogHeader, dialogMessage, dialogPositive, dialogNegative)
        .continueWith(new CallableTask<Task<Void>, ActivityResultData>()
    	{
			@Override
			public Task<Void> call(Task<ActivityResultData> task) throws Exception 
			{
				ActivityResultData result = task.get();
				// Recording ids are read from the checked children only after confirmation, so
				// they reflect the selection at that moment.
				if (result.resultCode == RESULT_OK )
				{
	                List<String> recordingIds = new ArrayList<String>();
	                for (ListContentItemAbstract item : contentItemAdapter.getCheckedChildren() )
	                {
	                	// Each checked child is cast to RecordingAbstract, so the adapter's
	                	// children must be recording items or this throws and the error callback
	                	// runs.
	                	recordingIds.add(((RecordingAbstract)item).getRecordingId());
	                }
	                // The inner task is returned rather than awaited, and unwrap flattens
	                // Task<Task<Void>> so the next step waits for the cancel call itself to
	                // finish.
	                return ApplicationClient
	                .cancelSingleRecordings(recordingIds)
	                .continueWith(new CallableTask<Void, Void>() 
	            	{
						@Override
						public Void call(Task<Void> task) throws Exception 
						{
							// the call to get throws an exception, if the cancelSingleRecordings has not been successful!
							task.get();
							// The list is reloaded at once rather than at the next refresh.
							refreshData();
							showNotification(R.string.recordings_delete_success_header, R.string.recordings_delete_success_text);
							return null;
						}
					}, new HandlerExecutorService());
				} 
				else 
				{
					// A declined dialog (any result other than RESULT_OK) yields an already
					// completed task, so the chain still reaches switchEditMode.
					return Task.fromResult(null);
				}
			}
    	}).unwrap()
        .continueWith(new CallableTask<Void, Void>() 
    	{
			@Override
			public Void call(Task<Void> task) throws Exception 
			{
				task.get();
				switchEditMode();
				return null;
			}
		}, new HandlerExecutorService())
        .continueWith(ActivityNotificationUtils.errorCallback(this), new HandlerExecutorService());
	}
	
	private void loadData()
    {
        // The seed is an already completed task; the load step gets no executor, but its inner
        // callback runs on the handler executor, and unwrap makes the post-step wait for the
        // fetch.
        Task.fromResult(null)
        .continueWith(taskPreLoadData(), new HandlerExecutorService())
        .continueWith(taskLoadData(true)).unwrap()
        .continueWith(taskPostLoadData(), new HandlerExecutorService())
        .continueWith(ActivityNotificationUtils.errorCallback(this), new HandlerExecutorService());
    }
	
	@Override
	public void onBackPressed() 
	{
		// In edit mode, back only leaves edit mode; the activity is not finished.
		if (isEditModeActive)
		{
			switchEditMode();
		}
		else 
		{
			super.onBackPressed();
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) 
	{
		Logger.instance.d(TAG, "Enter onChildClick");
        ListContentItemAbstract item = (ListContentItemAbstract) contentItemAdapter.getChild(groupPosition, childPosition);
        // Outside edit mode, a child with a null content id does nothing; in every case true is
        // returned, so the click counts as handled.
        if (isEditModeActive) 
        {
        	item.setChecked(!item.isChecked());
            contentItemAdapter.notifyDataSetChanged();

            // The delete button is enabled once any child is checked and disabled again when the
            // last one is unchecked.
            deleteButton.setEnabled(contentItemAdapter.hasCheckedChildren());
        } 
        else if (item.getContentId() != null) 
        {
			Intent broadcastDetailIntent = new Intent(this, BroadcastDetailsActivity.class);
			broadcastDetailIntent.putExtra(BroadcastDetailsActivity.EXTRA_CONTENTITEMID, item.getContentId());
			startActivity(broadcastDetailIntent);
        }
        
        Logger.instance.d(TAG, "Leave onChildClick");
        return true;
    }	

	@Override
    protected void onCreate(final Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recordings_search_result);
        
        initializeView();
        setActionBarTitle(R.string.recordings_overview_menu_singlerecordings);

        contentItemAdapter = new ListContentItemAdapter(this, R.layout.listview_row_content_item_header, R.layout.listview_row_content_item_recording);
        setListAdapter(contentItemAdapter);
        
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() 
        {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) 
			{
				// Consuming group clicks stops headers from being collapsed by a tap.
				return true;
			}
		});

        deleteButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				deleteRecordings();
			}
		});
        // This is the only call with busy indicator and fade-in; later reloads come from
        // refreshData via the timer or after a deletion.
        loadData();
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.tv_with_delete_optionsmenu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
			case R.id.tv_optionsmenu_az:
				contentItemAdapter.sort(SortingOptions.TITLE);
				
				break;
			case R.id.tv_optionsmenu_time:
				contentItemAdapter.sort(SortingOptions.DATE);
				break;
			case R.id.tv_optionsmenu_channel:
				contentItemAdapter.sort(SortingOptions.CHANNEL);
				break;
			case R.id.tv_optionsmenu_search:
				SearchActivity.openSearch(this);
				break;
			case R.id.tv_optionsmenu_info:
				InfoActivity.openInfoActivity(this);
				break;
			case R.id.tv_optionsmenu_settings:
				SettingsMenuActivity.openSettingsMenu(this);
				break;
			case R.id.tv_optionsmenu_delete:
				switchEditMode();
				break;
			default:
				break;
		}
		// This runs after every menu choice, including those that open other screens, and
		// re-expands every group so headers stay open after re-sorting.
		contentItemAdapter.notifyDataSetChanged();
		for (int i=0; i<contentItemAdapter.getGroupCount(); i++)
		{
			//this is important for the section header to be always visible
			listView.expandGroup(i);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		super.onPrepareOptionsMenu(menu);
		// Should the delete option in the edit menu be available
		MenuItem deleteItem = menu.findItem(R.id.tv_optionsmenu_delete);
		if (deleteItem != null) {
			// A null adapter counts as an empty list, so the delete item stays hidden.
			boolean isListEmpty = contentItemAdapter == null ? true : contentItemAdapter.isEmpty();
			deleteItem.setVisible( !isListEmpty );
		}
		// switchEditMode invalidates the menu, so this result is re-evaluated on every toggle.
		return !isEditModeActive;
	}
	
	  /**
     * Reload data
     */
    private void refreshData()
    {
        // Runs the same load step as loadData but without busy indicator or fade-in, and passes
        // false so date sorting is not forced.
        Task.fromResult(null)
        .continueWith(taskLoadData(false)).unwrap()
        .continueWith(ActivityNotificationUtils.errorCallback(this), new HandlerExecutorService());
    }
	
	private void switchEditMode() 
	{
		// Leaving edit mode disables the delete button and slides the button area out; check flags
		// are not reset here.
		if (isEditModeActive) 
		{
			isEditModeActive = false;
			deleteButton.setEnabled(false);
			AnimationUtils.startAnimation(buttonArea, SingleRecordingsActivity.this, R.anim.top_to_bottom);
			buttonArea.setVisibility(View.GONE);
			
			contentItemAdapter.setEditModeIsActive(false);
			contentItemAdapter.notifyDataSetChanged();

		} 
		else 
		{
			isEditModeActive = true;
			buttonArea.setVisibility(View.VISIBLE);
			AnimationUtils.startAnimation(buttonArea, SingleRecordingsActivity.this, R.anim.bottom_to_top);
			// Entering edit mode clears all checks first, so each edit session starts with nothing
			// selected.
			contentItemAdapter.setCheckedAllChildren(false);
			contentItemAdapter.setEditModeIsActive(true);
			contentItemAdapter.notifyDataSetChanged();
		}
		supportInvalidateOptionsMenu();
	}
	
	  /**
     * Load the scheduled recordings from backend
     */
    private CallableTask<Task<Void>, Void> taskLoadData(final boolean sortRequired)
    {
    	return new CallableTask<Task<Void>, Void>()
    	{
    		@Override
    		public Task<Void> call(Task<Void> task) throws Exception
    		{
    			// get rethrows a failure from the preceding step, so no fetch is started after an
    			// earlier error.
    			task.get();
    			return ApplicationClient
    			.getRecordings(Recording.RecordingStateScheduled)
    			.continueWith(new CallableTask<Void, Metainfo<RecordingAbstractList>>()
    			{
    				@Override
    				public Void call(Task<Metainfo<RecordingAbstractList>> task) throws Exception
    				{
    					// The adapter is cleared before the null check, so an accepted result with
    					// null data leaves the list empty.
    					if (backendTimeManager.checkBackendTime(task.get().time))
    					{
	    					contentItemAdapter.clear();
	    					RecordingAbstractList searchResult = task.get().data;
	    					if (searchResult != null)
	    					{				
	    						contentItemAdapter.initializeComplete(searchResult);
	    						// The first load sorts by date; refreshes call sort(false)
	    						// instead.
	    						if (sortRequired == true)
	    						{
	    							contentItemAdapter.sort(SortingOptions.DATE);
	    						}
	    						else
	    						{
	    							contentItemAdapter.sort(false);
	    						}
	    						for (int i=0; i<contentItemAdapter.getGroupCount(); i++)
	    						{
	    							//this is important for the section header to be always visible
	    							listView.expandGroup(i);
	    						}
	    					}

	    					// The options menu is invalidated after the refill so
	    					// onPrepareOptionsMenu sees the new emptiness state.
	    					contentItemAdapter.notifyDataSetChanged();
	    					// this ensures correct visibility of the deleteItem
	    					supportInvalidateOptionsMenu();
    					}
    					// The timer is set after every successful fetch, accepted or not, so
    					// refreshes keep repeating; a failed fetch throws at get above and sets no
    					// timer, which ends the cycle.
    					setTimerCallback(new Runnable()
    					{
    						@Override
    						public void run()
    						{
    							refreshData();
    						}
    					});
    					return null;
    				}
    			}, new HandlerExecutorService());
    		}
    	};
    }
    
    private CallableTask<Void, Void> taskPostLoadData()
    {
        return new CallableTask<Void, Void>() 
        {
            @Override
            public Void call(Task<Void> task) throws Exception 
            {
            	// Dismissing the indicator and fading in run before get, so they happen on failure
            	// as well as on success, and only then does the error go on to the callback.
            	dismissProgressIndicator();
            	
                AnimationUtils.startAnimation(contentArea, SingleRecordingsActivity.this, R.anim.alpha);

                task.get();
                return null;
            }
        };
    }
    
    private CallableTask<Void, Void> taskPreLoadData()
    {
        return new CallableTask<Void, Void>() 
        {
            @Override
            public Void call(Task<Void> task) throws Exception 
            {
                // get comes first, so a failed seed skips the indicator and goes straight to the
                // error callback.
                task.get();
                showProgressIndicator(busyIndicator, contentArea);
                
                return null;
            }
        };
    }    
}
