package com.quarivik.warmweather.core

import java.util.concurrent.TimeUnit
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.OkHttpClient

/** Shared HTTP client and request signing for the weather API; its base comes from the config asset. */
object HttpManager {
    private val httpClient by lazy {
        OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build()
    }

    val baseUrl: String
        get() = AesUtils.getString("https://api.weather-alerts.example", "Application", "Weather", "BaseUrl").trimEnd('/')

    fun getClient(): OkHttpClient = httpClient

    /** Hex HMAC-SHA256 of [content] under the configured key (the `X-Ark-Sign` header value). */
    fun createSign(content: String): String {
        val key = AesUtils.getString("weather", "Application", "Weather", "SignKey")
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key.toByteArray(), "HmacSHA256")) }
        return mac.doFinal(content.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
