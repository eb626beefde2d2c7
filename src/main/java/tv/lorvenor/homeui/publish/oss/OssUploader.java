/*
 * Builds one OSS client from the endpoint and temporary STS credentials in OssUploadParams, then
 * uses it to send local files to a bucket, either as a single PUT or as a multipart upload. Both
 * upload methods first check the key and the file, then attach content-type and cache metadata,
 * then hand the request to the client asynchronously. ProgressCallback and CompletionCallback
 * adapt the SDK callbacks to the caller's UploadCallback. Progress, success and failure therefore
 * all arrive there, and each failure is reduced to an integer code.
 */
package tv.lorvenor.homeui.publish.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import java.io.File;
import java.io.IOException;

import tv.athena.klog.api.KLog;
import tv.lorvenor.homeui.publish.UploadCallback;
import tv.lorvenor.homeui.publish.Uploader;
import tv.lorvenor.homeui.publish.data.OssUploadParams;

/**
 * This OssUploader encapsulate the elements of Ali SDK
 */
public class OssUploader implements Uploader {

    private final Context context;
    /**
     * Read only in the constructor to build ossClient, so nothing assigned to this field later
     * reaches the client.
     */
    private OssUploadParams uploadParams;
    private static final String TAG = OssUploadParams.class.getSimpleName();

    public OssUploader(Context context, OssUploadParams ossUploadParams) {
        this.context = context;
        this.uploadParams = ossUploadParams;
        // The client and its credential provider are built once here, and every upload through
        // this instance reuses that single client.
        ossClient = createClient(context, uploadParams);
    }

    /**
     * Assigned in the constructor above, so it is set before any upload method can run.
     */
    private OSSClient ossClient;


