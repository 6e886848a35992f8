/*
 * A Function0 whose invoke() builds a value chosen by the integer variant fixed at construction.
 * Depending on the variant, the value is a configured executor, a reflected field, a boolean from
 * a media-codec capability probe, a list of Dolby Vision decoders, a serial descriptor or a
 * serializer. Nothing is cached here, so each call runs its branch again and returns a fresh
 * object, except for the shared constants in cases 1, 2, 11 and 26.
 */
package unnamed;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.util.Log;

import com.beldevex.plezy.PlezyActivity;

import java.lang.reflect.AccessibleObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;

public final class ProviderFactory implements Function0 {
    /**
     * Chooses the branch invoke() runs: 0 to 28 have their own cases, and any other value falls to
     * the default.
     */
    public final int variant;

    public ProviderFactory(int variant) {
        this.variant = variant;
    }

    public ProviderFactory(Object obj, int variant) {
        this.variant = variant;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return new ConstantTypeLiteralProvider(5);
            case 1:
            case 2:
                return UnitValue.INSTANCE;
            case 3: {
                // Single-thread scheduled executor whose worker threads come from
                // WorkerThreadFactory(1).
                ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, new WorkerThreadFactory(1));
                // Cancelled tasks are dropped from the queue at once instead of waiting there
                // until their delay passes.
                executor.setRemoveOnCancelPolicy(true);
                executor.setKeepAliveTime(10L, TimeUnit.SECONDS);
                // With core timeout allowed, the only thread exits after 10 seconds idle, so an
                // idle executor holds no thread.
                executor.allowCoreThreadTimeOut(true);
                return executor;
            }
            case 4: {
                try {
                    // Looks up the declared field named "extractorOutput" and opens it with
                    // setAccessible so it can be read despite its access modifier.
                    AccessibleObject field = ExtractorOutputHolder.class.getDeclaredField("extractorOutput");
                    field.setAccessible(true);
                    return field;
                } catch (NoSuchFieldException e) {
                    // sneakyThrow always throws, so this throw is never reached; it only satisfies
                    // the compiler's return-path check.
                    throw sneakyThrow(e);
                }
            }
            case 5:
                // True only when findDecoder finds an AVC decoder matching the High10 profile
                // filter.
                return CodecSupport.findDecoder(CodecSupport.INSTANCE, "video/avc",
                        new ProfileFilter(new int[] {MediaCodecInfo.CodecProfileLevel.AVCProfileHigh10}, 1), 2) != null;
            case 6:
                // Any one of the three HEVC Main10 profiles satisfies the filter.
                return CodecSupport.findDecoder(CodecSupport.INSTANCE, "video/hevc",
                        new ProfileFilter(new int[] {MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10,
                                MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10HDR10, MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10HDR10Plus}, 1), 2) != null;
            case 7:
                return CodecSupport.findDecoder(CodecSupport.INSTANCE, "video/av01", null, 6) != null;
            case 8: {
                // True when the AV1 decoder found is Google's software c2 decoder
                boolean isGoogleAv1 = false;
                // Same AV1 search as case 7, followed by a check on the decoder's name.
                MediaCodecInfo info = CodecSupport.findDecoder(CodecSupport.INSTANCE, "video/av01", null, 6);
                if (info != null) {
                    String name = info.getName();
                    if (name != null
                            && SerialNameValidator.startsWith(name.toLowerCase(Locale.ROOT), "c2.google.av1", false)) {
                        isGoogleAv1 = true;
                    }
                }
                return isGoogleAv1;
            }
            case 9: {
                Object result;
                try {
                    // REGULAR_CODECS lists codecs usable for normal playback; encoders are
                    // filtered out next.
                    MediaCodecInfo[] codecInfos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
                    List<MediaCodecInfo> decoders = new ArrayList<>();
                    for (MediaCodecInfo info : codecInfos) {
                        if (!info.isEncoder()) {
                            decoders.add(info);
                        }
                    }
                    List<DecoderInfo> found = new ArrayList<>();
                    // found is filled in place and returned, unless the catch below replaces it.
                    result = found;
                    for (MediaCodecInfo info : decoders) {
                        List<String> matchingTypes = new ArrayList<>();
                        for (String type : info.getSupportedTypes()) {
                            // Type strings are lowercased before the lookup, so
                            // "video/DolbyVision" and "video/dolbyvision" are treated alike.
                            if (CodecSupport.dolbyVisionTypes.contains(type.toLowerCase(Locale.ROOT))) {
                                matchingTypes.add(type);
                            }
                        }
                        List<DecoderInfo> entries = new ArrayList<>();
                        for (String type : matchingTypes) {
                            List<Integer> profiles;
                            try {
                                MediaCodecInfo.CodecProfileLevel[] profileLevels =
                                        info.getCapabilitiesForType(type).profileLevels;
                                profiles = new ArrayList<>(profileLevels.length);
                                for (MediaCodecInfo.CodecProfileLevel level : profileLevels) {
                                    profiles.add(Integer.valueOf(level.profile));
                                }
                            } catch (IllegalArgumentException e) {
                                Log.w("MediaCodecQuery",
                                        "Failed to query " + info.getName() + " capabilities for " + type, e);
                                continue;
                            }
                            // isSoftwareOnly exists only from API 29, so older devices report
                            // false.
                            boolean softwareOnly = Build.VERSION.SDK_INT >= 29 && info.isSoftwareOnly();
                            // One entry per decoder and type pair: a decoder handling two Dolby
                            // Vision types yields two entries, each with its own profile ids.
                            entries.add(new DecoderInfo(Objects.requireNonNull(info.getName()),
                                    Objects.requireNonNull(type), profiles, softwareOnly));
                        }
                        CollectionUtils.addAllTo(entries, found);
                    }
                } catch (RuntimeException e) {
                    Log.w("MediaCodecQuery", "Failed to enumerate Dolby Vision decoders", e);
                    result = EmptyItems.INSTANCE;
                }
                return result;
            }
            case 10: {
                // Forces the lazy Dolby Vision decoder list, then logs it joined between "[" and
                // "]".
                List value = (List) CodecSupport.dolbyVisionDecodersLazy.getValue();
                Log.i("MpvPlayerCore", "Dolby Vision decoders: "
                        .concat(CollectionsJoiner.joinToString(value, null, "[", "]", new MappingFunction(7), 25)));
                return value;
            }
            case 11:
                return UnitValue.INSTANCE;
            case 12: {
                // Descriptor for kotlin.Unit
                DescriptorKind kind = DescriptorKind.OBJECT;
                TypeDescriptor[] typeParameters = new TypeDescriptor[0];
                DescriptorImpl descriptor = null;
                // The name is a non-blank constant and the kind is OBJECT, so the
                // descriptor-building branch is the one taken.
                if (!StringChecks.isBlank("kotlin.Unit")) {
                    if (kind != DescriptorKind.CLASS) {
                        DescriptorBuilder builder = new DescriptorBuilder("kotlin.Unit");
                        // The descriptor takes its element count from the builder's element list
                        // and gets an empty type-parameter list.
                        descriptor = new DescriptorImpl("kotlin.Unit", kind, ((ArrayList) builder.elements).size(),
                                ArrayUtils.toList(typeParameters), builder);
                    } else {
                        io.sentry.Checks.failArgument(
                                "For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead");
                    }
                } else {
                    io.sentry.Checks.failArgument("Blank serial names are prohibited");
                }
                return descriptor;
            }
            case 13: {
                // Reading the field makes sure PlezyActivity is initialized first
                Object sharedState = PlezyActivity.initLock;
                // Worker threads come from WorkerThreadFactory(3).
                return Executors.newSingleThreadExecutor(new WorkerThreadFactory(3));
            }
            case 14:
                // Wraps a new empty ArrayList created with capacity 0.
                return ListWrappers.wrap(new ArrayList<>(0));
            case 15:
                return new ConstantTypeLiteralProvider(3);
            case 16:
                return new ConstantTypeLiteralProvider(2);
            case 17:
                return new ElementListSerializer(TextSerializer.INSTANCE);
            case 18:
                return new WrappedSerializer(TextSerializer.INSTANCE);
            case 19:
                // Cases 18, 19 and 25 build the same kind of wrapper, but each call returns a
                // distinct instance.
                return new WrappedSerializer(TextSerializer.INSTANCE);
            case 20:
                return TaskStatus.Companion.serializer();
            case 21:
                return Updates.Companion.serializer();
            case 22:
                return new ElementListSerializer(ValueSerializer.INSTANCE);
            case 23:
                // Serializer named "TaskStatus" whose behaviour comes from the two mapping
                // functions 16 and 17.
                return new NamedSerializer("TaskStatus", new MappingFunction(16), new MappingFunction(17));
            case 24:
                return DirectoryConfig.Companion.serializer();
            case 25:
                return new WrappedSerializer(TextSerializer.INSTANCE);
            case 26:
                return Boolean.TRUE;
            case 27:
                return new NamedSerializer("Updates", new MappingFunction(20), new MappingFunction(21));
            case 28:
                return new ConstantTypeLiteralProvider(4);
            default:
                // Any variant outside 0 to 28, including negative values, lands here.
                return new ConstantTypeLiteralProvider(6);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the erased type T is unchecked, so a checked exception passes through
        // without a throws clause; the RuntimeException return type lets callers write "throw
        // sneakyThrow(e)".
        throw (T) thrown;
    }
}
