/*
 * Glide module that routes GlideUrl image loads through the application's shared HTTP client.
 */
package com.selmetix.base.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import app.http.HttpClient;
import cosmos.http.OkHttpModelLoader;

import java.io.InputStream;

public class OkHttpGlideModule implements GlideModule {

    /**
     * Leaves Glide's builder defaults untouched.
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    /**
     * Uses replace rather than append, so this loader displaces Glide's default
     * GlideUrl-to-InputStream loader instead of competing with it; the client comes from the
     * HttpClient singleton, so image requests share its configuration.
     */
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // GlideUrl, InputStream -> OkHttpModelLoader.OkHttpModelLoaderFactory
        registry.replace(GlideUrl.class,InputStream.class,new OkHttpModelLoader.OkHttpModelLoaderFactory(HttpClient.getInstance().getClient()));
    }
}
