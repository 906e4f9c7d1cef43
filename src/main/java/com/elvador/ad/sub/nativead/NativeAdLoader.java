/*
 * Requests native ads from a server and hands them to a NativeAdListener on the main thread.
 * loadAds gathers device and app details into a query string and runs a RequestTask on a
 * one-thread scheduler. The task posts one result message to AdResultHandler, which calls the
 * listener. A successful response is parsed by parseAdList and parseNativeAd into AdInfo objects
 * kept in adsList. reportClick and reportImpression later search that list by ad ID to send report
 * requests, some of them delayed. Before adsList has been set, both report methods only log.
 */
package com.elvador.ad.sub.nativead;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.elvador.ad.sub.AdManager;
import com.elvador.ad.sub.listener.NativeAdListener;
import com.elvador.ad.sub.util.AdUtils;
import com.elvador.ad.sub.util.HashUtil;
import com.elvador.ad.sub.util.HttpRequest;
import com.elvador.ad.sub.obj.AdInfo;
import com.elvador.ad.sub.obj.NativeAdBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A loader holds one ad list at a time, and each successful response replaces it. Reports can
 * therefore only match ads from the latest successful load.
 */
public class NativeAdLoader {
	private Context context;
	private String appId = "";
	private String posId = "";
	private int adCount = 3;
	private int pageType = 0;
	private static int idCounter = 0;
	/**
	 * Holds the AdInfo objects from the latest successful response. It is written on the scheduler
	 * thread in RequestTask.run and read by the report methods on the caller's thread.
	 */
	private List adsList;
	private NativeAdListener listener;
	/**
	 * Package-private so that DownloadStatusReceiver can post to it. It is bound to the main
	 * looper in the constructor.
	 */
	AdResultHandler resultHandler;
	private HashMap params;
	/**
	 * A single worker runs both the ad request and the report requests, so they run one at a time
	 * in submission order.
	 */
	private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	private String userAgent = "";
	/**
	 * Created and registered lazily, at the first click on an ad with action type 2, and at most
	 * once per loader.
	 */
	private DownloadStatusReceiver downloadStatusReceiver;

	/**
	 * The context must be an Activity, because loadAds casts it to read the display metrics.
	 */
	public NativeAdLoader(Context context, String appId, String posId,
			NativeAdListener listener) {
		this.context = context;
		this.appId = appId;
		this.posId = posId;
		// 6 is the native entry in the page-type list that loadAds sends as "st".
		this.pageType = 6;
		this.listener = listener;
		resultHandler = new AdResultHandler(this);
		// 获取系统默认的UA
		userAgent=AdUtils.getUserAgent(context);
		AdManager.init(context);
		// A loader is made for each request and has no end, so its pool's thread ends when idle.
		((ThreadPoolExecutor) scheduler).setKeepAliveTime(60, TimeUnit.SECONDS);
		((ThreadPoolExecutor) scheduler).allowCoreThreadTimeOut(true);
	}

