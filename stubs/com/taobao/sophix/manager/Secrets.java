// Stands in for the Sophix SDK's keys and patch-service client; no patch service is rebuilt, so it
// answers every query from the request that no new patch exists.
package com.taobao.sophix.manager;

import com.taobao.sophix.aidl.PatchCallback;
import com.taobao.sophix.aidl.PatchStatusCallback;
import com.taobao.sophix.request.ReqParams;

import java.util.HashMap;
import java.util.Map;

class Secrets {

    private String appSecret;
    private String rsaSecret;
    private final Map<String, Integer> patchInfos = new HashMap<>();

    String getAppSecret() {
        return appSecret;
    }

    void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    String getRsaSecret() {
        return rsaSecret;
    }

    void setRsaSecret(String rsaSecret) {
        this.rsaSecret = rsaSecret;
    }

    void addPatchInfo(String path, int version) {
        patchInfos.put(path, version);
    }

    void queryPatchByQR(String appSecret, PatchCallback callback) {
        query(callback);
    }

    void queryNewPatch(PatchStatusCallback callback) {
        query(callback);
    }

    private void query(PatchCallback callback) {
        SophixManagerImpl manager = SophixManagerImpl.getInstance();
        ReqParams params = manager.buildReqParams(manager.getPatchVersion());
        if (params == null) {
            ClientInfo.notifyStatus(callback, 2, "didn't initialize hotfix sdk or initialize fail.");
            return;
        }
        ClientInfo.notifyStatus(callback, 6, "no new patch for appVersion " + params.appVersion + " after patchVersion " + params.patchVersion + ".");
    }
}
