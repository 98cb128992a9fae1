/*
 * Shows the episodes stored by podcastDownloader as a list, filters them with a search box, and
 * lets a row be opened, removed after confirmation, or played through one shared
 * PodcastEpisodePlayer. initializeListView copies the downloads into filteredItems, which
 * CustomListAdapter renders. applySearchFiler later clears and refills that same list in place and
 * notifies the adapter. Typing restarts a 400 ms Timer whose task posts the filter to
 * handlerWrapper, while the search key applies it at once. Downloader status callbacks re-run the
 * current filter and progress callbacks update visible rows. Both listeners are registered in
 * setListeners and unregistered in onDestroy.
 */
package com.mirabex.tunekast3.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.activities.utils.ColorChanger;
import com.mirabex.tunekast3.controllers.AdManager;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.models.AdRequestProperties;
import com.mirabex.tunekast3.models.DownloadItem;
import com.mirabex.tunekast3.parsers.DownloadItemParser;
import com.mirabex.tunekast3.parsers.ParserFactory;
import com.mirabex.tunekast3.ui.PodcastEpisodePlayer;
import com.mirabex.tunekast3.ui.controls.PodcastEpisodePlayButton;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.mirabex.tunekast3.utils.JSONSharedPreferencesStorage;
import com.mirabex.tunekast3.utils.PodcastDownloader;
import com.mirabex.tunekast3.utils.ads.AdBannerRequestController;
import com.mirabex.tunekast3.utils.calculations.CalculationTypes;
import com.mirabex.tunekast3.verticalui.VerticalViewAdapter;
import com.axhive.cache.atlas.AtlasCache;
import com.axhive.logging.LogFactory;
import com.axhive.utils.CustomToast;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import roboguice.inject.InjectView;

/**
 * Uses adBannerRequestController, handlerWrapper, uiCalculations, preferences, podcastDownloader,
 * audioServiceController, autoCloseController and uiManager, which are not declared in this class.
 */
public class DownloadsActivity extends BaseAdActivity {
	/**
	 * Starting value of the left_tries tag. With 3, a failing image gets one first attempt and
	 * three retries: the counter goes 3 to 2, 1, 0, and the fourth failure stops.
	 */
	protected static final int MAX_TRIES_COUNT = 3;
	/**
	 * Debounce in milliseconds: each text change cancels the pending timer, so filtering runs 400
	 * ms after the last keystroke.
	 */
	private static final long SEARCH_DELAY = 400;

	/**
	 * The list object given to CustomListAdapter. applySearchFiler mutates it in place rather than
	 * replacing it, so it must exist before the first filter call.
	 */
	private List<DownloadItem> filteredItems;
	private InputMethodManager inputMethodManager;
	/**
	 * Edit mode flag. Row clicks and toEpisode do nothing while it is set, and the back key clears
	 * it before closing the screen.
	 */
	private boolean isEdit;
	/**
	 * Pending debounce timer, or null when none is scheduled.
	 */
	private Timer searchTimer;
	private ArrayAdapter<DownloadItem> listAdapter;
	private String currentId;
	/**
	 * Last filter applied; empty means every download is shown. It is compared with the next
	 * filter to skip needless refilters.
	 */
	private String currentFilter = "";
	private float cornerRadius;
	private Drawable imageBackgroundDrawable;
	/**
	 * Created in onCreate; getAdView returns null until then.
	 */
	private AdManager.AdBannerPlace adPlace;

	/**
	 * Activated in onResume and cancelled in onPause.
	 */
	@Inject
	@Named("podcasts_playlist")
	private AtlasCache atlasCache;

	@Inject
	private ParserFactory parserFactory;

	@InjectView(R.id.downloads_listview)
	private ListView listView;

	@InjectView(R.id.header_back_button)
	private ImageView buttonBack;

	@InjectView(R.id.indicator_image_view)
	private ImageView indicatorImageView;

	@InjectView(R.id.header_title_textview)
	private TextView titleTextView;

	@InjectView(R.id.downloads_header_button_edit)
	private Button buttonEdit;

	@InjectView(R.id.downloads_search_edit)
	private EditText editTextSearch;

	@InjectView(R.id.downloads_search_icon_layout)
	private View searchHintLayout;

