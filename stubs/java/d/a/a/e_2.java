/*
 * Stand-in for the web-socket client library of the SDK's live channel: makes the frame of a message
 * (handed on to org.java-websocket:Java-WebSocket's frames).
 */
package d.a.a;

import org.java_websocket.framing.BinaryFrame;
import org.java_websocket.framing.DataFrame;
import org.java_websocket.framing.TextFrame;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** Frames messages. */
public class e_2 {

    /**
     * @param message the message.
     * @param opcode 1 for a text frame, else a binary one.
     * @return the one final frame that carries the message.
     */
    public DataFrame a(final String message, final int opcode) {
        final DataFrame frame = opcode == 1 ? new TextFrame() : new BinaryFrame();
        frame.setPayload(ByteBuffer.wrap(message.getBytes(StandardCharsets.UTF_8)));
        frame.setFin(true);
        return frame;
    }
}
