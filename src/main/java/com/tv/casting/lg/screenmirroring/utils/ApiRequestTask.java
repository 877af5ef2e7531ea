package com.tv.casting.lg.screenmirroring.utils;

import android.content.Context;
import android.view.View;

import com.tv.casting.lg.screenmirroring.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;

import x6.a0_2;
import x6.d0_2;
import x6.g_2;
import x6.j_2;
import x6.v_2;
import x6.y_2;
import x6.z_2;

public class ApiRequestTask extends BackgroundTask<Object, Object> {
    public interface RequestCallback {
        void showLoading();
        void onSuccess();
        void onFailure(String msg, int httpStatusCode);
        void onResponse(String response) throws JSONException;
        HashMap<String, String> getHeaders();
        z_2 getCookies();
    }

    String errorMessage = "";
    int httpStatusCode = -1;

    private final Context context;
    private final View progressView;
    private final String requestUrl;
    private final RequestCallback callback;
    private final int requestCode;
    private WeakReference<Context> contextRef;
    z_2 cookies;
    HashMap<String, String> headers;
    private int resultStatus;


    public ApiRequestTask(Context context,
                          int requestCode,
                          String requestUrl,
                          View progressView,
                          RequestCallback callback) {
        this.context = context;
        this.requestCode = requestCode;
        this.requestUrl = requestUrl;
        this.progressView = progressView;
        this.callback = callback;

        this.contextRef = new WeakReference<>(context);

        AppLog.log("MyAsyncClass", "MyAsyncClass: requestUrl" + requestUrl);
    }

    @Override
    public Object doInBackground(Object... objects) {
        Integer result = -1;

        if (requestUrl == null || !requestUrl.contains("http")) {
            return result;
        }
        if (callback != null) {
            cookies = callback.getCookies();
        }

        if (callback != null) {
            headers = callback.getHeaders();
        }


        y_2.a_2 builder = new y_2.a_2();


        y_2 request;

        builder.h(requestUrl);
        if (requestCode == 11111) {
            builder.f(cookies);
        } else {
            builder.b();
        }

        try {
            AppLog.log("MyAsyncClass", "doInBackground: requestBody" + builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.log("MyAsyncClass", "doInBackground: catch " + e.getMessage());
        }

        if (headers != null) {
            for (String key : headers.keySet()) {
                String value = headers.get(key);
                if (value != null) {
                    builder.c(key, value);
                }
            }
        }

        request = builder.a();

        List<j_2> specs = new ArrayList<>();
        specs.add(new j_2.a_2(j_2.g)
                .d(true)
                .f(d0_2.TLS_1_2, d0_2.TLS_1_1, d0_2.TLS_1_0)
                .c(
                        g_2.n,
                        g_2.p,
                        g_2.i,
                        g_2.s,
                        g_2.j,
                        g_2.k).a());

        specs.addAll(Arrays.asList(j_2.g, j_2.h));

        try {

            v_2 client = new v_2.b_2()
                    .d(new HostnameVerifier() {
                        @Override
                        public boolean verify(String s, SSLSession sslSession) {
                            HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                            AppLog.log("MyAsyncClass", "verify: " + s);
                            return hv.verify(s, sslSession);

                        }
                    })
                    .c(specs)
                    .b(5, TimeUnit.SECONDS)
                    .e(3, TimeUnit.MINUTES)
                    .f(3, TimeUnit.MINUTES)
                    .a();
            a0_2 response = client.r(request).execute();

            if (response.Q() == null ||
                    response.i() == null) {
                this.resultStatus = 0;
                errorMessage = AppLog.isConnected(context) ? context.getString(R.string.str_error_unknown)
                        : context.getString(R.string.str_error_no_internet_connection);
                return result;
            }

            httpStatusCode = response.Q().p();

            String responseRes = null;

            AppLog.log("response_status", String.valueOf(httpStatusCode));
            if (httpStatusCode == 200
                    || httpStatusCode == 401) {

                responseRes = response.i().Q();
                if (!responseRes.equalsIgnoreCase("")) {

                    AppLog.log("response_res", responseRes);

                    if (callback != null) {
                        callback.onResponse(responseRes);
                        this.resultStatus = 1;
                    } else {
                        this.resultStatus = 0;
                        errorMessage = AppLog.isConnected(context) ? context.getString(R.string.str_error_internal_server_error) :
                                context.getString(R.string.str_error_no_internet_connection);
                    }
                    return result;
                }

                this.resultStatus = 0;
                errorMessage = AppLog.isConnected(context) ? context.getString(R.string.str_error_unknown) :
                        context.getString(R.string.str_error_no_internet_connection);
                return result;
            }

            this.resultStatus = 0;
            errorMessage = AppLog.isConnected(context) ? context.getString(R.string.str_error_internal_server_error) :
                    context.getString(R.string.str_error_no_internet_connection);
        } catch (Exception e) {
            this.resultStatus = 0;
            e.printStackTrace();
            AppLog.log("response_eeeee", String.valueOf(e));
            errorMessage = AppLog.isConnected(context) ? context.getString(R.string.str_error_internal_server_error) :
                    context.getString(R.string.str_error_no_internet_connection);
        }
        return result;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);

        if (contextRef.get() == null) {
            return;

        }
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if (callback != null) {
            if (this.resultStatus == 1) {
                callback.onSuccess();
            } else if (this.resultStatus == 0) {
                callback.onFailure(errorMessage, httpStatusCode);
            } else {
                errorMessage = context.getString(R.string.str_error_unknown);
                callback.onFailure(errorMessage, httpStatusCode);
            }
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        if (callback != null) {
            callback.showLoading();
        }
    }


}
