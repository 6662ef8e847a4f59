/*
 * Checks how ModrinthVersion.bestFile picks among a version's files by extension and by the
 * primary flag.
 */
package com.example.ingamemodmanager.modrinth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ModrinthVersionTest {
	private static ModrinthFile file(String name, boolean primary) {
		return new ModrinthFile("https://example.invalid/" + name, name, primary, Map.of());
	}

	@Test
	void bestFilePrefersThePrimaryAllowedFileThenTheFirstAllowedOne() {
		ModrinthFile sources = file("mod-sources.jar", false);
		ModrinthFile primary = file("mod.jar", true);
		// mod.zip is primary but not a .jar, so MOD skips it. The later primary mod.jar wins over
		// the earlier non-primary sources jar.
		ModrinthVersion version = new ModrinthVersion("1.0", "release", List.of(file("mod.zip", true), sources, primary));

		assertEquals(primary, version.bestFile(ModrinthProjectType.MOD));
		// With no allowed primary file, the first allowed file is returned.
		assertEquals(sources, new ModrinthVersion("1.0", "release", List.of(file("notes.txt", true), sources)).bestFile(ModrinthProjectType.MOD));
		// MODPACK only accepts .mrpack, and no file has it, so the result is null.
		assertNull(version.bestFile(ModrinthProjectType.MODPACK));
	}
}
