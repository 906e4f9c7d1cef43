// Stands in for the Sophix SDK's request to the patch service.
package com.taobao.sophix.request;

public class ReqParams {
    public String idSecret;
    public String utdid;
    public String clientId;
    public String appVersion;
    public int patchVersion;
}