	/**
	 * Builds the parameter map on the calling thread and then hands the network work to the
	 * scheduler. The result arrives later through the listener, not as a return value.
	 */
	public final void loadAds(int adsCount) {

        // A zero or negative count is raised to 1, so loadAds(0) asks for one ad.
        if (adsCount<=0){
        	adsCount = 1;
        }
        // 时间戳（秒）
        long timestamp = System.currentTimeMillis()/1000;

        // 获取屏幕参数
        DisplayMetrics dm = new DisplayMetrics();
        float density = 0;
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		int widthPixels = dm.widthPixels;
		int heightPixels = dm.heightPixels;
        HashMap hashMap = new HashMap<String, Object>();
        // 请求竟价广告个数
        hashMap.put("ac", adsCount);
        // 媒体编号
        hashMap.put("aid", appId);
        // 屏幕方向，0:横向，1:纵向
        hashMap.put("ro", 1);
        // 截屏，0：不接收，1：接受
        hashMap.put("sy", 0);
        // 页面类型，1:banner ,2:开屏(浮层),3:插屏(对联),4:信息流,5:视频(前贴片),6:原生,7:视频(后贴片),8:视频(暂停)
        hashMap.put("st", pageType);
        // 请求广告为banner时的尺寸
        hashMap.put("as", "");
        // 位置信息
        String[] location = AdUtils.getLocation(context);
        // Empty strings keep the lat and lon keys present when no location is available.
        if (location != null) {
            //用户的纬度信息
            hashMap.put("lat", location[0]);
            //用户的经度信息
            hashMap.put("lon", location[1]);
        } else {
            hashMap.put("lat", "");
            hashMap.put("lon", "");
        }
        // 应用版本号名称（code)
        hashMap.put("av", AdUtils.getAppVersion(context));
        // android版本号
        hashMap.put("ov", AdUtils.getOsVersion());
        // SDK版本号
        hashMap.put("sv", AdUtils.sdkVersion);
        // posId
        hashMap.put("posId", posId);
        // 设备型号
        hashMap.put("dt", AdUtils.getDeviceModel());
        // 设备品牌
        hashMap.put("db",AdUtils.getDeviceBrand());
        // 分辨率
        hashMap.put("re", widthPixels + "x" + heightPixels);
        // 密度
        hashMap.put("deny", density);
        // 设备IMEI
        hashMap.put("ud", AdUtils.getImei(context));
        // 联网状态,0:未知,1:wifi,2:5G,3:4G,4:3G,5:2G
        hashMap.put("nt", AdUtils.getNetworkType(context));
        // SD卡状态,0:非法,1:合法
        hashMap.put("se", AdUtils.getSdCardState(context));
        // 设备启动与时间参数: 设备启动与现在时间的时间间隔(毫秒)
        hashMap.put("du", 0);
        // 国别
        hashMap.put("gd", AdUtils.getCountry());
        // Android ID
        hashMap.put("andid", AdUtils.getAndroidId(context));
        // 设备用户代理
        hashMap.put("ua",userAgent);
        // 包名
        hashMap.put("bi", context.getPackageName());
        // Seconds since the epoch; the same value is also fed into the "to" digest.
        hashMap.put("ti", timestamp);
        hashMap.put("bty", AdManager.batteryLevel);
        // 校验值：包名 + 媒体编号 + 设备IMEI + 时间戳 + 盐值 的摘要
        hashMap.put("to",HashUtil.hash(hashMap.get("bi").toString() +
                        hashMap.get("aid").toString() + hashMap.get("ud").toString()+
                        hashMap.get("ti").toString() + "YOUR_SIGN_SALT"));
        // The "to" value hashes bi, aid, ud and ti in that order plus a constant suffix. Those
        // four keys must therefore be put before it, and changing their order changes the digest.
        params = hashMap;
        // buildQuery follows HashMap iteration order, so the parameter order in the query is not
        // the order in which the keys were put.
        scheduler.execute(new RequestTask(this.context, buildQuery(params),
                AdUtils.adRequestUrl));
	}
	/**
	 * Runs on the scheduler thread and sends exactly one message per run. It is either what 0 with
	 * the list of native ads or what 1 with an error string.
	 */
	final class RequestTask implements Runnable {
		private Context context;
		private String url;
		private String content;
        private String response;

		public RequestTask(Context context, String content, String url) {

			this.context = context;
			this.url = url;
			this.content = content;
		}

		public void run() {
            Message message= new Message();
            // Without a connection no request is made, and the listener gets "network is
            // unavaliable".
            if(!AdUtils.isConnectInternet(context)){
                //networkerror
                message.what = 1;
                message.obj = "network is unavaliable";
                resultHandler.sendMessage(message);
                return;
            }
            // A null response is reported as "connection_error".
            response = AdUtils.sendRequest(url,content);
            if (response!=null) {
               // A response the server marks as failed passes the server's own error message to
               // the listener.
               if(!AdManager.isSuccess(response)){
                   //request Failed
                   message.what = 1;
                   message.obj = AdManager.getErrorMessage(response);
                   resultHandler.sendMessage(message);
                  return;
               }else{

                   // adsList is replaced here even when the parse yields null or an empty list.
                   // Earlier ads can then no longer be found by the report methods.
                   adsList = parseAdList(AdManager.getAdsData(response));
                   if (adsList != null && !adsList.isEmpty()) {
                       // The listener receives the NativeAdBean of each AdInfo, in response order.
                       ArrayList nativeAdsList = new ArrayList();
                       for (int i = 0;i< adsList.size();i++){
                           nativeAdsList.add(((AdInfo)adsList.get(i)).getNativeAd());
                       }
                       message.what = 0;
                       message.obj = nativeAdsList;
                       resultHandler.sendMessage(message);
                       return;
                   } else {
                       //fetch zero ad
                       //return ad list is empty
                       message.what = 1;
                       // Both a null list and an empty list end as "no_fill".
                       message.obj = "no_fill";
                       resultHandler.sendMessage(message);
                       return;
                   }
               }


            } else {
                //networkerror
                message.what = 1;
                message.obj = "connection_error";
                resultHandler.sendMessage(message);
                return;
            }



		}
	}

