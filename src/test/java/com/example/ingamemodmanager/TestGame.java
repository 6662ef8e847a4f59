package com.example.ingamemodmanager;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.class_310;
import standin.Game;
import standin.ModrinthServer;

/**
 * One stand-in game for all tests: a 1280x720 client, the Modrinth stand-in on the sample
 * catalogue, and the mod started from fabric.mod.json as the host starts it.
 */
public final class TestGame {
	public static final class_310 CLIENT = new class_310(1280, 720);
	public static final ModrinthServer MODRINTH;

	static {
		try {
			MODRINTH = new ModrinthServer(Path.of("stubs/catalog"), 0);
			System.setProperty("ingame_mod_manager.modrinthApi", MODRINTH.apiUrl());
			Game.startMod();
		} catch (Exception exception) {
			throw new ExceptionInInitializerError(exception);
		}
	}

	private TestGame() {
	}

	/**
	 * Ticks the client until the condition holds, failing after five seconds.
	 */
	public static void tickUntil(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 5_000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < deadline, "timed out");
			CLIENT.tick();
			try {
				Thread.sleep(10);
			} catch (InterruptedException exception) {
				throw new IllegalStateException(exception);
			}
		}
	}

	public static List<String> screenText() {
		return CLIENT.render().strings();
	}

	public static void waitForText(String text) {
		tickUntil(() -> screenText().contains(text));
	}
}
