/*
 * Runs one HTTP request with OkHttp and reports the outcome to a RequestCallback. The three
 * overrides split the work: onPreExecute shows the progress view and calls showLoading,
 * doInBackground builds and sends the request and hands the body to onResponse, and onPostExecute
 * hides the progress view and calls onSuccess or onFailure. The background step and the post step
 * share state only through the resultStatus, errorMessage and httpStatusCode fields.
 * doInBackground must therefore have finished before onPostExecute reads them.
 */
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

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

public class ApiRequestTask extends BackgroundTask<Object, Object> {
    /**
     * Hooks the request uses: getCookies supplies the POST body and getHeaders the extra headers,
     * both read at the start of doInBackground; onResponse gets the raw body text on the
     * background thread; the remaining methods are UI notifications.
     */
    public interface RequestCallback {
        void showLoading();
        void onSuccess();
        void onFailure(String msg, int httpStatusCode);
        void onResponse(String response) throws JSONException;
        HashMap<String, String> getHeaders();
        RequestBody getCookies();
    }

    /**
     * Message passed to onFailure; it stays empty when the URL check rejects the request before
     * any network call.
     */
    String errorMessage = "";
    /**
     * HTTP code from the network response, or -1 if no response was received.
     */
    int httpStatusCode = -1;

    private final Context context;
    private final View progressView;
    private final String requestUrl;
    private final RequestCallback callback;
    private final int requestCode;
    /**
     * onPostExecute checks this reference and skips all UI work once it has been cleared.
     */
    private WeakReference<Context> contextRef;
    RequestBody cookies;
    HashMap<String, String> headers;
    /**
     * 1 once onResponse has returned normally, 0 otherwise (including the default), and read by
     * onPostExecute to choose between onSuccess and onFailure.
     */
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
        // The returned value is always -1; callers learn the outcome only through the fields
        // above.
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


        Request.Builder builder = new Request.Builder();


        Request request;

        builder.url(requestUrl);
        // Request code 11111 sends the callback's cookies body as a POST; every other code sends a
        // GET with no body.
        if (requestCode == 11111) {
            builder.post(cookies);
        } else {
            builder.get();
        }

        try {
            AppLog.log("MyAsyncClass", "doInBackground: requestBody" + builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.log("MyAsyncClass", "doInBackground: catch " + e.getMessage());
        }

        // Headers whose value is null are skipped rather than added.
        if (headers != null) {
            for (String key : headers.keySet()) {
                String value = headers.get(key);
                if (value != null) {
                    builder.addHeader(key, value);
                }
            }
        }

        request = builder.build();

        // The first spec limits TLS to versions 1.2, 1.1 and 1.0 with the listed cipher suites;
        // OkHttp tries the specs in list order.
        List<ConnectionSpec> specs = new ArrayList<>();
        specs.add(new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .supportsTlsExtensions(true)
                .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0)
                .cipherSuites(
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                        CipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256).build());

        // CLEARTEXT is added so that plain http URLs are also allowed.
        specs.addAll(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT));

        try {

            OkHttpClient client = new OkHttpClient.Builder()
                    .hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession sslSession) {
                            // Delegates to the platform's default HTTPS hostname check and only
                            // adds logging.
                            HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                            AppLog.log("MyAsyncClass", "verify: " + hostname);
                            return hv.verify(hostname, sslSession);

                        }
                    })
                    .connectionSpecs(specs)
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(3, TimeUnit.MINUTES)
                    .writeTimeout(3, TimeUnit.MINUTES)
                    .build();
            Response response = client.newCall(request).execute();

            // No network response (for example, one served without using the network) or no body
            // counts as failure, with the message depending on whether the internet is reachable.
            if (response.networkResponse() == null ||
                    response.body() == null) {
                this.resultStatus = 0;
                errorMessage = AppLog.isInternetAvailable(context) ? context.getString(R.string.str_error_unknown)
                        : context.getString(R.string.str_error_no_internet_connection);
                return result;
            }

            httpStatusCode = response.networkResponse().code();

            String responseRes = null;

            AppLog.log("response_status", String.valueOf(httpStatusCode));
            // A 401 is handled like a 200: if it has a non-empty body, that body goes to
            // onResponse and the request ends in onSuccess.
            if (httpStatusCode == 200
                    || httpStatusCode == 401) {

                responseRes = response.body().string();
                if (!responseRes.equalsIgnoreCase("")) {

                    AppLog.log("response_res", responseRes);

                    if (callback != null) {
                        // If onResponse throws JSONException, the line below is skipped and the
                        // catch leaves resultStatus at 0 with the internal-server-error message.
                        callback.onResponse(responseRes);
                        this.resultStatus = 1;
                    } else {
                        this.resultStatus = 0;
                        errorMessage = AppLog.isInternetAvailable(context) ? context.getString(R.string.str_error_internal_server_error) :
                                context.getString(R.string.str_error_no_internet_connection);
                    }
                    return result;
                }

                this.resultStatus = 0;
                errorMessage = AppLog.isInternetAvailable(context) ? context.getString(R.string.str_error_unknown) :
                        context.getString(R.string.str_error_no_internet_connection);
                return result;
            }

            // Any other status code closes the response without reading it and is reported as an
            // internal server error.
            response.close();
            this.resultStatus = 0;
            errorMessage = AppLog.isInternetAvailable(context) ? context.getString(R.string.str_error_internal_server_error) :
                    context.getString(R.string.str_error_no_internet_connection);
        } catch (Exception e) {
            // Catches connection errors, timeouts and callback parsing errors alike and reports
            // each as an internal server error or as no internet.
            this.resultStatus = 0;
            e.printStackTrace();
            AppLog.log("response_eeeee", String.valueOf(e));
            errorMessage = AppLog.isInternetAvailable(context) ? context.getString(R.string.str_error_internal_server_error) :
                    context.getString(R.string.str_error_no_internet_connection);
        }
        return result;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);

        // Once the context has been collected, the progress view stays as it is and the callback
        // is not notified.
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
        // The progress view is shown here and hidden again in onPostExecute, whatever the outcome.
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        if (callback != null) {
            callback.showLoading();
        }
    }


}
