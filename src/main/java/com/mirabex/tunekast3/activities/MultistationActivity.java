/*
 * Shows a pickable list of radio stations and podcasts, either as one flat list or split into
 * genre, city, near-me and by-name tabs, and hands the chosen item to a StationLoaderHelper that
 * loads it and opens MainActivity or a podcast screen. onCreate restores the station profile and
 * calls loadData. The loadData callback builds the adapters, wires the loader helper and only then
 * runs initialize, which picks the tab mode and selects the first tab. A station picked in this
 * list or returned from SelectStationActivity ends in onActivityResult, which routes it to
 * openMainActivity or openPodastActivity. A counter of tab requests lets late near-me replies be
 * dropped, and a handler-driven layered drawable shows progress while lists load.
 */
package com.mirabex.tunekast3.activities;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.activities.utils.LinearLayoutListView;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.location.LocationPair;
import com.mirabex.tunekast3.location.LocationProvider;
import com.mirabex.tunekast3.models.AdMaster;
import com.mirabex.tunekast3.models.MultistationItem;
import com.mirabex.tunekast3.models.MultistationMaster;
import com.mirabex.tunekast3.models.SliderMaster;
import com.mirabex.tunekast3.models.StationProfile;
import com.mirabex.tunekast3.modules.GoogleAnalytics;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.mirabex.tunekast3.utils.Config;
import com.mirabex.tunekast3.utils.DataCallback;
import com.mirabex.tunekast3.utils.DialogUtils;
import com.mirabex.tunekast3.utils.SelectMultistationParameters;
import com.mirabex.tunekast3.utils.StationListAdapter;
import com.mirabex.tunekast3.utils.StationLoaderHelper;
import com.mirabex.tunekast3.utils.TrafficHelper;
import com.mirabex.tunekast3.utils.ads.InterstitialController;
import com.mirabex.tunekast3.utils.calculations.CalculationTypes;
import com.mirabex.tunekast3.verticalui.VerticalViewAdapter;
import com.axhive.cache.atlas.AtlasCache;
import com.axhive.cache.atlas.ImageDecoder;
import com.axhive.cache.atlas.ImageLoader;
import com.axhive.logging.LogFactory;
import com.axhive.utils.CustomToast;
import com.axhive.utils.RunnableWithParams;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import roboguice.inject.InjectView;

public class MultistationActivity extends BaseAdActivity {
	
	/**
	 * Codes exchanged with SelectStationActivity and with the caller of this screen; REQUEST is
	 * also used when this screen feeds its own list clicks into onActivityResult.
	 */
	public static class ActivityResults {
		public static final int RESULT_NOW = 202;
		public static final int RESULT_BACK = 201;
		public static final int RESULT_SELECTED = 200;
		public static final int REQUEST = 100;
		public static final String EXTRA_ID = "id"; 
	}
	
	/**
	 * INDEX_ values are positions in tabButtons, while GENRE to BY_NAME, UNKNOWN and NO_TABS are
	 * tab types stored in tabTypes; NO_TABS is kept apart from 0 to 3 so the flat list has its own
	 * case in selectTab.
	 */
	private static class Tabs {
		/**
		 * Starts as currentTabIndex so the first selectTab call never matches it and always runs.
		 */
		public static final int INDEX_NOT_SET = -2;
		/**
		 * Passed to selectTab when there are no tabs; any negative index maps to the NO_TABS type.
		 */
		public static final int INDEX_TAB_NOT_USED = -1;
		public static final int INDEX_FIRST_TAB = 0;
		
		public static final int UNKNOWN = -1;
		
		public static final int NO_TABS = 10;
		
		public static final int GENRE = 0;
		public static final int CITY = 1;
		public static final int NEAR = 2;
		public static final int BY_NAME = 3;
	}
	
	@Inject 
	@Named("current_master")
	private AtlasCache currentMasterAtlasCache;

	@Inject
	@Named("podcasts_playlist")
	private AtlasCache atlasCache;
	
	@Inject
	private ImageLoader imageLoader;
	
	@Inject
	private TrafficHelper trafficHelper;
	
	private StationLoaderHelper loaderHelper;
	
	@Inject
	private ImageDecoder imageDecoder;	
	
	private RadioButton [] tabButtons;
	
	/**
	 * Index of the tab whose adapter is shown; used both to skip repeat selections and as the tab
	 * to fall back to when near-me loading fails.
	 */
	private int currentTabIndex = Tabs.INDEX_NOT_SET;	
	/**
	 * Tab type for each visible tab button, in the same order as multistation.getTabs(); filled by
	 * initialize.
	 */
	private int [] tabTypes;
	private MultistationMaster multistation;
	/**
	 * Set from the "is_first" extra; changes whether the play button shows, whether podcasts are
	 * listed, whether the auto-close timer runs and how runMainActivity leaves.
	 */
	private boolean isFirst = false;
	private boolean isMainStarted = false;
	/**
	 * Guards callMainActivity against a second call; kept across restore through preferences in
	 * onSave and onRestore.
	 */
	private boolean isMainActivityCalled;
	
	
	private StationProfile stationProfile;
	@Inject
	private Config config;
	
	/**
	 * Incremented on every tab change that gets past the repeat check; near-me callbacks compare
	 * their captured id with it and ignore replies from older requests.
	 */
	private AtomicInteger lastRequestId = new AtomicInteger(); 
	
	@InjectView(R.id.multistation_header_label)
	private TextView headerLabel;
	@InjectView(R.id.multistation_layout)
	private RelativeLayout rootLayout;
	@InjectView(R.id.multistation_indicatior)
	private RelativeLayout multistationIndicatiorLayout;
	@InjectView(R.id.multistation_listview)
	private ListView multistationList;
	@InjectView(R.id.multistation_switcher_container)
	private LinearLayout switcherContainer;
	@InjectView(R.id.multistation_back)
	private Button buttonBack;
	@InjectView(R.id.multistation_now)
	private ImageView buttonPlay;
	@InjectView(R.id.header_title_textview)
	private TextView titleTextView;
	
