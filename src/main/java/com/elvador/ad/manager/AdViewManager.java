/*
 * Shared base for the ad managers. It keeps static registries keyed by placement key plus a kind
 * suffix: fetched configs, cached adapters, soft-held layouts, and one listener map per ad kind.
 * init stores the configuration and asks AdConfig for configs, which ConfigListener files into
 * adConfigList. A RequestAdTask then checks for a config, picks a ration, marks it active and
 * posts a RotateAdTask to the main thread, which calls the subclass's handle. Adapters report back
 * through AdapterCallback, which calls host listeners by reflection, sends reports and moves
 * rotation forward. All of this state is shared by every manager instance, and destroy clears all
 * of it.
 */
package com.elvador.ad.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elvador.ad.AdConfig;
import com.elvador.ad.AdViewLayout;
import com.elvador.ad.InitConfiguration;
import com.elvador.ad.adapters.AdViewAdapter;
import com.elvador.ad.interfaces.AdViewAdapterHandler;
import com.elvador.ad.interfaces.AdViewBannerListener;
import com.elvador.ad.interfaces.AdViewDataListener;
import com.elvador.ad.interfaces.AdViewInstlListener;
import com.elvador.ad.interfaces.AdViewNativeListener;
import com.elvador.ad.interfaces.AdViewSpreadListener;
import com.elvador.ad.interfaces.AdViewVideoListener;
import com.elvador.ad.sub.util.AdUtils;
import com.elvador.ad.util.AdViewUtil;
import com.elvador.ad.util.obj.AdRation;
import com.elvador.ad.util.obj.AdStyle;
import com.elvador.ad.util.obj.Ration;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Subclasses supply handle and the rotate methods. This class owns the state those methods read
 * and the main-thread handler they post to.
 */
@SuppressWarnings({"unchecked","rawtypes"})
public abstract class AdViewManager {
	// Built with maxMemory/8 as its size. LruCache counts each entry as 1 unless sizeOf is
	// overridden, so this caps entry count, not bytes; with a 256 MB heap it allows 33,554,432
	// adapters.
	private static LruCache adListCache;
	protected Context context;
	protected Handler handler = null;
	// Maps suffixKey (key + suffix) to its AdRation and is filled only by ConfigListener. Readers
	// without a null check (getAdRationContext, getActiveRation, getAdCount, getExtra, setAdCount)
	// need init to have run first.
	private static HashMap adConfigList;
	// Held through SoftReference so a layout can be reclaimed under memory pressure; getView
	// builds a fresh one when the reference comes back empty.
	private static HashMap<String, SoftReference<AdViewLayout>> adLayoutList = new HashMap<String, SoftReference<AdViewLayout>>();
	// Listener maps keyed by key + suffix, one per ad kind. getAdInterface reads them to find the
	// target for notifyInterface.
	private static HashMap bannerListenerList;
	private static HashMap instlListenerList;
	private static HashMap spreadListenerList;
	private static HashMap nativeListenerList;
	private static HashMap videoListenerList;
	// De-duplicated copy of the keys given to init, sent to fetchConfig.
	private String[] keySet;
	// Appended to a placement key to form the suffixKey that indexes configs, listeners and
	// layouts; removeSuffix strips them again before keys go to listeners.
	public static final String BANNER_SUFFIX = "_banner";
	public static final String INSTL_SUFFIX = "_instl";
	public static final String SPREAD_SUFFIX = "_spread";
	public static final String NATIVE_SUFFIX = "_native";
	public static final String VIDEO_SUFFIX = "_video";
	// Report type strings passed to AdConfig.sendReport by AdapterCallback and RequestAdTask.
	public static final String IMPRESSION_TYPE = "show";
	public static final String CLICK_TYPE = "click";
	public static final String REQUEST_TYPE = "req";
	public static final String REQUEST_SUCCESSED_TYPE = "sreq";
	public static final String REQUEST_FALIED_TYPE = "freq";

	// Set by init, and static, so the last init wins for every manager. addSubView, both getView
	// paths and pushSubView read it without a null check.
	private static InitConfiguration configuration;
	
	// Keeps the application context so the manager does not hold an Activity. The handler is bound
	// to the main looper, so tasks posted to it, such as RotateAdTask, run on the UI thread.
	protected AdViewManager(Context context) {
		this.context = context.getApplicationContext();
		if (this.handler == null) {
			this.handler = new Handler(Looper.getMainLooper());
		}
	}

	// Returns the context RequestAdTask stored on the AdRation, or null when no config exists for
	// the key.
	public static Context getAdRationContext(String key) {
		return adConfigList.get(key) == null ? null : ((AdRation) adConfigList.get(key)).getContextReference();
	}

	public static InitConfiguration getConfiguration() {
		return configuration;
	}

	// Unknown keys are ignored silently, so a context is stored only once the config has arrived.
	private void setAdRationContext(String key, Context context) {
		if (adConfigList.size() == 0 || adConfigList.get(key) == null)
			return;
		((AdRation) adConfigList.get(key)).setContextReference(context);
	}

