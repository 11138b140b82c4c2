// Stand-in for the DSBridge library (wendu.dsbridge), an outside library that no registry serves.
package wendu.dsbridge;

public interface OnReturnValue<T> {
    void onValue(T retValue);
}
