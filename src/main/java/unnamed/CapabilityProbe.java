/*
 * Answers a capability or factory request chosen by the integer given at construction: each call
 * to invoke runs the branch for that selector and returns its value. Three groups of branches
 * probe IEC 61937 passthrough at 192 kHz stereo, 192 kHz 7.1 and 48 kHz stereo, each by a
 * different platform check. Other branches load and query the native DoviBridge library and list
 * decoders for its MIME types. Others look up SQLiteDatabase methods by reflection, or read the GL
 * extension string from a temporary EGL context. The rest hand out executors, serializers and
 * other helper objects. The class itself keeps no state apart from the final selector.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.os.CancellationSignal;
import android.util.Log;

import com.beldevex.plezy.exoplayer.DoviBridge;
import com.beldevex.plezy.libass.Ass;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function0;

/**
 * Usable wherever a Kotlin Function0 is expected, so one class serves many lazily computed values,
 * each told apart only by its selector.
 */
public final class CapabilityProbe implements Function0 {
    /**
     * Picks the branch of invoke; values 0 to 28 have their own case and any other value,
     * including negatives, falls to the default branch.
     */
    public final int selector;

    public CapabilityProbe(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                // Unlike case 25, this executor gets its threads from WorkerThreadFactory(0)
                // rather than the platform default factory.
                return Executors.newSingleThreadExecutor(new WorkerThreadFactory(0));
            case 1:
                return new ValueFactory(1);
            case 2:
                return new Ass();
            case 3:
                return DefaultSelection.INSTANCE;
            case 4:
                // Below API 29 this reports false without probing. IEC 61937 here has a stereo mask
                // at 192 kHz.
                return Boolean.valueOf(Build.VERSION.SDK_INT >= 29 && AudioFormats.isSupported(AudioFormats.createFormat(AudioFormat.ENCODING_IEC61937, 192000, AudioFormat.CHANNEL_OUT_STEREO)));
            // Probes by asking for a buffer size, which needs no API level check; an exception
            // leaves the flag false, so the probe reports no support instead of throwing.
            case 5:
                boolean surroundBufferOk = false;
                try {
                    // getMinBufferSize signals an unsupported rate, mask or encoding with a
                    // negative error code, so only a positive size counts as support.
                    if (AudioTrack.getMinBufferSize(192000, AudioFormat.CHANNEL_OUT_7POINT1_SURROUND, AudioFormat.ENCODING_IEC61937) > 0) {
                        surroundBufferOk = true;
                    }
                    return Boolean.valueOf(surroundBufferOk);
                } catch (Exception ignored) {
                    return Boolean.valueOf(surroundBufferOk);
                }
            // Asks the API 33 direct playback query for 192 kHz 7.1 passthrough; on older releases
            // the flag stays false.
            case 6:
                boolean surroundDirect = false;
                if (Build.VERSION.SDK_INT >= 33) {
                    AudioFormat format = AudioFormats.createFormat(AudioFormat.ENCODING_IEC61937, 192000, AudioFormat.CHANNEL_OUT_7POINT1_SURROUND);
                    // Starting at 0 means a failed query reads as no support. Example: a status
                    // with only offload bits set ANDs with the bitstream flag to 0, giving false.
                    int status = 0;
                    try {
                        AudioAttributes attributes = new AudioAttributesFactory(3).create();
                        status = AudioManager.getDirectPlaybackSupport(format, attributes);
                    } catch (Exception e) {
                        Log.w("AudioOutputPolicy", "Direct playback probe failed; not offering bitstream output", e);
                    }
                    // The offload bits alone do not count.
                    if ((status & AudioManager.DIRECT_PLAYBACK_BITSTREAM_SUPPORTED) != 0) {
                        surroundDirect = true;
                    }
                }
                return Boolean.valueOf(surroundDirect);
            // Same check as case 4, but with the 7.1 mask instead of stereo.
            case 7:
                return Boolean.valueOf(Build.VERSION.SDK_INT >= 29 && AudioFormats.isSupported(AudioFormats.createFormat(AudioFormat.ENCODING_IEC61937, 192000, AudioFormat.CHANNEL_OUT_7POINT1_SURROUND)));
            // Buffer size probe for 48 kHz stereo passthrough, with the same rule as case 5 that
            // only a positive size counts.
            case 8:
                boolean stereoBufferOk = false;
                try {
                    if (AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_IEC61937) > 0) {
                        stereoBufferOk = true;
                    }
                    return Boolean.valueOf(stereoBufferOk);
                } catch (Exception ignored) {
                    return Boolean.valueOf(stereoBufferOk);
                }
            // Direct playback probe for 48 kHz stereo; same shape as case 6, only the format
            // differs.
            case 9:
                boolean stereoDirect = false;
                if (Build.VERSION.SDK_INT >= 33) {
                    AudioFormat format = AudioFormats.createFormat(AudioFormat.ENCODING_IEC61937, 48000, AudioFormat.CHANNEL_OUT_STEREO);
                    int status = 0;
                    try {
                        AudioAttributes attributes = new AudioAttributesFactory(3).create();
                        status = AudioManager.getDirectPlaybackSupport(format, attributes);
                    } catch (Exception e) {
                        Log.w("AudioOutputPolicy", "Direct playback probe failed; not offering bitstream output", e);
                    }
                    if ((status & AudioManager.DIRECT_PLAYBACK_BITSTREAM_SUPPORTED) != 0) {
                        stereoDirect = true;
                    }
                }
                return Boolean.valueOf(stereoDirect);
            // Format support check for 48 kHz stereo, false below API 29 as in case 4.
            case 10:
                return Boolean.valueOf(Build.VERSION.SDK_INT >= 29 && AudioFormats.isSupported(AudioFormats.createFormat(AudioFormat.ENCODING_IEC61937, 48000, AudioFormat.CHANNEL_OUT_STEREO)));
            // Buffer size probe for 192 kHz stereo.
            case 11:
                boolean stereoHighRateBufferOk = false;
                try {
                    if (AudioTrack.getMinBufferSize(192000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_IEC61937) > 0) {
                        stereoHighRateBufferOk = true;
                    }
                    return Boolean.valueOf(stereoHighRateBufferOk);
                } catch (Exception ignored) {
                    return Boolean.valueOf(stereoHighRateBufferOk);
                }
            // Direct playback probe for 192 kHz stereo.
            case 12:
                boolean stereoHighRateDirect = false;
                if (Build.VERSION.SDK_INT >= 33) {
                    AudioFormat format = AudioFormats.createFormat(AudioFormat.ENCODING_IEC61937, 192000, AudioFormat.CHANNEL_OUT_STEREO);
                    int status = 0;
                    try {
                        AudioAttributes attributes = new AudioAttributesFactory(3).create();
                        status = AudioManager.getDirectPlaybackSupport(format, attributes);
                    } catch (Exception e) {
                        Log.w("AudioOutputPolicy", "Direct playback probe failed; not offering bitstream output", e);
                    }
                    if ((status & AudioManager.DIRECT_PLAYBACK_BITSTREAM_SUPPORTED) != 0) {
                        stereoHighRateDirect = true;
                    }
                }
                return Boolean.valueOf(stereoHighRateDirect);
            case 13:
                // Cases 13 to 16 give the same result: a new SerializerHolder around the one
                // shared AnySerializerInstance.
                return new SerializerHolder(AnySerializerInstance.INSTANCE);
            case 14:
                return new SerializerHolder(AnySerializerInstance.INSTANCE);
            case 15:
                return new SerializerHolder(AnySerializerInstance.INSTANCE);
            case 16:
                return new SerializerHolder(AnySerializerInstance.INSTANCE);
            case 17:
                // Builds a serializer named "BaseDirectory" from two SerializerFactory instances;
                // each call makes new factories.
                return new NamedSerializer("BaseDirectory", new SerializerFactory(5), new SerializerFactory(6));
            case 18:
                return DirectoryConfig.Companion.serializer();
            case 19:
                // Reading this static field makes the JVM initialize DoviBridge before the library
                // load is tried.
                Set mimeTypes = DoviBridge.SUPPORTED_MIME_TYPES;
                try {
                    System.loadLibrary("dovi_bridge");
                    return Boolean.valueOf(true);
                } catch (UnsatisfiedLinkError e) {
                    Log.w("DoviBridge", "Native lib not found");
                    return Boolean.valueOf(false);
                }
            case 20:
                return DoviBridge.probe();
            case 21:
                // Collects, for every decoder on the device, each supported type found in
                // DoviBridge.SUPPORTED_MIME_TYPES, with the profile and level pairs it reports,
                // one DoviDecoder per codec and type pair.
                Set doviMimeTypes = DoviBridge.SUPPORTED_MIME_TYPES;
                Iterable noDecoders = EmptyItems.INSTANCE;
                try {
                    MediaCodecInfo[] codecInfos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
                    ArrayList decoders = new ArrayList();
                    for (MediaCodecInfo info : codecInfos) {
                        Iterable infoDecoders;
                        // Encoders add no entries, so only decoders can appear in the result.
                        if (info.isEncoder()) {
                            infoDecoders = noDecoders;
                        } else {
                            ArrayList typeDecoders = new ArrayList();
                            for (String type : info.getSupportedTypes()) {
                                // Lowercasing with Locale.ROOT keeps the lookup independent of the
                                // device locale, so a type reported in upper case still matches a
                                // lowercase set entry.
                                if (!doviMimeTypes.contains(type.toLowerCase(Locale.ROOT))) {
                                    continue;
                                }
                                Object capabilities;
                                try {
                                    // Catching Throwable lets one codec that fails here be logged
                                    // and skipped while the scan continues with the rest.
                                    capabilities = info.getCapabilitiesForType(type);
                                } catch (Throwable error) {
                                    capabilities = new CoreUtils.Failure(error);
                                }
                                Throwable failure = CoreUtils.exceptionOrNull(capabilities);
                                if (failure != null) {
                                    Log.w("DoviBridge", "Failed to query " + info.getName() + " capabilities for " + type, failure);
                                }
                                // A failed query turns into null, so the type is left out of the
                                // result.
                                if (capabilities instanceof CoreUtils.Failure) {
                                    capabilities = null;
                                }
                                MediaCodecInfo.CodecCapabilities codecCapabilities = (MediaCodecInfo.CodecCapabilities) capabilities;
                                if (codecCapabilities != null) {
                                    MediaCodecInfo.CodecProfileLevel[] profileLevels = codecCapabilities.profileLevels;
                                    // Copies each platform profile and level pair into a
                                    // DoviProfileLevel, keeping the codec's order.
                                    ArrayList levels = new ArrayList(profileLevels.length);
                                    for (MediaCodecInfo.CodecProfileLevel level : profileLevels) {
                                        levels.add(new DoviProfileLevel(level.profile, level.level));
                                    }
                                    typeDecoders.add(new DoviDecoder(info.getName(), type, levels));
                                }
                            }
                            infoDecoders = typeDecoders;
                        }
                        CollectionUtils.addAll(infoDecoders, decoders);
                    }
                    return decoders;
                } catch (Exception e) {
                    Log.w("DoviBridge", "Failed to query native Dolby Vision decoder support", e);
                    // A failure outside the per-type query drops any partial list and returns the
                    // shared empty value, while a scan that simply matches nothing returns an
                    // empty ArrayList.
                    return noDecoders;
                }
            case 22:
                // Availability means the list held by DoviBridge.decoderList is non-empty; the
                // summary is logged for diagnosis before returning.
                boolean available = !((List) DoviBridge.decoderList.getValue()).isEmpty();
                Log.i("DoviBridge", "Native Dolby Vision decoder available: " + available + "; decoders=" + DoviBridge.decoderSummary());
                return Boolean.valueOf(available);
            case 23:
                // Returns DoviBridge.supportsProfile for this profile constant and argument 0,
                // logging the answer.
                boolean supportsProfile7 = DoviBridge.supportsProfile(MediaCodecInfo.CodecProfileLevel.DolbyVisionProfileDvheDtb, 0);
                Log.i("DoviBridge", "Device advertises exact DV Profile 7 (DvheDtb): " + supportsProfile7);
                return Boolean.valueOf(supportsProfile7);
            case 24:
                // As case 23, for this profile constant with argument 27.
                boolean supportsProfile8 = DoviBridge.supportsProfile(MediaCodecInfo.CodecProfileLevel.DolbyVisionProfileDvheSt, 27);
                Log.i("DoviBridge", "Device advertises DV Profile 8 (DvheSt): " + supportsProfile8);
                return Boolean.valueOf(supportsProfile8);
            case 25:
                // Plain single-thread executor with the platform's default thread factory.
                return Executors.newSingleThreadExecutor();
            case 26:
                // Hidden SQLiteDatabase method, reached through reflection
                try {
                    // The method takes no parameters; any Throwable here, from lookup or from
                    // setAccessible, becomes null instead of an exception.
                    Method declaredMethod = SQLiteDatabase.class.getDeclaredMethod("getThreadSession", new Class[0]);
                    declaredMethod.setAccessible(true);
                    return declaredMethod;
                } catch (Throwable ignored) {
                    return null;
                }
            case 27:
                // beginTransaction overload on the session type returned by the reflected method
                try {
                    // Depends on the method cached in ReflectionCache; each missing link in the
                    // chain (method, return type, overload) yields null.
                    Method method = (Method) ReflectionCache.beginTransactionMethod.getValue();
                    if (method == null) {
                        return null;
                    }
                    Class<?> returnType = method.getReturnType();
                    if (returnType == null) {
                        return null;
                    }
                    Class intType = Integer.TYPE;
                    // Looks up the overload taking int, SQLiteTransactionListener, int and
                    // CancellationSignal, in that order; a different parameter list fails the
                    // lookup and returns null.
                    return returnType.getDeclaredMethod("beginTransaction", intType, SQLiteTransactionListener.class, intType, CancellationSignal.class);
                } catch (Throwable ignored) {
                    return null;
                }
            case 28:
                // Sets up a throwaway 1x1 pbuffer context to read the GL extension string
                SerializerFactory extensionCheck = new SerializerFactory(23);
                // Handles start as the EGL "none" values so the finally block can tell which
                // objects were created and must be released.
                EGLDisplay display = EGL14.EGL_NO_DISPLAY;
                EGLContext context = EGL14.EGL_NO_CONTEXT;
                EGLSurface surface = EGL14.EGL_NO_SURFACE;
                Boolean result = null;
                try {
                    display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
                    if (!display.equals(EGL14.EGL_NO_DISPLAY)) {
                        int[] version = new int[2];
                        // Major version goes to index 0 and minor to index 1 of the same array.
                        if (EGL14.eglInitialize(display, version, 0, version, 1)) {
                            // Requests a pbuffer-capable config that can render OpenGL ES 3 with
                            // 8-bit red, green and blue; the list ends with EGL_NONE.
                            int[] configAttributes = {EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                                    EGL14.EGL_RENDERABLE_TYPE, EGLExt.EGL_OPENGL_ES3_BIT_KHR, EGL14.EGL_RED_SIZE, 8,
                                    EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_NONE};
                            EGLConfig[] configs = new EGLConfig[1];
                            int[] configCount = new int[1];
                            // At most one config is asked for, and the count is checked because a
                            // call can succeed yet match none.
                            if (EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, configCount, 0) && configCount[0] >= 1) {
                                EGLConfig config = configs[0];
                                if (config != null) {
                                    surface = EGL14.eglCreatePbufferSurface(display, config,
                                            new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
                                    if (!surface.equals(EGL14.EGL_NO_SURFACE)) {
                                        // Client version 3 matches the ES3 renderable bit asked
                                        // for in the config.
                                        context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT, new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL14.EGL_NONE}, 0);
                                        if (!context.equals(EGL14.EGL_NO_CONTEXT)) {
                                            if (EGL14.eglMakeCurrent(display, surface, surface, context)) {
                                                // GL_EXTENSIONS can only be read with a context
                                                // current, which is why the whole chain must succeed
                                                // first.
                                                String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
                                                if (extensions != null) {
                                                    result = (Boolean) extensionCheck.invoke(extensions);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (RuntimeException e) {
                    Log.w("GlCapabilities", "GLES capability probe failed", e);
                } finally {
                    // The context is unbound before anything is destroyed, then the context and
                    // surface are destroyed only if they were actually created.
                    if (!display.equals(EGL14.EGL_NO_DISPLAY)) {
                        EGLSurface noSurface = EGL14.EGL_NO_SURFACE;
                        EGL14.eglMakeCurrent(display, noSurface, noSurface, EGL14.EGL_NO_CONTEXT);
                        if (!context.equals(EGL14.EGL_NO_CONTEXT)) {
                            EGL14.eglDestroyContext(display, context);
                        }
                        if (!surface.equals(EGL14.EGL_NO_SURFACE)) {
                            EGL14.eglDestroySurface(display, surface);
                        }
                    }
                }
                // Without an answer from the probe, support is assumed
                return result != null ? result : Boolean.TRUE;
            default:
                // Any selector without a case gets a new ValueFactory(5).
                return new ValueFactory(5);
        }
    }
}
