// Stand-in for xUtils' MultipartEntity: writes form fields and file bodies as multipart/form-data.
package com.lidroid.xutils.http.client.multipart;

import com.lidroid.xutils.http.client.multipart.content.FileBody;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class MultipartEntity {

    /** Upload progress information handed to the bodies; the default carries none. */
    public static class CallBackInfo {
        public static final CallBackInfo DEFAULT = new CallBackInfo();
    }

    private final String boundary = "----fenviren" + System.nanoTime();
    private final OutputStream out;

    /**
     * Parts are written to out as soon as they are added, unlike xUtils' MultipartEntity, an
     * HttpEntity that writes its parts only when asked to.
     */
    public MultipartEntity(OutputStream out) {
        this.out = out;
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    public void addField(String name, String value) throws IOException {
        head("Content-Disposition: form-data; name=\"" + name + "\"\r\nContent-Type: text/plain; charset=UTF-8");
        write(value);
        write("\r\n");
    }

    public void addFile(String name, FileBody body) throws IOException {
        head("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + body.getFilename()
                + "\"\r\nContent-Type: " + body.getMimeType());
        body.writeTo(out);
        write("\r\n");
    }

    public void finish() throws IOException {
        write("--" + boundary + "--\r\n");
        out.flush();
    }

    private void head(String headers) throws IOException {
        write("--" + boundary + "\r\n" + headers + "\r\n\r\n");
    }

    private void write(String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.UTF_8));
    }
}
