/*
 * Shows a station's weekly program schedule for one chosen day, either in the station's own time
 * or in the user's local time. The station schedule is fetched from the URL passed in the intent.
 * The local one needs a location first, obtained through the location provider, then a request
 * with longitude, latitude and a timestamp. Each loaded schedule is cached as seven per-day lists,
 * so switching back to it only redraws. Every request, and every switch to a cached schedule,
 * takes a new request ID; callbacks holding an older ID are ignored. An animated loading indicator
 * runs on its own Handler while a request is pending.
 */
package com.mirabex.tunekast3.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.activities.utils.ColorChanger;
import com.mirabex.tunekast3.controllers.AdManager;
import com.mirabex.tunekast3.location.LocationPair;
import com.mirabex.tunekast3.location.LocationProvider;
import com.mirabex.tunekast3.models.AdRequestProperties;
import com.mirabex.tunekast3.models.Schedule;
import com.mirabex.tunekast3.models.ScheduleItem;
import com.mirabex.tunekast3.modules.GoogleAnalytics;
import com.mirabex.tunekast3.utils.MirabexHttpUtils;
import com.mirabex.tunekast3.utils.DataCallback;
import com.mirabex.tunekast3.utils.DialogUtils;
import com.mirabex.tunekast3.utils.JSONSharedPreferencesStorage;
import com.mirabex.tunekast3.utils.ads.AdBannerRequestController;
import com.mirabex.tunekast3.utils.calculations.CalculationTypes;
import com.mirabex.tunekast3.views.ScheduleLineView;
import com.axhive.logging.LogFactory;
import com.axhive.utils.RunnableWithParams;
import com.google.inject.Inject;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Displays the schedule display screen.
 */
public class ScheduleActivity extends BaseAdActivity {

	/**
	 * Marker kept in currentTypeOfSchedule while the station-time schedule is shown; it is only
	 * ever compared with equals.
	 */
	private static final String TYPE_STATION_TIME = "stationTime";

	private static final String TYPE_LOCAL_TIME = "localTime";

	/**
	 * The context.
	 */
	private Context context;

	/**
	 * The schedule for a station's local time.
	 */
	private List<List<ScheduleLineView.ScheduleItem>> stationTimeSchedule = null;

	/**
	 * The schedule for the user's local time.
	 */
	private List<List<ScheduleLineView.ScheduleItem>> localTimeSchedule = null;

	/**
	 * The days of the week in string format.
	 */
	private String[] daysOfWeek;

	/**
	 * Static integer value of the days of the week.
	 */
	private final static int DAYS_IN_WEEK = 7;

	/**
	 * Callback order is not synchronized with the sending requests order,
	 * so request ID's are used to identify the latest request.
	 */
	private int lastRequestId;

	/**
	 * The current day of the week.
	 */
	private int currentDay;

	/**
	 * The current type of the schedule displaying {@link #TYPE_LOCAL_TIME} or
	 * {@link #TYPE_STATION_TIME}.
	 */
	private String currentTypeOfSchedule;

	/**
	 * The title of the page.
	 */
	private String title;

	/**
	 * The URL for the page.
	 */
	private String url;

	/**
	 * Created at the end of onCreate under the names "schedule" and "banner"; getAdView returns
	 * null until then.
	 */
	private AdManager.AdBannerPlace adPlace;

	@InjectView(R.id.header_title_textview)
	private TextView headerTitleTextView;

	@InjectView(R.id.header_back_button)
	private ImageView backButton;

	@InjectView(R.id.ad_banner_container)
	private RelativeLayout adBannerConteiner;

	@InjectView(R.id.schedule_layout)
	private ViewGroup scheduleLayout;

	@InjectView(R.id.schedule_line_view)
	private ScheduleLineView scheduleLineView;

	@InjectView(R.id.schedule_local_time)
	private RadioButton localTimeButton;

	@InjectView(R.id.schedule_station_time)
	private RadioButton stationTimeButton;

	@InjectView(R.id.schedule_day_bar)
	private RelativeLayout scheduleDayBar;

	/**
	 * The seven day buttons map to indexes 0 (Monday) to 6 (Sunday), the same order checkDayButton
	 * and the schedule lists use.
	 */
	@InjectView(R.id.schedule_day_monday)
	private RadioButton dayMondayButton;

