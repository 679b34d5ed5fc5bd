package de.meldalio.android.epg.activity.recordings;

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
import de.meldalio.android.epg.activity.dialog.DialogActivity;
import de.meldalio.android.epg.activity.search.SearchActivity;
import de.meldalio.android.epg.activity.settings.SettingsMenuActivity;
import de.meldalio.android.epg.adapter.ListContentItemAdapter;
import de.meldalio.android.epg.annotations.Annotations;
import de.meldalio.android.epg.view.AnimationUtils;
import de.meldalio.android.epg.viewmodel.SortingOptions;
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

/**
 * Displays a list of recorded series
 */
public class SeriesRecordingsActivity extends BaseExpandableListActivity
{

// === CONSTANTS ===================

    private static final String TAG = SeriesRecordingsActivity.class.getName();

// === VIEW MAPPINGS ===================

	@Annotations.ViewMapping(resourceId = R.id.search_result_busy)
	private LinearLayout busyIndicator;

    @Annotations.ViewMapping(resourceId = R.id.search_result_content_area)
    private LinearLayout contentArea;

    @Annotations.ViewMapping(resourceId = android.R.id.list)
    private ExpandableListView listView;

    @Annotations.ViewMapping(resourceId = R.id.recordings_buttons_area)
    protected LinearLayout buttonArea;

    @Annotations.ViewMapping(resourceId = R.id.recordings_button_delete)
    protected Button deleteButton;

// === MEMBERS ===================

	private ListContentItemAdapter contentItemAdapter;

    private boolean isEditModeActive = false;

    private BackendTimeManager backendTimeManager = new BackendTimeManager();

// === PROTECTED AND PRIVATE METHODS ===================

    /**
     * Displays a {@link DialogActivity} that asks the user if he really wants to delete the
     * selected recordings and deletes them if he confirms
     */
    protected void deleteRecordings()
    {
        // get the dialog options
        String positiveButtonLabel= getString(R.string.recordings_delete_dialog_positive);
        String negativeButtonLabel = getString(R.string.recordings_delete_dialog_negative);

        // get the header text and message text
        String headlineDialog;
        String textDialog;
        // The delete button is enabled only while at least one child is checked, so the size is
        // normally 1 or more; exactly one checked item gets a message with its title.
        if (contentItemAdapter.getCheckedChildren().size() == 1)
        {
            headlineDialog = getString(R.string.recordings_delete_dialog_header_single);

            // get the name of the recorded series
            String seriesName = contentItemAdapter.getCheckedChildren().get(0).getTitle();

            textDialog = String.format(getString(R.string.recordings_delete_dialog_message_single),
                    seriesName);
        }
        else
        {
            headlineDialog = getString(R.string.recordings_delete_dialog_header_multi);
            textDialog = getString(R.string.recordings_delete_dialog_message_multi);
        }

        // ask the user if he want to delete the selected recordings
        DialogActivity.showDialogAsync(this, headlineDialog, textDialog,
                positiveButtonLabel, negativeButtonLabel)
            .continueWith(new CallableTask<Task<Void>, ActivityResultData>()
            {

                @Override
                public Task<Void> call(Task<ActivityResultData> arg) throws Exception
                {
                    ActivityResultData result = arg.get();

                    // delete the recordings if the user chose this option
                    if (result.resultCode == RESULT_OK)
                    {
                        // get all the selected recordings
                        List<String> recordingsIds = new ArrayList<String>();
                        for (ListContentItemAbstract item : contentItemAdapter.getCheckedChildren())
                        {
                            // Every checked child must be a RecordingAbstract, or this cast throws
                            // and the deletion fails through the error callback.
                            recordingsIds.add(((RecordingAbstract)item).getRecordingId());
                        }

                        // delete the recordings
                        return ApplicationClient.deleteSeriesRecordings(recordingsIds)
                            .continueWith(new CallableTask<Void, Void>()
                            {
                                // The success notification is shown only if the deletion task
                                // completed without an exception.
                                public Void call(Task<Void> arg) throws Exception
                                {
                                    // Parse the exception if an exception occurred.
                                    arg.get();

                                    // The list is reloaded at once rather than at the next refresh.
                                    refreshData();
                                    // deletion of recordings was success
                                    showNotification(R.string.recordings_delete_success_header,
                                            R.string.recordings_delete_success_text);

                                    return (null);
                                }
                            }, new HandlerExecutorService());
                    }
                    else
                    {
                        // Cancelling yields an already finished task, so the chain below still
                        // runs and edit mode is left just as it is after a confirmed delete.
                        return (Task.fromResult(null));
                    }
                }
            }).unwrap()
            .continueWith(new CallableTask<Void, Void>()
            {
                // This step is skipped when the dialog or the deletion failed: arg.get() throws,
                // edit mode stays active and the error callback handles the exception.
                public Void call(Task<Void> arg) throws Exception
                {
                    // Parse the exception if an exception occurred.
                    arg.get();

                    // Switch edit mode
                    switchEditMode();

                    return (null);
                }
            }, new HandlerExecutorService())
            .continueWith(ActivityNotificationUtils.errorCallback(this), new HandlerExecutorService());
    }

