package com.example.ingamemodmanager.modrinth;

/**
 * sort is a Modrinth index name; blank falls back to the config. environment "client" keeps only
 * projects needed or usable on the client. A blank category adds no filter.
 */
public record ModrinthSearchOptions(ModrinthProjectType projectType, String sort, String environment, String category) {
}
