package app.request

/** Body of a file upload: the app it belongs to, the file's type and its bytes in base64. */
open class FileUploadRequest {
    var appid: String? = null
    var imageType: String? = null
    var image: String? = null
}