    /**
     * Start loading the content of this activity
     */
    private void loadData()
    {
        // Preparing for loading data
        Task.fromResult((Void)null)
                .continueWith(taskPreLoadData(), new HandlerExecutorService())
                // load data
                .continueWith(taskLoadData(true)).unwrap()
                // post loading data
                .continueWith(taskPostLoadData(), new HandlerExecutorService())
                .continueWith(ActivityNotificationUtils.errorCallback(this), new HandlerExecutorService());
    }

// === OVERRIDDEN METHODS AND CALLBACKS ===================

    @Override
    public void onBackPressed()
    {
        // exit edit mode instead of closing the activity
        if (isEditModeActive)
        {
            // While editing, Back only leaves edit mode and does not close the activity.
            switchEditMode();
        }
        else
        {
            // no edit mode is active -> close activity
            super.onBackPressed();
        }
    }

    @Override
	public boolean onChildClick(ExpandableListView parent, View view, int groupPosition,
			int childPosition, long id)
	{
        Logger.instance.d(TAG, "Enter onChildClick");

		// define what happens if a recording item is selected
        ListContentItemAbstract childItem = (ListContentItemAbstract)contentItemAdapter.getChild(groupPosition, childPosition);

        // check or un-check recording items if edit mode is active
        if (isEditModeActive)
        {
            childItem.setChecked(!childItem.isChecked());
            contentItemAdapter.notifyDataSetChanged();
            // This keeps the delete button enabled only while some item is checked, which is what
            // deleteRecordings relies on.
            deleteButton.setEnabled(contentItemAdapter.hasCheckedChildren());
        }

        Logger.instance.d(TAG, "Leave onChildClick");

        // The click is always reported as handled, also outside edit mode, where nothing happens.
        return (true);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
        // create the view
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recordings_search_result);

        // This runs after setContentView and before listView and deleteButton are used below.
        initializeView();
        setActionBarTitle(R.string.recordings_overview_menu_seriesrecordings);

        // set up the items list
        contentItemAdapter = new ListContentItemAdapter(this,
				R.layout.listview_row_content_item_header,
                R.layout.listview_row_content_item_simple_recording);
		setListAdapter(contentItemAdapter);

        // keep the series items expanded
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
            // Returning true consumes the click, so the user can neither collapse nor expand a
            // group; expansion is done only in code.
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                // consume the click so that the group is not collapsed
                return true;
            }
        });

        // set the button listeners (e.g. for deleting recordings)
        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                deleteRecordings();
            }
        });

        // load all the recordings
        this.loadData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater optionsInflater = getMenuInflater();
		optionsInflater.inflate(R.menu.tv_with_delete_without_time_optionsmenu,
                menu);

		return (true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
            case R.id.tv_optionsmenu_channel:
				contentItemAdapter.sort(SortingOptions.CHANNEL);
				break;
			case R.id.tv_optionsmenu_az:
                contentItemAdapter.sort(SortingOptions.TITLE);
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
                // The delete menu item does not delete anything; it only toggles edit mode, and
                // deletion happens through deleteButton.
                switchEditMode();
                break;
			default:
				break;
		}

        // Inform the list that the data set changed so that the UI is updated properly
        contentItemAdapter.notifyDataSetChanged();
        // expand groups
        for (int i = 0; i < contentItemAdapter.getGroupCount(); i++)
        {
            // Groups are expanded again after every options action, including sorting, because
            // group clicks are consumed and cannot expand them.
            listView.expandGroup(i);
        }

		return (super.onOptionsItemSelected(item));
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);

		MenuItem deleteMenuItem = menu.findItem(R.id.tv_optionsmenu_delete);
		if (deleteMenuItem != null)
		{
            // Removes the delete option if there are no series to display so that the user can not delete something empty
            boolean disableDeleteOption = contentItemAdapter == null || contentItemAdapter.isEmpty();

            deleteMenuItem.setVisible(!disableDeleteOption);
		}

        // Returning false keeps the options menu from showing while edit mode is active;
        // switchEditMode invalidates the menu on each toggle so this is re-evaluated.
        return isEditModeActive ? false : true;
	}

