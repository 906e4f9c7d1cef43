/*
 * Banner ad view that requests, renders and reports ads on a shared scheduled executor.
 * scheduleRefresh queues a ConnectTask, which checks attachment, connectivity and screen lock,
 * then fills a TouchConfig and hands a query string to RequestTask. Results arrive in
 * handleMessage: on success AdRenderer clears the view, builds children with createAdView and
 * schedules the next request; on failure the callback is told and a refresh is scheduled. The
 * requesting flag lets only one ConnectTask be pending per view, so every path that ends a cycle
 * clears it before rescheduling. Touches on the ad layers and the close button go through onTouch,
 * and visibility callbacks drive the one-time display report and resumed refreshing.
 */
package com.elvador.ad.sub.fullscreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvador.ad.sub.AdManager;
import com.elvador.ad.sub.web.AdStore;
import com.elvador.ad.sub.web.listener.AdCallback;
import com.elvador.ad.sub.web.listener.AdEventListener;
import com.elvador.ad.sub.util.AdUtils;
import com.elvador.ad.sub.obj.AdInfo;
import com.elvador.ad.sub.obj.TouchConfig;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Banner ad view.
 *
 * <p>Schedules ad requests, renders image, text or HTML ads into itself and
 * reports display, click and close events to the callback.</p>
 */
public class AdLoader extends AdManager implements View.OnTouchListener, AdCallback, AdEventListener {

	/**
	 * Static, so one value is shared by every instance: the vertical distance in pixels that
	 * TextSwitchAnimation slides the title. AdRenderer overwrites it with adHeight - 1 whenever it
	 * starts a title switch, so the most recently rendered ad sets it for all views.
	 */
	private static int scrollThreshold = 30;

	/**
	 * Filled by prepareAssets from resolveAsset; createAdView reads a value starting with
	 * "/assets" as a classpath resource of this class and anything else as a file path.
	 */
	private String logoPath;
	private String iconPath;

	/** Set by the private constructor, cleared by the public one. */
	boolean fullscreen;

	/**
	 * Per-instance list whose only added element is this view, so it records whether a request has
	 * already been sent; ConnectTask's screen-lock branch tests it.
	 */
	private ArrayList pendingViews = null;
	/**
	 * The last request built by ConnectTask; click, report, intercept and display checks read it,
	 * and it stays null until the first request is built.
	 */
	private TouchConfig adRequest = null;
	/**
	 * Local path of the cached image, set by prepareDisplay; AdRenderer splits it at the last
	 * slash into a base directory and a file name.
	 */
	private String imagePath = null;

	/**
	 * Seconds between requests. The constructor sets -1, which handleMessage treats as "do not
	 * reschedule" and which makes a queued ConnectTask do nothing.
	 */
	private int refreshInterval = 30;
	private int count = 1;
	/**
	 * ConnectTask maps 997, 998 and 996 to request ad types 0, 1 and 2; any other value leaves the
	 * ad type unset.
	 */
	private int requestType = 998;
	private boolean showCloseButton = true;
	private boolean paused = false;
	/**
	 * True from construction and whenever the window becomes VISIBLE, false when it becomes GONE;
	 * ConnectTask drops the request while it is false.
	 */
	private boolean attached = false;
	/**
	 * Stays true until scheduleRefresh receives a nonzero delay; onWindowVisibilityChanged only
	 * resumes refreshing after that.
	 */
	private boolean firstShow = true;
	/**
	 * Set by scheduleRefresh when a ConnectTask is queued; it must be cleared before
	 * scheduleRefresh can queue another one.
	 */
	private boolean requesting = false;
	/**
	 * Ensures onDisplayed fires at most once per rendered ad; AdRenderer.load resets it for the
	 * non-fullscreen case.
	 */
	private boolean displayed = false;
	private boolean destroyed;
	private String appId;

	/**
	 * Creates the ad view and schedules the first request.
	 */
	public AdLoader(Context context, String appId, int requestType, int adSizeType) {
		// The private constructor runs first and sets fullscreen to true; this line then clears
		// it, so every view built through this constructor ends with fullscreen false.
		this(context, appId, requestType, adSizeType, -1);
		fullscreen = false;
	}

