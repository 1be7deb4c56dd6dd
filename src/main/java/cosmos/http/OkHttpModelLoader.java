/*
 * Plugs the OkHttp fetcher into Glide for GlideUrl models. The factory gives every loader it
 * builds the same Call.Factory. buildLoadData pairs the model, which serves as the cache key, with
 * a new OkHttpFetcher for each load.
 */
package cosmos.http;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import okhttp3.Call;

/**
 * OkHttp 自定义加载器。
 */
public class OkHttpModelLoader implements ModelLoader<GlideUrl, InputStream> {
    public final Call.Factory callFactory;

    public OkHttpModelLoader(Call.Factory callFactory) {
        this.callFactory = callFactory;
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(
            GlideUrl model, int width, int height, Options options) {
        return new ModelLoader.LoadData<>(model, new OkHttpFetcher(this.callFactory, model));
    }

    @Override
    public boolean handles(GlideUrl model) {
        // Claims every GlideUrl, with no check on scheme or host.
        return true;
    }

    public static class OkHttpModelLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
        public final Call.Factory callFactory;

        public OkHttpModelLoaderFactory(Call.Factory callFactory) {
            this.callFactory = callFactory;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new OkHttpModelLoader(this.callFactory);
        }

        /**
         * Nothing to release here, because the shared Call.Factory is not closed by this factory.
         */
        @Override
        public void teardown() {
        }
    }
}
