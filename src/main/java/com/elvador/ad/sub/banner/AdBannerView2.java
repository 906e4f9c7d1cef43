/*
 * Shows one banner ad and reports its display and clicks. The constructor fills a TouchConfig
 * request and starts AdLoadTask on a background thread, which posts the request, strips line
 * breaks from the reply, parses it into adInfo and preloads the bitmap or file path, then calls
 * notifyResult with code 0, 1 or 2, matching the cases of handleMessage. Case 0 adds the children
 * in a fixed order (ad view unless type 0, then title, then logo) that onMeasure and onLayout read
 * by index. notifyShown posts one display report once the view is shown and loaded; handleClick
 * opens the target and posts a click report.
 */
package com.elvador.ad.sub.banner;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;

import com.elvador.ad.sub.AdManager;
import com.elvador.ad.sub.web.AdStore;
import com.elvador.ad.sub.util.AdUtils;
import com.elvador.ad.sub.util.HttpRequest;
import com.elvador.ad.sub.obj.AdConfig;
import com.elvador.ad.sub.obj.AdInfo;
import com.elvador.ad.sub.obj.TouchConfig;

/**
 * Banner广告组件
 */
public class AdBannerView2 extends AdManager {

    /**
     * Explicit app id from the constructor; when it is null, getAppId falls back to the manifest
     * meta-data.
     */
    private String appId = null;

    /**
     * Host name from which all three service URLs are built.
     */
    private String address = null;

    /**
     * Built once in the constructor and reused for the load request and for every display and
     * click report.
     */
    private TouchConfig adRequest = null;

    private String requestUrl = null;

    private String reportUrl = null;

    /**
     * Used instead of requestUrl when the request's osVersionCode is 1, which the constructor sets
     * only in testMode.
     */
    private String testUrl = null;

    /**
     * Stays null when no request params could be built or the request returned nothing, which
     * AdLoadTask reports as code 2.
     */
    private String responseText = null;

    private String requestParams = null;

    private String xml = null;

    /**
     * Display size in pixels, passed to the children's measure calls and used as the upper bound
     * for the banner's width in onMeasure.
     */
    private int screenWidth = 0;

    private int screenHeight = 0;

    /**
     * Set after the first display report so notifyShown sends at most one per view, however many
     * times it is called.
     */
    private boolean shown = false;

    private boolean finished = false;


    public AdBannerView2(Context context, String appId, String address, int buildNumber, int backgroundColor, int textColor, String logo, int styleType, boolean testMode) {
        super(context);

        this.appId = appId;
        this.address = address;

        AdUtils.getImei(context);
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.styleType = styleType;

        // Runs before the request is built, whose ad size string is formed from adWidth and
        // adHeight, e.g. "320x50".
        calcAdSize();

        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        this.logo = logo;

        adRequest = new TouchConfig();
        adRequest.setAppId(getAppId(getContext()));
        adRequest.setConnectType(0);
        adRequest.setSdkVersion(0);
        adRequest.setAdSize(adWidth + "x" + adHeight);
        adRequest.setReservedC(0);
        adRequest.setBuildNumber(buildNumber);
        // The token is signed before uuid, brand and osVersionCode are set, so signRequest sees
        // only the fields set above this line.
        adRequest.setToken(signRequest(adRequest));
        adRequest.setUuid(AdUtils.getImei(getContext()));
        int[] size = AdUtils.getScreenSize(getContext(), true);
        // The brand field carries the screen size string, e.g. "1080x1920".
        adRequest.setBrand(size[0] + "x" + size[1]);

        // The test flag travels inside the request as osVersionCode; AdLoadTask reads it back to
        // choose testUrl over requestUrl.
        if (testMode) {
            adRequest.setOsVersionCode(1);//TEST MODE
        } else {
            adRequest.setOsVersionCode(0);//RELEASE MODE
        }


        requestUrl = new String("https://" + this.address + "/agent/nusoap/nusoap_agent1.php");
        reportUrl = new String("https://" + this.address + "/agent/nusoap/nusoap_agent2.php");

        testUrl = new String("https://" + this.address + "/nusoap/nusoap_agent1_test.php");

        // Loading starts as soon as the view is constructed, before it is attached, so the result
        // may arrive before or after onAttachedToWindow.
        loadThread = new Thread(new AdLoadTask());
        loadThread.start();
    }

