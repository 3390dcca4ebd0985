package unnamed;

/**
 * The answers of one fetch of AppConfigRepository, on the main thread: the stored answer first
 * (when there is one), then the server's answer or its failure.
 */
public interface AnswerCallback<A> {
    /** The server's answer, or its failure (answer null). */
    void onAnswer(A answer, Throwable failure);

    /** The stored answer, handed out before the server's; by default taken like the server's. */
    default void onStored(A stored) {
        onAnswer(stored, null);
    }
}
