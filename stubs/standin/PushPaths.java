// Stand-in of the management server's push channel (not the real service): the WebSocket at PATH,
// on MockWebServer's WebSocket upgrade. A test sends a message to the connected app with send()
// (the app's WsMsgBean: id, action, data as a JSON string); what the app sends is recorded, and
// drop() ends the connections as a server going away does. Part of StandInServer.
package standin;

import static standin.StandInServer.quote;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

public final class PushPaths {
    public static final String PATH = "/api/v1/ws";

    /** Texts the app sent. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    /** How many times an app opened the channel. */
    public final AtomicInteger opened = new AtomicInteger();
    private final List<WebSocket> sockets = new CopyOnWriteArrayList<>();

    MockResponse upgrade() {
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                sockets.add(webSocket);
                opened.incrementAndGet();
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                received.add(text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                sockets.remove(webSocket);
                webSocket.close(code, null);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                sockets.remove(webSocket);
            }
        });
    }

    public boolean isConnected() {
        return !sockets.isEmpty();
    }

    /** Sends the message {id, action, data} to every connected app; false when none is connected. */
    public boolean send(String action, String data) {
        String text = "{\"id\":" + quote(UUID.randomUUID().toString()) + ",\"action\":" + quote(action)
                + ",\"data\":" + quote(data) + "}";
        boolean sent = false;
        for (WebSocket socket : sockets) {
            sent |= socket.send(text);
        }
        return sent;
    }

    /** Ends every connection as a server going away does (close code 1001). */
    public void drop() {
        for (WebSocket socket : sockets) {
            sockets.remove(socket);
            socket.close(1001, "going away");
        }
    }
}
