/*
 * Adapts a CueParser to the buffer-decoder pipeline. The base class gets pools of two input and
 * two output buffers, and input buffers start at 1024 bytes. Each decode call parses one input
 * sample's bytes in one go into a SubtitleData. It stamps that data with the sample's times and
 * fills a ReturnableOutput with it. Parse failures come back as the returned error value rather
 * than being thrown.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class ByteDecoder extends BufferDecoder implements PositionedDecoder {
	public final String name;
	public final CueParser decoder;

	public ByteDecoder(final String name, final CueParser decoder) {
		// The two array lengths set how many input and output buffers the base class can hand out
		// at once.
		super(new SubtitleInput[2], new SubtitleOutput[2]);
		this.name = name;
		this.setInitialInputBufferSize(1024);
		this.decoder = decoder;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public DecoderInput createInputBuffer() {
		return new SubtitleInput();
	}

	@Override
	public DecoderOutput createOutputBuffer() {
		// Passes this decoder to the output so the buffer can be linked back to it.
		return new ReturnableOutput(this);
	}

	@Override
	public DecoderError createUnexpectedDecodeException(final Throwable t) {
		return new SubtitleDecodeError("Unexpected decode error", t);
	}

	@Override
	public void onSeek(final long n) {
	}

	@Override
	public DecoderError decode(final DecoderInput input, final DecoderOutput output, final boolean reset) {
		final SubtitleInput inputBuffer = (SubtitleInput) input;
		final SubtitleOutput outputBuffer = (SubtitleOutput) output;
		try {
			final ByteBuffer data = inputBuffer.data;
			// Parsing reads the backing array from index 0 up to the limit and ignores the
			// buffer's position.
			final byte[] array = data.array();
			final int limit = data.limit();
			final CueParser decoder = this.decoder;
			// When the caller asks for a reset, parser state is cleared before this sample is
			// parsed.
			if (reset) {
				decoder.reset();
			}
			final SubtitleData subtitle = decoder.parse(array, 0, limit);
			final long timeUs = inputBuffer.sampleTimeUs;
			final long offsetUs = inputBuffer.offsetUs;
			outputBuffer.timeUs = timeUs;
			outputBuffer.subtitle = subtitle;
			// Long.MAX_VALUE means no offset was given, so the sample time is used instead: timeUs
			// 5000000 with offsetUs Long.MAX_VALUE gives an output offsetUs of 5000000.
			if (offsetUs != Long.MAX_VALUE) {
				outputBuffer.offsetUs = offsetUs;
			} else {
				outputBuffer.offsetUs = timeUs;
			}
			outputBuffer.shouldBeSkipped = false;
			// A null return signals success, while a SubtitleDecodeError thrown by the parser is
			// handed back as the result.
			return null;
		} catch (final SubtitleDecodeError error) {
			return error;
		}
	}
}