	// Banner-only placement: the key is forced to the banner suffix and the view is sized from the
	// active ration's type. The view is always inserted at index 0 and centred.
	public void addSubView(AdViewLayout layout, View view, String key) {
		if (layout == null || view == null)
			return;
		// Cleared before the active-ration check, so a missing ration leaves the layout empty.
		layout.removeAllViews();
		// For example "abc" becomes "abc_banner", while "abc_banner" is left as it is.
		if (!key.endsWith(BANNER_SUFFIX)) {
			key = key + BANNER_SUFFIX;
		}
		Ration activeRation = getActiveRation(key);
		if (activeRation == null) {
			AdViewUtil.logInfo("activaRtion is null");
		} else {
			android.widget.RelativeLayout.LayoutParams params;
			// In these LayoutParams -1 is MATCH_PARENT and -2 is WRAP_CONTENT. Rule 13 is
			// CENTER_IN_PARENT, and -1 as its subject means TRUE.
			if (activeRation.type != 33 && activeRation.type != 42) {
				if (activeRation.type == 59) {
					switch(configuration.adGdtSize) {
						case BANNER:
							// Full width with a 50 dp height; at density 2.0 that is 100 px.
							params = new android.widget.RelativeLayout.LayoutParams(-1, (int)(50.0D * AdUtils.getDensity(layout.getContext())));
							params.addRule(13, -1);
							break;
						default:
							params = new android.widget.RelativeLayout.LayoutParams(-1, -2);
							params.addRule(13, -1);
					}
				} else {
					params = new android.widget.RelativeLayout.LayoutParams(-1, -2);
					params.addRule(13, -1);
				}
			} else {
				// addRule with only the verb also sets it to TRUE, so these types are centred and
				// wrap their content in both directions.
				params = new android.widget.RelativeLayout.LayoutParams(-2, -2);
				params.addRule(13);
				// An empty LinearLayout is added first; the ad view then goes in at index 0, so it
				// comes before this spacer in child order.
				layout.addView(new LinearLayout(layout.getContext()));
			}
			layout.addView(view, 0, params);
			// Tells the layout which ration it now displays.
			layout.updateRation(activeRation);
		}
	}

