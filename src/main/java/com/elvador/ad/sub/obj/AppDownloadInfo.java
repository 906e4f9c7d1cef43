/*
 * Describes one app download: its primary URL and alternative URL lists, the app and package
 * names, the file name and the local File once one is assigned. Each setter stores its argument as
 * given, arrays and File included, so callers share those objects with this holder. Every field
 * starts null, and getters return null until their setter runs.
 */
package com.elvador.ad.sub.obj;

import java.io.File;
import java.io.Serializable;

public final class AppDownloadInfo implements Serializable {

    private String fileName = null;
    private String packageName = null;
    private String appName = null;
    private String downUrl = null;

    private File file = null;
    private String[] urlList;
    private String[] backupUrls;
    private String[] extraUrls;

    public final String getDownUrl() {
        return downUrl;
    }

    public final File getFile() {
        return file;
    }


    public final void attachFile(File file) {
    }

    public final void setDownUrl(String url) {
        this.downUrl = url;

    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;

    }

    /**
     * getFile returns this same File object, and nothing here checks that it exists.
     */
    public final void setFile(File file) {
        this.file = file;

    }

    public final String[] getUrlList() {
        return this.urlList;
    }

    public final void setUrlList(String[] strArr) {
        this.urlList = strArr;

    }

    public final String[] getBackupUrls() {
        return backupUrls;
    }

    public final void setBackupUrls(String[] arr) {
        this.backupUrls = arr;
    }

    public final String[] getExtraUrls() {
        return extraUrls;
    }

    public final void setExtraUrls(String[] arr) {
        this.extraUrls = arr;
    }

    public final String getAppName() {
        return appName;
    }

    public final String getFileName() {
        return fileName;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final void setAppName(String name) {
        this.appName = name;
    }

    public final void setPackageName(String name) {
        this.packageName = name;

    }
}
