/*
 * Requests one ad on a background thread when the view is built, then shows it as a modal dialog
 * when asked. The constructor fills a TouchConfig request and starts AdRequestRunnable. That
 * runnable posts the request, parses the XML reply, caches the image through prepareDisplay and
 * reports a result code, which handleMessage turns into listener callbacks. A caller then runs
 * renderAd to build the AdContainer layout and showDialog to display it. The dialog, click and
 * touch listeners in this package read the package-private dialog, callback and orientation fields
 * and call back into handleClick and reportDisplay.
 */
package com.elvador.ad.sub.banner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvador.ad.sub.AdManager;
import com.elvador.ad.sub.web.AdStore;
import com.elvador.ad.sub.view.AdContainer;
import com.elvador.ad.sub.util.AdUtils;
import com.elvador.ad.sub.util.HttpRequest;
import com.elvador.ad.sub.obj.AdConfig;
import com.elvador.ad.sub.obj.AdInfo;
import com.elvador.ad.sub.obj.TouchConfig;

import java.io.File;

public final class AdBannerView extends AdManager implements View.OnClickListener {

	/**
	 * Root view built by renderAd; showDialog hands it to setContentView, so renderAd has to run
	 * before showDialog.
	 */
	private RelativeLayout parentLayout = null;
	
	/**
	 * Value given to the constructor; when it is null, getAppId falls back to the manifest
	 * meta-data.
	 */
	private String appId = null;
	private String address = null;
	/**
	 * Request description built once in the constructor and reused for the ad request and for
	 * every click and display report.
	 */
	TouchConfig adRequest = null;
	
	private String requestUrl = null;
	String reportUrl = null;
	private String testRequestUrl = null;	
	
	private String responseText = null;
	private String requestParams = null;
	private String xmlResponse = null;
	/**
	 * Local file path of the downloaded image or icon, set by prepareDisplay and read by renderAd.
	 */
	private String imagePath = null;
	
	/**
	 * Created by showDialog; the close, cancel and show listeners reach this field and
	 * originalOrientation directly.
	 */
	Dialog dialog = null;
	private WebView webView = null;
	HttpRequest reportTask = null;
	Thread reportThread = null;
	
	private String logo = null;
	/**
	 * Set by DialogShowListener before it locks the screen and restored by DialogCancelListener;
	 * -1 equals ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED.
	 */
	int originalOrientation = -1;
	
	private int textColor;
	
	private Thread requestThread = null;
	
	public AdBannerView(Context context, String appId, String address, int buildNumber, int dialogTheme, int textColor, String logo, boolean debugable) {
		super(context);
		this.appId = appId;
		this.address = address;
		AdUtils.getImei(context);
		this.textColor = textColor;
		
		this.bannerType = 7;
		// Runs before adWidth and adHeight are read for the request's size string.
		calcAdSize();
		
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getApplicationContext().getResources().getDisplayMetrics();
		this.screenWidth  = dm.widthPixels;
		this.screenHeight = dm.heightPixels;
		this.logo = logo;
		
		adRequest = new TouchConfig();
		adRequest.setAppId(this.getAppId(this.getContext()));
		adRequest.setConnectType(0);
		adRequest.setSdkVersion(1);
		// For example, a size of 320 by 50 gives the string 320x50.
		adRequest.setAdSize(this.adWidth + "x" + this.adHeight);
		adRequest.setReservedC(0);
		adRequest.setBuildNumber(buildNumber);
		// signRequest sees only the fields set above; uuid, brand and OS version code are set
		// after it runs.
		adRequest.setToken(signRequest(adRequest));
		adRequest.setUuid(AdUtils.getImei(this.getContext()));
		
		// brand 字段填入屏幕分辨率
		int[] resolution = AdUtils.getScreenSize(this.getContext(), true);
		adRequest.setBrand(resolution[0] + "x" + resolution[1]);
		// OS_VERISON_CODE == 0 使用线上地址    == 1 使用test地址
		if(debugable) {
			// AdRequestRunnable reads this value back to choose between testRequestUrl and
			// requestUrl.
			adRequest.setOsVersionCode(1);
		} else {
			adRequest.setOsVersionCode(0);
		}
		
		this.requestUrl = new String("https://" + this.address + "/nusoap/nusoap_agent1.php");
		this.reportUrl = new String("https://" + this.address + "/nusoap/nusoap_agent2.php");
		this.testRequestUrl = new String("https://" + this.address + "/nusoap/nusoap_agent1_test.php");
		// The network work runs off the calling thread, so no ad is ready when the constructor
		// returns; results arrive only through notifyResult.
		this.requestThread = new Thread(new AdRequestRunnable());
		this.requestThread.start();
	}
	
