// Stands in for the Sophix SDK's listener that the app sets for patch status codes.
package com.taobao.sophix.listener;

public interface PatchLoadStatusListener {
    void onLoad(int mode, int code, String info, int handlePatchVersion);
}
