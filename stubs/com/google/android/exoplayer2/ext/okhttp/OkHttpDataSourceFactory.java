// Stand-in for ExoPlayer's OkHttp extension (extension-okhttp is not served): HTTP data sources
// with the given user agent, handed on to the served DefaultHttpDataSource.
package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import okhttp3.Call;

public final class OkHttpDataSourceFactory implements DataSource.Factory {

    private final DefaultHttpDataSource.Factory delegate;

    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent) {
        delegate = new DefaultHttpDataSource.Factory().setUserAgent(userAgent);
    }

    @Override
    public DataSource createDataSource() {
        return delegate.createDataSource();
    }
}
