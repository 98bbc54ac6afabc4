// Stand-in for the connected-listener type of the Zephyr library (Zephyr BioHarness Bluetooth library, zephyr.android.BioHarnessBT, served by no registry):
// told when a BTClient has connected and started.
package zephyr.android.BioHarnessBT;

public interface ConnectedListener<T> {

    void Connected(ConnectedEvent<T> eventArgs);
}
