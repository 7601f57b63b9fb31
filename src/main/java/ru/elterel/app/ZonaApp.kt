package ru.elterel.app

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager

import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.Uri
import coil3.network.okhttp.OkHttpNetworkFetcherFactory
import coil3.request.crossfade

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import ru.elterel.app.data.SavedStore
import ru.elterel.app.data.Tmdb

/**
 * Application-контейнер: один OkHttp и SavedStore на всё приложение.
 * ImageLoader использует этот же OkHttp.
 */
class ZonaApp : Application(), SingletonImageLoader.Factory {
    /**
     * Built once on first access, then shared by every caller, image loading included.
     */
    val http: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build()
    }

    /** Уже сконструированный [Tmdb] — один на всё приложение, не на каждый экран. */
    @Volatile var tmdb: Tmdb? = null

    val saved: SavedStore by lazy { SavedStore(this) }

    /** Android TV: есть фича leanback или нет сенсорного экрана. */
    val isTv: Boolean by lazy {
        // A device without a touchscreen counts as TV even without leanback.
        packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK) ||
            !packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)
    }

    override fun newImageLoader(context: Context): ImageLoader = ImageLoader.Builder(context)
        .components {
            // Images go through the same client; the lambda defers building the lazy client past
            // loader creation.
            add(OkHttpNetworkFetcherFactory(callFactory = { http }), Uri::class)
        }
        .crossfade(true)
        .build()
}
