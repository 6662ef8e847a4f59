/*
 * Builds requests to Modrinth's v2 API to search projects and to pick a version of one project,
 * and turns every failure into a ModrinthApiException that carries a message for the player.
 * searchProjects and fetchBestVersion each build a URL on apiBase(). They pass it to get, which
 * sends the request through the one shared HttpClient, maps transport errors and HTTP status codes
 * of 400 and above to messages, and parses the JSON body. Both public methods do all of this
 * inside ThreadingUtil.supplyAsync, so a caller's join reports a failure as a CompletionException
 * whose cause is the ModrinthApiException.
 */
package com.example.ingamemodmanager.modrinth;

import com.example.ingamemodmanager.InGameModManager;
import com.example.ingamemodmanager.config.ModManagerConfig;
import com.example.ingamemodmanager.util.ThreadingUtil;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Client for Modrinth's v2 API. Both calls run on ThreadingUtil's pool and fail with a
 * ModrinthApiException whose message is meant for the player.
 */
public class ModrinthApiClient {
	private static final String USER_AGENT = "InGameModManager/1.0.0 (Minecraft Fabric Client Mod)";
	/**
	 * Requests at most 20 hits. No offset is ever sent, so a search only ever gets the first page.
	 */
	private static final int SEARCH_LIMIT = 20;
	private static final Gson GSON = new GsonBuilder()
			.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
			.create();
	/**
	 * The 10-second connect timeout is separate from the 20-second limit on each whole request set
	 * in get. The NORMAL policy follows redirects except those from HTTPS to HTTP.
	 */
	private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder()
			.connectTimeout(Duration.ofSeconds(10))
			.followRedirects(HttpClient.Redirect.NORMAL)
			.executor(ThreadingUtil.ioExecutor())
			.build();

	/**
	 * Modrinth's public API, unless the system property ingame_mod_manager.modrinthApi names
	 * another base URL.
	 */
	public static String apiBase() {
		// The property is read on every call, so setting it again sends later requests to the new
		// base without rebuilding the client.
		return System.getProperty("ingame_mod_manager.modrinthApi", "https://api.modrinth.com/v2");
	}

	public CompletableFuture<List<ModrinthSearchResult>> searchProjects(String query, ModManagerConfig config, ModrinthSearchOptions options) {
		return ThreadingUtil.supplyAsync(() -> {
			ModrinthProjectType type = options.projectType();
			// Facets are AND-ed lists of OR-ed "key:value" filters.
			List<List<String>> facets = new ArrayList<>();
			// The project-type and Minecraft-version facets are always sent and are always the
			// first two, in this order.
			facets.add(List.of("project_type:" + type.apiValue()));
			facets.add(List.of("versions:" + InGameModManager.TARGET_MINECRAFT_VERSION));
			// Only MOD and MODPACK have loadedByFabric set, so resource packs and shaders are
			// never narrowed to the fabric category.
			if (type.usesFabricLoaderFilter()) {
				facets.add(List.of("categories:fabric"));
			}
			// "client" adds one facet that holds two alternatives, so a project passes if its
			// client side is either required or optional. Any other value, including "all" or
			// null, adds nothing.
			if ("client".equals(options.environment())) {
				facets.add(List.of("client_side:required", "client_side:optional"));
			}
			// A null or blank category adds no facet. Otherwise the category is placed after the
			// fixed facets.
			if (options.category() != null && !options.category().isBlank()) {
				facets.add(List.of("categories:" + options.category()));
			}

			// An explicit sort wins. For an empty or blank one, the config's preferred sort is
			// used; with the defaults this sends index=downloads.
			String sort = options.sort() == null || options.sort().isBlank() ? config.preferredSort().apiValue() : options.sort();
			// Each value is form-encoded. For example, the query "sky pack" goes out as sky+pack,
			// and the facets JSON such as [["project_type:shader"],["versions:1.21.11"]] has its
			// brackets and quotes percent-encoded.
			String url = apiBase() + "/search?query=" + encode(query)
					+ "&index=" + encode(sort)
					+ "&limit=" + SEARCH_LIMIT
					+ "&facets=" + encode(GSON.toJson(facets));
			// Only the hits array of the search answer is kept.
			return get(url, SearchResponse.class).hits();
		});
	}

