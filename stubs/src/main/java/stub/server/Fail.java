// Stand-in for the app's server (its REST API can't be had): an HTTP error reply.
package stub.server;

/** Thrown by a handler to answer with an HTTP error code and an MmcAppError-shaped body. */
final class Fail extends RuntimeException {
    final int code;

    Fail(int code, String message) {
        super(message);
        this.code = code;
    }
}
