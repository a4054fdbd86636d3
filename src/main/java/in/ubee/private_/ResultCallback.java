package in.ubee.private_;

/**
 * The callback form the public Ubee requests use (onSuccess and onError).
 */
public abstract class ResultCallback<T> extends ResultCallback2<T> {
}
