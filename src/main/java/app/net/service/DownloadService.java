package app.net.service;

import i.a.m;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadService {
    @Streaming
    @GET
    m<ResponseBody> downloadFile(@Url String fileUrl);
}