	// Since every map is static, this clears configs, adapters, layouts and listeners for all
	// managers. The maps stay allocated but empty, so hasConfig is false until configs are
	// delivered again. shutdownNow interrupts running tasks and drops queued ones on the scheduler
	// shared through AdConfig. Any exception is printed and swallowed.
	public void destroy() {
		try {
			if (this.getScheduler() != null) {
				this.getScheduler().shutdownNow();
			}
			if (adLayoutList != null) {
				adLayoutList.clear();
			}
			if (adConfigList != null) {
				adConfigList.clear();
			}
			if (adListCache != null) {
				adListCache.evictAll();
			}
			if (bannerListenerList != null) {
				bannerListenerList.clear();
			}
			if (instlListenerList != null) {
				instlListenerList.clear();
			}
			if (spreadListenerList != null) {
				spreadListenerList.clear();
			}
			if (nativeListenerList != null) {
				nativeListenerList.clear();
			}
			if (videoListenerList != null) {
				videoListenerList.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Synchronized on the instance, so calls are serialized only per manager even though the map
	// is static. Returns null when the key has no config.
	protected synchronized Ration getActiveRation(String key) {
		return adConfigList.get(key) == null ? null : ((AdRation) adConfigList.get(key)).getActiveRation();
	}

	// Returns the cached adapter for the key, or null on a miss. If the cache has been dropped it
	// is rebuilt empty and null is returned straight away. Before the lookup every cached entry is
	// logged.
	protected AdViewAdapter getAdAdapter(String key) {
		AdViewAdapter adapter = null;
		if (adListCache == null) {
			int cacheSize = (int) Runtime.getRuntime().maxMemory() / 8;
			AdViewUtil.logInfo("cache size is : " + cacheSize);
			adListCache = new LruCache(cacheSize);
			AdViewUtil.logInfo("cache has been released,init again");
		} else {
			// The loop is bounded by the live size() but walks a snapshot's keys; both match
			// unless the cache changes between the two calls.
			Set cacheSet = adListCache.snapshot().keySet();
			Iterator cacheIterator = cacheSet.iterator();

			for (int i = 0; i < adListCache.size(); ++i) {
				String cachedKey = (String) cacheIterator.next();
				AdViewUtil.logInfo("getAdpter Maps " + cachedKey + " : " + adListCache.get(cachedKey));
			}

			adapter = adListCache.get(key) == null ? null : (AdViewAdapter) adListCache.get(key);
		}

		return adapter;
	}

	// The key must have a config, because the lookup result is dereferenced directly.
	public int getAdCount(String key) {
		return ((AdRation) adConfigList.get(key)).getAdCount();
	}

	// Finds the host listener for a key and ad kind. The suffix is appended only when the key ends
	// in no known suffix: ("abc", "_instl") looks up "abc_instl", but ("abc_banner", "_instl")
	// looks up "abc_banner" in the instl map. The suffix must be non-null, and an unknown suffix
	// yields null.
	public Object getAdInterface(String key, String suffix) {
		AdViewUtil.logInfo(key + "  :  " + suffix);
		if (!TextUtils.isEmpty(suffix) && !key.endsWith(BANNER_SUFFIX)
				&& !key.endsWith(INSTL_SUFFIX) && !key.endsWith(SPREAD_SUFFIX) && !key.endsWith(NATIVE_SUFFIX)
				&& !key.endsWith(VIDEO_SUFFIX)) {
			key = key + suffix;
		}
		if (suffix.equals(BANNER_SUFFIX)) {
			return bannerListenerList.get(key);
		} else if (suffix.equals(INSTL_SUFFIX)) {
			return instlListenerList.get(key);
		} else if (suffix.equals(SPREAD_SUFFIX)) {
			return spreadListenerList.get(key);
		} else if (suffix.equals(NATIVE_SUFFIX)) {
			return nativeListenerList.get(key);
		} else if (suffix.equals(VIDEO_SUFFIX)) {
			return videoListenerList.get(key);
		} else {
			AdViewUtil.logInfo("error suffix");
			return null;
		}
	}

	// Null when no config has been delivered for the key.
	protected synchronized AdRation getAdRation(String key) {
		return (AdRation) adConfigList.get(key);
	}

	// Maps a suffix to the listener interface that invokeInterface resolves methods on. An unknown
	// suffix gives null, and notifyInterface then does nothing.
	protected Class getClassType(String suffix) {
		if (suffix.equals(BANNER_SUFFIX)) {
			return AdViewBannerListener.class;
		} else if (suffix.equals(INSTL_SUFFIX)) {
			return AdViewInstlListener.class;
		} else if (suffix.equals(SPREAD_SUFFIX)) {
			return AdViewSpreadListener.class;
		} else if (suffix.equals(NATIVE_SUFFIX)) {
			return AdViewNativeListener.class;
		} else {
			return suffix.equals(VIDEO_SUFFIX) ? AdViewVideoListener.class : null;
		}
	}

	// The key must have a config, because the lookup result is dereferenced directly.
	public AdStyle getExtra(String key) {
		return ((AdRation) adConfigList.get(key)).getExtra();
	}

	// adRation must be non-null, since it is dereferenced after the log line. In dispatch mode 0
	// the pick is weighted random: with weights 30, 50, 20 and a threshold of 65, the running sums
	// are 30 (below) and then 80 (reached), so the second ration wins. If the weights never reach
	// the threshold, the last ration is returned. An empty list gives null. In any other mode the
	// next rollover entry is returned, or null once the iterator is exhausted.
	protected synchronized Ration getRation(AdRation adRation) {
		if (adRation == null) {
			AdViewUtil.logInfo("getRation is null");
		}

		// Uniform in [0, 100), so weights are compared on a 0–100 scale.
		double threshold = new Random().nextDouble() * 100.0D;
		double weightSum = 0.0D;
		Iterator iterator;
		if (AdViewUtil.dispatchMode == 0) {
			iterator = adRation.getRation().iterator();
		} else {
			// The shared iterator installed by resetRollover; every call advances it, so repeated
			// calls step through the list in order.
			iterator = adRation.getRollovers();
		}

		Ration ration = null;

		// Weighted random pick in dispatch mode 0, otherwise the next rollover
		while (iterator.hasNext()) {
			ration = (Ration) iterator.next();
			if (AdViewUtil.dispatchMode != 0) {
				break;
			}

			weightSum += ration.weight;
			if (weightSum >= threshold) {
				break;
			}
		}

		return ration;
	}

	// Null when the iterator is missing or exhausted; otherwise it consumes one element.
	protected synchronized Ration getRollover(Iterator iterator) {
		return iterator != null && iterator.hasNext() ? (Ration) iterator.next() : null;
	}

	// Comes from the AdConfig singleton, so every manager shares one scheduler, and destroy on any
	// one of them shuts it down.
	protected ScheduledExecutorService getScheduler() {
		return AdConfig.getInstance(this.context).getScheduler();
	}

	// Returns the cached layout for the key when its soft reference is still alive; otherwise it
	// builds one with the given context, sets its close button from bannerSwitcher and caches it.
	// The active ration is pushed on every call. Exceptions are swallowed, so null can come back.
	protected synchronized AdViewLayout getView(Context context, AdViewManager adViewManager, String key) {
		AdViewLayout layout = null;
		try {
			if (adLayoutList == null) {
				adLayoutList = new HashMap<String, SoftReference<AdViewLayout>>();
			}
			if (adLayoutList.get(key) != null) {
				layout = adLayoutList.get(key).get();
			} else {
				layout = null;
			}
			if (layout == null) {
				layout = new AdViewLayout(context, adViewManager);
				if (configuration.bannerSwitcher == InitConfiguration.BannerSwitcher.CANCLOSED) {
					layout.setCloseBtn(true);
				} else {
					layout.setCloseBtn(false);
				}
				adLayoutList.put(key, new SoftReference<AdViewLayout>(layout));
			}
			Ration activeRation = this.getActiveRation(key);
			if (activeRation != null) {
				layout.updateRation(activeRation);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return layout;
	}

	// Uses the context RequestAdTask stored for the key, which is null until a request for that
	// key has run.
	public synchronized AdViewLayout getView(AdViewManager adViewManager, String key) {
		return this.getView(getAdRationContext(key), adViewManager, key);
	}

	// With createNew a new layout always replaces the cached entry, and the old one is no longer
	// tracked here; otherwise this behaves like the two-argument getView.
	public synchronized AdViewLayout getView(AdViewManager adViewManager, String key, boolean createNew) {
		AdViewLayout layout = null;
		try {
			if (createNew) {
				if (adLayoutList == null) {
					adLayoutList = new HashMap<String, SoftReference<AdViewLayout>>();
				}
				layout = new AdViewLayout(getAdRationContext(key), adViewManager);
				if (configuration.bannerSwitcher == InitConfiguration.BannerSwitcher.CANCLOSED) {
					layout.setCloseBtn(true);
				} else {
					layout.setCloseBtn(false);
				}
				adLayoutList.put(key, new SoftReference<AdViewLayout>(layout));
				Ration activeRation = this.getActiveRation(key);
				if (activeRation != null) {
					layout.updateRation(activeRation);
				}
			} else {
				layout = this.getView(getAdRationContext(key), adViewManager, key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return layout;
	}

	// Invoked by RotateAdTask, on the main thread when posted through handler.
	protected abstract void handle(Context context, String key);

	// False before init, after destroy, or until ConfigListener has delivered this key.
	protected boolean hasConfig(String key) {
		return adConfigList != null && adConfigList.size() != 0 && adConfigList.get(key) != null;
	}

	// Must run before any request, since it creates adConfigList before fetchConfig can call
	// ConfigListener. The maps are created only once and kept across later init calls, so earlier
	// entries survive; the configuration is replaced each time.
	protected void init(InitConfiguration configuration, String[] keySet, String extra) {
		AdViewManager.configuration = configuration;
		// Duplicates are dropped and order is not kept: {"a", "b", "a"} becomes two keys in
		// unspecified order.
		Set set = new HashSet(Arrays.asList(keySet));
		this.keySet = new String[set.size()];
		set.toArray(this.keySet);
		if (adConfigList == null) {
			adConfigList = new HashMap();
		}

		if (adListCache == null) {
			int cacheSize = (int) Runtime.getRuntime().maxMemory() / 8;
			AdViewUtil.logInfo("cache size is : " + cacheSize);
			adListCache = new LruCache(cacheSize);
		}

		if (adLayoutList == null) {
			adLayoutList = new HashMap();
		}

		if (bannerListenerList == null) {
			bannerListenerList = new HashMap();
		}

		if (instlListenerList == null) {
			instlListenerList = new HashMap();
		}

		if (spreadListenerList == null) {
			spreadListenerList = new HashMap();
		}

		if (nativeListenerList == null) {
			nativeListenerList = new HashMap();
		}

		if (videoListenerList == null) {
			videoListenerList = new HashMap();
		}

		// Results come back through ConfigListener. The only difference between the branches is
		// the boolean, which is true just for UpdateMode.EVERYTIME.
		if (configuration.updateMode == InitConfiguration.UpdateMode.EVERYTIME) {
			AdConfig.getInstance(this.context).fetchConfig(this.keySet, extra, true,new ConfigListener());
		} else {
			AdConfig.getInstance(this.context).fetchConfig(this.keySet, extra, false,new ConfigListener());
		}
	}

	// Calls a listener method by reflection. Parameter types come from each argument's runtime
	// class, and Integer is mapped to int: args {"k", 3} look up (String, int). Other wrappers
	// such as Boolean keep their boxed class. The method of that name whose parameters take these
	// types is called, so a RelativeLayout reaches a ViewGroup parameter. A null listener is only
	// logged.
	protected void invokeInterface(Class classType, String methodName, Object interfaces, Object[] args) {
		try {
			if (interfaces == null) {
				AdViewUtil.logInfo("interfaces is null");
			} else {
				Class[] parameterTypes = new Class[args.length];

				for (int i = 0; i < args.length; ++i) {
					parameterTypes[i] = args[i].getClass() == Integer.class ? Integer.TYPE : args[i].getClass();
				}

				Method method = null;
				for (Method candidate : classType.getMethods()) {
					Class[] types = candidate.getParameterTypes();
					boolean fits = candidate.getName().equals(methodName) && types.length == parameterTypes.length;
					for (int i = 0; fits && i < types.length; ++i) {
						fits = types[i].isAssignableFrom(parameterTypes[i]);
					}
					method = fits ? candidate : method;
				}
				method.invoke(interfaces, args);
			}
		} catch (Exception e) {
			// Lookup or invocation failures are printed and swallowed, so the listener simply is
			// not called.
			e.printStackTrace();
		}

	}

	// subKey is the suffix: it selects both the interface class and the listener map. parentKey is
	// the bare placement key that getAdInterface combines with it.
	protected void notifyInterface(AdViewManager adViewManager, String parentKey, String subKey, String methodName,
			Object[] args) {
		Class classType = this.getClassType(subKey);
		if (classType != null) {
			this.invokeInterface(classType, methodName, adViewManager.getAdInterface(parentKey, subKey), args);
		}

	}

	// Like addSubView but sized from the given ration instead of the active one, and the view is
	// always centred. A null ration leaves the layout cleared and empty. Exceptions are printed
	// and swallowed.
	public void pushSubView(AdViewLayout layout, View view, Ration ration) {
		if (layout != null && view != null) {
			try {
				Context context = layout.getContext();
				layout.removeAllViews();
				if (ration != null) {
					android.widget.RelativeLayout.LayoutParams params;
					if (ration.type != 28 && ration.type != 24) {
						if (ration.type != 7 && ration.type != 64) {
							if (ration.type == 3) {
								// 320×50 dp rounded to pixels; at density 3.0 that is 960×150.
								float density = layout.getContext().getResources().getDisplayMetrics().density;
								params = new android.widget.RelativeLayout.LayoutParams(Math.round(320.0F * density),
										Math.round(50.0F * density));
								params.addRule(13);
							} else if (ration.type != 998 && ration.type != 997) {
								params = new android.widget.RelativeLayout.LayoutParams(-1, -2);
							} else {
								// Starts at 320×50 dp; BANNER_SMART and unlisted sizes keep it.
								int width = (int) (320.0D * AdUtils.getDensity(context));
								int height = (int) (50.0D * AdUtils.getDensity(context));
								switch (AdViewManager.getConfiguration().adSize) {
									default:
										break;
									case BANNER_SMART:
										break;
									case BANNER_AUTO_FILL:
										// Full device width with a 6.4:1 ratio: 1080 px wide gives
										// (int)(1080/6.4) = 168 px high.
										width = AdViewUtil.getDeviceWidth(context);
										height = (int) ((double) width / 6.4D);
										break;
									case BANNER_480X75:
										width = (int) (480.0D * AdUtils.getDensity(context));
										height = (int) (75.0D * AdUtils.getDensity(context));
										break;
									case BANNER_728X90:
										width = (int) (728.0D * AdUtils.getDensity(context));
										height = (int) (90.0D * AdUtils.getDensity(context));
								}

								params = new android.widget.RelativeLayout.LayoutParams(width, height);
							}
						} else {
							params = new android.widget.RelativeLayout.LayoutParams(-1,(int) (50.0D * AdUtils.getDensity(context)));
						}
					} else {
						params = new android.widget.RelativeLayout.LayoutParams(-1, -2);
					}

					// Centring applies to every branch, including those built without it.
					params.addRule(13);
					layout.addView(view, 0, params);
					layout.updateRation(ration);
					// Requests a redraw once the new child and ration are in place.
					layout.invalidate();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Removes every occurrence anywhere in the string, not only a trailing one: "a_banner_x"
	// becomes "a_x". This gives listeners the bare key.
	protected String removeSuffix(String subKey) {
		subKey = subKey.replace(BANNER_SUFFIX, "");
		subKey = subKey.replace(INSTL_SUFFIX, "");
		subKey = subKey.replace(SPREAD_SUFFIX, "");
		subKey = subKey.replace(NATIVE_SUFFIX, "");
		subKey = subKey.replace(VIDEO_SUFFIX, "");
		return subKey;
	}

	// Replaces the ad-fill ration (type 997): appended at the end when the ad-fill share exceeds
	// the given percentage, otherwise inserted at the front.
	protected List resetList(List list, String key, String suffix, int adFillCount, int commonCount, double adFillPercent) {
		// The list is changed in place and also returned. A new ad-fill entry is always added,
		// even when none was removed, and an empty list always gets it at index 0.
		int index = 0;
		int total = commonCount + adFillCount;

		int i;
		for (i = 0; i < list.size(); ++i) {
			Ration ration = (Ration) list.get(i);
			if (ration.type == 997) {
				// Only the first match is removed; breaking right away keeps the shifted indices
				// from mattering.
				list.remove(i);
				break;
			}
		}

		boolean appendAtEnd = false;
		// The share is a fraction between 0 and 1. For example, fill 3 and common 7 give 0.3, so
		// with 0.2 the entry goes last and with 0.5 it goes first. With both counts at 0 it goes
		// last.
		if (total != 0) {
			if ((double) adFillCount / (double) total > adFillPercent && !list.isEmpty()) {
				appendAtEnd = true;
			}
		} else if (!list.isEmpty()) {
			appendAtEnd = true;
		}

		if (appendAtEnd) {
			index = list.size();
		}

		// createAdFill builds the entry from the key and suffix.
		list.add(index, AdConfig.getInstance(this.context).createAdFill(key, suffix));
		return list;
	}

	// adRation must be non-null. Whatever happens, the rollover iterator is reset to the start of
	// the ration list, so getRation in rollover mode starts from the first entry again.
	protected synchronized void resetRollover(AdRation adRation) {
		try {
			// When this class cannot be loaded, the ad-fill reshuffle is skipped, but finally
			// still resets the iterator.
			Class adViewUtilsClass = Class.forName("com.elvador.ad.sub.util.AdViewUtils");
			// The banner counts and percentage are used for every ad kind.
			if (adViewUtilsClass != null && adRation.isHasAdFill()) {
				this.resetList(adRation.getRation(), adRation.getKey(), adRation.getSuffix(), AdViewUtil.adfill_count_banner,
						AdViewUtil.common_count_banner, AdViewUtil.adfill_precent_banner);
			}
		} catch (ClassNotFoundException e) {
			return;
		} finally {
			adRation.setRollovers(adRation.getRation().iterator());
		}

	}

	// Driven by RotateDelayedTask and by AdapterCallback.startAd and startAdWithKey through
	// rotateThreadedDelayed.
	protected abstract void rotateAd(Context context, String key);

	// Called when a request finds no ration or an adapter fails (restartAd), and by RotatePriTask.
	protected abstract void rotatePriAd(Context context, String key);

	protected abstract void rotateThreadedDelayed(Context context, String key);

	protected abstract void rotateThreadedPri(Context context, String key, int priority);

	// The key must have a config, because the lookup result is dereferenced directly.
	protected void setAdCount(String key, int count) {
		((AdRation) adConfigList.get(key)).setAdCount(count);
	}

	// Registers the host listener under key + suffix, replacing any earlier one for that key. The
	// listener must implement the interface for its suffix, or the cast throws ClassCastException.
	// An unknown suffix is only logged.
	protected void setAdListener(String key, String suffix, Object listener) {
		// The suffix is always appended here, whereas getAdInterface skips it when the key already
		// ends in one.
		key = key + suffix;
		if (suffix.equals(BANNER_SUFFIX)) {
			if (bannerListenerList == null) {
				bannerListenerList = new HashMap();
			}

			bannerListenerList.put(key, (AdViewBannerListener) listener);
		} else if (suffix.equals(INSTL_SUFFIX)) {
			if (instlListenerList == null) {
				instlListenerList = new HashMap();
			}

			instlListenerList.put(key, (AdViewInstlListener) listener);
		} else if (suffix.equals(SPREAD_SUFFIX)) {
			if (spreadListenerList == null) {
				spreadListenerList = new HashMap();
			}

			spreadListenerList.put(key, (AdViewSpreadListener) listener);
		} else if (suffix.equals(NATIVE_SUFFIX)) {
			if (nativeListenerList == null) {
				nativeListenerList = new HashMap();
			}

			nativeListenerList.put(key, (AdViewNativeListener) listener);
		} else if (suffix.equals(VIDEO_SUFFIX)) {
			if (videoListenerList == null) {
				videoListenerList = new HashMap();
			}

			videoListenerList.put(key, (AdViewVideoListener) listener);
		} else {
			AdViewUtil.logInfo("error suffix");
		}

	}

	// put replaces any adapter already stored under the key; all entries are then logged.
	protected void storeAdapter(String key, AdViewAdapter adapter) {
		if (adListCache == null) {
			int cacheSize = (int) Runtime.getRuntime().maxMemory() / 8;
			AdViewUtil.logInfo("cache size is : " + cacheSize);
			adListCache = new LruCache(cacheSize);
			AdViewUtil.logInfo("cache has been released,init again");
		}

		adListCache.put(key, adapter);
		AdViewUtil.logInfo("adapter size is : " + adListCache.size());
		Set set = adListCache.snapshot().keySet();
		Iterator iterator = set.iterator();

		for (int i = 0; i < adListCache.size(); ++i) {
			String cachedKey = (String) iterator.next();
			AdViewUtil.logInfo("adapter has key=" + cachedKey + " adapter =" + adListCache.get(cachedKey));
		}

	}

	// Created only by init. Cached and network results are stored the same way, by the AdRation's
	// own key, so a later delivery replaces an earlier one for that key. A failure is only logged
	// and leaves existing configs untouched.
	final class ConfigListener implements AdViewDataListener {
		private ConfigListener() {
		}

		@Override
		public final void onAdFailed(String message) {
			AdViewUtil.logInfo("onConfigLoadedFialed " + message);
		}

		@Override
		public final void onAdsLoaded(List rations) {
			AdViewUtil.logInfo("onConfigLoadedFromCache");
			Iterator iterator = rations.iterator();

			while (iterator.hasNext()) {
				AdRation adRation = (AdRation) iterator.next();
				// adConfigList exists here because init creates it before calling fetchConfig.
				AdViewManager.adConfigList.put(adRation.getKey(), adRation);
			}

		}

		@Override
		public final void onAdsUpdated(List rations) {
			AdViewUtil.logInfo("onConfigLoadedFromInternet");
			Iterator iterator = rations.iterator();

			while (iterator.hasNext()) {
				AdRation adRation = (AdRation) iterator.next();
				AdViewManager.adConfigList.put(adRation.getKey(), adRation);
			}

		}
	}

	// Turns adapter lifecycle events into listener calls, reports and rotation steps. Each
	// listener method is chosen by name and invoked reflectively on the listener registered for
	// the ration's parent key and suffix.
	public static final class AdapterCallback implements AdViewAdapterHandler {
		/**
		 * Removes the parent key from the suffixed key, leaving the suffix: "abc_banner" minus
		 * "abc" gives "_banner". That value then picks the listener interface and map.
		 */
		private static String stripParentKey(Ration ration) {
			return ration == null ? null : ration.suffixKey.replace(ration.parentKey, "");
		}

		/**
		 * Resets the rollover to the start of the list, then schedules a delayed rotation for this
		 * key.
		 */
		@Override
		public final void startAd(Context context, AdViewManager manager, Ration ration) {
			AdRation adRation = manager.getAdRation(ration.suffixKey);
			manager.resetRollover(adRation);
			manager.rotateThreadedDelayed(context, ration.suffixKey);
		}

		/**
		 * On success, banners schedule their next rotation. Native managers get no onAdRecieved
		 * here, while the other kinds get it with the bare key. The rollover is then reset so the
		 * next failure chain starts from the first ration, and a success report is sent.
		 */
		@Override
		public final void startAdWithKey(Context context, AdViewManager manager, Ration ration, String key) {
			AdViewUtil.logDebug("-------------------onSuccesed------------------");
			if (manager instanceof AdViewBannerManager) {
				manager.rotateThreadedDelayed(context, ration.suffixKey);
			} else if (!(manager instanceof AdViewNativeManager)) {
				manager.notifyInterface(manager, ration.parentKey, stripParentKey(ration), "onAdRecieved",
						new String[] { manager.removeSuffix(key) });
			}

			AdRation adRation = manager.getAdRation(ration.suffixKey);
			manager.resetRollover(adRation);
			AdConfig.getInstance(manager.context).sendReport(stripParentKey(ration), REQUEST_SUCCESSED_TYPE, ration);
		}

		/**
		 * Sends a request report for the ration's suffix.
		 */
		public final void reportRequest(AdViewManager manager, Ration ration) {
			AdConfig.getInstance(manager.context).sendReport(stripParentKey(ration), REQUEST_TYPE, ration);
		}

		@Override
		public final void prepareAd(AdViewManager manager, Ration ration, String key) {
			manager.notifyInterface(manager, ration.parentKey, stripParentKey(ration), "onAdReady",
					new String[] { manager.removeSuffix(key) });
		}

		/**
		 * status is boxed to Integer and mapped back to int by invokeInterface, so a listener
		 * method with an int parameter is found.
		 */
		@Override
		public final void prepareAdWithDelay(AdViewManager manager, Ration ration, String key, int status) {
			manager.notifyInterface(manager, ration.parentKey, stripParentKey(ration), "onAdStatusChanged",
					new Object[] { manager.removeSuffix(key), status });
		}

		/**
		 * width and height are boxed and resolved as int; group reaches the ViewGroup parameter
		 * whatever its own class.
		 */
		@Override
		public final void attachAdView(AdViewManager manager, Ration ration, String key, ViewGroup group, int width,
									   int height) {
			manager.notifyInterface(manager, ration.parentKey, stripParentKey(ration), "onAdSpreadNotifyCallback",
					new Object[] { manager.removeSuffix(key), group, width, height });
		}

		/**
		 * closed is passed as a Boolean, so the method is looked up with a Boolean parameter.
		 */
		@Override
		public final void setAdAutoClose(AdViewManager manager, Ration ration, String key, Boolean closed) {
			manager.notifyInterface(manager, ration.parentKey, stripParentKey(ration), "onAdPlayEnd",
					new Object[] { manager.removeSuffix(key), closed });
		}

		/**
		 * Delivers a batch of ads through onAdRecieved with a List argument, which reaches the
		 * listener's ArrayList parameter when the list is one.
		 */
		@Override
		public final void prepareAdBatch(AdViewManager manager, Ration ration, String key, List ads) {
			manager.notifyInterface(manager, ration.parentKey, stripParentKey(ration), "onAdRecieved",
					new Object[] { manager.removeSuffix(key), ads });
		}

		/**
		 * On failure, banner and spread managers get no onAdFailed here, only the move to the next
		 * ration through rotatePriAd; the other kinds are notified first. A failed-request report
		 * is always sent.
		 */
		@Override
		public final void restartAd(Context context, AdViewManager manager, Ration ration, String key) {
			AdViewUtil.logDebug("-------------------onFailed------------------");
			if (!(manager instanceof AdViewBannerManager) && !(manager instanceof AdViewSpreadManager)) {
				manager.notifyInterface(manager, ration.parentKey, stripParentKey(ration), "onAdFailed",
						new String[] { manager.removeSuffix(key) });
			}

			manager.rotatePriAd(context, ration.suffixKey);
			AdConfig.getInstance(manager.context).sendReport(stripParentKey(ration), REQUEST_FALIED_TYPE, ration);
		}

		/**
		 * Notifies the listener and sends an impression report.
		 */
		@Override
		public final void onAdDisplayed(AdViewManager manager, Ration ration, String key) {
			manager.notifyInterface(manager, ration.parentKey, stripParentKey(ration), "onAdDisplay",
					new String[] { manager.removeSuffix(key) });
			AdConfig.getInstance(manager.context).sendReport(stripParentKey(ration), IMPRESSION_TYPE, ration);
		}

		/**
		 * Notifies the listener and sends a click report.
		 */
		@Override
		public final void onAdClicked(AdViewManager manager, Ration ration, String key) {
			manager.notifyInterface(manager, ration.parentKey, stripParentKey(ration), "onAdClick",
					new String[] { manager.removeSuffix(key) });
			AdConfig.getInstance(manager.context).sendReport(stripParentKey(ration), CLICK_TYPE, ration);
		}

		/**
		 * Interstitial managers get onAdDismiss and the others onAdClose; no report is sent.
		 */
		@Override
		public final void onAdClosed(AdViewManager manager, Ration ration, String key) {
			if (manager instanceof AdViewInstlManager) {
				manager.notifyInterface(manager, ration.parentKey, stripParentKey(ration), "onAdDismiss",
						new String[] { manager.removeSuffix(key) });
			} else {
				manager.notifyInterface(manager, ration.parentKey, stripParentKey(ration), "onAdClose",
						new String[] { manager.removeSuffix(key) });
			}

		}

		/**
		 * Calls onAdPlayStart and also sends an impression report.
		 */
		@Override
		public final void onAdExpired(AdViewManager manager, Ration ration, String key) {
			manager.notifyInterface(manager, ration.parentKey, stripParentKey(ration), "onAdPlayStart",
					new Object[] { manager.removeSuffix(key) });
			AdConfig.getInstance(manager.context).sendReport(stripParentKey(ration), IMPRESSION_TYPE, ration);
		}
	}

	// The manager is held softly, so a pending task does not keep it alive; if it has been
	// collected, run does nothing. Otherwise it calls handle.
	public static final class RotateAdTask implements Runnable {
		private String key;
		private Context context;
		private SoftReference managerRef;

		public RotateAdTask(Context context, AdViewManager adViewManager, String key) {
			this.key = key;
			this.context = context;
			this.managerRef = new SoftReference(adViewManager);
		}

		@Override
		public final void run() {
			AdViewManager adViewManager = (AdViewManager) this.managerRef.get();
			if (adViewManager != null) {
				adViewManager.handle(this.context, this.key);
			}

		}
	}

	// Same soft-reference guard as RotateAdTask, but it calls rotatePriAd.
	public static final class RotatePriTask implements Runnable {
		private String key;
		private Context context;
		private SoftReference adViewManagerReference;

		public RotatePriTask(Context context, AdViewManager adViewManager, String key) {
			this.key = key;
			this.context = context;
			this.adViewManagerReference = new SoftReference(adViewManager);
		}

		@Override
		public final void run() {
			AdViewManager adViewManager = (AdViewManager) this.adViewManagerReference.get();
			if (adViewManager != null) {
				adViewManager.rotatePriAd(this.context, this.key);
			}

		}
	}

	// Same soft-reference guard, but it calls rotateAd.
	public static final class RotateDelayedTask implements Runnable {
		private String key;
		private Context context;
		private SoftReference adViewManagerReference;

		public RotateDelayedTask(Context context, AdViewManager adViewManager, String key) {
			this.key = key;
			this.context = context;
			this.adViewManagerReference = new SoftReference(adViewManager);
		}

		@Override
		public final void run() {
			AdViewManager adViewManager = (AdViewManager) this.adViewManagerReference.get();
			if (adViewManager != null) {
				adViewManager.rotateAd(this.context, this.key);
			}

		}
	}

	// Runs one request for a key and suffix. outerManager is the enclosing instance, whose static
	// maps and handler are used; managerRef weakly holds the manager that receives callbacks and
	// fallback rotation.
	public final class RequestAdTask implements Runnable {
		private Context context;
		private String key;
		private String suffix;
		private String suffixKey;
		private int count;
		private AdViewManager outerManager;
		private WeakReference managerRef;

		/**
		 * With this constructor count stays 0, and run stores that 0 through setAdCount.
		 */
		public RequestAdTask(Context context, AdViewManager adViewManager, String key, String suffix) {
			this.outerManager = AdViewManager.this;
			this.managerRef = new WeakReference(adViewManager);
			this.context = context;
			this.key = key;
			this.suffix = suffix;
		}

		public RequestAdTask(Context context, AdViewManager adViewManager, String key, String suffix, int count) {
			this.outerManager = AdViewManager.this;
			this.managerRef = new WeakReference(adViewManager);
			this.key = key;
			this.context = context;
			// Values outside 1..5 fall back to 1: 0 and 7 give 1, while 3 stays 3.
			this.count = count <= 0 || count > 5 ? 1 : count;
			this.suffix = suffix;
		}

		/**
		 * Order matters: check the config, store the context, store the count, pick a ration, then
		 * either fall back to rotatePriAd or mark the pick active and post it. Any exception sends
		 * onAdFailed to the listener.
		 */
		@Override
		public final synchronized void run() {
			try {
				this.suffixKey = this.key + this.suffix;
				AdViewUtil.logInfo("InitRunnable: " + this.key);
				// Fails fast when the config has not arrived yet, telling the listener with the
				// bare key.
				if (!this.outerManager.hasConfig(this.suffixKey)) {
					AdViewUtil.logInfo("Can not find the config with key, plz check later");
					this.outerManager.notifyInterface((AdViewManager) this.managerRef.get(), this.key, this.suffix,
							"onAdFailed", new String[] { this.key });
					return;
				}

				// Stored so getView(manager, key) can later build layouts with this context.
				if (this.context != null) {
					this.outerManager.setAdRationContext(this.suffixKey, this.context);
				}

				this.outerManager.setAdCount(this.suffixKey, this.count);
				AdRation adRation = this.outerManager.getAdRation(this.suffixKey);
				// Uses the weighted pick or the next rollover entry, depending on dispatch mode.
				Ration ration = this.outerManager.getRation(adRation);
				// No usable ration means the next priority ration is tried.
				if (ration == null) {
					((AdViewManager) this.managerRef.get()).rotatePriAd(this.context, this.suffixKey);
					return;
				}

				((AdRation) adConfigList.get(this.suffixKey)).setActiveRation(ration);
				// Posted only after setActiveRation, so getActiveRation returns this pick for
				// addSubView and getView. The task runs handle on the main thread.
				this.outerManager.handler.post(new RotateAdTask(this.context, (AdViewManager) this.managerRef.get(), this.suffixKey));
				// Pings the ration's start URL once the rotation has been queued.
				AdConfig.getInstance(this.context).sendPing(ration.startReportUrl, ration);
			} catch (Exception e) {
				e.printStackTrace();
				// Reports failure with the bare key; getAdInterface adds the suffix to find the
				// listener.
				this.outerManager.notifyInterface((AdViewManager) this.managerRef.get(), this.key, this.suffix, "onAdFailed",
						new String[] { this.key });
			}
		}
	}
}
