/*
 * Runs DownloadManager.download end to end against the catalogue server, installing into the game
 * directory's mods and shaderpacks folders. The real file entry, hashes included, is looked up
 * once through ModrinthApiClient. Variants with other hashes, URLs, names or types are built from
 * that entry. Before each test both target files are deleted. Each test then checks the result's
 * success flag, message and installed path, and what exists on disk.
 */
package com.example.ingamemodmanager.download;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.ingamemodmanager.TestGame;
import com.example.ingamemodmanager.config.ModManagerConfig;
import com.example.ingamemodmanager.modrinth.ModrinthApiClient;
import com.example.ingamemodmanager.modrinth.ModrinthFile;
import com.example.ingamemodmanager.modrinth.ModrinthProjectType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DownloadManagerTest {
	private static final Path GAME = FabricLoader.getInstance().getGameDir();
	/**
	 * This is where fast-chunks-2.9.0.jar, the primary file of fchk0002's newest release, lands.
	 */
	private static final Path INSTALLED = GAME.resolve("mods/fast-chunks-2.9.0.jar");
	private static final Path SHADER = GAME.resolve("shaderpacks/performance-glow-4.0.zip");
	private static ModrinthFile file;

	/**
	 * JUnit builds a new instance for each test method, so every test gets its own
	 * DownloadManager.
	 */
	private final DownloadManager manager = new DownloadManager();

	@BeforeAll
	static void lookUpTheFile() {
		// Reading TestGame.MODRINTH starts the shared server. Setting the property again points
		// the lookup at it, whatever an earlier test left there.
		System.setProperty("ingame_mod_manager.modrinthApi", TestGame.MODRINTH.apiUrl());
		// With betas disallowed this is release 2.9.0; bestFile returns its primary jar.
		file = new ModrinthApiClient().fetchBestVersion("fchk0002", false, ModrinthProjectType.MOD).join().bestFile(ModrinthProjectType.MOD);
	}

	@BeforeEach
	void clean() throws Exception {
		Files.deleteIfExists(INSTALLED);
		Files.deleteIfExists(SHADER);
	}

	private DownloadResult download(ModrinthFile file, ModrinthProjectType type, ModManagerConfig config) {
		return manager.download(file, type, config).join();
	}

	private static ModrinthFile withHashes(Map<String, String> hashes) {
		// Keeps the real URL and name and forces primary to true, so only the hash map differs
		// from the real entry.
		return new ModrinthFile(file.url(), file.filename(), true, hashes);
	}

	@Test
	void aVerifiedFileIsInstalledAndAnExistingOneOnlyReplacedWhenAllowed() throws Exception {
		DownloadResult result = download(file, ModrinthProjectType.MOD, ModManagerConfig.defaults());
		// The result's message is given as the failure text, so a failed install shows its reason.
		assertTrue(result.success(), result.message());
		assertEquals(INSTALLED, result.installedPath());
		// The installed bytes must equal the catalogue's source file.
		assertEquals(Files.readString(Path.of("stubs/catalog/files/fast-chunks-2.9.0.jar")), Files.readString(INSTALLED));
		assertEquals("Saved fast-chunks-2.9.0.jar to the mods folder. Restart Minecraft to load it.", result.message());

		// With the defaults, allowOverwrite is false, so a second download of the same file is
		// refused because it already exists.
		assertEquals("This file already exists in the target folder.", download(file, ModrinthProjectType.MOD, ModManagerConfig.defaults()).message());

		Files.createDirectories(FabricLoader.getInstance().getConfigDir());
		// Only allowOverwrite is set in the file; load keeps it and defaults the rest.
		Files.writeString(FabricLoader.getInstance().getConfigDir().resolve("ingame_mod_manager.json"), "{\"allowOverwrite\": true}");
		// With no sha512 entry, the sha1 digest alone still lets the replacement succeed.
		Map<String, String> sha1Only = Map.of("sha1", file.hashes().get("sha1"));
		assertTrue(download(withHashes(sha1Only), ModrinthProjectType.MOD, ModManagerConfig.load()).success());
	}

	@Test
	void eachTypeInstallsIntoItsOwnFolderWithItsOwnExtension() {
		// The URL is derived by swapping the file name, and the map has no hashes. A SHADER goes
		// to shaderpacks under its own name.
		ModrinthFile shader = new ModrinthFile(file.url().replace("fast-chunks-2.9.0.jar", "performance-glow-4.0.zip"), "performance-glow-4.0.zip", true, Map.of());
		assertEquals(SHADER, download(shader, ModrinthProjectType.SHADER, ModManagerConfig.defaults()).installedPath());
		// The .jar is offered as a RESOURCE_PACK, which only allows .zip, so it is refused by its
		// extension.
		assertEquals("This file type is not allowed.", download(file, ModrinthProjectType.RESOURCE_PACK, ModManagerConfig.defaults()).message());
	}

	@Test
	void aHashMismatchAMissingFileAndAnUnsafeNameFail() throws Exception {
		// A digest of "00" cannot match the download. The failure must leave neither the target
		// file nor a leftover .part file in the mods folder.
		DownloadResult mismatch = download(withHashes(Map.of("sha512", "00")), ModrinthProjectType.MOD, ModManagerConfig.defaults());
		assertEquals("Downloaded file hash verification failed.", mismatch.message());
		assertFalse(Files.exists(INSTALLED));
		try (var left = Files.list(INSTALLED.getParent())) {
			assertTrue(left.noneMatch(path -> path.toString().endsWith(".part")));
		}

		// Appending "-missing" gives a URL the server answers with 404, and that code appears in
		// the message.
		ModrinthFile missing = new ModrinthFile(file.url() + "-missing", file.filename(), true, Map.of());
		assertEquals("Download failed with HTTP 404.", download(missing, ModrinthProjectType.MOD, ModManagerConfig.defaults()).message());

		// A leading ../ would step from mods up into the game directory. The download must fail,
		// and no file may appear there.
		ModrinthFile unsafe = new ModrinthFile(file.url(), "../fast-chunks.jar", true, Map.of());
		DownloadResult refused = download(unsafe, ModrinthProjectType.MOD, ModManagerConfig.defaults());
		assertFalse(refused.success());
		assertFalse(Files.exists(GAME.resolve("fast-chunks.jar")));
	}
}