	@InjectView(R.id.schedule_day_tuesday)
	private RadioButton dayTuesdayButton;

	@InjectView(R.id.schedule_day_wednesday)
	private RadioButton dayWednesdayButton;

	@InjectView(R.id.schedule_day_thursday)
	private RadioButton dayThursdayButton;

	@InjectView(R.id.schedule_day_friday)
	private RadioButton dayFridayButton;

	@InjectView(R.id.schedule_day_saturday)
	private RadioButton daySaturdayButton;

	@InjectView(R.id.schedule_day_sunday)
	private RadioButton daySundayButton;

	/**
	 * HTTP helper for both schedule requests; its callbacks are delivered through handlerWrapper.
	 */
	@Inject
	private MirabexHttpUtils mirabexHttpUtils;

	@InjectView(R.id.indicator_image_view)
	private ImageView indicatorImageView;
	
	/**
	 * Background of indicatorImageView, set in showLoadingImage; the runnable below casts each of
	 * its layers to TransitionDrawable.
	 */
	private LayerDrawable indicatorAnimation;

	/**
	 * Flag that indicates whether we should play the animation to indicate that
	 * we are doing a network request.
	 */
	private boolean needContinueIndicatorAnimation = false;

	/**
	 * Handler used to manage the various images involved in the animation
	 * indicating that the application is waiting for a network request
	 * completion.
	 */
	private final Handler activityIndicatorHandler = new Handler();

	/**
	 * Number of layers already faded in during the current cycle, from 0 up to the layer count.
	 */
	private int transitionDrawableCount = 0;

