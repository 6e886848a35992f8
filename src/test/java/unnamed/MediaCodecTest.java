/*
 * Checks the decoder queries against codecs registered in Robolectric's ShadowMediaCodecList. Each
 * test registers decoders first, then calls ProviderFactory and CapabilityProbe selectors that
 * read the codec list. The Dolby Vision decoder list is cached process-wide, so the assertions
 * that depend on it allow for it having been filled earlier. The second test makes one codec's
 * capability query fail after registration, so that the probes meet the failure while the list
 * still holds that codec.
 */
package unnamed;

import static org.junit.Assert.*;

import android.media.*;
import android.media.MediaCodecInfo.CodecProfileLevel;
import com.beldevex.plezy.exoplayer.DoviBridge;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MediaCodecTest {
    private static final String DV = "video/dolby-vision";

    /**
     * Registers a 64x64 video decoder with a single profile/level pair and color format 21. A name
     * that contains "google" marks it as software-only.
     */
    private static MediaCodecInfo addDecoder(String name, String mimeType, int profile, int level) {
        CodecProfileLevel levels = new CodecProfileLevel();
        levels.profile = profile;
        levels.level = level;
        MediaCodecInfo info = MediaCodecInfoBuilder.newBuilder().setName(name).setIsSoftwareOnly(name.contains("google"))
                .setCapabilities(CodecCapabilitiesBuilder.newBuilder().setMediaFormat(MediaFormat.createVideoFormat(mimeType, 64, 64))
                        .setProfileLevels(new CodecProfileLevel[] {levels}).setColorFormats(new int[] {21}).build()).build();
        ShadowMediaCodecList.addCodec(info);
        return info;
    }

    private static Object provide(int variant) {
        return new ProviderFactory(variant).invoke();
    }

    private static Object probe(int selector) {
        return new CapabilityProbe(selector).invoke();
    }

    @Test
    public void videoDecodersFollowProfileFiltersAndDolbyVisionList() {
        addDecoder("c2.avc", "video/avc", 16, 1);
        addDecoder("c2.hevc", "video/hevc", 1, 1);
        addDecoder("c2.google.av1.decoder", "video/av01", 1, 1);
        addDecoder("c2.dv", DV, 256, 16);
        addDecoder("c2.dv.p7", DV, 128, 1);
        // Provider variants 5 to 8 answer from the five decoders above. Only variant 6 is false
        // for this set.
        assertEquals(true, provide(5));
        assertEquals(false, provide(6));
        assertEquals(true, provide(7));
        assertEquals(true, provide(8));
        // the only test that fills DoviBridge.decoderList
        assertEquals(true, probe(22));
        assertEquals(true, probe(23));
        assertEquals(true, probe(24)); // DvheSt at Fhd60, constant from API 27
        // These profile/level pairs were not registered with those values, so both are reported as
        // unsupported.
        assertFalse(DoviBridge.supportsProfile(256, 36) || DoviBridge.supportsProfile(512, 27));
        assertEquals(false, probe(20)); // no native lib
        // The list is cached process-wide (another class may have filled it first); every call logs it.
        List<?> decoders = (List<?>) provide(10);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MpvPlayerCore");
        // The expected message is built with the same joiner and mapper 7 as the code under test,
        // so it matches whichever list the cache holds.
        assertEquals("Dolby Vision decoders: " + CollectionsJoiner.joinToString(decoders, null, "[", "]", new MappingFunction(7), 25),
                logs.get(logs.size() - 1).msg);
    }

    @Test
    public void aFailingCapabilityQuerySkipsOnlyThatType() {
        addDecoder("c2.broken", DV, 256, 64);
        addDecoder("c2.google.dv", DV, 512, 4);
        // The query fails once the list is built, so the list keeps the codec and the probes meet the failure.
        MediaCodecInfo broken = new MediaCodecList(0).getCodecInfos()[0];
        ((Map<String, Object>) ReflectionHelpers.getField(broken, "mCaps")).put(DV, null);
        List<DecoderInfo> infos = (List<DecoderInfo>) provide(9);
        // Only the google decoder is left, because the broken codec's failure drops just that
        // type.
        assertEquals(1, infos.size());
        assertEquals("c2.google.dv(video/dolby-vision, profiles [512], software)", new MappingFunction(7).invoke(infos.get(0)));
        // Probe 21 lists the same decoder with its single profile/level pair, 512 at level 4.
        assertEquals(Arrays.asList(new DoviDecoder("c2.google.dv", DV, Arrays.asList(new DoviProfileLevel(512, 4)))), probe(21));
    }
}
