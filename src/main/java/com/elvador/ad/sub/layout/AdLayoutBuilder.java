/*
 * Lays out the splash ad's child views inside this RelativeLayout and attaches it to the caller's
 * parent layout. bind has to run before build, because build gives the stored touch listener to
 * the background, image, title bar and icon; without bind they get a null listener. Each build
 * clears the earlier children, so rebuilding replaces the layout instead of stacking it, and it
 * returns the parent rather than this builder.
 */
package com.elvador.ad.sub.layout;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvador.ad.sub.fullscreen.TouchController;
import com.elvador.ad.sub.obj.AdInfo;
import com.elvador.ad.sub.obj.TouchConfig;
import com.elvador.ad.sub.web.AdStore;
import com.elvador.ad.sub.web.listener.AdCallback;
import com.elvador.ad.sub.web.listener.AdEventListener;

/**
 * Builds the splash views into the controller's parent layout: background 70010, image 70001 or
 * web view 70007 (in AdStore 20007) of the material's size, title bar 70006 with icon 20005 and
 * text 70005 (layout 2), logo 70002 in holder 70004, skip button 70008 (notify 1, 2) or custom
 * container 70009 (notify 3). Layout 0 is the empty placeholder.
 */
public class AdLayoutBuilder extends RelativeLayout {
    /**
     * Set by bind to the controller and shared by every touchable view build creates.
     */
    private View.OnTouchListener touchListener;

    public AdLayoutBuilder(Context context) {
        super(context);
    }

    public void bind(AdInfo adInfo, TouchConfig request, TouchController controller) {
        touchListener = controller;
    }

    public View build(RelativeLayout parent, Context context, int layout, int width, int height, int notifyType, boolean showLogo,
                      int materialType, String logoPath, String imagePath, AdCallback callback, AdEventListener eventListener) {
        removeAllViews();
        // Attaches itself only on the first build; later builds reuse that attachment and just
        // refill the children. The parent is also stretched to fill its own container.
        if (getParent() == null) {
            parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Layout 0 leaves this builder attached but with no children.
        if (layout == 0) {
            return parent;
        }
        add(new ImageView(context), 70010, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, CENTER_IN_PARENT).setOnTouchListener(touchListener);
        // Material type 4 gets a web view instead of an image, and unlike the image it gets no
        // touch listener here.
        if (materialType == 4) {
            AdStore adStore = new AdStore(context, callback, eventListener, false);
            adStore.createWebView().setId(70007);
            // width and height are the material's size; both kinds are centered horizontally at
            // the top.
            add(adStore, 20007, width, height, CENTER_HORIZONTAL);
        } else {
            add(new ImageView(context), 70001, width, height, CENTER_HORIZONTAL).setOnTouchListener(touchListener);
        }
        if (layout == 2) {
            RelativeLayout titleBar = (RelativeLayout) add(new RelativeLayout(context), 70006, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, ALIGN_PARENT_BOTTOM);
            titleBar.setOnTouchListener(touchListener);
            ImageView icon = new ImageView(context);
            icon.setId(20005);
            icon.setImageBitmap(imagePath == null ? null : BitmapFactory.decodeFile(imagePath));
            icon.setOnTouchListener(touchListener);
            // Sizes follow height: for height 1600 the icon is 200 px square and the title gets
            // 100 px side and 50 px top and bottom padding.
            titleBar.addView(icon, new LayoutParams(height / 8, height / 8));
            TextView title = new TextView(context);
            title.setId(70005);
            title.setPadding(height / 16, height / 32, height / 16, height / 32);
            LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            titleParams.addRule(RIGHT_OF, 20005);
            titleBar.addView(title, titleParams);
        }
        if (showLogo) {
            // The logo holder sits at the left edge, where it overlaps the top of the material.
            RelativeLayout holder = (RelativeLayout) add(new RelativeLayout(context), 70004, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, ALIGN_PARENT_LEFT);
            ImageView logo = new ImageView(context);
            logo.setId(70002);
            logo.setImageBitmap(logoPath == null ? null : BitmapFactory.decodeFile(logoPath));
            holder.addView(logo);
        }
        if (notifyType == 1 || notifyType == 2) {
            // Starts invisible; for width 1080 its padding is 30 px left and right and 15 px top
            // and bottom.
            TextView skip = (TextView) add(new TextView(context), 70008, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, ALIGN_PARENT_RIGHT);
            skip.setTextColor(Color.WHITE);
            skip.setPadding(width / 36, width / 72, width / 36, width / 72);
            skip.setVisibility(View.INVISIBLE);
        } else if (notifyType == 3) {
            add(new RelativeLayout(context), 70009, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, ALIGN_PARENT_RIGHT);
        }
        return parent;
    }

    /**
     * Each child gets exactly one layout rule, so a position needing two rules can't be set
     * through this helper.
     */
    private View add(View view, int id, int width, int height, int rule) {
        view.setId(id);
        LayoutParams params = new LayoutParams(width, height);
        params.addRule(rule);
        addView(view, params);
        return view;
    }
}
