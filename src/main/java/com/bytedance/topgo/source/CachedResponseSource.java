package com.bytedance.topgo.source;

import com.bytedance.topgo.network.BaseResponse;

import java.lang.reflect.Type;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import retrofit2.Response;

import unnamed.ResponseCache;

/**
 * The answer stored under cacheKey (read as type), handed out as a successful whole reply; nothing
 * when none is stored or it does not parse.
 */
public final class CachedResponseSource implements ObservableOnSubscribe<Response<? extends BaseResponse>> {
    public final AppConfigRepository repository;
    public final String cacheKey;
    public final Type type;

    public CachedResponseSource(AppConfigRepository appConfigRepository, String cacheKey, Type type) {
        this.repository = appConfigRepository;
        this.cacheKey = cacheKey;
        this.type = type;
    }

    @Override
    public final void subscribe(ObservableEmitter<Response<? extends BaseResponse>> emitter) {
        BaseResponse baseResponse;
        String cacheKey = this.cacheKey;
        AppConfigRepository appConfigRepository = this.repository;
        appConfigRepository.getClass();
        try {
            baseResponse = (BaseResponse) ResponseCache.companion.getHolder().getInstance().getFromCache(cacheKey, this.type);
        } catch (Exception e) {
            // A string that cannot be parsed just completes the stream without a value.
            emitter.onComplete();
            return;
        }
        
        if (baseResponse != null) {
            emitter.onNext(Response.success(baseResponse));
        }
        emitter.onComplete();
    }
}
