/*
 * The SDK server's API over Retrofit, Gson and RxJava 2. The base URL is the string setting
 * fq_sdk_base_url. Requests run on the IO scheduler and their observers are called on the main
 * thread.
 */
package com.talvemex.fqgamesdk.utils;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.talvemex.fqgamesdk.bean.req.ReqGoogleConsumeBody;
import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.bean.result.ResultGooglePayCreatBody;

import java.util.concurrent.Executor;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

import org.json.JSONObject;

public class RetrofitUtils {
    private static RetrofitUtils instance;

    /**
     * Built once in the constructor; every public method sends its request through it.
     */
    private final Api api;
    /**
     * Hands each task to a Handler on the main looper. Observers therefore run on the UI thread,
     * in the order their tasks were posted.
     */
    private final Scheduler mainThread = Schedulers.from(new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    });

    interface Api {
        @POST("init")
        Observable<ResultContent<JsonObject>> init(@Body RequestBody body);

        @POST("login")
        Observable<ResultContent<JsonObject>> login(@Body RequestBody body);

        @POST("role")
        Observable<ResultContent<JsonObject>> role(@Body RequestBody body);

        @POST("google/create")
        Observable<ResultContent<ResultGooglePayCreatBody>> googleCreatePay(@Body RequestBody body);

        @POST("google/consume")
        Observable<ResultContent<ReqGoogleConsumeBody>> googleConsume(@Body RequestBody body);

        @POST("ad/action")
        Observable<ResultContent<JSONObject>> sendAdAction(@Body RequestBody body);
    }

    /**
     * The first call builds Retrofit, so it must come after AppContextUtils.init.
     */
    public static synchronized RetrofitUtils getInstance() {
        if (instance == null) {
            instance = new RetrofitUtils();
        }
        return instance;
    }

    private RetrofitUtils() {
        // The base URL comes from the string resource fq_sdk_base_url through the context kept by
        // AppContextUtils, which FqApplication.onCreate sets. Retrofit requires the URL to end
        // with "/", and the relative paths such as "init" and "google/create" resolve against it.
        // The RxJava adapter subscribes each call on the IO scheduler.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppContextUtils.getString(AppContextUtils.getResourceId("fq_sdk_base_url", "string")))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
        api = retrofit.create(Api.class);
    }

    private <T> void subscribe(Observable<T> request, Observer<T> observer) {
        // Nothing is sent until subscribe runs; each call to a public method sends a new request.
        // observeOn moves onNext, onError and onComplete to the main thread, while onSubscribe is
        // called on the caller's thread.
        request.observeOn(mainThread).subscribe(observer);
    }

    public void init(RequestBody body, Observer<ResultContent<JsonObject>> observer) {
        subscribe(api.init(body), observer);
    }

    public void login(RequestBody body, Observer<ResultContent<JsonObject>> observer) {
        subscribe(api.login(body), observer);
    }

    public void role(RequestBody body, Observer<ResultContent<JsonObject>> observer) {
        subscribe(api.role(body), observer);
    }

    public void googleCreatePay(RequestBody body, Observer<ResultContent<ResultGooglePayCreatBody>> observer) {
        subscribe(api.googleCreatePay(body), observer);
    }

    public void googleConsume(RequestBody body, Observer<ResultContent<ReqGoogleConsumeBody>> observer) {
        subscribe(api.googleConsume(body), observer);
    }

    /**
     * Takes JSON text, e.g. the result of ParamsUtils.getAdActionParams, and wraps it as a UTF-8
     * JSON body.
     */
    public void sendAdAction(String json, Observer<ResultContent<JSONObject>> observer) {
        subscribe(api.sendAdAction(RequestBodyFactory.getInstance().buildJsonBody(json)), observer);
    }
}
