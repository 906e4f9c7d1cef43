// Stands in for the Sophix SDK's patch store: patch files kept under their version in the app's
// patch folder. Classes already loaded keep their code, so a patch stored while the app runs takes
// effect at the next start.
package com.taobao.sophix.manager;

import com.taobao.sophix.aidl.PatchCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PatchManager {

    private File patchDir() {
        return new File(SophixManagerImpl.getInstance().application.getFilesDir(), "sophix");
    }

    void makePatchDir() throws IOException {
        if (!patchDir().isDirectory() && !patchDir().mkdirs()) {
            throw new IOException("can't make " + patchDir());
        }
    }

    String getPatchPath() {
        return patchDir().getPath();
    }

    void loadPatch(String path, int version, PatchCallback callback, boolean queryOld) {
        cleanPatches(false);
        try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(new File(patchDir(), version + ".jar"))) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            ClientInfo.notifyStatus(callback, 10, "can't store patch " + path + ": " + e);
            return;
        }
        loadStoredPatch(getPatchPath(), false, version, callback);
    }

    void loadStoredPatch(String dir, boolean atStart, int version, PatchCallback callback) {
        if (new File(dir, version + ".jar").isFile()) {
            ClientInfo.notifyStatus(callback, atStart ? 1 : 12, atStart ? "load patch success." : "patch stored, restart to load it.");
        }
    }

    void cleanPatchDir(String targetDir) {
        File[] files = new File(targetDir).listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                cleanPatchDir(file.getPath());
            }
            file.delete();
        }
    }

    void cleanPatches(boolean withOdex) {
        File[] files = patchDir().listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
        if (withOdex) {
            clearOdexFiles();
        }
    }

    void clearOdexFiles() {
        cleanPatchDir(new File(patchDir(), "odex").getPath());
    }
}
