package upload;

import app.request.FileUploadRequest;

/** An image a customer attaches to a product option, as the upload call sends it (the app id as a number). */
public class ImageUploadRequest extends FileUploadRequest {
    public void setAppid(int appid) {
        setAppid(String.valueOf(appid));
    }
}
