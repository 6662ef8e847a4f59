/*
 * Picks a checksum to check from a map of named hashes and checks a file against it.
 * preferredExpectation turns the map into a HashExpectation that holds a MessageDigest algorithm
 * name and the expected hex string. verify then streams the file through computeHash and compares
 * the lowercase hex result to the expected string, ignoring case.
 */
package com.example.ingamemodmanager.util;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public final class HashUtil {
    private HashUtil() {
    }

    public static Optional<HashExpectation> preferredExpectation(Map<String, String> hashes) {
        if (hashes == null || hashes.isEmpty()) {
            return Optional.empty();
        }

        // sha512 is checked before sha1, so a map holding both keys yields SHA-512.
        if (hashes.containsKey("sha512")) {
            return Optional.of(new HashExpectation("SHA-512", hashes.get("sha512")));
        }

        if (hashes.containsKey("sha1")) {
            return Optional.of(new HashExpectation("SHA-1", hashes.get("sha1")));
        }

        // A non-empty map with neither key, such as one holding only md5, also gives an empty
        // result.
        return Optional.empty();
    }

    public static boolean verify(Path file, HashExpectation expectation) {
        String actual = computeHash(file, expectation.algorithm());
        // Unreadable files and unknown algorithms throw IllegalStateException from computeHash
        // instead of returning false, while a null expected hash returns false.
        return actual.equalsIgnoreCase(expectation.expectedHash());
    }

    public static String computeHash(Path file, String algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);

            try (InputStream input = Files.newInputStream(file)) {
                // The file is read in 8 KiB chunks, so a large file is not held in memory at once,
                // and only the bytes actually read in each chunk reach the digest.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    digest.update(buffer, 0, read);
                }
            }

            return HexFormat.of().formatHex(digest.digest()).toLowerCase(Locale.ROOT);
        } catch (Exception e) {
            throw new IllegalStateException("Failed to compute " + algorithm + " hash for " + file, e);
        }
    }

    public record HashExpectation(String algorithm, String expectedHash) {
    }
}
