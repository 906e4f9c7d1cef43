/*
 * Runs a fullscreen touch ad from request to close. The constructor builds a TouchConfig
 * describing the device, attaches a placeholder layout and starts a data request. Once ad data
 * arrives, LoadTask runs off the UI thread to load the image or HTML material and work out the
 * click area. It then posts a message to TouchEventSource, which renders on the main thread and
 * drives the skip-button countdown, display reporting and automatic close. The message codes set
 * the order of work: 1 or 4 render, 3 reveals the skip button and schedules close 2, 5 ticks the
 * countdown, 6 is a user close and -1 is a failure.
 */
package com.elvador.ad.sub.fullscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvador.ad.sub.AdManager;
import com.elvador.ad.sub.layout.AdLayoutBuilder;
import com.elvador.ad.sub.obj.AdInfo;
import com.elvador.ad.sub.obj.TouchConfig;
import com.elvador.ad.sub.util.AdUtils;
import com.elvador.ad.sub.web.AdStore;
import com.elvador.ad.sub.web.listener.AdCallback;
import com.elvador.ad.sub.web.listener.AdEventListener;

import java.io.File;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;

public class TouchController extends AdManager implements View.OnTouchListener, AdCallback, AdEventListener {

	/**
	 * App key passed in by the caller; it becomes the request's app id.
	 */
	private String key = null;
	/**
	 * Selects the ad style sent in the request: 997, 998 and 996 map to styles 0, 1 and 2.
	 */
	private int adType = 998;

	/**
	 * Request description built once in the constructor; LoadTask later overwrites its ad width
	 * and height with the real material size.
	 */
	private TouchConfig requestInfo = null;

	// 屏幕缩放比例
	private double scale = 1.5;

	/**
	 * Root of the rendered ad; views inside it are looked up by fixed ids such as 70001 (image),
	 * 70007 (web view) and 70008 (skip button).
	 */
	private RelativeLayout parentLayout = null;

	/**
	 * Fills parentLayout: first with an empty placeholder in the constructor, then with the real
	 * ad in renderAd.
	 */
	private AdLayoutBuilder layoutBuilder = null;

	/**
	 * Tappable region in view pixels, produced by scaleRect; while it is null, onTouch ignores
	 * taps on the ad body.
	 */
	private Rect clickArea = null;

	/**
	 * Holds the "sp_spread_info" preferences, from which the constructor reads the cache time and
	 * cached request data.
	 */
	private SharedPreferences prefs = null;

	/**
	 * Logo set through setLogo; a non-null URL or non-zero resource is what makes the logo views
	 * be shown.
	 */
	private String logoUrl;
	private int logoRes;

	/**
	 * Local files downloaded by prepareAssets for the logo and icon URLs, handed to the layout
	 * builder in renderAd.
	 */
	private String logoPath;
	private String imagePath;

	// 事件句柄，用于与UI线程交互
	private TouchEventSource handler = new TouchEventSource(this);

	/**
	 * Skip-button style: 1 counts down, 2 shows a static label, 3 hands container 70009 to the
	 * listener; other values show no button.
	 */
	private int notifyType = 0;

	// Cleared with the listener when the ad closes.
	private Object adContent;

	// CPM counts a display once the skip delay has passed, CPC as soon as the ad renders.
	public enum AdMode { CPM, CPC }

	private static AdMode adMode = AdMode.CPC;

	/**
	 * Writes the shared static mode, so it affects every controller; it decides whether a display
	 * is reported at render time or when message 3 fires.
	 */
	public static void setAdMode(AdMode adMode) {
		TouchController.adMode = adMode;
	}
	
