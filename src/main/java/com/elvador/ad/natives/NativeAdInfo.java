/*
 * Holds one native ad's display data (text, image and icon URLs and sizes, rating, link and flags)
 * together with the network's own ad object and the Ration it came from. Adapters fill it through
 * the setters, and the host renders from the getters. The host then calls onDisplay and onClick,
 * which choose the network call from ration.type, pass the view to origin and report the event
 * through AdConfig. setRation and setOrigin must be called before either event method, and origin
 * must be an instance of the class its type expects, or the cast throws ClassCastException.
 */
package com.elvador.ad.natives;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.adusing.adsmar.NativeAdData;
import com.baidu.mobad.feeds.NativeResponse;
import com.elvador.ad.AdConfig;
import com.elvador.ad.sub.nativead.NativeAdLoader;
import com.elvador.ad.util.AdViewUtil;
import com.elvador.ad.util.obj.Ration;
import com.inmobi.ads.InMobiNative;
import com.jd.jdadsdk.NativeAdRef;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.suntengmob.sdk.core.NativeAd;

public class NativeAdInfo {
	private String title;
	private String description;
	private String imageUrl;
	private String iconUrl;
	/**
	 * The network's native ad object, cast according to ration.type in onClick and onDisplay. For
	 * type 998 it is the loader shared by a whole batch, not a single ad.
	 */
	private Object origin;
	
	private Ration ration;
	
	private int imageHeight;
	private int imageWidth;

	private int iconHeight;
	private int iconWidth;
	
	/**
	 * Read only for type 998, where it tells the shared loader which ad was clicked or shown.
	 */
	private String id;
	
	private String rating;
	private String link;
	
	private String adIconFlag = null;
	private String adLogoFlag = null;
	
	public String getAdIconFlag() {
		return adIconFlag;
	}

	public String getAdLogoFlag() {
		return adLogoFlag;
	}

	public String getDescription() {
		return description;
	}

	public int getIconHeight() {
		return iconHeight;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public int getIconWidth() {
		return iconWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public String getLink() {
		return link;
	}

	public Object getOrigin() {
		return origin;
	}

	public String getRating() {
		return rating;
	}

	public String getTitle() {
		return title;
	}

	// ration.type is the network id of the ad source; origin is that network's native ad object
	public void onClick(View view){
		// Cleared only for an unknown type, so every matched type is reported, including type 6,
		// which calls nothing on origin.
		boolean send = true;
		if(ration.type == 24){
			((NativeADDataRef) origin).onClicked(view);
		}else if(ration.type == 998){
			((NativeAdLoader)origin).reportClick(id);
		}else if(ration.type == 23){
			((NativeResponse)origin).handleClick(view);
		}else if(ration.type == 6){
		}else if(ration.type == 7){
			((NativeAdRef) origin).onClicked(view);
		}else if(ration.type == 27){
			String link = getLink();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(link));
			// Needed because the view's context may not be an Activity, and starting an activity
			// from a non-Activity context requires a new task. For type 27 the link is opened here
			// before the click is reported to origin.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			view.getContext().startActivity(intent);
			((InMobiNative)origin).reportAdClick(null);
		}else if(ration.type == 74){
			((NativeAdData)origin).onAdClick(view);
		}else if(ration.type == 66){
			((NativeAd)origin).onClick(view);
		}else {
			send = false;
			AdViewUtil.logInfo("type can not find ");
		}
		if(send){
			AdConfig.getInstance(view.getContext()).sendReport("_native", "click", ration);
		}
	}
	
	public void onDisplay(View view){
		// Uses the same dispatch as onClick but reports "show". Types 6 and 7 report without
		// notifying origin, and type 27 only binds the view to the ad object.
		boolean send = true;
		if(ration.type == 24){
			((NativeADDataRef) origin).onExposured(view);
		}else if(ration.type == 998){
			((NativeAdLoader)origin).reportImpression(id);
		}else if(ration.type == 6){
		}else if(ration.type == 23){
			((NativeResponse)origin).recordImpression(view);
		}else if(ration.type == 7){
		}else if(ration.type == 27){
			InMobiNative inmobi = (InMobiNative) origin;
			InMobiNative.bind(view, inmobi);
		}else if(ration.type == 74){
			((NativeAdData)origin).onAdShow(view);
		}else if(ration.type == 66){
			((NativeAd)origin).onDisplay(view);
		}else {
			send = false;
			AdViewUtil.logInfo("type can not find ");
		}
		if(send){
			AdConfig.getInstance(view.getContext()).sendReport("_native", "show", ration);
		}
	}

	public void setAdIconFlag(String adIconFlag) {
		this.adIconFlag = adIconFlag;
	}

	public void setAdLogoFlag(String adLogoFlag) {
		this.adLogoFlag = adLogoFlag;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIconHeight(int iconHeight) {
		this.iconHeight = iconHeight;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setIconWidth(int iconWidth) {
		this.iconWidth = iconWidth;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setOrigin(Object origin) {
		this.origin = origin;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}
	public void setRation(Ration ration){
		this.ration = ration;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
