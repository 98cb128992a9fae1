/*
 * Reads an XML ad response from a string with a pull parser and copies fields of the first Ad into
 * an AdsWizzAdServiceData. These are the ad id, the first media file's URL, bitrate and type, the
 * first static resource's URL and creative type, the companion's size, alt text and click URLs,
 * and a map from tracking event name to URL. A stack of open element names tells each text event
 * which element it belongs to. Flags set at end tags or on the first text keep later elements from
 * overwriting values already taken. Any exception is logged and yields null.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.AdsWizzAdServiceData;
import com.axhive.logging.LogFactory;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AdsWizzAdServiceParser implements Parser<AdsWizzAdServiceData>{
	
    /**
     * Element and attribute names are matched with equalsIgnoreCase, so case in the XML does not
     * matter.
     */
    private final String TAG_AD = "Ad";
    private final String TAG_TRACKING = "Tracking";
    private final String TAG_MEDIAFILE = "MediaFile";
    private final String TAG_STATIC_RESOURCE = "StaticResource";
    private final String TAG_COMPANION = "Companion";
    private final String TAG_COMPANION_CLICK_THROUGH = "CompanionClickThrough";
    private final String TAG_COMPANION_CLICK_TRACKING = "CompanionClickTracking";
    private final String TAG_ALT_TEXT = "AltText";
    
    private final String ATTR_ID = "id";
    private final String ATTR_EVENT = "event";
    private final String ATTR_BITRATE = "bitrate";
    private final String ATTR_WIDTH = "width";
    private final String ATTR_HEIGHT = "height";
    private final String ATTR_TYPE = "type";
    private final String ATTR_CREATIVE_TYPE = "creativeType";

	/**
	 * Steps through events with getEventType and next until END_DOCUMENT. START_TAG pushes and
	 * END_TAG peeks then pops, so on well-formed input the top of the stack is the innermost open
	 * element when TEXT arrives.
	 */
	@Override
	public AdsWizzAdServiceData parse(String params) {
		
        Stack<String> stack = new Stack<String>();
		
		AdsWizzAdServiceData result = null;
		
        try {
        	
        	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            
            // Turns true at the end of the first Ad; after that every attribute and text is
            // skipped, so only the first Ad counts.
            boolean firstAdRead = false;
            // mediaFileRead and staticResourceRead turn true on the first text of their element,
            // and companionRead at the end of the first Companion; each one keeps the first value
            // it guards.
            boolean mediaFileRead = false;
            boolean staticResourceRead = false;
            boolean companionRead = false;
            
            // Event name of the Tracking element being read; it is cleared at that element's end
            // tag, so text outside a Tracking element is never filed under it.
            String currentTrackingEvent = null;
            
            // Example: <Tracking event="start">u1</Tracking> stores start -> u1; a later Tracking
            // with the same event replaces u1.
            HashMap <String, String> trackingEvents = new HashMap<String, String>();
            
            result = new AdsWizzAdServiceData();

            parser.setInput(new StringReader(params));
            
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT){
            	
                switch(parser.getEventType()){

                case XmlPullParser.START_TAG:

                	String startTag = parser.getName();
                	stack.push(startTag);
                	
                    // Only attributes are read here; element text is taken in the TEXT case.
                    if(!firstAdRead){
                    	
                        if(startTag.equalsIgnoreCase(TAG_AD)){
                        	
                        	for (int i = 0; i < parser.getAttributeCount(); i++){
                        		
                        		String name = parser.getAttributeName(i);
                        		
                        		if (name.equalsIgnoreCase(ATTR_ID)){
                        			result.setAdId(parser.getAttributeValue(i));
                        		}
                        	}
                        
                        } else if (startTag.equalsIgnoreCase(TAG_TRACKING)){

                        	for (int i = 0; i < parser.getAttributeCount(); i++){
                        		
                        		String name = parser.getAttributeName(i);
                        		
                        		if (name.equalsIgnoreCase(ATTR_EVENT)){
                        			currentTrackingEvent = parser.getAttributeValue(i);
                        		}
                        	}
                        	
                        } else if (startTag.equalsIgnoreCase(TAG_MEDIAFILE) && mediaFileRead == false) {
							
                        	// Attributes are taken only until the first MediaFile text has been
                        	// seen, matching the URL kept in the TEXT case.
                        	for (int i = 0; i < parser.getAttributeCount(); i++){
                        		
                        		String name = parser.getAttributeName(i);
                        		
                        		if (name.equalsIgnoreCase(ATTR_BITRATE)){
                        			result.setMediaFileBitrate(parser.getAttributeValue(i));
                        		} else if (name.equalsIgnoreCase(ATTR_TYPE)) {
                        			result.setMediaFileType(parser.getAttributeValue(i));
                        		}
                        	}
							
                        } else if (startTag.equalsIgnoreCase(TAG_STATIC_RESOURCE) && staticResourceRead == false){
							
                        	for (int i = 0; i < parser.getAttributeCount(); i++){
                        		
                        		String name = parser.getAttributeName(i);
                        		
                        		if (name.equalsIgnoreCase(ATTR_CREATIVE_TYPE)){
                        			result.setCompanionType(parser.getAttributeValue(i));
                        		}
                        	}
                        	
                        } else if (startTag.equalsIgnoreCase(TAG_COMPANION) && companionRead == false){

                        	// Width and height are read from each Companion start tag until the
                        	// first Companion closes.
                        	for (int i = 0; i < parser.getAttributeCount(); i++){
                        		
                        		String name = parser.getAttributeName(i);
                        		
                        		if (name.equalsIgnoreCase(ATTR_WIDTH)){
                        			result.setCompanionWidth(parser.getAttributeValue(i));
                        		} else if (name.equalsIgnoreCase(ATTR_HEIGHT)) {
                        			result.setCompanionHeight(parser.getAttributeValue(i));
                        		}
                        	}
                        	
                        }
                    }
                    break;

                case XmlPullParser.CDSECT:
                	
                	String cdSectTag = stack.peek();
                	
                	break;

                case XmlPullParser.TEXT:
                	
                	String tag = stack.peek();
                	
                    if (firstAdRead) {
                    	// Text of later ads is skipped, like their attributes.
                    } else if (tag.equalsIgnoreCase(TAG_ALT_TEXT) && companionRead == false){
                    	
                    	// AltText, CompanionClickThrough and CompanionClickTracking are guarded
                    	// only by companionRead, so the last text seen before the first Companion
                    	// closes wins.
                    	result.setCompanionAltText(parser.getText());

                    } else if (tag.equalsIgnoreCase(TAG_TRACKING) && currentTrackingEvent != null){
                    	
                    	// currentTrackingEvent is non-null only between a Tracking start tag that
                    	// has an event attribute and its end tag.
                    	trackingEvents.put(currentTrackingEvent, parser.getText());
                    	
                    } else if (tag.equalsIgnoreCase(TAG_MEDIAFILE) && mediaFileRead == false){
                    	
                    	result.setMediaFileUrl(parser.getText());
                    	mediaFileRead = true;
                    	
                    } else if (tag.equalsIgnoreCase(TAG_STATIC_RESOURCE) && staticResourceRead == false) {
                    	
                    	result.setCompanionUrl(parser.getText());
                    	staticResourceRead = true;
                    	
                    } else if (tag.equalsIgnoreCase(TAG_COMPANION_CLICK_THROUGH) && companionRead == false) {
                    	
                    	result.setCompanionClickUrl(parser.getText());
                    	
                    } else if (tag.equalsIgnoreCase(TAG_COMPANION_CLICK_TRACKING) && companionRead == false) {

                    	result.setCompanionClickTrackingUrl(parser.getText());
                    	
                    }

                    break;

                case XmlPullParser.END_TAG:

                	// The top of the stack is the element being closed; its name decides which
                	// flag changes before it is popped.
                	tag = stack.peek();
                	
                	if (tag.equalsIgnoreCase(TAG_AD)){
                		firstAdRead = true;
                	} else if (tag.equalsIgnoreCase(TAG_COMPANION)) {
                		companionRead = true;
                	} else if (tag.equalsIgnoreCase(TAG_TRACKING)) {
                		currentTrackingEvent = null;
                	}

                 	stack.pop();

                    break;
                }

                parser.next();
            }
            
            // The map is attached only after the whole document has been read.
            result.setTrackingEvents(trackingEvents);
            
        } catch (Exception e) {
        	
			LogFactory.get().e(AdsWizzAdServiceParser.class, "Parser error: ", e);
			
			// Any failure, from malformed XML to a null params, returns null rather than a partly
			// filled result.
			return null;
		}
        
        System.gc();
        
        return result;
	}

}
