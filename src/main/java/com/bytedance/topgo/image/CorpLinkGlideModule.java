package com.bytedance.topgo.image;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bytedance.topgo.utils.http.HttpsClientUtil;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import unnamed.AppComponents;
import unnamed.BaseImageOptions;
import unnamed.ComponentRegistry;
import unnamed.DiskCacheFactory;
import unnamed.DownsampleOptions;
import unnamed.FabHost;
import unnamed.GifDecodeOptions;
import unnamed.GlideBuilderConfig;
import unnamed.ImageRequestOptions;
import kotlin.jvm.internal.Intrinsics;
import unnamed.LruMemoryCache;
import unnamed.MemorySizeBuilder;
import unnamed.MemorySizes;
import unnamed.MultiCallbackListener;
import unnamed.NamedThreadFactory;
import unnamed.OkHttpUrlLoaderFactory;
import unnamed.PriorityExecutor;

/**
 * Glide setup: optional HTTPS loading through a self-signed certificate, cache sizes, decode
 * format and worker pools.
 */
public final class CorpLinkGlideModule extends Intrinsics {

    public final Handler mainHandler = new Handler(Looper.getMainLooper());


    @Override
    public final void registerComponents(Context context, Glide glide, ComponentRegistry registry) {
        Intrinsics.checkNotNullParameter(registry, "registry");
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        AppComponents components = AppComponents.getInstance();
        String cert = components.getValue("self_signed_cert");
        // Only trust the configured self-signed certificate when one is set
        if (!TextUtils.isEmpty(cert)) {
            builder.sslSocketFactory(HttpsClientUtil.createSSLSocketFactory(HttpsClientUtil.createCustomTrustManager(HttpsClientUtil.getCertFromString(cert))));
            // The OkHttp loader is registered only when a certificate is configured. Without one,
            // nothing is registered here.
            registry.register(new OkHttpUrlLoaderFactory(builder.build()));
        }
    }

    @Override
    public final void applyOptions(Context context, GlideBuilderConfig glideBuilder) {
        Intrinsics.checkNotNullParameter(context, "context");
        // 6 is the value of android.util.Log.ERROR.
        glideBuilder.logLevel = 6;
        glideBuilder.memoryCache = new LruMemoryCache(new MemorySizes(new MemorySizeBuilder(context)).memoryCacheSize);
        // The disk cache lives in "image" and holds up to 104857600 bytes, which is 100 × 1024 ×
        // 1024, or 100 MiB.
        glideBuilder.diskCacheFactory = new DiskCacheFactory(context, "image", 104857600L);

        BaseImageOptions baseOptions = new ImageRequestOptions();
        // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel. A 1000×1000 bitmap
        // takes about 2 MB instead of 4 MB. It is applied to both still and GIF decodes.
        DecodeFormat decodeFormat = DecodeFormat.PREFER_RGB_565;
        Intrinsics.checkNotNull(decodeFormat);
        ImageRequestOptions options = (ImageRequestOptions) baseOptions
                .set(DownsampleOptions.DECODE_FORMAT, decodeFormat)
                .set(GifDecodeOptions.DECODE_FORMAT, decodeFormat);
        glideBuilder.requestOptionsFactory = new FabHost(options, 22);

        MultiCallbackListener factory = new MultiCallbackListener(1, this, context);
        // Computed once and shared: min(4, cores). For example, 8 cores gives 4 and 2 cores gives
        // 2.
        if (PriorityExecutor.bestThreadCount == 0) {
            PriorityExecutor.bestThreadCount = Math.min(4, Runtime.getRuntime().availableProcessors());
        }

        String name = "diskcache";
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Name must be non-null and non-empty, but given: " + name);
        }
        // The pool has a fixed 2 threads and an unbounded priority queue, so tasks are never
        // rejected. Queued tasks must be Comparable, or the queue throws ClassCastException.
        PriorityExecutor diskCacheExecutor = new PriorityExecutor(new ThreadPoolExecutor(2, 2, 0L, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<>(), new NamedThreadFactory(name, factory, false)));
        glideBuilder.diskCacheExecutor = diskCacheExecutor;

        // Once set, the value is left alone, so this repeated check changes nothing.
        if (PriorityExecutor.bestThreadCount == 0) {
            PriorityExecutor.bestThreadCount = Math.min(4, Runtime.getRuntime().availableProcessors());
        }

        name = "Resize";
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Name must be non-null and non-empty, but given: " + name);
        }
        PriorityExecutor resizeExecutor = new PriorityExecutor(new ThreadPoolExecutor(2, 2, 0L, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<>(), new NamedThreadFactory(name, factory, false)));
        glideBuilder.resizeExecutor = resizeExecutor;
    }
}