// === PRIVATE METHODS ===================

    /**
     * Reload the recordings, e.g. after recordings were modified by the user or in the settings
     */
    private void refreshData()
    {
    	// Unlike loadData, this shows no busy indicator and runs no post-load task, so the current
    	// list stays visible while reloading.
    	Task.fromResult((Void)null)
    		.continueWith(taskLoadData(false)).unwrap()
    		.continueWith(ActivityNotificationUtils.errorCallback(this), new HandlerExecutorService());
	}

    /**
     * Toggles the edit mode for deleting recordings
     */
    private void switchEditMode()
    {
        if (isEditModeActive)
        {
            // disable edit mode, hide button area
            isEditModeActive = false;
            // The button starts disabled; only onChildClick enables it once an item is checked.
            this.deleteButton.setEnabled(false);
            // The animation starts before the area is set to GONE.
            AnimationUtils.startAnimation(buttonArea, this, R.anim.top_to_bottom);
            buttonArea.setVisibility(View.GONE);

            // change the content area
            contentItemAdapter.setEditModeIsActive(false);
            contentItemAdapter.notifyDataSetChanged();
        }
        else
        {
            // enable edit mode, show button area
            isEditModeActive = true;
            // The area is made visible before its animation starts so the slide-in can be seen.
            buttonArea.setVisibility(View.VISIBLE);
            AnimationUtils.startAnimation(buttonArea, this, R.anim.bottom_to_top);

            // change the content area
            contentItemAdapter.setCheckedAllChildren(false);
            contentItemAdapter.setEditModeIsActive(true);
            contentItemAdapter.notifyDataSetChanged();
        }

        // update the option menu due to new edit mode
        this.supportInvalidateOptionsMenu();
    }

// === TASK FACTORY METHODS AND CALLBACKS ===================

    /**
     * Factory method for creation of task that loads recorded series from the backend
     *
     * @param	sortBeforeDisplaying		should all items in the {@link #contentItemAdapter} be
     *                                      sorted by channel before displaying them (if false,
     *                                      the current order is kept)
     * @return	new task waiting for the series recordings data to be loaded and placing it in
     *          the {@link #contentItemAdapter}
     */
    private CallableTask<Task<Void>, Void> taskLoadData(final boolean sortBeforeDisplaying)
    {
        return new CallableTask<Task<Void>, Void>()
        {

            @Override
            public Task<Void> call(Task<Void> arg) throws Exception
            {
                // Parse the exception if an exception occurred.
                arg.get();

                // Load data from the backend
                return ApplicationClient
                        .getSeriesRecordings()
                        .continueWith(new CallableTask<Void, Metainfo<RecordingAbstractList>>()
                        {

                            @Override
                            public Void call(Task<Metainfo<RecordingAbstractList>> arg) throws Exception
                            {
                                // Parse the exception if an exception occurred.
                                if (backendTimeManager.checkBackendTime(arg.get().time))
                                {
                                    // remove the current items
                                    contentItemAdapter.clear();

                                    // arg.get() is called a second time here; it returns the same
                                    // already completed result and does not reload.
                                    RecordingAbstractList recordings = arg.get().data;
                                    // With null data the adapter stays empty after clear(), and
                                    // the notify and menu invalidation below still run, so the
                                    // delete menu item gets hidden.
                                    if (recordings != null)
                                    {
                                        // fill the items list
                                        contentItemAdapter.initializeComplete(recordings);

                                        if (sortBeforeDisplaying)
                                        {
                                            // set the default sort order: sort by channel
                                            contentItemAdapter.sort(SortingOptions.CHANNEL);
                                        }
                                        else
                                        {
                                            // don't sort but keep the current order
                                            contentItemAdapter.sort(false);
                                        }

                                        // expand the series items
                                        for (int i = 0; i < contentItemAdapter.getGroupCount(); i++)
                                        {
                                            listView.expandGroup(i);
                                        }
                                    }

                                    // inform the list that the data set changed so that the UI is updated properly
                                    contentItemAdapter.notifyDataSetChanged();

                                    // update the option menu, as the view might now contain no recordings
                                    supportInvalidateOptionsMenu();
                                }

                                // register the timer callback to reload the view on change of events
                                setTimerCallback(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // Timer refreshes pass false to taskLoadData, so the order
                                        // the user chose through the options menu is kept.
                                        refreshData();
                                    }
                                });

                                return (null);
                            }
                        }, new HandlerExecutorService());
            }
        };
    }

    /**
     * Factory method for creation of task that displays the busy animation while loading data
     *
     * @return new task waiting for data to be loaded and displaying the busy animation while waiting
     */
    private CallableTask<Void, Void> taskPreLoadData()
    {
        return new CallableTask<Void, Void>()
        {

            @Override
            public Void call(Task<Void> arg) throws Exception
            {
                arg.get();

                // displays the busy indicator
                showProgressIndicator(busyIndicator, contentArea);

                return (null);
            }
        };
    }

    /**
     * Factory method for creation of task that displays the content of the activity
     *
     * @return new task dismissing the busy animation and showing the content when loading is done
     */
    private CallableTask<Void, Void> taskPostLoadData()
    {
        return new CallableTask<Void, Void>()
        {

            @Override
            public Void call(Task<Void> arg) throws Exception
            {
                // hide the busy indicator
                dismissProgressIndicator();

                // start visibility animation
                AnimationUtils.startAnimation(contentArea, SeriesRecordingsActivity.this,
                        R.anim.alpha);

                // The indicator is hidden and the content animated before arg.get() rethrows, so a
                // failed load still leaves the busy view dismissed; the exception then reaches the
                // error callback that loadData chains after this task.
                arg.get();

                return (null);
            }
        };
    }
}
