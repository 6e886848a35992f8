/*
 * Checks the capability probes against Robolectric's audio, GL and EGL shadows, along with the
 * factories behind probe and provider selectors. The audio tests register direct and offload
 * playback support for a movie AudioAttributes, then read CapabilityProbe results or
 * AudioSupportHelper answers per MIME type. GlStrings and CountingEgl replace GLES20 and EGL14 for
 * one test. Their static fields carry the extension string in and the count of destroy calls out,
 * so that test resets them first.
 */
package unnamed;

import static org.junit.Assert.*;

import android.media.AudioAttributes;
import android.opengl.*;
import java.lang.reflect.Field;
import java.util.concurrent.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MediaProbesTest {
    /**
     * Attributes from factory variant 3, used for every playback-support registration below.
     */
    private final AudioAttributes movie = new AudioAttributesFactory(3).create();

    private static Object probe(int selector) {
        return new CapabilityProbe(selector).invoke();
    }

    private static Object supports(String mimeType) {
        // Selector 3 asks AudioSupportHelper whether the given MIME type can be played.
        return new BranchFunction0(new AudioSupportHelper(RuntimeEnvironment.getApplication()), 3, mimeType).invoke();
    }

    @Test
    public void passthroughProbes() {
        ShadowAudioTrack.addDirectPlaybackSupport(AudioFormats.createFormat(13, 48000, 12), movie);
        ShadowAudioSystem.setDirectPlaybackSupport(AudioFormats.createFormat(13, 192000, 6396), movie, 4 | 1);
        // The same format is registered as direct via ShadowAudioTrack and as offload only via
        // ShadowAudioSystem. Probe 9 comes out false and probe 8 true.
        ShadowAudioSystem.setDirectPlaybackSupport(AudioFormats.createFormat(13, 48000, 12), movie, 1); // offload only
        assertEquals(true, probe(10));
        assertEquals(true, probe(6));
        assertEquals(false, probe(9));
        assertEquals(true, probe(8));
        // A minimum buffer size of 0 makes probe 11 report no support.
        ShadowAudioTrack.setMinBufferSize(0);
        assertEquals(false, probe(11));
    }

    @Test
    public void audioTypesAskForSixChannelBitstreams() {
        ShadowAudioTrack.addDirectPlaybackSupport(AudioFormats.createFormat(5, 48000, 252), movie);
        // Only encoding 5 with mask 252 is registered, which is enough for AC-3 but not for Opus
        // or DTS-HD. DTS-HD becomes supported once encoding 8 is added.
        assertEquals(true, supports("audio/x-ac3"));
        assertEquals(false, supports("audio/opus"));
        assertEquals(false, supports("audio/vnd.dts.hd"));
        ShadowAudioTrack.addDirectPlaybackSupport(AudioFormats.createFormat(8, 48000, 12), movie);
        assertEquals(true, supports("audio/vnd.dts.hd"));
    }

    @Implements(GLES20.class)
    public static class GlStrings {
        static String extensions;
        @Implementation
        protected static String glGetString(int name) {
            return extensions;
        }
    }

    @Implements(EGL14.class)
    public static class CountingEgl extends ShadowEGL14 {
        /**
         * Counts context and surface destroys. Each call increments the count and returns true
         * while the count is not negative.
         */
        static int destroyed;
        @Implementation
        protected static boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
            return destroyed++ >= 0;
        }
        @Implementation
        protected static boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
            return destroyed++ >= 0;
        }
    }

    @Test
    @Config(shadows = {GlStrings.class, CountingEgl.class})
    public void glProbeChecksExtensionsAndReleases() {
        CountingEgl.destroyed = 0;
        GlStrings.extensions = "GL_OES_EGL_image_external GL_EXT_color_buffer_float";
        assertEquals(true, probe(28));
        // One successful probe destroys exactly two EGL objects.
        assertEquals(2, CountingEgl.destroyed);
        GlStrings.extensions = "GL_OES_EGL_image_external";
        // Without GL_EXT_color_buffer_float, the probe fails.
        assertEquals(false, probe(28));
        GlStrings.extensions = null; // no answer: supported
        assertEquals(true, probe(28));
    }

    @Test
    public void factoriesMakeNewExecutorsAndObjects() throws Exception {
        ExecutorService worker = (ExecutorService) probe(0);
        // Probe 0 makes a worker pool whose thread names start with "plezy-worker-0-".
        assertTrue(worker.submit(() -> Thread.currentThread().getName()).get().startsWith("plezy-worker-0-"));
        worker.shutdown();
        // Each call to probe 25 makes a new object.
        assertNotSame(probe(25), probe(25));
        assertEquals(1, ((ValueFactory) probe(1)).kind);
        assertEquals(5, ((ValueFactory) probe(99)).kind);
        assertTrue(probe(2) instanceof com.beldevex.plezy.libass.Ass);
        assertSame(DefaultSelection.INSTANCE, probe(3));
        // Provider variant 3 makes a scheduled pool that drops cancelled tasks and lets core
        // threads time out after 10 seconds.
        ScheduledThreadPoolExecutor scheduled = (ScheduledThreadPoolExecutor) new ProviderFactory(3).invoke();
        assertTrue(scheduled.getRemoveOnCancelPolicy() && scheduled.allowsCoreThreadTimeOut()
                && scheduled.getKeepAliveTime(TimeUnit.SECONDS) == 10);
        ExtractorOutputHolder holder = new ExtractorOutputHolder();
        holder.extractorOutput = "out";
        // Variant 4 gives a reflected Field that reads extractorOutput from a holder.
        assertEquals("out", ((Field) new ProviderFactory(4).invoke()).get(holder));
    }
}
