/*
 * Fetches a project file by URL on a background executor and installs it into the folder chosen by
 * the project type under the game directory. The outcome comes back as a DownloadResult rather
 * than an exception. The filename, the overwrite setting and the HTTP status are all checked
 * before anything is written. The body is then streamed to a temporary .part file in the target
 * folder and checked against a preferred hash when one exists. Only after that is it moved onto
 * the final name, so the final name never holds a partial download.
 */
package com.example.ingamemodmanager.download;

import com.example.ingamemodmanager.InGameModManager;
import com.example.ingamemodmanager.config.ModManagerConfig;
import com.example.ingamemodmanager.modrinth.ModrinthFile;
import com.example.ingamemodmanager.modrinth.ModrinthProjectType;
import com.example.ingamemodmanager.util.HashUtil;
import com.example.ingamemodmanager.util.SafeFileName;
import com.example.ingamemodmanager.util.ThreadingUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.URI;
import java.net.UnknownHostException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.nio.file.AccessDeniedException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Downloads Modrinth files safely into the active game directory.
 */
public class DownloadManager {
	private static final String USER_AGENT = "InGameModManager/1.0.0 (Minecraft Fabric Client Mod)";
	/**
	 * One client is shared by all downloads. It allows 10 seconds to connect, follows redirects
	 * under the NORMAL policy, which never goes from HTTPS to HTTP, and runs its async work on the
	 * mod's I/O executor.
	 */
	private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder()
			.connectTimeout(Duration.ofSeconds(10))
			.followRedirects(HttpClient.Redirect.NORMAL)
			.executor(ThreadingUtil.ioExecutor())
			.build();

	/**
	 * Returns at once. The work runs through ThreadingUtil.supplyAsync, and expected failures
	 * arrive as failure results rather than as exceptional completion.
	 */
	public CompletableFuture<DownloadResult> download(ModrinthFile file, ModrinthProjectType projectType, ModManagerConfig config) {
		return ThreadingUtil.supplyAsync(() -> downloadBlocking(file, projectType, config));
	}

	private DownloadResult downloadBlocking(ModrinthFile file, ModrinthProjectType projectType, ModManagerConfig config) {
		// A null project type is treated as MOD, which then decides both the install folder and
		// the allowed file extensions.
		ModrinthProjectType effectiveType = projectType == null ? ModrinthProjectType.MOD : projectType;
		Path installDirectory = effectiveType.resolveInstallDirectory(FabricLoader.getInstance().getGameDir());
		Path tempFile = null;

		try {
			Files.createDirectories(installDirectory);
			if (file.url() == null || file.url().isBlank()) {
				return DownloadResult.failure("Download URL is missing.");
			}

			// The sanitiser can throw IllegalArgumentException; the matching catch below turns its
			// message into the failure message.
			String safeFileName = SafeFileName.sanitizeDownloadFileName(file.filename(), effectiveType.allowedExtensions());
			Path targetFile = installDirectory.resolve(safeFileName).normalize();
			// After normalize, only a direct child of the install folder passes. For example, with
			// folder game/mods and name ../x.jar, the target becomes game/x.jar, whose parent is
			// not game/mods, so the download is rejected.
			if (!installDirectory.equals(targetFile.getParent())) {
				return DownloadResult.failure("The download filename was rejected for safety reasons.");
			}

			// This check runs before any network traffic. With overwrite off, the later move also
			// refuses an existing target, which covers a file that appears while the download is
			// running.
			if (Files.exists(targetFile) && !config.allowOverwrite()) {
				return DownloadResult.failure("This file already exists in the target folder.");
			}

			HttpRequest request = HttpRequest.newBuilder(URI.create(file.url()))
					.timeout(Duration.ofSeconds(60))
					.header("User-Agent", USER_AGENT)
					.GET()
					.build();

			HttpResponse<InputStream> response = HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.ofInputStream());
			// Only 4xx and 5xx statuses count as failures, since redirects are already followed.
			// The unread body stream is closed before returning.
			if (response.statusCode() >= 400) {
				response.body().close();
				return DownloadResult.failure("Download failed with HTTP " + response.statusCode() + ".");
			}

			// The temporary file is created in the install folder itself, so the final move stays
			// within one file store, where ATOMIC_MOVE can work.
			tempFile = Files.createTempFile(installDirectory, InGameModManager.MOD_ID + "-", ".part");
			try (InputStream inputStream = response.body();
				 OutputStream outputStream = Files.newOutputStream(tempFile)) {
				inputStream.transferTo(outputStream);
			}

			// With no usable hash, the file is installed unverified. A mismatch deletes the
			// temporary file and fails without touching the target.
			Optional<HashUtil.HashExpectation> expectation = HashUtil.preferredExpectation(file.hashes());
			if (expectation.isPresent() && !HashUtil.verify(tempFile, expectation.get())) {
				Files.deleteIfExists(tempFile);
				return DownloadResult.failure("Downloaded file hash verification failed.");
			}

			moveIntoPlace(tempFile, targetFile, config.allowOverwrite());
			return DownloadResult.success(
					effectiveType.successMessage(targetFile),
					effectiveType.requiresRestart(),
					targetFile
			);
		} catch (IllegalArgumentException exception) {
			// URI.create also throws IllegalArgumentException for a malformed URL, so that case
			// also ends here and is logged as a rejected filename.
			InGameModManager.LOGGER.warn("Rejected download filename: {}", file.filename(), exception);
			return DownloadResult.failure(exception.getMessage());
		} catch (HttpTimeoutException exception) {
			// A connect timeout is also an HttpTimeoutException, so it reports a timeout rather
			// than a missing connection.
			InGameModManager.LOGGER.warn("Download timed out for {}", file.url(), exception);
			return DownloadResult.failure("The download timed out.");
		} catch (ConnectException | UnknownHostException exception) {
			InGameModManager.LOGGER.warn("Download failed due to missing internet connection for {}", file.url(), exception);
			return DownloadResult.failure("No internet connection.");
		} catch (AccessDeniedException exception) {
			InGameModManager.LOGGER.error("No write access to mods folder.", exception);
			return DownloadResult.failure("No write access to the mods folder.");
		} catch (Exception exception) {
			InGameModManager.LOGGER.error("Download failed for {}", file.url(), exception);
			return DownloadResult.failure("The download failed.");
		} finally {
			// This runs on every exit once a temporary file exists. After a successful move the
			// path is gone and the delete does nothing; after a failure it removes the partial
			// file.
			if (tempFile != null) {
				try {
					Files.deleteIfExists(tempFile);
				} catch (Exception exception) {
					InGameModManager.LOGGER.debug("Failed to delete temporary file {}", tempFile, exception);
				}
			}
		}
	}

	/**
	 * Tries an atomic move first. If the file system refuses, it repeats the move as a plain one,
	 * passing REPLACE_EXISTING only when overwriting is allowed. Without it, an existing target
	 * makes the move throw, and the caller reports the download as failed.
	 */
	private void moveIntoPlace(Path tempFile, Path targetFile, boolean allowOverwrite) throws Exception {
		try {
			if (allowOverwrite) {
				Files.move(tempFile, targetFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			} else {
				Files.move(tempFile, targetFile, StandardCopyOption.ATOMIC_MOVE);
			}
		} catch (AtomicMoveNotSupportedException exception) {
			if (allowOverwrite) {
				Files.move(tempFile, targetFile, StandardCopyOption.REPLACE_EXISTING);
			} else {
				Files.move(tempFile, targetFile);
			}
		}
	}
}
