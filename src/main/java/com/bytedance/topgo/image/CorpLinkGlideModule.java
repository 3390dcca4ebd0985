/*
 * Configures Glide while it builds its instance. registerComponents may swap the network loader
 * for an OkHttp client that trusts one certificate taken from app configuration. applyOptions sets
 * the log level, both caches, the default decode format and two worker pools. Both pools share one
 * uncaught-throwable handler built from this module and the context.
 */
package com.bytedance.topgo.image;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.engine.executor.GlideExecutor;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.topgo.utils.http.HttpsClientUtil;

import java.io.InputStream;

import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import unnamed.AppComponents;
import kotlin.jvm.internal.Intrinsics;
import unnamed.MultiCallbackListener;
import unnamed.PriorityExecutor;

/**
 * Glide setup: optional HTTPS loading through a self-signed certificate, cache sizes, decode
 * format and worker pools.
 * The app's Glide module: Glide's annotation processor (javac) generates the
 * GeneratedAppGlideModuleImpl that Glide loads it through.
 */
@GlideModule
public final class CorpLinkGlideModule extends AppGlideModule {

    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());


    @Override
    public final void registerComponents(Context context, Glide glide, Registry registry) {
        Intrinsics.checkNotNullParameter(registry, "registry");
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        AppComponents components = AppComponents.getInstance();
        String cert = components.getValue("self_signed_cert");
        // Only trust the configured self-signed certificate when one is set
        if (!TextUtils.isEmpty(cert)) {
            X509TrustManager trustManager = HttpsClientUtil.createCustomTrustManager(HttpsClientUtil.getCertFromString(cert));
            builder.sslSocketFactory(HttpsClientUtil.createSSLSocketFactory(trustManager), trustManager);
            // Without a certificate, replace is never called and Glide keeps its default URL
            // loader. With one, every GlideUrl fetch goes through this OkHttp client.
            registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(builder.build()));
        }
    }

    @Override
    public final void applyOptions(Context context, GlideBuilder glideBuilder) {
        Intrinsics.checkNotNullParameter(context, "context");
        glideBuilder.setLogLevel(Log.ERROR);
        // The memory cache size is whatever Glide's calculator derives for this device; here it is
        // only wrapped in an LRU cache.
        glideBuilder.setMemoryCache(new LruResourceCache(new MemorySizeCalculator.Builder(context).build().getMemoryCacheSize()));
        // 104857600 bytes is 100 MiB (100 × 1024 × 1024), kept under an "image" folder in the
        // app's internal cache directory.
        glideBuilder.setDiskCache(new InternalCacheDiskCacheFactory(context, "image", 104857600L));

        BaseRequestOptions<RequestOptions> baseOptions = new RequestOptions();
        // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, so a 1000×1000 bitmap takes
        // about 2 MB instead of 4 MB. It is applied to both bitmap and GIF decoding.
        DecodeFormat decodeFormat = DecodeFormat.PREFER_RGB_565;
        Intrinsics.checkNotNull(decodeFormat);
        RequestOptions options = baseOptions
                .set(Downsampler.DECODE_FORMAT, decodeFormat)
                .set(GifOptions.DECODE_FORMAT, decodeFormat);
        glideBuilder.setDefaultRequestOptions(options);

        // One throwable-strategy instance is shared by both executors below.
        MultiCallbackListener factory = new MultiCallbackListener(1, this, context);
        if (PriorityExecutor.bestThreadCount == 0) {
            // The shared count is filled in only while it is still zero: 8 cores give 4, and 2
            // cores give 2.
            PriorityExecutor.bestThreadCount = Math.min(4, Runtime.getRuntime().availableProcessors());
        }

        String name = "diskcache";
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Name must be non-null and non-empty, but given: " + name);
        }
        // Two threads named "diskcache" serve disk cache reads and writes.
        glideBuilder.setDiskCacheExecutor(GlideExecutor.newDiskCacheBuilder().setThreadCount(2).setName(name)
                .setUncaughtThrowableStrategy(factory).build());

        if (PriorityExecutor.bestThreadCount == 0) {
            PriorityExecutor.bestThreadCount = Math.min(4, Runtime.getRuntime().availableProcessors());
        }

        name = "Resize";
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Name must be non-null and non-empty, but given: " + name);
        }
        // Two threads named "Resize" serve source loading and decoding.
        glideBuilder.setSourceExecutor(GlideExecutor.newSourceBuilder().setThreadCount(2).setName(name)
                .setUncaughtThrowableStrategy(factory).build());
    }
}
