/*
 * Builds, caches and serves a single Retrofit-backed IApiService for the app. newInstance builds
 * it lazily on first call: an OkHttp client with 30-second read and connect timeouts, a body-level
 * logging interceptor and the header interceptor, then Retrofit with an RxJava2 call adapter and a
 * Gson converter from GovCommon. The cached instance is shared state that setApiService can
 * replace or clear. addTrustCertificateOkHttpClient is never called here; callers apply it to
 * their own builder.
 */
package vn.cyretro.task.gso.service

import android.os.Build
import java.io.IOException
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.PreferenceHelper

object ServiceRetrofit {
    private var apiService: IApiService? = null

    // Adds the session and device headers to every request.
    private var interceptor: Interceptor = object : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalRequest = chain.request()
            val requestBuilder = originalRequest.newBuilder()
            // The session id is read from preferences under "COOKIE" and passed through
            // GovCommon.decrypt, with a missing value turned into an empty string first. The
            // header() calls replace any value already set under that name, so a caller's own
            // Content-Type is overwritten.
            requestBuilder.addHeader("x-sessionid", GovCommon.decrypt(PreferenceHelper.instance.get("COOKIE", String::class.java) ?: ""))
                .header("AppVersion", "4.8")
                .header("Content-Type", "application/json")
                .header("DeviceOS", "Android")
                .header("DeviceName", Build.MODEL)
                .header("AppCode", "Task")
                .header("DeviceId", GovCommon.getDeviceID())

            // Reapplying the original method and body keeps the verb and payload unchanged, so
            // only the headers differ from the incoming request.
            val request: Request = requestBuilder
                .method(originalRequest.method, originalRequest.body)
                .build()

            return chain.proceed(request)
        }
    }

    /**
     * Wraps the platform's default trust manager and delegates every check to it, so trust follows
     * the system certificate store. Initialising the factory with a null KeyStore loads that
     * default, and first throws if no X509TrustManager is present.
     */
    private fun getX509TrustManager(): X509TrustManager {
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trustManagerFactory.init(null as KeyStore?)
        val defaultTrustManager = trustManagerFactory.trustManagers.first { it is X509TrustManager } as X509TrustManager
        return object : X509TrustManager {
            @Throws(CertificateException::class)
            override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
                defaultTrustManager.checkClientTrusted(chain, authType)
            }

            @Throws(CertificateException::class)
            override fun checkServerTrusted(
                chain: Array<X509Certificate>,
                authType: String
            ) {
                defaultTrustManager.checkServerTrusted(chain, authType)
            }

            override fun getAcceptedIssuers(): Array<X509Certificate>? {
                return defaultTrustManager.acceptedIssuers
            }
        }
    }

    /**
     * Mutates the given builder, so it must run before that builder's build() to take effect.
     */
    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    fun addTrustCertificateOkHttpClient(client: OkHttpClient.Builder) {
        val trustManager = getX509TrustManager()
        val sslContext = SSLContext.getInstance("SSL")
        sslContext.init(null, arrayOf<X509TrustManager>(trustManager), SecureRandom())
        val sslSocketFactory = sslContext.socketFactory
        client.sslSocketFactory(sslSocketFactory, trustManager)
        client.hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
    }

    /**
     * Returns the cache without building, so it yields null before newInstance runs or after
     * setApiService(null).
     */
    fun getApiService(): IApiService? {
        return apiService
    }

    fun newInstance(): IApiService {
        // Builds only when nothing is cached; later calls reuse the same client and its settings.
        if (apiService == null) {
            val interceptorLog = HttpLoggingInterceptor()
            interceptorLog.level = HttpLoggingInterceptor.Level.BODY
            val httpClient = OkHttpClient.Builder()
            httpClient.readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
            // Application interceptors run in the order added, so the logger sees each request
            // before the header interceptor adds its headers.
            httpClient.addInterceptor(interceptorLog)
            httpClient.addInterceptor(interceptor)

            apiService = Retrofit.Builder()
                .baseUrl("https://api.example")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GovCommon.createGsonISODate()))
                .client(httpClient.build())
                .build()
                .create(IApiService::class.java)
        }
        return apiService!!
    }

    /**
     * Passing null clears the cache, so the next newInstance builds a fresh client; any other
     * value is returned as is.
     */
    fun setApiService(apiService: IApiService?) {
        ServiceRetrofit.apiService = apiService
    }
}
