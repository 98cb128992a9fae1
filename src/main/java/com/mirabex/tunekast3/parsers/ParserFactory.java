/*
 * Builds one parser per model class at construction and hands them out by model class. Guice
 * creates the factory with a Context, and the constructor fills the map through registerParsers.
 * Each add creates a parser by reflection and has RoboGuice inject its fields using that Context.
 * getParser and getParserWithParams only look up the map, so every caller asking for one model
 * class gets the same parser instance.
 */
package com.mirabex.tunekast3.parsers;

import android.content.Context;

import com.mirabex.tunekast3.models.AdCellItem;
import com.mirabex.tunekast3.models.AdCellMaster;
import com.mirabex.tunekast3.models.AdInterstitialData;
import com.mirabex.tunekast3.models.AdMaster;
import com.mirabex.tunekast3.models.AdRequestProperties;
import com.mirabex.tunekast3.models.AdSyncData;
import com.mirabex.tunekast3.models.AdsWizzAdServiceData;
import com.mirabex.tunekast3.models.AlarmSetup;
import com.mirabex.tunekast3.models.BottomBarControl;
import com.mirabex.tunekast3.models.BreakingNews;
import com.mirabex.tunekast3.models.BreakingNewsItem;
import com.mirabex.tunekast3.models.CarouselCellItem;
import com.mirabex.tunekast3.models.CarouselCellMaster;
import com.mirabex.tunekast3.models.CommonCellItem;
import com.mirabex.tunekast3.models.CommonCellMaster;
import com.mirabex.tunekast3.models.CurrentMaster;
import com.mirabex.tunekast3.models.CurrentMasterItem;
import com.mirabex.tunekast3.models.DownloadItem;
import com.mirabex.tunekast3.models.DownloadMaster;
import com.mirabex.tunekast3.models.Episode;
import com.mirabex.tunekast3.models.EpisodeHistoryMaster;
import com.mirabex.tunekast3.models.GeoIpInfo;
import com.mirabex.tunekast3.models.InitMaster;
import com.mirabex.tunekast3.models.Lyrics;
import com.mirabex.tunekast3.models.LyricsHelperData;
import com.mirabex.tunekast3.models.MenuItem;
import com.mirabex.tunekast3.models.MultistationItem;
import com.mirabex.tunekast3.models.MultistationMaster;
import com.mirabex.tunekast3.models.NavigationControl;
import com.mirabex.tunekast3.models.PageMaster;
import com.mirabex.tunekast3.models.PageMasterItem;
import com.mirabex.tunekast3.models.Playlist;
import com.mirabex.tunekast3.models.Podcast;
import com.mirabex.tunekast3.models.PodcastCellItem;
import com.mirabex.tunekast3.models.PodcastCellMaster;
import com.mirabex.tunekast3.models.PodcastEpisode;
import com.mirabex.tunekast3.models.PodcastItem;
import com.mirabex.tunekast3.models.PodcastSearchResult;
import com.mirabex.tunekast3.models.PodcastSearchResultItem;
import com.mirabex.tunekast3.models.PrerollAudio;
import com.mirabex.tunekast3.models.RegistrationData;
import com.mirabex.tunekast3.models.Schedule;
import com.mirabex.tunekast3.models.SliderMaster;
import com.mirabex.tunekast3.models.SongInfo;
import com.mirabex.tunekast3.models.StationProfile;
import com.mirabex.tunekast3.models.TextStation;
import com.mirabex.tunekast3.models.Ticker;
import com.mirabex.tunekast3.models.TrafficMaster;
import com.mirabex.tunekast3.models.UserInfo;
import com.mirabex.tunekast3.models.WeatherItem;
import com.mirabex.tunekast3.models.WeatherMaster;
import com.mirabex.tunekast3.models.WebViewCellItem;
import com.mirabex.tunekast3.models.WebViewCellMaster;
import com.mirabex.tunekast3.models.WideOrbitPreroll;
import com.mirabex.tunekast3.models.YoutubeChannel;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.HashMap;

import org.json.JSONObject;

import roboguice.RoboGuice;

@Singleton
public class ParserFactory {
	
	/**
	 * Keyed by the exact model Class, so a lookup with a subclass or an interface finds nothing;
	 * filled only during construction.
	 */
	private HashMap<Class, Parser> parsers;
	/**
	 * Read only by add, to inject parser members.
	 */
	private Context context;
	
	/**
	 * Registration runs inside the constructor, so the map is complete before any getter can be
	 * called.
	 */
	@Inject
	public ParserFactory(Context context){
		parsers = new HashMap<Class, Parser>();
		
		this.context = context;
		
		registerParsers();
	}
	
