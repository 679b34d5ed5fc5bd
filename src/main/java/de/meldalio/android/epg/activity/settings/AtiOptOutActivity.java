/*
 * Lets the user switch ATI tracking on or off with a checkbox that starts at the value stored in
 * ApplicationClient. Each toggle enables Save only while the checkbox differs from the stored
 * flag. Save writes the flag and then re-checks, which disables the button because the two now
 * match. The options menu opens search or the info screen.
 */
package de.meldalio.android.epg.activity.settings;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.actionbar.BaseActionBarActivity;
import de.meldalio.android.epg.activity.common.InfoActivity;
import de.meldalio.android.epg.activity.search.SearchActivity;
import de.meldalio.android.epg.annotations.Annotations;
import de.meldalio.epg.frontend.ApplicationClient;

public class AtiOptOutActivity extends BaseActionBarActivity {
    
    @Annotations.ViewMapping(resourceId = R.id.settings_atioptout_busy)
    private LinearLayout busyIndicator;
    @Annotations.ViewMapping(resourceId = R.id.settings_atioptout_content_area)
    private LinearLayout contentLayout;
    @Annotations.ViewMapping(resourceId = R.id.enable_ati_check)
    private CheckBox checkBoxEnableAti;
    @Annotations.ViewMapping(resourceId = R.id.settings_atioptout_button_save)
    private Button buttonSave;
    @Annotations.ViewMapping(resourceId = R.id.settings_atioptout_buttons_area)
    private LinearLayout buttonsArea;

    /**
     * True only while the checkbox disagrees with the stored tracking flag.
     */
    boolean hasChanges() {
        return ApplicationClient.getAtiTrackingEnabled() != checkBoxEnableAti.isChecked();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_atioptout);
        initializeView();
        setActionBarTitle(R.string.settings_atioptout_title);
        
        // checkbox
        checkBoxEnableAti.setChecked(ApplicationClient.getAtiTrackingEnabled());
        // The listener is attached after setChecked, so setting the initial value does not run it.
        // Save keeps the enabled state it had when inflated until the first toggle.
        checkBoxEnableAti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSaveButtonEnabled();
            }
        });

        // save button
        buttonSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ApplicationClient.setAtiTrackingEnabled(checkBoxEnableAti.isChecked());
                // Right after the write hasChanges is false, so this disables Save.
                setSaveButtonEnabled();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.settings_optionsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        case R.id.settings_optionsmenu_search:
            SearchActivity.openSearch(this);
            break;
        case R.id.settings_optionsmenu_info:
            InfoActivity.openInfoActivity(AtiOptOutActivity.this);
            break;
        }

        // Each item, handled or not, is also passed to the base class, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    private void setSaveButtonEnabled() {
        buttonSave.setEnabled(hasChanges());
    }
}