	@InjectView(R.id.multistation_button_first)
	private RadioButton buttonTabFirst;
	@InjectView(R.id.multistation_button_left)
	private RadioButton buttonTabLeft;
	@InjectView(R.id.multistation_button_right)
	private RadioButton buttonTabRight;
	@InjectView(R.id.multistation_button_last)
	private RadioButton buttonTabLast;
	
	/**
	 * Keeps the connection error toast to one per resume; cleared in onResume.
	 */
	private boolean errorMessageShowed;
	
	/**
	 * Starts empty, so nearAdapter shows nothing until loadNearStations refills its own copy of
	 * the list.
	 */
	private List<MultistationItem> nearList = new ArrayList<MultistationItem>();
	private ListAdapter genreAdapter = null;
	private ListAdapter cityAdapter = null;
	private StationListAdapter nameAdapter = null;
	private StationListAdapter nearAdapter = null;
	private StationListAdapter noFullAdapter = null;
	
	@InjectView(R.id.indicator_image_view)
	private ImageView indicatorImageView;
	private final Handler activityIndicatorHandler = new Handler();
	
	/**
	 * Number of layers whose transition has been started in the current pass of the indicator
	 * animation.
	 */
	private int transitionDrawableCount = 0;
	private boolean needContinueIndicatorAnimation = false;
	private LayerDrawable indicatorAnimation;
	private ProgressDialog progressDialog;
	/**
	 * One tick of the loading indicator. Each tick starts the cross-fade of the next layer over
	 * 500 ms and re-posts itself after 700 ms. Once every layer has started, all are reversed, the
	 * last over 1000 ms and the rest at once; the count then resets and the next tick waits 1500
	 * ms. With three layers, transitions start at 0, 700 and 1400 ms, the reversal comes at 2100
	 * ms and a new pass at 3600 ms. It stops re-posting as soon as needContinueIndicatorAnimation
	 * is false.
	 */
	private Runnable activityIndicatorRunnable = new Runnable() {

		@Override
		public void run() {

			if (needContinueIndicatorAnimation) {

				if (transitionDrawableCount == indicatorAnimation
						.getNumberOfLayers()) {
					for (int i = 0; i < indicatorAnimation.getNumberOfLayers(); i++) {

						((TransitionDrawable) indicatorAnimation
								 .getDrawable(i))
								.reverseTransition(i == indicatorAnimation
										.getNumberOfLayers() - 1 ? 1000 : 0);
					}
					transitionDrawableCount = 0;

				} else {

					((TransitionDrawable) indicatorAnimation
							.getDrawable(transitionDrawableCount))
							.setCrossFadeEnabled(true);
					((TransitionDrawable) indicatorAnimation
							.getDrawable(transitionDrawableCount))
							.startTransition(500);
					transitionDrawableCount++;
				}
				activityIndicatorHandler.postDelayed(activityIndicatorRunnable,
						transitionDrawableCount == 0 ? 1500 : 700);
			}
		}
	};

	
	/**
	 * Starts a drag of the long-pressed row. The PassObject given as local state carries the item
	 * and the adapter's own item list, which a drag listener in this activity can read back from
	 * the drag event. It is only attached when reordering is enabled, either at once or through
	 * the reorder button.
	 */
	AdapterView.OnItemLongClickListener myOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			LogFactory.get().i("DragDropLog", "onLongItemClick pos = " + position);			
			MultistationItem item = (MultistationItem) parent.getItemAtPosition(position);
			List<MultistationItem> items = ((StationListAdapter)parent.getAdapter()).getItems();
			PassObject passObject = new PassObject(item, items);
			// The clip data is empty text; all useful data travels in the local state.
			view.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(view), passObject, 0);
			return true;		
			
		}
	};
	
	
	
	
	@InjectView(R.id.multistation_reorder_button)
	private TextView reorderButton;		
	
	@InjectView(R.id.listview_container)
	private LinearLayoutListView listViewContainer;	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.multistation);
		RelativeLayout headerLayout = findViewById(R.id.multistation_header);
		
		// The header height is scaled only when the layout has that view.
		if (headerLayout != null)
			uiCalculations.calculateAndSetup(R.dimen.p_new_top_bar_height, CalculationTypes.Height, headerLayout);
				
		// Uses the last saved station profile key and falls back to "StationProfile_Master" when
		// none is stored.
		String stationProfileName = StationLoaderHelper.getLastStationProfileKey(this);
		if (TextUtils.isEmpty(stationProfileName)){
			stationProfileName = "StationProfile_Master";			
		} 

		// Restore the last used station profile, or the master one
		stationProfile = (StationProfile) (storageDAO.restoreDataFromFilesWithParam(
				StationProfile.class, stationProfileName, false));
					
		Intent intent = getIntent();
		
		this.isFirst = intent.getBooleanExtra("is_first", false);

		headerLabel.setTypeface(getUiManager().getCustomFont(1).getTypeface(),
				Typeface.BOLD);	
		
		
		// Hidden until initialize decides whether tabs are used.
		switcherContainer.setVisibility(RelativeLayout.INVISIBLE);
		
		// setupButtons must run before loadData, because loadData's callback reaches initialize
		// and selectTab, which use tabButtons.
		setupButtons();
		
		loadData();
	}
	
	/**
	 * Called by the loader helper with three parameters in the order profile, slider master, ad
	 * master. It acts only for a profile whose station type is 3 and a non-null slider master. In
	 * that case it disposes the first controller held by objectManager and prepares a new one from
	 * these three objects; in every other case nothing happens.
	 */
	private RunnableWithParams<Object[]> onSliderMasterLoaded = new RunnableWithParams<Object[]>() {
		@Override
		public void run() {
			StationProfile stationProfile = (StationProfile) getParam()[0];
			SliderMaster sliderMaster = (SliderMaster) getParam()[1];
			AdMaster adMaster = (AdMaster) getParam()[2];

			if ((stationProfile != null)
					&& stationProfile.getStationType() == 3) {

				if (sliderMaster != null) {
					((AudioServiceController) objectManager.manager().get(0))
							.dispose();
					objectManager.prepareAudioServiceController(
							MultistationActivity.this, 1, false, storageDAO,
							adMaster, stationProfile, sliderMaster);
				} 
			}
		}
	};	
	
	/**
	 * Handed to the loader helper, which runs it to go on loading multistations; the actual call
	 * is posted through handlerWrapper rather than made on the calling thread.
	 */
	Runnable continueStartMultistation = new Runnable() {
		@Override
		public void run() {

			handlerWrapper.post(new Runnable() {
				@Override
				public void run() {
					loaderHelper.loadMultiStations();
				}
			});

		}
	};
	
	/**
	 * Same pattern for continuing with the selected station profile, using the profile the loader
	 * helper currently holds.
	 */
	Runnable continueStartMaster = new Runnable() {
		@Override
		public void run() {

			handlerWrapper.post(new Runnable() {
				@Override
				public void run() {
					loaderHelper.continueLoadSelectedStationProfile(loaderHelper.getStationProfile());
				}
			});

		}
	};
	
	/**
	 * Lets the loader helper open the main screen once a station is ready, but only while this
	 * activity isn't closed.
	 */
	Runnable openMainActivity = new Runnable() {
		@Override
		public void run() {
			if (!isClosed()) 
				runMainActivity();
		}
	};
	
	/**
	 * The error path first hops to the UI thread, and showErrorMessage then posts once more
	 * through handlerWrapper.
	 */
	Runnable onShowErrorMessage = new Runnable() {
		  
	        @Override
	        public void run() {
	        	
	            runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showErrorMessage();
						
					}
	            	
	            });
	        }		
	};
	
	/**
	 * The view and file name are not used; completion only makes the loader helper fetch its
	 * station profile on handlerWrapper.
	 */
	StationLoaderHelper.LoadImageComplete stationProfileImageLoaded = new StationLoaderHelper.LoadImageComplete(){

		@Override
		public void onComplete(Object view, String fullFileName) {
			handlerWrapper.post(new Runnable() {
				@Override
				public void run() {
					loaderHelper.getStationProfile();
					
				}
			});
			
		}
		
	};	
	
	
	/**
	 * Called once the multistation data is loaded and adapters exist. The lite-menu test mirrors
	 * createAdapters, so the tab mode chosen here always has its adapters built.
	 */
	private void initialize() {
		
		hideLoadingImage();
		
		// Sends the page name to analytics once the data has arrived.
		GoogleAnalytics.sendScreenName(this, multistation.getPageName());		
		
		String title = multistation.getPageTitle();
		
		if (TextUtils.isEmpty(title)){
			title = getString(R.string.multistation_header_label);
		}
		
		titleTextView.setText(title);
		
		if (multistation.getPageSubTitle() != null){
			headerLabel.setText(multistation.getPageSubTitle());
			headerLabel.setVisibility(RelativeLayout.VISIBLE);
		}
		
		final boolean hasLiteMenu = !stationProfile.isFullMultistationMenu();
		
		// With a lite menu or no tab names, one flat list is shown and selectTab gets the no-tabs
		// index.
		if (hasLiteMenu || multistation.getTabs() == null){
			switcherContainer.setVisibility(RelativeLayout.GONE);
			selectTab(Tabs.INDEX_TAB_NOT_USED);
		} else {

			// All four buttons are hidden first; only as many as there are tab names are shown
			// again.
			for (int i = 0;i < 4;i++) {
				tabButtons[i].setVisibility(RelativeLayout.GONE);
			}
			
			tabTypes = new int[multistation.getTabs().length];
			
			
			// The first tab gets the left-edge drawable, the last the right-edge one and the rest
			// the centre one; with a single tab the first-tab rule wins, so it gets the left
			// drawable.
			for (int i = 0;i < tabTypes.length && i < multistation.getTabs().length;i++) {
				if (i == 0){
					tabButtons[i].setBackgroundResource(R.drawable.left_tab_red_selector);
					tabButtons[i].setButtonDrawable(R.drawable.left_tab_red_selector);
					
				} else if (i == multistation.getTabs().length - 1) {
					tabButtons[i].setBackgroundResource(R.drawable.right_tab_red_selector);
					tabButtons[i].setButtonDrawable(R.drawable.right_tab_red_selector);
				} else {
					tabButtons[i].setBackgroundResource(R.drawable.center_tab_red_selector);
					tabButtons[i].setButtonDrawable(R.drawable.center_tab_red_selector);
				}
				
				String tabName = multistation.getTabs()[i];
				// Tab names are matched to types ignoring case; an unknown name gives
				// Tabs.UNKNOWN.
				tabTypes[i] = getTabType(tabName);
				
				tabButtons[i].setVisibility(RelativeLayout.VISIBLE); 
				tabButtons[i].setText(tabName.toUpperCase());
				
			}
			
			switcherContainer.setVisibility(RelativeLayout.VISIBLE);
			selectTab(Tabs.INDEX_FIRST_TAB);
			
			
		}
		
		
	}
	
	
	/**
	 * Each button's tag is its index 0 to 3, which the shared click listener passes to selectTab.
	 */
	private void setupButtons() {
		
		tabButtons = new RadioButton[] {
				buttonTabFirst,
				buttonTabLeft,
				buttonTabRight,
				buttonTabLast
		
		};
		
		View.OnClickListener tabButtonOnClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				int index = (Integer)view.getTag();
				selectTab(index);
			}
		};
		
		for (int i = 0;i < tabButtons.length;i++) {
			tabButtons[i].setOnClickListener(tabButtonOnClick);
			tabButtons[i].setTag(i);
		}
	
		// Only checks the first button; no adapter is set until initialize runs.
		switchToTab(Tabs.INDEX_FIRST_TAB);
		
		// Both the back button and the play image leave with RESULT_BACK; the back button itself
		// stays hidden.
		View.OnClickListener backBtnOnClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				setResult(ActivityResults.RESULT_BACK, null);
				finish();
			}
		};
		
		buttonPlay.setOnClickListener(backBtnOnClick);
		buttonBack.setOnClickListener(backBtnOnClick);
		buttonBack.setVisibility(RelativeLayout.GONE);
		
		if (isFirst)
			buttonPlay.setVisibility(RelativeLayout.GONE);
		else
			buttonPlay.setVisibility(RelativeLayout.VISIBLE);
				
	}
	
	/**
	 * Shows the adapter for the tab at index, or the flat list for a negative index. A repeat
	 * selection returns early. Otherwise the request counter moves on, reordering is set up from
	 * config, and the switch picks the adapter. A tab whose type is UNKNOWN matches no case, so
	 * the adapter and currentTabIndex stay as they were.
	 */
	private void selectTab(int index) {
		
		// The type is looked up before the repeat check, so tabTypes must already be filled for a
		// non-negative index.
		final int type = index >= 0 ? this.tabTypes[index] : Tabs.NO_TABS; 
		
		if (index == currentTabIndex)
			return;
		
		hideLoadingImage();	
		
		// Any near-me request still in flight is superseded from here on.
		final int requestId = lastRequestId.incrementAndGet();
		listViewContainer.setListView(multistationList);

		// stationsReorderEnabled defaults to true and stationsReorderAlwaysOn to false when the
		// config has no value; any text other than "true", ignoring case, parses as false.
		String stationsReorderEnabledString = config.getProperty("stationsReorderEnabled");
		boolean isReorderingEnabled = true;
		if(stationsReorderEnabledString != null) isReorderingEnabled = Boolean.parseBoolean(stationsReorderEnabledString);
		
		String reorderAlwaysOnString = config.getProperty("stationsReorderAlwaysOn");
		boolean isReorderAlwaysOn = false;
		if(reorderAlwaysOnString != null) isReorderAlwaysOn = Boolean.parseBoolean(reorderAlwaysOnString);
		
		if (isReorderingEnabled){
			if (isReorderAlwaysOn){
				multistationList.setOnItemLongClickListener(myOnItemLongClickListener);
			} else {
				// Without always-on reordering, the list container moves up to a top margin of
				// zero and a reorder button toggles dragging.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listViewContainer.getLayoutParams();
				params.topMargin = 0;
				listViewContainer.setLayoutParams(params);
				
				reorderButton.setVisibility(RelativeLayout.VISIBLE);
				reorderButton.setTextColor(uiManager.getThemeColor());
				reorderButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The button text holds the state. When it shows the off text, a click
						// switches to the on text and attaches the long-click drag listener; when
						// it shows the on text, a click switches back and removes the listener.
						if (reorderButton.getText().equals(getResources().getString(R.string.multistation_reorder_off))){
							reorderButton.setText(getResources().getString(R.string.multistation_reorder_on));						
							multistationList.setOnItemLongClickListener(myOnItemLongClickListener);						
						} else {						
							reorderButton.setText(getResources().getString(R.string.multistation_reorder_off));						
							multistationList.setOnItemLongClickListener(null);
						}
					}
				});												
			}			
		}
		
		// Row clicks go to stationItemClick for every tab; genre and city rows also set their own
		// click listener on the row view.
		multistationList.setOnItemClickListener(stationItemClick);
		
		switch(type) {			
			case Tabs.GENRE:
				multistationList.setAdapter(genreAdapter);
				currentTabIndex = index;
				switchToTab(index);
				break;
			case Tabs.CITY:
				multistationList.setAdapter(cityAdapter);
				currentTabIndex = index;
				switchToTab(index);					
				break;
				
			case Tabs.BY_NAME:
				multistationList.setAdapter(nameAdapter);
				currentTabIndex = index;
				switchToTab(index);
				break;
			// switchToNearMeStations gets the tab shown before this one, since currentTabIndex is
			// updated only afterwards, and failures select that tab again. For example, going from
			// tab 0 to the near tab 2 makes previousTab 0, so a declined location request calls
			// selectTab(0).
			case Tabs.NEAR:
				switchToTab(index);
				multistationList.setAdapter(nearAdapter);
				switchToNearMeStations(requestId, currentTabIndex);
				currentTabIndex = index;
				break;
				
			// No switchToTab here, since no tab buttons are shown.
			case Tabs.NO_TABS:
				multistationList.setAdapter(noFullAdapter);
				currentTabIndex = index;
				break;
		}
		
		
	}
	
	/**
	 * Checks only the button at index and unchecks the rest; index must be 0 to 3.
	 */
	private void switchToTab(int index) {
		for (int i = 0;i < tabButtons.length;i++) {
			if (i != index)
				tabButtons[i].setChecked(false);
		}
		
		tabButtons[index].setChecked(true);
	}
	
	
	/**
	 * The loading indicator runs until initialize hides it. When data arrives the order matters:
	 * adapters come first, since initialize's selectTab sets them on the list, and the loader
	 * helper must exist before any station click reaches openMainActivity. A timeout, an error or
	 * null data shows a connection error box and finishes the activity.
	 */
	private void loadData() {
			
		showLoadingImage();			
		
		StationLoaderHelper.restoreOrLoadMultistations(MultistationActivity.this,stationProfile.getStationListUrl(), isFirst, 
				mirabexHttpUtils, storageDAO, handlerWrapper, new DataCallback<MultistationMaster>() {

					@Override
					public void onTimeout(SocketTimeoutException e) {
						LogFactory.get().e(MultistationActivity.class,
								"fail to load multistation, timeout", e);
						
						DialogUtils.showMessageBoxAndFinish(getString(R.string.connection_error),
								MultistationActivity.this);						
					}

					@Override
					public void onReady(final MultistationMaster data) {
						multistation = data;
						
						if (multistation != null) {
							createAdapters();
							setupLoadHelper();								
							initialize();
						} else {
							LogFactory.get().e(MultistationActivity.class,
									"fail to load multistation, data is null");							
							DialogUtils.showMessageBoxAndFinish(getString(R.string.connection_error),
									MultistationActivity.this);
						}						
						
					}

					@Override
					public void onError(Exception e) {
						LogFactory.get().e(MultistationActivity.class,
								"fail to load multistation, error", e);
						
						DialogUtils.showMessageBoxAndFinish(getString(R.string.connection_error),
								MultistationActivity.this);
						
					}
		});	
	}
	
	/**
	 * Asks for stations near the given coordinates. Each callback acts only if requestId is still
	 * the latest, so switching tabs while waiting drops the reply. A current error or timeout also
	 * goes back to previousTab with a message; errors and timeouts are logged either way.
	 */
	private void loadNearStations(final int requestId,final int previousTab,LocationPair location) {
		
		mirabexHttpUtils.getLocalMultistations(stationProfile.getStationListUrl(), 
				location.getLon(),
				location.getLat(),
				handlerWrapper, new DataCallback<MultistationMaster>(){

					@Override
					public void onTimeout(SocketTimeoutException e) {
						if (requestId == lastRequestId.get()) {
							selectTab(previousTab);
							DialogUtils.showMessageBox(MultistationActivity.this,
									getString(R.string.connection_error));
						}
						LogFactory.get().e(MultistationActivity.class,
								"Timeout Exception", e);
					}

					@Override
					public void onReady(MultistationMaster data) {
						if (requestId == lastRequestId.get()) { 
							if (data != null) {
								hideLoadingImage();
								// The near adapter holds a filtered copy of the stations, so
								// that copy is refilled.
								nearAdapter.getItems().clear();
								// Podcasts follow a divider unless this is the first start, as for
								// the other lists.
								nearAdapter.getItems().addAll(fillStationsAndPodcasts(MultistationActivity.this, data.getStations(), isFirst));
								nearAdapter.notifyDataSetChanged();
							} else {
								selectTab(previousTab);
							}
						}
						
					}

					@Override
					public void onError(Exception e) {
						if (requestId == lastRequestId.get()) { 
							selectTab(previousTab);
							DialogUtils.showMessageBox(MultistationActivity.this,
									getString(R.string.connection_error));
						}
						LogFactory.get().e(MultistationActivity.class,
								"OnError", e);						
					}
			
		});
		
	}
	
	
	
	/**
	 * Starts the indicator and asks the location provider for a position, showing a message about
	 * using the current location. Only an obtained, non-null location goes on to loadNearStations.
	 * A null location or a location-off result goes back to the previous tab with a message, a
	 * decline or missing permission goes back silently, and other results do nothing.
	 */
	private void switchToNearMeStations(final int requestId,final int previousTab) {
		showLoadingImage();
		
		locationProvider.getLastLocation(MultistationActivity.this, null, 
				getString(R.string.use_your_current_location_message), true, 
				new RunnableWithParams<LocationProvider.RequestResult>(){

					@Override
					public void run() {
						
						switch(getParam().result){
						case LocationProvider.RequestResult.OBTAINED:
							LocationPair location = getParam().location;
							if (location != null) {
								loadNearStations(requestId, previousTab,location);
								
							} else {
								
								// This branch posts through handlerWrapper while the others call
								// selectTab directly.
								handlerWrapper.post(new Runnable(){
									@Override
									public void run(){
										selectTab(previousTab);
										DialogUtils.showMessageBox(MultistationActivity.this,
												getString(R.string.gps_get_location_problems));	
									}
								});
							}
							break;
							
						case LocationProvider.RequestResult.DECLINED:
							selectTab(previousTab);							
							break;
							
						case LocationProvider.RequestResult.NO_PERMISSION:
							selectTab(previousTab);							
							break;
							
						case LocationProvider.RequestResult.LOCATION_OFF: 
							selectTab(previousTab);							
							DialogUtils.showMessageBox(MultistationActivity.this,
									getString(R.string.gps_get_location_problems));							
							break;
							
						}
					}
			
		},false);
	
	}
	
	/**
	 * Builds a fresh StationLoaderHelper and hands it this activity's services, the loaded
	 * multistation and the callbacks declared above. It must run after multistation is set, since
	 * it takes that object, and before openMainActivity uses the helper.
	 */
	public void setupLoadHelper() {
		
		loaderHelper = new StationLoaderHelper(MultistationActivity.this, MultistationActivity.this);
		loaderHelper.setStationProfile(stationProfile);
		loaderHelper.setMirabexHttpUtils(mirabexHttpUtils);
		loaderHelper.setImageLoader(imageLoader);
		loaderHelper.setCurrentMasterAtlasCache(currentMasterAtlasCache);
		loaderHelper.setImageDecoder(imageDecoder);
		loaderHelper.setConfig(config);
		loaderHelper.setContext(MultistationActivity.this);
		loaderHelper.setStorageDAO(storageDAO);
		loaderHelper.setDataManager(dataManager);
		loaderHelper.setUiManager(uiManager);
		loaderHelper.setAnalyticsHelper(analyticsHelper);
		loaderHelper.setOmnitureHelper(omnitureHelper);
		loaderHelper.setTrafficHelper(trafficHelper);
		loaderHelper.setTestingHelper(testingHelper);
		loaderHelper.setInterstitialController(interstitialController);
		loaderHelper.setAdManager(adManager);
		loaderHelper.setAdSyncController(adSyncController);
		loaderHelper.setAdIdProviderHelper(adIdProviderHelper);
		// Each helper gets its own pool of four threads.
		loaderHelper.setExecutor(Executors.newFixedThreadPool(4));
		
		loaderHelper.setMultistationMaster(multistation);
		

		loaderHelper.setContinueStartMultistation(continueStartMultistation);
		loaderHelper.setContinueStartMaster(continueStartMaster);
		loaderHelper.setOnSliderMasterLoaded(onSliderMasterLoaded);
		loaderHelper.setOpenMainActivity(openMainActivity);
		loaderHelper.setOnShowErrorMessage(onShowErrorMessage);
		loaderHelper.setStationProfileImageLoaded(stationProfileImageLoaded);

		
	}
	
	
	private void callAdVideo(){
		handlerWrapper.post(new Runnable() {
			@Override
			public void run() {
				callMainActivity();
			}
		});				
	}
	
	/**
	 * Opens the main screen through handlerWrapper at most once; a second call only logs an error.
	 * The flag is reset in onLoad and survives restore through onSave and onRestore.
	 */
	private void callMainActivity() { 

		if (!isMainActivityCalled) {

			isMainActivityCalled = true;
			
			handlerWrapper.post(new Runnable() {
				@Override
				public void run() {
					runMainActivity();
				}
			});
		} else {
			LogFactory.get().e(
					InterstitialController.class,
					"Multistation: Problem! - Main activity calls twice!!!");
		}

		
	}
	
	/**
	 * Releases the audio controller if it was set up, then leaves. On the first start it starts
	 * MainActivity and finishes; isMainStarted keeps this to one start and isClosed skips it for a
	 * closed activity. Otherwise it only sets result code 600 with an intent and finishes,
	 * returning to the caller.
	 */
	public void runMainActivity() {
		if (audioServiceController.isInitialized())
			audioServiceController.dispose();
		if (isFirst){	
			if(!isMainStarted){
				if(!isClosed()){	
					isMainStarted = true;
					Intent i = new Intent(MainActivity.class.toString());
					i.setClass(getApplicationContext(), MainActivity.class);
					i.setPackage(getPackageName());
			    	startActivity(i);
			    	System.gc();
					MultistationActivity.this.finish(); 
				}
			}
		} else {
			Intent intent = new Intent(MainActivity.class.toString());
			setResult(600, intent);
			
			System.gc();
			MultistationActivity.this.finish();
		}
	}
	
	@Override
	protected void onResume() {
		errorMessageShowed = false;
		
		super.onResume();
		
		atlasCache.activate();
		
		// The auto-close timer runs only when this screen is not the first start; key events reset
		// it in dispatchKeyEvent.
		if (!isFirst)
			autoCloseController.startTimer();
		
		// Makes the current list rebind its rows when the screen comes back.
		if (multistationList.getAdapter() != null)
			((ArrayAdapter)(multistationList.getAdapter())).notifyDataSetChanged();
		
	}	
	
	
	/**
	 * Drag local state built in onItemLongClick: the dragged item and the list it came from.
	 */
	public class PassObject {
		public MultistationItem item;
		public List<MultistationItem> srcList;
		PassObject(MultistationItem _item, List<MultistationItem> _srcList){
			item = _item;
			srcList = _srcList;
		}
		
	}	

	@Override
	protected void onLoad() {
		super.onLoad();
		
		isMainActivityCalled = false;
	}
	
	@Override
	protected void onSave() {
		super.onSave();
		
		// Stores isMainActivityCalled so onRestore can bring it back after the activity is
		// recreated.
		preferences.edit()
			.putBoolean("SHARED_MULTISTATION_IS_MAIN_CALLED", isMainActivityCalled)
			.commit();
	}
	
	@Override
	protected void onRestore() {
		super.onRestore();
		
		isMainActivityCalled = preferences.getBoolean("SHARED_MULTISTATION_IS_MAIN_CALLED", false);
		
		LogFactory.get().e(MultistationActivity.class, "Multistation was restored!");
	}
	
	/**
	 * Dismisses any station loading dialog so the list can be used again, and shows the connection
	 * error toast only once until the next onResume.
	 */
	private void showErrorMessage() {
		handlerWrapper.post(new Runnable() {
			@Override
			public void run() {
				// The station did not load: its progress dialog, which can't be cancelled, goes so
				// that another station can be chosen.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if (!errorMessageShowed) {
					CustomToast.showToast(MultistationActivity.this,
							R.string.connection_error);
					errorMessageShowed = true;
				}
			}
		});
	}	
	
	private HashMap<String, Integer> tabNamesToTypes;
	
	/**
	 * Builds the name-to-type map on first use; both "stations" and "shows" map to BY_NAME. The
	 * lookup lowercases the name, so "Near Me" gives NEAR and "Podcasts" gives UNKNOWN.
	 */
	private int getTabType(String tabName) {
		
		if (tabNamesToTypes == null) {
			tabNamesToTypes = new HashMap<String, Integer>();
			tabNamesToTypes.put("stations".toLowerCase(), Tabs.BY_NAME);
			tabNamesToTypes.put("shows".toLowerCase(), Tabs.BY_NAME);
			tabNamesToTypes.put("cities".toLowerCase(), Tabs.CITY);
			tabNamesToTypes.put("genre".toLowerCase(), Tabs.GENRE);
			tabNamesToTypes.put("near me".toLowerCase(), Tabs.NEAR);
		}
		
		Integer tabType = tabNamesToTypes.get(tabName.toLowerCase());
		
		return tabType != null ? tabType: Tabs.UNKNOWN;
	}
	
	/**
	 * Work is posted through handlerWrapper, as in hideLoadingImage. The layered drawable from the
	 * activity_indicator_animation resource is taken from the view's background; the first
	 * animation tick comes one second later and then runs on the UI thread through
	 * activityIndicatorHandler.
	 */
	private void showLoadingImage() {

		
		handlerWrapper.post(new Runnable() {

			@Override
			public void run() {
				multistationIndicatiorLayout.setVisibility(RelativeLayout.VISIBLE);
				indicatorImageView
						.setBackgroundResource(R.drawable.activity_indicator_animation);
				indicatorAnimation = (LayerDrawable) indicatorImageView
						.getBackground();
				needContinueIndicatorAnimation = true;

				indicatorImageView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (indicatorAnimation != null)

							activityIndicatorHandler
									.postDelayed(new Runnable() {

										@Override
										public void run() {

											runOnUiThread(activityIndicatorRunnable);
										}
									}, 0);
					}
				}, 1000);
			}
		});
	}
	
	/**
	 * Clearing the flag makes the next animation tick stop re-posting itself.
	 */
	private void hideLoadingImage() {
		handlerWrapper.post(new Runnable() {
			
			@Override
			public void run() {
				needContinueIndicatorAnimation = false;
				multistationIndicatiorLayout.setVisibility(RelativeLayout.GONE);
				
			}
		});
		
		
	}
	
	/**
	 * Builds only the adapters the tab mode needs. A lite menu or missing tab names gives just
	 * noFullAdapter; otherwise it builds genre and city adapters of plain strings plus station
	 * adapters for near-me and by-name. isFavoritesEnabled defaults to false when absent.
	 */
	private void createAdapters() {
		
		String isFavoriteEnabledString = config.getProperty("isFavoritesEnabled");
		boolean isFavoriteEnabled = false;
		if(isFavoriteEnabledString != null) isFavoriteEnabled = Boolean.parseBoolean(isFavoriteEnabledString);
		
		if (!stationProfile.isFullMultistationMenu() || multistation.getTabs() == null){
			noFullAdapter = new StationListAdapter(this, R.layout.select_station_item,
					fillStationsAndPodcasts(this, multistation.getStations(), isFirst));	
			noFullAdapter.setProperties(this, stationOnClick, atlasCache, isFavoriteEnabled);
		} else {
			final List<String> genresList = multistation.getGenres();		
			
			// Row views are reused through ViewHolder; each row stores its genre name in the
			// holder for genreOnClick and sets that listener on the row itself.
			genreAdapter = new ArrayAdapter<String>(MultistationActivity.this, R.layout.multistation_list_item, genresList){		
				@Override
				public View getView(final int position, View convertView,
						ViewGroup parent) {
					View vi = convertView;
					ViewHolder holder;
					
					final String genre = getItem(position);
		
					// A new row is inflated, given the default font and stripped of drawing caches
					// only when there's no view to recycle.
					if (convertView == null) {
						holder = new ViewHolder();
		
						vi = ((LayoutInflater) MultistationActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
								.inflate(R.layout.multistation_list_item, null);
						uiManager.setDefaultFontForView(vi);
						VerticalViewAdapter.disableDrawingCaches(vi);
		
						holder.title = vi.findViewById(R.id.multistation_item_text);
						
						vi.setTag(holder);
						
					} else {
						holder = (ViewHolder) vi.getTag();
					}
					
					holder.name = genre;
					vi.setOnClickListener(genreOnClick);
					
					holder.title.setText(genre);
					
					return vi;
				}
			};
			final List<String> cityList = multistation.getCites();		
			// Same pattern as the genre adapter, with city names and cityOnClick.
			cityAdapter = new ArrayAdapter<String>(MultistationActivity.this, R.layout.multistation_list_item, cityList) {		
				@Override
				public View getView(final int position, View convertView, ViewGroup parent) {
					View vi = convertView;
					ViewHolder holder;		
					
					final String city = getItem(position);
		
					if (convertView == null) {
						holder = new ViewHolder();
		
						vi = ((LayoutInflater) MultistationActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
								inflate(R.layout.multistation_list_item, null);
						
						VerticalViewAdapter.disableDrawingCaches(vi);
						
						uiManager.setDefaultFontForView(vi);
		
						holder.title = vi.findViewById(R.id.multistation_item_text);					
						vi.setTag(holder);
					} else {
						holder = (ViewHolder) vi.getTag();
					}
					
					holder.name = city;
					vi.setOnClickListener(cityOnClick);
					holder.title.setText(city);
					
					return vi;
				}
		
				
			};
			
	
			// nearAdapter starts from nearList and gets its items replaced by loadNearStations.
			nearAdapter = new StationListAdapter(this, R.layout.select_station_item, 
					fillStationsAndPodcasts(this, nearList, isFirst));
			nearAdapter.setProperties(this, stationOnClick, atlasCache, isFavoriteEnabled);
			
			nameAdapter = new StationListAdapter(this, R.layout.select_station_item, 
					fillStationsAndPodcasts(this, multistation.getStations(), isFirst));
			nameAdapter.setProperties(this, stationOnClick, atlasCache, isFavoriteEnabled);	 
			
			
		}
	}
	
	
	/**
	 * Opens SelectStationActivity for the stations of the tapped genre, and its result comes back
	 * through onActivityResult with REQUEST. Rows without a holder or a name are ignored.
	 */
	private View.OnClickListener genreOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			ViewHolder holder = (ViewHolder)view.getTag();
			
			if (holder == null || holder.name == null)
				return;
			
			ArrayList<MultistationItem> stations = multistation.getStationsByGenre(holder.name);
			
			SelectMultistationParameters parameters = new SelectMultistationParameters();
			
			parameters.setItems(stations);
			
			Intent intent = new Intent();
			intent.putExtra("SelectMultistationParameters", parameters);
			intent.putExtra("is_first", isFirst);
			intent.putExtra("name", holder.name);
			intent.setClass(MultistationActivity.this, SelectStationActivity.class);
			
			startActivityForResult(intent, ActivityResults.REQUEST);
			
			
		}
	};	
	
	/**
	 * Same flow as genreOnClick, for the stations of the tapped city.
	 */
	private View.OnClickListener cityOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			ViewHolder holder = (ViewHolder)view.getTag();
			
			if (holder == null || holder.name == null)
				return;
			
			ArrayList<MultistationItem> stations = multistation.getStationsByCity(holder.name);
			
			SelectMultistationParameters parameters = new SelectMultistationParameters();
			
			parameters.setItems(stations);
			
			Intent intent = new Intent();
			intent.putExtra("SelectMultistationParameters", parameters);
			intent.putExtra("is_first", isFirst);
			intent.putExtra("name", holder.name);
			intent.setClass(MultistationActivity.this, SelectStationActivity.class);
			
			startActivityForResult(intent, ActivityResults.REQUEST);			
			
			
		}
	};
	/**
	 * Handed to the station adapters; a tapped row's station id is fed straight into
	 * onActivityResult as if SelectStationActivity had returned it.
	 */
	private View.OnClickListener stationOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			StationListAdapter.ViewHolder holder = (StationListAdapter.ViewHolder)view.getTag();
			
			if (holder != null) {
				
				Intent intent = new Intent();
				intent.putExtra(ActivityResults.EXTRA_ID, holder.id);
				
				onActivityResult(ActivityResults.REQUEST, ActivityResults.RESULT_SELECTED, intent);
				
			
				
			}	

		}
	};	
	
	/**
	 * A row marked not available shows the multistation's own message when it has a non-empty one,
	 * else the default string, and is removed from the adapter. Any other row stops all audio and
	 * goes through onActivityResult like a returned selection.
	 */
	private AdapterView.OnItemClickListener stationItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View convertView,
				int position, long id) {
			
			StationListAdapter.ViewHolder holder = (StationListAdapter.ViewHolder)convertView.getTag();
			
			if (holder != null) {
				if (holder.isNotAvailable) {
					
					String noAvailableMessage = getResources()
							.getString(R.string.multistation_no_available);				
					
					if (multistation.getNoAvailableMessage() != null
							&& !multistation.getNoAvailableMessage().isEmpty()) {
						
						noAvailableMessage = multistation.getNoAvailableMessage();
					}
					Toast.makeText(MultistationActivity.this,
							noAvailableMessage, Toast.LENGTH_LONG).show();
					((StationListAdapter) parent.getAdapter()).removeItem(position);
				} else {
					audioServiceController.stopAnyAudio();					
					Intent intent = new Intent();
					intent.putExtra(ActivityResults.EXTRA_ID, holder.id);
					
					onActivityResult(ActivityResults.REQUEST, ActivityResults.RESULT_SELECTED, intent);				
				}
			}
			
		}	
	};	
	
	/**
	 * Shows a spinner dialog that can't be cancelled, naming the station, then lets the loader
	 * helper load the item. showErrorMessage, and onPause while finishing, dismiss that dialog.
	 */
	public void openMainActivity(MultistationItem item) {	
		
		// The interstitial poll timer is stopped before the station loads.
		interstitialController.stopPollTimer();
		
		progressDialog = 
				ProgressDialog.show(
						this, 
						getString(R.string.load_station_message_header), 
						getString(R.string.load_station_message_label) + item.getDisplayStationName());
		
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		TextView messageTxt = progressDialog.findViewById(android.R.id.message);
		messageTxt.setGravity(Gravity.CENTER_HORIZONTAL);
		
		loaderHelper.useSelectedMultiStation(item);	
		
	}
	
	
	/**
	 * Handles both results from SelectStationActivity and selections fed in by this activity's own
	 * click listeners, all with the REQUEST code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		if (requestCode == ActivityResults.REQUEST){
			switch(resultCode) {
				// RESULT_NOW ends this screen as a plain back.
				case ActivityResults.RESULT_NOW: 
					this.setResult(ActivityResults.RESULT_BACK, null);
					finish();
				break;
					
				case ActivityResults.RESULT_SELECTED:
					if (intent != null) {
						final String stationId = intent.getStringExtra(ActivityResults.EXTRA_ID);
						
						// Choosing the station that was played last just returns to it with
						// RESULT_BACK instead of loading it again; the comparison ignores case.
						if (stationId.equalsIgnoreCase(multistation.getLastPlayedStationId())) {
							setResult(ActivityResults.RESULT_BACK,  null);
							MultistationActivity.this.finish();
							return;
						}
						final MultistationItem station = multistation.getStationByStationId(stationId);
						
						if (station == null) {
							LogFactory.get().e(MultistationActivity.class, "Selected station not find, stationId=" + stationId);
						} else {
							// Podcasts open the episode screen, and other stations load through
							// openMainActivity; both are posted through handlerWrapper.
							if (station.isPodcast()) {
								handlerWrapper.post(new Runnable() {
									
									@Override
									public void run() {
										openPodastActivity(station);										
									}
								});
								
							} else {
								handlerWrapper.post(new Runnable() {
									
									@Override
									public void run() {
										openMainActivity(station);
									}
								});
								
							}
						}
					}
					break;
					
				default:
					break;
		
			}
		}
	}
	
	
	
	/**
	 * Passes the podcast's second and third lines and its next-screen URL to
	 * PodcastEpisodeActivity, records an analytics event and finishes this screen.
	 */
	private void openPodastActivity(MultistationItem item) {
		
		Intent intent = new Intent();
		intent.putExtra("isVideo", false);
		intent.putExtra("EXTRA_PODCAST_ADDITONAL_DESCRIPTION", item.get_podcastLine3());
		intent.putExtra("EXTRA_PODCAST_DESCRIPTION",  item.get_podcastLine2());
		intent.putExtra("SHARED_NEXT_SCREEN_URL", item.get_podcastNextScreenUrl());

		intent.setClass(MultistationActivity.this, PodcastEpisodeActivity.class);
		intent.setPackage(getPackageName());
		
		MirabexAppUtils.openActivity(MultistationActivity.this,
				PodcastEpisodeActivity.class, intent);
		
		GoogleAnalytics.sendEvent(MultistationActivity.this, "podcasts_android");
		
		finish();		
	}
	
	@Override
	protected void onDestroy() {
		
		// a load that failed left the indicator running
		needContinueIndicatorAnimation = false;
		// Drops any pending animation tick and the indicator drawable, then releases the loader
		// helper.
		activityIndicatorHandler.removeCallbacks(activityIndicatorRunnable);
		
		if (indicatorImageView != null) 
			indicatorImageView
				.setBackgroundDrawable(null);
		
		if (loaderHelper != null){	
			loaderHelper.dispose();
			loaderHelper = null;
		}
		
		super.onDestroy();
	}
	

	@Override
	public void onBackPressed() {
		// The result is set before super, which finishes the activity.
		setResult(ActivityResults.RESULT_BACK, null);
		
		super.onBackPressed();
				
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Pending image loads are cancelled on every pause.
		atlasCache.cancelAll();
		
		// A dialog still showing is dismissed only when the activity is going away.
		if (this.isFinishing()) {
			
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			
		}
			
	}
	
	
	
	/**
	 * Row cache for the genre and city adapters: the text view and the genre or city name the row
	 * shows.
	 */
	private static class ViewHolder {
		public TextView title;
		public String name;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Any key press restarts the auto-close countdown.
		autoCloseController.reset();
		return super.dispatchKeyEvent(event);
	}	
	
	// On the first start only stations are listed; otherwise podcasts follow the stations after a divider
	public static ArrayList<MultistationItem> fillStationsAndPodcasts(Context context, List<MultistationItem> srcList, boolean isFirst){
		
		// Splits srcList by isPodcast, keeping the order within each group. For example, [S1, P1,
		// S2] gives [S1, S2, divider, P1] normally and [S1, S2] on the first start. With no
		// podcasts no divider is added. The divider is a new item carrying the divider title and
		// flag.
		ArrayList<MultistationItem> stations = new ArrayList<MultistationItem>();
		ArrayList<MultistationItem> podcasts = new ArrayList<MultistationItem>();
		
		for (MultistationItem item : srcList){
			if (item.isPodcast()){
				podcasts.add(item);
			} else {
				stations.add(item);
			}
		}
		
		ArrayList<MultistationItem> result = new ArrayList<MultistationItem>();
		if (!isFirst){
			result.addAll(stations);
			if (podcasts.size() > 0){
				MultistationItem divider = new MultistationItem();
				divider.setText1(context.getString(R.string.multistation_list_item_divider_title));
				divider.setDivider(true);
				result.add(divider);
				result.addAll(podcasts);
			}
		} else {
			// The first-start result is the stations list itself.
			result = stations;
		}
		
		return result;
	
		
	}	
	
	

}
