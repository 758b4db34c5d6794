package com.zalrilin.qile.http;

import android.content.Context;

import com.zalrilin.qile.listener.DownloadFileListener;
import com.zalrilin.qile.util.IOUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpManager {

    private static final int TIMEOUT = 15000;

    public HttpManager(Context context) {
    }

    /**
     * 失败时返回""
     */
    public String httpGET(String url) {
        return request(url, null, null);
    }

    public String httpPost(String url, String body, String type) {
        return request(url, body, type);
    }

    private String request(String url, String body, String type) {
        try {
            HttpURLConnection connection = open(url);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/" + type + "; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            return IOUtil.readStream(connection.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 在调用线程下载
     */
    public void downloadFile(String path, String url, DownloadFileListener listener) {
        try {
            HttpURLConnection connection = open(url);
            try (InputStream in = connection.getInputStream()) {
                int total = connection.getContentLength();
                listener.totalLength(total);
                try (OutputStream out = new FileOutputStream(path)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    int curr = 0;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        curr += len;
                        listener.downloadLength(curr, total);
                    }
                }
            }
        } catch (IOException e) {
            listener.downloadExection(e);
            return;
        }
        listener.downloadFinish();
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }
}
