package unnamed;

import static org.junit.Assert.*;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import org.robolectric.RuntimeEnvironment;
import com.beldevex.plezy.libass.Ass;
import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioSystem;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEGL14;

@RunWith(RobolectricTestRunner.class)
public class MediaProbesTest {
    private final AudioAttributes movie = new AudioAttributesFactory(3).create();

    private static Object probe(int selector) {
        return new CapabilityProbe(selector).invoke();
    }

    private static Object supports(String mimeType) {
        return new BranchFunction0(new AudioSupportHelper(RuntimeEnvironment.getApplication()), 3, mimeType).invoke();
    }

    @Test
    public void passthroughProbesReadFormatSupportBufferSizeAndBitstreamBit() {
        ShadowAudioTrack.addDirectPlaybackSupport(AudioFormats.createFormat(13, 48000, 12), movie);
        ShadowAudioSystem.setDirectPlaybackSupport(AudioFormats.createFormat(13, 192000, 6396), movie, 4 | 1);
        // offload alone is no bitstream support
        ShadowAudioSystem.setDirectPlaybackSupport(AudioFormats.createFormat(13, 48000, 12), movie, 1);
        assertEquals(true, probe(10));
        assertEquals(false, probe(4));
        assertEquals(false, probe(7));
        assertEquals(true, probe(6));
        assertEquals(false, probe(9));
        assertEquals(false, probe(12));
        assertEquals(true, probe(8));
        ShadowAudioTrack.setMinBufferSize(0);
        assertEquals(false, probe(11));
    }

    @Test
    public void audioTypesAreAskedAsSixChannelBitstreams() {
        ShadowAudioTrack.addDirectPlaybackSupport(AudioFormats.createFormat(AudioFormat.ENCODING_AC3, 48000, 252), movie);
        assertEquals(true, supports("audio/x-ac3"));
        assertEquals(false, supports("audio/eac3"));
        assertEquals(false, supports("audio/opus"));
        assertEquals(false, supports("audio/vnd.dts.hd"));
        // DTS-HD counts when the route takes it at all, here as stereo only
        ShadowAudioTrack.addDirectPlaybackSupport(AudioFormats.createFormat(AudioFormat.ENCODING_DTS_HD, 48000, 12), movie);
        assertEquals(true, supports("audio/vnd.dts.hd"));
    }

    @Implements(GLES20.class)
    public static class GlStrings {
        static String extensions;

        @Implementation
        protected static String glGetString(int name) {
            return name == 7939 ? extensions : null;
        }
    }

    @Implements(EGL14.class)
    public static class CountingEgl extends ShadowEGL14 {
        static int destroyed;

        @Implementation
        protected static boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
            destroyed++;
            return true;
        }

        @Implementation
        protected static boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
            destroyed++;
            return true;
        }
    }

    @Test
    @Config(shadows = {GlStrings.class, CountingEgl.class})
    public void glProbeChecksExtensionsAndReleasesItsContext() {
        CountingEgl.destroyed = 0;
        GlStrings.extensions = "GL_OES_EGL_image_external GL_EXT_color_buffer_float";
        assertEquals(true, probe(28));
        assertEquals(2, CountingEgl.destroyed);
        GlStrings.extensions = "GL_OES_EGL_image_external";
        assertEquals(false, probe(28));
        // no extension string: support is assumed
        GlStrings.extensions = null;
        assertEquals(true, probe(28));
        assertEquals(6, CountingEgl.destroyed);
    }

    @Test
    public void factoriesMakeNewExecutorsAndObjects() throws Exception {
        ExecutorService worker = (ExecutorService) probe(0);
        assertTrue(worker.submit(() -> Thread.currentThread().getName()).get().startsWith("plezy-worker-0-"));
        assertNotSame(worker, probe(0));
        worker.shutdown();
        ((ExecutorService) probe(25)).shutdown();
        assertEquals(1, ((ValueFactory) probe(1)).kind);
        assertEquals(5, ((ValueFactory) probe(99)).kind);
        assertTrue(probe(2) instanceof Ass);
        assertSame(DefaultSelection.INSTANCE, probe(3));
        ScheduledThreadPoolExecutor scheduled = (ScheduledThreadPoolExecutor) new ProviderFactory(3).invoke();
        assertTrue(scheduled.getRemoveOnCancelPolicy() && scheduled.allowsCoreThreadTimeOut());
        assertEquals(10, scheduled.getKeepAliveTime(TimeUnit.SECONDS));
        scheduled.shutdown();
        Field field = (Field) new ProviderFactory(4).invoke();
        ExtractorOutputHolder holder = new ExtractorOutputHolder();
        holder.extractorOutput = "out";
        assertEquals("out", field.get(holder));
    }
}
