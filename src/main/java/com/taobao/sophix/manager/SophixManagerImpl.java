/*
 * Runs a hot-patch runtime for an Android app. Setters first collect the application, app version,
 * keys, debug flag and listener. Then initialize checks them, fills missing keys from manifest
 * meta-data, wipes patches when the stored app version differs, and loads the stored patch. Query,
 * QR and local-load requests run on a ThreadUtil background thread and report numeric status codes
 * to a callback, refusing to proceed until initialize has set the initialized flag. Patch type,
 * patch version, app version and a launch-crash counter persist through SpUtil, so they carry
 * across restarts and drive cleanup decisions at the next initialize.
 */
package com.taobao.sophix.manager;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.taobao.sophix.aidl.PatchCallback;
import com.taobao.sophix.aidl.PatchStatusCallback;
import com.taobao.sophix.core.dex.helper.DexHelper;
import com.taobao.sophix.listener.PatchLoadStatusListener;
import com.taobao.sophix.request.ReqParams;
import com.taobao.sophix.util.DeviceUtil;
import com.taobao.sophix.util.LogUtil;
import com.taobao.sophix.util.SpUtil;
import com.taobao.sophix.util.ThreadUtil;

import java.net.URLEncoder;

public class SophixManagerImpl {

    private static final SophixManagerImpl instance = new SophixManagerImpl();

    public static SophixManagerImpl getInstance() {
        return instance;
    }

    private Secrets secrets = new Secrets();
    private PatchManager patchManager = new PatchManager();
    private String appVersion;
    private String clientId;
    private String idSecret;
    private String utdid;
    private PatchType patchType = PatchType.PATCH_NORMAL;
    private PatchConfig patchConfig;
    private boolean debuggable = false;
    /**
     * Restored from "hpatch_version" during initialize; a locally loaded patch sets it to -1.
     */
    private int patchVersion = 0;
    /**
     * Starts at 0, so the first query always passes the three-second spacing check.
     */
    private long lastQueryTime;
    /**
     * Written inside the synchronized initialize but read from background runnables without the
     * lock; volatile makes the final write visible to them.
     */
    private volatile boolean initialized;
    /**
     * Stays true until initialize computes the real value from the application.
     */
    private boolean mainProcess = true;
    public Application application;
    public PatchStatusCallback statusHelper;

    enum PatchType {
        PATCH_NORMAL, PATCH_SCAN, PATCH_LOCAL;

        /**
         * Any value other than 0 or 1, including negative numbers, maps to PATCH_LOCAL: a stored 2
         * or 7 both yield PATCH_LOCAL. The cases follow declaration order, so values persisted by
         * setPatchType via ordinal() map back to the same constant.
         */
        public static PatchType fromOrdinal(int ordinal) {
            PatchType patchType;
            switch (ordinal) {
                case 0:
                    patchType = PATCH_NORMAL;
                    break;
                case 1:
                    patchType = PATCH_SCAN;
                    break;
                default:
                    patchType = PATCH_LOCAL;
                    break;
            }
            return patchType;
        }
    }

    /**
     * 启用日志log
     */
    public void enableLogging() {
        LogUtil.setEnabled(true);
        LogUtil.setLevel(LogUtil.LogLevel.V);
    }

    /**
     * 设置上下文
     *
     * @param app application
     */
    public void setApplication(Application app) {
        this.application = app;
    }

    /**
     * 设置热修复加载或patch应用的监听
     *
     * @param listener 监听
     */
    public void setLoadStatusListener(PatchLoadStatusListener listener) {
        // Replaces any earlier listener; the wrapped listener is read back later by
        // cleanDexCaches.
        this.statusHelper = new PatchStatusCallback(listener);
    }

    /**
     * 添加dex类
     */
    public void addDexClass(Class clazz) {
        DexHelper.addClass(clazz);
    }

