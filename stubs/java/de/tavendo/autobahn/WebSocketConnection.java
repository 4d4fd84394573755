// Stand-in for autobahn-android's de.tavendo.autobahn.WebSocketConnection (not served on Maven
// Central).
package de.tavendo.autobahn;

/** A WebSocket connection; the app closes the open ones it holds and opens none through this class. */
public class WebSocketConnection {
    /**
     * Nothing here sets this true, so isConnected always returns false, while autobahn's
     * connection turns true once connect() has opened the socket.
     */
    private boolean connected;

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }
}
