package com.bytedance.topgo.source;

import com.bytedance.topgo.network.BaseResponse;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import retrofit2.Response;

import unnamed.FabHost;

public final class CachedResponseSource implements ObservableOnSubscribe<Response<? extends BaseResponse>> {
    public final AppConfigRepository repository;
    public final String cacheKey;

    public CachedResponseSource(AppConfigRepository appConfigRepository, String str) {
        this.repository = appConfigRepository;
        this.cacheKey = str;
    }

    @Override
    public final void subscribe(ObservableEmitter<Response<? extends BaseResponse>> emitter) {
        BaseResponse baseResponse;
        String str = this.cacheKey;
        AppConfigRepository appConfigRepository = this.repository;
        appConfigRepository.getClass();
        try {
            BaseResponse baseResponse2 = (BaseResponse) ((FabHost) FabHost.holder.get().instance).parse(str, new AccountRepository$1().getType());
            baseResponse = baseResponse2;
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
