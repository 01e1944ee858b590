/*
 * Stand-in for OkGo's PostRequest (com.lzy.okgo.request): a form, or a multipart body when a file is
 * among the fields, whose upload progress goes to the callback on the main thread.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class PostRequest<T> extends Request<T, PostRequest<T>> {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request.Builder buildMethod(okhttp3.Request.Builder builder, AbsCallback<T> callback) {
        if (params.fileParamsMap.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.urlParamsMap.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            return builder.url(url).post(form.build());
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : params.urlParamsMap.entrySet()) {
            multipart.addFormDataPart(param.getKey(), param.getValue());
        }
        for (Map.Entry<String, File> file : params.fileParamsMap.entrySet()) {
            multipart.addFormDataPart(file.getKey(), file.getValue().getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file.getValue()));
        }
        return builder.url(url).post(new ProgressBody(multipart.build(), callback));
    }

    /**
     * Counts the bytes written and reports them to the callback.
     */
    private static class ProgressBody extends RequestBody {
        private final RequestBody mBody;
        private final AbsCallback<?> mCallback;

        ProgressBody(RequestBody body, AbsCallback<?> callback) {
            mBody = body;
            mCallback = callback;
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return mBody.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    final Progress progress = new Progress();
                    progress.currentSize = written;
                    progress.totalSize = total;
                    // A report is posted on every write with only the sizes set, unlike OkGo,
                    // which throttles reports to a refresh interval and also fills in speed and
                    // fraction.
                    OkGo.getInstance().getDelivery().post(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.uploadProgress(progress);
                        }
                    });
                }
            });
            mBody.writeTo(counting);
            counting.flush();
        }
    }
}
