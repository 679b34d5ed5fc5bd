/*
 * Lists completed recordings in an expandable, always expanded list, lets the user sort them from
 * the menu and delete checked ones in an edit mode. Loading runs as a Task chain: the busy
 * indicator is shown on the handler thread, the recordings are fetched and put into the adapter,
 * then the content fades in; refreshData repeats only the fetch step without the busy indicator.
 * Each load re-arms a timer callback that calls refreshData again. The isEditModeActive flag,
 * flipped only by switchEditMode, changes what child clicks, the back key and the options menu do.
 * Deleting asks for confirmation, deletes, reloads, notifies and leaves edit mode, with any
 * failure passed to the shared error callback.
 */
package de.meldalio.android.epg.activity.recordings;

import android.content.Intent;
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

/**
 * This class presents the list of completed recordings, which the user can delete.
 */
public class CompletedRecordingsActivity extends BaseExpandableListActivity {

	private static final String TAG = CompletedRecordingsActivity.class.getName();

	@Annotations.ViewMapping(resourceId = R.id.search_result_busy)
	private LinearLayout			busyIndicator;

	@Annotations.ViewMapping(resourceId = R.id.search_result_content_area)
	private LinearLayout			contentArea;

	@Annotations.ViewMapping(resourceId = R.id.recordings_buttons_area)
	protected LinearLayout			buttonArea;

	@Annotations.ViewMapping(resourceId = R.id.recordings_button_delete)
	protected Button				deleteButton;

	@Annotations.ViewMapping(resourceId = android.R.id.list)
	private ExpandableListView		listView;

	/**
	 * Null until onCreate; onPrepareOptionsMenu checks for that.
	 */
	private ListContentItemAdapter	contentItemAdapter;

	/**
	 * When true, child clicks check items, back leaves edit mode and the options menu is not
	 * shown.
	 */
	private boolean					isEditModeActive	= false;

	/**
	 * Each loaded response is offered to checkBackendTime; a rejected one leaves the list as it
	 * is.
	 */
	private BackendTimeManager		backendTimeManager	= new BackendTimeManager();

	/**
	 * Reached from the delete button, which is only visible in edit mode and enabled only while at
	 * least one child is checked. With exactly one checked child the dialog names its title; with
	 * two or more it uses the generic text.
	 */
	protected void deleteRecordings() {

		String dialogPositive = getString(R.string.recordings_delete_dialog_positive);
		String dialogNegative = getString(R.string.recordings_delete_dialog_negative);

		String dialogHeader;
		String dialogMessage;

		if (contentItemAdapter.getCheckedChildren().size() == 1) {
			dialogHeader = getString(R.string.recordings_delete_dialog_header_single);
			String title = contentItemAdapter.getCheckedChildren().get(0).getTitle();
			dialogMessage = String.format(getString(R.string.recordings_delete_dialog_message_single), title);
		}
		else {
			dialogHeader = getString(R.string.recordings_delete_dialog_header_multi);
			dialogMessage = getString(R.string.recordings_delete_dialog_message_multi);
		}

		// unwrap flattens the Task<Task<Void>> from the dialog step. A cancelled dialog and a
		// finished delete both reach switchEditMode; a failed delete makes task.get throw, so edit
		// mode stays on and the error callback runs instead.
		DialogActivity.showDialogAsync(this, dialogHeader, dialogMessage, dialogPositive, dialogNegative)
		// analysiere Ergebnis:
				.continueWith(new CallableTask<Task<Void>, ActivityResultData>() {
					@Override
					public Task<Void> call(Task<ActivityResultData> task) throws Exception {

						Task<Void> ret;

						if (task.get().resultCode == RESULT_OK) {

							List<String> recordingIds = new ArrayList<String>();

							// The checked children are read when the dialog returns; the cast
							// expects each to be a RecordingAbstract.
							for (ListContentItemAbstract item : contentItemAdapter.getCheckedChildren()) {
								recordingIds.add(((RecordingAbstract) item).getRecordingId());
							}
							ret = ApplicationClient.deleteSingleRecordings(recordingIds).continueWith(new CallableTask<Void, Void>() {
								@Override
								public Void call(Task<Void> task) throws Exception {
									// Rethrows a delete failure so neither the reload nor the
									// success notice happen.
									task.get();
									// The list is reloaded at once rather than at the next refresh.
									refreshData();
									showNotification(R.string.recordings_delete_success_header, R.string.recordings_delete_success_text);
									return null;
								}
							}, new HandlerExecutorService());
						}
						else {
							// A completed empty task, so the next step still leaves edit mode
							// after a cancel.
							ret = Task.fromResult(null);
						}
						return ret;
					}
				})
				.unwrap()
				.continueWith(new CallableTask<Void, Void>() {

					@Override
					public Void call(Task<Void> task) throws Exception {
						task.get();
						switchEditMode();

						return null;
					}

				}, new HandlerExecutorService())
				.continueWith(ActivityNotificationUtils.<Void> errorCallback(this), new HandlerExecutorService());

	}

