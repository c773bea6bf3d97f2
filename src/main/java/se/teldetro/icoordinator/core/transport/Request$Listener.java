package se.teldetro.icoordinator.core.transport;

/**
 * Only onProgress is not deprecated.
 */
public interface Request$Listener {
    @Deprecated
    void onStart();

    void onProgress(long current, long total);

    @Deprecated
    void onFail(Throwable throwable);

    @Deprecated
    void onComplete();
}
