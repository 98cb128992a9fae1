/*
 * Connects the app to OneSignal push and keeps a local on/off list of seven notification topics.
 * initialize must run first. It fills the shared topic titles from string resources and starts the
 * SDK with the app id. It then builds the topic list from the user's stored tags and opts the push
 * subscription in. Screens read and change that list through getTags and titleForKey, and sendTags
 * writes it back to OneSignal as "1"/"0" tags.
 */
package com.mirabex.tunekast3.modules;

import android.content.Context;

import com.mirabex.tunekast3.R;
import com.axhive.logging.LogFactory;
import com.onesignal.OneSignal;
import com.onesignal.debug.LogLevel;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSignalModule extends ApplicationModule implements OneSignalHelper.OneSignalExtension
{
    private Context context;
    /**
     * Fixed topic keys; the same strings key tagTitles and the tags sent to OneSignal.
     */
    private static final String[] tagNames = new String[] {
        "breaking_news",
        "weather",
        "events",
        "guests",
        "giveaways",
        "contests",
        "offers"
    };
    /**
     * Static, so the titles are shared by all instances and refilled on each initialize.
     */
    private final static HashMap<String, String> tagTitles = new HashMap<String, String>();
    /**
     * Topic keys with their on/off state, in tagNames order once initialize has run.
     */
    private ArrayList <AbstractMap.SimpleEntry<String, Boolean>> tags = new ArrayList <AbstractMap.SimpleEntry<String, Boolean>>();
    private boolean wasInitialized = false;

    @Override
    public void initialize(Object... args) {
        // args[0] must be a Context and args[1] the OneSignal app id string.
        this.context = (Context) args[0];
        String oneSignalAppId = (String) args[1];
        tagTitles.put("breaking_news", context.getString(R.string.one_signal_breaking_news));
        tagTitles.put("weather", context.getString(R.string.one_signal_weather));
        tagTitles.put("events", context.getString(R.string.one_signal_events));
        tagTitles.put("guests", context.getString(R.string.one_signal_guests));
        tagTitles.put("giveaways", context.getString(R.string.one_signal_giveaways));
        tagTitles.put("contests", context.getString(R.string.one_signal_contests));
        tagTitles.put("offers", context.getString(R.string.one_signal_offers));

        OneSignal.getDebug().setLogLevel(LogLevel.INFO);

        OneSignal.initWithContext(context,oneSignalAppId);
        Map<String, String> oneSignalTags =OneSignal.getUser().getTags();

        // One entry per topic of tagNames (not only the tags the user already has), so a new
        // user sees every topic and can turn it on.
        for (String key: tagNames) {
            int value = 0;
            try {
                String storedValue = oneSignalTags.get(key);
                // A missing tag makes requireNonNull throw and a non-number makes parseInt throw;
                // both leave value at 0, so the topic starts off. Only "1" turns a topic on; "2"
                // is read as off.
                value = Integer.parseInt(Objects.requireNonNull(storedValue));
            } catch (Exception e) {
                e.printStackTrace();
            }
            tags.add(new AbstractMap.SimpleEntry(key, (value == 1)));
        }
        // Runs on every initialize, whatever the topic states are.
        OneSignal.getUser().getPushSubscription().optIn();
        // Set once initialization has run; until then the module reports itself not ready.
        wasInitialized = true;
    }

    @Override
    public boolean wasInitialized()
    {
        return wasInitialized;
    }

    /**
     * Replaces the list contents with the keys of json in iteration order. optInt yields -1 for
     * values that are not numbers, and those keys are skipped, as is a stored -1. A value of 1
     * maps to on and any other integer to off.
     */
    private void jsonToTags( JSONObject json )
    {
        if ( tags == null )
            tags = new ArrayList <AbstractMap.SimpleEntry<String, Boolean>>();
        else
            tags.clear();

        for (Iterator<String> iterator = json.keys(); iterator.hasNext();) {
            String key = iterator.next();
            int value = json.optInt(key, -1);
            if ( value != -1 )
              tags.add( new AbstractMap.SimpleEntry<String, Boolean>( key, ( value == 1 ) ) );
        }
    }

    @Override
    public void sendTags()
    {
        // Built fresh on each call from the whole list, so every topic is sent, not only the ones
        // that changed.
        Map<String, String> newOneSignalTags = new HashMap<>();
        for ( AbstractMap.SimpleEntry <String, Boolean> tag : tags )
        {
            // Stored as "1"/"0" so initialize() can parse them back
            newOneSignalTags.put(tag.getKey(), tag.getValue() ? "1" : "0");
        }
        OneSignal.getUser().addTags(newOneSignalTags);

    }

    /**
     * Uses the same 1/0 encoding as sendTags, but as JSON integers, which is the form jsonToTags
     * reads back.
     */
    private JSONObject tagsToJson()
    {
        JSONObject json = new JSONObject();
        for ( AbstractMap.SimpleEntry <String, Boolean> tag : tags )
        {
            try
            {
                json.put( tag.getKey(), ( tag.getValue() ? 1 : 0 ) );
            }
            catch ( JSONException e )
            {
                LogFactory.get().e( OneSignalModule.class, "Fail to put tag to json = " + tag.toString(), e );
            }
        }

        return json;
    }


    @Override
    public String getName()
    {
        return "OneSignal";
    }

    /**
     * Returns the live list, so entry values changed through it are what the next sendTags sends.
     */
    @Override
    public  ArrayList <AbstractMap.SimpleEntry<String, Boolean>> getTags()
    {
        return tags;
    }

    /**
     * Returns null for keys outside tagNames, or before initialize has filled the titles.
     */
    @Override
    public String titleForKey( String key )
    {
        return  tagTitles.get( key );
    }

}