	/**
	 * The pre and post steps run on the handler thread because they touch views;
	 * taskLoadData(true) sorts the first result by date.
	 */
	private void loadData() {
		Task.<Void> fromResult(null)
				.continueWith(taskPreLoadData(), new HandlerExecutorService())
				.continueWith(taskLoadData(true))
				.unwrap()
				.continueWith(taskPostLoadData(), new HandlerExecutorService())
				.continueWith(ActivityNotificationUtils.<Void> errorCallback(this), new HandlerExecutorService());
	}

	@Override
	public void onBackPressed() {
		// Back leaves edit mode first and only closes the screen when edit mode is off.
		if (isEditModeActive) {
			switchEditMode();
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {

		Logger.instance.d(TAG, "Enter onChildClick");

		ListContentItemAbstract item = (ListContentItemAbstract) contentItemAdapter.getChild(groupPosition, childPosition);

		// Toggles the check mark and enables delete only while something is checked, e.g.
		// unchecking the last item disables it again.
		if (isEditModeActive) {
			item.setChecked(!item.isChecked());
			contentItemAdapter.notifyDataSetChanged();
			deleteButton.setEnabled(contentItemAdapter.hasCheckedChildren());
		}
		else {

			// Items without a content id open nothing.
			if (item.getContentId() != null) {

				Intent broadcastDetailIntent = new Intent(this, BroadcastDetailsActivity.class);
				broadcastDetailIntent.putExtra(BroadcastDetailsActivity.EXTRA_CONTENTITEMID, item.getContentId());
				startActivity(broadcastDetailIntent);
			}
		}
		Logger.instance.d(TAG, "Leave onChildClick");
		// True marks every child click as handled.
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recordings_search_result);
		initializeView();
		setActionBarTitle(R.string.recordings_overview_menu_completedrecordings);

		contentItemAdapter = new ListContentItemAdapter(this, R.layout.listview_row_content_item_header,
				R.layout.listview_row_content_item_recording);
		setListAdapter(contentItemAdapter);

		// Consumes group clicks so tapping a header cannot collapse its group.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteRecordings();
			}
		});

		// Started last, after the adapter and the listeners it uses are in place.
		loadData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.tv_with_delete_optionsmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.tv_optionsmenu_channel:
				contentItemAdapter.sort(SortingOptions.CHANNEL);
				break;
			case R.id.tv_optionsmenu_az:
				contentItemAdapter.sort(SortingOptions.TITLE);
				break;
			case R.id.tv_optionsmenu_time:
				contentItemAdapter.sort(SortingOptions.DATE);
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

		// Every menu choice, including the ones that open other screens, redraws the list and
		// expands all groups again.
		contentItemAdapter.notifyDataSetChanged();

		for (int i = 0; i < contentItemAdapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuItem deleteMenuItem = menu.findItem(R.id.tv_optionsmenu_delete);
		if (deleteMenuItem != null) {
			// The delete item is hidden while the adapter is missing or empty.
			boolean empty = contentItemAdapter == null || contentItemAdapter.isEmpty();
			deleteMenuItem.setVisible(!empty);
		}

		// Returning false in edit mode keeps the options menu from showing.
		return isEditModeActive ? false : true;
	}

	private void refreshData() {
		// Unlike loadData, no busy indicator is shown and sort(false) is used instead of the date
		// sort.
		Task.<Void> fromResult(null)
				.continueWith(taskLoadData(false))
				.unwrap()
				.continueWith(ActivityNotificationUtils.<Void> errorCallback(this), new HandlerExecutorService());
	}

	/**
	 * Both branches invalidate the options menu so it matches the new mode.
	 */
	private void switchEditMode() {
		if (isEditModeActive) {
			isEditModeActive = false;
			// Disabled on leaving, so after re-entering nothing can be deleted until a child is
			// checked again.
			deleteButton.setEnabled(false);

			// The slide-out starts before the area is set GONE; on entering, the area is made
			// VISIBLE first so the slide-in can be seen.
			AnimationUtils.startAnimation(buttonArea, this, R.anim.top_to_bottom);
			buttonArea.setVisibility(View.GONE);

			contentItemAdapter.setEditModeIsActive(false);
			contentItemAdapter.notifyDataSetChanged();

		}
		else {
			isEditModeActive = true;
			buttonArea.setVisibility(View.VISIBLE);
			AnimationUtils.startAnimation(buttonArea, this, R.anim.bottom_to_top);
			// Clears earlier checks so a new edit session starts with nothing selected.
			contentItemAdapter.setCheckedAllChildren(false);
			contentItemAdapter.setEditModeIsActive(true);
			contentItemAdapter.notifyDataSetChanged();
		}
		supportInvalidateOptionsMenu();
	}

	/**
	 * Returns a task of a task, so every caller has to unwrap it.
	 */
	private CallableTask<Task<Void>, Void> taskLoadData(final boolean sortRequired) {

		return new CallableTask<Task<Void>, Void>() {

			@Override
			public Task<Void> call(Task<Void> task) throws Exception {
				// Passes on a failure from the step before.
				task.get();

				return ApplicationClient
				// hole Aufgenommene sendungen
						.getRecordings(Recording.RecordingStateCompleted)
						// initialisiere Adapter:
						.continueWith(new CallableTask<Void, Metainfo<RecordingAbstractList>>() {

							@Override
							public Void call(Task<Metainfo<RecordingAbstractList>> task) throws Exception {
								// pruefe ob die Temine noch aktuell sind:
								if (backendTimeManager.checkBackendTime(task.get().time)) {
									// loesche alle bestehenden Elemente:
									contentItemAdapter.clear();
									RecordingAbstractList searchResult = task.get().data;
									if (searchResult != null) {
										contentItemAdapter.initializeComplete(searchResult);
										if (sortRequired) {
											contentItemAdapter.sort(SortingOptions.DATE);
										}
										else {
											// Used by refreshData.
											contentItemAdapter.sort(false);
										}

										// expand all:
										for (int i = 0; i < contentItemAdapter.getGroupCount(); i++) {
											listView.expandGroup(i);
										}
									}
									// Runs even when no data came back, so the cleared list is
									// shown and the delete item gets hidden.
									contentItemAdapter.notifyDataSetChanged();
									supportInvalidateOptionsMenu();
								}
								// set refresh callback:
								setTimerCallback(new Runnable() {
									@Override
									public void run() {
										refreshData();
									}
								});
								return null;
							}
						}, new HandlerExecutorService());
			}
		};
	}

	/**
	 * blendet die Suchergebnisanzeige ein
	 * 
	 */
	private CallableTask<Void, Void> taskPostLoadData() {

		// The busy indicator is removed and the content faded in before task.get, so this happens
		// even when loading failed; the exception then goes on to the error callback.
		return new CallableTask<Void, Void>() {
			@Override
			public Void call(Task<Void> task) throws Exception {

				dismissProgressIndicator();
				AnimationUtils.startAnimation(contentArea, CompletedRecordingsActivity.this, R.anim.alpha);
				task.get(); // weiterleitung von Exceptions
				return null;
			}
		};
	}

	/**
	 * blendet die Busy-Anzeige ein
	 * 
	 */
	private CallableTask<Void, Void> taskPreLoadData() {
		// Shows the busy indicator over the content area before the fetch starts.
		return new CallableTask<Void, Void>() {
			@Override
			public Void call(Task<Void> task) throws Exception {
				task.get();
				showProgressIndicator(busyIndicator, contentArea);
				return null;
			}
		};
	}
}