    private OSSClient createClient(Context context, OssUploadParams ossUploadParams) {
        // The access key id, secret and security token are passed in as one fixed triple, and
        // nothing in this class replaces them later.
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
                ossUploadParams.getAccessKeyId(), ossUploadParams.getAccessKeySecret(), ossUploadParams.getSecurityToken());
        // Because every client uses defaultConfiguration(), each one gets the 50 s timeouts, 5
        // concurrent requests and 3 retries set below.
        return new OSSClient(context, ossUploadParams.getEndpoint(), credentialProvider, defaultConfiguration());
    }

    /**
     * modify the configuration if you need it
     *
     * @return An instance of ClientConfiguration
     */
    public static ClientConfiguration defaultConfiguration() {
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(50 * 1000); // Connection timeout, 50s
        conf.setSocketTimeout(50 * 1000); // Socket timeout, 50s
        conf.setMaxConcurrentRequest(5); // The maximum number of concurrent requests
        conf.setMaxErrorRetry(3); // Maximum number of retries
        return conf;
    }

    /**
     * Reports onError with the key and -1 when the key is empty or the file is missing.
     * A null key throws NullPointerException at isEmpty().
     */
    @Override
    public void uploadSimple(Context context, String bucket, String key, String filePath, UploadCallback<Object, Object> callback) {
        // 构造上传请求
        if (key.isEmpty()) {
            KLog.error(TAG, " uploadData ObjectNull", null, new Object[0]);
            // On these early returns the first onError argument is the key string, while SDK
            // failures pass the request object instead (see CompletionCallback).
            callback.onError(key, -1);
            return;
        }
        // Only existence is checked here, not whether the path is a regular, readable file.
        if (!new File(filePath).exists()) {
            KLog.error(TAG, " uploadData FileNotExist", null, new Object[0]);
            callback.onError(key, -1);
            return;
        }
        // The request carries the file path rather than its bytes, so the file is read when the
        // SDK sends it.
        PutObjectRequest put = new PutObjectRequest(bucket, key, filePath);
        // 异步上传时可以设置进度回调
        put.setProgressCallback(new ProgressCallback<>(callback));

        ObjectMetadata objectMetadata = new ObjectMetadata();
        // Only the mp4, jpg, mp3 and aac extensions yield a type, and any other extension leaves
        // Content-Type unset.
        String mimeType = getMimeType(filePath);
        if (mimeType != null) {
            objectMetadata.setContentType(mimeType);
        }
        // max-age is counted in seconds, so 864000 s is 10 days.
        objectMetadata.setCacheControl("max-age=864000");
        try {
            // Hashing reads the whole file. If that throws IOException, the trace is printed and
            // the upload still goes ahead without Content-MD5.
            String md5 = BinaryUtil.calculateBase64Md5(filePath);
            objectMetadata.setContentMD5(md5);
        } catch (IOException e) {
            e.printStackTrace();
        }
        put.setMetadata(objectMetadata);
        // The call returns at once, and the result arrives later through CompletionCallback on the
        // SDK's callback thread.
        ossClient.asyncPutObject(put, new CompletionCallback<>(callback));
    }

    /**
     * Same guards as uploadSimple(), with the same onError on early return. Integrity is checked
     * with CRC64 here instead of MD5, and no Content-MD5 is set.
     */
    @Override
    public void uploadMultipart(Context context, String bucket, String key, String filePath, UploadCallback<Object, Object> callback) {
        // Logged before the guards, so rejected calls are also recorded.
        KLog.info(TAG, "multipartUploadData bucket=%s,fileName=%s,filePath=%s", bucket, key, filePath);
        if (key.isEmpty()) {
            KLog.error(TAG, " multipartUploadData FileNotExist", null, new Object[0]);
            callback.onError(key, -1);
            return;
        }
        if (!new File(filePath).exists()) {
            KLog.error(TAG, " multipartUploadData FileNotExist", null, new Object[0]);
            callback.onError(key, -1);
            return;
        }
        // 创建MultipartUploadRequest对象
        MultipartUploadRequest request = new MultipartUploadRequest<>(bucket, key, filePath);
        // Multipart requests are checked with CRC64 instead of Content-MD5.
        request.setCRC64(OSSRequest.CRC64Config.YES);
        ObjectMetadata objectMetadata = new ObjectMetadata();
        String mimeType = getMimeType(filePath);
        if (mimeType != null) {
            objectMetadata.setContentType(mimeType);
        }
        objectMetadata.setCacheControl("max-age=864000");
        // The metadata must be set before the async call below, which is when the request is
        // submitted.
        request.setMetadata(objectMetadata);
        // 异步上传时可以设置进度回调
        request.setProgressCallback(new ProgressCallback<>(callback));
        // This uses the same completion adapter as uploadSimple(), so callers get one success and
        // error contract for both paths.
        ossClient.asyncMultipartUpload(request, new CompletionCallback<>(callback));
    }


    /**
     * 根据文件路径获取文件的Mime类型
     *
     * @param filename 文件
     * @return 文件Mime类型
     */
    private String getMimeType(String filename) {
        // The match is exact and case-sensitive: "a.jpg" gives image/jpeg, while "a.JPG" and
        // "a.jpeg" both give null.
        String extension = getFileExtension(filename);
        if (extension == null) {
            return null;
        }
        String type = null;
        if ("mp4".equals(extension)) {
            type = "video/mp4";
        } else if ("jpg".equals(extension)) {
            type = "image/jpeg";
        } else if ("mp3".equals(extension)) {
            type = "audio/mp3";
        } else if ("aac".equals(extension)) {
            type = "audio/aac";
        }
        return type;
    }

    /**
     * Returns everything after the last dot in the whole path. "/d/clip.mp4" gives "mp4", a path
     * with no dot gives null, and a trailing dot gives an empty string. A dot in a directory with
     * a dotless file name gives the rest of the path: "/x.y/file" gives "y/file".
     */
    private String getFileExtension(String file) {
        if (file == null) {
            return null;
        }
        int point = file.lastIndexOf(".");
        if (point >= 0) {
            return file.substring(point + 1);
        }
        return null;
    }


    /**
     * Static nested class, so it holds no reference to the uploader. It passes each progress
     * report, with the SDK request and byte counts, straight to the caller.
     */
    private static class ProgressCallback<T> implements OSSProgressCallback<T> {
        UploadCallback<Object, Object> callback;

        private ProgressCallback(UploadCallback<Object, Object> callback) {
            this.callback = callback;
        }

        @Override
        public void onProgress(T request, long currentSize, long totalSize) {
            KLog.debug(TAG, "onProgress - currentSize=" + currentSize + " totalSize=" + totalSize);
            callback.onUploadProgress(request, currentSize, totalSize);
        }
    }

    /**
     * The request and result types are generic, so one adapter serves both PutObjectRequest and
     * MultipartUploadRequest completions.
     */
    private static class CompletionCallback<Req extends OSSRequest, Res extends OSSResult> implements OSSCompletedCallback<Req, Res> {
        UploadCallback<Object, Object> callback;

        private CompletionCallback(UploadCallback<Object, Object> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(Req request, Res result) {
            // The SDK request and result objects are forwarded unchanged.
            callback.onUploadSuccess(request, result);
        }

        @Override
        public void onFailure(Req request, ClientException e1, ServiceException e2) {
            KLog.error(TAG, "upload file failed!! --- e =%s or e =%s", e1, e2);
            // The code is 0 if neither exception is set, -1 for a client exception and -2 for a
            // service exception. When both are present, -2 wins because it is checked last.
            int error = 0;
            if (e1 != null) {
                error = -1;
                e1.printStackTrace();
            }
            if (e2 != null) {
                error = -2;
                e2.printStackTrace();
            }
            // onError receives the request object here, not the key that the early returns pass.
            callback.onError(request, error);
        }
    }
}
