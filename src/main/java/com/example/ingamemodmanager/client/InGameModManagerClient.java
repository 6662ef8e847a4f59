/*
 * Loads the saved configuration once when the client starts, keeps it in a static field for the
 * whole session, and then registers the manager keybinding.
 */
package com.example.ingamemodmanager.client;

import com.example.ingamemodmanager.config.ModManagerConfig;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class InGameModManagerClient implements ClientModInitializer {
	private static ModManagerConfig config;

	@Override
	public void onInitializeClient() {
		config = ModManagerConfig.load();
		KeybindHandler.register();
	}

	/**
	 * Returns null if called before onInitializeClient, because that method is the only place the
	 * field is assigned.
	 */
	public static ModManagerConfig config() {
		return config;
	}
}
