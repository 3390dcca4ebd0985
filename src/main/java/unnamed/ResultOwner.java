package unnamed;

/**
 * The owner of the failure result map (FailureResultMap: state "failure", err_msg, err_code) it
 * builds; nothing in the app builds one yet.
 */
public interface ResultOwner {
}
