package app.product;

/**
 * Result of a back-end call: the parsed response, or the error's text.
 */
public interface ApiCallback<T> {
    void onSuccess(T response);

    // Implementers override one of the two error methods; each passes to the other.
    default void onFailure(String error) {
        onError(error);
    }

    default void onError(String error) {
        onFailure(error);
    }
}
