/*
 * Builds the banner's view tree inside this relative layout and keeps references to the pieces it
 * makes, so the caller can load content and attach handlers afterwards. computeSize turns an ad's
 * own size into on-screen pixels, and its result is the kind of size array that buildLayout
 * expects. buildLayout adds one child holder whose content depends on the ad type, plus an
 * optional close button aligned to the holder's right edge. The getters return null for any view
 * that the chosen branch did not create, so they only mean something after buildLayout has run.
 */
package com.elvador.ad.sub.view;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvador.ad.sub.obj.AdInfo;
import com.elvador.ad.sub.obj.TouchConfig;
import com.elvador.ad.sub.util.AdUtils;

/**
 * The old dialog banner's layout. Child 0 holds either the HTML ad's web view 20004 or the
 * clickable holder 20001 with the image page 20005 and title 20006, and the close button 20002.
 */
public class AdContainer extends RelativeLayout {
    private WebView webView;
    private LinearLayout layout;
    private ImageView closeView;
    private WebView htmlView;

    public AdContainer(Context context, TouchConfig request, AdInfo ad) {
        super(context);
    }

    // The ad's size scaled to fit nine tenths of the screen.
    public int[] computeSize(int width, int height) {
        int[] screen = AdUtils.getScreenSize(getContext(), true);
        // Both axes use one factor, so the aspect ratio is kept. For example, a 600x500 ad on a
        // 1080x1920 screen gives min(1.62, 3.456) = 1.62, which yields 972x810; the results are
        // truncated to int.
        double scale = Math.min(screen[0] * 0.9 / width, screen[1] * 0.9 / height);
        return new int[]{(int) (width * scale), (int) (height * scale)};
    }

    public void buildLayout(int[] size, String imagePath, boolean closable, String title, String text, Integer adType,
                            View.OnClickListener clickListener, View.OnTouchListener touchListener) {
        RelativeLayout bottom = new RelativeLayout(getContext());
        addView(bottom, new LayoutParams(size[0], LayoutParams.WRAP_CONTENT));
        // adType is unboxed for this comparison, so a null value throws. Type 4 gets a web view
        // driven by touch; every other type gets a vertical column driven by clicks.
        if (adType == 4) {
            webView = new WebView(getContext());
            webView.setId(20004);
            webView.setOnTouchListener(touchListener);
            bottom.addView(webView, new LayoutParams(size[0], size[1]));
        } else {
            layout = new LinearLayout(getContext());
            layout.setId(20001);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setOnClickListener(clickListener);
            htmlView = new WebView(getContext());
            htmlView.setId(20005);
            layout.addView(htmlView, new LinearLayout.LayoutParams(size[0], size[1]));
            TextView titleView = new TextView(getContext());
            titleView.setId(20006);
            // Title and text are joined with no separator between them.
            titleView.setText(title + text);
            layout.addView(titleView);
            bottom.addView(layout);
        }
        if (closable) {
            closeView = new ImageView(getContext());
            closeView.setId(20002);
            closeView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_RIGHT);
            bottom.addView(closeView, params);
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public LinearLayout getLayout() {
        return layout;
    }

    public ImageView getCloseView() {
        return closeView;
    }

    public WebView getHtmlView() {
        return htmlView;
    }
}
