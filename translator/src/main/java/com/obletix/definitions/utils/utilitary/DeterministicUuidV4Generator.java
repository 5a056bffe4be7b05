package com.obletix.definitions.utils.utilitary;

import com.google.common.primitives.Ints;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public class DeterministicUuidV4Generator {
    /**
     * A CRC32 instance is shared and stateful, so calls to hash are synchronized to keep their inputs apart.
     */
    private static final CRC32 localCRC32Generator = new CRC32();
    private static final Pattern UUID_PATTERN = Pattern.compile("^([^-]{8}-[^-]{4}-)[^-]([^-]{3}-)[^-](.+)$");
    private static final List<Character> SECOND_UUID_V4_RESERVED_CHARACTERS = Arrays.asList('8', '9', 'a', 'b');

    public static UUID newDeterministicUuidFor(String notSoSpecificString, String highlySpecificString) {
        // Weak hashing algorithm (CRC32), sufficient for deterministic ids
        long notSoSpecificHash = hash(notSoSpecificString);
        long highlySpecificHash = hash(highlySpecificString);

        // Compute tempUUID bits from both hashes
        long tempMSBits = highlySpecificHash * notSoSpecificHash;
        long tempLSBits = highlySpecificHash * highlySpecificHash;
        String uuidV3AsString = new UUID(tempMSBits, tempLSBits).toString();

        Matcher matcher = UUID_PATTERN.matcher(uuidV3AsString);
        // The pattern matches any canonical UUID string, so this branch is reached only if
        // toString changes shape.
        if (!matcher.matches()) {
            throw new RuntimeException(String.format("Can't generate deterministic UUID, %s does not match the UUID v3 regex.", uuidV3AsString));
        }

        // Convert temporary UUID (v3) to UUID v4
        // Now replace version character to have a v4 UUID
        // character 14, starting from 0, is 4 for the version, we replace it
        // character 19, starting from 0, is reserved for the variant, we replace it
        return UUID.fromString(String.format(
                "%s4%s%s%s",
                matcher.group(1),
                matcher.group(2),
                convertSecondReservedCharacter(highlySpecificHash), matcher.group(3)
        ));
    }

    /**
     * Reset after each read so the next hash does not include earlier input.
     */
    private static synchronized long hash(String s) {
        localCRC32Generator.update(s.getBytes(StandardCharsets.UTF_8));
        long result = localCRC32Generator.getValue();
        localCRC32Generator.reset();

        return result;
    }

    private static char convertSecondReservedCharacter(long hash) {
        // CRC32 values are non-negative, so the index is in 0 to 3; for example a hash of 10
        // selects 'a'.
        return SECOND_UUID_V4_RESERVED_CHARACTERS.get(Ints.checkedCast(hash % 4));
    }
}
