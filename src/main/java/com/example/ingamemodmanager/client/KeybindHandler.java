/*
 * Registers one client key, defaulting to M, under its own key category, and hooks a listener that
 * runs at the end of every client tick. The listener checks that binding and opens a new manager
 * screen for each press it reports. register must run once during client start-up, before any
 * tick, because the listener reads the binding field that register assigns.
 */
package com.example.ingamemodmanager.client;

import com.example.ingamemodmanager.gui.ModManagerScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

/**
 * Registers the keybinding that opens the manager screen from anywhere in the client.
 */
@Environment(EnvType.CLIENT)
public final class KeybindHandler {
	private static final String KEY_CATEGORY = "key.category.ingame_mod_manager.general";
	private static final String KEY_OPEN_MANAGER = "key.ingame_mod_manager.open_manager";
	/**
	 * The category is built from the category translation key wrapped as an identifier, so the key
	 * appears in the controls menu under its own heading.
	 */
	private static final class_304.class_11900 CATEGORY = class_304.class_11900.method_74698(class_2960.method_60654(KEY_CATEGORY));
	private static class_304 openManagerKeyBinding;

	private KeybindHandler() {
	}

	public static void register() {
		openManagerKeyBinding = KeyBindingHelper.registerKeyBinding(new class_304(
				KEY_OPEN_MANAGER,
				class_3675.class_307.field_1668,
				GLFW.GLFW_KEY_M,
				CATEGORY
		));

		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			// Keeps asking the binding until it reports no more presses; each positive answer
			// replaces the current screen with a fresh manager screen.
			while (openManagerKeyBinding.method_1436()) {
				client.method_1507(new ModManagerScreen());
			}
		});
	}
}
