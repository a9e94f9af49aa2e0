// Stand-in for xUtils' FileBody: a file part of a multipart POST.
package com.lidroid.xutils.http.client.multipart.content;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

public class FileBody extends AbstractContentBody {

    private final File file;

    public FileBody(File file) {
        super(mimeOf(file));
        this.file = file;
    }

    private static String mimeOf(File file) {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type == null ? "application/octet-stream" : type;
    }

    public String getFilename() {
        return file.getName();
    }

    /**
     * No upload progress is reported while the file is copied, unlike xUtils' FileBody, which
     * reports it through its CallBackInfo.
     */
    public void writeTo(OutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }
}
