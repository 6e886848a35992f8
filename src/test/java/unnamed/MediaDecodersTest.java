/*
 * Checks three decoding paths. The first is ByteDecoder, which wraps a CueParser and turns input
 * buffers into subtitle outputs that carry times, flush resets and parser errors. The second is
 * ObjectDecoder, which reads a typed key/value map written with DataOutputStream. The third is
 * CaptionDataReader, which DispatchCallback feeds with time-stamped byte blocks and which copies
 * each accepted caption payload to every SampleOutput. The calls list is a per-test record of the
 * parser calls, in order.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.ByteBuffer;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaDecodersTest {
    private final List<String> calls = new ArrayList<>();

    /**
     * The parser records each parsed text and each reset in calls. The text "bad" throws a decode
     * error instead.
     */
    private final ByteDecoder decoder = new ByteDecoder("cues", new CueParser() {
        public SubtitleData parse(byte[] data, int offset, int length) throws SubtitleDecodeError {
            String text = new String(data, offset, length);
            if (text.equals("bad")) throw new SubtitleDecodeError("bad cue", null);
            calls.add(text);
            return new SubtitleData() {};
        }

        public void reset() {
            calls.add("reset");
        }
    });

    /**
     * Fills a dequeued input buffer, and flips it so the decoder reads from position 0 up to the
     * written length.
     */
    private SubtitleOutput decode(String text, long timeUs, long offsetUs) throws DecoderError {
        SubtitleInput input = (SubtitleInput) decoder.dequeueInputBuffer();
        input.data.put(text.getBytes()).flip();
        input.sampleTimeUs = timeUs;
        input.offsetUs = offsetUs;
        return (SubtitleOutput) decoder.queueInputBuffer(input);
    }

    @Test
    public void subtitlesParseWithTimesResetAndErrors() throws DecoderError {
        // Long.MAX_VALUE as the offset gives an output whose offsetUs equals the sample time,
        // 5000. An explicit offset such as 2000 is kept as given.
        SubtitleOutput output = decode("hello", 5000, Long.MAX_VALUE);
        assertNotNull(output.subtitle);
        assertEquals(5000, output.timeUs);
        assertEquals(5000, output.offsetUs);
        output.release();
        // The flush reaches the parser's reset, which is why "reset" sits between "hello" and
        // "again".
        decoder.flush();
        assertEquals(2000, decode("again", 7000, 2000).offsetUs);
        assertEquals(Arrays.asList("hello", "reset", "again"), calls);
        SubtitleInput input = (SubtitleInput) decoder.createInputBuffer();
        input.data = ByteBuffer.wrap("bad".getBytes());
        // decode returns the parse error rather than throwing it.
        assertEquals("bad cue", decoder.decode(input, decoder.createOutputBuffer(), false).getMessage());
    }

    @Test
    public void scriptDataReadsEveryTypeTag() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The count is six, for the entries dur, st, enc, kf, date and x. kf holds a nested object
        // closed by an empty key with tag 9.
        out.writeInt(6);
        out.writeUTF("dur"); out.writeByte(0); out.writeDouble(12.5);
        out.writeUTF("st"); out.writeByte(1); out.writeByte(1);
        out.writeUTF("enc"); out.writeByte(2); out.writeUTF("lavf");
        out.writeUTF("kf"); out.writeByte(3);
        // times is a two-element array: a number tagged 0, then a value tagged 5. Only 1.0 appears
        // in the result.
        out.writeUTF("times"); out.writeByte(10); out.writeInt(2); out.writeByte(0); out.writeDouble(1); out.writeByte(5);
        out.writeUTF(""); out.writeByte(9);
        // Tag 11 is read as a double in milliseconds, here one day after the epoch, followed by a
        // short.
        out.writeUTF("date"); out.writeByte(11); out.writeDouble(86400000); out.writeShort(0);
        out.writeUTF("x"); out.writeByte(5);
        Map map = ObjectDecoder.readMap(new ByteReader(bytes.toByteArray()));
        // x, tagged 5, is also missing from the map. A TreeMap sorts the keys so that the string
        // comparison is stable.
        assertEquals("{date=" + new Date(86400000) + ", dur=12.5, enc=lavf, kf={times=[1.0]}, st=true}",
                new TreeMap<>(map).toString());
        // An unknown tag, 42, yields null without needing any bytes.
        assertNull(ObjectDecoder.readValue(42, bytes()));
    }

    /**
     * Records each payload as a byte-array string and each sample as time/flags/size. sampleData
     * skips what it copied, so the reader's position moves past the payload.
     */
    private static final class Track implements SampleOutput {
        final List<String> written = new ArrayList<>();

        public void sampleData(ByteReader data, int length) {
            written.add(Arrays.toString(Arrays.copyOfRange(data.data, data.position, data.position + length)));
            data.skip(length);
        }

        public void sampleMetadata(long timeUs, int flags, int size, int offset) {
            written.add(timeUs + "/" + flags + "/" + size);
        }
    }

    private static ByteReader bytes(int... values) {
        byte[] data = new byte[values.length];
        for (int i = 0; i < data.length; i++) data[i] = (byte) values[i];
        return new ByteReader(data);
    }

    @Test
    public void captionDataGoesToEveryOutput() {
        Track first = new Track(), second = new Track();
        CaptionDataReader reader = new CaptionDataReader(new SampleOutput[] {first, second});
        // Callback variant 0 takes the full header form. The single caption triplet 0xFC 0x14 0x20
        // is written as the signed bytes -4, 20, 32, with metadata 9000/1/3.
        new DispatchCallback(reader, 0).consume(9000, bytes(4, 13, 0xB5, 0, 0x31, 'G', 'A', '9', '4', 3, 0x41, 0xFF, 0xFC, 0x14, 0x20, 0x80));
        // Variant 1 takes a block that starts at the count byte, and writes [1, 2, 3] at time 100.
        new DispatchCallback(reader, 1).consume(100, bytes(0x41, 0xFF, 1, 2, 3));
        // Both outputs receive identical data in the same order.
        assertEquals(first.written, second.written);
        DispatchCallback consumer = new DispatchCallback(reader, 0);
        // Of these four blocks, only this first one is written, as [4, 5, 6] at time 1. The other
        // three are rejected for the reasons noted beside them.
        consumer.consume(1, bytes(4, 10, 0xB5, 0, 0x2F, 3, 0xFF, 0x41, 0xFF, 4, 5, 6));
        consumer.consume(1, bytes(4, 10, 0xB5, 0, 0x30, 3, 0xFF, 0x41, 0xFF, 1, 2, 3)); // other provider
        consumer.consume(1, bytes(4, 10, 0xB5, 0, 0x2F, 3, 0xFF, 0x01, 0xFF, 1, 2, 3)); // flag off
        consumer.consume(1, bytes(4, 100, 1, 2)); // too long
        assertEquals(Arrays.asList("[-4, 20, 32]", "9000/1/3", "[1, 2, 3]", "100/1/3", "[4, 5, 6]", "1/1/3"), first.written);
    }
}
