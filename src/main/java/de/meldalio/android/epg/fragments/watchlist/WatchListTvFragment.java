/*
 * Shows the TV watch list in an expandable list and lets the user tick entries and delete them
 * from the backend. loadData runs as a task chain. A step on the handler executor shows the busy
 * indicator, taskLoadData fetches the list and fills the adapter when backendTimeManager accepts
 * the response time, and a final step hides the indicator, with any failure passed to
 * errorCallback. Each successful fetch hands refreshData to setTimerCallback, which reloads
 * without the busy indicator. switchEditMode is reached from the delete menu item, the back
 * handler and the delete flow. It keeps the button area, options menu, adapter flag and parent
 * WatchListActivity in step.
 */
package de.meldalio.android.epg.fragments.watchlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import de.meldalio.HandlerExecutorService;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.ActivityNotificationUtils;
import de.meldalio.android.epg.activity.ActivityResultData;
import de.meldalio.android.epg.activity.BackendTimeManager;
import de.meldalio.android.epg.activity.ViewInjector;
import de.meldalio.android.epg.activity.common.InfoActivity;
import de.meldalio.android.epg.activity.details.BroadcastDetailsActivity;
import de.meldalio.android.epg.activity.dialog.DialogActivity;
import de.meldalio.android.epg.activity.search.SearchActivity;
import de.meldalio.android.epg.activity.settings.SettingsMenuActivity;
import de.meldalio.android.epg.activity.watchlist.IEditModeBackPressed;
import de.meldalio.android.epg.activity.watchlist.WatchListActivity;
import de.meldalio.android.epg.adapter.ListContentItemAdapter;
import de.meldalio.android.epg.annotations.Annotations;
import de.meldalio.android.epg.fragments.BaseSwypeListFragment;
import de.meldalio.android.epg.view.AnimationUtils;
import de.meldalio.android.epg.viewmodel.SortingOptions;
import de.meldalio.epg.common.Metainfo;
import de.meldalio.epg.frontend.ApplicationClient;
import de.meldalio.epg.frontend.model.abstracts.ContentId;
import de.meldalio.epg.frontend.model.abstracts.EpgDataAbstractList;
import de.meldalio.epg.frontend.model.abstracts.ListContentItemAbstract;
import de.meldalio.util.concurrent.CallableTask;
import de.meldalio.util.concurrent.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class WatchListTvFragment extends BaseSwypeListFragment implements
		IEditModeBackPressed {

	private static final String TAG = WatchListTvFragment.class.getName();

	/**
	 * The annotated view fields are set by ViewInjector.injectView in onCreateView, so they are
	 * only usable after that call.
	 */
	@Annotations.ViewMapping(resourceId = R.id.tv_watchlist_busy)
	protected LinearLayout busyIndicator;

	@Annotations.ViewMapping(resourceId = R.id.tv_watchlist_content_area)
	protected LinearLayout contentArea;

	@Annotations.ViewMapping(resourceId = R.id.tv_watchlist_buttons_area)
	protected LinearLayout buttonArea;

	@Annotations.ViewMapping(resourceId = R.id.tv_watchlist_button_delete)
	protected Button deleteButton;

	@Annotations.ViewMapping(resourceId = android.R.id.list)
	private ExpandableListView listView;

	/**
	 * Created in onCreateView, so it is null before then; onPrepareOptionsMenu and showDeleteIcon
	 * check for that.
	 */
	private ListContentItemAdapter contentItemAdapter;

	/**
	 * Checked against the time of every fetched response; a response it rejects leaves the adapter
	 * content as it was.
	 */
	private BackendTimeManager backendTimeManager = new BackendTimeManager();

	/**
	 * 从watchList删除数据
	 */
	protected void deleteFromWatchlist() {
		String positive = getActivity().getString(
				R.string.watchlist_tab_tv_delete_dialog_positive);
		String negative = getActivity().getString(
				R.string.watchlist_tab_tv_delete_dialog_negative);

		String header = "";
		String message = "";
		// The count picks the dialog wording. Exactly one checked entry gives the single header
		// and formats that entry's title into the message. Zero or two or more checked entries use
		// the multi strings.
		int numberOfCheckedChildren = contentItemAdapter.getCheckedChildren()
				.size();

		// 当勾选了一个选项
		if (numberOfCheckedChildren == 1) {
			header = getActivity().getString(
					R.string.watchlist_tab_tv_delete_dialog_header_single);

			// get the 'single' item
			String title = contentItemAdapter
					.getCheckedChildren().get(0).getTitle();

			message = String
					.format(getActivity()
							.getString(
									R.string.watchlist_tab_tv_delete_dialog_message_single),
							title);
		} else {
			header = getActivity().getString(
					R.string.watchlist_tab_tv_delete_dialog_header_multi);
			message = getActivity().getString(
					R.string.watchlist_tab_tv_delete_dialog_message_multi);
		}

		/**
		 * 弹出框，选择是否删除
		 */
		DialogActivity.showDialogAsync(getActivity(), header, message,
				positive, negative)
				.continueWith(
						new CallableTask<Task<Void>, ActivityResultData>() {
							@Override
							public Task<Void> call(Task<ActivityResultData> task)
									throws InterruptedException,
									ExecutionException {
								// get() rethrows if the dialog task failed; RESULT_OK is taken as
								// the positive choice.
								ActivityResultData result = task.get();

								Task<Void> updateTask;

								// 当选择了确认选项时，调用删除数据专用接口删除数据
								if (result.resultCode == Activity.RESULT_OK) {
									// 确认删除操作

									List<ContentId> _contentIds = new ArrayList<ContentId>(); // your
																								// list
																								// of
																								// ContentIds
																								// for
																								// deletion

									for (ListContentItemAbstract _checkedItem : contentItemAdapter
											.getCheckedChildren()) {
										// The checked entries are read when the dialog closes, in
										// adapter order, and only their content ids are sent.
										_contentIds.add(_checkedItem
												.getContentId());
									}

									updateTask = ApplicationClient
											.deleteFromTvWatchList(_contentIds);
								} else {
									// A declined dialog yields a completed null task, so the next
									// step still leaves edit mode and reloads even though nothing
									// was deleted.
									updateTask = Task.fromResult(null);
								}

								return updateTask;
							}
						})
				.unwrap()
				.continueWith(new CallableTask<Void, Void>() {

					@Override
					public Void call(Task<Void> task) throws Exception {
						// If the delete failed, this throws before switchEditMode. Edit mode stays
						// active and the error reaches errorCallback. Otherwise the list is
						// reloaded, so deleted entries go at once.
						task.get();

						// Runs on the handler executor. Because switchEditMode toggles, it leaves
						// edit mode only if edit mode was active when the dialog opened.
						switchEditMode();
						refreshData();

						return null;
					}

				}, new HandlerExecutorService())
				.continueWith(
						ActivityNotificationUtils.errorCallback(getActivity()),
						new HandlerExecutorService());
	}

	@Override
	public int getTabIconResource() {
		return R.drawable.watchlist_tabpager_tv;
	}

	@Override
	public int getTabTitleResource() {
		return R.string.watchlist_tab_tv;
	}

	@Override
	public int getTitleResource() {
		return R.string.watchlist_tab_tv_actionbar_title;
	}

	@Override
	public void handleBackPressed() {
		switchEditMode();
	}

	private void loadData(final boolean initialSortAsc) {
		// unwrap flattens the Task<Task<Void>> returned by taskLoadData. Without it, the post step
		// would complete before the fetch finished.
		Task.fromResult(null)
				.continueWith(this.taskPreLoadData(),
						new HandlerExecutorService())
				.continueWith(this.taskLoadData(initialSortAsc))
				.unwrap()
				.continueWith(this.taskPostLoadData(),
						new HandlerExecutorService())
				.continueWith(
						ActivityNotificationUtils.errorCallback(getActivity()),
						new HandlerExecutorService());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// True makes the first load sort by DATE; later reloads via refreshData pass false.
		loadData(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.tv_with_delete_optionsmenu, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tv_watchlist, container,
				false);
		ViewInjector.injectView(this, view);

		// Group Listener.
		contentItemAdapter = new ListContentItemAdapter(getActivity(),
				R.layout.listview_row_content_item_header,
				R.layout.listview_row_content_item_tv_watchlist);

		listView.setAdapter(contentItemAdapter);

		// 关闭分割线的click事件：不允许展开或折叠
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes group clicks, so groups stay as expandGroup left them
				// and cannot be collapsed.
				return true;
			}
		});

		// Child Listener.
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// In edit mode a click only toggles the check mark; otherwise it opens the details
				// screen.
				ListContentItemAbstract listContentItem = (ListContentItemAbstract) contentItemAdapter
						.getChild(groupPosition, childPosition);

				if (isEditModeActive()) {
					// 显示选择界面

					// toogle checked state
					listContentItem.setChecked(!listContentItem.isChecked());

					contentItemAdapter.notifyDataSetChanged();
					// The delete button is enabled only while at least one entry is checked, which
					// normally keeps deleteFromWatchlist from seeing zero checked entries.
					deleteButton.setEnabled(contentItemAdapter
							.hasCheckedChildren());

				} else {
					// 跳转
					if (listContentItem.getContentId() != null) {
						// Entries without a content id are ignored outside edit mode, yet the
						// click is still reported as handled.
						Intent newIntent = new Intent(getActivity(),
								BroadcastDetailsActivity.class);
						newIntent
								.putExtra(
										BroadcastDetailsActivity.EXTRA_CONTENTITEMID,
										listContentItem.getContentId());
						startActivity(newIntent);
					}
				}

				return true;
			}
		});

		// Button Listener.
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteFromWatchlist();
			}
		});

		// JavaDoc says this method need to be called. Otherwise,
		// {@link onCreateOptionsMenu(Menu, MenuInflater)} won't be executed.
		setHasOptionsMenu(true);

		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The three sort items re-sort in place; the delete item toggles edit mode, which also
		// hides this menu while edit mode is on.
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
			SearchActivity.openSearch(getActivity());
			break;
		case R.id.tv_optionsmenu_info:
			InfoActivity.openInfoActivity(getActivity());
			break;
		case R.id.tv_optionsmenu_settings:
			SettingsMenuActivity.openSettingsMenu(getActivity());
			break;
		case R.id.tv_optionsmenu_delete:
			// change edit mode
			switchEditMode();
			break;
		default:
			break;
		}

		// This runs for every item, including search, info, settings and unknown ids. Sorting
		// collapses the groups, so all of them are expanded again.
		contentItemAdapter.notifyDataSetChanged();

		// cause of implementing a sort, the lists will be collapsed.
		// Here it will be expanded again.
		for (int i = 0; i < contentItemAdapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// The delete item is hidden while the adapter is missing or empty. The
		// supportInvalidateOptionsMenu call after each accepted load re-runs this check.
		MenuItem deleteMenu = menu.findItem(R.id.tv_optionsmenu_delete);
		if (deleteMenu != null) {
			boolean isVisible = true;
			if (contentItemAdapter == null || contentItemAdapter.isEmpty()) {
				isVisible = false;
			}

			deleteMenu.setVisible(isVisible);
		}
	}

	private void refreshData() {
		// Unlike loadData, no busy indicator or fade is shown. Passing false makes the reload call
		// sort(false) instead of the DATE sort used on the first load.
		Task.fromResult(null).continueWith(taskLoadData(false)).unwrap()
				.continueWith(
						ActivityNotificationUtils.errorCallback(getActivity()),
						new HandlerExecutorService());
	}

	@Override
	public boolean showDeleteIcon() {
		// Null-safe: before onCreateView has created the adapter, no delete icon is reported.
		return this.contentItemAdapter == null ? false : this.contentItemAdapter.hasChildren();
	}

	/**
	 * The branch is chosen by the current flag, so each call reverses the previous one. Calling it
	 * twice in a row restores the starting state.
	 */
	private void switchEditMode() {
		// handle button Area
		if (isEditModeActive()) {
			// disable edit mode
			setHasOptionsMenu(true);
			setEditModeActive(false);
			// Leaving edit mode disables the button, so it starts disabled the next time edit mode
			// is entered, until an entry is checked.
			deleteButton.setEnabled(false);

			AnimationUtils.startAnimation(buttonArea, getActivity(),
					R.anim.top_to_bottom);
			buttonArea.setVisibility(View.GONE);

			// update parent activity
			((WatchListActivity) getActivity()).deactivateEditMode();

			// update adapter
			contentItemAdapter.setEditModeIsActive(false);
			contentItemAdapter.notifyDataSetChanged();
		} else {
			// enable edit mode
			setHasOptionsMenu(false);
			setEditModeActive(true);
			buttonArea.setVisibility(View.VISIBLE);

			AnimationUtils.startAnimation(buttonArea, getActivity(),
					R.anim.bottom_to_top);

			// update parent activity
			if (contentItemAdapter.hasChildren()) {
				((WatchListActivity) getActivity()).activateEditMode();
			}
			// Entering edit mode clears all check marks, so a selection from an earlier session is
			// never deleted by mistake.
			contentItemAdapter
					.setCheckedAllChildren(false);

			// update adapter
			contentItemAdapter.setEditModeIsActive(true);
			contentItemAdapter.notifyDataSetChanged();
		}
	}
	
	private CallableTask<Task<Void>, Void> taskLoadData(
			final boolean initialSortAsc) {
		return new CallableTask<Task<Void>, Void>() {

			@Override
			public Task<Void> call(Task<Void> task) throws Exception {
				// Rethrows a failure from the pre-load step, which skips the fetch and passes the
				// error down the chain.
				task.get();

				return ApplicationClient
						.getTvWatchList()
						.continueWith(new CallableTask<Void, Metainfo<EpgDataAbstractList>>() {
							@Override
							public Void call(
									Task<Metainfo<EpgDataAbstractList>> loadTask)
									throws InterruptedException,
									ExecutionException {
								// If the backend time is rejected, the adapter and menu stay
								// untouched, but the timer callback below is still registered.
								if (backendTimeManager.checkBackendTime(loadTask
										.get().time)) {
									// Clearing first makes the fetched data replace the entries
									// instead of adding to them. A null data field leaves the list
									// empty.
									contentItemAdapter.clear();

									EpgDataAbstractList result = loadTask.get().data;
									if (result != null) {
										contentItemAdapter
												.initializeComplete(result);
										
										if (initialSortAsc) {
											contentItemAdapter.sort(SortingOptions.DATE);
										} else {
											contentItemAdapter.sort(false);
										}

										for (int i = 0; i < contentItemAdapter
												.getGroupCount(); i++) {
											listView.expandGroup(i);
										}
									}

									contentItemAdapter.notifyDataSetChanged();

									// The fragment may be detached by the time the response
									// arrives, so the activity is checked. The cast assumes the
									// host is WatchListActivity.
									if (getActivity() != null) {
										getActivity()
												.supportInvalidateOptionsMenu();
										((WatchListActivity)getActivity()).refreshActionBarView();
									}
								}

								// Registered after every successful fetch, including rejected
								// ones, so each reload arranges the next; a failed fetch throws
								// before this line and registers nothing.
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
	
	private CallableTask<Void, Void> taskPostLoadData() {
		return new CallableTask<Void, Void>() {

			@Override
			public Void call(Task<Void> task) throws Exception {
				// The indicator is hidden and the content faded in before get(), so this happens
				// even when the load failed. get() then rethrows so errorCallback receives the
				// failure.
				dismissProgressIndicator();
				AnimationUtils.startAnimation(contentArea, getActivity(),
						R.anim.alpha);

				task.get();

				return null;
			}
		};
	}
	
	private CallableTask<Void, Void> taskPreLoadData() {
		return new CallableTask<Void, Void>() {

			@Override
			public Void call(Task<Void> task) throws Exception {
				
				// get() comes first, so a failed earlier task skips showing the busy indicator.
				task.get();

				showProgressIndicator(busyIndicator, contentArea);

				return null;
			}
		};
	}
}