	/**
	 * Returns the constructor's appId if set. Otherwise it returns the APP_ID string from the
	 * application's meta-data, or null when there is no meta-data, no such key, or the package
	 * lookup fails.
	 */
	private String getAppId(Context context) {
		if (this.appId != null) {
			return this.appId;
		}
		
		String appId = null;
		
		try {
			final PackageManager packageManager = context.getPackageManager();
			final Bundle metaData = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			appId = metaData == null ? null : metaData.getString("APP_ID");
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return appId;
	}

	public final View getParentLayout() {
		return parentLayout;
	}

	/**
	 * Handles the codes that AdRequestRunnable passes to notifyResult. Code 0 fires onReceivedAd.
	 * Codes 1 (a reply but no usable ad) and 2 (no reply) both reach onConnectFailed with the
	 * message text, and a null obj becomes an empty string. Exceptions from the callback are
	 * printed and swallowed.
	 */
	@Override
	public final void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case 0:
				if(this.callback != null) {
					this.callback.onReceivedAd(this);
				}
				break;
	
			case 1:
				if(msg.obj == null) {
					msg.obj = "";
				}
				if(this.callback != null) {
					this.callback.onConnectFailed(this, msg.obj.toString());
				}
				break;
			case 2:
				if(msg.obj == null) {
					msg.obj = "";
				}
				if(this.callback != null) {
					this.callback.onConnectFailed(this, msg.obj.toString());
				}
				break;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs the click with the given url, or with the ad's button text when url is null or empty,
	 * as in the listeners' calls with null. It then posts a click report to reportUrl on a new
	 * thread and notifies onAdClicked. Click and display reports differ only in the three flag
	 * arguments to buildRequestUrl.
	 */
	@Override
	protected final void handleClick(MotionEvent me, int clickAreaXPos, int clickAreaYPos, String url) {
		String adLink;
		if(url == null || url.length() == 0) {
			adLink = this.adInfo.getAdButtonText();
		}
		else {
			adLink = url;
		}
		AdUtils.logClick(this.getContext(), adLink);
		this.reportTask = new HttpRequest(this.buildRequestUrl(this.adRequest, this.adInfo, 1, 0, 1), this.reportUrl, "POST");
		reportThread = new Thread(this.reportTask);
		reportThread.start();
		if(callback != null) {
			callback.onAdClicked(this);
		}
	}

	/**
	 * Called by DialogShowListener each time the dialog appears; the report goes out on its own
	 * thread, so the UI thread never waits on the network.
	 */
	final void reportDisplay() {
		this.reportTask = new HttpRequest(this.buildRequestUrl(this.adRequest, this.adInfo, 0, 1, 0), this.reportUrl, "POST");
		this.reportThread = new Thread(this.reportTask);
		this.reportThread.start();
	}

	public final void detachParentLayout(View view) {
		this.parentLayout = null;
	}

	public final void renderAd(AdInfo ad) {
		try {
			AdContainer adContainer = new AdContainer(this.getContext(), this.adRequest, ad);
			
			int adHeight = -1;
			int adWidth  = -1;
			// Template ads take their size from the ad info. Image ads read only the stored
			// image's bounds, because inJustDecodeBounds skips decoding the pixels.
			if(ad.getAdTemplate() != null && ad.getAdTemplate().length() > 0) {
				adHeight = ad.getCloseDelay();
				adWidth  = ad.getAdWidth();
			} else {
				final BitmapFactory.Options tmpOptions = new BitmapFactory.Options();
				tmpOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(this.imagePath, tmpOptions);
				adHeight = tmpOptions.outHeight;
				adWidth  = tmpOptions.outWidth;
			}
			int[] containerSize = adContainer.computeSize(adWidth, adHeight);
			
			adContainer.buildLayout(containerSize, this.imagePath, true, "", "", ad.getAdType(), null, null);
			this.parentLayout = adContainer;
			
			// Relies on buildLayout having made a RelativeLayout the first child; any other type
			// throws, and the catch below swallows it.
			RelativeLayout bottomLayout = (RelativeLayout) this.parentLayout.getChildAt(0);
			
			TextView logo = new TextView(this.getContext());
			RelativeLayout.LayoutParams logoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The logo goes at the bottom right of view 20004 for type 4 and of view 20001 for
			// every other type.
			switch(ad.getAdType()) {
			case 4:
				logoLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 20004);
				logoLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 20004);
				break;
			default:
				logoLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 20001);
				logoLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 20001);
				break;
			}
			
			logo.setTextColor(this.textColor);
			logo.setTextSize(10);
			logo.setText(this.logo);
			bottomLayout.addView(logo, logoLayoutParams);
			
			WebView htmlWeb = adContainer.getWebView();
			LinearLayout imageHolder = adContainer.getLayout();
			ImageView closeBoxView = adContainer.getCloseView();
			
			if(imageHolder != null) {
				imageHolder.setOnClickListener(this);
			}
			if(closeBoxView != null) {
				closeBoxView.setOnClickListener(new CloseClickListener(this));
			}

            // Type 2 loads no web content, type 4 loads its HTML template when one is present, and
            // every other type wraps the local image in AdStore's HTML template.
            switch(ad.getAdType()) {
                case 2:
                    break;
                case 4:
                    if(ad.getAdTemplate() != null && ad.getAdTemplate().length() > 0) {
                        htmlWeb.loadData(ad.getAdTemplate(), "text/html; charset=UTF-8", null);
                        htmlWeb.setOnTouchListener(new AdTouchListener(this, ad));
                    }
                    break;
                default:
                    if (this.imagePath != null) {
                        String htmlTemplate = new String(AdStore.htmlTemplate);
                        this.webView = adContainer.getHtmlView();
                        String html = htmlTemplate.replace("image_path", this.imagePath.substring(this.imagePath.lastIndexOf("/") + 1, this.imagePath.length()))
                                .replace("bitmap_width", "100%").replace("bitmap_height", "100%");
                        this.webView.loadDataWithBaseURL("file://" + this.imagePath.substring(0, this.imagePath.lastIndexOf("/") + 1), html, "text/html", "UTF-8", "");
                        this.webView.setOnTouchListener(new AdWebTouchListener(this, ad));
                    }
                    break;
            }
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Toggles the dialog. With none showing, it builds a non-cancelable AlertDialog around
	 * parentLayout and returns true. Otherwise it cancels the shown one, which fires
	 * DialogCancelListener, and returns false. A null context falls back to the view's own
	 * context, which the listeners cast to Activity.
	 */
	public final boolean showDialog(Context context) {
		Context currentContext = null;
		if(context == null) {
			currentContext = this.getContext();
		} else {
			currentContext = context;
		}
		try {
			if(this.dialog == null || !this.dialog.isShowing()) {
				this.dialog = new AlertDialog.Builder(currentContext).create();
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				this.dialog.setOnCancelListener(new DialogCancelListener(this, currentContext));
				this.dialog.setOnShowListener(new DialogShowListener(this, currentContext));
				this.dialog.show();
				// Set after show(), because AlertDialog installs its own layout when first shown
				// and that would replace content set earlier.
				this.dialog.setContentView(this.parentLayout);
				return true;
			}
			else {
				this.dialog.cancel();
				return false;
			}
		} catch(Exception e) {
			e.printStackTrace();
			this.dialog.cancel();
			return false;
		}
	}
	
	/**
	 * Never prepares anything; the asset work for this banner happens in prepareDisplay.
	 */
	@Override
	protected final boolean prepareAssets(Object ad) {
		return false;
	}

	/**
	 * Makes sure the ad's image is on disk. The local path is cached in the sp_bitmap_local
	 * preferences under the remote path; it is reused while the file still exists, and otherwise
	 * the image is downloaded and the new path stored. Image types return whether imagePath ended
	 * up set, type 2 returns true whatever the icon download gives, and type 4 needs only a
	 * non-empty template. An exception falls through to the imagePath check.
	 */
	@Override
	protected final boolean prepareDisplay(Object ad) {
		try {
			switch(adInfo.getAdType()) {
			// default is listed first, but Java still sends types 2 and 4 to their own cases.
			default:
				if(adInfo.getAdImagePath() == null || adInfo.getAdImagePath().trim().equals("")) {
					break;
				}
				SharedPreferences adPref = this.getContext().getSharedPreferences("sp_bitmap_local", 0);
				this.imagePath = adPref.getString(adInfo.getAdImagePath(), null);
				if(this.imagePath != null && this.imagePath.length() > 0) {
					File file = new File(this.imagePath);
					if(file.exists()) {
						break;
					}
				}
				// A path starting with http is used as is; otherwise it is appended to the base
				// URL, so base B and path img/a.png give B followed by img/a.png.
				final String bitmapUrl = adInfo.getAdImagePath().startsWith("http") ? adInfo.getAdImagePath() : adInfo.getAdBaseUrl() + adInfo.getAdImagePath();
				this.imagePath = (String) AdUtils.resolveAsset(this.getContext(), bitmapUrl, 1);
				if(this.imagePath != null) {
					SharedPreferences.Editor listEditor = adPref.edit();
					listEditor.putString(adInfo.getAdImagePath(), this.imagePath);
					listEditor.commit();
				}
				break;

			case 2:
				if(adInfo.getAdIconPath() == null || adInfo.getAdIconPath().trim().equals("")) {
					return true;
				}
				final SharedPreferences adPref2 = this.getContext().getSharedPreferences("sp_bitmap_local", 0);
				this.imagePath = adPref2.getString(adInfo.getAdIconPath(), null);
				if(this.imagePath != null && this.imagePath.length() > 0) {
					final File file = new File(this.imagePath);
					if(file.exists()) {
						break;
					}
				}
				final String textLinkImageUrl = adInfo.getAdIconPath().startsWith("http") ? adInfo.getAdIconPath() : adInfo.getAdBaseUrl() + adInfo.getAdIconPath();
				this.imagePath = (String) AdUtils.resolveAsset(this.getContext(), textLinkImageUrl, 1);
				if(this.imagePath != null) {
					SharedPreferences.Editor listEditor = adPref2.edit();
					listEditor.putString(adInfo.getAdIconPath(), this.imagePath);
					listEditor.commit();
				}
				return true;
			case 4:
				return adInfo.getAdTemplate() != null && !TextUtils.isEmpty(adInfo.getAdTemplate());
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return this.imagePath != null;
	}

	/**
	 * Clicks on views 20001, 20005 and 20006 act only when the ad has button text and both named
	 * components are available. A page size of 1 opens the target directly, and any other size
	 * goes through handleClick. After that, any click cancels a showing dialog.
	 */
	@Override
	public final void onClick(View view) {
		switch(view.getId()) {
		case 20001:
		case 20005:
		case 20006:
			if(adInfo.getAdButtonText() != null) {
				if(AdUtils.isComponentAvailable(this.getContext(), "com.elvador.ad.DownloadService", 4)
						&& AdUtils.isComponentAvailable(this.getContext(), "com.elvador.ad.AdviewWebView", 1)) {
					if(this.adConfig.getPageSize() == 1) {
						this.launchTargetDirectly(this.getContext(), this.adInfo, null, true);
					}
					else {
						this.handleClick(null, -2, -2, null);
					}
				}
			}
			break;
		}
		if(this.dialog != null && this.dialog.isShowing()) {
			this.dialog.cancel();
		}
	}

	/**
	 * The back key is not consumed here; every other key goes to the superclass.
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Runs once per banner on requestThread and writes its results into the outer view's fields.
	 * It reports code 0 when an ad parsed and prepareDisplay succeeded, 1 when a reply came
	 * without a usable ad, and 2 when there was no reply, including when buildRequestParams
	 * returned null.
	 */
	public final class AdRequestRunnable implements Runnable {

		private AdBannerView outer = AdBannerView.this;
		
		@Override
		public final void run() {
			this.outer.requestParams = this.outer.buildRequestParams(this.outer.adRequest);
			if (this.outer.requestParams != null) {
				if (this.outer.adRequest.getOsVersionCode() == 1) {
					this.outer.responseText = AdUtils.sendRequest(this.outer.testRequestUrl, this.outer.requestParams);
				} else {
					this.outer.responseText = AdUtils.sendRequest(this.outer.requestUrl, this.outer.requestParams);
				}
			}
			if (this.outer.responseText != null) {
				// Line breaks are stripped and &amp; becomes the marker #$amp; before parseXml
				// sees the reply.
				String xmlResponseNoNewLine = this.outer.responseText.replaceAll("\\n", "");
				this.outer.xmlResponse = xmlResponseNoNewLine.replaceAll("\\r", "");
				this.outer.xmlResponse = this.outer.xmlResponse.replace("&amp;", "#$amp;");
				this.outer.adConfig = new AdConfig();
				if (this.outer.xmlResponse != null) {
					this.outer.adInfo = this.outer.parseXml(this.outer.xmlResponse);
					if (this.outer.adInfo != null) {
						// Types 1 and 2 swap after parsing, so a reply of type 1 is prepared and
						// rendered as type 2 and the reverse; other types pass through unchanged.
						if (this.outer.adInfo.getAdType() == 1) {
	                        this.outer.adInfo.setAdType(2);
	                    } else if (this.outer.adInfo.getAdType() == 2) {
	                        this.outer.adInfo.setAdType(1);
	                    }
					}
				} else {
					this.outer.adInfo = null;
				}
				if (this.outer.adInfo != null && this.outer.prepareDisplay(this.outer.adInfo)) {
					this.outer.adConfig.setErrorCode(1);
					this.outer.adConfig.setPageNo(1);
					this.outer.notifyResult(0, "OK");
				} else if (this.outer.xmlResponse != null) {
					this.outer.notifyResult(1, "XMLCP IS NULL");
				}
			} else {
				this.outer.notifyResult(2, "RESULT IS NULL");
			}
		}
	}
}
