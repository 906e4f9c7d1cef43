// Stand-in for OkGo's com.lzy.okgo.model.HttpParams: a request's parameters, in the order they were added.
package com.lzy.okgo.model;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class HttpParams {
    public final LinkedHashMap<String, List<String>> urlParamsMap = new LinkedHashMap<>();
    public final LinkedHashMap<String, File> fileParamsMap = new LinkedHashMap<>();

    /** Replaces the key's values; a null value adds nothing. */
    public void put(String key, String value) {
        if (value != null) urlParamsMap.put(key, Collections.singletonList(value));
    }

    public void put(String key, File file) {
        fileParamsMap.put(key, file);
    }
}
