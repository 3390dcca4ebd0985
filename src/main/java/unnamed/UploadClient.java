package unnamed;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Uploads a file as multipart/form-data (part "file") to a URL the server gave, on the app's client. */
public final class UploadClient {
    private UploadClient() {
    }

    public static Response upload(MediaType mediaType, String url, String filePath) throws IOException {
        File file = new File(filePath);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(file, mediaType))
                .build();
        return ApiClient.instance.client.newCall(new Request.Builder().url(url).post(body).build()).execute();
    }
}
