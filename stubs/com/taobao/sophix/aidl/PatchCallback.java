// Stands in for the Sophix SDK's patch callback: it receives the status codes the manager reports.
package com.taobao.sophix.aidl;

public interface PatchCallback {
    void onLoad(int mode, int code, String info, int handlePatchVersion);
}