	private AdLoader(Context context, String appId, int requestType, int adSizeType, int unused) {
		super(context);
		fullscreen = true;

		// adSizeType is stored before calcAdSize runs; adHeight is read below for the placeholder
		// and the view's own layout params.
		this.adSizeType = adSizeType;
		this.calcAdSize();
		// Disables periodic refresh for this view: after a render, scheduleRefresh(-1) queues a
		// ConnectTask that does nothing, and handleMessage skips rescheduling on failures.
		this.refreshInterval = -1;
		this.requestType = requestType;
		this.destroyed = false;
		this.appId = appId;
		this.attached = true;
		this.firstShow = true;

		if (this.pendingViews == null) {
			this.pendingViews = new ArrayList();
		}

		// Schedule the first request at once
		scheduleRefresh(0);

		// Placeholder until the ad arrives
		RelativeLayout placeholder = new RelativeLayout(this.getContext());
		// The placeholder spans the width at adHeight so the view takes its space before an ad
		// arrives; AdRenderer.load removes it with removeAllViews.
		this.addView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.adHeight));
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.adHeight));
		this.invalidate();
	}

	// ---- TextSwitchAnimation: alternates the title view between two texts with slide-and-fade animations ----
	final class TextSwitchAnimation implements Animation.AnimationListener {
		private int phase;          // 0/1: second text slides in/out, 2/3: first text slides in/out
		private String firstText;
		private TextView textView;
		/**
		 * The constructor ignores its x, y and rx arguments and sets both offsets to 0, so every
		 * slide is purely vertical around the resting position.
		 */
		private int offsetY;
		private int keywordColor;
		private String secondText;
		private int offsetX;

		/**
		 * Only the view, the two texts and the keyword color are kept; phase starts at 0, so the
		 * first end event brings in the second text.
		 */
		public TextSwitchAnimation(TextView view, String now, String alt, int color, int x, int y, int rx) {
			this.textView = view;
			this.firstText = now;
			this.secondText = alt;
			this.offsetX = 0;
			this.offsetY = 0;
			this.phase = 0;
			this.keywordColor = color;
		}

		/**
		 * Each finished animation starts the next, so the phase cycles 0, 1, 2, 3, 0 without end.
		 * Phase 0 slides the second text up from below and fades it in after 100 ms; phase 1 holds
		 * it for 3100 ms, then slides it down and out. Phase 2 brings the first text down from
		 * above, and phase 3 slides it up and out. Because this object is its own listener, the
		 * loop continues until the view drops the animation.
		 */
		@Override
		public final void onAnimationEnd(Animation animation) {
			Animation anim = null;
			String text = "";
			switch (this.phase) {
				case 0:
					anim = createAnimationSet(this.offsetX, this.offsetX, this.offsetY + scrollThreshold,
							this.offsetY, 0f, 1f, 300, 100);
					text = this.secondText;
					// The font size depends on length: under 10 chars gives 18, 10 to 14 gives 16,
					// 15 to 20 gives 14 and over 20 gives 12, so a 12-char text gets 16. The same
					// thresholds are used in every phase and in AdRenderer.
					int len = this.secondText.length();
					this.phase = 1;
					if (len < 10) {
						this.textView.setTextSize(18);
					} else if (len > 9 && len <= 14) {
						this.textView.setTextSize(16);
					} else if (len > 14 && len <= 20) {
						this.textView.setTextSize(14);
					} else if (len > 20) {
						this.textView.setTextSize(12);
					}
					break;
				case 1:
					anim = createAnimationSet(this.offsetX, this.offsetX, this.offsetY,
							this.offsetY + scrollThreshold, 1f, 0f, 300, 3100);
					text = this.secondText;
					int len2 = this.secondText.length();
					this.phase = 2;
					if (len2 < 10) {
						this.textView.setTextSize(18);
					} else if (len2 > 9 && len2 <= 14) {
						this.textView.setTextSize(16);
					} else if (len2 > 14 && len2 <= 20) {
						this.textView.setTextSize(14);
					} else if (len2 > 20) {
						this.textView.setTextSize(12);
					}
					break;
				case 2:
					anim = createAnimationSet(this.offsetX, this.offsetX, this.offsetY - scrollThreshold,
							this.offsetY, 0f, 1f, 300, 100);
					text = this.firstText;
					int len3 = this.firstText.length();
					this.phase = 3;
					if (len3 < 10) {
						this.textView.setTextSize(18);
					} else if (len3 > 9 && len3 <= 14) {
						this.textView.setTextSize(16);
					} else if (len3 > 14 && len3 <= 20) {
						this.textView.setTextSize(14);
					} else if (len3 > 20) {
						this.textView.setTextSize(12);
					}
					break;
				case 3:
					anim = createAnimationSet(this.offsetX, this.offsetX, this.offsetY,
							this.offsetY - scrollThreshold, 1f, 0f, 300, 3100);
					text = this.firstText;
					int len4 = this.firstText.length();
					this.phase = 0;
					if (len4 < 10) {
						this.textView.setTextSize(18);
					} else if (len4 > 9 && len4 <= 14) {
						this.textView.setTextSize(16);
					} else if (len4 > 14 && len4 <= 20) {
						this.textView.setTextSize(14);
					} else if (len4 > 20) {
						this.textView.setTextSize(12);
					}
					break;
			}
			// The text is swapped before the next animation starts. The pattern matches text
			// inside curly braces, which applyColorTags receives together with keywordColor.
			this.textView.setText(AdUtils.applyColorTags(text, "\\{([^\\}]*)\\}", this.keywordColor));
			// anim is null only when createAnimationSet caught an exception; re-attaching this
			// listener is what keeps the cycle going.
			if (anim != null) {
				anim.setAnimationListener(this);
				this.textView.setAnimation(anim);
				this.textView.startAnimation(anim);
			}
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationStart(Animation animation) {
		}
	}

	// ---- AdRenderer: renders a received ad into this view ----
	final class AdRenderer {
		private String desc = null;
		private WebView mainWeb = null;
		private WebView iconWeb = null;
		private AdInfo adData = null;
		private String title = null;
		private TextView titleView = null;
		private AdLoader outer;

		public AdRenderer(AdInfo ad) {
			this.outer = AdLoader.this;
			this.adData = ad;
		}

		/**
		 * Called from handleMessage after a successful response. It rebuilds the children, finds
		 * them by the IDs assigned in createAdView, fills in the image or text for the ad type,
		 * then ends the request cycle and schedules the next one.
		 */
		public final void load() {
			// Drops the placeholder or the previous ad so that createAdView adds its children to
			// an empty view.
			this.outer.removeAllViews();

			// Pick one of six color schemes at random
			int colorIndex = (int) ((Math.random() * 10) % 6);
			// Math.random() * 10 lies in [0, 10), and % 6 maps it to 0 to 5; for example 7.3 gives
			// 1. Indices 0 to 3 each come from two integer ranges and 4 to 5 from one each.
			HashMap colorMap = AdLoader.getColorScheme(colorIndex);
			// createAdView adds its children to this view and returns this view, so the
			// findViewById calls below search this view's new children.
			View mainView = this.outer.createAdView(this.adData, colorMap);

			// Close button
			if (this.outer.showCloseButton) {
				ImageView closeBtn = new ImageView(this.outer.getContext());
				// onTouch treats an up event on ID 10006 as a close request.
				closeBtn.setId(10006);
				InputStream closeRes = this.outer.getClass().getResourceAsStream("/assets/close_ad_btn.png");
				BitmapDrawable closeDrawable = new BitmapDrawable(closeRes);
				closeBtn.setClickable(true);
				closeBtn.setOnTouchListener(this.outer);
				closeBtn.setBackgroundDrawable(closeDrawable);
				// The button is a square one third of the ad height, pinned to the right and
				// centered vertically; with adHeight 150 it is 50 px.
				RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(this.outer.adHeight / 3,
						this.outer.adHeight / 3);
				closeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				closeLp.addRule(RelativeLayout.CENTER_VERTICAL);
				this.outer.addView(closeBtn, closeLp);
			}

			// Look up the child views
			this.mainWeb = (WebView) mainView.findViewById(20003);
			this.iconWeb = (WebView) mainView.findViewById(10001);
			this.titleView = (TextView) mainView.findViewById(10002);

			// Extract display strings from ad based on type
			switch (this.adData.getAdType().intValue()) {
				// Only types 1 and 2 get a title. desc takes the cover URL string and becomes the
				// second text of the title switch; types 0 and 4 leave both strings null.
				case 1:
					this.title = this.adData.getAdTitle();
					this.desc = this.adData.getAdCoverUrl();
					break;
				case 2:
					this.title = this.adData.getAdText();
					this.desc = this.adData.getAdCoverUrl();
					break;
			}

			// Type-specific rendering
			if (this.adData.getAdType().intValue() == 4) {
				// HTML template
				if (this.mainWeb != null && this.adData.getAdTemplate() != null) {
					// A template that is an absolute http or https address is loaded as a page;
					// anything else is treated as inline HTML with no base URL.
					if (this.adData.getAdTemplate().startsWith("http://")
							|| this.adData.getAdTemplate().startsWith("https://")) {
						this.mainWeb.loadUrl(this.adData.getAdTemplate());
					} else {
						this.mainWeb.loadDataWithBaseURL(null, this.adData.getAdTemplate(),
								"text/html", "UTF-8", null);
					}
				}
			} else {
				// Load image from cache directory
				if (this.iconWeb != null && this.outer.imagePath != null) {
					int lastSlash = this.outer.imagePath.lastIndexOf("/");
					String imgName = this.outer.imagePath.substring(lastSlash + 1,
							this.outer.imagePath.length());
					String cacheDir = this.outer.imagePath.substring(0, lastSlash + 1);
					String html = AdStore.htmlTemplate.replace("image_path", imgName)
							.replace("bitmap_width", this.outer.adWidth + "")
							.replace("bitmap_height", this.outer.adHeight + "");
					this.iconWeb.loadDataWithBaseURL("file://" + cacheDir, html, "text/html", "UTF-8", "");
				}

				// Adaptive title font size
				if (this.title != null && this.titleView != null && this.title.length() > 0) {
					// These are the same length thresholds as in TextSwitchAnimation, so the first
					// text starts at the size it returns to in phase 2.
					if (this.title.length() < 10) {
						this.titleView.setTextSize(18);
					} else if (this.title.length() > 9 && this.title.length() <= 14) {
						this.titleView.setTextSize(16);
					} else if (this.title.length() > 14 && this.title.length() <= 20) {
						this.titleView.setTextSize(14);
					} else if (this.title.length() > 20) {
						this.titleView.setTextSize(12);
					}

					this.titleView.setText(AdUtils.applyColorTags(this.title, "\\{([^\\}]*)\\}",
							Color.parseColor((String) colorMap.get("keyword"))));

					if (this.desc != null && this.desc.trim().length() > 0) {
						// Switching starts only when desc has visible content; otherwise the title
						// stays static.
						TextSwitchAnimation anim = new TextSwitchAnimation(
								this.titleView, this.title, this.desc,
								Color.parseColor((String) colorMap.get("keyword")), 0, 0, 0);
						// A distance of almost a full ad height moves the text completely out of
						// the banner. Because the field is static, this also changes the distance
						// used by animations already running in other instances.
						scrollThreshold = this.outer.adHeight - 1;
						// The initial animation holds the first text for 3000 ms, then slides it
						// up and fades it out; its end runs phase 0 of the listener.
						Animation switchAnim = createAnimationSet(0, 0, 0,
								0 - scrollThreshold, 1f, 0f, 300, 3000);
						switchAnim.setAnimationListener(anim);
						this.titleView.setAnimation(switchAnim);
						this.titleView.startAnimation(switchAnim);
					}
				}
			}

			// Schedule next refresh
			this.outer.requesting = false;
			// requesting is cleared on the line above first, because scheduleRefresh queues
			// nothing while it is set.
			this.outer.scheduleRefresh(this.outer.refreshInterval);
			// For a non-fullscreen view, displayed is reset so that checkDisplayed reports each
			// newly rendered ad once the view is shown and checkReady passes.
			if (!this.outer.fullscreen) {
				this.outer.displayed = false;
				this.outer.checkDisplayed();
			}
			this.outer.invalidate();
		}
	}

	// ---- RetryTask: schedules again after the network was unavailable or the screen locked ----
	final class RetryTask implements Runnable {
		private int retryDelay = -1;
		private AdLoader outer;

		public RetryTask(int retryDelay) {
			this.outer = AdLoader.this;
			this.retryDelay = retryDelay;
		}

		/**
		 * scheduleRefresh only queues a new ConnectTask when requesting is false; every branch
		 * that schedules a RetryTask clears the flag first.
		 */
		@Override
		public final void run() {
			this.outer.scheduleRefresh(this.retryDelay);
		}
	}

	// ---- ConnectTask: checks network and screen state, then builds and sends the ad request ----
	final class ConnectTask implements Runnable {
		/**
		 * The delay in seconds that produced this task; it also sets the retry spacing. A value of
		 * -1 makes run do nothing except make sure the executor exists.
		 */
		private int interval = 0;
		private AdLoader outer;

		public ConnectTask(int interval) {
			this.outer = AdLoader.this;
			this.interval = interval;
		}

		@Override
		public final void run() {
			// executor is a static field shared by all instances; it is recreated here whenever it
			// is missing or has terminated.
			if (executor == null || executor.isTerminated()) {
				executor = Executors.newScheduledThreadPool(1);
			}
			// While the view is detached, no request is sent; clearing requesting lets a later
			// onWindowVisibilityChanged schedule again.
			if (!this.outer.attached) {
				this.outer.requesting = false;
			} else if (this.interval != -1) {
				if (!AdUtils.isConnectInternet(this.outer.getContext())) {
					// The first request (interval 0) retries after 15 s when offline; later
					// requests retry after their own interval, for example 30 s.
					int retry = this.interval == 0 ? 15 : this.interval;
					this.outer.requesting = false;
					ScheduledExecutorService saved = executor;
					RetryTask task = this.outer.new RetryTask(retry);
					// The RetryTask calls scheduleRefresh with the same delay, so the next
					// ConnectTask repeats the network check.
					saved.schedule(task, retry, TimeUnit.SECONDS);
				} else if (AdUtils.isScreenLocked(this.outer.getContext())) {
					AdUtils.logInfo("isScreenLocked");
					// If a request was already sent, the check is repeated with the delay doubled
					// while requesting stays set; 30 s becomes 60 s, then 120 s, and an interval
					// of 0 stays 0.
					if (this.outer.pendingViews.contains(this.outer)) {
						ScheduledExecutorService saved = executor;
						ConnectTask task = this.outer.new ConnectTask(this.interval << 1);
						saved.schedule(task, this.interval << 1, TimeUnit.SECONDS);
					} else {
						for (int i = 0; i < this.outer.pendingViews.size(); i++) {
							AdManager mgr = (AdManager) this.outer.pendingViews.get(i);
							if (mgr.equals(this.outer)) {
								AdLoader.executor.shutdownNow();
								this.outer.pendingViews.remove(i);
							}
						}
						// In this branch the cycle ends: requesting is cleared and a fresh attempt
						// starts after 15 s through RetryTask.
						this.outer.requesting = false;
						executor.schedule(this.outer.new RetryTask(15), 15, TimeUnit.SECONDS);
					}
				} else {
					// Adding itself marks that a request was sent, which is what the screen-lock
					// branch tests.
					if (!this.outer.pendingViews.contains(this.outer)) {
						this.outer.pendingViews.add(this.outer);
					}
					// The string returned by buildUrl for the request type is passed to
					// RequestTask as its second argument.
					String agent = AdManager.buildUrl(this.outer.requestType);
					long now = System.currentTimeMillis() / 1000L;

					// The result may be null; the code below then sends empty strings for both
					// identifiers.
					String[] deviceIds = AdUtils.getIdentifiers(this.outer.getContext());

					TouchConfig req = new TouchConfig();
					this.outer.adRequest = req;
					req.setAppId(this.outer.appId);
					req.setOsType(Integer.valueOf(1));
					req.setSdkType(Integer.valueOf(0));
					req.setEncryptType(Integer.valueOf(0));
					req.setTestMode(Integer.valueOf(0));
					req.setAdCount(Integer.valueOf(AdUtils.screenWidth));
					req.setAppName(AdUtils.getAppName(this.outer.getContext()));
					req.setPackageName(this.outer.getContext().getPackageName());
					req.setImei(AdUtils.getImei(this.outer.getContext()));
					req.setModel(AdUtils.getModel(this.outer.getContext()));
					req.setTimestamp(String.valueOf(now));

					// Request type codes map to ad types 0, 1 and 2; other codes leave the ad type
					// field unset.
					if (this.outer.requestType == 997) {
						req.setAdType(Integer.valueOf(0));
					} else if (this.outer.requestType == 998) {
						req.setAdType(Integer.valueOf(1));
					} else if (this.outer.requestType == 996) {
						req.setAdType(Integer.valueOf(2));
					}

					req.setDeviceModel(AdUtils.getDeviceModel());
					req.setManufacturer(AdUtils.getManufacturer());
					req.setSdkVersion(27);
					req.setNetworkType(AdUtils.getNetworkType(this.outer.getContext()));
					req.setTimezone(Integer.valueOf(AdUtils.getTimezone(this.outer.getContext())));

					if (deviceIds != null) {
						// The single-argument URLEncoder.encode uses the platform default charset.
						req.setPrimaryId(URLEncoder.encode(deviceIds[0]));
						req.setSecondaryId(URLEncoder.encode(deviceIds[1]));
					} else {
						req.setPrimaryId("");
						req.setSecondaryId("");
					}

					req.setDisplayMode(Integer.valueOf(0));
					req.setAdSize(this.outer.adWidth + "x" + this.outer.adHeight);
					req.setAdWidth(this.outer.adWidth);
					req.setAdHeight(this.outer.adHeight);

					// Cell data is optional; when it is null, the area code and cell ID fields
					// stay unset.
					int[] cellInfo = AdUtils.getCellInfo(this.outer.getContext());
					if (cellInfo != null) {
						req.setLocationAreaCode("" + cellInfo[0]);
						req.setCid("" + cellInfo[1]);
					}

					int[] screenSize = AdUtils.getScreenSize(this.outer.getContext(), true);
					req.setScreenSize(screenSize[0] + "x" + screenSize[1]);
					req.setBundleId(AdUtils.getBundleId(this.outer.getContext()));
					req.setPkgName(AdUtils.pkgName);
					req.setChannelId(AdUtils.getChannelId());
					req.setDensity(Double.valueOf(AdUtils.getDensity(this.outer.getContext())));
					req.setCpuCount(Integer.valueOf(AdManager.cpuCount));
					req.setUserAgent(AdUtils.getUserAgent());
					req.setMacAddress(AdUtils.getMacAddress(this.outer.getContext()));
					req.setAppVersion(AdUtils.getAppVersion(this.outer.getContext()));
					req.setBatteryLevel(AdManager.batteryLevel);
					// The signature is computed after every other field of req has been set.
					req.setSign(AdManager.signRequest(req));

					// Only the app name, device type, manufacturer and user agent are URL-encoded
					// here; every other getter value goes into the query as it is.
					String url = "bi=" + req.getBundleId() + "&an=" + URLEncoder.encode(req.getAppName())
							+ "&aid=" + req.getAppId() + "&sv=" + req.getSdkVersion()
							+ "&cv=" + req.getClientVersion() + "&sy=" + req.getOsType()
							+ "&st=" + req.getSdkType() + "&as=" + req.getAdSize()
							+ "&ac=" + req.getAdCount() + "&tm=" + req.getTestMode()
							+ "&se=" + req.getSession() + "&ti=" + req.getTime()
							+ "&ud=" + req.getUuid() + "&to=" + req.getToken()
							+ "&re=" + req.getResolution() + "&ro=" + req.getOrientation()
							+ "&dt=" + URLEncoder.encode("" + req.getDeviceType()) + "&db=" + URLEncoder.encode("" + req.getManufacturer())
							+ "&lat=" + req.getLatitude() + "&lon=" + req.getLongitude()
							+ "&nt=" + req.getNetType() + "&src=" + req.getSource()
							+ "&du=" + req.getDuration() + "&gd=" + req.getGuid()
							+ "&ua=" + URLEncoder.encode("" + req.getUserAgent()) + "&andid=" + req.getAndroidId()
							+ "&html5=" + req.getHtml5() + "&deny=" + req.getDeny()
							+ "&blac=" + req.getBlacklist() + "&cid=" + req.getCid()
							+ "&ov=" + req.getOsVersion() + "&mc=" + req.getMac()
							+ "&av=" + req.getAppVersion() + "&bty=" + req.getBatteryLevel();
					// Any space left in a raw value, such as one in a version or model string, is
					// removed rather than encoded.
					url = url.replace(" ", "");

					ScheduledExecutorService saved = executor;
					RequestTask task = this.outer.new RequestTask(url, agent);

					// RequestTask runs on the shared executor with no delay, receiving the query
					// string and the string from buildUrl.
					saved.schedule(task, 0L, TimeUnit.SECONDS);
				}
			}
		}
	}

	/**
	 * Builds the child views for the given ad into this view.
	 *
	 * @param ad       the ad info object
	 * @param scheme   color scheme with the keys {@code title, subtitle, parent, keyword, icon, behave}
	 * @return this view, or null for a missing ad or an unknown ad type
	 */
	private View createAdView(Object ad, HashMap scheme) {
		// The result stays this view unless the ad type is not 0, 1, 2 or 4; every child is added
		// to this view itself.
		View result = this;
		AdInfo info = (AdInfo) ad;
		if (info == null) {
			return null;
		}

		double density = AdUtils.getDensity(this.getContext());

		// This view is passed as both listener arguments; the web view created by the store gets
		// ID 20003, which AdRenderer looks up for HTML templates.
		AdStore adStore = new AdStore(this.getContext(), this, this, false);
		WebView mainWeb = adStore.createWebView();

		// Transparent layer over text ads that takes the touches
		RelativeLayout touchLayer = new RelativeLayout(this.getContext());

		// Drawables
		BitmapDrawable logoDrawable = null;
		BitmapDrawable iconDrawable = null;

		// When the width is not yet known, WRAP_CONTENT (-2) is used for the text ad widths
		// instead.
		int adWidthPx = this.adWidth > 0 ? this.adWidth : ViewGroup.LayoutParams.WRAP_CONTENT;

		// Load drawables
		try {
			// If a load throws, the catch below leaves that drawable null, and the ad is built
			// without it.
			if (!TextUtils.isEmpty(this.logoPath)) {
				if (this.logoPath.startsWith("/assets")) {
					InputStream is = this.getClass().getResourceAsStream(this.logoPath);
					logoDrawable = new BitmapDrawable(is);
				} else {
					logoDrawable = new BitmapDrawable(this.logoPath);
				}
			}
			if (!TextUtils.isEmpty(this.iconPath)) {
				if (this.iconPath.startsWith("/assets")) {
					InputStream is = this.getClass().getResourceAsStream(this.iconPath);
					iconDrawable = new BitmapDrawable(is);
				} else {
					iconDrawable = new BitmapDrawable(this.iconPath);
				}
			}
		} catch (Exception e) {
			// an image that fails to load is left out
		}

		// Logo and icon image params, scaled by screen density
		RelativeLayout.LayoutParams logoParams;       // logo image
		RelativeLayout.LayoutParams iconParams;       // icon image
		int innerW, innerH;

		// Scale factors: density 2 keeps the bitmap size, 3 multiplies by 1.5, above 3 by 3, and
		// any other value, such as 1 or 2.5, takes three quarters.
		if (density == 2) {
			if (logoDrawable != null) {
				innerW = logoDrawable.getBitmap().getWidth() * 1;
				innerH = logoDrawable.getBitmap().getHeight() * 1;
				logoParams = new RelativeLayout.LayoutParams(innerW, innerH);
			} else {
				logoParams = null;
			}
			if (iconDrawable != null) {
				innerW = iconDrawable.getBitmap().getWidth() * 1;
				innerH = iconDrawable.getBitmap().getHeight() * 1;
				iconParams = new RelativeLayout.LayoutParams(innerW, innerH);
			} else {
				iconParams = null;
			}
		} else if (density == 3) {
			if (logoDrawable != null) {
				innerW = (int) ((double) logoDrawable.getBitmap().getWidth() * 1.5);
				innerH = (int) ((double) logoDrawable.getBitmap().getHeight() * 1.5);
				logoParams = new RelativeLayout.LayoutParams(innerW, innerH);
			} else {
				logoParams = null;
			}
			if (iconDrawable != null) {
				innerW = (int) ((double) iconDrawable.getBitmap().getWidth() * 1.5);
				innerH = (int) ((double) iconDrawable.getBitmap().getHeight() * 1.5);
				iconParams = new RelativeLayout.LayoutParams(innerW, innerH);
			} else {
				iconParams = null;
			}
		} else if (density > 3) {
			if (logoDrawable != null) {
				innerW = (int) ((double) logoDrawable.getBitmap().getWidth() * 3.0);
				innerH = (int) ((double) logoDrawable.getBitmap().getHeight() * 3.0);
				logoParams = new RelativeLayout.LayoutParams(innerW, innerH);
			} else {
				logoParams = null;
			}
			if (iconDrawable != null) {
				innerW = (int) ((double) iconDrawable.getBitmap().getWidth() * 3.0);
				innerH = (int) ((double) iconDrawable.getBitmap().getHeight() * 3.0);
				iconParams = new RelativeLayout.LayoutParams(innerW, innerH);
			} else {
				iconParams = null;
			}
		} else {
			// Integer division comes first, so a 90x30 bitmap becomes 22*3 by 7*3, or 66x21.
			if (logoDrawable != null) {
				innerW = logoDrawable.getBitmap().getWidth() / 4;
				innerW *= 3;
				innerH = logoDrawable.getBitmap().getHeight() / 4;
				innerH *= 3;
				logoParams = new RelativeLayout.LayoutParams(innerW, innerH);
			} else {
				logoParams = null;
			}
			if (iconDrawable != null) {
				innerW = iconDrawable.getBitmap().getWidth() / 4;
				innerW *= 3;
				innerH = iconDrawable.getBitmap().getHeight() / 4;
				innerH *= 3;
				iconParams = new RelativeLayout.LayoutParams(innerW, innerH);
			} else {
				iconParams = null;
			}
		}

		// Create child views
		WebView imageWeb = new WebView(this.getContext());      // image web view
		TextView titleView = new TextView(this.getContext());     // title text
		TextView subtitleView = new TextView(this.getContext());    // subtitle (GONE)
		ImageView actionIconView = new ImageView(this.getContext()); // action type icon
		RelativeLayout textAdLayout = new RelativeLayout(this.getContext());   // text ad container
		RelativeLayout imageLayout = new RelativeLayout(this.getContext()); // image layout
		RelativeLayout actionLayout = new RelativeLayout(this.getContext());  // action type layout
		ImageView logoView = new ImageView(this.getContext());   // logo image
		ImageView iconView = new ImageView(this.getContext());  // icon image

		// Set drawable backgrounds
		if (logoDrawable != null) {
			logoView.setBackgroundDrawable(logoDrawable);
		}
		if (iconDrawable != null) {
			iconView.setBackgroundDrawable(iconDrawable);
		}

		// Layout rules
		RelativeLayout.LayoutParams contentLp = new RelativeLayout.LayoutParams(this.adWidth, this.adHeight);
		contentLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout.LayoutParams mainWebParams = new RelativeLayout.LayoutParams(this.adWidth, this.adHeight);
		mainWebParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		// logoParams and iconParams are non-null exactly when their drawables are, so these rules
		// and the later addView calls share that guard. The logo sits bottom-right and the icon
		// bottom-left.
		if (logoDrawable != null) {
			logoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			logoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		if (iconDrawable != null) {
			iconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}

		// Assign IDs
		mainWeb.setId(20003);
		imageWeb.setId(10001);
		titleView.setId(10002);
		subtitleView.setId(10003);
		actionIconView.setId(10004);
		textAdLayout.setId(10005);
		imageLayout.setId(10008);
		actionLayout.setId(10009);
		final int ROOT = 10007;
		// The view sets its own ID to 10007 whenever an ad is built.
		this.setId(ROOT);

		subtitleView.setVisibility(View.GONE);

		// Web view configuration
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mainWeb.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		mainWeb.setBackgroundColor(Color.TRANSPARENT);
		imageWeb.setBackgroundColor(Color.TRANSPARENT);
		imageWeb.setVerticalScrollBarEnabled(false);
		imageWeb.setHorizontalScrollBarEnabled(false);

		// Text sizes
		titleView.setTextSize(14.0f);
		subtitleView.setTextSize(12.0f);
		titleView.setMaxLines(2);
		subtitleView.setMaxLines(2);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		subtitleView.setEllipsize(TextUtils.TruncateAt.END);

		// Title colors (from scheme HashMap)
		String color;
		// The ad's own color wins over the scheme. Color.parseColor throws
		// IllegalArgumentException on a malformed string; the exception escapes to handleMessage,
		// whose outer catch reports it through onConnectFailed.
		if (info.getTitleColor() != null && !info.getTitleColor().equals("")) {
			color = info.getTitleColor();
			titleView.setTextColor(Color.parseColor(color));
		} else {
			color = (String) scheme.get("title");
			titleView.setTextColor(Color.parseColor(color));
		}

		// Subtitle colors (from scheme HashMap)
		if (info.getAdTag() != null && !info.getAdTag().equals("")) {
			color = info.getAdTag();
			subtitleView.setTextColor(Color.parseColor(color));
		} else {
			color = (String) scheme.get("subtitle");
			subtitleView.setTextColor(Color.parseColor(color));
		}

		// Type-specific rendering
		switch (info.getAdType()) {
			// The image web view fills the ad area and sends its touches to onTouch.
			case 0: // Image ad
				this.addView(imageWeb, mainWebParams);
				if (logoDrawable != null) {
					this.addView(logoView, logoParams);
				}
				if (iconDrawable != null) {
					this.addView(iconView, iconParams);
				}
				imageWeb.setOnTouchListener(this);
				break;

			case 1: // Text ad with image
			case 2:
			{
				// Background colors
				if (this.imagePath != null) {
					color = info.getAdIconUrl();
					if (color != null && !color.equals("")) {
						imageLayout.setBackgroundColor(Color.parseColor(color));
					} else {
						color = (String) scheme.get("icon");
						imageLayout.setBackgroundColor(Color.parseColor(color));
					}
				}

				color = info.getAdIconUrl();
				if (color != null && !color.equals("")) {
					textAdLayout.setBackgroundColor(Color.parseColor(color));
				} else {
					color = (String) scheme.get("parent");
					textAdLayout.setBackgroundColor(Color.parseColor(color));
				}

				// Title color
				if (info.getTitleColor() != null && !info.getTitleColor().equals("")) {
					color = info.getTitleColor();
					titleView.setTextColor(Color.parseColor(color));
				} else {
					color = (String) scheme.get("title");
					titleView.setTextColor(Color.parseColor(color));
				}

				// Subtitle color
				if (info.getAdTag() == null || info.getAdTag().equals("")) {
					color = (String) scheme.get("subtitle");
					subtitleView.setTextColor(Color.parseColor(color));
				} else {
					color = info.getAdTag();
					subtitleView.setTextColor(Color.parseColor(color));
				}

				// Action type layout background
				if (info.getAdBrand() != null && !info.getAdBrand().equals("")) {
					color = info.getAdBrand();
					actionLayout.setBackgroundColor(Color.parseColor(color));
				} else {
					color = (String) scheme.get("behave");
					actionLayout.setBackgroundColor(Color.parseColor(color));
				}

				// Image web view inside the image layout
				int iconReqW = this.adHeight << 3;
				int iconReqH = this.adHeight << 3;
				RelativeLayout.LayoutParams textAdImageParams = new RelativeLayout.LayoutParams(iconReqW / 10, iconReqH / 10);
				imageLayout.setGravity(Gravity.CENTER);
				imageLayout.addView(imageWeb, textAdImageParams);

				// Action type icon image
				String actionIconName;
				// Each value selects an action icon from the classpath assets; any value not
				// listed falls back to the web icon.
				switch (info.getShowCount()) {
					case 1:
						actionIconName = "icon_web.png";
						break;
					case 2:
						actionIconName = "icon_down.png";
						break;
					case 4:
						actionIconName = "icon_maps.png";
						break;
					case 8:
						actionIconName = "icon_ems.png";
						break;
					case 16:
						actionIconName = "icon_email.png";
						break;
					case 32:
						actionIconName = "icon_call.png";
						break;
					case 64:
						actionIconName = "icon_video.png";
						break;
					default:
						actionIconName = "icon_web.png";
						break;
				}
				InputStream actionIconStream = this.getClass().getResourceAsStream("/assets/" + actionIconName);
				BitmapDrawable actionIconDrawable = new BitmapDrawable(actionIconStream);
				actionIconView.setBackgroundDrawable(actionIconDrawable);

				// Action type icon rule and layout
				RelativeLayout.LayoutParams actionIconParams = new RelativeLayout.LayoutParams(this.adHeight / 10 * 6,
						this.adHeight / 10 * 6);
				actionIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				actionLayout.addView(actionIconView, actionIconParams);

				// The action square takes adHeight pixels at the right, which is why the title
				// widths below subtract adHeight.
				RelativeLayout.LayoutParams actionLayoutParams = new RelativeLayout.LayoutParams(this.adHeight, this.adHeight);
				actionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				textAdLayout.addView(actionLayout, actionLayoutParams);

				// Title rules
				RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(adWidthPx,
						ViewGroup.LayoutParams.MATCH_PARENT);
				RelativeLayout.LayoutParams subtitleParams = new RelativeLayout.LayoutParams(adWidthPx,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				titleParams.width = adWidthPx - this.adHeight;
				textAdImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

				// With an image, the title sits right of the adHeight image square; without one,
				// it starts at the left edge.
				if (this.imagePath != null) {
					titleParams.addRule(RelativeLayout.RIGHT_OF, imageLayout.getId());
				} else {
					titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				}
				titleParams.setMargins(this.adWidth / 64, 0, 0, 0);

				// The width from the line above is replaced here. With adWidth 640 and adHeight
				// 100 the title is 640 - 200 - 20 = 420 px with an image, and 640 - 100 - 20 = 520
				// px without.
				if (this.imagePath != null) {
					titleParams.width = adWidthPx - (this.adHeight << 1) - this.adWidth / 32;
					subtitleParams.width = adWidthPx - (this.adHeight << 1) - this.adWidth / 32;
				} else {
					titleParams.width = adWidthPx - this.adHeight - this.adWidth / 32;
					subtitleParams.width = adWidthPx - this.adHeight - this.adWidth / 32;
				}
				titleView.setGravity(Gravity.CENTER_VERTICAL);

				// Add children
				RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(this.adHeight, this.adHeight);
				// The image square is added without position rules, so it sits at the top-left of
				// the text ad container.
				textAdLayout.addView(imageLayout, imageLayoutParams);
				textAdLayout.addView(titleView, titleParams);
				this.addView(textAdLayout, contentLp);
				// The touch layer is added after the content, so it lies on top and takes every
				// touch on the text ad; the title and image below it get none.
				RelativeLayout.LayoutParams touchLayerParams = new RelativeLayout.LayoutParams(this.adWidth, this.adHeight);
				this.addView(touchLayer, touchLayerParams);
				touchLayer.setOnTouchListener(this);

				if (logoDrawable != null) {
					this.addView(logoView, logoParams);
				}
				if (iconDrawable != null) {
					this.addView(iconView, iconParams);
				}
				break;
			}

			case 4: // HTML template ad
			{
				// For templates, the AdStore view itself is added at the ad size.
				adStore.bindAd(this.getContext(), info);
				adStore.setEventListener(new SafeTouchRecorder(
						AdLoader.this, this.getContext(), info, this.adConfig, this.adRequest, info));
				RelativeLayout.LayoutParams adStoreParams = new RelativeLayout.LayoutParams(this.adWidth, this.adHeight);
				this.addView(adStore, adStoreParams);
				if (logoDrawable != null) {
					this.addView(logoView, logoParams);
				}
				if (iconDrawable != null) {
					this.addView(iconView, iconParams);
				}
				break;
			}

			default:
				result = null;
				break;
		}

		return result;
	}

	/**
	 * AnimationSet(false) lets each child keep its own interpolator. Translate and alpha share the
	 * duration and start offset, so the text moves and fades together; null is returned only when
	 * construction throws.
	 */
	private static AnimationSet createAnimationSet(int startX, int endX,
			int startY, int endY, float alphaStart, float alphaEnd, int duration, int delay) {
		AnimationSet animationSet = null;
		try {
			animationSet = new AnimationSet(false);

			AlphaAnimation alphaAnimation = new AlphaAnimation(alphaStart, alphaEnd);
			TranslateAnimation translateAnimation = new TranslateAnimation(startX, endX, startY, endY);
			alphaAnimation.setStartOffset(delay);
			alphaAnimation.setDuration(duration);
			translateAnimation.setDuration(duration);
			translateAnimation.setStartOffset(delay);
			animationSet.addAnimation(translateAnimation);
			animationSet.addAnimation(alphaAnimation);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return animationSet;
	}

	/**
	 * The delay is in seconds. A nonzero delay marks the first show as over.
	 */
	private void scheduleRefresh(int delay) {
		if (delay != 0) {
			this.firstShow = false;
		}
		// A second call while a ConnectTask is pending does nothing, so each view has at most one
		// request cycle in flight; a delay of -1 runs without waiting and then does nothing.
		if (!this.requesting) {
			ConnectTask task = new ConnectTask(delay);
			executor.schedule(task, delay, TimeUnit.SECONDS);
			this.requesting = true;
		}
	}

	/**
	 * Fires onDisplayed once per rendered ad, and only when the view is actually shown and
	 * checkReady accepts the current ad, config and request.
	 */
	final void checkDisplayed() {
		if (this.isShown() && !this.displayed) {
			if (this.checkReady(this.adInfo, this.adConfig, this.adRequest)) {
				this.displayed = true;
				if (this.callback != null) {
					this.callback.onDisplayed(this);
				}
			}
		}
	}

	/**
	 * message.what 0 means success and 1 means failure, with the error in message.obj; other
	 * values are ignored. A null adInfo is reported as NO_FILL no matter what arrives. Any
	 * exception, including one thrown while rendering, is reported through onConnectFailed.
	 */
	@Override
	protected final void handleMessage(Message message) {
		try {
			// Both failure paths clear requesting before rescheduling, because scheduleRefresh
			// would otherwise queue nothing.
			if (this.adInfo == null) {
				if (this.callback != null) {
					String errorMsg = "NO_FILL";
					this.callback.onConnectFailed(this, errorMsg);
				}
				this.requesting = false;
				if (this.refreshInterval != -1) {
					this.scheduleRefresh(this.refreshInterval);
				}
			} else {
				switch (message.what) {
				case 0: {
					if (this.callback != null) {
						this.callback.onReceivedAd(this);
					}
					new AdRenderer(this.adInfo).load();
					break;
				}
				case 1: {
					String errorMsg = "";
					try {
						this.requesting = false;
						if (this.refreshInterval != -1) {
							this.scheduleRefresh(this.refreshInterval);
						}
						// String.valueOf turns a null obj into "null", so only an explicit empty
						// string becomes UNKNOW_ERROR.
						errorMsg = String.valueOf(message.obj);
						if (errorMsg.equals("")) {
							errorMsg = "UNKNOW_ERROR";
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						errorMsg = ex.toString();
					} finally {
						if (this.callback != null) {
							this.callback.onConnectFailed(this, errorMsg);
						}
					}
					break;
				}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (this.callback != null) {
				this.callback.onConnectFailed(this, e.toString());
			}
		}
	}

	/**
	 * Called from onTouch when pageSize is not 1; it receives the touch and the recorded up
	 * coordinates.
	 */
	@Override
	protected final void handleClick(MotionEvent event, int adWidthPx, int adHeightPx, String url) {
		long nowTime = System.currentTimeMillis();
		// 1,200,000 ms is 20 minutes; later clicks are only logged, with no touch record, launch
		// or callback.
		if (nowTime - this.adInfo.getLoadTime() > 1200000L) {
			AdUtils.logInfo("ad has expired");
		} else {
			recordTouch(event, adWidthPx, adHeightPx, this.adRequest,
					this.adInfo, this.adConfig);
			Context ctx = this.getContext();
			launchTarget(ctx, this.adInfo, url);
			if (this.callback != null) {
				this.callback.onAdClicked(this);
			}
		}
	}

	@Override
	public final void openUrl(String url) {
		openTarget(url, this.adInfo, this.adRequest, this.adConfig);
	}

	/**
	 * Read by AdRenderer.load, so the change takes effect at the next render.
	 */
	public final void hideCloseButton(boolean hide) {
		this.showCloseButton = !hide;
	}

	/**
	 * Returns true for any non-null ad. A path is only replaced when the new ad supplies that
	 * asset, so an ad without a logo keeps the previous logoPath.
	 */
	@Override
	protected final boolean prepareAssets(Object obj) {
		AdInfo ad = (AdInfo) obj;
		if (ad == null) {
			return false;
		}
		if (!TextUtils.isEmpty(ad.getAdLogoUrl())) {
			this.logoPath = (String) AdUtils.resolveAsset(
					this.getContext(), ad.getAdLogoUrl(), 1);
		}
		if (!TextUtils.isEmpty(ad.getAdLabel())) {
			this.iconPath = (String) AdUtils.resolveAsset(
					this.getContext(), ad.getAdLabel(), 1);
		}
		return true;
	}

	@Override
	public final WebResourceResponse shouldInterceptRequest(String url) {
		return AdManager.buildResponse(url, this.adInfo,
				this.adRequest);
	}

	/**
	 * The number is parsed as it stands, so the caller must already pass a URI such as one with
	 * the tel: scheme for the dial action.
	 */
	@Override
	public final void dial(String number) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.DIAL");
		intent.setData(Uri.parse(number));
		Context ctx = this.getContext();
		ctx.startActivity(intent);
	}

	/**
	 * Type 0 caches the image from base URL plus image path; types 1 and 2 cache the icon, with a
	 * blank icon path giving a null URL. Text ads are ready even without an image, since the title
	 * can show alone.
	 */
	@Override
	protected final boolean prepareDisplay(Object obj) {
		AdInfo ad = (AdInfo) obj;
		try {
			switch (ad.getAdType()) {
				case 0: {
					String imageUrl = null;
					if (ad != null && ad.getAdImagePath() != null) {
						imageUrl = ad.getAdBaseUrl() + ad.getAdImagePath();
					}
					this.imagePath = (String) AdUtils.resolveAsset(
							this.getContext(), imageUrl, 1);
					break;
				}
				case 1:
				case 2: {
					String iconUrl = null;
					if (ad.getAdIconPath() != null
							&& !ad.getAdIconPath().trim().equals("")) {
						iconUrl = ad.getAdBaseUrl() + ad.getAdIconPath();
					}
					this.imagePath = (String) AdUtils.resolveAsset(
							this.getContext(), iconUrl, 1);
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// For types other than 1 and 2, the result is whether imagePath is set.
		return (ad.getAdType().intValue() == 1 || ad.getAdType().intValue() == 2)
		? true : this.imagePath != null;
	}

	/**
	 * The type argument is not used; the report always carries code 2 and the request's app ID.
	 */
	@Override
	public final void reportClick(int type) {
		report(this.adInfo, this.adRequest.getAppId(), 2);
	}

	@Override
	public final void openLink(String url) {
		openTarget(url, this.adInfo, this.adRequest,
				this.adConfig);
	}

	@Override
	public final void installApp(String packageName) {
		AdUtils.installPackage(this.getContext(), packageName);
	}

	@Override
	public final void handleUrl(String url) {
		if (url.startsWith("mraid://")) {
			openMraid(url, this);
		} else if (this.adInfo.getUrlOpenFlag().intValue() > 0) {
			openTarget(url, this.adInfo, this.adRequest,
					this.adConfig);
		}
	}

	@Override
	public final void logEmpty() {
		System.out.println("");
	}

	/**
	 * Posting puts AdReadyNotifier on the view's message queue, so it runs after attachment
	 * completes.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		AdReadyNotifier task = new AdReadyNotifier(this);
		this.post(task);
	}

	/**
	 * Limits the measured size to the ad size once it is known.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's spec is replaced, not combined: with adWidth 640, the width becomes at most
		// 640 whatever the parent offered.
		int w = widthMeasureSpec;
		int h = heightMeasureSpec;
		if (this.adWidth > 0)
			w = MeasureSpec.makeMeasureSpec(this.adWidth, MeasureSpec.AT_MOST);
		if (this.adHeight > 0)
			h = MeasureSpec.makeMeasureSpec(this.adHeight, MeasureSpec.AT_MOST);
		super.onMeasure(w, h);
	}

	/**
	 * A down event stores its position in the ad's video width and height fields. An up event on
	 * the close button reports a close; on any other view, it stores the position in the image
	 * fields and, if the ad is clickable, launches the target directly (pageSize 1) or through
	 * handleClick.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning true for ACTION_DOWN is needed to receive the matching ACTION_UP on the same
		// view.
		boolean consume = true;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				try {
					this.adInfo.setVideoWidth(Integer.valueOf((int) event.getX()));
					this.adInfo.setVideoHeight(Integer.valueOf((int) event.getY()));
				} catch (Exception ex) {
					// the touch position is not recorded then
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				try {
					switch (view.getId()) {
						case 10006: // CLOSE BUTTON
							if (this.callback != null) {
								this.callback.onAdClose(this);
							}
							return false;
						default: {
							this.adInfo.setImageWidth(Integer.valueOf((int) event.getX()));
							this.adInfo.setImageHeight(Integer.valueOf((int) event.getY()));
							// The image fields are set before this check, so handleClick reads the
							// up coordinates from them.
							if (this.isClickable(this.adInfo)) {
								if (this.adConfig.getPageSize() == 1) {
									Context ctx = this.getContext();
									launchTargetDirectly(ctx, this.adInfo, null, true);
								} else {
									this.handleClick(event, this.adInfo.getImageWidth().intValue(),
											this.adInfo.getImageHeight().intValue(), null);
								}
							}
							return false;
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			}
			default:
				break;
		}
		return consume;
	}

	/**
	 * Each visibility change re-runs the display check, so an ad rendered while hidden is reported
	 * once it appears.
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		this.checkDisplayed();
	}

	/**
	 * Tracks window visibility and resumes refreshing when the window is shown again.
	 *
	 * @param visibility new visibility state
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// Refreshing resumes only after firstShow has been cleared. INVISIBLE leaves attached
		// unchanged, and only GONE makes ConnectTask skip requests.
		if (visibility == View.VISIBLE) {
			this.attached = true;
			if (!this.firstShow) {
				this.scheduleRefresh(this.refreshInterval);
			}
		} else if (visibility == View.GONE) {
			this.attached = false;
		}
	}
}
