package com.example.ingamemodmanager.modrinth;

import com.example.ingamemodmanager.InGameModManager;

import java.nio.file.Path;
import java.util.Set;

/**
 * The kinds of Modrinth project the manager can install. The tabs and refreshButtons rely on this
 * constant order.
 */
public enum ModrinthProjectType {
	MOD("mod", "Mod", "Mods", "mods", ".jar", true, "Install"),
	RESOURCE_PACK("resourcepack", "Resource Pack", "Resource Packs", "resourcepacks", ".zip", false, "Install"),
	SHADER("shader", "Shader", "Shaders", "shaderpacks", ".zip", false, "Install"),
	MODPACK("modpack", "Modpack", "Modpacks", "modpacks", ".mrpack", true, "Download");

	private final String apiValue;
	private final String displayName;
	private final String pluralName;
	private final String folderName;
	private final String extension;
	/**
	 * Mods and modpacks are loaded by Fabric: they are filtered by the Fabric loader and only take
	 * effect after a restart.
	 */
	private final boolean loadedByFabric;
	private final String actionLabel;

	ModrinthProjectType(String apiValue, String displayName, String pluralName, String folderName, String extension, boolean loadedByFabric, String actionLabel) {
		this.apiValue = apiValue;
		this.displayName = displayName;
		this.pluralName = pluralName;
		this.folderName = folderName;
		this.extension = extension;
		this.loadedByFabric = loadedByFabric;
		this.actionLabel = actionLabel;
	}

	/**
	 * Maps Modrinth's project_type back to a constant. Unknown or missing values count as MOD.
	 */
	public static ModrinthProjectType fromApiValue(String apiValue) {
		for (ModrinthProjectType type : values()) {
			if (type.apiValue.equals(apiValue)) {
				return type;
			}
		}
		return MOD;
	}

	public String apiValue() {
		return apiValue;
	}

	public String displayName() {
		return displayName;
	}

	/**
	 * The plural form, for sentences such as "Browsing Resource Packs.".
	 */
	public String safeDisplayName() {
		return pluralName;
	}

	public String actionLabel() {
		return actionLabel;
	}

	public String confirmMessage() {
		return actionLabel + " the best compatible file for Minecraft " + InGameModManager.TARGET_MINECRAFT_VERSION
				+ " into the " + folderName + " folder?";
	}

	public boolean requiresRestart() {
		return loadedByFabric;
	}

	public boolean usesFabricLoaderFilter() {
		return loadedByFabric;
	}

	public Set<String> allowedExtensions() {
		return Set.of(extension);
	}

	public Path resolveInstallDirectory(Path gameDir) {
		return gameDir.resolve(folderName).normalize();
	}

	public String successMessage(Path installed) {
		return "Saved " + installed.getFileName() + " to the " + folderName + " folder."
				+ (requiresRestart() ? " Restart Minecraft to load it." : "");
	}
}
