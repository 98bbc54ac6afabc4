// Stand-in for ConnectedEvent (Zephyr BioHarness Bluetooth library, zephyr.android.BioHarnessBT, served by no registry): a client has
// connected and started; the source is that client.
package zephyr.android.BioHarnessBT;

public class ConnectedEvent<T> {

    private final T source;

    public ConnectedEvent(T source) {
        this.source = source;
    }

    public T getSource() {
        return source;
    }
}
