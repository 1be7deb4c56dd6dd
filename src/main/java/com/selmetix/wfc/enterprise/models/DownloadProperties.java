/*
 * Holds a download's URL, length, content disposition, MIME type and user agent.
 */
package com.selmetix.wfc.enterprise.models;

public class DownloadProperties implements IData {
    public String url;
    public long contentLength;
    public String contentDisposition;
    public String mimetype;
    public String userAgent;
}
