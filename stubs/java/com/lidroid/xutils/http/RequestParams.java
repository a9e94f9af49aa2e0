// Stand-in for xUtils' RequestParams: the form fields and the files of a POST.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {

    private final List<NameValuePair> fields = new ArrayList<NameValuePair>();
    private final Map<String, File> files = new LinkedHashMap<String, File>();

    public void addBodyParameter(List<NameValuePair> params) {
        fields.addAll(params);
    }

    public void addBodyParameter(String name, String value) {
        fields.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String name, File file) {
        files.put(name, file);
    }

    public List<NameValuePair> getFields() {
        return fields;
    }

    public Map<String, File> getFiles() {
        return files;
    }
}