	/**
	 * Returns null only for null input; otherwise it returns one AdInfo per array element. The try
	 * block wraps the whole loop, so a bad element stops parsing and the ads parsed so far are
	 * returned. For example, with three items where the second is malformed, only the first is
	 * returned.
	 */
	private ArrayList parseAdList(String jsonStr) {
		ArrayList adsList = null;
        if (jsonStr!=null){
            adsList = new ArrayList();
            try{
                JSONArray adArray = new JSONArray(jsonStr);
                for(int i = 0;i<adArray.length();i++){
                    JSONObject jsonItem = adArray.getJSONObject(i);
                    AdInfo adObj = new AdInfo();
                    // Each optString call with a null fallback leaves the field null when its key
                    // is absent.
                    adObj.setAdId(jsonItem.optString("aic",null));     // 广告ID
                    adObj.setAdInfo(jsonItem.optString("ai",null));        // 广告信息
                    JSONArray apiArray = jsonItem.optJSONArray("api");
                    // Only the first entry of "api" is kept as the picture URL.
                    if(apiArray!=null&&apiArray.length()>0){
                        adObj.setPicUrl(apiArray.getString(0));   // 流广告的图片地址
                    }
                    adObj.setLinkUrl(jsonItem.optString("al",null));        // 流广告的链接地址
                    adObj.setIconUrl(jsonItem.optString("abi",null));       // 流广告的图标地址
                    adObj.setButtonColor(jsonItem.optString("abc",null));       // 流广告的按钮颜色值
                    adObj.setButtonTextColor(jsonItem.optString("atc",null));       // 流广告的按钮内的文字颜色值
                    adObj.setButtonText(jsonItem.optString("ast",null));       // 流广告的按钮内的文字
                    adObj.setAdTitle(jsonItem.optString("ati",null));      // 流广告的标题
                    adObj.setAdType(jsonItem.optInt("at",0));         // 广告类型（1:banner,2:开屏,3:标准插屏,4:图文流信息,5:插屏，对联,6:原生,7:前贴片,8:后贴片,9:暂停）
                    adObj.setSplashImageUrl(jsonItem.optString("adi",null));     // 开屏广告的图片地址
                    adObj.setAdText(jsonItem.optString("ate",null));       // 开屏广告的图片文字
                    adObj.setSplashLinkUrl(jsonItem.optString("su",null));        // 开屏的广告跳转地址
                    adObj.setInterstitialImageUrl(jsonItem.optString("giu",null));       // 插屏的图片地址
                    adObj.setActionType(jsonItem.optInt("act",1));          // 广告点击类型（1:简单广告直接跳转，2：点击后下载应用,3:打电话，4:拉起地图）
                    adObj.setPackageName(jsonItem.optString("apn",null));       // 应用广告包名

                    adObj.setDownloadUrl(jsonItem.optString("adl",null));       // 应用广告下载地址
                    // 应用广告的开发者
                    adObj.setDeveloper(jsonItem.optString("dan",null));
                    // 应用广告下载体积（单位KB）
                    adObj.setDownloadSize(jsonItem.optString("dai",null));
                    // 应用广告的下载进度信息
                    adObj.setDownloadProgress(jsonItem.optString("dpn",null));
                    // 下载状态
                    adObj.setDownloadStatus(jsonItem.optInt("das",0));
                    // banner轮询时间
                    adObj.setRefreshTime(jsonItem.optInt("rlt",3));
                    // banner下载启动延时
                    adObj.setDownloadDelay(jsonItem.optInt("dlt",0));
                    // 页面显示上报地址
                    adObj.setDisplayReportUrl(jsonItem.optString("pta",null));
                    // 缓存期限
                    adObj.setCacheExpireTime(jsonItem.optLong("cet",0));
                    // 请求启动下载的SD卡最小空间 ，如果返回0，则表示不检查空间
                    adObj.setMinSdSpace(jsonItem.optInt("sdt",2));
                    // 流广告和开屏广告拉取失败后是否拉起浏览器地址进行下载，默认0 不拉起
                    adObj.setFallback(jsonItem.optString("fallback",null));
                    // 视频广告类型，1：mp4格式，2：flv格式,3: m3u8格式码率、分辨率，最大不可超过4
                    adObj.setVideoType(jsonItem.optInt("vat",0));
                    // The cnl value defaults to 2 when absent and is then forced into the range 0
                    // to 10. For example, 15 becomes 2 below.
                    try{
                        adObj.setCnl(jsonItem.optInt("cnl",2));
                    }catch(Exception e){
                        adObj.setCnl(2);
                    }
                    // 超出0~10范围时取默认值2
                    if(adObj.getCnl()>10 || adObj.getCnl() < 0){
                        adObj.setCnl(2);
                    }
                    // 流广告返回的第三方监测地址列表
                    JSONArray monitorArray = jsonItem.optJSONArray("mon");
                    // Each monitor entry overwrites the show and click URLs, so the last entry
                    // holding a key wins. For example, [{"s":a},{"s":b}] leaves the show URL as b.
                    if (monitorArray != null && monitorArray.length() > 0){
                        for (int j = 0;j<monitorArray.length();j++){
                            JSONObject monitorObj = monitorArray.getJSONObject(j);
                            if(monitorObj.has("s")) {
                                adObj.setShowMonitorUrl(monitorObj.optString("s",null));
                            }
                            if(monitorObj.has("c")) {
                                adObj.setClickMonitorUrl(monitorObj.optString("c",null));
                            }
                        }

                    }

                    String agentBaseUrl;
                    String picUrl;
                    // A trailing slash is removed before the paths are appended, so "base/" yields
                    // "base/agent/click". These are static AdUtils fields, so they affect every
                    // ad, not only this one.
                    if(adObj.getAgentBaseUrl() != null && !adObj.getAgentBaseUrl().equals("")) {
                        agentBaseUrl = adObj.getAgentBaseUrl();
                        if(agentBaseUrl.endsWith("/")) {
                            agentBaseUrl = agentBaseUrl.substring(0, agentBaseUrl.length() - 1);
                        }

                        AdUtils.clickAgentUrl = agentBaseUrl + "/agent/click";
                        AdUtils.displayAgentUrl = agentBaseUrl + "/agent/display";

                    }

                    // Quotes and square brackets are stripped from the picture URL. For example,
                    // the text ["x"] becomes x.
                    if(adObj.getPicUrl() != null && !adObj.getPicUrl().equals("")) {
                        picUrl = adObj.getPicUrl();
                        picUrl = picUrl.replace("\"", "");
                        picUrl = picUrl.replace("[", "");
                        picUrl = picUrl.replace("]", "");
                        adObj.setPicUrl(picUrl);
                    }
                    // 广告类型：0:普通广告1001:开屏天气广告
                    adObj.setExtType(jsonItem.optString("xs",null));
                    if(jsonItem.has("as")) {
                        String as = jsonItem.optString("as", null);
                        // Only a size of digits, then x, then digits is used, and the first number
                        // is the width. For example, "320x50" gives width 320 and height 50.
                        if(as.matches("(\\d)+x(\\d)+")) {

                            try {
                                int height = Integer.valueOf(as.split("x")[1]).intValue();
                                int width = Integer.valueOf(as.split("x")[0]).intValue();
                                adObj.setAdHeight(height);
                                adObj.setAdWidth(width);
                            } catch (Exception e) {
                                ;
                            }

                        }

                    }
                    // optString returns an empty string for a missing "native" key, and
                    // parseNativeAd then leaves adObj unchanged.
                    parseNativeAd(jsonItem.optString("native"),adObj);
                    if (jsonItem.has("adLogo"))
                        adObj.getNativeAd().setAdLogoFlag(jsonItem.optString("adLogo"));
                    if (jsonItem.has("adIcon"))
                        adObj.getNativeAd().setAdIconFlag(jsonItem.optString("adIcon"));
                    // Event speeds are handed to AdManager before event codes, and both receive
                    // the same AdInfo to fill.
                    JSONArray eventCodeArray = jsonItem.optJSONArray("ec");
                    JSONObject eventSpeedObj = jsonItem.optJSONObject("es");
                    AdManager.parseEventSpeed(eventSpeedObj,adObj);
                    AdManager.parseEventCodes(eventCodeArray,adObj);
                    adsList.add(adObj);
                }
            }catch(Exception e){
                e.printStackTrace();
            }

        }
		return adsList;
	}