	/**
	 * Creates a parserClass with its no-argument constructor and injects its members, filed under
	 * modelClass.
	 */
	private void add(Class modelClass, Class parserClass){	
		
		// The parser class needs an accessible no-argument constructor. If creation or injection
		// throws, the stack trace is printed and no entry is made, so getParser returns null for
		// that model class.
		try {
			Parser parser = (Parser) parserClass.newInstance();		
			RoboGuice.injectMembers(context, parser);		
			// A second add for the same model class replaces the first parser.
			parsers.put(modelClass, parser);
			
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * The map uses raw Class and Parser types, so the compiler does not check that each pair
	 * matches; each parser must produce the model it is filed under. Besides the app's own models,
	 * the keys include the nested UploadAudioResult and org.json's JSONObject.
	 */
	private void registerParsers(){
		
		add(InitMaster.class, InitMasterParser.class);
		
		add(StationProfile.class, StationProfileParser.class);	
		add(MenuItem.class, MenuItemParser.class);
		add(NavigationControl.class, NavigationControlParser.class);
		add(BottomBarControl.class, BottomBarParser.class);
		
		add(CurrentMaster.class, CurrentMasterParser.class);
		add(CurrentMasterItem.class, CurrentMasterItemParser.class);
		
		add(Ticker.class, TickerParser.class);
		
		add(SliderMaster.class, SliderMasterParser.class);
		
		add(Playlist.class, PlaylistParser.class);
		
		add(Lyrics.class, LyricsParser.class);
		
		add(SongInfo.class, SongInfoParser.class);
		
		add(Podcast.class, PodcastParser.class);
		add(PodcastEpisode.class, PodcastEpisodeParser.class);
		
		add(PodcastItem.class, PodcastItemParser.class);
		
		add(Episode.class, EpisodeParser.class);
		
		add(Schedule.class, ScheduleParser.class);
		
		add(PrerollAudio.class, PrerollAudioParser.class);
		
		add(TextStation.class, TextStationParser.class);
		
		add(LyricsHelperData.class, LyricsHelperDataParser.class);
		
		add(AlarmSetup.class, AlarmSetupParser.class);
		
		add(MultistationMaster.class, MultistationMasterParser.class);
		add(MultistationItem.class, MultistationItemParser.class);
		
		add(AdInterstitialData.class, AdInterstitialDataParser.class);
		
		add(BreakingNews.class, BreakingNewsParser.class);
		
		add(DownloadMaster.class, DownloadMasterParser.class);
		add(DownloadItem.class, DownloadItemParser.class);
		
		add(YoutubeChannel.class, YoutubeChannelParser.class);
		
		add(PageMasterItem.class, PageMasterItemParser.class);
		add(PageMaster.class, PageMasterParser.class);
		
		add(CommonCellItem.class, CommonCellItemParser.class);
		add(CommonCellMaster.class, CommonCellMasterParser.class);
		
		add(WebViewCellItem.class, WebViewCellItemParser.class);
		add(WebViewCellMaster.class, WebViewCellMasterParser.class);
		
		add(CarouselCellItem.class, CarouselCellItemParser.class);
		add(CarouselCellMaster.class, CarouselCellMasterParser.class);
		
		add(AdCellItem.class, AdCellItemParser.class);
		add(AdCellMaster.class, AdCellMasterParser.class);
		
		add(GeoIpInfo.class, GeoIpInfoParser.class);
		
		add(UserInfo.class, UserInfoParser.class);
		
		add(UploadAudioResultParser.UploadAudioResult.class, UploadAudioResultParser.class);
		
		add(AdSyncData.class, AdSyncParser.class);
				
		add(EpisodeHistoryMaster.class, EpisodeHistoryMasterParser.class);
		
		add(TrafficMaster.class, TrafficMasterParser.class);
		
		add(PodcastSearchResult.class, PodcastSearchResultParser.class);
		add(PodcastSearchResultItem.class, PodcastSearchResultItemParser.class);
	
		add(BreakingNewsItem.class, BreakingNewsItemJsonParser.class);
		
		add(WeatherItem.class, WeatherItemParser.class);
		add(WeatherMaster.class, WeatherMasterParser.class);

		add(PodcastCellItem.class, PodcastCellItemParser.class);
		add(PodcastCellMaster.class, PodcastCellMasterParser.class);
		
		add(RegistrationData.class, RegistrationDataParser.class);
		
		add(JSONObject.class, MirabexJSONObjectParser.class);
		
		add(AdMaster.class, AdMasterParser.class);
		add(AdRequestProperties.class, AdRequestPropertiesParser.class);
		
		add(WideOrbitPreroll.class, WideOrbitPrerollParser.class);
		
		add(AdsWizzAdServiceData.class, AdsWizzAdServiceParser.class);
		
	}
	
	/**
	 * Returns null for a class that was never registered or whose parser failed to build.
	 */
	public Parser<?> getParser(Class<?> clazz){	
		return parsers.get(clazz);	
	}
	

	/**
	 * Returns the registered parser only when it also implements ParserWithParams; otherwise,
	 * including when nothing is registered, it returns null.
	 */
	public ParserWithParams<?> getParserWithParams(Class<?> clazz){
		
		if (getParser(clazz) instanceof ParserWithParams){
			return (ParserWithParams<?>) getParser(clazz);
		}
		return null;
	}
}
