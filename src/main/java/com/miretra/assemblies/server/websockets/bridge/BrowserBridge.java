package com.miretra.assemblies.server.websockets.bridge;

import org.eclipse.jetty.websocket.api.annotations.WebSocket;

/**
 * The desktop client's bridge to its browser viewer: the same mandate as the IDE bridge, for the
 * viewer's connection.
 */
@WebSocket(maxTextMessageSize = 10000002)
public class BrowserBridge extends IdeWebSocketBridge {
}
