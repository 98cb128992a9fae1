/*
 * Lists the stations of one genre or city passed in as SelectMultistationParameters, with entries
 * built by MultistationActivity.fillStationsAndPodcasts. Taps on a row and the adapter's own click
 * callback both go through pick, which finishes with RESULT_SELECTED and the station's id unless
 * the station is unavailable. The back button and the system back answer RESULT_BACK, and the "now
 * playing" button answers RESULT_NOW. On a first run, set by "is_first", the "now playing" button
 * is hidden.
 */
package com.mirabex.tunekast3.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.axhive.cache.atlas.AtlasCache;
import com.axhive.utils.CustomToast;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.activities.MultistationActivity.ActivityResults;
import com.mirabex.tunekast3.utils.SelectMultistationParameters;
import com.mirabex.tunekast3.utils.StationListAdapter;

import roboguice.inject.InjectView;

/**
 * The stations of one genre or city. A tap answers RESULT_SELECTED with the station's id; the
 * back button RESULT_BACK, the "now playing" button RESULT_NOW.
 */
public class SelectStationActivity extends BaseActivity {

    /**
     * The named cache is handed to the station adapter.
     */
    @Inject
    @Named("podcasts_playlist")
    private AtlasCache atlasCache;

    @InjectView(R.id.header_title_textview)
    private TextView titleTextView;
    @InjectView(R.id.header_back_button)
    private ImageView backButton;
    @InjectView(R.id.multistation_now)
    private ImageView nowButton;
    @InjectView(R.id.select_station_listview)
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_station);

        Intent intent = getIntent();
        boolean isFirst = intent.getBooleanExtra("is_first", false);
        SelectMultistationParameters parameters =
                (SelectMultistationParameters) intent.getSerializableExtra("SelectMultistationParameters");

        titleTextView.setText(intent.getStringExtra("name"));
        backButton.setOnClickListener(view -> close(ActivityResults.RESULT_BACK, null));
        // On a first run there is no current station to go back to, so the "now playing" button is
        // hidden.
        nowButton.setVisibility(isFirst ? View.GONE : View.VISIBLE);
        nowButton.setOnClickListener(view -> close(ActivityResults.RESULT_NOW, null));

        StationListAdapter adapter = new StationListAdapter(this, R.layout.select_station_item,
                MultistationActivity.fillStationsAndPodcasts(this, parameters.getItems(), isFirst));
        // Clicks handled inside the adapter and clicks on list rows both read the row's ViewHolder
        // tag, so both reach pick.
        adapter.setProperties(this, view -> pick((StationListAdapter.ViewHolder) view.getTag()), atlasCache, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> pick((StationListAdapter.ViewHolder) view.getTag()));
    }

    private void pick(StationListAdapter.ViewHolder holder) {
        // A view without a holder tag is ignored.
        if (holder == null) {
            return;
        }
        // An unavailable station only shows a toast, and the screen stays open.
        if (holder.isNotAvailable) {
            CustomToast.showToast(this, R.string.multistation_no_available);
        } else {
            close(ActivityResults.RESULT_SELECTED, new Intent().putExtra(ActivityResults.EXTRA_ID, holder.id));
        }
    }

    private void close(int result, Intent data) {
        // The result is set before finish so that the calling screen receives it in
        // onActivityResult.
        setResult(result, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Set before the default handling closes the screen, so the system back gives the same
        // answer as the header's back button.
        setResult(ActivityResults.RESULT_BACK);
        super.onBackPressed();
    }

    /**
     * The save, load and restore hooks of BaseActivity do nothing on this screen.
     */
    @Override
    protected void onSave() {
    }

    @Override
    protected void onLoad() {
    }

    @Override
    protected void onRestore() {
    }
}
