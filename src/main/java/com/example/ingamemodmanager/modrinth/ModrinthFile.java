package com.example.ingamemodmanager.modrinth;

import java.util.Map;

/**
 * A file of a Modrinth version. hashes holds hex digests under "sha512" and "sha1".
 */
public record ModrinthFile(String url, String filename, boolean primary, Map<String, String> hashes) {
}
