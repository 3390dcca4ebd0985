package unnamed;

import com.bytedance.topgo.TopGoApplication;
import com.bytedance.topgo.utils.http.CookieJarImpl;
import com.bytedance.topgo.utils.http.HttpHeaderInterceptor;
import com.bytedance.topgo.utils.http.HttpsClientUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's one client to its server: OkHttp with the app's common headers, under Retrofit with
 * the app's Gson (calls as retrofit2.Call, or as RxJava 2 types). Service paths are relative to
 * {@link #SERVER}, which stands for the server in use: each request to it goes to
 * {@link AppUtils#getBaseUrl()} as stored when it is sent, so activation and a domain switch
 * take effect at once. Absolute URLs (@Url) are sent as they are.
 */
public final class ApiClient {
    public static final HttpUrl SERVER = HttpUrl.get("https://server.invalid/");
    public static ApiClient instance = new ApiClient();

    public final OkHttpClient client;
    public final Retrofit retrofit;

    public ApiClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(ApiClient::toCurrentServer)
                .addInterceptor(new HttpHeaderInterceptor())
                .addInterceptor(new HttpSignInterceptor())
                .cookieJar(new CookieJarImpl(true, true));
        this.client = HttpsClientUtil.trustStoredCert(builder).build();
        this.retrofit = new Retrofit.Builder()
                .baseUrl(SERVER)
                .client(this.client)
                .addConverterFactory(GsonConverterFactory.create(TopGoApplication.getGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    private static Response toCurrentServer(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl server = HttpUrl.parse(AppUtils.getBaseUrl());
        if (server != null && request.url().host().equals(SERVER.host())) {
            HttpUrl url = request.url().newBuilder()
                    .scheme(server.scheme()).host(server.host()).port(server.port()).build();
            request = request.newBuilder().url(url).build();
        }
        return chain.proceed(request);
    }
}
