/*
 * Exercises ModManagerConfig.load against the real ingame_mod_manager.json in Fabric's config
 * directory. Each test writes raw text to the file, loads it, and checks both the settings and
 * what load wrote back. The defaults are the DOWNLOADS sort, with betas and overwriting both off.
 */
package com.example.ingamemodmanager.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.Test;

class ModManagerConfigTest {
	private final Path file = FabricLoader.getInstance().getConfigDir().resolve("ingame_mod_manager.json");

	/**
	 * Creates the directory first, because writeString fails when the parent folder is missing.
	 */
	private ModManagerConfig loadFrom(String content) throws Exception {
		Files.createDirectories(file.getParent());
		Files.writeString(file, content);
		return ModManagerConfig.load();
	}

	private static void assertDefaults(ModManagerConfig config) {
		assertEquals(ModManagerConfig.PreferredSort.DOWNLOADS, config.preferredSort());
		assertFalse(config.allowBetaAlpha());
		assertFalse(config.allowOverwrite());
	}

	@Test
	void aMissingFileIsWrittenWithDefaults() throws Exception {
		Files.deleteIfExists(file);
		assertDefaults(ModManagerConfig.load());
		// A missing file is not only defaulted in memory; load also writes it out with those
		// defaults.
		assertTrue(Files.readString(file).contains("\"preferredSort\": \"DOWNLOADS\""));
	}

	@Test
	void anEmptyOrBrokenFileFallsBackToDefaults() throws Exception {
		assertDefaults(loadFrom(""));
		assertDefaults(loadFrom("{\"allowOverwrite\": true,"));
		// The truncated text asked for allowOverwrite true, yet the rewritten file holds false, so
		// nothing from a file that cannot be parsed is kept.
		assertTrue(Files.readString(file).contains("\"allowOverwrite\": false"));
	}

	@Test
	void validSettingsAreKeptAndAnUnknownSortBecomesDownloads() throws Exception {
		ModManagerConfig config = loadFrom("{\"preferredSort\": \"UPDATED\", \"allowBetaAlpha\": true, \"allowOverwrite\": true}");
		assertEquals(ModManagerConfig.PreferredSort.UPDATED, config.preferredSort());
		assertTrue(config.allowBetaAlpha());
		assertTrue(config.allowOverwrite());

		// NEWEST is not a known sort, so only the sort falls back. allowBetaAlpha from the same
		// file survives, and the file is rewritten with DOWNLOADS.
		config = loadFrom("{\"preferredSort\": \"NEWEST\", \"allowBetaAlpha\": true}");
		assertEquals(ModManagerConfig.PreferredSort.DOWNLOADS, config.preferredSort());
		assertTrue(config.allowBetaAlpha());
		assertTrue(Files.readString(file).contains("\"preferredSort\": \"DOWNLOADS\""));
	}
}