    /**
     * 设置appVersion
     *
     * @param appVersion version of application
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    void addPatchInfo(String path, int version) {
        secrets.addPatchInfo(path, version);
    }

    void loadPatch(String path, int preVersion, PatchCallback callback, boolean queryOld) {
        patchManager.loadPatch(path, preVersion, callback, queryOld);
    }

    /**
     * 扫描二维码加载patch
     *
     * @param callback 回调
     */
    public void queryPatchByQR(final String appSecret, final PatchCallback callback) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // The flag is checked when the task runs, not when the method is called, so a call
                // made just before initialize finishes can still succeed.
                if (!initialized) {
                    LogUtil.error("SophixManager", "queryPatchByQR", "didn't initialize hotfix sdk or initialize fail.");
                    ClientInfo.notifyStatus(callback, 2, "didn't initialize hotfix sdk or initialize fail.");
                    return;
                }
                // Persisting PATCH_SCAN before the query means the next initialize restores this
                // type.
                setPatchType(PatchType.PATCH_SCAN);
                ClientInfo.notifyStatus(callback, 0, "ready to start.");
                secrets.queryPatchByQR(appSecret, callback);
            }
        });
    }

    /**
     * 设置appID, appSecret, rsaSecret
     */
    public void setSecrets(String appID, String appSecret, String rsaSecret) {
        // Values set here win over manifest meta-data, because readMetaSecrets only fills keys
        // that are still null.
        this.idSecret = appID;
        secrets.setRsaSecret(rsaSecret);
        secrets.setAppSecret(appSecret);
    }

    /**
     * 是否开启debug模式
     *
     * @param debuggable debug/release
     */
    public void setDebuggable(boolean debuggable) {
        // After initialization this only logs; the flag and log level are still changed below.
        if (initialized)
            LogUtil.error("SophixManager", "can not set debuggable state again...");
        this.debuggable = debuggable;
        if (this.debuggable) {
            LogUtil.setLevel(LogUtil.LogLevel.D);
        } else {
            LogUtil.setLevel(LogUtil.LogLevel.I);
        }
    }

    void initPatchConfig(boolean enableDetailLog, boolean autoQuery, boolean autoKillProcess, boolean cleanPatch) {
        // Only the first call builds the config; later calls are ignored even when they pass
        // different flags.
        if (patchConfig == null) {
            patchConfig = new PatchConfig();
            patchConfig.autoQuery = autoQuery;
            patchConfig.autoKillProcess = autoKillProcess;
            patchConfig.cleanPatch = cleanPatch;
            patchConfig.enableDetailLog = enableDetailLog;
        }
    }

    /**
     * 初始化热修复。
     */
    public synchronized void initialize() {
        // The synchronized method plus this flag make repeated or concurrent calls return early
        // once a run has succeeded. Every failure path below returns before the flag is set, so a
        // later call retries from the start.
        if (initialized) {
            return;
        }
        LogUtil.info("SophixManager", "Sophix 3.1.0 starting....");
        // Computed before the argument check, so mainProcess reflects the real process even when
        // initialization then fails.
        mainProcess = ClientInfo.isMainProcess(application);
        if (application == null || TextUtils.isEmpty(appVersion)) {
            LogUtil.error("SophixManager", "initialize", "error, illegal arguments", "app", application, "appVersion", appVersion);
            return;
        }
        if (!DeviceUtil.isSupported()) {
            LogUtil.error("SophixManager", "initialize", "current device does't support hotfix.");
            ClientInfo.notifyStatus(statusHelper, 4, "current device does't support hotfix.");
            return;
        }
        try {
            patchManager.makePatchDir();
        } catch (Exception e) {
            LogUtil.debug("SophixManager", "initialize make patch file dir failed ", e);
            return;
        }
        long startTime = System.currentTimeMillis();
        // readMetaSecrets throws when any key is still missing; catching it here ends
        // initialization without marking it done.
        try {
            readMetaSecrets();
        } catch (Throwable e) {
            LogUtil.debug("SophixManager", "initialize error", e);
            return;
        }

        LogUtil.debug("SophixManager", "initialize", "appVersion", appVersion, "PatchVersion", "2.0", "android sdk", Build.VERSION.SDK_INT);
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtil.warn("SophixManager", "SophixManagerImpl initialize not in main thread but recommend to best call in main thread");
        }
        SophixSwitch.setPrimaryEnabled(false);
        SophixSwitch.setSecondaryEnabled(false);
        clientId = ClientInfo.getClientId();
        // Order matters: checkAppVersion may wipe patches and restores patchVersion, which
        // loadPatches then passes on when loading the stored patch.
        checkAppVersion();
        checkOtaHappened();
        // Restores the patch type saved by the last setPatchType call, defaulting to PATCH_NORMAL
        // on first run.
        patchType = PatchType.fromOrdinal(SpUtil.getInt(application, "hpatch_type", PatchType.PATCH_NORMAL.ordinal()));
        loadPatches();
        // Set last, so only a run that reached every step counts as initialized.
        initialized = true;
        LogUtil.debug("SophixManager", "initialize", "time consumed(ms)", System.currentTimeMillis() - startTime);
    }

    void setPatchVersion(int version) {
        patchVersion = version;
    }

    public void cleanPatchDir(String targetDir) {
        patchManager.cleanPatchDir(targetDir);
    }

    public void persistPatchStatus(String path, int status) {
        DeviceUtil.persistPatchStatus(path, status);
    }

    /**
     * 加载本地patch <p>只能用作debug</p>
     *
     * @param patchFileString patch文件路径
     */
    public void loadLocalPatch(final String patchFileString, final PatchCallback callback) {
        // Checked on the caller's thread before dispatch, so setDebuggable(true) must come first.
        if (!debuggable) {
            ClientInfo.notifyStatus(callback, 21, "debuggable is false! forbid loading local patch for secure reason!");
            return;
        }
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // A null or empty path makes the task do nothing, and the callback is never
                // notified.
                if (!TextUtils.isEmpty(patchFileString)) {
                    if (!initialized) {
                        ClientInfo.notifyStatus(callback, 2, "didn't initialize hotfix sdk or initialize fail.");
                        return;
                    }
                    setPatchType(PatchType.PATCH_LOCAL);
                    ClientInfo.notifyStatus(callback, 0, "ready to start.");
                    loadPatch(patchFileString, -1, callback, false);
                    // The -1 version is persisted, so checkAppVersion restores it at the next
                    // start.
                    patchVersion = -1;
                    SpUtil.putInt(application, "hpatch_version", -1);
                }
            }
        });
    }

    /**
     * 查询并加载新patch
     */
    public void queryAndLoadNewPatch() {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    LogUtil.error("SophixManager", "queryAndLoadNewPatch", "didn't initialize hotfix sdk or initialize fail.");
                    ClientInfo.notifyStatus(statusHelper, 2, "didn't initialize hotfix sdk or initialize fail.");
                } else if (utdid != null || initUtdid()) {
                    if (mainProcess) {
                        // Throttle example: lastQueryTime 10000 and now 12500 gives 2500, which is
                        // below 3000, so the call is rejected with status 19. A rejected call
                        // leaves lastQueryTime unchanged, so a call at 13000 passes.
                        long curQueryTime = System.currentTimeMillis();
                        long sinceLastQuery = curQueryTime - lastQueryTime;
                        if (sinceLastQuery < 3000) {
                            ClientInfo.notifyStatus(statusHelper, 19, "two consecutive request should not short then 3s.");
                            return;
                        }
                        lastQueryTime = curQueryTime;
                        setPatchType(PatchType.PATCH_NORMAL);
                        ClientInfo.notifyStatus(statusHelper, 0, "ready to start.");
                        secrets.queryNewPatch(statusHelper);
                        return;
                    }
                    // Queries from any process other than the main one end here with status 3.
                    LogUtil.debug("SophixManager", "queryAndLoadNewPatch", "only allow query in main process.");
                    ClientInfo.notifyStatus(statusHelper, 3, "only allow query in main process.");
                } else {
                    LogUtil.error("SophixManager", "queryAndLoadNewPatch", "you should include utdid in build.gradle!");
                    ClientInfo.notifyStatus(statusHelper, 2, "didn't initialize hotfix sdk or initialize fail.");
                }
            }
        });
    }

    /**
     * 清理补丁
     */
    public void cleanPatches() {
        LogUtil.warn("SophixManager", "cleanPatches");
        // Differs from cleanPatchesBeforeUpdate only in the flag passed to PatchManager; both then
        // rebuild preferences.
        patchManager.cleanPatches(true);
        resetPreferences();
    }

    public void cleanPatchesBeforeUpdate() {
        LogUtil.debug("SophixManager", "cleanPatchesBeforeUpdate");
        patchManager.cleanPatches(false);
        resetPreferences();
    }

    /**
     * 主动上报
     */
    public void reportToAlicloud() {
        try {
            // Called through reflection so the reporter class is optional; any failure, including
            // an absent class, is logged at verbose level and ignored.
            application.getClassLoader().loadClass("com.ta.utdid2.device.SophixInvoker")
                    .getDeclaredMethod("invokeAlicloudReport", Application.class)
                    .invoke(null, application);
        } catch (Exception e) {
            LogUtil.verbose("SophixManager", "fail to invoke ams reporter", e);
        }
    }

    public PatchManager getPatchManager() {
        return patchManager;
    }

    public int getPatchVersion() {
        return patchVersion;
    }

    public boolean isMainProcess() {
        return mainProcess;
    }

    PatchType getPatchType() {
        return patchType;
    }

    boolean isDebuggable() {
        return debuggable;
    }

    private void setPatchType(PatchType type) {
        patchType = type;
        // initialize reads this ordinal back through fromOrdinal.
        SpUtil.putInt(application, "hpatch_type", type.ordinal());
    }

    void cleanDexCaches() {
        // When "happ_ishotfix" is true, no classes are registered at all.
        boolean isHotfix = SpUtil.getBoolean(application, "happ_ishotfix", false);
        if (isHotfix) {
            LogUtil.debug("SophixManager", "skip clear at hot...");
            return;
        }
        // Registers this class, every class DexHelper already holds, and the listener's class when
        // one exists.
        addDexClass(this.getClass());
        for (Class clazz : DexHelper.getClasses()) {
            addDexClass(clazz);
        }
        PatchLoadStatusListener statusListener = statusHelper == null ? null : statusHelper.listener;
        if (statusListener != null) {
            addDexClass(statusListener.getClass());
        }
    }

    public void prepareCrashHandler() {
        if (!mainProcess) {
            LogUtil.verbose("SophixManager", "prepareCrashHandler", "skip");
        } else {
            // Each prepared launch in the main process adds one. clearCrashFlag removes the
            // counter about three seconds after patches load if no crash was recorded. Three
            // launches that never reach that point leave it at 3, and the next initialize wipes
            // the patches.
            int crashNum = SpUtil.getInt(application, "happ_crash_num", 0);
            SpUtil.putInt(application, "happ_crash_num", crashNum + 1);
            CrashGuard.prepare();
        }
    }

    public void killProcessSafely() {
        LogUtil.info("SophixManager", "killProcessSafely");
        // Below 3, a deliberate kill clears the counter, so it is not counted as a crash. At 3 or
        // more the counter is kept, so the next start still performs the cleanup.
        if (SpUtil.getInt(application, "happ_crash_num", 0) < 3) {
            clearCrashFlag();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public PatchConfig getPatchConfig() {
        return patchConfig;
    }

    void setCleanPatchFlags() {
        LogUtil.info("SophixManager", "set flags for clean patch next starting");
        // Writing 3 directly meets the >= 3 threshold that loadPatches checks on the next start.
        SpUtil.putInt(application, "happ_crash_num", 3);
    }

    private void checkOtaHappened() {
        // On first run no fingerprint is stored, so the sentinel is returned and no odex files are
        // cleared.
        String oldFingerprint = SpUtil.getString(application, "sophix_system_fingerprint", "INVALID_SYSTEM_FINGERPRINT");
        boolean enableCleanCache = !oldFingerprint.equals("INVALID_SYSTEM_FINGERPRINT") && !oldFingerprint.equals(Build.FINGERPRINT);
        if (enableCleanCache) {
            LogUtil.info("SophixManager", "checkSystemOTAHappened", "OTA happened, clear odex files...");
            patchManager.clearOdexFiles();
        }
    }

    private void readMetaSecrets() throws PackageManager.NameNotFoundException {
        // With no application nothing is read and nothing is thrown.
        if (this.application != null) {
            ApplicationInfo ai = this.application.getPackageManager().getApplicationInfo(this.application.getPackageName(), PackageManager.GET_META_DATA);
            // An app that sets its keys in code declares no meta-data at all.
            if (ai.metaData == null) ai.metaData = new Bundle();
            String id = ai.metaData.getString("com.taobao.android.hotfix.IDSECRET");
            String app = ai.metaData.getString("com.taobao.android.hotfix.APPSECRET");
            String rsa = ai.metaData.getString("com.taobao.android.hotfix.RSASECRET");
            if (this.idSecret == null) {
                this.idSecret = id;
            } else {
                LogUtil.verbose("SophixManager", "idSecret is already set. skip...");
            }
            if (this.secrets.getAppSecret() == null) {
                this.secrets.setAppSecret(app);
            } else {
                LogUtil.verbose("SophixManager", "appSecret is already set. skip...");
            }
            if (this.secrets.getRsaSecret() == null) {
                this.secrets.setRsaSecret(rsa);
            } else {
                LogUtil.verbose("SophixManager", "rsaSecret is already set. skip...");
            }
            // Encodes which keys are missing: id adds 4, app adds 2, rsa adds 1. Only a missing
            // app secret gives 2; all three missing give 7. The sum appears in the exception
            // message.
            int error = (this.idSecret == null ? 4 : 0) + (this.secrets.getAppSecret() == null ? 2 : 0)
                    + (this.secrets.getRsaSecret() == null ? 1 : 0);
            if (error != 0) {
                throw new RuntimeException("Meta of manifest has empty value! " + error);
            }
        }
    }

    private void checkAppVersion() {
        // On first run the sentinel never equals appVersion, so patches are cleaned.
        // resetPreferences then stores the current version, so later starts with the same version
        // skip this.
        if (!SpUtil.getString(application, "happ_version", "NO_FOUND_SOPHIX_APP_VERSION").equals(appVersion)) {
            LogUtil.debug("SophixManager", "app is updated. clean old patch.");
            cleanPatches();
        }
        // Read after any cleanup, so it returns the value resetPreferences just wrote back.
        this.patchVersion = SpUtil.getInt(application, "hpatch_version", 0);
    }

    private void loadPatches() {
        // Three or more unfinished launches force a full cleanup before the stored patch is
        // loaded.
        if (SpUtil.getInt(application, "happ_crash_num", 0) >= 3) {
            LogUtil.warn("SophixManager", "initialize", "judge continuous launch crash more than three times, just force clean patch");
            cleanPatches();
        }
        // Runs synchronously on the caller's thread, before initialized is set.
        patchManager.loadStoredPatch(patchManager.getPatchPath(), true, patchVersion, statusHelper);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupted sleep ends the wait early but still goes on to clear the
                    // flag.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    LogUtil.warn("SophixManager", "loadLocalPatch", "InterruptedException in sleep");
                }
                // Only the main process increments the counter, so only it clears it.
                if (mainProcess) {
                    clearCrashFlag();
                }
            }
        });
    }

    private void clearCrashFlag() {
        // If CrashGuard was never prepared or recorded a crash, the counter stays and counts
        // toward the threshold of 3.
        if (CrashGuard.isPrepared() && !CrashGuard.hasCrashed()) {
            SpUtil.remove(application, "happ_crash_num");
            LogUtil.debug("SophixManager", "loadLocalPatch", "clear crash flag");
        }
    }

    private void resetPreferences() {
        if (application == null) {
            LogUtil.warn("SophixManager", "resetSharePreferences", "fail!");
            return;
        }
        // The stored flag is read before the clear; only it, the current patchVersion and
        // appVersion are written back afterwards.
        boolean isHotfix = SpUtil.getBoolean(application, "happ_ishotfix", false);
        SpUtil.clear(application);
        SpUtil.putInt(application, "hpatch_version", patchVersion);
        SpUtil.putString(application, "happ_version", appVersion);
        SpUtil.putBoolean(application, "happ_ishotfix", isHotfix);
    }

    private boolean initUtdid() {
        try {
            // The identifier is URL-encoded as UTF-8 for use in requests. A missing class or
            // method, or a null result rejected by the encoder, lands in the Throwable catch and
            // returns false.
            utdid = URLEncoder.encode((String) application.getClassLoader().loadClass("com.ta.utdid2.device.UTDevice")
                    .getDeclaredMethod("getUtdid", Context.class).invoke(null, application.getApplicationContext()), "UTF-8");
            return true;
        } catch (Throwable e) {
            LogUtil.verbose("SophixManager", "fail to init utdid", e);
            return false;
        }
    }

    /**
     * Returns null when utdid cannot be obtained, so callers must handle null. The parameter
     * shadows the patchVersion field, and only the argument is sent.
     */
    ReqParams buildReqParams(int patchVersion) {
        ReqParams params = null;
        if (utdid == null && !initUtdid()) {
            LogUtil.error("SophixManager", "getReqParams", "you didn't include utdid in build.gradle!");
        } else {
            params = new ReqParams();
            params.idSecret = idSecret;
            params.utdid = utdid;
            params.clientId = clientId;
            params.appVersion = appVersion;
            params.patchVersion = patchVersion;
        }
        return params;
    }
}
