package app.product;

/**
 * Result of a back-end call: the parsed response, or the error's text.
 */
public interface ApiCallback<T> {
    void onSuccess(T response);

    void onFailure(String error);

    default void onError(String error) {
        onFailure(error);
    }
}
