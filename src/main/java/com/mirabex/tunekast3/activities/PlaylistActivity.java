/*
 * Shows a podcast playlist as a two-column list of cover-art cells, fetched over HTTP from the URL
 * passed in the intent, and pages in further entries as the user scrolls. onCreate reads the url,
 * title, station and theme either from the intent or from the Playlist restored from storage, then
 * initializePlaylist fetches the first page; its callback stores the playlist, starts the ad
 * banner and builds the adapter. While the list is not at its end, the adapter adds one hidden
 * row, and drawing that row calls loadNextPlaylist, which merges the next page into the same
 * playlist and refreshes the adapter. Cover images load through the injected cache, and each image
 * view carries a request number and a retry count as tags, so a late result lands only in the view
 * that asked for it. Tapping a cell opens SongInfoActivity for that item.
 */
package com.mirabex.tunekast3.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.activities.utils.ColorChanger;
import com.mirabex.tunekast3.controllers.AdManager;
import com.mirabex.tunekast3.models.AdRequestProperties;
import com.mirabex.tunekast3.models.Playlist;
import com.mirabex.tunekast3.models.PlaylistCell;
import com.mirabex.tunekast3.models.PlaylistItem;
import com.mirabex.tunekast3.modules.GoogleAnalytics;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.mirabex.tunekast3.utils.DataCallback;
import com.mirabex.tunekast3.utils.ads.AdBannerRequestController;
import com.mirabex.tunekast3.utils.calculations.CalculationTypes;
import com.mirabex.tunekast3.verticalui.VerticalViewAdapter;
import com.mirabex.tunekast3.views.RoundedImageView;
import com.axhive.cache.atlas.AtlasCache;
import com.axhive.logging.LogFactory;
import com.axhive.utils.CustomToast;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import roboguice.inject.InjectView;

public class PlaylistActivity extends BaseAdActivity {
	/**
	 * Intent extra key holding the playlist URL; openSongInfo writes the same key literal when it
	 * starts SongInfoActivity.
	 */
	public static final String NXT_SCRN_URL = "nxt_scrn_url";

	@InjectView(R.id.playlist_layout)
    private ViewGroup playlistLayout;
    @InjectView(R.id.header_title_textview)
    private TextView titleTextView;
    @InjectView(R.id.indicator_image_view)
    private ImageView indicatorImageView;
	@InjectView(R.id.playlist_listview)
	private ListView playListView;
    @InjectView(R.id.header_back_button_area)
    private View buttonArea;
    @InjectView(R.id.header_back_button)
    private ImageView headerBackButton;
	@InjectView(R.id.ad_banner_container)
	private RelativeLayout adBannerContainer;

    /**
     * Cache for cover art; onPause cancels its requests and onResume reactivates it, so images
     * load only while this screen is in front.
     */
    @Inject
    @Named("podcasts_playlist")
    private AtlasCache atlasCache;

	private ArrayAdapter<PlaylistCell> listAdapter;
	
	/**
	 * Set once, on the first item row drawn; the size comes from the screen width, not from any
	 * item.
	 */
	private boolean playListItemSizeCalculated = false;
	private int playListItemWidth = -1;
	private int playListItemHeight = -1;
	
	private String url;
	private String stationName;
	private String hexTheme;
	private String title;
    private Playlist playlist;

    private AdManager.AdBannerPlace bannerPlace;
	
	protected static final int MAX_TRIES_COUNT = 3;
	
	/**
	 * Each loadImage call takes a new number from here, so only the newest load started for an
	 * ImageView can fill it.
	 */
	private AtomicInteger requestCounter = new AtomicInteger();
	// set while a next page is requested, so redraws of the sentinel row ask for it once
	private boolean nextPageLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // A restore that holds no Playlist leaves nothing to rebuild the screen from, so the
        // activity closes instead.
        if ((savedInstanceState != null) && (storageDAO.hasEmptyRestore(Playlist.class))) {
            finish();
            return;
        }

        setContentView(R.layout.playlist_layout);