    /**
     * An explicit appId wins; otherwise the APP_ID meta-data value is used, and the result is null
     * when neither exists or the package lookup fails.
     */
    private String getAppId(Context context) {
        String id = null;
        if (null != appId) {
            id = appId;
        } else {
            ApplicationInfo appInfo = null;
            try {
                appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                id = appInfo.metaData == null ? null : appInfo.metaData.getString("APP_ID");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return id;
    }

    /**
     * Returns false for every view, so ReadyRunnable always goes on to call notifyShown.
     */
    static boolean isFinished(AdBannerView2 view) {
        return false;
    }

    /**
     * Called from handleMessage, onVisibilityChanged and ReadyRunnable; it does nothing until the
     * view and its ancestors are visible and adInfo is loaded, so whichever caller comes last
     * after both hold sends the report.
     */
    final void notifyShown() {
        if (isShown() && !shown && adInfo != null) {
            if (callback != null) {
                callback.onDisplayed(this);
            }

            // The display report uses flags 0,1,0 where a click report uses 1,0,1, and is posted
            // to reportUrl on its own thread so the UI thread never waits on it.
            String thisUrl = buildRequestUrl(adRequest, adInfo, 0, 1, 0);
            HttpRequest httpRequest = new HttpRequest(thisUrl, reportUrl, "POST");
            clickThread = new Thread(httpRequest);
            clickThread.start();

            shown = true;
        }
    }

    /**
     * Runs once on loadThread and writes responseText, xml, adConfig, adInfo and the preloaded
     * assets, which the UI thread reads after notifyResult.
     */
    public final class AdLoadTask implements Runnable {

        private AdBannerView2 instance = AdBannerView2.this;

        @Override
        public final void run() {

            instance.requestParams = instance.buildRequestParams(instance.adRequest);

            // With no params no request is sent, responseText stays null and the task ends with
            // code 2.
            if (instance.requestParams != null) {
                if (adRequest.getOsVersionCode() == 1) {
                    instance.responseText = AdUtils.sendRequest(testUrl, instance.requestParams);
                } else {
                    instance.responseText = AdUtils.sendRequest(requestUrl, instance.requestParams);
                }

            }
            if (instance.responseText != null) {
                // Line breaks are removed before parsing, so a reply split over several lines is
                // read as one string.
                instance.xml = instance.responseText.replaceAll("\\n", "");
                instance.xml = instance.xml.replaceAll("\\r", "");

                // Escaped ampersands are rewritten before parseXml, e.g. "a=1&amp;b=2" becomes
                // "a=1#$amp;b=2", so the parser does not turn them into a bare '&'.
                instance.xml = instance.xml.replace("&amp;", "#$amp;");

                instance.adConfig = new AdConfig();

                if (instance.xml != null) {
                    instance.adInfo = instance.parseXml(instance.xml);
                } else {
                    instance.adInfo = null;
                }


                // prepareDisplay runs here on the background thread and returns before
                // notifyResult(0), so the bitmap or image path is set before the success code is
                // sent.
                if (instance.adInfo != null) {
                    prepareDisplay(instance.adInfo);

                    instance.adConfig.setErrorCode(1);
                    instance.adConfig.setPageNo(1);

                    notifyResult(0, "OK");
                } else {
                    // A reply that could not be parsed into adInfo ends as code 1.
                    if (instance.xml != null) {

                        notifyResult(1, "XMLCP IS NULL");

                    }
                }

            } else {

                notifyResult(2, "RESULT IS NULL");

            }
        }
    }

    /**
     * Decoded image for ad types 1 and 2, filled by prepareDisplay; stays null if decoding fails.
     */
    private Bitmap adBitmap = null;

    private ImageView adImage = null;

    private TextView titleView = null;

    private TextView logoView = null;

    private int backgroundColor;
    private int textColor;

    private Thread loadThread = null;

    private WebView webView = null;
    /**
     * Local file path of the image for ad type 3, filled by prepareDisplay.
     */
    private String imagePath = null;

    /**
     * Reused for every display and click report; each report starts a new thread in this field.
     */
    private Thread clickThread = null;

    private String logo = null;

    private View.OnClickListener clickListener = new AdClickListener(this);

    @Override
    protected final boolean prepareAssets(Object obj) {
        return false;
    }

    @Override
    protected final void handleClick(MotionEvent event, int pageNo, int patchNo,
                               String buttonText) {
        // A null or empty buttonText falls back to the ad's own button text; adInfo must already
        // be loaded or this throws.
        launchTarget(getContext(), adInfo, (buttonText == null || buttonText.length() == 0) ? adInfo.getAdButtonText() : buttonText);

        String thisUrl = buildRequestUrl(adRequest, adInfo, 1, 0, 1);
        HttpRequest httpRequest = new HttpRequest(thisUrl, reportUrl, "POST");
        clickThread = new Thread(httpRequest);
        clickThread.start();

        if (callback != null) {
            callback.onAdClicked(this);
        }
    }

    /**
     * Types 1 and 2 decode a stream from resolveAsset mode 0 into adBitmap, type 3 takes a local
     * path from mode 1, and other types preload nothing; the asset URL is the base URL followed
     * directly by the image path. Always returns false.
     */
    @Override
    protected final boolean prepareDisplay(Object obj) {
        AdInfo info = (AdInfo) obj;
        switch (info.getAdType()) {
            case 1:
            case 2:
                InputStream bitmapSource;
                bitmapSource = (InputStream) AdUtils.resolveAsset(getContext(), info.getAdBaseUrl() + info.getAdImagePath(), 0);
                adBitmap = BitmapFactory.decodeStream(bitmapSource);
                break;
            case 3:
                imagePath = (String) AdUtils.resolveAsset(getContext(), info.getAdBaseUrl() + info.getAdImagePath(), 1);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public final void handleMessage(Message msg) {
        try {

            // Case 0 is a loaded ad; cases 1 and 2 are the failure codes sent by AdLoadTask. Any
            // exception, e.g. a null adInfo, is printed and swallowed.
            switch (msg.what) {
                case 0: {
                    int adType = adInfo.getAdType();

                    // Types 2 and 3 get a transparent background so only the image or HTML shows;
                    // other types use the configured colour.
                    if (2 != adType && 3 != adType) {
                        setBackgroundColor(backgroundColor);
                    } else {
                        setBackgroundColor(Color.TRANSPARENT);
                    }


                    webView = new WebView(getContext());
                    webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT));
                    webView.setScrollContainer(false);
                    webView.setVerticalScrollBarEnabled(false);
                    webView.setHorizontalScrollBarEnabled(false);
                    webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

                    webView.setFocusableInTouchMode(false);
                    webView.setOnTouchListener(new FocusTouchListener(this));

                    adImage = new ImageView(getContext());

                    // The WebView is drawn in software from Honeycomb on; its transparent
                    // background set below then shows the banner's background through it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }

                    webView.setBackgroundColor(Color.TRANSPARENT);

                    // Child 0 is the WebView for types 3 and 4, nothing for type 0, and the
                    // ImageView for all others; onLayout's type 3 and 4 branches rely on this
                    // order.
                    switch (adInfo.getAdType()) {
                        case 0:
                            break;
                        case 3:
                            addView(webView);
                            // Type 3 replaces the focus listener with TextTouchListener, which
                            // opens the target on release.
                            webView.setOnTouchListener(new TextTouchListener(this));
                            break;
                        case 4:
                            addView(webView);
                            break;
                        default:
                            addView(adImage);
                            break;
                    }

                    titleView = new TextView(getContext());
                    titleView.setMaxLines(2);
                    titleView.setTextColor(textColor);
                    titleView.setTextSize(16);
                    addView(titleView);

                    logoView = new TextView(getContext());
                    logoView.setTextColor(textColor);
                    logoView.setText(logo);
                    logoView.setTextSize(10);
                    addView(logoView);

                    // Type 4 gets no click listener; its touches are handled by WebTouchListener
                    // once the template is loaded.
                    if (4 != adType) {
                        setOnClickListener(clickListener);

                    }

                    // onReceivedAd fires either way, but with no text nothing is rendered and
                    // notifyShown is left to the visibility and attach callbacks.
                    if (adInfo.getAdText() == null) {
                        if (callback != null) {
                            callback.onReceivedAd(this);
                        }
                    } else {
                        if (callback != null) {
                            callback.onReceivedAd(this);
                        }

                        String adText = adInfo.getAdText();
                        // Text longer than 16 characters is broken after the 16th, e.g. 20
                        // characters become 16, a newline and 4, to fit the two-line title.
                        if (adText.length() > 16) {
                            adText = adInfo.getAdText().substring(0, 16) + "\n" + adInfo.getAdText().substring(16, adInfo.getAdText().length());
                        }
                        titleView.setText(adText);


                        switch (adInfo.getAdType()) {
                            case 1:
                            case 2:
                                if (adBitmap != null) {
                                    adImage.setImageBitmap(adBitmap);
                                }
                                break;
                            case 3:
                                if (imagePath != null) {
                                    String html = new String(AdStore.htmlTemplate);
                                    String file = imagePath.substring(imagePath.lastIndexOf("/") + 1, imagePath.length());
                                    html = html.replace("image_path", file);
                                    html = html.replace("bitmap_width", adWidth + "");
                                    html = html.replace("bitmap_height", adHeight + "");
                                    webView.loadDataWithBaseURL("file://" + imagePath.substring(0, imagePath.lastIndexOf("/") + 1), html, "text/html", "UTF-8", "");
                                }
                                break;
                            case 4:
                                if (webView != null) {
                                    webView.loadData(adInfo.getAdTemplate(), "text/html; charset=UTF-8", null);
                                    // Set after loading the HTML template, replacing the focus
                                    // listener added above.
                                    webView.setOnTouchListener(new WebTouchListener(this));
                                }
                                break;
                            default:
                                break;
                        }

                        notifyShown();
                    }
                }
                break;
                // Cases 1 and 2 both pass the message text, or "" when it is null, to
                // onConnectFailed.
                case 1: {
                    if (msg.obj == null) {
                        msg.obj = "";
                    }
                    if (callback != null) {
                        callback.onConnectFailed(this, msg.obj.toString());
                    }
                }
                break;
                case 2: {
                    if (msg.obj == null) {
                        msg.obj = "";
                    }
                    if (callback != null) {
                        callback.onConnectFailed(this, msg.obj.toString());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posted rather than run directly so ReadyRunnable runs on the UI thread after attachment
        // is complete.
        post(new ReadyRunnable(this));
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Every visibility change retries the display report; the shown flag keeps it to one
        // report.
        notifyShown();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The ad's views are added once it has loaded; until then the view measures as empty.
        if (getChildCount() == 0) {
            super.onMeasure(widthSpec, heightSpec);
            return;
        }
        getChildAt(0).measure(screenWidth, screenHeight);
        int height = MeasureSpec.getSize(heightSpec);
        int mode = MeasureSpec.getMode(heightSpec);
        // Only an exact height from the parent is kept; otherwise the banner is adHeight tall.
        height = (mode != MeasureSpec.EXACTLY) ? adHeight : height;

        View adImage = getChildAt(0);
        adImage.measure(screenWidth, screenHeight);
        View adTitle = getChildAt(1);
        adTitle.measure(screenWidth, screenHeight);

        int width = MeasureSpec.getSize(widthSpec);
        int widthMode = MeasureSpec.getMode(widthSpec);
        // Without an exact width the banner asks for child 0 plus child 1 plus padding plus 2,
        // capped at screen width, e.g. 100 + 200 + 0 + 2 = 302, then reduced to the parent's limit
        // under AT_MOST, e.g. 280.
        if (widthMode != MeasureSpec.EXACTLY) {
            int widthPhysical = adImage
                    .getMeasuredWidth()
                    + adTitle.getMeasuredWidth()
                    + getPaddingLeft()
                    + getPaddingRight() + 2;

            if (widthPhysical > screenWidth) {
                widthPhysical = screenWidth;
            }

            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(widthPhysical, width);
            } else {
                width = widthPhysical;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        // Nothing to lay out until the loaded ad has added its views.
        if (getChildCount() == 0) {
            return;
        }
        View image = getChildAt(0);
        // These sizes come from the last measure pass, before the children are measured again
        // below.
        int imageWidth = image.getMeasuredWidth();
        int imageHeight = image.getMeasuredHeight();

        if (adInfo.getAdType() == 1) {
            image.measure(screenWidth, screenHeight);
            image.setVisibility(View.VISIBLE);

            View text = getChildAt(1);
            text.measure(screenWidth, screenHeight);
            text.setVisibility(View.VISIBLE);
            int textWidth = text.getMeasuredWidth();
            int textHeight = text.getMeasuredHeight();

            // A child with zero width counts as zero height, so an empty title or logo takes no
            // space.
            textHeight = (textWidth == 0) ? 0 : textHeight;

            View rc = getChildAt(2);
            rc.measure(screenWidth, screenHeight);
            rc.setVisibility(View.VISIBLE);
            int rcWidth = rc.getMeasuredWidth();
            int rcHeight = rc.getMeasuredHeight();

            rcHeight = (rcWidth == 0) ? 0 : rcHeight;

            // With neither image nor text width the whole banner is hidden.
            if (textWidth + imageWidth == 0) {
                setVisibility(INVISIBLE);
            } else {
                setVisibility(VISIBLE);
            }

            // Example: height 50 and image 100x40 give (48 * 100 / 40) = 120, capped at the banner
            // width, minus 2 = 118; the image spans 1..119 by 1..49 and the text starts at 120.
            if (imageHeight > 0) {
                // image keeps its aspect ratio inside a 1px border, text fills the rest
                int adImageWidth = Math.min((getHeight() - 2) * imageWidth / imageHeight,
                        getWidth()) - 2;

                image.layout(1, 1, adImageWidth + 1, getHeight() - 2 + 1);

                text.layout(adImageWidth + 2, 0, getWidth(), getHeight());

            } else if (textHeight > 0) {
                text.layout(0, 0, getWidth(), getHeight());
            }

            // The logo sits in the bottom-right corner, one pixel above the bottom edge.
            if (rcWidth > 0 && rcHeight > 0) {
                rc.layout(getWidth() - rcWidth, getHeight() - rcHeight - 1,
                        getWidth(), getHeight());
            }

        } else {
            if (adInfo.getAdType() == 3) {
                View rc = getChildAt(2);
                rc.measure(screenWidth, screenHeight);
                rc.setVisibility(View.VISIBLE);
                int rcWidth = rc.getMeasuredWidth();
                int rcHeight = rc.getMeasuredHeight();

                rcHeight = (rcWidth == 0) ? 0 : rcHeight;

                if (rcWidth > 0 && rcHeight > 0) {
                    // The logo is aligned to the right edge of the centred ad area, e.g. width 480
                    // and adWidth 320 leave 80 on each side, so its right edge is at 400.
                    int widthLeft = (getWidth() - adWidth) / 2;
                    rc.layout(getWidth() - widthLeft - rcWidth, getHeight() - rcHeight - 1,
                            getWidth() - widthLeft, getHeight());
                }
            }

            if (adInfo.getAdType() == 4) {
                // Type 4 takes its aspect ratio from adInfo's ad width and close delay values
                // instead of the measured view.
                imageWidth = adInfo.getAdWidth();
                imageHeight = adInfo.getCloseDelay();
            }

            image.measure(screenWidth, screenHeight);
            image.setVisibility(View.VISIBLE);

            // Child 0 is scaled to full height and centred, e.g. 200x50 in a 480x100 banner gives
            // width 400 placed at 40..440; a zero size leaves it unlaid.
            if (imageWidth != 0 && imageHeight != 0) {

                int width = Math.min(imageWidth * getHeight() / imageHeight, getWidth());
                int height = getHeight();

                image.layout((getWidth() - width) / 2, 0, width + (getWidth() - width) / 2,
                        height);
            }
        }

    }
}
