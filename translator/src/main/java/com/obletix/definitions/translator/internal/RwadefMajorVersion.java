/*
 * Registers the supported Rwadef major versions (2, 3 and 4) and migrates a definition between
 * them one major version at a time. Each constant holds its number, definition class, mapper and
 * two step functions, and adds itself to a shared map keyed by number as it is built.
 * convertToTargetDefinition walks from the source number toward the target, applying one downgrade
 * or upgrade step per hop and merging every step's messages into the returned result.
 */
package com.obletix.definitions.translator.internal;

import com.obletix.definitions.rwadef.deserializer.Rwadef20Mapper;
import com.obletix.definitions.rwadef.model.Definition;
import com.obletix.definitions.rwadef2rwadef3translation.Rwadef20ToRwadef30Converter;
import com.obletix.definitions.rwadef2rwadef3translation.Rwadef30ToRwadef20Converter;
import com.obletix.definitions.rwadef30.deserializer.Rwadef30Mapper;
import com.obletix.definitions.rwadef3rwadef4translation.Rwadef30ToRwadef4Converter;
import com.obletix.definitions.rwadef3rwadef4translation.Rwadef4ToRwadef30Converter;
import com.obletix.definitions.rwadef4.deserializer.Rwadef4Mapper;
import com.obletix.definitions.utils.mapper.DefinitionMapper;
import com.obletix.definitions.utils.model.RwadefDefinition;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public class RwadefMajorVersion<R extends RwadefDefinition> {

    /**
     * Declared before the constants so the map already exists when their constructors run during
     * class initialisation; placed after them, the put in the constructor would hit a null field.
     */
    private final static Map<Integer, RwadefMajorVersion<?>> BY_MAJOR_VERSION = new HashMap<>();

    public static final RwadefMajorVersion<Definition> RWADEF2 = new RwadefMajorVersion<>(
        2,
        Definition.class,
        Rwadef20Mapper.RWADEF20_MAPPER,
        d -> {
            // Version 2 is the lowest step, so any walk that must go below it ends with this
            // exception.
            throw new UnsupportedOperationException("Rwadef 2 does not support downgrade");
        },
        Rwadef20ToRwadef30Converter::convertRwadef20IntoRwadef30
    );

    public static final RwadefMajorVersion<com.obletix.definitions.rwadef30.model.Definition> RWADEF3 = new RwadefMajorVersion<>(
        3,
        com.obletix.definitions.rwadef30.model.Definition.class,
        Rwadef30Mapper.RWADEF30_MAPPER,
        Rwadef30ToRwadef20Converter::convertRwadef30IntoRwadef20,
        Rwadef30ToRwadef4Converter::convertRwadef30IntoRwadef4
    );

    public static final RwadefMajorVersion<com.obletix.definitions.rwadef4.Definition> RWADEF4 = new RwadefMajorVersion<>(
        4,
        com.obletix.definitions.rwadef4.Definition.class,
        Rwadef4Mapper.RWADEF4_MAPPER,
        Rwadef4ToRwadef30Converter::convertRwadef4IntoRwadef30,
        d -> {
            // Version 4 is the highest step; a target above it, such as 5, ends here.
            throw new UnsupportedOperationException("Rwadef 4 does not support upgrade");
        }
    );

    private final int majorVersion;
    private final Class<R> definitionClass;
    private final DefinitionMapper<R, R> rwadefMapper;
    /**
     * Step functions one version down and one up; convertToTargetDefinition casts their return to
     * a TranslationResult, so each must return one holding a definition of the adjacent version.
     */
    private final Function<R, ?> downgradeFunction;
    private final Function<R, ?> upgradeFunction;

    private RwadefMajorVersion(
        int majorVersion,
        Class<R> definitionClass,
        DefinitionMapper<R, R> rwadefMapper,
        Function<R, ?> downgradeFunction,
        Function<R, ?> upgradeFunction
    ) {
        this.majorVersion = majorVersion;
        this.definitionClass = definitionClass;
        this.rwadefMapper = rwadefMapper;
        this.downgradeFunction = downgradeFunction;
        this.upgradeFunction = upgradeFunction;

        // Self-registration read by getByMajorVersion; a second constant with the same number
        // would replace the first in the map.
        BY_MAJOR_VERSION.put(majorVersion, this);
    }

    /**
     * Convert from the current Rwadef major version (sourceRwadefVersion) to the objective Rwadef major version.
     * Messages from these conversions will be merged and contained in the output definition.
     *
     * @param sourceDefinition      The source Rwadef definition
     * @param sourceRwadefVersion   The source Rwadef major version
     * @param targetRwadefVersion   The objective Rwadef major version
     * @return the converted Rwadef definition as a TranslationResult
     */
    static <S extends RwadefDefinition, T extends RwadefDefinition> TranslationResult<T> convertToTargetDefinition(
        S sourceDefinition,
        RwadefMajorVersion<S> sourceRwadefVersion,
        RwadefMajorVersion<T> targetRwadefVersion
    ) {
        RwadefDefinition currentDefinition = sourceDefinition;
        int currentMajorVersion = sourceRwadefVersion.majorVersion;
        final int targetMajorVersion = targetRwadefVersion.majorVersion;

        final List<TranslationResult<?>> translationResults = new ArrayList<>();

        // Worked example: source 2, target 4 applies RWADEF2's upgrade then RWADEF3's upgrade and
        // stops at 4 with two collected results; source 4, target 2 applies two downgrades; equal
        // numbers skip the loop and return the source definition with no step messages.
        while (currentMajorVersion != targetMajorVersion) {
            final RwadefMajorVersion currentRwadefVersion = getByMajorVersion(currentMajorVersion);
            final TranslationResult<? extends RwadefDefinition> migrationResult;

            // Equality cannot hold inside the loop, so this branch runs exactly when the target is
            // lower.
            if (currentMajorVersion >= targetMajorVersion) {
                migrationResult = (TranslationResult<? extends RwadefDefinition>) currentRwadefVersion.downgradeFunction.apply(currentDefinition);
                currentMajorVersion--;
            } else {
                migrationResult = (TranslationResult<? extends RwadefDefinition>) currentRwadefVersion.upgradeFunction.apply(currentDefinition);
                currentMajorVersion++;
            }

            translationResults.add(migrationResult);
            // The next pass looks up the functions of the version just reached and applies them to
            // this intermediate definition.
            currentDefinition = migrationResult.getResult();
        }
        // The unchecked cast to T holds because the loop ends only once the current number equals
        // the target's.
        return new TranslationResult<T>()
            .setResult((T) currentDefinition)
            .combineMessages(mergeMessages(translationResults));
    }

    private static RwadefMajorVersion<?> getByMajorVersion(int majorVersion) {
        // Thrown when no constant has registered the requested number.
        return Optional.ofNullable(BY_MAJOR_VERSION.get(majorVersion))
            .orElseThrow(() -> new UnsupportedOperationException("This rwadef migration is not supported"));
    }

    private static TranslationResult<?> mergeMessages(List<TranslationResult<?>> translationResults) {
        // Folds the step results starting from an empty result, so an empty list yields that empty
        // result.
        return translationResults.stream()
            .reduce(TranslationResult.empty(), TranslationResult::combineMessages);
    }
}
