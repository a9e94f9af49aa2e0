// Stand-in for xUtils' HttpRequest: only the method names that the app posts with.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
