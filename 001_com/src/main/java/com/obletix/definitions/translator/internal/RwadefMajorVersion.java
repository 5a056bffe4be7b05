/*
 * Describes each supported major version of the definition model and migrates a definition between
 * versions one step at a time. Each of the three constants registers itself in a static map as it
 * is built. The conversion loop looks up the current version there and applies its downgrade or
 * upgrade function until it reaches the target number. The loop casts each step's output to a
 * TranslationResult and merges all their messages into the returned result.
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
     * Declared before the constants so the map exists when their constructors register into it. If
     * it were moved below them, it would still be null while they are built.
     */
    private static final Map<Integer, RwadefMajorVersion<?>> BY_MAJOR_VERSION = new HashMap<>();

    /**
     * Lowest version, so its downgrade always throws. Every target is one of the three constants,
     * so the loop never downgrades below 2.
     */
    public static final RwadefMajorVersion<Definition> RWADEF2 = new RwadefMajorVersion<>(2,
                    Definition.class,
                    Rwadef20Mapper.RWADEF20_MAPPER,
                    definition -> {
                        throw new UnsupportedOperationException("Rwadef 2 does not support downgrade");
                    },
                    Rwadef20ToRwadef30Converter::convertRwadef20IntoRwadef30);

    public static final RwadefMajorVersion<com.obletix.definitions.rwadef30.model.Definition> RWADEF3 = new RwadefMajorVersion<>(3,
            com.obletix.definitions.rwadef30.model.Definition.class,
            Rwadef30Mapper.RWADEF30_MAPPER,
            Rwadef30ToRwadef20Converter::convertRwadef30IntoRwadef20,
            Rwadef30ToRwadef4Converter::convertRwadef30IntoRwadef4);

    /**
     * Highest version, so its upgrade always throws. No target is above 4, so the loop never asks
     * version 4 to upgrade.
     */
    public static final RwadefMajorVersion<com.obletix.definitions.rwadef4.Definition> RWADEF4 = new RwadefMajorVersion<>(4,
            com.obletix.definitions.rwadef4.Definition.class,
            Rwadef4Mapper.RWADEF4_MAPPER,
            Rwadef4ToRwadef30Converter::convertRwadef4IntoRwadef30,
            definition -> {
                throw new UnsupportedOperationException("Rwadef 4 does not support upgrade");
            }
    );

    /**
     * @param majorVersion rwadef major version
     * @param definitionClass class corresponding to rwadef major version
     * @param rwadefMapper deserializer to this rwadef major version
     * @param downgradeFunction downgrade function converting current major version into lower major version. Should be
     * provided except for lowest one
     * @param upgradeFunction upgrade function converting current major version into higher major version. Should be
     * provided except for highest one
     *
     */
    private RwadefMajorVersion(int majorVersion, Class<R> definitionClass, DefinitionMapper<R, R> rwadefMapper,
            Function<R, ?> downgradeFunction, Function<R, ?> upgradeFunction) {
        this.majorVersion = majorVersion;
        this.definitionClass = definitionClass;
        this.rwadefMapper = rwadefMapper;
        this.downgradeFunction = downgradeFunction;
        this.upgradeFunction = upgradeFunction;
        // Registers this instance under its number. A second constant with the same number would
        // replace the earlier entry.
        BY_MAJOR_VERSION.put(majorVersion, this);
    }

    private final int majorVersion;
    private final Class<R> definitionClass;
    private final DefinitionMapper<R, R> rwadefMapper;
    private final Function<R, ?> downgradeFunction;
    private final Function<R, ?> upgradeFunction;

    /**
     * Moves from the source number to the target number in steps of one. For example, source 2 and
     * target 4 applies the version 2 upgrade and then the version 3 upgrade, which leaves two step
     * results. When the numbers are equal, the loop is skipped and the source definition itself is
     * returned.
     */
    static <S extends RwadefDefinition, T extends RwadefDefinition> TranslationResult<T> convertToTargetDefinition(S sourceDefinition,
            RwadefMajorVersion<S> sourceRwadefVersion, RwadefMajorVersion<T> targetRwadefVersion) {
        RwadefDefinition currentDefinition = sourceDefinition;
        int currentMajorVersion = sourceRwadefVersion.majorVersion;
        int targetMajorVersion = targetRwadefVersion.majorVersion;

        List<TranslationResult<?>> translationResults = new ArrayList<>();
        while (currentMajorVersion != targetMajorVersion) {
            // The raw type lets the step's function accept the untyped current definition.
            RwadefMajorVersion currentRwadefVersion = getByMajorVersion(currentMajorVersion);
            TranslationResult<? extends RwadefDefinition> migrationResult;
            // The >= acts as > here, because the loop runs only while the two numbers differ.
            if (currentMajorVersion >= targetMajorVersion) {
                // need to downgrade
                migrationResult = (TranslationResult<? extends RwadefDefinition>) currentRwadefVersion.downgradeFunction.apply(currentDefinition);
                currentMajorVersion--;
            } else {
                // need to upgrade
                migrationResult = (TranslationResult<? extends RwadefDefinition>) currentRwadefVersion.upgradeFunction.apply(currentDefinition);
                currentMajorVersion++;
            }

            translationResults.add(migrationResult);
            // Each step's output becomes the next step's input, so a step that throws stops the
            // whole chain.
            currentDefinition = migrationResult.getResult();
        }

        // This cast is unchecked. It depends on the last step producing the model class of the
        // target version.
        return new TranslationResult<T>()
                .setResult((T) currentDefinition)
                .combineMessages(mergeMessages(translationResults));
    }


    /**
     * An unknown number raises UnsupportedOperationException instead of returning null.
     */
    private static RwadefMajorVersion<?> getByMajorVersion(int majorVersion){
        return Optional.ofNullable(BY_MAJOR_VERSION.get(majorVersion)).orElseThrow(
                () -> new UnsupportedOperationException("This rwadef migration is not supported"));
    }

    /**
     * Folds all step results into one, starting from an empty result. With no steps, that empty
     * result is what gets returned.
     */
    private static TranslationResult<?> mergeMessages(List<TranslationResult<?>> translationResults) {
        return translationResults.stream()
                                 .reduce(TranslationResult.empty(),
                                         TranslationResult::combineMessages);
    }
}
