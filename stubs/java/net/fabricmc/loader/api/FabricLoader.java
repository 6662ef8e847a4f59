// Stand-in for Fabric Loader's FabricLoader: the game folder is the system property
// fabric.gameDir (set by the host, standin.Game), else "run".
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
	private static final FabricLoader INSTANCE = new FabricLoader();

	public static FabricLoader getInstance() {
		return INSTANCE;
	}

	public Path getGameDir() {
		return Path.of(System.getProperty("fabric.gameDir", "run")).toAbsolutePath().normalize();
	}

	public Path getConfigDir() {
		return getGameDir().resolve("config");
	}
}
