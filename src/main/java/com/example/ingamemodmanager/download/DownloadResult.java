/*
 * Immutable outcome of one download. Success carries a message, a restart flag and the installed
 * path; failure carries only a message, with no restart and a null path.
 */
package com.example.ingamemodmanager.download;

import java.nio.file.Path;

public record DownloadResult(boolean success, String message, boolean requiresRestart, Path installedPath) {
	public static DownloadResult success(String message, boolean requiresRestart, Path installedPath) {
		return new DownloadResult(true, message, requiresRestart, installedPath);
	}

	public static DownloadResult failure(String message) {
		return new DownloadResult(false, message, false, null);
	}
}
