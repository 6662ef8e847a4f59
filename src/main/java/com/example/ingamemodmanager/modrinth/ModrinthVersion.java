package com.example.ingamemodmanager.modrinth;

import java.util.List;
import java.util.Locale;

/**
 * A Modrinth project version with its files. versionType is "release", "beta" or "alpha".
 */
public record ModrinthVersion(String versionNumber, String versionType, List<ModrinthFile> files) {
	/**
	 * The primary file if its name has one of the type's extensions, else the first file that has
	 * one, else null.
	 */
	public ModrinthFile bestFile(ModrinthProjectType type) {
		if (files == null) {
			return null;
		}
		ModrinthFile firstAllowed = null;
		for (ModrinthFile file : files) {
			if (hasAllowedExtension(file, type)) {
				if (file.primary()) {
					return file;
				}
				if (firstAllowed == null) {
					firstAllowed = file;
				}
			}
		}
		return firstAllowed;
	}

	private static boolean hasAllowedExtension(ModrinthFile file, ModrinthProjectType type) {
		String name = file.filename() == null ? "" : file.filename().toLowerCase(Locale.ROOT);
		return type.allowedExtensions().stream().anyMatch(name::endsWith);
	}
}
