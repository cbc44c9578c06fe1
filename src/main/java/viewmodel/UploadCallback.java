package viewmodel;

import app.viewmodel.FileUploadCallback;

/** Result of uploading an image a customer attached to a product option. */
public interface UploadCallback extends FileUploadCallback {
}
