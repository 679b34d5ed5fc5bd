/*
 * Abstract list screen showing a user's channels, which can be reordered by dragging when the
 * subclass allows sorting. Subclasses supply the title, the sorting switch, the load task, the
 * save call and an optional description row. Each onResume reloads in three steps: show busy, run
 * loadChannels and copy its data into an original list and an editable list, then build the
 * adapter and enable drag-and-drop. The adapter is backed by the editable list itself, with the
 * description row appended at the end. Drops reorder that list; Save is enabled only while the
 * order differs from the original, and it writes the ids in order, persists, and closes.
 */
package de.meldalio.android.epg.activity.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.meldalio.HandlerExecutorService;
import de.meldalio.StringUtils;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.ActivityNotificationUtils;
import de.meldalio.android.epg.activity.BaseListActivity;
import de.meldalio.android.epg.annotations.Annotations;
import de.meldalio.android.epg.view.AnimationUtils;
import de.meldalio.android.epg.view.ProgressImageView;
import de.meldalio.android.epg.view.TouchInterceptor;
import de.meldalio.epg.backend.ServiceClientContextAuthentication;
import de.meldalio.epg.common.Metainfo;
import de.meldalio.epg.frontend.model.abstracts.ChannelAbstract;
import de.meldalio.epg.frontend.model.abstracts.ChannelAbstractList;
import de.meldalio.util.Log.Logger;
import de.meldalio.util.concurrent.CallableTask;
import de.meldalio.util.concurrent.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public abstract class ChannelOrderActivity extends BaseListActivity {

    private static final String TAG = ChannelOrderActivity.class.getName();

    @Annotations.ViewMapping(resourceId = R.id.settings_channels_order_busy)
    private LinearLayout llBusy;

    @Annotations.ViewMapping(resourceId = R.id.settings_channels_order_content)
    private LinearLayout llContent;

    @Annotations.ViewMapping(resourceId = R.id.settings_channels_order_button_save)
    private Button mBtnSave;

    @Annotations.ViewMapping(resourceId = R.id.settings_channels_order_empty_favourites_content)
    private LinearLayout llEmptyContent;

    @Annotations.ViewMapping(resourceId = R.id.settings_channels_order_buttons_area)
    private LinearLayout mButtonsArea;

    /**
     * Set only when sorting is allowed, in initializeDragDrop.
     */
    private TouchInterceptor myList;
    private TouchInterceptor.DropListener mDropListener;
    private ChannelOrderAdapter mAdapter;
    /**
     * Snapshot of the channels as loaded; its size is the number of real channels, excluding the
     * description row.
     */
    private List<ChannelAbstract> orgCurrentUserChannels;

    /**
     * Working order that is also the adapter's backing list, so it can be one longer than the
     * original list when a description row is appended.
     */
    private List<ChannelAbstract> editCurrentUserChannels;

    /**
     * ArrayAdapter keeps the list it is given, so drop mutations to editCurrentUserChannels show
     * up after notifyDataSetChanged.
     */
    private class ChannelOrderAdapter extends ArrayAdapter<ChannelAbstract> {
        private LayoutInflater inflater;

        public ChannelOrderAdapter(Activity context) {
            // Appends the description row to editCurrentUserChannels in place before the adapter
            // takes the list.
            super(context, R.layout.listview_row_channelorder, getEditCurrentUserChannelsWithDescription(editCurrentUserChannels));
            inflater = context.getLayoutInflater();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                ChannelAbstract channelItem = mAdapter.getItem(position);

                // Only the description row has an empty channel id, so it gets the info layout
                // instead of a channel row.
                if (!StringUtils.IsNullOrEmpty(channelItem.getChannelId())) {
                    convertView = inflater.inflate(R.layout.listview_row_channelorder, null);
                    TextView channelTitleView = (TextView) convertView.findViewById(R.id.row_settings_txtchannel);
                    ProgressImageView channelImageView = (ProgressImageView) convertView.findViewById(R.id.row_settings_imgchannel);
                    ImageView dragImage = (ImageView) convertView.findViewById(R.id.row_settings_dragger);
                    // The drag handle is hidden when the subclass disallows sorting.
                    dragImage.setVisibility(allowSorting() == true ? View.VISIBLE : View.GONE);

                    channelImageView.loadImage(channelItem.getImageUrl(), R.drawable.default_image_tv_small);
                    channelTitleView.setText(channelItem.getName());
                } else {
                    convertView = inflater.inflate(R.layout.listview_row_infoitem, null);
                    TextView channelTitleView = (TextView) convertView.findViewById(R.id.row_settings_txtchannel);
                    channelTitleView.setText(channelItem.getName());
                }
            } catch (Exception ex) {
                // On any failure the error is logged and convertView is returned as it stands at
                // that point.
                Logger.instance.e(TAG, "getView failed: " + ex.getMessage());
            }

            return (convertView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_channels_order);
        initializeView();
        setActionBarTitle(getActionBarTitle());

        // Without sorting, Save is never wired and the whole buttons area is hidden.
        if (allowSorting()) {

            this.mBtnSave.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Null until the first load has finished. The ids are written in the current
                    // list order, without the description row that follows the channels.
                    if (editCurrentUserChannels != null) {
                        try {
                            Logger.instance.d(TAG, "Saving channels ...");
                            List<String> newChannelsConfig = new ArrayList<String>();

                            // For example, with 5 channels and a description row, this writes the
                            // ids at positions 0 to 4 and leaves out position 5.
                            for (ChannelAbstract channelAbstract : editCurrentUserChannels.subList(0, orgCurrentUserChannels.size())) {
                                newChannelsConfig.add(channelAbstract.getChannelId());
                            }

                            saveChannels(newChannelsConfig);
                            // Runs after the subclass has stored the ids; finish is reached only
                            // if both calls succeed.
                            ServiceClientContextAuthentication.instance.saveData();
                            Logger.instance.d(TAG, "Channels saved successfully.");
                            finish();
                        } catch (final Exception e) {
                            // On failure the screen stays open with the unsaved order.
                            showException(e);
                            e.printStackTrace();
                        }

                    }
                    // Runs after every click, failed or not; only a later drop that changes the
                    // order enables Save again.
                    mBtnSave.setEnabled(false);
                }
            });
        } else {
            mButtonsArea.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Reloads on each resume, which shows changes made in ChooseChannelsActivity and discards
        // any unsaved reordering.
        loadData();
    }

    @Override
    protected void onPause() {
        // Animates the buttons out before the activity pauses.
        AnimationUtils.startAnimation(mButtonsArea, this, R.anim.top_to_bottom);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final Intent i;

        switch (item.getItemId()) {
        case R.id.settings_user_channel_order_optionsmenu_edit:
            // Nothing is passed back; the reload in onResume picks up the edits.
            i = new Intent(this, ChooseChannelsActivity.class);
            startActivity(i);
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Compares only the first original-size positions, case-insensitively, so the description row
     * is never compared. For example, original [A,B] and edited [B,A] differ at index 0 and return
     * true.
     */
    private boolean channelOrderChanged() {
        for (int i = 0; i < orgCurrentUserChannels.size(); i++) {
            if (orgCurrentUserChannels.get(i).getChannelId()
                    .compareToIgnoreCase(editCurrentUserChannels.get(i).getChannelId()) != 0) {
                return true;
            }
        }

        return false;
    }

    private void loadData() {
        Logger.instance.d(TAG, "Enter loadData");
        
        // The pre step and post step run on HandlerExecutorService instances, while the load step
        // has no executor given. unwrap flattens the Task of a Task so that the post step waits
        // for the inner load, and the error callback comes last.
        Task.fromResult((Void) null)
                .continueWith(taskPreLoadData(), new HandlerExecutorService()).continueWith(taskLoadData()).unwrap()
                .continueWith(taskPostLoadData(), new HandlerExecutorService())
                .continueWith(ActivityNotificationUtils.errorCallback(this), new HandlerExecutorService());

        Logger.instance.d(TAG, "Leave loadData");
    }

    private CallableTask<Void, Void> taskPreLoadData() {
        return new CallableTask<Void, Void>() {
            @Override
            public Void call(Task<Void> t) throws Exception {
                // Rethrows a failure of the preceding task before the busy view is shown.
                t.get();
                showProgressIndicator(llBusy, llContent);
                return null;
            }
        };
    }

    private CallableTask<Task<Void>, Void> taskLoadData() {
        return new CallableTask<Task<Void>, Void>() {
            @Override
            public Task<Void> call(Task<Void> t) throws Exception {
                t.get();
                // The assignments run on a HandlerExecutorService; a failed load makes task.get
                // throw, and that failure travels down the chain to the post step and the error
                // callback.
                return loadChannels().continueWith(new CallableTask<Void, Metainfo<ChannelAbstractList>>() {

                    @Override
                    public Void call(Task<Metainfo<ChannelAbstractList>> task) throws InterruptedException, ExecutionException {
                        Logger.instance.d(TAG, "Loading channels ...");
                        // A fresh ArrayList, so reordering never changes the loaded
                        // ChannelAbstractList.
                        orgCurrentUserChannels = new ArrayList<ChannelAbstract>(task.get().data);
                        // The editable list starts equal to the original, so channelOrderChanged
                        // is false right after a load.
                        editCurrentUserChannels = new ArrayList<ChannelAbstract>(orgCurrentUserChannels);
                        Logger.instance.d(TAG, "Loaded " + orgCurrentUserChannels.size() + " channels.");
                        return null;
                    }
                }, new HandlerExecutorService());
            }
        };
    }

    private CallableTask<Void, Void> taskPostLoadData() {
        return new CallableTask<Void, Void>() {
            @Override
            public Void call(Task<Void> t) throws Exception {
                // Rethrows a failed load before the lists it would have filled are read.
                t.get();
                // With no channels the empty view is shown, but the adapter is still built below.
                if (orgCurrentUserChannels.size() == 0) {
                    llContent.setVisibility(View.GONE);
                    llEmptyContent.setVisibility(View.VISIBLE);
                } else {
                    llContent.setVisibility(View.VISIBLE);
                    llEmptyContent.setVisibility(View.GONE);
                }
                
                Logger.instance.d(TAG, "Initializing Adapter ...");

                // Building the adapter appends the description row, once per load, to the freshly
                // copied editable list.
                mAdapter = new ChannelOrderAdapter(ChannelOrderActivity.this);
                setListAdapter(mAdapter);
                dismissProgressIndicator();

                AnimationUtils.startAnimation(getListView(), ChannelOrderActivity.this, R.anim.alpha);
                AnimationUtils.startAnimation(mButtonsArea, ChannelOrderActivity.this, R.anim.bottom_to_top);

                if (allowSorting()) {
                    initializeDragDrop();
                }
                Logger.instance.d(TAG, "Adapter initialized successfully.");
                return null;
            }
        };
    }

    private void initializeDragDrop() {

        // When sorting is allowed, the layout's list view must be a TouchInterceptor, or this cast
        // throws.
        myList = (TouchInterceptor) getListView();
        myList.setDraggerRessource(R.id.row_settings_dragger);

        mDropListener = new TouchInterceptor.DropListener() {
            @Override
            public void drop(int from, int to) {
                // Remove, then insert at the target. For example, [A,B,C] with from 0 and to 2
                // becomes [B,C,A]. A drop on the description row lands on the last channel's
                // place, so the description row stays last.
                if (from != to) {
                    ChannelAbstract channel = editCurrentUserChannels.get(from);
                    editCurrentUserChannels.remove(from);
                    editCurrentUserChannels.add(Math.min(to, orgCurrentUserChannels.size() - 1), channel);
                    mAdapter.notifyDataSetChanged();
                    // Redraws the rows that are already on screen so they show the new order
                    // straight away.
                    myList.invalidateViews();

                    if (channelOrderChanged()) {
                        mBtnSave.setEnabled(true);
                    } else {
                        mBtnSave.setEnabled(false);
                    }
                }
            }
        };

        myList.setDropListener(mDropListener);
        // Fully transparent cache color hint.
        myList.setCacheColorHint(0x00000000);

        // Sets Save from the freshly loaded lists, which are equal at this point, so it starts
        // disabled.
        if (channelOrderChanged()) {
            mBtnSave.setEnabled(true);
        } else {
            mBtnSave.setEnabled(false);
        }
    }

    /**
     * Empty by default, which adds no description row; subclasses override it to add a trailing
     * text row.
     */
    protected String getlistDescriptionItem() {
        return "";
    }

    private List<ChannelAbstract> getEditCurrentUserChannelsWithDescription(List<ChannelAbstract> channels) {
        // The placeholder has only a name and an empty channel id, which is what getView uses to
        // choose the info layout.
        if (!StringUtils.IsNullOrEmpty(getlistDescriptionItem())) {
            ChannelAbstract descChannel = new ChannelAbstract();
            descChannel.setName(getlistDescriptionItem());
            channels.add(descChannel);
        }

        // Returns the same list object it was given, now mutated.
        return channels;
    }

    protected abstract boolean allowSorting();

    protected abstract String getActionBarTitle();

    /**
     * The channels are read from the data field of the result, which is copied into both lists.
     */
    protected abstract Task<Metainfo<ChannelAbstractList>> loadChannels() throws Exception;

    /**
     * Receives the channel ids in the chosen order, without the description row.
     */
    protected abstract void saveChannels(List<String> editCurrentUserChannels);

}
