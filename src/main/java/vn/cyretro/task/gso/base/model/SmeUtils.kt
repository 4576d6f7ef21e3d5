/*
 * Collects shared helpers with no state between them. It sets up TLS on an OkHttp builder using
 * the platform's default trust store. It appends text lines to a log file in external storage. It
 * turns objects into single-line JSON with Gson, and builds Locale, DecimalFormatSymbols and
 * NumberFormat values from a bare language code. The nested DateFormat object only holds date
 * pattern strings.
 */
package vn.cyretro.task.gso.base.model

import android.os.Environment
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient

object SmeUtils {
    /**
     * DecimalFormat pattern with thousands grouping and at most two fraction digits, so 1234.567
     * prints as 1,234.57 under symbols that group with a comma; INT_FORMAT_STRING below keeps the
     * grouping and drops the fraction.
     */
    const val DECIMAL_FORMAT_STRING = "#,###.##"
    const val INT_FORMAT_STRING = "#,###"
    /**
     * The default equals the Vietnamese code, so every helper below that takes a language falls
     * back to Vietnamese.
     */
    const val LANGUAGE_DEFAULT: String = "vi"
    const val LANGUAGE_ENGLISH = "en"
    const val LANGUAGE_VIETNAM = "vi"

    /**
     * Initialising the factory with a null KeyStore makes it load the platform's default trusted
     * certificates; first() throws if the factory yields no X509 manager.
     */
    private fun getX509TrustManager(): X509TrustManager {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        return factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    fun addTrustCertificateOkHttpClient(client: OkHttpClient.Builder) {
        val tm = getX509TrustManager()
        val sslContext: SSLContext = SSLContext.getInstance("SSL")
        sslContext.init(null, arrayOf(tm), SecureRandom())
        val sslSocketFactory: SSLSocketFactory = sslContext.socketFactory
        client.sslSocketFactory(sslSocketFactory, tm)
    }

    fun appendLog(text: String?) {
        try {
            // The file sits at the external storage root, so writing depends on storage access;
            // any failure is printed and swallowed, and the caller is never told a line was lost.
            val path: String = Environment.getExternalStorageDirectory().absolutePath
            val logFile = File("$path/smeLog.txt")
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            try {
                //BufferedWriter for performance, true to set append to file flag
                val buf = BufferedWriter(FileWriter(logFile, true))
                // A null text is written as the word null, because Writer.append writes "null" for
                // a null sequence.
                buf.append(text)
                buf.newLine()
                buf.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * FORMAT_DATE_TIME_FULL_Z quotes the Z, so it matches a literal letter rather than reading a
     * time zone, and ISO uses hh with a for a 12-hour clock with an AM/PM marker.
     */
    object DateFormat {
        const val FORMAT_DAY_MONTH_YEAR = "dd-MM-yyyy"
        const val FORMAT_YEAR_MONTH_DAY = "yyyy-MM-dd"
        const val FORMAT_DAY_MONTH_YEAR_V2 = "dd/MM/yyyy"
        const val FORMAT_MONTH_YEAR = "MM/yyyy"
        const val FORMAT_DATE_TIME_FULL = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
        const val FORMAT_DATE_TIME_FULL_Z = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
        const val FORMAT_DATE_TIME_NO_Z = "yyyy-MM-dd'T'HH:mm:ss.SSS"
        const val FORMAT_DAY_MONTH_YEAR_HOUR_MINUTE_SECOND = "dd/MM/yyyy - HH:mm:ss"
        const val FORMAT_DAY_MONTH_YEAR_HOUR_MINUTE_V2 = "dd/MM/yyyy HH:mm"
        const val FORMAT_DATE_TIME_NO_SSS = "yyyy-MM-dd'T'HH:mm:ss"
        const val FORMAT_DEFAULT = FORMAT_DAY_MONTH_YEAR_V2
        const val FORMAT_DMY_HMS_V2 = "dd/MM/yyyy HH:mm:ss"
        const val ISO = "MM/dd/yyyy hh:mm:ss a"
        const val FORMAT_DEFAULT_SERVER = FORMAT_DATE_TIME_NO_Z
        const val FORMAT_YEAR_MONTH_DAY_V2 = "yyyy/MM/dd"
    }

    fun getConvertRequest(obj: Any?, isExcludeWithoutExposeAnnotation: Boolean = true): String {
        // With the flag on, only fields marked @Expose are written; with it off, every
        // non-transient field is. A null obj yields the text null.
        val json: String = (if (isExcludeWithoutExposeAnnotation) GsonBuilder().excludeFieldsWithoutExposeAnnotation().create() else Gson()).toJson(obj)
        // Removing newlines keeps the request body on a single line.
        return if (json.isNotEmpty()) {
            json.replace("\n", "")
        } else {
            json
        }
    }

    fun getDecimalFormatSymbols(language: String = LANGUAGE_DEFAULT): DecimalFormatSymbols {
        return DecimalFormatSymbols(getLocale(language))
    }

    /**
     * Only a language code is set, with no country, so vi and en pick the generic conventions of
     * that language.
     */
    fun getLocale(language: String = LANGUAGE_DEFAULT): Locale {
        return Locale(language)
    }

    /**
     * Get kiểu NumberFormat tùy theo ngôn ngữ đang dùng
     *
     * @return kiểu NumberFormat
     */
    fun getNumberFormat(language: String = LANGUAGE_DEFAULT): NumberFormat {
        // With the default vi locale, 1234.5 formats as 1.234,5; with en it becomes 1,234.5.
        return NumberFormat.getNumberInstance(Locale(language))
    }
}
