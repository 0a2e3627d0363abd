/*
 * Gives typed access to license values stored in a Typesafe Config tree, with each constant
 * pairing a config path with a reader function. readFrom casts the given object to Config and
 * returns null when the path is absent; otherwise it applies that constant's reader. Dotted paths
 * such as "limits.maxCores" reach into the nested limits object. Feature and date values use
 * custom readers: unknown feature names are dropped, and unparsable dates become null.
 */
package org.renvano.internal.license;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.renvano.shaded.org.jetbrains.annotations.Nullable;

/**
 * Implementation of the license field with JSON-based license format.
 *
 * @param <T> Type of the field value.
 */
public class JsonLicenseField<T> implements LicenseField<T> {
    /**
     * Dates must have a four-digit year, a two-digit month and a two-digit day, separated by
     * hyphens.
     */
    private static final DateTimeFormatter LICENSE_DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /**
     * Lookup by exact, case-sensitive enum constant name; any name without a matching constant
     * gets no entry, which lets readFeatures drop it.
     */
    private static final Map<String, LicenseFeature> FEATURE_BY_NAME = Stream.of(LicenseFeature.values())
                    .collect(Collectors.toMap(Enum::name, Function.identity()));

    public static final JsonLicenseField<String> ID = new JsonLicenseField<>("id", Config::getString);

    public static final JsonLicenseField<Edition> EDITION =
            new JsonLicenseField<>("edition", (cfg, path) -> cfg.getEnum(Edition.class, path));

    public static final JsonLicenseField<ConfigObject> INFOS = new JsonLicenseField<>("infos", Config::getObject);

    public static final JsonLicenseField<ConfigObject> LIMITS = new JsonLicenseField<>("limits", Config::getObject);

    public static final JsonLicenseField<String> RELEASE_TYPE = new JsonLicenseField<>("releaseType", Config::getString);

    public static final JsonLicenseField<Set<LicenseFeature>> FEATURES =
            new JsonLicenseField<>("features", JsonLicenseField::readFeatures);

    /**
     * The path is nested under limits, so a license with no limits object, or with no startDate
     * inside it, yields null.
     */
    public static final JsonLicenseField<LocalDate> START_DATE = new JsonLicenseField<>("limits.startDate", JsonLicenseField::readDate);

    public static final JsonLicenseField<LocalDate> EXPIRE_DATE = new JsonLicenseField<>("limits.expireDate",  JsonLicenseField::readDate);

    public static final JsonLicenseField<Integer> MAX_CORES = new JsonLicenseField<>("limits.maxCores", Config::getInt);

    public static final JsonLicenseField<Integer> MAX_NODES = new JsonLicenseField<>("limits.maxNodes", Config::getInt);

    public static final JsonLicenseField<Integer> MAX_HOSTS = new JsonLicenseField<>("limits.maxComputers", Config::getInt);

    public static final JsonLicenseField<Long> MAX_HEAP_SIZE = new JsonLicenseField<>("limits.maxHeapSize", Config::getLong);

    public static final JsonLicenseField<Long> MAX_OFFHEAP_SIZE = new JsonLicenseField<>("limits.maxOffHeapSize", Config::getLong);

    public static final JsonLicenseField<Long> MAX_RAM_SIZE = new JsonLicenseField<>("limits.maxHostRamSize", Config::getLong);

    public static final JsonLicenseField<Long> MAX_DISK_SIZE = new JsonLicenseField<>("limits.maxOnDiskDataSize", Config::getLong);

    private final String path;

    private final BiFunction<Config, String, T> fieldReader;

    /**
     * The constructor is private, so the public constants are the only fields that exist.
     */
    private JsonLicenseField(String path, BiFunction<Config, String, T> fieldReader) {
        this.path = path;
        this.fieldReader = fieldReader;
    }

    @Override
    public @Nullable T readFrom(Object object) {
        // Throws ClassCastException if the caller passes anything other than a Config.
        Config config = (Config) object;

        // Typesafe Config's hasPath is also false for an explicit null value, so both an absent
        // value and a null value read as null.
        if (!config.hasPath(path)) {
            return null;
        }

        // Readers built on Config getters throw a ConfigException on a type mismatch, for example
        // a non-numeric maxCores; only readDate swallows errors.
        return fieldReader.apply(config, path);
    }

    /**
     * A list holding one known constant name and one unknown name yields a one-element set.
     * Repeated names collapse, an empty list gives an empty set rather than null, and the result
     * is unmodifiable.
     */
    private static Set<LicenseFeature> readFeatures(Config config, String path) {
        // Retrieves each feature, remove the unknown.
        return config.getStringList(path).stream()
                .map(FEATURE_BY_NAME::get)
                .filter(Objects::nonNull)
                .collect(Collectors.toUnmodifiableSet());
    }

    @Nullable
    private static LocalDate readDate(Config config, String path) {
        try {
            // Any failure, including a value that does not match the pattern, returns null, so
            // callers cannot tell a bad date from a missing one.
            return LocalDate.parse(config.getString(path), LICENSE_DATE_FORMAT);
        } catch (Exception ignored) {
            return null;
        }
    }
}
