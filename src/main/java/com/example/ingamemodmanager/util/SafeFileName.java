/*
 * Turns an untrusted download name into a single file name with an allowed extension, or throws
 * IllegalArgumentException. sanitizeDownloadFileName rejects names with path parts, replaces
 * unsafe characters, requires a listed extension and caps the length at 120 characters.
 * sanitizeJarFileName applies the same steps with only .jar allowed.
 */
package com.example.ingamemodmanager.util;

import java.nio.file.Paths;
import java.util.Locale;
import java.util.Set;

public final class SafeFileName {
    private static final int MAX_FILE_NAME_LENGTH = 120;

    private SafeFileName() {
    }

    public static String sanitizeDownloadFileName(String rawFileName, Set<String> allowedExtensions) {
        if (rawFileName == null || rawFileName.isBlank()) {
            throw new IllegalArgumentException("Download filename is missing.");
        }
        if (allowedExtensions == null || allowedExtensions.isEmpty()) {
            throw new IllegalArgumentException("No allowed file types were configured.");
        }

        String trimmed = rawFileName.trim();
        // Paths.get throws InvalidPathException, a subclass of IllegalArgumentException, for
        // characters the platform rejects.
        String fileNameOnly = Paths.get(trimmed).getFileName().toString();
        // Comparing with the last path element catches the platform's own separators, and the
        // explicit checks reject both / and \ everywhere, so "..\evil.jar" fails on Linux too.
        if (!trimmed.equals(fileNameOnly) || trimmed.contains("/") || trimmed.contains("\\")) {
            throw new IllegalArgumentException("Download filename contains an invalid path.");
        }

        // Trimmed "my mod (v2).jar" becomes "my_mod__v2_.jar" and then "my_mod_v2_.jar", and a
        // name such as "..x.jar" loses its leading dots.
        String sanitized = fileNameOnly
            .replaceAll("[^A-Za-z0-9._-]", "_")
            .replaceAll("_+", "_")
            .replaceAll("^\\.+", "");

        String lower = sanitized.toLowerCase(Locale.ROOT);
        // The first case-insensitive match in the set's iteration order wins, so with entries such
        // as .gz and .tar.gz the chosen extension depends on that order.
        String matchingExtension = allowedExtensions.stream()
            .map(extension -> extension.toLowerCase(Locale.ROOT))
            .filter(lower::endsWith)
            .findFirst()
            .orElse(null);

        if (matchingExtension == null) {
            throw new IllegalArgumentException("This file type is not allowed.");
        }

        // The cut is made by length, so the original case survives, and "Mod.JAR" is returned as
        // it is.
        String stem = sanitized.substring(0, sanitized.length() - matchingExtension.length());
        if (stem.isBlank() || stem.equals(".") || stem.equals("..")) {
            throw new IllegalArgumentException("Download filename is invalid.");
        }

        if (sanitized.length() > MAX_FILE_NAME_LENGTH) {
            // Only the stem is shortened: a 130-character name ending .jar keeps its first 116
            // characters plus a lowercase ".jar", 120 in total.
            stem = stem.substring(0, MAX_FILE_NAME_LENGTH - matchingExtension.length());
            sanitized = stem + matchingExtension;
        }

        return sanitized;
    }

    public static String sanitizeJarFileName(String rawFileName) {
        return sanitizeDownloadFileName(rawFileName, Set.of(".jar"));
    }
}
