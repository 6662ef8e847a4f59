/*
 * Checks the URLs that ModrinthApiClient builds and how it maps answers and failures. A throwaway
 * HttpServer on the loopback address records the decoded query parameters and replies with a fixed
 * status and body. Tests that need catalogue data use the shared TestGame server instead. After
 * each test, restoreApi stops any throwaway server and points the API property back at the shared
 * one. failure unwraps join's CompletionException down to the ModrinthApiException message.
 */
package com.example.ingamemodmanager.modrinth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.example.ingamemodmanager.TestGame;
import com.example.ingamemodmanager.config.ModManagerConfig;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ModrinthApiClientTest {
	private static final String API_PROPERTY = "ingame_mod_manager.modrinthApi";

	private final ModrinthApiClient client = new ModrinthApiClient();
	private final Map<String, String> received = new HashMap<>();
	private HttpServer server;

	/**
	 * Points the client at a server that records the query and gives this answer.
	 */
	private void answer(int status, String body) throws Exception {
		// Port 0 lets the system pick a free port. The "/" context answers every path under the
		// /v2 base.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// Both client calls always send a query string, so getRawQuery is not null here. Each
			// value is split at its first "=" and then decoded, so facets arrive as plain JSON
			// text.
			for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
				String[] keyValue = pair.split("=", 2);
				received.put(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// The declared length is the exact byte count of the body.
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		System.setProperty(API_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/v2");
	}

	@AfterEach
	void restoreApi() {
		if (server != null) {
			server.stop(0);
		}
		System.setProperty(API_PROPERTY, TestGame.MODRINTH.apiUrl());
	}

	private static String failure(CompletableFuture<?> future) {
		// The ModrinthApiException thrown inside the async supplier reaches join wrapped in a
		// CompletionException.
		CompletionException exception = assertThrows(CompletionException.class, future::join);
		return assertInstanceOf(ModrinthApiException.class, exception.getCause()).userMessage();
	}

	@Test
	void aModSearchSendsTypeVersionLoaderAndClientFacetsWithTheConfigSortAndMapsTheHits() throws Exception {
		// The keys are snake_case; downloads maps to downloadCount. The blank author falls back to
		// "Unknown author", and the missing client_side falls back to "unknown". The hit's own
		// resourcepack type is mapped even though the search asked for mods.
		answer(200, "{\"hits\": [{\"project_id\": \"abc\", \"title\": \"Sky Pack\", \"project_type\": \"resourcepack\", \"downloads\": 42, \"author\": \" \"}]}");
		List<ModrinthSearchResult> hits = client.searchProjects("sky pack", ModManagerConfig.defaults(),
				new ModrinthSearchOptions(ModrinthProjectType.MOD, "", "client", "")).join();

		assertEquals("sky pack", received.get("query"));
		assertEquals("downloads", received.get("index"));
		assertEquals("[[\"project_type:mod\"],[\"versions:1.21.11\"],[\"categories:fabric\"],[\"client_side:required\",\"client_side:optional\"]]", received.get("facets"));
		ModrinthSearchResult hit = hits.getFirst();
		assertEquals("abc", hit.projectId());
		assertEquals(42, hit.downloadCount());
		assertEquals(ModrinthProjectType.RESOURCE_PACK, hit.projectTypeEnum());
		assertEquals("Unknown author", hit.safeAuthor());
		assertEquals("unknown", hit.safeClientSide());
	}

	@Test
	void otherTypesSearchWithoutLoaderOrClientFacetButWithTheirSortAndCategory() throws Exception {
		answer(200, "{\"hits\": []}");
		// SHADER gets no fabric facet, "all" adds no client facet, and the explicit "updated" sort
		// wins over the config.
		client.searchProjects("glow", ModManagerConfig.defaults(), new ModrinthSearchOptions(ModrinthProjectType.SHADER, "updated", "all", "fantasy")).join();

		assertEquals("updated", received.get("index"));
		assertEquals("[[\"project_type:shader\"],[\"versions:1.21.11\"],[\"categories:fantasy\"]]", received.get("facets"));
	}

	@Test
	void theNewestReleaseIsChosenAndABetaOnlyWhenAllowed() {
		// fchk0002's newest version is 3.0.0-beta.1, ahead of release 2.9.0, so the flag decides
		// between them.
		assertEquals("2.9.0", client.fetchBestVersion("fchk0002", false, ModrinthProjectType.MOD).join().versionNumber());
		assertEquals("3.0.0-beta.1", client.fetchBestVersion("fchk0002", true, ModrinthProjectType.MOD).join().versionNumber());
		// skyl0003 has no release. fglt0005 returns no version at all, so the "version" wording
		// appears even with betas allowed.
		assertEquals("No release for Minecraft 1.21.11 was found.", failure(client.fetchBestVersion("skyl0003", false, ModrinthProjectType.MOD)));
		assertEquals("No version for Minecraft 1.21.11 was found.", failure(client.fetchBestVersion("fglt0005", true, ModrinthProjectType.MOD)));
	}

	@Test
	void httpErrorsUnreadableAnswersAndNoConnectionBecomeMessages() throws Exception {
		// A 500 is reported before the body is read.
		answer(500, "{}");
		assertEquals("Modrinth answered with HTTP 500.", failure(client.fetchBestVersion("abc", false, ModrinthProjectType.MOD)));
		server.stop(0);

		// "<html>" is not JSON, so parsing fails and the read-failure message is given.
		answer(200, "<html>");
		assertEquals("Modrinth's answer could not be read.", failure(client.fetchBestVersion("abc", false, ModrinthProjectType.MOD)));
		server.stop(0);

		// The property still points at the stopped server's port, so the connection is refused and
		// reported as no internet connection.
		assertEquals("No internet connection.", failure(client.searchProjects("x", ModManagerConfig.defaults(),
				new ModrinthSearchOptions(ModrinthProjectType.MOD, "", "all", ""))));
	}
}