	/**
	 * Each run fades in the next layer over 500 ms and schedules itself again 700 ms later. Once
	 * every layer is in, it reverses them all, resets the count and waits 1500 ms. With three
	 * layers: runs fade in layers 0, 1 and 2 at 700 ms steps, the fourth run resets, and the cycle
	 * repeats.
	 */
	private Runnable activityIndicatorRunnable = new Runnable() {

		@Override
		public void run() {

			// This flag is the only stop condition; once it is false the runnable no longer
			// reposts itself.
			if (needContinueIndicatorAnimation) {

				if (transitionDrawableCount == indicatorAnimation
						.getNumberOfLayers()) {
					// Every layer except the last goes back at once (0 ms); only the last fades
					// back over 1000 ms, so the image returns to its first state in one smooth
					// step.
					for (int i = 0; i < indicatorAnimation.getNumberOfLayers(); i++) {

						((TransitionDrawable) indicatorAnimation.getDrawable(i))
								.reverseTransition((i == indicatorAnimation
										.getNumberOfLayers() - 1) ? 1000 : 0);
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

				// The count has already been updated, so 0 means a cycle just ended and gets the
				// longer 1500 ms pause.
				activityIndicatorHandler.postDelayed(
						activityIndicatorRunnable,
						transitionDrawableCount == 0 ? 1500 : 700);

			}

		}
	};

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.schedule_activity);

		// The header height is scaled from the dimension resource only when this layout contains
		// the header.
		RelativeLayout headerBar = findViewById(R.id.header_layout);
		if (headerBar != null)
			uiCalculations.calculateAndSetup(
					R.dimen.p_new_top_bar_height, CalculationTypes.Height, headerBar);

		daysOfWeek = getResources().getStringArray(R.array.days_of_week);

		Intent intent = getIntent();
		// The title goes to the header; the URL is used for both the station and the local-time
		// requests.
		title = intent.getStringExtra("nxt_scrn_title");
		url = intent.getStringExtra("nxt_scrn_url");

		headerTitleTextView.setText(title);

		context = this;

		// Starts at -1 so that the first getNextRequestId returns 0.
		lastRequestId = -1;

		/*
		 * Set the default day as the first day of the week.
		 */
		currentDay = 0;

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With the type cleared, showStationTimeSchedule does nothing and pending
				// local-time callbacks skip their error dialogs and fallbacks.
				currentTypeOfSchedule = null;
				ScheduleActivity.this.finish();
			}

		});

		/*
		 * Start from the local time type so that the switch to the station
		 * time schedule takes place.
		 */
		currentTypeOfSchedule = TYPE_LOCAL_TIME;
		/*
		 * Show the station's schedule by default.
		 */
		showStationTimeSchedule();

		/*
		 * Set the Monday radio button checked.
		 */
		checkDayButton(0);

		/*
		 * Set the station time radio button checked.
		 */
		localTimeButton.setChecked(false);
		stationTimeButton.setChecked(true);

		// All day buttons share one listener, which reads the day index from the clicked view's
		// tag.
		dayMondayButton.setOnClickListener(onDayClicked);
		dayTuesdayButton.setOnClickListener(onDayClicked);
		dayWednesdayButton.setOnClickListener(onDayClicked);
		dayThursdayButton.setOnClickListener(onDayClicked);
		dayFridayButton.setOnClickListener(onDayClicked);
		daySaturdayButton.setOnClickListener(onDayClicked);
		daySundayButton.setOnClickListener(onDayClicked);

		/*
		 * Switching between station time schedule and local time schedule.
		 */

		stationTimeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// showStationTimeSchedule ignores the click when the station schedule is already
				// shown.
				showStationTimeSchedule();

			}

		});

		localTimeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only when switching from station time. Repeated clicks on the local button,
				// and clicks after the type was cleared, do nothing.
				if (currentTypeOfSchedule != null
						&& currentTypeOfSchedule.equals(TYPE_STATION_TIME)) {

					GoogleAnalytics.sendEvent(ScheduleActivity.this, "scheduleLocal_android");
					currentTypeOfSchedule = TYPE_LOCAL_TIME;

					/*
					 * Show that the local time schedule is being shown.
					 */
					localTimeButton.setChecked(true);
					stationTimeButton.setChecked(false);
					// Removes an indicator still left from a pending station request.
					hideLoadingImage();

					/*
					 * Show the local schedule if it is already loaded,
					 * otherwise obtain the location and request it.
					 */
					if (localTimeSchedule != null) {
						// A pending station request is outdated now, so its answer is not stored as the
						// local schedule.
						getNextRequestId();
						handlerWrapper.post(new Runnable() {

							@Override
							public void run() {
								scheduleLineView
										.setSchedule(localTimeSchedule
												.get(currentDay));

							}
						});
					} else {

						// The callback gets a RequestResult. Its result code decides between
						// loading the local schedule and falling back to station time; the last
						// argument is passed as shown.
						locationProvider.getLastLocation(
										ScheduleActivity.this,
										null,
										getString(R.string.use_your_current_location_message),
										true,
										new RunnableWithParams<LocationProvider.RequestResult>() {
											@Override
											public void run() {

												/* Result 0 allows the location request; others fall back to the station schedule. */
												switch (getParam().result) {
												case LocationProvider.RequestResult.OBTAINED:

													// The ID is taken before the location lookup. A
													// switch back to station time during the lookup
													// takes a newer ID, so the local response is then
													// dropped.
													final int requestId = getNextRequestId();

													showLoadingImage();

													final LocationPair currentLocation = getParam().location;

													handlerWrapper.post(new Runnable() {
														@Override
														public void run() {
															// Without the location-service preference no fresh
															// fix is tried; the user gets the location-problem
															// message and the station schedule.
															final boolean isLocationServiceOn = preferences
																	.getBoolean(
																			getString(R.string.pref_location_service),
																			false);

															if (isLocationServiceOn) {
																locationProvider
																		.getCurrentLocationOrWaitLastKnown(
																				new RunnableWithParams<LocationPair>() {
																					@Override
																					public void run() {
																						// A null latitude means no position was found; it is
																						// handled the same way as the preference being off.
																						if (getParam()
																								.getLat() != null) {
																							// The arguments are passed as longitude first, then
																							// latitude, matching requestScheduleForLocalTime's
																							// parameter order.
																							requestScheduleForLocalTime(
																									getParam()
																											.getLon(),
																									getParam()
																											.getLat(),
																									requestId);
																						} else {

																							/* Ignore error if current schedule type changed while executing request. */
																							if (currentTypeOfSchedule != null
																									&& TYPE_LOCAL_TIME
																											.equals(currentTypeOfSchedule)) {

																								hideLoadingImage();
																								DialogUtils
																										.showMessageBox(
																												ScheduleActivity.this,
																												getString(R.string.gps_get_location_problems));
																								// The type is still local here, so
																								// showStationTimeSchedule really switches: it
																								// redraws the cached station list or requests it
																								// again.
																								showStationTimeSchedule();
																							}

																						}

																					}
																				});
															} else {

																/* Ignore error if current schedule type changed while executing request. */
																if (currentTypeOfSchedule != null
																		&& TYPE_LOCAL_TIME
																				.equals(currentTypeOfSchedule)) {

																	hideLoadingImage();
																	DialogUtils
																			.showMessageBox(
																					ScheduleActivity.this,
																					getString(R.string.gps_get_location_problems));
																	showStationTimeSchedule();
																}

															}

														}
													});

													break;

												// Declined and missing-permission results fall back
												// without a message; LOCATION_OFF shows the message
												// first. Any other result does nothing further.
												case LocationProvider.RequestResult.DECLINED:
													showStationTimeSchedule();
													break;
												case LocationProvider.RequestResult.NO_PERMISSION:
													showStationTimeSchedule();
													break;
												case LocationProvider.RequestResult.LOCATION_OFF:
													DialogUtils
															.showMessageBox(
																	ScheduleActivity.this,
																	getString(R.string.gps_get_location_problems));
													showStationTimeSchedule();
													break;
												default:
													break;
												}

											}
										}, false);

					}

				}
			}

		});

		// The ad place is created before the theme colors are applied and before the banner is
		// initialized, so getAdView has a wrapper by then.
		adPlace = adBannerRequestController.createPlace("schedule", "banner", this, this.adBannerConteiner);
		setUiColors(uiManager.getThemeColor());
		initializeAdBanner();
	}

	/**
	 * Builds a new selector drawable on each call, tinting the selected and non-selected tab
	 * drawables with the given color; each day button gets its own instance.
	 */
	private Drawable getColoredDrawable(int color) {
		return ColorChanger.buildButtonSelectorDrawable(
				this,
				R.drawable.center_tab_red_selected_drawable,
				R.drawable.center_tab_white_non_selected_drawable,
				color
			);
	}

	/**
	 * Applies the theme color to the day bar, the seven day tabs, both time-type tabs (white and
	 * color text selectors) and the dots of the schedule view.
	 */
	private void setUiColors(int color) {

		scheduleDayBar.setBackgroundColor(color);

		dayMondayButton.setBackgroundDrawable(getColoredDrawable(color));
		dayTuesdayButton.setBackgroundDrawable(getColoredDrawable(color));
		dayWednesdayButton.setBackgroundDrawable(getColoredDrawable(color));
		dayThursdayButton.setBackgroundDrawable(getColoredDrawable(color));
		dayFridayButton.setBackgroundDrawable(getColoredDrawable(color));
		daySaturdayButton.setBackgroundDrawable(getColoredDrawable(color));
			daySundayButton.setBackgroundDrawable(getColoredDrawable(color));

		Drawable localSelectorDrawable = ColorChanger
				.buildStrokedButtonSelectorDrawable(
						this,
						R.drawable.single_tab_red_selected_drawable,
						R.drawable.single_tab_red_non_selected_drawable,
						color
					);

		ColorStateList localTextColor = ColorChanger.buildTextColorSelector(
				this, R.color.color_white, color);

		localTimeButton.setBackgroundDrawable(localSelectorDrawable);
		localTimeButton.setTextColor(localTextColor);

		Drawable stationSelectorDrawable = ColorChanger
				.buildStrokedButtonSelectorDrawable(
						this,
						R.drawable.single_tab_red_selected_drawable,
						R.drawable.single_tab_red_non_selected_drawable,
						color
					);

		ColorStateList stationTextColor = ColorChanger.buildTextColorSelector(
				this, R.color.color_white, color);

		stationTimeButton.setBackgroundDrawable(stationSelectorDrawable);
		stationTimeButton.setTextColor(stationTextColor);

		scheduleLineView.setDotColor(color);

	}

	@Override
	protected AdBannerRequestController.AdBannerWrapper getAdView() {
		// Null only when the ad place was not created, which does not happen once onCreate
		// finishes.
		return adPlace != null ? adPlace.getWrapper() : null ;
	}

	@Override
	public ViewGroup getAdBannerContainer() {
		return this.adBannerConteiner;
	}

	@Override
	protected AdRequestProperties createAdBannerProperties() {
		// Ad properties are stored in preferences as JSON under a fixed key and read back as
		// AdRequestProperties.
		return (AdRequestProperties) JSONSharedPreferencesStorage.get(
	    		"SHARED_PAGE_MASTER_AD_PROPERTIES",
	    		AdRequestProperties.class,
	    		preferences);
	}

	private final View.OnClickListener onDayClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Falls back to Monday (0) when there is no tag, the tag is not a number, or it is out
			// of range. For example, tag "3" gives Thursday, while "9" or "x" gives 0.
			int day = 0;

            if (v.getTag() != null) {
                String day_string = (String) v.getTag();
                int day_int = 0;

                try {
                    day_int = Integer.valueOf(day_string);
                }
                catch (NumberFormatException e) {

                }

                day = (day_int < 0 || day_int >= DAYS_IN_WEEK) ? 0 : day_int;
            }

			// Clicking the day already selected does nothing; otherwise the buttons and the view
			// are updated from whichever schedule is current.
			if (currentDay != day) {
				currentDay = day;
				checkDayButton(day);
				showScheduleForDay(day);
			}

		}

	};

	/**
	 * Clamps the index so that exactly one of the seven buttons ends up checked.
	 */
	private void checkDayButton(int day) {
		/*
		 * Check that the day value is valid. If not, check Monday.
		 */
		day = (day < 0 || day >= DAYS_IN_WEEK) ? 0 : day;

		dayMondayButton.setChecked((day == 0) ? true : false);
		dayTuesdayButton.setChecked((day == 1) ? true : false);
		dayWednesdayButton.setChecked((day == 2) ? true : false);
		dayThursdayButton.setChecked((day == 3) ? true : false);
		dayFridayButton.setChecked((day == 4) ? true : false);
		daySaturdayButton.setChecked((day == 5) ? true : false);
		daySundayButton.setChecked((day == 6) ? true : false);
	}

	/**
	 * The pre-increment makes the returned value the current ID at once, so every callback holding
	 * an earlier ID stops matching. Both accessors lock on the activity.
	 */
	private synchronized int getNextRequestId() {
		return ++lastRequestId;
	}

	private synchronized int getCurrentRequestId() {
		return lastRequestId;
	}

	/**
	 * Switches to station schedule.
	 */
	private void showStationTimeSchedule() {
		// Does nothing when the type is null (after back, finish or destroy) or already station
		// time; onCreate sets the local type first so that this branch runs at startup.
		if (currentTypeOfSchedule != null && !currentTypeOfSchedule.equals(TYPE_STATION_TIME)) {

			hideLoadingImage();
			GoogleAnalytics.sendEvent(ScheduleActivity.this, "scheduleStation_android");
			/*
			 * Show that the station time schedule is being shown.
			 */
			localTimeButton.setChecked(false);
			stationTimeButton.setChecked(true);

			currentTypeOfSchedule = TYPE_STATION_TIME;

			/*
			 * Show the station's schedule. If the station's schedule is not yet
			 * available, the stationSchedule variable will be null. When it's
			 * available, display it.
			 */
			if (stationTimeSchedule != null) {
				// A pending local-time request is outdated now, so its answer is not stored as
				// the station schedule.
				getNextRequestId();
				// When cached, only the ID moves on; the current day is read when the posted
				// runnable runs.
				handlerWrapper.post(new Runnable() {

							@Override
							public void run() {
								scheduleLineView.setSchedule(stationTimeSchedule
										.get(currentDay));
							}
						});
			} else {

				showLoadingImage();
				// The new ID makes this request current and invalidates any pending local-time
				// request.
				requestStationTimeSchedule(getNextRequestId());
			}

		}

	}
	
	/**
	 * Limits the screen-name event to the first station schedule that loads in this activity
	 * instance.
	 */
	private boolean firstRequestOfSchedule = true;

	/**
	 * Each callback compares its captured ID with the current one. Stale answers change nothing,
	 * not even the indicator, which the newer request now owns.
	 */
	private void requestStationTimeSchedule(final int requestId) {
		mirabexHttpUtils.getSchedule(url, handlerWrapper, new DataCallback<Schedule>(){

			@Override
			public void onTimeout(SocketTimeoutException e) {

				/* Ignore responses to outdated requests. */
				if (requestId == getCurrentRequestId()) {
					hideLoadingImage();
					LogFactory.get().e(ScheduleActivity.class,
								"Timeout Exception");
				}

			}

			@Override
			public void onReady(Schedule schedule) {
				/* Ignore responses to outdated requests. */
				if (requestId == getCurrentRequestId()) {
					
					// The parsed lists are stored under whichever schedule type is current when
					// this response arrives.
					initializeSchedule(schedule);

					// The current day is read when the post runs, so a day change in between is
					// respected.
					if (stationTimeSchedule != null) {
						handlerWrapper.post(new Runnable() {
	
									@Override
									public void run() {
										scheduleLineView.setSchedule(stationTimeSchedule
												.get(currentDay));
									}
								});
					}

					hideLoadingImage();
					if (firstRequestOfSchedule) {
						firstRequestOfSchedule = false;
						// The screen name comes from the loaded schedule, so it is sent only after
						// a successful load.
						GoogleAnalytics.sendScreenName(ScheduleActivity.this, schedule.getPageName());
					}
				}
			}

			@Override
			public void onError(Exception e) {
				
				/* Ignore responses to outdated requests. */
				if (requestId == getCurrentRequestId()) {
					hideLoadingImage();
					LogFactory.get().e(ScheduleActivity.class, "OnError");
				}
			}
			
		});
	}

	private void requestScheduleForLocalTime(String lon, String lat, final int requestId) {
		// Seconds since the epoch as text; for example 12345678 ms becomes "12345" by integer
		// division.
		String timestamp = Long.toString(System.currentTimeMillis()/1000);
		mirabexHttpUtils.getLocalSchedule(url, lon, lat, timestamp, handlerWrapper, new DataCallback<Schedule>() {

			@Override
			public void onTimeout(SocketTimeoutException e) {

				/* Ignore responses to outdated requests. */
				if (requestId == getCurrentRequestId()) {
					hideLoadingImage();
					LogFactory.get().e(ScheduleActivity.class,
								"Timeout Exception");
				}
				
			}

			@Override
			public void onReady(Schedule schedule) {

				/* Ignore responses to outdated requests. */
				if (requestId == getCurrentRequestId()) {
					// As with station time, the target list depends on the type current when the
					// response arrives.
					initializeSchedule(schedule);

					/*
					 * Show the local schedule once it is loaded.
					 */
					if (localTimeSchedule != null) {
						handlerWrapper.post(new Runnable() {

							@Override
							public void run() {
								scheduleLineView
										.setSchedule(localTimeSchedule
												.get(currentDay));

							}
						});
					}
					hideLoadingImage();
				}
				
			}

			@Override
			public void onError(Exception e) {
				
				/* Ignore responses to outdated requests. */
				if (requestId == getCurrentRequestId()) {
					hideLoadingImage();
					LogFactory.get().e(ScheduleActivity.class, "OnError");
				}
				
			}
			
		});
		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Every key or touch event below resets this timer while the screen is in use.
		autoCloseController.startTimer();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		autoCloseController.reset();

		return super.dispatchKeyEvent(event);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		autoCloseController.reset();

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onBackPressed() {
		// Cleared before leaving so that late callbacks neither switch views nor show dialogs.
		currentTypeOfSchedule = null;
		super.onBackPressed();
	}

	/**
	 * A null type is treated as station time.
	 */
	private List<List<ScheduleLineView.ScheduleItem>> getCurrentSchedule() {
		if (currentTypeOfSchedule != null
				&& currentTypeOfSchedule.equals(TYPE_LOCAL_TIME)) {
			return localTimeSchedule;
		} else {
			return stationTimeSchedule;
		}
	}

	/**
	 * Reads indexes 0 to 6 of the day array, so it must hold seven entries. A day with no items
	 * gets one placeholder item with empty times and the "not available" message, so every day has
	 * something to draw.
	 */
	private void initializeSchedule(Schedule schedule) {
		List<List<ScheduleLineView.ScheduleItem>> currentSchedule = new ArrayList<List<ScheduleLineView.ScheduleItem>>();

		for (int day = 0; day < DAYS_IN_WEEK; day++) {
			List<ScheduleLineView.ScheduleItem> scheduleItemsTempList = new ArrayList<ScheduleLineView.ScheduleItem>();

			List<ScheduleItem> scheduleItems = schedule
					.getScheduleByDaysList()[day].getScheduleItems();
			int listSize = scheduleItems.size();
			if (listSize > 0) {
				for (int sIntex = 0; sIntex < listSize; sIntex++) {
					scheduleItemsTempList.add(new ScheduleLineView.ScheduleItem(
							scheduleItems.get(sIntex).getStartTime(),
							scheduleItems.get(sIntex).getEndTime(),
							scheduleItems.get(sIntex).getShowName()));
				}
			} else {
				scheduleItemsTempList
						.add(new ScheduleLineView.ScheduleItem("", "",
								getString(R.string.schedule_message_not_available)));
			}
			currentSchedule.add(scheduleItemsTempList);
		}

		// Like the read in getCurrentSchedule, this uses the type at call time, not the type of
		// the request that produced the data.
		if (currentTypeOfSchedule != null
				&& TYPE_LOCAL_TIME.equals(currentTypeOfSchedule)) {
			localTimeSchedule = currentSchedule;
		} else {
			stationTimeSchedule = currentSchedule;
		}
	}

	/**
	 * Runs directly on the click thread. Nothing is drawn while the current schedule has not
	 * loaded yet; a later onReady draws the day selected by then.
	 */
	private void showScheduleForDay(int day) {
		day = (day < 0 || day >= DAYS_IN_WEEK) ? 0 : day;
		List<List<ScheduleLineView.ScheduleItem>> currentSchedule = getCurrentSchedule();
		if (currentSchedule != null) {
			scheduleLineView.setSchedule(currentSchedule.get(day));
		}
	}

	/**
	 * Shows the indicator, loads its layered background and sets the flag; the stepping loop
	 * starts 1000 ms later.
	 */
	private void showLoadingImage() {
		handlerWrapper.post(new Runnable() {
				@Override
				public void run() {
					
					indicatorImageView.setVisibility(View.VISIBLE);
					indicatorImageView
							.setBackgroundResource(R.drawable.activity_indicator_animation);
		
					indicatorAnimation = (LayerDrawable) indicatorImageView
							.getBackground();
		
					needContinueIndicatorAnimation = true;
		
					indicatorImageView.postDelayed(new Runnable() {
		
								@Override
								public void run() {
									// Checked when the delayed start fires, not when it is posted.
									if (indicatorAnimation != null) {
		
										activityIndicatorHandler.postDelayed(
														new Runnable() {
		
															@Override
															public void run() {
																// runOnUiThread runs the step at once when already
																// on the main thread, otherwise it posts it there.
																runOnUiThread(activityIndicatorRunnable);
		
															}
		
														}, 0);
		
									}
		
								}
		
							}, 1000);
				}
		});
	}

	/**
	 * The loop stops at its next scheduled run, when it sees the cleared flag; the view is hidden
	 * immediately.
	 */
	private void hideLoadingImage() {
		handlerWrapper.post(new Runnable() {
					@Override
					public void run() {
						needContinueIndicatorAnimation = false;
						indicatorImageView.setVisibility(View.GONE);
					}
		});
	}

	/**
	 * Matches the localized day-name resources without regard to case, returning 0 for Monday
	 * through 6 for Sunday, or -1 when no name matches.
	 */
	private int dayToInt(String dayName) {
		if (getString(R.string.day_monday).equalsIgnoreCase(dayName)) {
			return 0;
		} else if (getString(R.string.day_tuesday).equalsIgnoreCase(dayName)) {
			return 1;
		} else if (getString(R.string.day_wednesday).equalsIgnoreCase(dayName)) {
			return 2;
		} else if (getString(R.string.day_thursday).equalsIgnoreCase(dayName)) {
			return 3;
		} else if (getString(R.string.day_friday).equalsIgnoreCase(dayName)) {
			return 4;
		} else if (getString(R.string.day_saturday).equalsIgnoreCase(dayName)) {
			return 5;
		} else if (getString(R.string.day_sunday).equalsIgnoreCase(dayName)) {
			return 6;
		}
		return -1;
	}
	
	@Override
	protected void onDestroy() {
		// Clearing the type here, as on back and finish, stops pending callbacks from switching
		// views or showing dialogs on a destroyed screen; the indicator stops stepping.
		currentTypeOfSchedule = null;
		needContinueIndicatorAnimation = false;
		// Removes an indicator step that is already queued; with the flag cleared, any step that
		// still runs returns without reposting.
		activityIndicatorHandler.removeCallbacks(activityIndicatorRunnable);
		super.onDestroy();
	}

}
