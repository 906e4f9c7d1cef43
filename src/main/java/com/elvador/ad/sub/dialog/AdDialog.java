package com.elvador.ad.sub.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

/**
 * Dialog that shows an interstitial ad's view and tells its DismissListener when it goes away.
 */
public class AdDialog extends Dialog {

    public interface DismissListener {
        void onDismiss();
    }

    public AdDialog(Context context, View content, final DismissListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(content);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDismiss();
            }
        });
    }
}