	/**
	 * The context must be an Activity, because it is cast to one to read the screen scale.
	 */
	public TouchController(Context context, String key, View adContainer,
			int adType) {
		super(context);
		adCategory = 4;

		calcAdSize();

		this.key = key;
		this.adType = adType;
		
		scale = AdUtils.getDensity((Activity) getContext());

		String viewSize = getViewSize(adType);

		// Any adType other than 997, 998 or 996 leaves the ad style unset.
		int type = adType;

		int[] screenSize = AdUtils.getScreenSize(getContext(), false);
		long timestamp = System.currentTimeMillis() / 1000;

		String[] location = AdUtils.getLocation(getContext());

		requestInfo = new TouchConfig();
		requestInfo.setAppId(this.key);
		requestInfo.setOsType(1);
		requestInfo.setSdkType(4);
		requestInfo.setTestMode(0);
		requestInfo.setEncryptType(0);
		requestInfo.setSdkVersion(Integer.valueOf(AdUtils.sdkVersion));
		requestInfo.setAppName(AdUtils.getAppName(this.getContext()));
		requestInfo.setPackageName(this.getContext().getPackageName());
		requestInfo.setImei(AdUtils.getImei(getContext()));
		requestInfo.setModel(AdUtils.getModel(getContext()));
		requestInfo.setTimestamp("" + timestamp);
		if (type == 997) {
			requestInfo.setAdType(0);
		} else if (type == 998) {
			requestInfo.setAdType(1);
		} else if (type == 996) {
			requestInfo.setAdType(2);
		}
		requestInfo.setOsVersion(AdUtils.getOsVersion());
		requestInfo.setDeviceModel(AdUtils.getDeviceModel());
		requestInfo.setBuildNumber(27);
		requestInfo.setNetworkType(AdUtils.getNetworkType(getContext()));
		requestInfo.setDensity(AdUtils.getDensity(getContext()));

		// When no location is available, empty strings are sent instead; coordinates are
		// URL-encoded so they can go into the query string.
		if (location != null) {
			requestInfo.setLatitude(URLEncoder.encode(location[0]));
			requestInfo.setLongitude(URLEncoder.encode(location[1]));
		} else {
			requestInfo.setLatitude("");
			requestInfo.setLongitude("");
		}
		requestInfo.setAdCount(0);
		requestInfo.setAdWidth(this.adWidth);
		requestInfo.setAdHeight(this.adHeight);
		// Asks for three quarters of the screen height; for a 1080x1920 screen the size becomes
		// "1080x1440".
		requestInfo.setAdSize(screenSize[0] + "x" + screenSize[1] / 4 * 3);
		// The sign is computed at this point, so screen size, cell ids, operator, channel and the
		// fields after them are assigned only after signing.
		requestInfo.setSign(signRequest(requestInfo));
		requestInfo.setScreenSize(screenSize[0] + "x" + screenSize[1]);

		int[] cellIds = AdUtils.getCellInfo(getContext());

		if (cellIds != null) {
			requestInfo.setLocationAreaCode("" + cellIds[0]);
			requestInfo.setCid("" + cellIds[1]);
		}

		requestInfo.setOperator(AdUtils.getOperator(getContext()));
		requestInfo.setChannelId(AdUtils.channelId);
		requestInfo.setCustomData(AdUtils.getCustomData() == null ? "" : AdUtils.getCustomData());
		requestInfo.setPixelRatio(AdUtils.getDensity((Activity) getContext()));
		requestInfo.setOrientation("" + getResources().getConfiguration().orientation);
		requestInfo.setBrand(AdUtils.getDeviceBrand());
		requestInfo.setMac(AdUtils.getMacAddress(getContext()));
		requestInfo.setUserAgent(AdUtils.getUserAgent(getContext()));
		requestInfo.setBatteryLevel(AdManager.batteryLevel);

		parentLayout = new RelativeLayout(context);
		layoutBuilder = new AdLayoutBuilder(getContext());

		ViewGroup parent = (ViewGroup) adContainer;
		// Adds a zero-sized placeholder to the caller's container before any ad data exists;
		// renderAd later rebuilds the same parentLayout in place.
		parent.addView(layoutBuilder.build(parentLayout, getContext(), 0, 0, 0, 0, true, 0, "", "", this, this));

		// 默认图片显示超时为3s
		handler.sendEmptyMessage(0);

		// If the support classes are missing, the method returns early: bitmapCache and prefs stay
		// null and no request is sent.
		try {
			Class lruCacheClass = Class
					.forName("android.support.v4.util.LruCache");

			if (lruCacheClass != null) {
				Class.forName("android.support.v4.app.NotificationCompat");
			}

		}
		catch (ClassNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(
					getContext(),
					"请添加最新版的android-support-v4 或 v13.jar",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// 初始化内存缓存
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// The cache limit is a quarter of Runtime.maxMemory, cast to int.
		bitmapCache = new BitmapLruCache(this, maxMemory / 4);

		prefs = AdStore.prefs.getPreferences(getContext(), "sp_spread_info");

		// Timestamps are in seconds, and a missing entry reads as 0, so the first run always
		// builds a fresh request.
		long oldTimestamp = prefs.getLong("sp_cacheTime",
				0);
		timestamp = System.currentTimeMillis() / 1000;

		// 缓存超过5秒则重新请求，否则使用缓存数据
		if (timestamp - oldTimestamp > 5) {
			TouchConfig config = requestInfo;
			executor.execute(new DataRequest("bi=" + config.getBundleId() + "&an=" + URLEncoder.encode(config.getAppName())
					+ "&aid=" + config.getAppId() + "&sv=" + config.getSdkVersion() + "&cv=" + config.getClientVersion()
					+ "&sy=" + config.getOsType() + "&st=" + config.getSdkType() + "&as=" + config.getAdSize()
					+ "&ac=" + config.getAdCount() + "&tm=" + config.getTestMode() + "&se=" + config.getSession()
					+ "&ti=" + config.getTime() + "&ud=" + config.getUuid() + "&to=" + config.getToken()
					+ "&ro=" + config.getOrientation() + "&re=" + config.getResolution() + "&dt=" + URLEncoder.encode("" + config.getDeviceType())
					+ "&db=" + URLEncoder.encode("" + config.getBrand()) + "&lat=" + config.getLatitude() + "&lon=" + config.getLongitude()
					+ "&nt=" + config.getNetType() + "&src=" + config.getSource() + "&du=" + config.getDuration()
					+ "&gd=" + config.getGuid() + "&ua=" + URLEncoder.encode("" + config.getUserAgent()) + "&andid=" + config.getAndroidId()
					+ "&html5=" + config.getHtml5() + "&deny=" + config.getDeny() + "&blac=" + config.getBlacklist()
					+ "&cid=" + config.getCid() + "&ov=" + config.getOsVersion() + "&mc=" + config.getMac()
					+ "&av=" + config.getAppVersion() + "&bty=" + config.getBatteryLevel(),
					viewSize, 4));
		}
		else {
			executor.execute(new DataRequest(
					prefs.getString(
							"sp_cacheData",
							null),
					4));
		}
	}

	// 读取本地缓存或下载图片，fitScreen为true时按屏幕尺寸缩放
	private Bitmap loadBitmap(String url, boolean fitScreen) {
		// Checks the local copy first and downloads only on a miss; when fitScreen is set the
		// bitmap is scaled to cover the screen. Returns null on any failure.
		Bitmap bitmap;
		try {
			int[] screenSize = AdUtils.getScreenSize(getContext(), true);
			if (url == null) {
				bitmap = null;
			} else {
				int screenWidth = screenSize[0];
				int screenHeight = screenSize[1];
				// Preferences "sp_bitmap_local" map each URL to its downloaded file; if the
				// recorded file was deleted, the image is downloaded again.
				SharedPreferences sharedPreferences = getContext().getSharedPreferences("sp_bitmap_local", Context.MODE_PRIVATE);
				String localPath = sharedPreferences.getString(url, null);
				if (localPath != null && new File(localPath).exists()) {
					bitmap = BitmapFactory.decodeFile(localPath);
				} else {
					String downloadPath = (String) AdUtils.resolveAsset(getContext(), url, 1);
					bitmap = BitmapFactory.decodeFile(downloadPath);
					// The URL-to-path mapping is stored only after a successful decode, so a bad
					// download is retried next time.
					if (bitmap != null) {
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString(url, downloadPath);
						editor.commit();
					}
				}
				if (bitmap == null) {
					AdUtils.logInfo("CREATE_BITMAP_FAILED");
					bitmap = null;
				} else if (fitScreen) {
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					float scaleX = (float) screenWidth / width;
					// The target height leaves out a quarter of the screen width; both factors
					// collapse to the larger one, giving a uniform cover scale. For a 1080x1920
					// screen and a 540x960 image: scaleX is 2.0, scaleY is 1650/960 ≈ 1.72, so
					// both become 2.0 and the result is 1080x1920.
					float scaleY = (float) (screenHeight - screenWidth / 4) / height;
					if (scaleY > scaleX) {
						scaleX = width * scaleY / width;
					} else {
						scaleY = height * scaleX / height;
					}
					Matrix matrix = new Matrix();
					matrix.reset();
					matrix.postScale(scaleX, scaleY);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	// 判断广告是否准备完毕
	@Override
	protected final boolean prepareDisplay(Object content) {
		// The content argument is not read; readiness is judged from adInfo alone.
		boolean result = true;

		// Material type 2 is ready when it has a background image; if it has none, it falls
		// through and, like every other type, needs a non-blank image URL.
		switch (adInfo.getMediaType()) {
		case 2:
			if (!(adInfo.getAdCoverUrl() == null || adInfo.getAdCoverUrl().trim()
					.equals(""))) {
				break;
			}
		default:
			if (adInfo.getAdImagePath() == null || adInfo.getAdImagePath().trim()
					.equals("")) {
				result = false;
			}
			break;
		}

		return result;
	}

	@Override
	protected final void handleMessage(Message msg) {
		// Message 0 starts material loading: types 2, 4 and 5 go to LoadTask on the executor, and
		// any other type is reported as failure code 1.
		switch (msg.what) {
			case 0:
				// 根据素材类型加载素材
					switch (adInfo.getMediaType()) {
						case 2:
						case 4:
						case 5:
							executor.execute(new LoadTask(this.adInfo.getAdId()));
							break;
		
						default:
							Message m = new Message();
							m.what = -1;
							m.obj = this;
							m.arg1 = 1;
							handler.sendMessage(m);
							break;
					}
					break;
	
				case 1:
					// The finally block always posts failure code 3, whatever msg.obj holds.
					try {
						if(msg.obj == null) msg.obj = "";
					} catch (Exception e) {
					}  finally {
						Message m = new Message();
						m.what = -1;
						m.obj = this;
						m.arg1 = 3;
						handler.sendMessage(m);
					}
					break;

				default:
					break;
		}
	}

	@Override
	protected final void handleClick(MotionEvent event, int x, int y, String param) {
		// Reports the click and opens the target before telling the listener.
		recordTouch(event, x, y, this.requestInfo, this.adInfo, this.adConfig);

		launchTarget(this.getContext(), this.adInfo, param);

		if (this.callback != null)
			this.callback.onAdClicked(this);

		// Click action 2 keeps the ad up. Any other action cancels pending messages 0, 1, 3 and 2,
		// which stops the skip reveal and the timed close.
		if (this.adInfo.getClickType().intValue() == 2) {
			// 通过广告点进后，不关闭广告
		}
		else {
			handler.removeMessages(0);
			handler.removeMessages(1);
			handler.removeMessages(3);
			handler.removeMessages(2);
		}
	}

	@Override
	public final void openUrl(String encodedUrl) {
		openTarget(encodedUrl, adInfo, this.requestInfo, this.adConfig);
	}

	@Override
	public final WebResourceResponse shouldInterceptRequest(String url) {
		return buildResponse(url,
				adInfo, requestInfo);
	}

	@Override
	public final void reportClick(int code) {
		report(adInfo, requestInfo.getAppId(), 2);
	}

	@Override
	public final void openLink(String url) {
		openTarget(url, adInfo, this.requestInfo, this.adConfig);
	}

	@Override
	public final void dial(String url) {
		// ACTION_DIAL only opens the dialer with the number filled in; it places no call.
		Intent dialIntent = new Intent();
		dialIntent.setAction(Intent.ACTION_DIAL);

		Uri dialUri = Uri.parse(url);
		dialIntent.setData(dialUri);

		getContext().startActivity(dialIntent);
	}

	@Override
	public final void handleUrl(String url) {
		if (url.startsWith("mraid://"))
			openMraid(url, this);
		else if (adInfo.getUrlOpenFlag().intValue() > 0)
			openTarget(url,
					adInfo, this.requestInfo, this.adConfig);
	}

	@Override
	public final void installApp(String url) {
		AdUtils.installPackage(getContext(), url);
	}

	// 手动制动关闭广告
	public final void onUserClose() {
		try {
			// Posts message 6, so the web view teardown and onAdClosedByUser run on the main
			// thread.
			Message msg = new Message();
			msg.what = 6;
			msg.obj = this;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void logEmpty() {
	}

	@Override
	protected final boolean prepareAssets(Object assets) {
		// Returns false only when no ad is given; a failed download still returns true and leaves
		// the matching path as returned by downloadFile.
		AdInfo ad = (AdInfo) assets;
		
		if(ad == null) return false;
		// The answer's ad becomes this controller's before prepareDisplay judges it.
		adInfo = ad;
		
		if(!TextUtils.isEmpty(ad.getAdLogoUrl())) {
			logoPath = (String) AdUtils.resolveAsset(getContext(),
					ad.getAdLogoUrl(), 1);
		}
		
		if(!TextUtils.isEmpty(ad.getAdIconUrl())) {
			imagePath = (String) AdUtils.resolveAsset(getContext(),
					ad.getAdIconUrl(), 1);
		}
		
		return true;
	}

	/**
	 * 广告界面消息处理，运行在主线程
	 */
	static final class TouchEventSource extends Handler {
		/**
		 * A soft reference to the controller. Every handler path rebuilds it from msg.obj if it
		 * was cleared, so messages are posted with the controller in obj.
		 */
		private SoftReference hostRef = null;
		private boolean closed = false;

		public TouchEventSource(TouchController controller) {
			// Bound to the main looper, so messages posted from LoadTask on the executor are
			// handled on the UI thread.
			super(Looper.getMainLooper());

			hostRef = new SoftReference(controller);
		}

		private View findAdView(int viewId, Message msg) {
			try {
				// If the reference was cleared and msg.obj holds no controller, the cast or lookup
				// throws and the method returns null.
				if (hostRef.get() == null)
					hostRef = new SoftReference((TouchController) msg.obj);

				return ((TouchController) hostRef
						.get()).parentLayout
						.findViewById(viewId);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		// 构建广告布局
		private void renderAd(String title, int presetBmpWidth,
				int presetBmpHeight, Message msg) {
			// A non-empty title selects the layout variant with a title
			// bar when resolveLayout is called.
			try {
				if (hostRef.get() == null)
					hostRef = new SoftReference((TouchController) msg.obj);

				final TouchController controller = (TouchController) hostRef
						.get();

				// Binding has to come before build so the new views are attached to the current ad
				// and request.
				controller.layoutBuilder.bind(controller.adInfo,
						controller.requestInfo, controller);

				// The logo flag is true only when logo mode is 1 and a logo URL or resource was
				// set through setLogo.
				controller.layoutBuilder.build(
						controller.parentLayout,
						controller.getContext(),
						controller.resolveLayout(
								controller.adInfo.getAdStyle(),
								presetBmpHeight,
								title.length() > 0 ? 1 : 0),
						presetBmpWidth,
						presetBmpHeight,
						controller.notifyType,
						controller.adInfo.getLogoMode() == 1 ? (controller.logoUrl != null) || (controller.logoRes != 0) : false,
						controller.adInfo.getMediaType(),
						controller.logoPath,
						controller.imagePath,
						controller,
						controller);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void updateTitle(String title, Message msg) {
			// Runs after every render. It styles the title bar, applies the logo and then
			// schedules message 3 after the ad's delay time.
			try {
				if (hostRef.get() == null)
					hostRef = new SoftReference((TouchController) msg.obj);

				final TouchController controller = (TouchController) hostRef
						.get();

				// View 70005 is the title text and 70006 is the title bar behind it.
				TextView tv = (TextView) controller.parentLayout.findViewById(70005);
				try {
					if (hostRef.get() == null)
						hostRef = new SoftReference((TouchController) msg.obj);

					final TouchController controller2 = (TouchController) hostRef
							.get();

					// A blank title, or a text view that is missing or hidden, leads to the else
					// branch below, which only toggles the bar's visibility.
					if (tv != null && tv.isShown() && title != null
							&& title.trim().length() > 0) {
						tv.setText(title);

						// Custom colors are used only when both color strings are non-empty; a
						// parse failure leaves whatever part was already applied.
						if (controller2.adInfo.getTitleColor() != null
								&& controller2.adInfo.getAdBrand() != null
								&& controller2.adInfo.getAdBrand().length() != 0
								&& controller2.adInfo.getTitleColor().length() != 0) {
							try {
								tv.setTextColor(Color.parseColor(controller2.adInfo
										.getTitleColor()));
								
								if(controller2.parentLayout.findViewById(70006) != null)
									controller2.parentLayout
										.findViewById(70006)
										.setBackgroundColor(
											Color.parseColor(controller2.adInfo
													.getAdBrand()));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						else {
							if(controller2.parentLayout.findViewById(70006) != null)
								controller2.parentLayout
									.findViewById(70006)
									.setBackgroundColor(
											Color.parseColor("#dadada"));
							tv.setTextColor(Color.BLACK);
						}
					}
					else {
						// The bar is hidden when the ad has no title at all.
						if(controller2.parentLayout.findViewById(70006) != null) {
							if(TextUtils.isEmpty(controller2.adInfo.getAdTitle()))
								controller2.parentLayout.findViewById(70006).setVisibility(View.GONE);
							else
								controller2.parentLayout.findViewById(70006).setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (hostRef.get() == null)
						hostRef = new SoftReference((TouchController) msg.obj);

					final TouchController controller2 = (TouchController) hostRef
							.get();

					// Logo mode 2 hides view 70004 whenever a logo is set; other modes put the
					// stored logo into view 70002, with the resource taking priority over the URL.
					if (controller2.adInfo.getLogoMode() == 2) {
						if(controller2.parentLayout
								.findViewById(70004) != null && (controller2.logoUrl != null || controller2.logoRes != 0))
							controller2.parentLayout
								.findViewById(70004)
								.setVisibility(View.GONE);
					}
					else {
						if(controller2.parentLayout
								.findViewById(70002) != null && (controller2.logoUrl != null || controller2.logoRes != 0)) {
							if (controller2.logoRes != 0)
								((TouchController) hostRef
										.get()).setLogo(controller2.logoRes);
							else
								((TouchController) hostRef
										.get()).setLogo(controller2.logoUrl);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Cancels the constructor's default 3 s timer and any pending close, so the close
				// schedule restarts from this render.
				removeMessages(3);
				removeMessages(2);
				// 启动跳过按钮显示线程
				Message m = new Message();
				m.what = 3;
				m.arg1 = controller.notifyType;
				// arg1 carries notifyType into message 3 and from there into message 8, which
				// reveals the skip button only for types 1 and 2. For example, a delay time of 2
				// fires message 3 after 2000 ms.
				sendMessageDelayed(m, controller.adInfo.getSkipDelay()
						.intValue() * 1000L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void showSkipButton(Message msg) {
			try {
				if (hostRef.get() == null)
					hostRef = new SoftReference((TouchController) msg.obj);

				final TouchController controller = (TouchController) hostRef
						.get();

				// The countdown runs over the delay and show time together; for a delay of 2 and a
				// show time of 5 it starts at 7.
				int showTime = controller.adInfo.getSkipDelay() + controller.adInfo.getPlayTime();
				// Types 1 to 3 start the skip-button handling through message 5; other types get
				// no countdown.
				switch (controller.notifyType) {
					case 1:
					case 2:
					case 3:
						// 启动跳过按钮显示线程
						Message m = new Message();
						m.what = 5;
						m.arg1 = showTime;
						m.arg2 = controller.notifyType;
						sendMessage(m);
						break;
					default:
						break;
				}
	
					// 设置跳过按钮背景
					TextView tv = (TextView) controller.parentLayout
							.findViewById(70008);
					if (null != tv) {
						int[] screenSize = AdUtils.getScreenSize(tv.getContext(), true);
						int textColor = Color.parseColor("#bb404040");
	
						// Every corner uses the screen width divided by 36 in integer math; on a
						// 1080-px screen that is 30 px.
						float[] outerR = new float[] {
								screenSize[0] / 36,
								screenSize[0] / 36, screenSize[0] / 36, screenSize[0] / 36,
								screenSize[0] / 36, screenSize[0] / 36,
								screenSize[0] / 36, screenSize[0] / 36 };
	
						GradientDrawable drawable = new GradientDrawable();
						drawable.setColor(textColor);
						drawable.setCornerRadii(outerR);
						tv.setBackgroundDrawable(drawable);
					}
	
				if (null != controller.callback)
					controller.callback.onReceivedAd(controller);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 统计广告展现次数
		private void notifyDisplayed(Message msg) {
			try {
				if (hostRef.get() == null)
					hostRef = new SoftReference((TouchController) msg.obj);

				final TouchController controller = (TouchController) hostRef
						.get();

				// Tells the listener first and then reports the display; message 1, 3, 4 or 7
				// decides when this runs.
				if (null != controller.callback)
					controller.callback.onDisplayed(controller);

				controller.checkReady(controller.adInfo,
						controller.adConfig,
						controller.requestInfo);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The controller is resolved once for the cases that use it directly; the cases with
			// their own try blocks look it up again.
			if (hostRef.get() == null)
				hostRef = new SoftReference((TouchController) msg.obj);

			final TouchController controller = (TouchController) hostRef
					.get();

			switch (msg.what) {
			// Message 3 is scheduled with arg1 left at 0, so it starts the close timer without
			// showing the skip button.
			case 0:
				// 启动跳过按钮显示线程
				Message m = new Message();
				m.what = 3;
				m.arg2 = -1;
				sendMessageDelayed(m, 3000L);
				break;

			// Cancels the skip reveal and the close timer, then reports "failed" followed by arg1.
			// For example, a load failure with arg1 2 is reported as "failed2".
			case -1:
				removeMessages(3);
				removeMessages(2);

				String errorMsg = "failed" + msg.arg1;

				try {
					if (hostRef.get() == null)
						hostRef = new SoftReference((TouchController) msg.obj);

					final TouchController controller2 = (TouchController) hostRef
							.get();

					if (controller2.callback != null)
						controller2.callback.onConnectFailed(controller2,
								errorMsg);

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			// Once message 2 has set closed, later image renders are dropped.
			case 1:
				if(closed) break;
				
				// Reads the bitmap that LoadTask stored under the ad id; when it is missing,
				// nothing renders and only updateTitle runs, with a null title.
				Bitmap bitmap = (Bitmap) controller.bitmapCache
						.get(controller.adInfo.getAdId());

				String title = null;
				if (bitmap != null) {
					title = controller.adInfo.getAdTitle();

					renderAd(title, bitmap.getWidth(),
							bitmap.getHeight(), msg);

					ImageView backgroundView = (ImageView) findAdView(70010,
							msg);
					ImageView imageView = (ImageView) findAdView(70001,
							msg);

					// Material type 2 puts the image as the background of view 70010; other types
					// put it into view 70001.
					if (controller.adInfo.getMediaType() == 2) {
						if (backgroundView != null) {
							backgroundView
									.setBackgroundDrawable(new BitmapDrawable(
											controller.getResources(),
											bitmap));
						}
					}
					else {
						if (imageView != null)
							imageView.setImageBitmap(bitmap);
					}

					showSkipButton(msg);

					// 筛选CPM请求
					if (adMode != AdMode.CPM) {
						// In modes other than CPM, a display is counted right at render, but only
						// if one of the ad views is actually on screen.
						if ((imageView != null && imageView.isShown()) ||
							(backgroundView != null && backgroundView.isShown()) ||
							(findAdView(70007, msg) != null && findAdView(70007, msg).isShown())) {
							notifyDisplayed(msg);
						}
					}

				}

				updateTitle(title, msg);
				break;

			// Sets the closed flag so that late render messages do nothing, then calls onAdClose
			// and drops the content and listener references.
			case 2:
				closed = true;
				
				// 停止跳过按钮定时
				removeMessages(3);
				
				try {
					if (hostRef.get() == null)
						hostRef = new SoftReference((TouchController) msg.obj);

					final TouchController controller2 = (TouchController) hostRef
							.get();

					if (null != controller2.callback)
						controller2.callback.onAdClose(controller2);

					controller2.adContent = null;
					controller2.callback = null;

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 5: {
				// 跳过按钮倒计时
				TextView tv = (TextView) findAdView(
						70008, msg);
				// arg2 is the notify type copied in showSkipButton, and arg1 is the number of
				// seconds left.
				switch (msg.arg2) {
					case 1:
						// Re-posts itself each second with one second less; for a start of 7 the
						// label goes from "7s" down to "1s", and at 0 the chain stops.
						if (msg.arg1 > 0) {
							if (tv != null) {
								tv.setText(msg.arg1 + "s 跳过");
							}

							m = new Message();
							m.what = 5;
							m.arg1 = msg.arg1 - 1;
							m.arg2 = 1;
							sendMessageDelayed(m, 1000);
						}
						break;
						case 2:
							if (tv != null) {
								tv.setText("跳过");
							}
							break;
							// Type 3 draws nothing itself; it hands container 70009 and both
							// timings to the listener.
							case 3:
								try {
									if (hostRef.get() == null)
										hostRef = new SoftReference((TouchController) msg.obj);
									
									final TouchController controller2 = (TouchController) hostRef
											.get();
									
									if (controller2.callback != null)
										controller2.callback
										.onAdNotifyCustomCallback(
												(RelativeLayout) controller2.parentLayout
												.findViewById(70009),
												controller2.adInfo.getSkipDelay(),
												controller2.adInfo.getPlayTime());
									
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
					default:
						break;
				}
				break;
			}

			// Message 3 becomes message 8, which is sent only when the delay is 0 or the show time
			// is non-zero; message 8 reveals the skip button.
			case 3:
				try {
					m = new Message();
					m.copyFrom(msg);
					m.what = 8;

					if (controller.adInfo != null && (controller.adInfo
							.getSkipDelay() == 0 || controller.adInfo.getPlayTime() != 0))
						sendMessage(m);
	
					// Schedules the automatic close message 2 after the show time in seconds; with
					// no ad info it closes after 1 ms.
					// 展示时间结束后关闭广告
					sendEmptyMessageDelayed(
							2,
							controller.adInfo == null ? 1L
									: controller.adInfo.getPlayTime() * 1000L);
	
					// 筛选CPM请求
					if (adMode == AdMode.CPM) {
						// In CPM mode, the display is counted here, after the delay, instead of at
						// render.
						if((findAdView(70001, msg) != null && findAdView(70001, msg)
								.isShown()) || (findAdView(70010, msg) != null && findAdView(70010, msg)
										.isShown()) || (findAdView(70007, msg) != null && findAdView(70007, msg)
												.isShown()))
							notifyDisplayed(msg);
					}
				} catch (Exception e) {
				}
				break;

			// Renders HTML material at full screen width, with the height kept to the material's
			// aspect ratio.
			case 4:
				if(closed) break;
	
				String adTitle = controller.adInfo.getAdTitle();
	
				// Integer math; for example, a 640x100 material on a 1080-px screen gives a height
				// of 1080*100/640 = 168.
				renderAd(adTitle, controller.screenWidth,
						(controller.screenWidth) * controller.adInfo.getImageHeight()
								/ controller.adInfo.getImageWidth(), msg);
	
				WebView webView = (WebView) findAdView(70007, msg);
				AdStore adStore = (AdStore) findAdView(20007,
						msg);
	
				// The AdStore at 20007 is set up only when web view 70007 exists, so both are
				// expected to be present together in the rendered layout.
				if (webView != null) {
					adStore.bindAd(controller.getContext(),
							controller.adInfo);
	
					adStore.setEventListener(new ControllerTouchRecorder(this, controller.getContext(),
							controller.adInfo,
							controller.adConfig,
							controller.requestInfo, controller));
	
					if (controller.adInfo.getAdTemplate()
							.startsWith("http://")
							|| controller.adInfo
									.getAdTemplate().startsWith("https://"))
						webView.loadUrl(controller.adInfo.getAdTemplate());
					else
						webView.loadDataWithBaseURL(null,
								controller.adInfo.getAdTemplate(), "text/html",
								"UTF-8", null);
	
					showSkipButton(msg);

					if (adMode != AdMode.CPM) {
						if (findAdView(70007, msg) != null
								&& findAdView(70007, msg).isShown())
							notifyDisplayed(msg);
					}
				}
	
				updateTitle(adTitle, msg);
				break;

			// A user close: the web view is paused through reflection, detached and destroyed, the
			// skip and close timers are cancelled, and onAdClosedByUser is called.
			case 6:
				try {
					if (hostRef.get() == null)
						hostRef = new SoftReference((TouchController) msg.obj);
					
					final TouchController controller2 = (TouchController) hostRef
							.get();
					
					// 移除webView,消除内存泄露
					WebView browser = (WebView) controller2.parentLayout
							.findViewById(70007);
					if (browser != null) {
						try {
							browser.getClass()
									.getMethod("onPause")
									.invoke(browser, (Object[]) null);
							((ViewGroup) browser.getParent()).removeView(browser);
							browser.removeAllViews();
							browser.destroy();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					removeMessages(3);
					removeMessages(2);
					
					if (null != controller2.callback)
						controller2.callback.onAdClosedByUser(controller2);
	
					controller2.adContent = null;
					controller2.callback = null;
	
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 7:
				notifyDisplayed(msg);
				break;
				// Only notify types 2 and 1 reveal the skip button, and the controller becomes its
				// touch listener so the tap reaches onTouch.
				case 8: {
					TextView tv = (TextView) findAdView(70008,
							msg);
					if ((msg.arg1 == 2 || msg.arg1 == 1) && tv != null) {
						tv.setOnTouchListener((View.OnTouchListener) hostRef.get());
						tv.setVisibility(View.VISIBLE);
					}
					break;
				}

			default:
				break;
			}
		}
	}

	// Layout 2 puts a title bar under an ad that leaves room for it; style "full" never has one.
	private int resolveLayout(String style, int height, int hasTitle) {
		return hasTitle == 1 && !"full".equals(style) && height < screenHeight ? 2 : 1;
	}

	public final RelativeLayout getParentLayout() {
		return parentLayout;
	}

	// 加载显示线程
	final class LoadTask implements Runnable {
		/**
		 * Runs on the executor. It loads the material, stores the real size in the controller,
		 * request and ad info, converts the click area and then posts message 4, 1 or -1.
		 */
		private TouchController host = TouchController.this;
		private String adId = null;

		public LoadTask(String adId) {
			this.adId = adId;
		}

		@Override
		public final void run() {
			// Material type 4 is HTML and only needs its size computed here; every other type
			// loads a bitmap.
			switch (host.adInfo.getMediaType()) {
					case 4:
						String srcHtml = host.adInfo.getAdTemplate();
						Message m = new Message();

						if (srcHtml != null && srcHtml.length() > 0) {
							Rect src = null;

							// 初始化clickArea
							try {
								// adWidth ends up as material width times
								// scale and adHeight as material height times scale. For a 640x100
								// material at scale 1.5 that is 960x150.
								Double scaledHeight = host.adInfo.getImageHeight() * host.scale;
								Double scaledWidth = host.adInfo.getImageWidth() * host.scale;

								// 更新动态adWidth、adHeight
								host.adWidth = scaledWidth.intValue();
								host.adHeight = scaledHeight.intValue();

								host.adInfo.setAdWidth(scaledWidth.intValue());
								host.adInfo.setAdHeight(scaledHeight.intValue());

								src = new Rect(0, 0, scaledWidth.intValue(),
										scaledHeight.intValue());

								// With no click area in the ad, the click area keeps its previous
								// value; it starts as null and scaleRect then returns null.
								if (host.adInfo.getClickArea() != null) {
									// 组织调整图片映射点击坐标
									String[] xys = host.adInfo.getClickArea().replace("(", "").replace(")",
											"").split(",");

									// A malformed list throws on parsing and resets the click area
									// to null; a list with other than four parts leaves it
									// unchanged.
									if (xys.length == 4) {
										// 坐标格式为"(x1,y1,x2,y2)"
										host.clickArea = AdUtils.createRect(Integer
												.valueOf(xys[0].trim())
												.intValue(), Integer.valueOf(
												xys[1].trim()).intValue(),
												Integer.valueOf(
														xys[2].trim()).intValue(),
														Integer.valueOf(
																xys[3].trim()).intValue());
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								host.clickArea = null;
							}

							// 用于适配当前屏幕的点击区域
							host.clickArea = scaleRect(src, host.clickArea);

							// Message 4 renders the HTML on the UI thread; empty HTML content
							// posts -1 instead, with arg1 left at 0.
							m.what = 4;
							m.obj = host;

							if (host.handler != null) host.handler.sendMessage(m);
						}
						else {
							m.what = -1;
							m.obj = host;

							if (host.handler != null) host.handler.sendMessage(m);
						}
						break;
					default:
						// 类型2使用背景图且不按屏幕缩放，其余类型按屏幕缩放
						boolean fitScreen = host.adInfo.getMediaType() != 2;
						// The screen size is needed for the fixed background box of type 2.
						int[] screenSize = AdUtils.getScreenSize(host.getContext(), true);

						Rect src = new Rect();
						m = new Message();
						Bitmap bmp;
						// The resource base is prepended to the image URL for scaled types and to
						// the background image for type 2.
						String adImagePath = host.adInfo.getAdBaseUrl() + 
								(fitScreen ? host.adInfo.getAdImagePath() :
									host.adInfo.getAdCoverUrl());
						bmp = adImagePath != null ? host.loadBitmap(adImagePath, fitScreen) : null;

						// Stored under the ad id passed to LoadTask, which message 1 reads back
						// through adInfo.getAdId().
						if (bmp != null) {
							// 缓存图片
							host.bitmapCache.put(adId, bmp);
	
							// 恢复图片信息到src
							if (fitScreen)
								src = new Rect(0, 0,
										bmp.getWidth(),
										bmp.getHeight());
							else {
								// Type 2 uses a box as wide as the screen and 5/6 of it tall; on a
								// 1080-px screen that is 1080x900, and the request and ad info
								// report the same size below.
								src = new Rect(0, 0, screenSize[0], screenSize[0] * 5 / 6);
							}
	
							// 更新动态adWidth、adHeight
							host.adWidth = bmp.getWidth();
							host.adHeight = bmp.getHeight();
	
							// Scaled images report their actual bitmap size, so the click area and
							// the reported size match what is drawn.
							if (fitScreen) {
								host.requestInfo.setAdWidth(host.adWidth);
								host.requestInfo.setAdHeight(host.adHeight);
	
								host.adInfo.setAdWidth(host.adWidth);
								host.adInfo.setAdHeight(host.adHeight);
							}
							else {
								host.requestInfo.setAdWidth(screenSize[0]);
								host.requestInfo.setAdHeight(screenSize[0] * 5 / 6);
	
								host.adInfo
								.setAdWidth(screenSize[0]);
								host.adInfo.setAdHeight(screenSize[0] * 5 / 6);
							}
	
							try {
								if (host.adInfo.getClickArea() != null) {
									// 组织调整图片映射点击坐标
									String[] xys = host.adInfo.getClickArea().replace("(", "").replace(")",
											"").split(",");
	
									if (xys.length == 4) {
										// 坐标格式为"(x1,y1,x2,y2)"
										host.clickArea = AdUtils.createRect(Integer
												.valueOf(xys[0].trim())
												.intValue(), Integer.valueOf(
												xys[1].trim()).intValue(),
												Integer.valueOf(
														xys[2].trim()).intValue(),
														Integer.valueOf(
																xys[3].trim()).intValue());
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								host.clickArea = null;
							}
	
							// 用于适配当前屏幕的点击区域
							host.clickArea = scaleRect(src, host.clickArea);
	
							// The bitmap is already in the cache, so message 1 can render it; a
							// failed load posts failure code 2 instead.
							m.what = 1;
							m.obj = host;
							if (host.handler != null) host.handler.sendMessage(m);
						}
						else {
							m.what = -1;
							m.obj = host;
							m.arg1 = 2;
	
							if (host.handler != null) host.handler.sendMessage(m);
						}
						break;
			}
		}
	}

	// 图片缓存
	private LruCache bitmapCache = null;

	public final void setLogo(int logoRes) {
		// Zero is ignored, so a logo resource can't be cleared this way; the value is stored even
		// if the logo view doesn't exist yet, and updateTitle applies it later.
		if (logoRes != 0) {
			this.logoRes = logoRes;
			if (getLogoView() != null) {
				getLogoView().setImageResource(logoRes);
			}
		}
	}

	public final void setLogo(String logoUrl) {
		// The URL is stored for later renders; it is applied now only if logo view 70002 exists.
		if (logoUrl != null) {
			this.logoUrl = logoUrl;
			if (logoUrl != null) {
				try {
					if (getLogoView() != null) {
						getLogoView().setImageURI(Uri.parse(logoUrl));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public final void setSpreadNotifyType(int notifyType) {
		// Must be set before the ad renders: updateTitle, showSkipButton and renderAd read it at
		// that point.
		this.notifyType = notifyType;
	}

	// 销毁视图管理器，清除所有缓存
	public final void destroy() {
		// Any failure part-way, for example when bitmapCache is null after the early return in the
		// constructor, skips the remaining steps.
		try {
			parentLayout.removeAllViews();
			layoutBuilder.removeAllViews();

			parentLayout = null;
			layoutBuilder = null;

			bitmapCache.evictAll();
			
			// Clearing everything before nulling the handler drops pending timers such as the
			// close (2) and countdown (5) messages, so none of them fire on the removed layout.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setBackgroundDrawable(Drawable drawable) {
		if (parentLayout != null)
			parentLayout.setBackgroundDrawable(drawable);
	}

	@Override
	public void setBackgroundColor(int color) {
		// Goes through the override above, so the color lands on parentLayout and is ignored once
		// destroy has cleared it.
		setBackgroundDrawable(new ColorDrawable(color));
	}

	/**
	 * 按千分比将点击区域换算到实际尺寸
	 * @param srcRect 宽高
	 * @param xyRect 千分比坐标
	 */
	private static Rect scaleRect(Rect srcRect, Rect xyRect) {
		// Returns null when either rect is missing, which leaves the controller with no click
		// area.
		if (srcRect == null || xyRect == null)
			return null;

		// Coordinates are in thousandths of the size. For a 960x150 source and (100,200,900,800)
		// the result is (96,30,864,120).
		int left = xyRect.left * srcRect.right / 1000;
		int top = xyRect.top * srcRect.bottom / 1000;
		int right = xyRect.right * srcRect.right / 1000;
		int bottom = xyRect.bottom * srcRect.bottom / 1000;

		return new Rect(left, top, right, bottom);
	}

	private ImageView getLogoView() {
		// Id 70002 is the logo image view created by the layout builder.
		return (ImageView) parentLayout.findViewById(70002);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true for DOWN is what makes the matching UP arrive here.
		switch(event.getAction()) {
			// The down position is stored in the ad info, next to the up position, for click
			// reporting.
			case MotionEvent.ACTION_DOWN:
				adInfo.setDownX((int) event.getX());
				adInfo.setDownY((int) event.getY());
				break;
			case MotionEvent.ACTION_UP:
				switch (v.getId()) {
					// Id 70008 is the skip button; tapping it closes the ad the same way
					// onUserClose does.
					case 70008:
						// 点击跳过按钮关闭广告
						Message msg = new Message();
						msg.what = 6;
						msg.obj = this;

						handler.sendMessage(msg);
						break;
					default:
						adInfo.setUpX((int) event.getX());
						adInfo.setUpY((int) event.getY());

						// The title bar (70006) and view 20005 count as hits anywhere, but only
						// when a click area exists.
						if (clickArea != null) {
							if (clickArea.contains((int) event.getX(),
									(int) event.getY())
									|| v.getId() == 70006 || v.getId() == 20005) {
								if (isClickable(adInfo)) {
									// A tap on the title bar is sent with coordinates (-999, -999)
									// and a click area of full width by a quarter of the height.
									// For a 1080x1920 ad that is 1080x480.
									if (v.getId() == 70006) {
										// 点击标题栏时重置点击坐标
										event.setLocation(-999, -999);
										adInfo
										.setClickAreaWidth(adInfo.getAdWidth());
										adInfo.setClickAreaHeight(adInfo.getCloseDelay()
												.intValue() / 4);
									}
									
									// Click type 1 opens the ad directly; any other type goes
									// through onAdTouched, which reports the click and may cancel
									// the timers.
									if (adConfig.getPageSize() == 1)
										launchTargetDirectly(
												getContext(),
												adInfo, null, true);
									else
										handleClick(event, adInfo.getUpX(),
												adInfo.getUpY(), null);
								}
							}
						}
						break;
				}
				// 抬起事件不消费
				return false;
		}
		
		// Move, cancel and other actions are consumed so the gesture stays with this view.
		return true;
	}
}
