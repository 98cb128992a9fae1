/*
 * Describes one page: its id and name, banner ad settings, video ad settings and an ordered list
 * of PageMasterItem. Through JsonStorable it also keeps raw JSON text and a load-complete flag,
 * which its interface methods simply store and return. isEqual decides whether two pages match by
 * comparing their id-less text form and then each item in order through PageMasterItem.isSameItem.
 * PageMasterItem.parseProperties reads the align constants declared here.
 */
package com.mirabex.tunekast3.models;

import android.content.Context;

import com.mirabex.tunekast3.utils.JsonStorable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PageMaster implements Serializable, JsonStorable {

	private static final long serialVersionUID = 4829385779373097415L;
	/**
	 * Results that PageMasterItem.parseProperties maps the TEXT_ALIGN_ strings onto, ignoring
	 * case; empty or unmatched text gives LAYOUT_ALIGN_UNKNOWN.
	 */
	public static final int LAYOUT_ALIGN_UNKNOWN = 0;
	public static final int LAYOUT_ALIGN_LEFT = 1;
	public static final int LAYOUT_ALIGN_CENTER = 2;
	public static final int LAYOUT_ALIGN_RIGHT = 3;
	public static final String TEXT_ALIGN_LEFT = "left";
	public static final String TEXT_ALIGN_CENTER = "center";
	public static final String TEXT_ALIGN_RIGHT = "right";
	public static final int AUTO_SCROLL_PERIOD = 5000;

	private String pageId;
	private String pageName;
	private String adPartnerId;
	private String adSiteId;
	private String adParamaters;
	private String adWidth;
	private String adHeight;
	private int adPoll;

	/**
	 * Starts at 3 unless setAdVideoLibType changes it.
	 */
	private int adVideoLibType = 3;
	private String adVideoPartnerId;
	private String adVideoParameters;
	private String adVideoSiteId;

	/**
	 * Order matters, because isEqual compares items by position; getPageItems returns this same
	 * list, so callers can change it directly.
	 */
	private List<PageMasterItem> pageItems = new ArrayList<>();

	private boolean isLoadComplete;
	private String jsonData;

	/**
	 * Only stored and returned here; isEqual does not read it.
	 */
	private String itemsMd5;

	public PageMaster(){

	}

	public String getPageId() {
		return pageId;
	}

	public List<PageMasterItem> getPageItems() {
		return pageItems;
	}
	/**
	 * Appends at the end with no null or duplicate check; a null item would make isEqual throw
	 * when it reaches that position.
	 */
	public void addPageItem(PageMasterItem item) {
		pageItems.add(item);
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public String getAdSiteId() {
		return adSiteId;
	}

	public void setAdSiteId(String adSiteId) {
		this.adSiteId = adSiteId;
	}

	public String getAdPartnerId() {
		return adPartnerId;
	}

	public void setAdPartnerId(String adParthnerId) {
		this.adPartnerId = adParthnerId;
	}

	public String getAdParamaters() {
		return adParamaters;
	}

	public void setAdParamaters(String adParamaters) {
		this.adParamaters = adParamaters;
	}

	public String getAdWidth() {
		return adWidth;
	}

	public void setAdWidth(String adWidth) {
		this.adWidth = adWidth;
	}

	public String getAdHeight() {
		return adHeight;
	}

	public void setAdHeight(String adHeight) {
		this.adHeight = adHeight;
	}

	public int getAdPoll() {
		return adPoll;
	}

	public void setAdPoll(int adPoll) {
		this.adPoll = adPoll;
	}

	public String getItemsMd5() {
		return itemsMd5;
	}

	public void setItemsMd5(String itemsMd5) {
		this.itemsMd5 = itemsMd5;
	}

	@Override
	public String getJsonData(Context context) {
		return jsonData;
	}

	@Override
	public void setJsonData(String data) {
		jsonData = data;
	}

	@Override
	public boolean getLoadComplete() {
		return isLoadComplete;
	}

	@Override
	public void setLoadComplete(boolean isLoadComplete) {
		this.isLoadComplete = isLoadComplete;
	}


	public String getAdVideoParameters() {
		return adVideoParameters;
	}

	public void setAdVideoParameters(String adVideoParameters) {
		this.adVideoParameters = adVideoParameters;
	}

	public String getAdVideoPartnerId() {
		return adVideoPartnerId;
	}

	public void setAdVideoPartnerId(String adVideoPartnerId) {
		this.adVideoPartnerId = adVideoPartnerId;
	}

	public int getAdVideoLibType() {
		return adVideoLibType;
	}

	public void setAdVideoLibType(int adVideoLibType) {
		this.adVideoLibType = adVideoLibType;
	}

	public String getAdVideoSiteId() {
		return adVideoSiteId;
	}

	public void setAdVideoSiteId(String adVideoSiteId) {
		this.adVideoSiteId = adVideoSiteId;
	}

	@Override
	public String toString() {
		// Includes pageId and each item's own toString, so it is unsuitable for equality; isEqual
		// uses toStringIdLess instead.
		return "PageMaster [pageId=" + pageId + ", pageName=" + pageName + ", adSiteId=" + adSiteId + ", adParthnerId=" + adPartnerId
				+ ", adParamaters=" + adParamaters + ", adWidth=" + adWidth + ", adHeight=" + adHeight + ", adPoll=" + adPoll
				+ ", pageItems=" + pageItems + "]";
	}

	/**
	 * Leaves out pageId and the items, and the video ad fields, itemsMd5 and jsonData are not in
	 * it either, so isEqual ignores all of these.
	 */
	public String toStringIdLess() {
		return "PageMaster [pageName=" + pageName + ", adSiteId=" + adSiteId + ", adParthnerId=" + adPartnerId
				+ ", adParamaters=" + adParamaters + ", adWidth=" + adWidth + ", adHeight=" + adHeight + ", adPoll=" + adPoll + "]";
	}

	/**
	 * A null pm throws NullPointerException. Example: two pages with equal names and banner fields
	 * and items [A, B] against [B, A] give false, because items are matched by index.
	 */
	public boolean isEqual(PageMaster pm) {
		boolean result = this.toStringIdLess().equals(pm.toStringIdLess());
		// Sizes must match before the loop, so the index into pm's list can never run past its
		// end.
		result = result && this.getPageItems().size() == pm.getPageItems().size();
		if (result) {
			for (int i = 0; i < this.getPageItems().size(); i++) {
				// Once result is false the && skips isSameItem, so the remaining items are not
				// compared or parsed.
				result = result && this.getPageItems().get(i).isSameItem(pm.getPageItems().get(i));
			}
		}

		return result;
	}
}
