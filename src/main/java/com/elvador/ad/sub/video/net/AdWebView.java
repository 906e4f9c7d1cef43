package com.elvador.ad.sub.video.net;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebView;

public final class AdWebView extends WebView {

    private boolean touched = false;

    public AdWebView(Context context) {
        super(context);
        this.getSettings().setJavaScriptEnabled(true);
        this.setScrollbarFadingEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
    }

    public final boolean isTouched() {
        return this.touched;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // a press marks the view as touched and is then handled like any other action
                this.touched = true;
            default:
                Log.i("touch", "action_onTouchEvent= " + event.getAction());
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                // moves are consumed without passing them on
                return true;
        }
    }


}
