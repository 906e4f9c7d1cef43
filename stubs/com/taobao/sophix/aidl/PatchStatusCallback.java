// Stands in for the Sophix SDK's status callback: it hands the status codes on to the app's listener.
package com.taobao.sophix.aidl;

import com.taobao.sophix.listener.PatchLoadStatusListener;

public class PatchStatusCallback implements PatchCallback {

    public PatchLoadStatusListener listener;

    public PatchStatusCallback(PatchLoadStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLoad(int mode, int code, String info, int handlePatchVersion) {
        if (listener != null) {
            listener.onLoad(mode, code, info, handlePatchVersion);
        }
    }
}
