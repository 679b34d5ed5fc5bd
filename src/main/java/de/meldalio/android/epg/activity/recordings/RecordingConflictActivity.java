/*
 * Lets the user pick which broadcasts of a recording conflict to keep, then sends the matching
 * solution to the server. onCreate reads the conflict from the intent, wires the record button and
 * starts loadData. loadData chains three steps: show the busy indicator, fetch the conflict's
 * broadcasts into the adapter, then hide the indicator, with any failure passed to the shared
 * error callback. Each child click toggles a checkbox, and checkPossibleSolutions looks for a
 * solution whose broadcast set equals the checked set. The record button is enabled only on an
 * exact match, and scheduleRecording resolves the conflict with that solution and finishes on
 * success.
 */
package de.meldalio.android.epg.activity.recordings;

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
import de.meldalio.epg.common.Metainfo;
import de.meldalio.epg.frontend.ApplicationClient;
import de.meldalio.epg.frontend.model.abstracts.ContentId;
import de.meldalio.epg.frontend.model.abstracts.EpgDataAbstract;
import de.meldalio.epg.frontend.model.abstracts.EpgDataAbstractList;
import de.meldalio.epg.frontend.model.abstracts.ListContentItemAbstract;
import de.meldalio.epg.frontend.model.abstracts.ModelFactory;
import de.meldalio.epg.frontend.model.abstracts.RecordingConflictAbstract;
import de.meldalio.epg.frontend.model.abstracts.RecordingResultAbstract;
import de.meldalio.epg.frontend.model.abstracts.RecordingSolutionAbstract;
import de.meldalio.util.concurrent.CallableTask;
import de.meldalio.util.concurrent.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordingConflictActivity extends BaseExpandableListActivity {

    private static final String TAG = RecordingConflictActivity.class.getName();

    /**
     * Intent extra key holding the serialized conflict; onCreate finishes at once when the extra
     * is absent.
     */
    public static final String EXTRA_RECORDING_CONFLICT = TAG + ".recordingConflict";

    // The conflicting recording
    private RecordingConflictAbstract recordingConflict;

    /**
     * Holds the first solution whose broadcasts equal the checked items, or null;
     * checkPossibleSolutions enables the record button only while this is non-null, which is what
     * scheduleRecording relies on.
     */
    private RecordingSolutionAbstract selectedSolution;

    private ListContentItemAdapter contentItemAdapter;

    @Annotations.ViewMapping(resourceId = android.R.id.list)
    private ExpandableListView listView;

    @Annotations.ViewMapping(resourceId = R.id.busy)
    private LinearLayout busyIndicator;
    @Annotations.ViewMapping(resourceId = R.id.content_area)
    private LinearLayout contentArea;

    @Annotations.ViewMapping(resourceId = R.id.button_record)
    private Button buttonRecord;

    @Annotations.ViewMapping(resourceId = R.id.buttons_area)
    private LinearLayout buttonArea;

    @Override
    public boolean onChildClick(ExpandableListView listView, View convertView, int groupPosition, int childPosition, long id) {
        ListContentItemAbstract entry = (ListContentItemAbstract) contentItemAdapter.getChild(groupPosition, childPosition);

        // Flip the check state, redraw, and recompute the match so the record button follows every
        // change; returning true marks the click as handled.
        entry.setChecked(!entry.isChecked());
        contentItemAdapter.notifyDataSetChanged();

        checkPossibleSolutions();

        return true;
    }

    /**
     * Matching ignores order: both the checked full ids and each solution's full ids are sorted
     * before comparing the lists. For example, checked [B, A] matches a solution [A, B], but
     * checked [A] does not. Duplicates count, the first match in getSolutions order wins, and with
     * nothing checked only a solution with no content ids can match.
     */
    private void checkPossibleSolutions() {
        // Reset first so a match from an earlier click cannot survive when the new selection fits
        // no solution.
        selectedSolution = null;

        // Get all checked elements
        List<String> selectedBroadcasts = new ArrayList<String>();
        for (ListContentItemAbstract listContentItemAbstract : contentItemAdapter.getCheckedChildren()) {
            selectedBroadcasts.add(listContentItemAbstract.getContentId().getFullId());
        }

        Collections.sort(selectedBroadcasts);

        // Iterate over all possible solutions and search for a matching one
        for (RecordingSolutionAbstract possibleSolution : recordingConflict.getSolutions()) {
            List<String> solutionBroadcasts = new ArrayList<String>();

            for (ContentId contentId : possibleSolution.getContentIds()) {
                solutionBroadcasts.add(contentId.getFullId());
            }

            Collections.sort(solutionBroadcasts);
            if (solutionBroadcasts.equals(selectedBroadcasts)) {
                selectedSolution = possibleSolution;
                break;
            }
        }

        // Disabling on no match keeps scheduleRecording from running with a null solution.
        buttonRecord.setEnabled(selectedSolution != null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initializeView, which works on the views of this layout.
        setContentView(R.layout.recording_conflict);
        initializeView();

        setActionBarTitle(R.string.recordingconflict_actionbar_title);

        contentItemAdapter = new ListContentItemAdapter(this, R.layout.listview_row_content_item_hidden_header, R.layout.listview_row_content_item_recording_conflict);
        setListAdapter(contentItemAdapter);

        // Try to get the recording conflict to resolve
        recordingConflict = (RecordingConflictAbstract) getIntent().getSerializableExtra(EXTRA_RECORDING_CONFLICT);

        // finish() does not end onCreate, so the return keeps the listener and loadData from
        // running with a null conflict.
        if (recordingConflict == null) {
            // no conflict to solve, exit activity
            finish();
            return;
        }

        // Define what happens when user clicks on record button
        buttonRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // disable button after click to ensure that a click is only handled once
                buttonRecord.setEnabled(false);

                // Resolve the conflict and finish activity
                scheduleRecording();
            }
        });

        // Load data
        loadData();
    }

    /**
     * Only reachable while selectedSolution is non-null. unwrap flattens the Task returned by the
     * continuation, so the error callback sees failures from both the resolve call and the
     * continuation.
     */
    protected void scheduleRecording() {

        // Okay, now we can persist the selected solution
        showProgressDialog(R.string.recordingconflict_dialog_header, R.string.recordingconflict_dialog_message);

        ApplicationClient.resolveConflict(recordingConflict.getId(), selectedSolution.getId()).continueWith(new CallableTask<Task<Void>, RecordingResultAbstract>() {

            @Override
            public Task<Void> call(Task<RecordingResultAbstract> task) throws Exception {

                // The dialog is dismissed before get(), so it closes even when the resolve failed.
                // get() then rethrows, finish is skipped, and the error goes to the error callback.
                dismissProgressDialog();
                task.get();

                // resolving was successful, finish activity
                finish();
                return Task.fromResult(null);
            }

        }, new HandlerExecutorService()).unwrap().continueWith(ActivityNotificationUtils.errorCallback(this), new HandlerExecutorService());
    }

    private void loadData() {

        // Pre-load and post-load run on a HandlerExecutorService, and the fetch step is given no
        // executor. unwrap is needed because taskLoadData returns a nested Task.
        Task.fromResult(null).continueWith(taskPreLoadData(), new HandlerExecutorService()).continueWith(taskLoadData()).unwrap()
                .continueWith(taskPostLoadData(), new HandlerExecutorService()).continueWith(ActivityNotificationUtils.errorCallback(this), new HandlerExecutorService());
    }

    private CallableTask<Task<Void>, Void> taskLoadData() {
        return new CallableTask<Task<Void>, Void>() {

            @Override
            public Task<Void> call(Task<Void> aVoid) throws Exception {
                // Rethrows any pre-load failure so the fetch is skipped and the error reaches the
                // callback.
                aVoid.get();
                return ApplicationClient.getBroadcastsForConflictSolution(recordingConflict).continueWith(new CallableTask<Void, Metainfo<EpgDataAbstractList>>() {
                    @Override
                    public Void call(Task<Metainfo<EpgDataAbstractList>> task) throws Exception {
                        List<ListContentItemAbstract> adapterData = new ArrayList<ListContentItemAbstract>();

                        // Clears old rows and sets edit mode and title sorting before the new data
                        // is handed over.
                        contentItemAdapter.clear();
                        contentItemAdapter.setEditModeIsActive(true);
                        contentItemAdapter.sort(SortingOptions.TITLE);

                        for (EpgDataAbstract epgData : task.get().data) {
                            // Each broadcast is copied into a fresh list item carrying only its
                            // content id, title and two metadata lines; checkPossibleSolutions
                            // later reads that content id.
                            ListContentItemAbstract item = ModelFactory.instance.getEpgData();
                            item.setContentId(epgData.getContentId());
                            item.setTitle(epgData.getTitle());
                            item.setFirstMetaDataLine(epgData.getFirstMetaDataLine());
                            item.setSecondMetaDataLine(epgData.getSecondMetaDataLine());
                            adapterData.add(item);
                        }

                        // Fill the adapter with the loaded broadcasts
                        contentItemAdapter.initializeComplete(adapterData);

                        // Always expand all group items
                        for (int i = 0; i < contentItemAdapter.getGroupCount(); i++) {
                            listView.expandGroup(i);
                        }

                        contentItemAdapter.notifyDataSetChanged();

                        return null;
                    }
                }, new HandlerExecutorService());
            }
        };
    }

    private CallableTask<Void, Void> taskPostLoadData() {
        return new CallableTask<Void, Void>() {

            @Override
            public Void call(Task<Void> aVoid) throws Exception {
                // Hiding the indicator before get() makes it disappear even when loading failed;
                // get() then rethrows to the error callback.
                dismissProgressIndicator();

                aVoid.get();

                return null;
            }

        };
    }

    private CallableTask<Void, Void> taskPreLoadData() {
        return new CallableTask<Void, Void>() {

            @Override
            public Void call(Task<Void> aVoid) throws Exception {
                // Rethrows a failure from the preceding task before the indicator is shown.
                aVoid.get();

                showProgressIndicator(busyIndicator, contentArea);

                return null;
            }

        };
    }



}
