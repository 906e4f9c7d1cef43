// Stands in for the Sophix SDK's patch settings, filled by SophixManagerImpl.initPatchConfig.
package com.taobao.sophix.manager;

public class PatchConfig {
    public boolean autoQuery;
    public boolean autoKillProcess;
    public boolean cleanPatch;
    public boolean enableDetailLog;
}
