/*
 * Defines a type that can render itself as a java.nio ByteBuffer.
 */
package app.net;

import java.nio.ByteBuffer;

public interface ByteBufferProvider {
    ByteBuffer toByteBuffer();
}
