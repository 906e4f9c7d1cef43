/*
 * Manages spread ads through a lazily created singleton that also holds their display settings:
 * background color and picture, notify type, and logo resource id or uri. Setters store these
 * settings and getters return them. request keeps the given ViewGroups, registers the listener and
 * queues a RequestAdTask. handle then fails to the listener when there is no ration or no network,
 * or else builds, stores and reports an adapter. destroySpread cleans the stored adapter.
 */
package com.elvador.ad.manager;

import android.content.Context;
import android.view.ViewGroup;

import com.elvador.ad.InitConfiguration;
import com.elvador.ad.adapters.AdViewAdapter;
import com.elvador.ad.interfaces.AdViewSpreadListener;
import com.elvador.ad.sub.util.AdUtils;
import com.elvador.ad.util.AdViewUtil;
import com.elvador.ad.util.obj.Ration;

import java.util.concurrent.TimeUnit;

public class AdViewSpreadManager extends AdViewManager {

    /**
     * Values for notifyType, which defaults to NOTIFY_COUNTER_NULL.
     */
    public static final int NOTIFY_COUNTER_NULL = 0;
    public static final int NOTIFY_COUNTER_NUM = 1;
    public static final int NOTIFY_COUNTER_TEXT = 2;
    public static final int NOTIFY_COUNTER_CUSTOM = 3;

    private static AdViewSpreadManager instance = null;
    public static boolean hasJumped = false;

    /**
     * color, backPic and logoResId stay 0 until their setters are called.
     */
    private int color;
    private int backPic;

    private int notifyType = NOTIFY_COUNTER_NULL;

    private int logoResId;
    /**
     * Holds the ViewGroups from the latest request call; because this is one field on the
     * singleton, it is shared by every uuid.
     */
    public ViewGroup[] viewGroup;
    /**
     * Kept apart from logoResId; setting one does not clear the other.
     */
    private String logoUri;

    private AdViewSpreadManager(Context context) {
        super(context);
    }

    public static AdViewSpreadManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdViewSpreadManager(context);
        }
        return instance;
    }

    /**
     * Looks up the adapter twice, and any Exception, including one from clean, is printed rather
     * than thrown.
     */
    public void destroySpread(String uuid) {
        try {
            if (getAdAdapter(uuid + "_spread") != null) {
                getAdAdapter(uuid + "_spread").clean();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getBackPic() {
        return backPic;
    }

    public int getColor() {
        return color;
    }

    public int getLogoResId() {
        return logoResId;
    }

    public String getLogoUri() {
        return logoUri;
    }

    public int getNotifyType() {
        return notifyType;
    }

    @Override
    protected void handle(Context context, String uuid) {
        try {
            Ration ration = getActiveRation(uuid);
            AdViewSpreadListener listener = (AdViewSpreadListener) this.getAdInterface(uuid, "_spread");
            // A missing ration or network reports onAdFailed with "_spread" stripped, and no retry
            // follows.
            if (ration == null) {
                AdViewUtil.logDebug("nextRation is null!");
                if (listener != null) {
                    listener.onAdFailed(uuid.replace("_spread", ""));
                }
                return;
            }
            if (!AdUtils.isConnectInternet(context)) {
                AdViewUtil.logInfo("network is unavailable");
                if (listener != null) {
                    listener.onAdFailed(uuid.replace("_spread", ""));
                }
                return;
            }
            AdViewUtil.logDebug(String.format("Showing ad:\nname: %s", ration.name));
            AdViewAdapter adViewAdapter = AdViewAdapter.handleAd(context, this, ration);
            if (adViewAdapter != null) {
                AdapterCallback adapterCallback = new AdapterCallback();
                adViewAdapter.setAdapterCallback(adapterCallback);
                // Stored before reportRequest so callbacks and destroySpread can find it.
                storeAdapter(uuid, adViewAdapter);

                adapterCallback.reportRequest(this, ration);
            }
        } catch (Throwable e) {
            // Any Throwable falls back to a priority rotation through the rollover list.
            AdViewUtil.logWarn("Caught an exception in adapter:", e);
            rotatePriAd(context, uuid);
            return;
        }
    }

    public void init(InitConfiguration initConfiguration, String[] adSizes) {
        super.init(initConfiguration, adSizes, "_spread");
    }

    public void request(Context context, String uuid, ViewGroup... viewGroup) {
        // Delegates with a null listener.
        request(context, uuid, null, viewGroup);
    }

    public void request(Context context, String uuid, AdViewSpreadListener listener, ViewGroup... viewGroup) {
        // Overwrites the ViewGroups of any earlier request before this one is queued.
        this.viewGroup = viewGroup;
        setAdListener(uuid, "_spread", listener);
        getScheduler().execute(new RequestAdTask(context, this, uuid, "_spread"));
    }

    @Override
    protected void rotateAd(Context context, String uuid) {
        // Both rotateAd and rotatePriAd take the next ration from the rollover list, make it
        // active and post a RotateAdTask.
        AdViewUtil.logInfo("Rotating Ad");
        Ration ration = getRollover(getAdRation(uuid).getRollovers());
        getAdRation(uuid).setActiveRation(ration);
        handler.post(new RotateAdTask(context, this, uuid));
    }

    @Override
    protected void rotatePriAd(Context context, String uuid) {
        AdViewUtil.logInfo("Rotating Pri Ad");
        Ration ration = getRollover(getAdRation(uuid).getRollovers());
        getAdRation(uuid).setActiveRation(ration);
        handler.post(new RotateAdTask(context, this, uuid));
    }

    /**
     * Has no body, so spread ads never rotate on a timer.
     */
    @Override
    protected void rotateThreadedDelayed(Context context, String uuid) {
    }

    @Override
    protected void rotateThreadedPri(Context context, String uuid, int sec) {
        // Schedules a priority rotation sec seconds out.
        getScheduler().schedule(new RotatePriTask(context, this, uuid), sec, TimeUnit.SECONDS);
    }

    /**
     * 设置开屏背景颜色
     */
    public void setSpreadBackgroundColor(int color) {
        this.color = color;
    }

    /**
     * 设置开屏背景图片
     */
    public void setSpreadBackgroundPic(int backPic) {
        this.backPic = backPic;
    }

    /**
     * 设置开屏计数提示类型
     */
    public void setSpreadNotifyType(int notifyType) {
        // The value is stored without checking it against the NOTIFY_COUNTER_ constants.
        this.notifyType = notifyType;
    }

    /**
     * 设置开屏logo资源
     */
    public void setSpreadLogo(int logoResId) {
        this.logoResId = logoResId;
    }

    /**
     * 设置开屏logo地址
     */
    public void setSpreadLogo(String uri) {
        // Sets only logoUri; the int overload sets logoResId.
        this.logoUri = uri;
    }
}
