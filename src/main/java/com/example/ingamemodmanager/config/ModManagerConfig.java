/*
 * Holds the client's settings and stores them as pretty-printed JSON named after the mod id in the
 * loader's config directory. load reads the file with Gson, repairs a missing sort value and
 * writes the result straight back, so new fields appear in the file after the next start. A
 * missing, empty or unreadable file is replaced with defaults. The accessors are read-only, so
 * settings only change by editing the file.
 */
package com.example.ingamemodmanager.config;

import com.example.ingamemodmanager.InGameModManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Persisted client-side configuration for the in-game manager.
 */
public class ModManagerConfig {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final Path CONFIG_PATH = FabricLoader.getInstance()
			.getConfigDir()
			.resolve(InGameModManager.MOD_ID + ".json");

	private PreferredSort preferredSort = PreferredSort.DOWNLOADS;
	private boolean allowBetaAlpha = false;
	private boolean allowOverwrite = false;

	/**
	 * Every branch saves before returning. A missing file becomes defaults on disk. A parse error
	 * or an empty file is logged, and the file is then overwritten with defaults, so a broken file
	 * is not kept.
	 */
	public static ModManagerConfig load() {
		if (Files.notExists(CONFIG_PATH)) {
			ModManagerConfig defaults = defaults();
			defaults.save();
			return defaults;
		}

		try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
			ModManagerConfig config = GSON.fromJson(reader, ModManagerConfig.class);
			// Gson returns null for an empty file; throwing here sends that case into the default
			// fallback below.
			if (config == null) {
				throw new IllegalStateException("Config file produced a null config object.");
			}
			config.normalize();
			config.save();
			return config;
		} catch (Exception exception) {
			InGameModManager.LOGGER.error("Failed to load config from {}", CONFIG_PATH, exception);
			ModManagerConfig defaults = defaults();
			defaults.save();
			return defaults;
		}
	}

	public static ModManagerConfig defaults() {
		return new ModManagerConfig();
	}

	public void save() {
		try {
			Files.createDirectories(CONFIG_PATH.getParent());
			try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
				GSON.toJson(this, writer);
			}
		} catch (Exception exception) {
			InGameModManager.LOGGER.error("Failed to save config to {}", CONFIG_PATH, exception);
		}
	}

	/**
	 * Gson leaves preferredSort null when the JSON holds null or an enum name it doesn't know, so
	 * it falls back to DOWNLOADS. Keys missing from the file keep their field initialisers, and
	 * the booleans need no check because primitives can't be null.
	 */
	private void normalize() {
		if (preferredSort == null) {
			preferredSort = PreferredSort.DOWNLOADS;
		}
	}

	public PreferredSort preferredSort() {
		return preferredSort;
	}

	public boolean allowBetaAlpha() {
		return allowBetaAlpha;
	}

	public boolean allowOverwrite() {
		return allowOverwrite;
	}

	/**
	 * Each constant carries the lowercase sort value sent to the API. Gson writes the constant
	 * name to the config file, not apiValue, so renaming a constant breaks existing files.
	 */
	public enum PreferredSort {
		RELEVANCE("relevance"),
		DOWNLOADS("downloads"),
		UPDATED("updated");

		private final String apiValue;

		PreferredSort(String apiValue) {
			this.apiValue = apiValue;
		}

		public String apiValue() {
			return apiValue;
		}
	}
}
