// Stand-in for xUtils' multipart ContentBody, which the app's AbstractContentBody implements.
package com.lidroid.xutils.http.client.multipart.content;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;

public interface ContentBody {

    /** The MIME type of the body. */
    String getMimeType();

    void setCallBackInfo(MultipartEntity.CallBackInfo callBackInfo);
}
