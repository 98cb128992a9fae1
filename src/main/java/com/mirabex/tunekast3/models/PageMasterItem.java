/*
 * Holds one entry of a page: login fields, layout fields (style, content, image URLs with their
 * md5 values, title, poll settings, "more" links, alignment, display flags) and an analytics
 * helper. parseProperties turns the raw layoutStyle text into an Integer array and layoutAlign
 * into one of the PageMaster.LAYOUT_ALIGN_ values. getParsedLayoutStyle runs that parse lazily on
 * first use when a style is present. getParsedLayoutAlign does not, so the align stays 0 until
 * parseProperties has run by some path. isSameItem compares two items through toStringContent,
 * which covers style, parsed style, content and pause duration only.
 */
package com.mirabex.tunekast3.models;

import android.text.TextUtils;

import com.axhive.logging.LogFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class PageMasterItem implements Serializable {
	private static final long serialVersionUID = 5085096817409845031L;

	/**
	 * Byte flags for layoutDisplayText; new items start with the display value 1.
	 */
	public static final byte LAYOUT_DISPLAY_TEXT_DO_NOT_DISPLAY = 0;
	public static final byte LAYOUT_DISPLAY_TEXT_DISPLAY = 1;
	public static final byte LAYOUT_DISPLAY_TEXT_DEFAULT = LAYOUT_DISPLAY_TEXT_DISPLAY;

	private String loginTitle;
	private String loginUrl;
	private String loginType;
	private String loginCheckToken;


	private String layoutSrcUrl;
	private String layoutNxtScrnTitle;
	private String layoutStyle;
	/**
	 * Null means not parsed yet. Every parse outcome, failure included, leaves an array here, so
	 * the parse is not retried. setLayoutStyle does not reset it, so a style changed after parsing
	 * keeps the old array until parseProperties is called again.
	 */
	private Integer[] parsedLayoutStyle = null;
	private String layoutContent;
	private String layoutContentType;
	private String layoutImageUrl;
	private String layoutImageMd5;
	private String layoutTitleImageUrl;
	private String layoutTitleImageMd5;
	private String layoutTitle;
	private boolean layoutPauseRadio;
	private int layoutItemMaxWidth;
	private int layoutItemMaxHeight;
	private int layoutPoll;
	private boolean layoutShare;

	private int layoutScrollTime;
	private int layoutPauseDuration;
	private String layoutPollUrl;
	/**
	 * Both lists start empty, but their setters replace the reference, so they can become null.
	 */
	private ArrayList<String> layoutPollUrls = new ArrayList<String>();
	private ArrayList<String> layoutMoreUrls = new ArrayList<String>();

	private byte layoutDisplayText = LAYOUT_DISPLAY_TEXT_DEFAULT;
	private boolean layoutDisplayCaption;

	private String layoutMoreDest;
	private String layoutMoreUrl;
	private String layoutAlign;
	/**
	 * Stays 0 (LAYOUT_ALIGN_UNKNOWN) until parseProperties runs.
	 */
	private int parsedLayoutAlign;

	// Analytics event support
	private BaseModel.AnalyticsEventSupport analyticsEvent = new BaseModel.AnalyticsEventSupport();

	public PageMasterItem() {
		;
	}

	public String getLayoutNxtScrnTitle() {
		return layoutNxtScrnTitle;
	}

	public void setLayoutNxtScrnTitle(String layoutNxtScrnTitle) {
		this.layoutNxtScrnTitle = layoutNxtScrnTitle;
	}

	public String getLayoutSrcUrl() {
		return layoutSrcUrl;
	}

	public void setLayoutSrcUrl(String layoutSrcUrl) {
		this.layoutSrcUrl = layoutSrcUrl;
	}

	public String getLoginTitle() {
		return loginTitle;
	}

	public void setLoginTitle(String loginTitle) {
		this.loginTitle = loginTitle;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}

	public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public String getLoginCheckToken() {
		return loginCheckToken;
	}

	public void setLoginCheckToken(String loginCheckToken) {
		this.loginCheckToken = loginCheckToken;
	}

	public String getLayoutTitle() {
		return layoutTitle;
	}

	public void setLayoutTitle(String layoutTitle) {
		this.layoutTitle = layoutTitle;
	}

	public String getLayoutTitleImageUrl() {
		return layoutTitleImageUrl;
	}

	public void setLayoutTitleImageUrl(String layoutTitleImageUrl) {
		this.layoutTitleImageUrl = layoutTitleImageUrl;
	}

	public String getLayoutTitleImageMd5() {
		return layoutTitleImageMd5;
	}

	public void setLayoutTitleImageMd5(String layoutTitleImageMd5) {
		this.layoutTitleImageMd5 = layoutTitleImageMd5;
	}

	public String getLayoutImageUrl() {
		return layoutImageUrl;
	}

	public void setLayoutImageUrl(String layoutImageUrl) {
		this.layoutImageUrl = layoutImageUrl;
	}

	/**
	 * No setter exists; the single instance made with the item is returned, so callers modify it
	 * in place.
	 */
	public BaseModel.AnalyticsEventSupport getAnalyticsEvent() {
		return analyticsEvent;
	}

	public String getLayoutImageMd5() {
		return layoutImageMd5;
	}

	public void setLayoutImageMd5(String layoutImageMd5) {
		this.layoutImageMd5 = layoutImageMd5;
	}

	public String getLayoutStyle() {
		return layoutStyle;
	}

	public void setLayoutStyle(String layoutStyle) {
		this.layoutStyle = layoutStyle;
	}

	public String getLayoutContent() {
		return layoutContent;
	}

	public void setLayoutContent(String layoutContent) {
		this.layoutContent = layoutContent;
	}

	public String getLayoutContentType() {
		return layoutContentType;
	}

	public void setLayoutContentType(String layoutContentType) {
		this.layoutContentType = layoutContentType;
	}

	public boolean isLayoutPauseRadio() {
		return layoutPauseRadio;
	}

	public void setLayoutPauseRadio(boolean layoutPauseRadio) {
		this.layoutPauseRadio = layoutPauseRadio;
	}

	public int getLayoutItemMaxWidth() {
		return layoutItemMaxWidth;
	}

	public void setLayoutItemMaxWidth(int layoutItemMaxWidth) {
		this.layoutItemMaxWidth = layoutItemMaxWidth;
	}

	public int getLayoutItemMaxHeight() {
		return layoutItemMaxHeight;
	}

	public void setLayoutItemMaxHeight(int layoutItemMaxHeight) {
		this.layoutItemMaxHeight = layoutItemMaxHeight;
	}

	public int getLayoutPoll() {
		return layoutPoll;
	}

	public void setLayoutPoll(int layoutPoll) {
		this.layoutPoll = layoutPoll;
	}

	public ArrayList<String> getLayoutMoreUrls() {
		return layoutMoreUrls;
	}
	public void setLayoutMoreUrls(ArrayList<String> layoutMoreUrls) {
		this.layoutMoreUrls = layoutMoreUrls;
	}

	public void setLayoutShare(boolean layoutShare) {
		this.layoutShare = layoutShare;
	}

	public boolean isLayoutShare() {
		return layoutShare;
	}

	/**
	 * Returns the single layoutMoreUrl field, the same value as getLayoutMoreUrl, not an entry of
	 * layoutMoreUrls.
	 */
	public String getAnyLayoutMoreUrl() {
		return layoutMoreUrl;
	}

	public int getLayoutPauseDuration() {
		return layoutPauseDuration;
	}

	public void setLayoutPauseDuration(int layoutPauseDuration) {
		this.layoutPauseDuration = layoutPauseDuration;
	}

	public String getLayoutPollUrl() {
		return layoutPollUrl;
	}

	public void setLayoutPollUrl(String layoutPollUrl) {
		this.layoutPollUrl = layoutPollUrl;
	}

	public ArrayList<String> getLayoutPollUrls() {
		return layoutPollUrls;
	}

	public void setLayoutPollUrls(ArrayList<String> layoutPollUrls) {
		this.layoutPollUrls = layoutPollUrls;
	}

	/**
	 * Returns null when layoutStyle is empty and nothing was parsed or set. The parse also
	 * recomputes parsedLayoutAlign. Example: style "1-2-3" on first call gives [1, 2, 3]; later
	 * calls return that cached array.
	 */
	public Integer[] getParsedLayoutStyle() {
		// Parse style only if it was not parsed yet
		if (!TextUtils.isEmpty(this.layoutStyle) && parsedLayoutStyle == null) {
			parseProperties();
		}
		return parsedLayoutStyle;
	}

	/**
	 * A non-null value stops the lazy parse from ever running; setting null lets the next
	 * getParsedLayoutStyle call parse again if a style exists.
	 */
	public void setParsedLayoutStyle(Integer[] parsedLayoutStyle) {
		this.parsedLayoutStyle = parsedLayoutStyle;
	}

	public String getLayoutMoreDest() {
		return layoutMoreDest;
	}

	public void setLayoutMoreDest(String layoutMoreDest) {
		this.layoutMoreDest = layoutMoreDest;
	}

	public String getLayoutMoreUrl() {
		return layoutMoreUrl;
	}

	public void setLayoutMoreUrl(String layoutMoreURL) {
		this.layoutMoreUrl = layoutMoreURL;
	}

	public String getLayoutAlign() {
		return layoutAlign;
	}

	public void setLayoutAlign(String layoutAlign) {
		this.layoutAlign = layoutAlign;
	}

	public int getParsedLayoutAlign() {
		return parsedLayoutAlign;
	}

	public byte getLayoutDisplayText() {
		return layoutDisplayText;
	}

	public void setLayoutDisplayText(byte layoutDisplayText) {
		this.layoutDisplayText = layoutDisplayText;
	}

	public int getLayoutScrollTime() {
		return layoutScrollTime;
	}

	public void setLayoutScrollTime(int layoutScrollTime) {
		this.layoutScrollTime = layoutScrollTime;
	}

	public boolean isLayoutDisplayCaption() {
		return layoutDisplayCaption;
	}

	public void setLayoutDisplayCaption(boolean layoutDisplayCaption) {
		this.layoutDisplayCaption = layoutDisplayCaption;
	}

	/**
	 * Recomputes both parsed values from the current strings and may be called again after they
	 * change. Each failure leaves an empty style array and logs an error rather than throwing.
	 */
	public void parseProperties() {

		// Parse styles
		if (TextUtils.isEmpty(this.layoutStyle)) {
			this.parsedLayoutStyle = new Integer[0];
			LogFactory.get().e(PageMasterItem.class, "Can`t parse style. layoutStyle are empty");
		} else {
			// String.split drops trailing empty parts: "1-2-" gives ["1", "2"], and "-" gives zero
			// parts, which the length check below catches. "1--2" keeps an empty middle part,
			// which fails parseInt.
			String[] styleStr = layoutStyle.split("-"); // Parse string
			// Check validity of string
			if (styleStr == null || styleStr.length <= 0) {
				this.parsedLayoutStyle = new Integer[0];
				LogFactory.get()
						.e(PageMasterItem.class, "Can`t parse style. LayoutStyle are invalid. style=" + layoutStyle);
			} else {
				try {
					ArrayList<Integer> intStyles = new ArrayList<Integer>();
					for (String s : styleStr) {
						// A '-' can only be a separator, so negative numbers cannot be written.
						// Spaces such as "1- 2" also make parseInt throw.
						intStyles.add(Integer.parseInt(s));// Convert to
						// numbers
					}
					// Copied into a fresh array only after every part parsed, so a failure never
					// leaves a half-filled result.
					this.parsedLayoutStyle = new Integer[intStyles.size()];
					for (int i = 0; i < intStyles.size(); i++){//Convert ArrayList to
						// array
						this.parsedLayoutStyle[i] = intStyles.get(i);
					}

				} catch (Exception e) {
					// Parse error (some parts of string are not numbers)
					this.parsedLayoutStyle = new Integer[0];
					// The catch covers any exception from parsing, and the array is already
					// replaced with an empty one before this log.
					LogFactory.get().e(PageMasterItem.class, "Can`t parse style. LayoutStyle are invalid. style=" + layoutStyle, e);
				}
			}
		}

		// Parse align
		// If align is invalid set it to "unknown (0)"
		if (TextUtils.isEmpty(layoutAlign)) {
			// Matching below ignores case, so "Center" gives LAYOUT_ALIGN_CENTER (2). Text with
			// surrounding spaces such as " left" matches nothing and ends as unknown.
			parsedLayoutAlign = PageMaster.LAYOUT_ALIGN_UNKNOWN;
		} else if (PageMaster.TEXT_ALIGN_LEFT.equalsIgnoreCase(layoutAlign)) {
			parsedLayoutAlign = PageMaster.LAYOUT_ALIGN_LEFT;
		} else if (PageMaster.TEXT_ALIGN_CENTER.equalsIgnoreCase(layoutAlign)) {
			parsedLayoutAlign = PageMaster.LAYOUT_ALIGN_CENTER;
		} else if (PageMaster.TEXT_ALIGN_RIGHT.equalsIgnoreCase(layoutAlign)) {
			parsedLayoutAlign = PageMaster.LAYOUT_ALIGN_RIGHT;
		} else {
			parsedLayoutAlign = PageMaster.LAYOUT_ALIGN_UNKNOWN;
		}
	}

	@Override
	public String toString() {
		// Reads the field directly, so it prints "null" for the parsed style before any parse and
		// never triggers one.
		return "PageMasterItem [layoutStyle=" + layoutStyle + ", parsedLayoutStyle=" + Arrays.toString(parsedLayoutStyle)
				+ ", layoutContent="+layoutContent
				+ ", layoutPoll="+layoutPoll + ", layoutPauseDuration="+ layoutPauseDuration
				+ ", layoutPollUrl="+layoutPollUrl + ", layoutMoreUrl="+layoutMoreUrl + ", layoutMoreDest="+layoutMoreDest
				+ "]";
	}

	public String toStringContent() {
		// Goes through getParsedLayoutStyle, so calling it can run parseProperties and overwrite
		// parsedLayoutAlign as a side effect.
		return "PageMasterItem [layoutStyle=" + layoutStyle + ", parsedLayoutStyle=" + Arrays.toString(getParsedLayoutStyle())
				+ ", layoutContent="+layoutContent
				+ ", layoutPauseDuration="+ layoutPauseDuration
				+ "]";
	}

	/**
	 * The parsed style is part of the compared text; it is parsed first when it was not yet, so
	 * items with the same style compare the same. A null pmi throws NullPointerException.
	 */
	public boolean isSameItem(PageMasterItem pmi) {
		// Images, titles, login fields, poll values and URLs are not part of the text. Example:
		// two items with the same style, content and pause duration but different layoutImageUrl
		// compare as the same.
		return this.toStringContent().equals(pmi.toStringContent());
	}
}
