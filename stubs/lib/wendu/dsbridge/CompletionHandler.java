// Stand-in for the DSBridge library (wendu.dsbridge), an outside library that no registry serves.
package wendu.dsbridge;

public interface CompletionHandler<T> {
    void complete(T retValue);

    void complete();

    void setProgressData(T value);
}
