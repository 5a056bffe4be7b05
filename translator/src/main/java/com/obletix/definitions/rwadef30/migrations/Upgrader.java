/*
 * Brings a parsed definition up to a requested spec version by running migration steps in version
 * order. The constructor instantiates the migration classes, sorts them by fromVersion and checks
 * that each step moves forward and that steps do not overlap; upgrade then selects the steps whose
 * fromVersion lies in [current, target), runs each against the same translation result and finally
 * writes the target version into the definition. The shared INSTANCE uses the two built-in
 * migrations.
 */
package com.obletix.definitions.rwadef30.migrations;

import com.obletix.definitions.rwadef30.migrations.scripts.Migration;
import com.obletix.definitions.rwadef30.migrations.scripts.Migration_3_0_0_to_3_0_1;
import com.obletix.definitions.rwadef30.migrations.scripts.Migration_3_0_1_to_3_0_2;
import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.utils.utilitary.StreamUtils;
import com.obletix.definitions.utils.utilitary.VersionComparatorUtils;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class Upgrader {

  private static final List<Class<? extends Migration>> ALL_MIGRATIONS_CLASS = Arrays.asList(
      Migration_3_0_0_to_3_0_1.class, Migration_3_0_1_to_3_0_2.class);

  public static final Upgrader INSTANCE = new Upgrader();

  protected List<Migration> allMigrationsSorted;

  private Upgrader() {
    this(ALL_MIGRATIONS_CLASS);
  }

  protected Upgrader(List<Class<? extends Migration>> allMigrationsClass) {

    allMigrationsSorted = StreamUtils.safeMapList(allMigrationsClass, migrationClass -> {
      try {
        // Each migration class needs a no-argument constructor; any failure to create one is
        // rethrown unchecked, so a bad class aborts construction.
        return migrationClass.newInstance();
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });

    allMigrationsSorted.sort((m1, m2) -> {
      // Two migrations with one fromVersion would both match the same version, so a duplicate
      // aborts the sort.
      if (m1.fromVersion().equals(m2.fromVersion())) {
        throw new RuntimeException(
            "Migrations " + m1.getClass() + " and " + m2.getClass() + " have the same fromVersion "
                + m1.fromVersion());
      }
      return VersionComparatorUtils.compare(m1.fromVersion(), m2.fromVersion());
    });

    Migration previousMigration = null;
    for (Migration migration : allMigrationsSorted) {
      if (VersionComparatorUtils.is(migration.fromVersion())
          .greaterThanOrEquals(migration.toVersion())) {
        throw new RuntimeException(
            "Migration " + migration.getClass() + " fromVersion is greater or equals than toVersion");
      }

      // Steps may leave gaps but not overlap: with 3.0.0 to 3.0.1 followed by 3.0.1 to 3.0.2 the
      // check passes because 3.0.1 is not greater than 3.0.1.
      if (previousMigration != null && VersionComparatorUtils.is(previousMigration.toVersion())
          .greaterThan(migration.fromVersion())) {
        throw new RuntimeException(
            "Migration " + previousMigration.getClass() + " toVersion is greater than migration "
                + migration.getClass() + " toVersion");
      }
      previousMigration = migration;
    }
  }

  /**
   * Upgrade the definition in version <code>toVersion</code>.
   * <p>
   * NOTE: change spec version in {@link TranslationResult#getResult()}
   *
   * @param translationResult definition to update to new version
   * @param toVersion         version to migrate the definition
   * @return true if definition has been upgraded, false else
   */
  public boolean upgrade(TranslationResult<Definition> translationResult, String toVersion) {

    String specVersion = getSpecVersion(translationResult);
    if (VersionComparatorUtils.is(specVersion).greaterThan(toVersion)) {
      throw new RuntimeException(
          "Spec version " + specVersion + " is greater than toVersion " + toVersion);
    }
    if (VersionComparatorUtils.is(specVersion).equals(toVersion)) {
      return false;
    }
    // For spec 3.0.0 and target 3.0.2 both built-in migrations are selected, in sorted order; for
    // target 3.0.1 only the first is.
    List<Migration> migrations = getMigrations(specVersion, toVersion);

    migrations.forEach(migration -> {
      // A selected step can overshoot only when the target falls inside its range; steps run
      // before it have already changed the definition when this throws.
      if (VersionComparatorUtils.is(migration.toVersion()).greaterThan(toVersion)) {
        throw new RuntimeException("Migration " + migration.getClass()
            + " will upgrade to a version greater than expected version " + toVersion);
      }
      migration.upgrade(translationResult);
    });

    // Set even when no migration matched, e.g. spec 3.0.2 to target 3.0.3, and the method still
    // returns true.
    translationResult.getResult().specVersion(toVersion);

    return true;
  }

  private String getSpecVersion(TranslationResult<Definition> translationResult) {
    return translationResult.getResult().specVersion();
  }

  private List<Migration> getMigrations(String fromVersion, String toVersion) {
    return allMigrationsSorted.stream()
        .filter(migration -> VersionComparatorUtils.is(migration.fromVersion())
            .greaterThanOrEquals(fromVersion) && VersionComparatorUtils.is(migration.fromVersion())
            .lowerThan(toVersion))
        .collect(Collectors.toList());
  }
}
