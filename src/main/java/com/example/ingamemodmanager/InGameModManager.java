package com.example.ingamemodmanager;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common entrypoint for the in-game downloader.
 *
 * The mod is client-only, but sharing constants here keeps identifiers consistent
 * across the entrypoints.
 */
public class InGameModManager implements ModInitializer {
	public static final String MOD_ID = "ingame_mod_manager";
	public static final String MOD_NAME = "In-Game Mod Manager";
	public static final String TARGET_MINECRAFT_VERSION = "1.21.11";
	/**
	 * The logger is named after MOD_ID, so every entrypoint logs under the same name.
	 */
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		// The mod is client-only; the common entrypoint stays available for shared helpers/constants.
	}

	/**
	 * Builds a class_2960 in this mod's namespace, so every identifier the mod creates shares
	 * MOD_ID as its prefix.
	 */
	public static class_2960 id(String path) {
		return class_2960.method_60655(MOD_ID, path);
	}
}
