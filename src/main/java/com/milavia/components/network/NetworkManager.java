/*
 * Builds one process-wide OkHttpClient, kept in a static field, and plugs it into Fresco's image
 * pipeline. getInstance makes the singleton on first call and its constructor builds the client
 * once; below Lollipop the client gets body logging and 10-second timeouts, while on Lollipop and
 * later it gets a connect timeout and, when possible, a TLS socket factory that trusts
 * certificates from ByteArrayCache plus the system's. createSslSocketFactory also sets the static
 * trustManager that the builder then reads, so it must run first. initFresco reads client
 * directly, so it relies on getInstance having run.
 */
package com.milavia.components.network;

import android.content.Context;
import android.os.Build;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.milavia.components.d.ImageFetcher;
import com.milavia.components.interceptor.HttpLoggingInterceptor;
import com.milavia.components.utils.ByteArrayCache;
import com.milavia.components.utils.StoragePaths;


import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * Network management
 */

public class NetworkManager {

    private static NetworkManager instance;
    /**
     * Creates the instance lazily on first call; the private constructor leaves this as the only
     * way in.
     */
    public static NetworkManager getInstance(){
        if (instance == null){
            instance = new NetworkManager();
        }
        return instance;
    }


    /**
     * Remains null until getInstance runs. On Lollipop and later it uses the system trust store
     * if createSslSocketFactory returns null.
     */
    public static OkHttpClient client;

    public static OkHttpClient getClient() {
        return client;
    }

    private NetworkManager() {
        if (client == null) {
            initClient();
        }
    }


    private static void initClient() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkHttp");
        // Logging is attached only in the pre-Lollipop branch below; the Lollipop branch never
        // adds this interceptor.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.setLogLevel(Level.INFO);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            OkHttpClient.Builder builder0 = new OkHttpClient.Builder();
            builder0.addInterceptor(loggingInterceptor)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .connectTimeout(10, TimeUnit.SECONDS);
            client = builder0.build();
        } else {
            List<InputStream> inputStreams = new ArrayList<>();
            // A null or empty list yields no streams, which makes createSslSocketFactory use the
            // system trust managers unchanged.
            List<byte[]> byteArrays = ByteArrayCache.getByteArrays();
            if (byteArrays != null && !byteArrays.isEmpty()) {
                for (byte[] byteArray : byteArrays) {
                    inputStreams.add(new ByteArrayInputStream(byteArray));
                }
            }

            // Must precede the sslSocketFactory call below, because it is what assigns the static
            // trustManager passed there.
            SSLSocketFactory sslSocketFactory = createSslSocketFactory(inputStreams);
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(10, TimeUnit.SECONDS); // 设置超时
            // A null factory, returned on any failure, leaves OkHttp's default TLS setup in place.
            if (sslSocketFactory != null) {
                builder.sslSocketFactory(sslSocketFactory, trustManager); // 设置https
            }
            client = builder.build();
        }
    }

    private static X509TrustManager trustManager;

    /**
     * Returns a TLS socket factory trusting the given certificates plus every system-accepted
     * issuer, or the plain system trust when the list is empty; any exception makes it return
     * null.
     */
    private static SSLSocketFactory createSslSocketFactory(List<InputStream> certificates) {
        SSLSocketFactory ssfFactory = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty store that the certificates are then added to.
            keystore.load(null);
            try {
                for (int i = 0, size = certificates.size(); i < size; i++) {
                    InputStream certificate = certificates.get(i);
                    // Each certificate is stored under its list index as alias, "0", "1" and so
                    // on.
                    keystore.setCertificateEntry(Integer.toString(i), cf.generateCertificate(certificate));
                    if (certificate != null) certificate.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            TrustManagerFactory defaultFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            defaultFactory.init((KeyStore) null);
            TrustManager[] trustManagers = defaultFactory.getTrustManagers();
            // With custom certificates, the system issuers are copied in as "system-0", "system-1"
            // and so on, so both sets are trusted; e.g. two cached certificates give aliases "0"
            // and "1" alongside the system ones.
            if (keystore.size() > 0) {
                int index = 0;
                for (TrustManager trustManager : trustManagers) {
                    if (trustManager instanceof X509TrustManager) {
                        for (X509Certificate issuer : ((X509TrustManager) trustManager).getAcceptedIssuers()) {
                            keystore.setCertificateEntry("system-" + index++, issuer);
                        }
                    }
                }
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(keystore);
                trustManagers = trustManagerFactory.getTrustManagers();
            }
            // Keeps the first X509TrustManager, which OkHttp needs together with the socket
            // factory.
            for (TrustManager tm : trustManagers) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    break;
                }
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());
            ssfFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssfFactory;
    }


    public static void initFresco(Context context) {

        // Disk cache caps are 10 * 1024 * 1024 = 10,485,760 bytes normally, 5 MiB on low disk
        // space and 2 MiB on very low disk space.
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPathSupplier(new Supplier<File>() {
                    @Override
                    public File get() {
                        return new File(StoragePaths.getCacheRootDir());
                    }
                })
                .setBaseDirectoryName(StoragePaths.getImageTypeName())
                .setMaxCacheSize(10 * 1024 * 1024)
                .setMaxCacheSizeOnLowDiskSpace(5 * 1024 * 1024)
                .setMaxCacheSizeOnVeryLowDiskSpace(2 * 1024 * 1024)
                .build();
        // Passes the static client as is, so if getInstance has not run yet ImageFetcher receives
        // null.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(context)
                .setNetworkFetcher(new ImageFetcher(client))
                .setMainDiskCacheConfig(diskCacheConfig)
                .setDownsampleEnabled(true)
                .build();
        Fresco.initialize(context, config);
    }


}