	@InjectView(R.id.downloads_ic_search)
	private ImageView imageViewSearch;

	@InjectView(R.id.downloads_search_cancel)
	private Button cancelSearchButton;

	@InjectView(R.id.downloads_search_clear)
	private Button clearSearchButton;

	/**
	 * Created on the first play-control click, then moved to whichever row's control is clicked
	 * next.
	 */
	private PodcastEpisodePlayer podcastEpisodePlayer;

	/**
	 * Bound to the same view id as cancelSearchButton. The click listener is set through this
	 * field and the width through the other.
	 */
	@InjectView(R.id.downloads_search_cancel)
	private Button buttonCancelSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloads_activity);
		isEdit = false;
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Runs before the ad setup, so the list and search listeners exist before the banner is
		// requested.
		initializeUi();
		// The place is keyed "downloads"/"banner" and shows its banner in adBannerContainer.
		// Assigning it here is what lets getAdView return a wrapper.
		adPlace = adBannerRequestController.createPlace("downloads", "banner", this, adBannerContainer);
		adBannerRequestController.createBannerForPlace(adPlace);
		initializeAdBanner();
	}

	/**
	 * Configure UI elements accessible by activity.
	 */
	private void initializeUi() {
		// Also stores cornerRadius, read from the uiCalculations dimension, as a side effect of
		// the argument.
		imageBackgroundDrawable = ColorChanger.buildRoundedDrawable(this,
				cornerRadius = uiCalculations.dimen(R.dimen.n_vertical_cell_image_radius), Color.WHITE, true, true,
				true, true);
		// The indicator stays visible only during the synchronous setup up to hideIndicator below.
		showIndicator(indicatorImageView);

		// Falls back to the episodes string when the extra is missing or empty.
		String title = getIntent().getStringExtra("nxt_scrn_title");
		if (TextUtils.isEmpty(title)) {
			title = getString(R.string.podcast_episodes);
		}

		RelativeLayout topBar = findViewById(R.id.header_layout);
		// The header height is only computed when the layout actually contains the header.
		if (topBar != null) {
			uiCalculations.calculateAndSetup(R.dimen.p_new_top_bar_height, CalculationTypes.Height, topBar);
		}

		titleTextView.setText(title);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView textView1 = findViewById(R.id.downloads_text_label1);
		textView1.setText(textView1.getText().toString().toUpperCase());
		textView1.setTypeface(getUiManager().getCustomFont(0).getTypeface(), Typeface.NORMAL);

		TextView textView2 = findViewById(R.id.downloads_text_label2);
		textView2.setTypeface(getUiManager().getCustomFont(0).getTypeface(), Typeface.NORMAL);

		// Order matters: initializeListView creates filteredItems and listAdapter, which
		// applySearchFiler uses. Forcing with an empty filter refills the full list even though
		// currentFilter is already empty.
		initializeListView();
		hideIndicator(indicatorImageView);
		setListeners();
		applySearchFiler("", true);
	}

	private void setListeners() {
		buttonEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles edit mode; setEdit redraws the rows.
				setEdit(!isEdit);
			}
		});

		buttonCancelSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Drops any pending delayed filter so it cannot re-apply the old text after the
				// cancel.
				cancelSearchTimer();
				handlerWrapper.post(new Runnable() {
					@Override
					public void run() {
						applySearchFiler("", false);
						showCancelSearchButton(false);
						clearSearchButton.setVisibility(View.GONE);
						// Clearing fires onTextChanged, which starts a new timer. That run finds
						// currentFilter already empty and changes nothing.
						editTextSearch.getText().clear();
						// Moving focus to the list takes it from the search field, whose focus
						// listener then collapses the cancel button.
						listView.requestFocus();
						hideKeyboard();
					}
				});
			}
		});

		// The cancel button is shown exactly while the search field has focus.
		editTextSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v == editTextSearch) {
					if (hasFocus) {
						showCancelSearchButton(true);
					} else {
						showCancelSearchButton(false);
					}
				}
			}
		});
		// A click on a field that already has focus fires no focus change, so the cancel button is
		// shown here too.
		editTextSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editTextSearch.requestFocus();
				showCancelSearchButton(true);
			}
		});

		editTextSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each change restarts the debounce, so the filter reads the text as it stands
				// when the timer fires.
				startSearchTimer();
				// The search hint and the clear button swap visibility depending on whether any
				// text is present.
				if (s.length() > 0) {
					searchHintLayout.setVisibility(View.GONE);
					clearSearchButton.setVisibility(View.VISIBLE);
				} else {
					searchHintLayout.setVisibility(View.VISIBLE);
					clearSearchButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The search action filters immediately and consumes the event; other actions
				// return false and go to the default handling. A timer still pending from typing
				// later finds the same filter and does nothing.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					applySearchFiler(v.getText().toString(), false);
					showCancelSearchButton(false);
					hideKeyboard();
					listView.requestFocus();
					return true;
				}
				return false;
			}
		});
		clearSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				// Clearing triggers onTextChanged, so the full list returns after the debounce
				// delay.
				editTextSearch.getText().clear();
				editTextSearch.requestFocus();
			}
		});

		// Focus in every direction points back at the list, and touch-mode focusability lets
		// requestFocus take focus away from the search field.
		listView.setFocusable(true);
		listView.setNextFocusDownId(listView.getId());
		listView.setNextFocusUpId(listView.getId());
		listView.setNextFocusLeftId(listView.getId());
		listView.setNextFocusRightId(listView.getId());
		listView.setFocusableInTouchMode(true);
		listView.requestFocus();
		// Registered after the adapter exists, because the callbacks notify listAdapter; both
		// listeners are removed in onDestroy.
		podcastDownloader.registerStatusListener(statusListener);
		podcastDownloader.registerProgressListeer(progressListener);
	}

	/**
	 * The button is hidden by setting its width to zero and shown again at wrap_content, rather
	 * than by changing its visibility.
	 */
	private void showCancelSearchButton(boolean show) {
		if (show) {
			ViewGroup.LayoutParams params = cancelSearchButton.getLayoutParams();
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			cancelSearchButton.setLayoutParams(params);
		} else {
			ViewGroup.LayoutParams params = cancelSearchButton.getLayoutParams();
			params.width = 0;
			cancelSearchButton.setLayoutParams(params);
		}
	}


	@Override
	public void onBackPressed() {
		// In edit mode the first back press only leaves edit mode; the next one closes the screen.
		if (isEdit) {
			setEdit(false);
		} else {
			super.onBackPressed();
		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the search field's window token, so it closes the keyboard opened for that field.
		imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);
	}

	@Override
	protected AdBannerRequestController.AdBannerWrapper getAdView() {
		if (adPlace != null) {
			return adPlace.getWrapper();
		}
		return null;
	}

	@Override
	public ViewGroup getAdBannerContainer() {
		return adBannerContainer;
	}

	@Override
	protected AdRequestProperties createAdBannerProperties() {
		// Reads AdRequestProperties stored as JSON in preferences under the shared page key.
		return (AdRequestProperties) JSONSharedPreferencesStorage.get("SHARED_PAGE_MASTER_AD_PROPERTIES", AdRequestProperties.class, preferences);
	}

	@InjectView(R.id.ad_banner_container)
	private RelativeLayout adBannerContainer;

	/**
	 * Does nothing when no timer is pending; nulling the field marks that state.
	 */
	private void cancelSearchTimer() {
		if (searchTimer != null) {
			searchTimer.cancel();
			searchTimer = null;
		}
	}

	/**
	 * A java.util.Timer runs its task on its own background thread. The task therefore only posts
	 * to handlerWrapper, and the text is read and filtered in that posted Runnable.
	 */
	private void startSearchTimer() {
		cancelSearchTimer();
		searchTimer = new Timer();
		searchTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				handlerWrapper.post(new Runnable() {
					@Override
					public void run() {
						String text = editTextSearch.getText().toString();
						applySearchFiler(text, false);
					}
				});
			}
		}, SEARCH_DELAY);
	}

	/**
	 * Does nothing when the mode does not change. Otherwise it swaps the button label and notifies
	 * the adapter so every row is redrawn.
	 */
	private void setEdit(boolean isEdit) {
		if (isEdit != this.isEdit) {
			this.isEdit = isEdit;
			if (isEdit) {
				buttonEdit.setText(R.string.string_done);
			} else {
				buttonEdit.setText(R.string.string_edit);
			}
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Refilters only when needed. An empty filter updates only if forced or if a filter was
	 * active. A non-empty filter updates if forced or if it differs ignoring case: after "rock",
	 * typing "Rock" causes no update, though currentFilter still becomes "Rock".
	 */
	private synchronized void applySearchFiler(String newFilter, boolean forceInvalidate) {
		boolean showAll = false;
		boolean needUpdate = false;
		if (TextUtils.isEmpty(newFilter)) {
			showAll = true;
			if (forceInvalidate || !TextUtils.isEmpty(currentFilter)) {
				needUpdate = true;
			}
		} else if (forceInvalidate || !newFilter.equalsIgnoreCase(currentFilter)) {
			needUpdate = true;
		}

		currentFilter = newFilter;

		if (needUpdate) {
			filteredItems.clear();
			// Copies the downloader's list, so filteredItems never shares it and can be cleared
			// freely.
			List<DownloadItem> allItems = new ArrayList<>(podcastDownloader.getDownloads(true));
			if (showAll) {
				filteredItems.addAll(allItems);
			} else {
				// LITERAL makes characters such as "+" or "(" in the typed text match themselves
				// instead of being read as regex syntax; CASE_INSENSITIVE makes "ROCK" match
				// "rock".
				Pattern pattern = Pattern.compile(newFilter,
						Pattern.CASE_INSENSITIVE | Pattern.LITERAL);
				// Each item is tested against episode title, episode description, podcast name and
				// podcast description in that order. The first match adds it, and continue keeps
				// it from being added twice; empty fields are skipped.
				for (DownloadItem item : allItems) {
					if (!TextUtils.isEmpty(item.getEpisode().getEpisodeTitle()) && pattern.matcher(item.getEpisode().getEpisodeTitle()).find()) {
						filteredItems.add(item);
						continue;
					}
					if (!TextUtils.isEmpty(item.getEpisode().getEpisodeDescription()) && pattern.matcher(item.getEpisode().getEpisodeDescription()).find()) {
						filteredItems.add(item);
						continue;
					}
					if (!TextUtils.isEmpty(item.getPodcastName()) && pattern.matcher(item.getPodcastName()).find()) {
						filteredItems.add(item);
						continue;
					}
					if (!TextUtils.isEmpty(item.getPodcastDescription()) && pattern.matcher(item.getPodcastDescription()).find()) {
						filteredItems.add(item);
					}
				}
			}
			// Requires listAdapter, which initializeListView creates before the first call.
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the auto-close timer, which dispatchKeyEvent and dispatchTouchEvent reset on
		// each input.
		autoCloseController.startTimer();
		atlasCache.activate();
		// The screen always returns out of edit mode.
		setEdit(false);
		String filter = editTextSearch.getText().toString();
		if (!TextUtils.isEmpty(filter)) {
			// Clearing currentFilter forces a non-empty filter to be reapplied, since the
			// equalsIgnoreCase check would otherwise skip it and downloads may have changed
			// meanwhile.
			currentFilter = "";
			applySearchFiler(filter, false);
		}
		if (listView.getAdapter() != null) {
			((ArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops pending image loads while the screen is not visible.
		atlasCache.cancelAll();
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy so the downloader stops calling back into this
		// activity.
		podcastDownloader.unregisterStatusListener(statusListener);
		podcastDownloader.unregisterProgressListener(progressListener);
		super.onDestroy();
	}

	private void initializeListView() {
		filteredItems = new ArrayList<>();
		// Initial fill; initializeUi refills the list with a forced empty filter right after this
		// method returns.
		filteredItems.addAll(podcastDownloader.getDownloads(true));
		listAdapter = new CustomListAdapter(this,
				R.layout.podcast_show, 0, filteredItems);

		listView.setScrollingCacheEnabled(false);
		listView.setAdapter(listAdapter);
		// Row clicks respect edit mode; the bounds check ignores positions outside filteredItems.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/**
			 * Opens the episode screen for the clicked download, unless the list is in edit mode.
			 *
			 * @param parent   The AdapterView where the click happened.
			 * @param view     The view within the AdapterView that was clicked.
			 * @param position The position of the view in the adapter.
			 * @param id       The row id of the item that was clicked.
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isEdit) {
					return;
				}

				if (position >= 0 && position < filteredItems.size()) {
					DownloadItem item = filteredItems.get(position);
					if (item != null && item.getEpisode() != null) {
						Intent intent = new Intent();
						intent.setClass(DownloadsActivity.this, EpisodeActivity.class);
						intent.setPackage(DownloadsActivity.this.getPackageName());
						intent.putExtra("EXTRA_USE_DOWNLOADS", true);
						// The item goes to EpisodeActivity as a string produced by the
						// DownloadItemParser from parserFactory, with EXTRA_USE_DOWNLOADS set.
						intent.putExtra("DownloadItem", ((DownloadItemParser) parserFactory.getParser(DownloadItem.class)).serialize(item, null).toString());
						MirabexAppUtils.openActivity(DownloadsActivity.this, EpisodeActivity.class, intent);
					} else {
						// An item with no episode shows a toast instead of opening.
						CustomToast.showToast(DownloadsActivity.this, getString(R.string.downloads_episode_was_removed));
					}
				}

			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Any key press resets the auto-close timer before normal dispatch.
		autoCloseController.reset();
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		autoCloseController.reset();
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Each status change re-runs the current filter with force, so the list always follows the
	 * downloader's contents.
	 */
	private PodcastDownloader.StatusListener statusListener = new PodcastDownloader.StatusListener() {

		@Override
		public void onReady() {
			// the downloader has read its stored downloads
			applySearchFiler(currentFilter, true);
		}

		@Override
		public void onItemError(DownloadItem item, Object error) {
			// Errors are only logged, with "<null>" when no error object is given.
			LogFactory.get().i(DownloadsActivity.class, "Fail to load episode = " + item + ", error : " + (error == null ? "<null>" : error.toString()));
		}

		@Override
		public void onItemComplete(DownloadItem item) {
			currentId = item.getId();
			LogFactory.get().i(DownloadsActivity.class, "Episode downloaded! " + item);
			applySearchFiler(currentFilter, true);
			listAdapter.notifyDataSetChanged();
		}

		@Override
		public void onItemCanceled(DownloadItem item) {
			currentId = item.getId();
			LogFactory.get().i(DownloadsActivity.class, "Episode canceled! " + item);
			applySearchFiler(currentFilter, true);
			listAdapter.notifyDataSetChanged();
		}

		@Override
		public void onItemAdded(DownloadItem item) {
			currentId = item.getId();
			LogFactory.get().i(DownloadsActivity.class, "New Episode added! " + item);
			applySearchFiler(currentFilter, true);
			listAdapter.notifyDataSetChanged();
		}
	};

	private PodcastDownloader.ProgressListener progressListener = new PodcastDownloader.ProgressListener() {

		@Override
		public void onProgress(DownloadItem item, float progress) {
			// Walks only the row views currently on screen. Each row is recognised by its
			// ListViewHolder tag; the row of the loading item shows the load image.
			for (int index = 0; index < listView.getChildCount(); index++) {
				View view = listView.getChildAt(index);
				Object holder = view.getTag();
				if (holder != null && holder instanceof ListViewHolder) {
					ListViewHolder row = (ListViewHolder) holder;
					// Matches the row by the DownloadItem stored on its more button in getView,
					// comparing ids.
					if (row.more.getTag(R.id.tag_downloads_item) instanceof DownloadItem
							&& item.getId().equals(((DownloadItem) row.more.getTag(R.id.tag_downloads_item)).getId())) {
						new PodcastEpisodePlayButton(row.playPauseControl).showLoadButton();
					}
				}
			}
		}

		@Override
		public void onUpdated(DownloadItem item, int state) {

		}
	};

	/**
	 * Linear search for the first item with an equal id. Returns -1 for a null id or no match; for
	 * ids [a, b, b] and "b", it returns 1.
	 */
	public int getItemIndexById(List<DownloadItem> list, String id) {
		if (id != null) {
			for (int index = 0; index < list.size(); index++) {
				if (id.equals(list.get(index).getId())) {
					return index;
				}
			}
		}
		return -1;
	}

	public void toEpisode(DownloadItem item) {
		// as a row click: nothing opens in edit mode
		if (item != null && !isEdit) {
			// Called from the row text click in getView; the extras match the row-click path.
			Intent intent = new Intent();
			intent.putExtra("EXTRA_USE_DOWNLOADS", true);
			intent.putExtra("DownloadItem", ((DownloadItemParser) parserFactory.getParser(DownloadItem.class)).serialize(item, null).toString());
			intent.setClass(DownloadsActivity.this, EpisodeActivity.class);
			MirabexAppUtils.openActivity(DownloadsActivity.this, EpisodeActivity.class, intent);
		}
	}

	/**
	 * Renders filteredItems with a view holder per row and tracks which row the shared player is
	 * attached to.
	 */
	private class CustomListAdapter extends ArrayAdapter<DownloadItem> {
		public CustomListAdapter(Context context, int resource, int textViewResourceId,
								 List<DownloadItem> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		/**
		 * Adapter position of the row last given the player. It starts at 0, so row 0 is checked
		 * against the player state before any click.
		 */
		private int listeningPosition = 0;

		/**
		 * Shared by every row's more button. It reads the item from the tag set in getView and
		 * asks for confirmation; only the positive button removes the item.
		 */
		private View.OnClickListener removeItemListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag(R.id.tag_downloads_item) != null && v.getTag(R.id.tag_downloads_item) instanceof DownloadItem) {
					final DownloadItem itemForRemove = (DownloadItem) v.getTag(R.id.tag_downloads_item);
					AlertDialog.Builder builder = new AlertDialog.Builder(DownloadsActivity.this);
					builder.setTitle(R.string.downloads_activity_remove_title);
					builder.setMessage(String.format(getString(R.string.downloads_activity_remove_message), itemForRemove.getEpisode().getEpisodeTitle()));
					builder.setPositiveButton(R.string.yes_button_small, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeItem(itemForRemove);
						}
					});
					builder.setNegativeButton(R.string.no_button_small, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					builder.create().show();
				}
			}
		};

		private void removeItem(DownloadItem itemForRemove) {
			// stop playback first if the removed episode is the one currently in the player
			if (audioServiceController.getRawAudioServiceContext() == AudioServiceController.CONTEXT_EPISODE) {
				final int[] audioServiceState = new int[1];
				audioServiceState[0] = audioServiceController.getRawAudioServiceState();

				if (audioServiceState[0] == AudioServiceController.RAW_STATE_PAUSED
						|| audioServiceState[0] == AudioServiceController.RAW_STATE_PLAYING
						|| audioServiceState[0] == AudioServiceController.RAW_STATE_LOADING) {
					final String currentEpisodeUrl = audioServiceController.getMediaServiceFacade().getEpisodeAudioUrl();

					// Playback stops only when the item's id equals the playing episode's audio
					// URL ignoring case, and only in the paused, playing or loading states.
					if (itemForRemove.getId().equalsIgnoreCase(currentEpisodeUrl)) {
						audioServiceController.stopEpisode();
					}
				}
			}
			// A failed removal is only logged; the list is refreshed either way.
			if (!podcastDownloader.removeItem(itemForRemove.getId())) {
				LogFactory.get().e(DownloadsActivity.class, "Fail to remove item with id : " + itemForRemove.getId());
			}
			applySearchFiler(currentFilter, true);
			listAdapter.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListViewHolder holder;
			// A new row gets the default font, no drawing caches and a holder stored as its tag;
			// recycled rows reuse that holder.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.podcast_episode_item, null);
				uiManager.setDefaultFontForView(convertView);

				VerticalViewAdapter.disableDrawingCaches(convertView);

				holder = new ListViewHolder(convertView, removeItemListener);
				convertView.setTag(holder);
			} else {
				holder = (ListViewHolder) convertView.getTag();
			}

			// The position indexes filteredItems directly, the same list the adapter was built on.
			final DownloadItem downloadItem = filteredItems.get(position);

			convertView.setVisibility(View.VISIBLE);

			// Empty fields set their view to GONE and filled ones back to VISIBLE, as a recycled row
			// may come with a view hidden.
			if (!downloadItem.getEpisode().getEpisodeTitle().isEmpty()) {
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setText(downloadItem.getEpisode().getEpisodeTitle());
				holder.title.setTypeface(getUiManager().getCustomFont(1).getTypeface(), Typeface.BOLD);
			} else {
				holder.title.setVisibility(View.GONE);
			}

			if (!downloadItem.getEpisode().getEpisodeDescription().isEmpty()) {
				holder.description.setVisibility(View.VISIBLE);
				holder.description.setText(downloadItem.getEpisode().getEpisodeDescription());
			} else {
				holder.description.setVisibility(View.GONE);
			}

			// Duration is read as whole seconds: "3725" gives 1 hour, 62 % 60 = 2 minutes and 5
			// seconds, shown as "1:02:05". Hours are not zero-padded, so "45" shows as "0:00:45".
			if (!downloadItem.getEpisode().getDuration().isEmpty()) {
				int duration = Integer.parseInt(downloadItem.getEpisode().getDuration());
				int hours = duration / 3600;
				int minutes = (duration / 60) % 60;
				int seconds = duration % 60;
				holder.songLength.setVisibility(View.VISIBLE);
				holder.songLength.setText(String.format("%d:%02d:%02d", hours, minutes, seconds));
			} else {
				holder.songLength.setVisibility(View.GONE);
			}

			// The text area opens the episode through toEpisode, which ignores clicks in edit
			// mode.
			holder.textLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toEpisode(downloadItem);
				}
			});
			// Read by removeItemListener and by onProgress to find this row's item.
			holder.more.setTag(R.id.tag_downloads_item, downloadItem);

			final int controlsColor = uiManager.getThemeColor();
			((ImageView)holder.playPauseControl.findViewById(R.id.player_play_image_view)).setColorFilter(controlsColor);
			((ImageView)holder.playPauseControl.findViewById(R.id.player_stop_image_view)).setColorFilter(controlsColor);
			((ImageView)holder.playPauseControl.findViewById(R.id.player_load_image_view)).setColorFilter(controlsColor);
			final ListViewHolder holderFinal = holder;
			// Rows other than the listening one are reset to the play icon, since a recycled row
			// may still show stop or load. The listening row follows the raw service state only
			// when the player has a current episode in its own context.
			if (listeningPosition != position) {
				holderFinal.playPauseControl.findViewById(R.id.player_play_image_view).setVisibility(View.VISIBLE);
				holderFinal.playPauseControl.findViewById(R.id.player_stop_image_view).setVisibility(View.GONE);
				holderFinal.playPauseControl.findViewById(R.id.player_load_image_view).setVisibility(View.GONE);
			} else if ((podcastEpisodePlayer != null) && podcastEpisodePlayer.isMyContext(podcastEpisodePlayer.getAudioController().getRawAudioServiceContext())
					&& podcastEpisodePlayer.whetherAnCurrentEpisodeToPlayer()) {
				// Taken from the player, whose view was set to this row's control on click.
				// Stopped and playing both show the stop button; any other state leaves the icon
				// as it is.
				final PodcastEpisodePlayButton podcastEpisodePlayButton = (PodcastEpisodePlayButton) podcastEpisodePlayer.getControl(PodcastEpisodePlayer.CONTROL_PLAY);
				int serviceState = podcastEpisodePlayer.getAudioController().getRawAudioServiceState();
				switch (serviceState) {
					case AudioServiceController.RAW_STATE_STOPPED:
						podcastEpisodePlayButton.showStopButton();
						break;
					case AudioServiceController.RAW_STATE_PAUSED:
						podcastEpisodePlayButton.showPlayButton();
						break;
					case AudioServiceController.RAW_STATE_LOADING:
						podcastEpisodePlayButton.showLoadButton();
						break;
					case AudioServiceController.RAW_STATE_PLAYING:
						podcastEpisodePlayButton.showStopButton();
						break;
				}
			}

			// When the player is already attached to this row's control, this listener does
			// nothing. Otherwise it moves or creates the player here, hands it this listener as
			// its empty-button handler and records the position.
			holderFinal.playPauseControl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (podcastEpisodePlayer == null || podcastEpisodePlayer.getView() != holderFinal.playPauseControl) {
						if (podcastEpisodePlayer != null) {
							podcastEpisodePlayer.setView(holderFinal.playPauseControl);
							podcastEpisodePlayer.setPlayerParams(downloadItem);
							podcastEpisodePlayer.setupView();
						} else {
							podcastEpisodePlayer = uiManager.createPodcastEpisodePlayerForDownloads(DownloadsActivity.this, holderFinal.playPauseControl, downloadItem);
						}
						podcastEpisodePlayer.onEmptyButtonClickListener = this;
						listeningPosition = position;
					}
				}
			});
			return convertView;
		}
	}

	// region Loading image

	private void loadImage(DownloadItem item, ImageView iv, Integer widthLimit, Integer heightLimit) {
		long randomLong = random.nextLong();
		iv.setTag(R.id.random_number, randomLong);
		iv.setTag(R.id.left_tries, MAX_TRIES_COUNT);
		internalLoadImage(item, iv, widthLimit, heightLimit, randomLong);
	}

	/**
	 * Seeded with the current time; it only produces the request tokens.
	 */
	private Random random = new Random(System.currentTimeMillis());

	/**
	 * Loads by URL and md5 within the given limits and delivers the callback on handlerWrapper's
	 * handler.
	 */
	private void internalLoadImage(final DownloadItem item, final ImageView iv, final Integer widthLimit, final Integer heightLimit, final long randomLong) {
		atlasCache.loadOrGetDrawable(item.getPodcastImgUrl(), null, item.getPodcastImgMd5(), widthLimit, heightLimit, true,
				null, new AtlasCache.LoadDrawableCallback() {
					@Override public void loaded(Drawable drawable, Object tag) {
						// ignore results meant for a request the view no longer belongs to
						if (iv.getTag(R.id.random_number) instanceof Long && (long) iv.getTag(R.id.random_number) == randomLong) {
							if (drawable != null) {
								iv.setImageDrawable(drawable);
							} else {
								LogFactory.get().i(PlaylistActivity.class, "Bitmap is not loaded");
								boolean retry = true;
								// A missing counter is set to 0, so exactly one retry runs: the
								// next failure finds 0 and stops.
								if (!(iv.getTag(R.id.left_tries) instanceof Integer)) {
									LogFactory.get().w(PlaylistActivity.class, "Left tries not found. Trying only once");
									iv.setTag(R.id.left_tries, 0);
								} else {
									int tries = (int) iv.getTag(R.id.left_tries);
									if (tries <= 0) {
										retry = false;
										LogFactory.get().i(PlaylistActivity.class, "Can't load image. Skipping.");
									} else {
										iv.setTag(R.id.left_tries, --tries);
										LogFactory.get().i(PlaylistActivity.class, "Left " + tries + " tries. Retrying");
									}
								}

								if (retry) {
									// Retries after 500 ms with the same token, so the result
									// still counts as current unless a newer request replaced it.
									handlerWrapper.postDelayed(new Runnable() {
										@Override public void run() {
											internalLoadImage(item, iv, widthLimit, heightLimit, randomLong);
										}
									}, 500);
								}
							}
						}
					}
				},
				handlerWrapper.getHandler());
	}

	// endregion

	private class ListViewHolder {
		/**
		 * Caches one row's views so getView need not search for them again on each bind.
		 */
		public LinearLayout textLayout;
		public TextView title;
		public ImageView more;
		public TextView description;
		public TextView songLength;
		public RelativeLayout playPauseControl;

		public ListViewHolder(View convertView,  View.OnClickListener removeItemListener) {
			this.title = convertView.findViewById(R.id.podcast_episode_item_title);
			this.description = convertView.findViewById(R.id.podcast_episode_item_description);
			this.songLength = convertView.findViewById(R.id.podcast_episode_item_length);
			this.playPauseControl = convertView.findViewById(R.id.player_play_button_layout);
			this.more = convertView.findViewById(R.id.podcast_episode_item_more);
			this.textLayout = convertView.findViewById(R.id.podcast_episode_text_layout);

			// The remove listener is attached once, when the row is created; the item it acts on
			// comes from the tag refreshed on each bind.
			this.more.setOnClickListener(removeItemListener);
		}
	}
}
