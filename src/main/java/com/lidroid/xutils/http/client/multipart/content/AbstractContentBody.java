/*
 * Parses a MIME string once at construction into its full form, the part before the first slash
 * and the part after it, and holds the upload progress callback info that subclasses read.
 */
package com.lidroid.xutils.http.client.multipart.content;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;

/**
 * 抽象的ContentBody
 *
 */
public abstract class AbstractContentBody implements ContentBody {

    private final String mimeType;
    private final String mediaType;
    private final String subType;
    /**
     * Starts as DEFAULT, so subclasses have a value to read even if setCallBackInfo is never
     * called.
     */
    protected MultipartEntity.CallBackInfo callBackInfo = MultipartEntity.CallBackInfo.DEFAULT;

    public AbstractContentBody(final String mimeType) {
        super();
        if (mimeType == null) {
            throw new IllegalArgumentException("MIME type may not be null");
        }
        this.mimeType = mimeType;
        // Only the first slash splits the string: "image/jpeg" gives media type "image" and
        // subtype "jpeg", while "text" gives media type "text" and a null subtype.
        int i = mimeType.indexOf('/');
        if (i != -1) {
            this.mediaType = mimeType.substring(0, i);
            this.subType = mimeType.substring(i + 1);
        } else {
            this.mediaType = mimeType;
            this.subType = null;
        }
    }

    @Override
    public String getMimeType() {
        return this.mimeType;
    }

    /**
     * 设置加载进度的回调信息
     */
    @Override
    public void setCallBackInfo(final MultipartEntity.CallBackInfo callBackInfo) {
        this.callBackInfo = callBackInfo;
    }

}
