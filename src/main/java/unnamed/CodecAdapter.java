/*
 * Defines the operations a player uses to drive a MediaCodec-style codec. Input and output buffers
 * are addressed by integer indices obtained from the dequeue methods. Buffers are filled and
 * queued, then released after use, with start, flush and release covering the codec's lifecycle.
 * Two behaviours come by default: execute runs a task directly on the calling thread, and accepts
 * turns down every format unless an implementation overrides it.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public interface CodecAdapter {
	ByteBuffer getInputBuffer(final int index);

	void setOutputSurface(final Surface surface);

	ByteBuffer getOutputBuffer(final int index);

	void setBuffers(final ArrayList buffers);

	void setCallback(final CodecCallback callback, final Handler handler);

	/**
	 * Runs the task synchronously and does no thread switching unless an implementation overrides
	 * this.
	 */
	default void execute(final CodecTask task) {
		task.run();
	}

	void setFormats(final ArrayList formats);

	void setParameters(final Bundle parameters);

	/**
	 * This variant carries crypto information for the buffer, while queueInputRange gives a plain
	 * byte count.
	 */
	void queueInputBuffer(final int index, final BufferCryptoInfo cryptoInfo, final long timeUs, final int flags);

	void flush();

	void queueInputRange(final int index, final int size, final long timeUs, final int flags);

	void releaseOutputBuffer(final int index);

	MediaFormat getOutputFormat();

	void start();

	void setPlaybackPosition(final int index, final long position);

	void release();

	int dequeueInputIndex();

	int dequeueOutputIndex(final MediaCodec.BufferInfo info);

	void setOutputDelay(final int delay);

	/**
	 * Returns false for any format by default.
	 */
	default boolean accepts(final TrackFormat format) {
		return false;
	}
}