        if (savedInstanceState == null) {
            url = getIntent().getStringExtra(NXT_SCRN_URL);
            title  = getIntent().getStringExtra("nxt_scrn_title");
            stationName = getIntent().getStringExtra("station_name");
            hexTheme = getIntent().getStringExtra("hexTheme");
        } else {
            url = playlist.getUrl();
            stationName = playlist.getStationName();
            title  = playlist.getTitle();
            hexTheme = playlist.getHexTheme();
        }

		titleTextView.setText(title);
		titleTextView.setTypeface(getUiManager().getCustomFont(0).getTypeface(), Typeface.NORMAL);

        RelativeLayout topBar = findViewById(R.id.header_layout);
        if (topBar != null) {
            uiCalculations.calculateAndSetup(R.dimen.p_new_top_bar_height, CalculationTypes.Height, topBar);
        }

        // The indicator stays up until the first page arrives and onReady hides it.
        showIndicator(indicatorImageView);
        makeTransparentListOnMotorola(playListView);

		headerBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

        // Widens the tap target of the back button to the surrounding header area.
        expandTouchArea(buttonArea, headerBackButton);

		// The fetch is asynchronous and the adapter is created only in its onReady callback, so
		// listAdapter stays null until the first page arrives.
		initializePlaylist();

        // The place is created before initializeAdBanner runs, because getAdView returns this
        // place's wrapper and returns null without it.
        bannerPlace = adBannerRequestController.createPlace("playlist", "banner", this, getAdBannerContainer());
        adBannerRequestController.createBannerForPlace(bannerPlace);
        initializeAdBanner();
	}
	
	@Override
	protected void onDestroy() {
		// Detaching the adapter stops the list from calling back into the adapter and its holders
		// while the activity is torn down.
		if (playListView != null)
			playListView.setAdapter(null);
		
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stop requesting new images
        atlasCache.cancelAll();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Resume loading images
        atlasCache.activate();
		// Redrawing the rows reruns getView, which restarts the cover loads that onPause
		// cancelled.
		if (playListView.getAdapter() != null) {
			((ArrayAdapter<?>)playListView.getAdapter()).notifyDataSetChanged();
		}

        autoCloseController.startTimer();
	}	
	
	@Override
	protected void onSave() {
		super.onSave();
        // The stored copy carries url, title, station and theme, which onCreate reads back after
        // recreation.
        storageDAO.backupData(Playlist.class, playlist);
	}

	@Override
	protected void onRestore() {
		super.onRestore();
        playlist = storageDAO.restoreData(Playlist.class);
	}	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any touch restarts the auto-close countdown that onResume started; key events below do
		// the same.
		autoCloseController.reset();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		autoCloseController.reset();
		return super.dispatchKeyEvent(event);
	}

	private void initializePlaylist() {
        url = testingHelper.prepareTestData(5200, url);

        mirabexHttpUtils.getPlaylist(url, handlerWrapper, new DataCallback<Playlist>() {

            @Override
            public void onTimeout(SocketTimeoutException e) {
                Log.e("PlaylistActivity", "getPlaylist - timeput exception", e);

                CustomToast.showToast(PlaylistActivity.this, R.string.connection_error);
            }

            @Override
            public void onReady(Playlist data) {
                // The screen values are written into the fetched Playlist so that the copy onSave
                // backs up is enough to rebuild this screen.
                data.setUrl(url);
                data.setStationName(stationName);
                data.setTitle(title);
                data.setHexTheme(hexTheme);
                playlist = data;

                hideIndicator(indicatorImageView);
                // The banner is set up again only after playlist is assigned, so
                // createAdBannerProperties now uses the playlist's ad properties instead of the
                // default.
                initializeAdBanner();
                startAdBannerTimer(0);
                GoogleAnalytics.sendScreenName(PlaylistActivity.this, playlist.getPageName());

                if (playlist.getAnalyticsEvent().supported()) {
                    analyticsHelper.event(data.getAnalyticsEvent().getAnalyticsEventName());
                }

                initializeLisView();
            }

            @Override
            public void onError(Exception e) {
                Log.e("PlaylistActivity", "getPlaylist - error", e);
                CustomToast.showToast(PlaylistActivity.this, R.string.connection_error);
            }

        });
	}

    private void loadNextPlaylist() {
        // getView calls this each time the hidden last row is drawn, which can happen many times
        // while one request is pending; the flag limits that to one request, and every callback
        // clears it so a later draw can try again.
        if (nextPageLoading) {
            return;
        }
        nextPageLoading = true;
        showIndicator(indicatorImageView);
        mirabexHttpUtils.getPlaylist(playlist.getCells().getNextItemsUrl(), handlerWrapper, new DataCallback<Playlist>() {

            @Override
            public void onTimeout(SocketTimeoutException e) {
                Log.e("PlaylistActivity", "getPlaylist - timeput exception", e);
                nextPageLoading = false;
                CustomToast.showToast(PlaylistActivity.this, R.string.connection_error);
            }

            @Override
            public void onReady(Playlist data) {
                nextPageLoading = false;
                // Next URL and end flag are copied over first, so after the refresh getCount sees
                // the new end state; once eol is set the hidden row disappears and no more pages
                // are requested.
                playlist.getCells().setNextItemsUrl( data.getCells().getNextItemsUrl() );
                playlist.getCells().setEol(data.getCells().getEol());
                playlist.addCells(data);
                playlist.getAdListProperties().copyFrom( data.getAdListProperties() );
                playlist = testingHelper.prepareTestData(5210, playlist);
                // Reset together with the ad list properties that were just replaced from the new
                // page.
                requestPropertiesCache = null;
                hideIndicator(indicatorImageView);
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Exception e) {
                Log.e("PlaylistActivity", "getPlaylist - error", e);
                nextPageLoading = false;
            }
        });
    }

	@Override
	public ViewGroup getAdBannerContainer() {
		return adBannerContainer;
	}

	@Override
	protected AdBannerRequestController.AdBannerWrapper getAdView() {
        return (bannerPlace != null) ? bannerPlace.getWrapper() : null;
	}

	@Override
	protected AdRequestProperties createAdBannerProperties() {
		// Before the first page arrives there are no playlist ad properties, so the base class
		// properties are used.
		return (playlist != null) ? playlist.getAdListProperties().toAdRequestProperties() : super.createAdBannerProperties();
	}

	private void internalLoadImage(final PlaylistItem playListItem, final ImageView imageView, final int width, final int height, final long requestNumber) {
        atlasCache.loadOrGetDrawable(playListItem.getCoverArt(), null, null, width, height, true, null,
                new AtlasCache.LoadDrawableCallback() {

                    @Override
                    public void loaded(Drawable drawable, Object source) {
                        // A view rebound to another item holds a newer number from loadImage, or
                        // none after clearView, so a result for an older request is dropped here
                        // and cannot overwrite the newer picture.
                        if ((imageView.getTag(R.id.random_number) instanceof Long) && ((Long) imageView.getTag(R.id.random_number)).longValue() == requestNumber) {
                            boolean tryAgain = false;

                            if (drawable != null) {
                                imageView.setImageDrawable(drawable);
                            } else {
                                LogFactory.get().i(PlaylistActivity.class, "Bitmap is not loaded");

                                // A view without a retry count gets it set to 0 and is retried
                                // once, after which the branch below stops it.
                                if (!(imageView.getTag(R.id.left_tries) instanceof Integer)) {
                                    LogFactory.get().w(PlaylistActivity.class, "Left tries not found. Trying only once");
                                    imageView.setTag(R.id.left_tries, Integer.valueOf(0));
                                    tryAgain = true;
                                } else {
                                    // Starting from MAX_TRIES_COUNT 3, failed loads step the count
                                    // 3 to 2, 2 to 1 and 1 to 0, each with a retry, and a failure
                                    // at 0 gives up, so an image gets at most four attempts.
                                    int leftTries = ((Integer) imageView.getTag(R.id.left_tries)).intValue();

                                    if (leftTries <= 0) {
                                        LogFactory.get().i(PlaylistActivity.class, "Can't load image. Skipping.");
                                    } else {
                                        leftTries--;
                                        imageView.setTag(R.id.left_tries, Integer.valueOf(leftTries));
                                        LogFactory.get().i(PlaylistActivity.class, "Left " + leftTries + " tries. Retrying");
                                        tryAgain = true;
                                    }
                                }
                            }

                            // The retry runs 500 ms later with the same request number, so if the
                            // view was rebound meanwhile the retried result is dropped by the
                            // check above.
                            if (tryAgain) {
                                handlerWrapper.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        internalLoadImage(playListItem, imageView, width, height, requestNumber);
                                    }
                                }, 500);
                            }
                        }
                    }
                }, handlerWrapper.getHandler());

	}

	private void showLoadingImage(ImageView imageView) {
		imageView.setImageResource(R.drawable.loading);
	}

	private void loadImage(PlaylistItem playListItem, final ImageView imageView, final int width, final int height) {
        // Incremented atomically, so numbers never repeat; the view keeps only the latest one as
        // its tag.
        long curReqNum = requestCounter.incrementAndGet();

        imageView.setTag(R.id.random_number, Long.valueOf(curReqNum));
        imageView.setTag(R.id.left_tries, Integer.valueOf(MAX_TRIES_COUNT));

		internalLoadImage(playListItem, imageView, width, height, curReqNum);
	}

	private void initializeLisView() {
		// Each PlaylistCell is one row with up to two items, one per column.
		listAdapter = new ArrayAdapter<PlaylistCell>(this, R.layout.playlist_item, 0, playlist.getPlaylistCells()) {
			
			private boolean isListEnd() {
			    return playlist.getCells().isEol(); 
			}
			
			// One extra row while the list is not finished, used to trigger loading the next page
			@Override
			public int getCount() {
				// For example, 10 cells with more pages pending give 11 rows; position 10 is the
				// hidden row that asks for the next page.
				int count = super.getCount();
				if (!isListEnd())
					return count + 1;
				else
					return count;
			}
			
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View mainView = convertView;
				PlayListLineHolder holder;

				if (convertView == null) {
					mainView = getLayoutInflater().inflate(R.layout.playlist_item, null);
					uiManager.setDefaultFontForView(mainView);
					VerticalViewAdapter.disableDrawingCaches(mainView);					
						
					holder = new PlayListLineHolder();
					holder.createView(mainView);
					mainView.setTag(holder);
				} else {
					holder = (PlayListLineHolder) mainView.getTag();
				}

				// The extra row has no cell behind it, so it is hidden and only used as the signal
				// to page in more items.
				if ((position == getCount() - 1) && (!isListEnd())) {
					mainView.setVisibility(View.INVISIBLE);
                    // Clearing sets the holder's cell to null, so taps on the reused row do
                    // nothing, and stale cover loads for it are dropped.
                    holder.setupView(null);
					loadNextPlaylist();
				} else {
					mainView.setVisibility(View.VISIBLE);

                    // The width is half the screen minus the image padding, and the height matches
                    // it, giving square cells.
                    if (!playListItemSizeCalculated) {
                        int imageViewPadding = (int) getResources().getDimension(R.dimen.playlist_cell_image_full_padding);
                        playListItemWidth = uiCalculations.getScreenWidth() / 2 - imageViewPadding;
                        playListItemHeight = playListItemWidth;
                        playListItemSizeCalculated = true;
                    }

					holder.setupView(getItem(position));
				}

				return mainView;
			}
		};

		playListView.setScrollingCacheEnabled(false);
		playListView.setAdapter(listAdapter);
	}

    /**
     * The item's next-screen URL and second line become SongInfoActivity's URL and title extras.
     */
    private void openSongInfo(String url, String title) {
        Intent nextIntent = new Intent();
        nextIntent.putExtra("nxt_scrn_url", url);
        nextIntent.putExtra("nxt_scrn_title", title);
        nextIntent.setClass(PlaylistActivity.this, SongInfoActivity.class);
        nextIntent.setPackage(getPackageName());
        MirabexAppUtils.openActivity(PlaylistActivity.this, SongInfoActivity.class, nextIntent);
    }

	/**
	 * Views of one column of a row; a holder is created once per inflated row and reused when the
	 * row is recycled.
	 */
	private class PlayListCellHolder {
		public ViewGroup layout;
		public RoundedImageView imageView;
		public TextView line1;
		public TextView line2;
		public TextView line3;

		public void createView(ViewGroup layout) {
            this.layout = layout;
			imageView = layout.findViewById(R.id.imageview);
			line1 = layout.findViewById(R.id.first_line_textview);
			line2 = layout.findViewById(R.id.second_line_textview);
			line3 = layout.findViewById(R.id.third_line_textview);
			
			line2.setTextColor(uiManager.getThemeColor());
			line1.setText("");
			line2.setText("");
			line3.setText("");
			
			// The loading picture is shown until a cover load succeeds.
			showLoadingImage(imageView);

            float cornerRadius = uiCalculations.dimen(R.dimen.n_vertical_cell_image_radius);
            this.layout.findViewById(R.id.text_layout).setBackgroundDrawable(
                    ColorChanger.buildRoundedDrawable(PlaylistActivity.this, cornerRadius, Color.WHITE, false, false, true, true));
			imageView.setRadius(cornerRadius);
			imageView.setCornersEnabled(true, true, true, true);
		}
		
		public void setupView(PlaylistItem playListItem) {
			int margin = uiCalculations.dimenInPixels(R.dimen.vertical_ui_cells_margin);
		    // With a 1080-pixel screen and a 16-pixel margin, each image is 540 - 16 - 8 = 516
		    // pixels square.
		    int imageSize = uiCalculations.getScreenWidth() / 2 - margin - margin / 2;
						
		    ViewGroup.LayoutParams params = imageView.getLayoutParams();
		    params.width = imageSize;
		    params.height = imageSize;

		    imageView.setLayoutParams(params);
			// The placeholder replaces any picture from the item this view showed before
			// recycling.
			showLoadingImage(imageView);
			
			line1.setText(playListItem.getLine1());
			line2.setText(playListItem.getLine2());
			line3.setText(playListItem.getLine3());

			// Starts a new numbered load, which invalidates any load still pending for this view.
			loadImage(playListItem, imageView, imageSize, imageSize);
		}
		
		public void clearView() {
			// a pending cover load of the last item no longer matches
			imageView.setTag(R.id.random_number, null);
			showLoadingImage(imageView);
			line1.setText("");
			line2.setText("");
			line3.setText("");
		}
	}

	private class PlayListLineHolder {
		public RelativeLayout layout1;
		public RelativeLayout layout2;
		public PlayListCellHolder cell1;
		public PlayListCellHolder cell2;
		public PlaylistCell cell;

		public void createView(View mainView) {
			layout1 = mainView.findViewById(R.id.cell_layout1);
			// The tags 0 and 1 are the column indexes that the click listener passes to
			// cell.getItem.
			layout1.setTag(Integer.valueOf(0));
			layout2 = mainView.findViewById(R.id.cell_layout2);
			layout2.setTag(Integer.valueOf(1));
			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// cell is null on the hidden paging row and before the first setupView, so a
					// tap there opens nothing.
					if (cell != null) {
						PlaylistItem item = cell.getItem((Integer) v.getTag());
						if (item != null) {
							openSongInfo(item.getNextScreenUrl(), item.getLine2());
						}
					}
				}
			};

			layout1.setOnClickListener(listener);
			layout2.setOnClickListener(listener);

			cell1 = new PlayListCellHolder();
			cell1.createView(layout1);
			cell2 = new PlayListCellHolder();
			cell2.createView(layout2);
		}

		public void setupView(PlaylistCell cell) {
			// Kept for the click listener, which resolves the tapped column against this cell.
			this.cell = cell;
			if (cell== null) {
				cell1.clearView();
				cell2.clearView();				
			} else {
				// A missing item leaves its column cleared rather than showing the last item that
				// was bound to this recycled view.
				if (cell.getFirstPlaylistItem() != null)
					cell1.setupView(cell.getFirstPlaylistItem());
				else
					cell1.clearView();
				
				if (cell.getSecondPlaylistItem() != null)
					cell2.setupView(cell.getSecondPlaylistItem());
				else
					cell2.clearView();
			}
		}
	}

}
