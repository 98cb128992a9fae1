/*
 * Builds a list of labelled checkboxes, one for each notification tag entry returned by
 * OneSignalHelper, and lets the user toggle them. Each checkbox writes its state straight into its
 * own tag entry object. Leaving through either the header back button or the system back key calls
 * sendTags before the activity closes. If getTags returns null, the screen logs an error and
 * finishes at once.
 */
package com.mirabex.tunekast3.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.modules.OneSignalHelper;
import com.mirabex.tunekast3.utils.calculations.CalculationTypes;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;

import java.util.AbstractMap;
import java.util.ArrayList;

/**
 * Activity which allows to user to change his tags, responsible for notifications receiving.
 */

public class OneSignalTagsSetupActivity extends BaseActivity {
    @Inject
    private UiCalculations uiCalculations;
    @Inject
    private OneSignalHelper oneSignalHelper;
    private ViewGroup itemsContainer;

    @Override
    protected void onSave() {
        // Nothing to do here, we don't have a save or restore states for now.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.one_signal_avtivity);

        RelativeLayout headerLayout = findViewById(R.id.header_layout);

        if (headerLayout != null) {
            // The header height is computed from the dimension only when the layout contains the
            // header.
            uiCalculations.calculateAndSetup(R.dimen.p_new_top_bar_height, CalculationTypes.Height, headerLayout);
        }

        String title = getString(R.string.one_signal_setup_title);
        TextView titleTextView = findViewById(R.id.header_title_textview);
        titleTextView.setText(title);

        findViewById(R.id.header_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //on back button pressed, we accepting changes to be saved.
                oneSignalHelper.sendTags();
                finish();
            }
        });

        itemsContainer = findViewById(R.id.one_signal_items_layout);

        // initialize fills itemsContainer, so it must run after the lookup above.
        initialize();
    }

    @Override
    protected void onLoad() {
        // Nothing to do here, we don't have a save or restore states for now.
    }

    @Override
    protected void onRestore() {
        // Nothing to do here, we don't have a save or restore states for now.
    }

    @Override
    public void onBackPressed() {
        // Sends the tags before the default back handling finishes the activity, matching the
        // header back button.
        oneSignalHelper.sendTags();
        super.onBackPressed();
    }

    private void initialize() {
        final ArrayList<AbstractMap.SimpleEntry<String, Boolean>> tags = oneSignalHelper.getTags();

        if (tags == null) {
            LogFactory.get().e(OneSignalTagsSetupActivity.class, "Fail to start, there is no items to configure.");
            finish();
        } else {
            LayoutInflater inflater = getLayoutInflater();
            // Clears earlier rows so that items are not duplicated if this runs again.
            itemsContainer.removeAllViews();

            for (AbstractMap.SimpleEntry<String, Boolean> tag : tags) {
                // Inflated without a parent, then added to the container.
                ViewGroup itemContainer = (ViewGroup) inflater.inflate(R.layout.one_signal_item_layout, null);
                uiManager.setDefaultFontForView(itemContainer);
                itemsContainer.addView(itemContainer);

                String title = oneSignalHelper.getTitle(tag.getKey());

                TextView textView = itemContainer.findViewById(R.id.one_signal_item_text);
                textView.setText(title);

                CheckBox checkBox = itemContainer.findViewById(R.id.one_signal_item_checkbox);
                checkBox.setChecked(tag.getValue());
                // The entry is stored on the view so the listener can recover and update the same
                // object; for example, unchecking a box sets that entry's value to false in the
                // list from getTags.
                checkBox.setTag(tag);
                checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        @SuppressWarnings("unchecked")
                        AbstractMap.SimpleEntry<String, Boolean> mapEntry = (AbstractMap.SimpleEntry<String, Boolean>) buttonView.getTag();
                        mapEntry.setValue(isChecked);
                    }
                });
            }
        }
    }
}