	/**
	 * Modrinth lists versions newest first, so the first acceptable one is the newest.
	 */
	public CompletableFuture<ModrinthVersion> fetchBestVersion(String projectId, boolean allowBetaAlpha, ModrinthProjectType type) {
		return ThreadingUtil.supplyAsync(() -> {
			// game_versions is a JSON array holding the one target version. projectId is appended
			// to the path as it is, without encoding.
			String url = apiBase() + "/project/" + projectId + "/version?game_versions="
					+ encode(GSON.toJson(List.of(InGameModManager.TARGET_MINECRAFT_VERSION)));
			// The loaders filter is added for the same two types as the search's fabric facet.
			if (type.usesFabricLoaderFilter()) {
				url += "&loaders=" + encode(GSON.toJson(List.of("fabric")));
			}
			// When betas and alphas are allowed, every version passes and the first, newest one is
			// taken. Otherwise the first one marked "release" is taken. For example, from
			// [3.0.0-beta.1, 2.9.0] a false flag yields 2.9.0. An empty result throws, and the
			// message says "version" or "release" according to the flag.
			return Arrays.stream(get(url, ModrinthVersion[].class))
					.filter(version -> allowBetaAlpha || "release".equals(version.versionType()))
					.findFirst()
					.orElseThrow(() -> new ModrinthApiException(allowBetaAlpha
							? "No version for Minecraft " + InGameModManager.TARGET_MINECRAFT_VERSION + " was found."
							: "No release for Minecraft " + InGameModManager.TARGET_MINECRAFT_VERSION + " was found.", null));
		});
	}

	private static <T> T get(String url, Class<T> type) {
		HttpRequest request = HttpRequest.newBuilder(URI.create(url))
				.timeout(Duration.ofSeconds(20))
				.header("Accept", "application/json")
				.header("User-Agent", USER_AGENT)
				.GET()
				.build();

		HttpResponse<String> response;
		try {
			// The narrower exception types have to be caught before IOException, which they
			// extend. A connect timeout also extends HttpTimeoutException, so it gets the "in
			// time" message.
			response = HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
		} catch (HttpTimeoutException exception) {
			throw new ModrinthApiException("Modrinth did not answer in time.", exception);
		} catch (ConnectException | UnknownHostException exception) {
			throw new ModrinthApiException("No internet connection.", exception);
		} catch (IOException exception) {
			throw new ModrinthApiException("Could not reach Modrinth.", exception);
		} catch (InterruptedException exception) {
			// This restores the interrupt flag that the exception cleared, so the pool thread
			// still sees that it was interrupted.
			Thread.currentThread().interrupt();
			throw new ModrinthApiException("The request was interrupted.", exception);
		}

		// Every 4xx and 5xx status gets the same message with its code, for example "Modrinth
		// answered with HTTP 500.", and the body is not parsed.
		if (response.statusCode() >= 400) {
			throw new ModrinthApiException("Modrinth answered with HTTP " + response.statusCode() + ".", null);
		}
		try {
			// Gson returns null for an empty body. The exception thrown for that is caught just
			// below, so an empty, malformed or mismatched answer ends with the same "could not be
			// read" message.
			T body = GSON.fromJson(response.body(), type);
			if (body == null) {
				throw new JsonParseException("Empty answer.");
			}
			return body;
		} catch (RuntimeException exception) {
			throw new ModrinthApiException("Modrinth's answer could not be read.", exception);
		}
	}

	private static String encode(String value) {
		// This is form encoding: a space becomes "+", and characters outside letters, digits and a
		// few symbols become %XX bytes of their UTF-8 form.
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	/**
	 * Mirrors only the hits field of the search answer; Gson ignores the other keys.
	 */
	private record SearchResponse(List<ModrinthSearchResult> hits) {
	}
}
