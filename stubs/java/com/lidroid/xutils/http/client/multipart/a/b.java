// Stand-in for xUtils' multipart ContentBody, which the app's AbstractContentBody implements.
package com.lidroid.xutils.http.client.multipart.a;

import com.lidroid.xutils.http.client.multipart.f;

public interface b {

    /** The MIME type of the body. */
    String a();

    void a(f.a callBackInfo);
}