	/**
	 * Fills a NativeAdBean from the native JSON text and attaches it to adObj. It attaches the
	 * bean only if no JSONException occurs, and returns the same adObj it was given.
	 */
	private static AdInfo parseNativeAd(String jsonStr,AdInfo adObj){
		if (!TextUtils.isEmpty(jsonStr)) {
			NativeAdBean nativeAd = new NativeAdBean();
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				// The bean carries the AdInfo's ID, which is the ID that reportClick and
				// reportImpression match against bidId.
				nativeAd.setAdId(adObj.getAdId());
				// icon object
				if(jsonObject.has("icon")) {
					// The icon is kept both as raw JSON text and split into url, height and width.
					// The logo below is handled the same way.
					String icon = jsonObject.optJSONObject("icon").toString();
					nativeAd.setIcon(icon);
					JSONObject iconJsonObject = new JSONObject(icon);
					if (iconJsonObject!=null&&iconJsonObject.length()>0){
						if(iconJsonObject.has("url")) {
							String url = iconJsonObject.optString("url",null);
							nativeAd.setIconUrl(url);
						}

						if(iconJsonObject.has("height")) {
							int h = iconJsonObject.optInt("height", 0);
							nativeAd.setIconHeight(h);
						}
						if(iconJsonObject.has("width")) {
							int w = iconJsonObject.optInt("width", 0);
							nativeAd.setIconWidth(w);
						}
					}
				}

				// logo object
				if(jsonObject.has("logo")) {
					String logo = jsonObject.optJSONObject("logo").toString();
					nativeAd.setLogo(logo);
					JSONObject logoJsonObject = new JSONObject(logo);
					if (logoJsonObject!=null&&logoJsonObject.length()>0){
						if(logoJsonObject.has("url")) {
							String url = logoJsonObject.optString("url",null);
							nativeAd.setLogoUrl(url);
						}

						if(logoJsonObject.has("height")) {
							int h = logoJsonObject.optInt("height", 0);
							nativeAd.setLogoHeight(h);
						}
						if(logoJsonObject.has("width")) {
							int w = logoJsonObject.optInt("width", 0);
							nativeAd.setLogoWidth(w);
						}
					}
				}

				// image object
				if(jsonObject.has("images")) {
					// Each image element overwrites url, height and width, so only the last
					// image's values remain. With two images, the second one's URL is kept.
					String images = jsonObject.optString("images").toString();
					nativeAd.setImages(images);
					JSONArray imagesJsonArray = new JSONArray(images);
					for (int i = 0; i<imagesJsonArray.length();i++){
						JSONObject imagesJsonObject = imagesJsonArray.getJSONObject(i);
						if (imagesJsonObject!=null&&imagesJsonObject.length()>0){
							if(imagesJsonObject.has("url")) {
								String url = imagesJsonObject.optString("url",null);
								nativeAd.setImageUrl(url);
							}

							if(imagesJsonObject.has("height")) {
								int h = imagesJsonObject.optInt("height", 0);
								nativeAd.setImageHeight(h);
							}
							if(imagesJsonObject.has("width")) {
								int w = imagesJsonObject.optInt("width", 0);
								nativeAd.setImageWidth(w);
							}
						}
					}
				}

				// ver
				if(jsonObject.has("ver")) {
					int ver = jsonObject.optInt("ver",0);
					nativeAd.setVer(ver);
				}

				// title
				if(jsonObject.has("title")) {
					String title = jsonObject.optString("title",null);
					nativeAd.setTitle(title);
				}

				// description
				if(jsonObject.has("desc")) {
					String desc = jsonObject.optString("desc",null);
					nativeAd.setDesc(desc);
				}

				// ctatext
				if(jsonObject.has("ctatext")) {
					String ctatext = jsonObject.optString("ctatext",null);
					nativeAd.setCtaText(ctatext);
				}

				// desc2
				if(jsonObject.has("desc2")) {
					String desc2 = jsonObject.optString("desc2",null);
					nativeAd.setDesc2(desc2);
				}

				// rating
				if(jsonObject.has("rating")) {
					String rating = jsonObject.optString("rating",null);
					nativeAd.setRating(rating);
				}

				// likes
				if(jsonObject.has("likes")) {
					String likes = jsonObject.optString("likes",null);
					nativeAd.setLikes(likes);
				}

				// downloads
				if(jsonObject.has("downloads")) {
					String downloads = jsonObject.optString("downloads",null);
					nativeAd.setDownloads(downloads);
				}

				// price
				if(jsonObject.has("price")) {
					String price = jsonObject.optString("price",null);
					nativeAd.setPrice(price);
				}

				// saleprice
				if(jsonObject.has("saleprice")) {
					String saleprice = jsonObject.optString("saleprice",null);
					nativeAd.setSalePrice(saleprice);
				}

				// phone
				if(jsonObject.has("phone")) {
					String phone = jsonObject.optString("phone",null);
					nativeAd.setPhone(phone);
				}

				// address
				if(jsonObject.has("address")) {
					String address = jsonObject.optString("address",null);
					nativeAd.setAddress(address);
				}

				// displayurl
				if(jsonObject.has("displayurl")) {
					String displayurl = jsonObject.optString("displayurl",null);
					nativeAd.setDisplayUrl(displayurl);
				}

				// sponsored
				if(jsonObject.has("sponsored")) {
					String sponsored = jsonObject.optString("sponsored",null);
					nativeAd.setSponsored(sponsored);
				}

				// Reached only when every step above succeeded. A JSONException leaves adObj
				// without this bean.
				adObj.setNativeAd(nativeAd);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return adObj;
	}

	/**
	 * Bound to the main looper, so listener callbacks always run on the main thread, whichever
	 * thread posts the message.
	 */
	static final class AdResultHandler extends Handler {
        private NativeAdLoader loader;
		public AdResultHandler(NativeAdLoader loader) {
			super(Looper.getMainLooper());
            this.loader = loader;
		}

		public final void handleMessage(Message message) {
			super.handleMessage(message);
			// what 0 carries a List of native ads, what 1 carries an error String, and what 2
			// carries a download status in arg1. Other codes are ignored.
			switch (message.what) {
			case 0:
               // With no listener set, the message is dropped.
               if(loader.listener!=null){
                    loader.listener.onNativeAdReceived((List)message.obj);
               }
				break;

			case 1:
                if(loader.listener!=null){
                    loader.listener.onNativeAdReceiveFailed((String)message.obj);
                }
				break;
			case 2:
                if(loader.listener!=null){
                    loader.listener.onDownloadStatusChange(message.arg1);
                }
				break;
			}
		}
	}

	/**
	 * 单次上报广告点击数据
	 *
	 * @param bidId
	 *            竞价ID
	 */
	public final void reportClick(String bidId) {
		// Finds the first AdInfo whose ID equals bidId; TextUtils.equals treats two nulls as
		// equal. An unknown ID does nothing at all.
		AdInfo adInfo = null;
		if(adsList!=null){
			for (Iterator iter = adsList.iterator(); iter.hasNext();) {
				AdInfo info = (AdInfo) iter.next();
				if (TextUtils.equals(info.getAdId(), bidId)) {
					adInfo = info;
                    break;
				}
			}

			if (adInfo != null) {
				try {
					// A replacement pool is made without the keep-alive settings applied in the
					// constructor.
					if (scheduler == null || scheduler.isTerminated()) {
						scheduler = Executors.newScheduledThreadPool(1);
					}
					// 广告点击上报时的延时上报地址
					if (adInfo != null && adInfo.getClickDelayUrls() != null) {
						HashMap map = adInfo.getClickDelayUrls();
						// Each key of the delay map is a delay in seconds as text, and its value
						// is an array of URLs. For example, key "5" holding two URLs schedules two
						// GETs 5 seconds later. A key that is not a number throws inside the outer
						// try, which skips any remaining scheduling and the click handling.
						String[] delays = (String[]) map.keySet().toArray(
								new String[map.keySet().size()]);
						String imei = "";
						String[] locationInfo = new String[] { "", "" };
						// Starts from empty strings. If a lookup throws, the reports still go out
						// with whatever was obtained before the failure.
						try {
							locationInfo = AdUtils.getLocation(AdUtils
									.getActivity().getApplicationContext());
							imei = AdUtils.getImei(AdUtils
									.getActivity().getApplicationContext());

						} catch (Exception ex) {
							ex.printStackTrace();
						}
						for (int i = 0; i < delays.length; i++) {
							String[] array = (String[]) map.get(delays[i]);
							for (int j = 0; j < array.length; j++) {
								if (array[j] != null && array[j].length() != 0) {
									scheduler
											.schedule(
													new HttpRequest(
															"",
															AdManager
																	.buildReportUrl(
																			array[j],
																			"0",
																			"",
																			"",
																			locationInfo[0],
																			locationInfo[1],
																			imei),
															"GET"), Integer
															.valueOf(delays[i])
															.intValue(),
													TimeUnit.SECONDS);
								}

							}
						}
					}

                    // Only ads with action type 2 register the receiver, and the null check keeps
                    // it to one registration per loader.
                    if (adInfo.getActionType().intValue() == 2 && downloadStatusReceiver == null) {
                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction("download_status_downloaded");
                        intentFilter.addAction("download_status_status");
                        intentFilter.addAction("download_status_downloading");
                        downloadStatusReceiver = new DownloadStatusReceiver(this);
                        localBroadcastManager.registerReceiver(downloadStatusReceiver, intentFilter);

                    }
					// Called after the delayed reports are scheduled, so an exception while
					// scheduling them prevents the click from being handled.
					AdManager.handleClick(this.context, adInfo,
                            adInfo.getClickTarget());
				} catch (final Exception ex) {
					ex.printStackTrace();
				}
			}
		}else{
            AdUtils.logInfo("adsList is null");
        }
	}

	public final void reportImpression(String bidId) {
		// Matches bidId the same way reportClick does. Unlike reportClick, it returns at once when
		// adsList is null.
		AdInfo adInfo = null;
		if(adsList!=null){
			for (Iterator iter = adsList.iterator(); iter.hasNext();) {
				AdInfo info = (AdInfo) iter.next();
				if (TextUtils.equals(info.getAdId(), bidId)) {
					adInfo = info;
                    break;
				}
			}
		}else{
            AdUtils.logInfo("adsList is null");
			return;
		}

		if (adInfo != null) {
			try {
				if (scheduler == null || scheduler.isTerminated()) {
					scheduler = Executors.newScheduledThreadPool(1);
				}
				// 广告页面显示上报地址
				if (adInfo.getDisplayReportUrl() != null) {
					// The display report URL is sent immediately. The delayed display URLs below
					// are scheduled exactly as in reportClick.
					scheduler.execute(new HttpRequest("", adInfo
							.getDisplayReportUrl(), "GET"));
				}
				// 广告显示上报时的延时地址
				if (adInfo != null && adInfo.getDisplayDelayUrls() != null) {
					HashMap map = adInfo.getDisplayDelayUrls();
					String[] delays = (String[]) map.keySet().toArray(
							new String[map.keySet().size()]);
					String imei = "";
					String[] locationInfo = new String[] { "", "" };
					try {
						locationInfo = AdUtils.getLocation(AdUtils
								.getActivity().getApplicationContext());
						imei = AdUtils.getImei(AdUtils
								.getActivity().getApplicationContext());

					} catch (Exception ex) {
						ex.printStackTrace();
					}
					for (int i = 0; i < delays.length; i++) {
						String[] array = (String[]) map.get(delays[i]);
						for (int j = 0; j < array.length; j++) {
							if (array[j] != null && array[j].length() != 0) {
								scheduler
										.schedule(
												new HttpRequest(
														"",
														AdManager
																.buildReportUrl(
																		array[j],
																		"0",
																		"",
																		"",
																		locationInfo[0],
																		locationInfo[1],
																		imei),
														"GET"), Integer
														.valueOf(delays[i])
														.intValue(),
												TimeUnit.SECONDS);
							}

						}
					}

				}

			} catch (final Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Joins entries as key=value separated by &, with no URL encoding. An empty map gives an empty
	 * string, and {ac=1, aid=x} gives "ac=1&aid=x" or the reverse, depending on HashMap order.
	 */
	private static String buildQuery(HashMap map) {
		String urlParas = "";
		for (Object key : map.keySet()) {
			urlParas = urlParas + "&" + key + "=" + map.get(key);
		}
		// Every entry adds a leading &, so the first character is dropped.
		if ((urlParas.length() > 0) && (urlParas.startsWith("&"))) {
			return urlParas.substring(1, urlParas.length());
		}
		return urlParas;
	}
}
