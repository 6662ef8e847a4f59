// Stand-in for the Modrinth API v2 (the calls the mod makes): a small HTTP server on 127.0.0.1
// over a catalogue folder, catalog.json plus the files and icons it names. Search, project and
// version lookups are answered from the catalogue; files and icons are served under /cdn/, with
// their hashes computed from their bytes.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ModrinthServer {
	private static final Gson GSON = new Gson();

	private final Path folder;
	private final JsonArray projects;
	private final HttpServer server;

	public ModrinthServer(Path folder, int port) throws IOException {
		this.folder = folder.toAbsolutePath().normalize();
		this.projects = JsonParser.parseString(Files.readString(this.folder.resolve("catalog.json")))
				.getAsJsonObject().getAsJsonArray("projects");
		this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/**
	 * Arguments: the catalogue folder (default stubs/catalog) and the port (default: any free one).
	 * Prints the API base URL.
	 */
	public static void main(String[] args) throws IOException {
		ModrinthServer server = new ModrinthServer(Path.of(args.length > 0 ? args[0] : "stubs/catalog"), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println(server.apiUrl());
	}

	public String apiUrl() {
		return baseUrl() + "/v2";
	}

	public void stop() {
		server.stop(0);
	}

	private String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			String[] parts = path.split("/");
			// Modrinth serves files and icons from a separate CDN host; here they come from this
			// same server under /cdn/.
			Path file = path.startsWith("/cdn/") ? catalogueFile(path.substring(5)) : null;
			if (file != null) {
				send(exchange, 200, Files.readAllBytes(file));
				return;
			}
			// Only /v2/search, /v2/project/{id or slug} and its /version list are answered; other
			// Modrinth routes, such as /v2/version/{id} or a single version under a project, get
			// 404 here.
			JsonObject project = path.startsWith("/v2/project/") && parts.length <= 5 ? project(parts[3]) : null;
			JsonElement answer = path.equals("/v2/search") ? search(query)
					: project == null ? null
					: parts.length == 4 ? describe(project)
					: parts[4].equals("version") ? versions(project, query) : null;
			sendJson(exchange, answer == null ? 404 : 200, answer == null ? error("not_found") : answer);
		} catch (RuntimeException exception) {
			sendJson(exchange, 400, error("invalid_input"));
		} finally {
			exchange.close();
		}
	}

	/**
	 * Every query word must appear in the title, slug or description; every facet list must have
	 * one "key:value" that matches.
	 */
	private JsonObject search(Map<String, String> query) {
		List<String> words = List.of(query.getOrDefault("query", "").toLowerCase(Locale.ROOT).split("\\s+"));
		JsonArray facets = JsonParser.parseString(query.getOrDefault("facets", "[]")).getAsJsonArray();
		List<JsonObject> hits = new ArrayList<>();
		for (JsonElement element : projects) {
			JsonObject hit = describe(element.getAsJsonObject());
			String text = (hit.get("title").getAsString() + " " + hit.get("slug").getAsString() + " " + hit.get("description").getAsString()).toLowerCase(Locale.ROOT);
			if (words.stream().allMatch(text::contains) && facets.asList().stream().allMatch(facet -> matchesAny(hit, facet.getAsJsonArray()))) {
				hits.add(hit);
			}
		}
		hits.sort(order(query.getOrDefault("index", "relevance"), words));

		int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
		int limit = Math.min(100, Integer.parseInt(query.getOrDefault("limit", "10")));
		JsonObject answer = new JsonObject();
		answer.add("hits", GSON.toJsonTree(hits.subList(Math.min(offset, hits.size()), Math.min(offset + limit, hits.size()))));
		answer.addProperty("offset", offset);
		answer.addProperty("limit", limit);
		answer.addProperty("total_hits", hits.size());
		return answer;
	}

	private static boolean matchesAny(JsonObject hit, JsonArray facet) {
		for (JsonElement filter : facet) {
			// Each filter is an exact key:value match; Modrinth's facets also allow operators such
			// as != and >=.
			String[] keyValue = filter.getAsString().split(":", 2);
			JsonElement field = hit.get(keyValue[0]);
			if (field != null && (field.isJsonArray() ? field.getAsJsonArray().contains(new JsonPrimitive(keyValue[1])) : field.getAsString().equals(keyValue[1]))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * relevance puts the projects with more query words in their title first; ties, like the
	 * downloads index, go by downloads.
	 */
	private static Comparator<JsonObject> order(String index, List<String> words) {
		Comparator<JsonObject> byDownloads = Comparator.comparingLong((JsonObject hit) -> hit.get("downloads").getAsLong()).reversed();
		return switch (index) {
			case "relevance" -> Comparator.comparingLong((JsonObject hit) -> words.stream()
					.filter(hit.get("title").getAsString().toLowerCase(Locale.ROOT)::contains).count()).reversed().thenComparing(byDownloads);
			case "downloads" -> byDownloads;
			case "updated" -> Comparator.comparing((JsonObject hit) -> hit.get("date_modified").getAsString()).reversed();
			case "newest" -> Comparator.comparing((JsonObject hit) -> hit.get("date_created").getAsString()).reversed();
			// Modrinth also offers a follows index; here it falls to this case and gets a 400
			// invalid_input answer.
			default -> throw new IllegalArgumentException("Unknown index " + index);
		};
	}

	private JsonObject project(String idOrSlug) {
		for (JsonElement element : projects) {
			JsonObject project = element.getAsJsonObject();
			if (project.get("id").getAsString().equals(idOrSlug) || project.get("slug").getAsString().equals(idOrSlug)) {
				return project;
			}
		}
		return null;
	}

	/**
	 * A project as search hits and project lookups show it. Its game versions, loaders and dates
	 * come from its versions.
	 */
	private JsonObject describe(JsonObject project) {
		JsonObject hit = new JsonObject();
		for (String key : List.of("slug", "title", "description", "author", "project_type", "downloads", "client_side", "server_side")) {
			hit.add(key, project.get(key));
		}
		hit.add("id", project.get("id"));
		hit.add("project_id", project.get("id"));
		hit.addProperty("icon_url", baseUrl() + "/cdn/" + project.get("icon").getAsString());
		JsonArray categories = project.getAsJsonArray("categories").deepCopy();
		JsonArray gameVersions = new JsonArray();
		List<String> dates = new ArrayList<>();
		for (JsonElement element : project.getAsJsonArray("versions")) {
			JsonObject version = element.getAsJsonObject();
			addAllNew(categories, version.getAsJsonArray("loaders"));
			addAllNew(gameVersions, version.getAsJsonArray("game_versions"));
			dates.add(version.get("date_published").getAsString());
		}
		dates.sort(null);
		hit.add("categories", categories);
		hit.add("versions", gameVersions);
		hit.addProperty("date_created", dates.getFirst());
		hit.addProperty("date_modified", dates.getLast());
		return hit;
	}

	private static void addAllNew(JsonArray target, JsonArray values) {
		values.forEach(value -> {
			if (!target.contains(value)) {
				target.add(value);
			}
		});
	}

	/**
	 * The versions that share a loader and a game version with the given lists, newest first.
	 */
	private JsonArray versions(JsonObject project, Map<String, String> query) throws IOException {
		List<JsonObject> matching = new ArrayList<>();
		for (JsonElement element : project.getAsJsonArray("versions")) {
			JsonObject version = element.getAsJsonObject();
			if (sharesValue(version.getAsJsonArray("loaders"), query.get("loaders")) && sharesValue(version.getAsJsonArray("game_versions"), query.get("game_versions"))) {
				matching.add(version);
			}
		}
		matching.sort(Comparator.comparing((JsonObject version) -> version.get("date_published").getAsString()).reversed());

		JsonArray answer = new JsonArray();
		for (JsonObject version : matching) {
			JsonObject shown = version.deepCopy();
			shown.addProperty("project_id", project.get("id").getAsString());
			JsonArray files = new JsonArray();
			for (JsonElement element : version.getAsJsonArray("files")) {
				String relative = element.getAsJsonObject().get("file").getAsString();
				byte[] bytes = Files.readAllBytes(folder.resolve(relative));
				JsonObject file = new JsonObject();
				file.addProperty("url", baseUrl() + "/cdn/" + relative);
				file.addProperty("filename", Path.of(relative).getFileName().toString());
				file.add("primary", element.getAsJsonObject().get("primary"));
				file.addProperty("size", bytes.length);
				JsonObject hashes = new JsonObject();
				hashes.addProperty("sha1", digest("SHA-1", bytes));
				hashes.addProperty("sha512", digest("SHA-512", bytes));
				file.add("hashes", hashes);
				files.add(file);
			}
			shown.add("files", files);
			answer.add(shown);
		}
		return answer;
	}

	private static boolean sharesValue(JsonArray values, String jsonList) {
		return jsonList == null || JsonParser.parseString(jsonList).getAsJsonArray().asList().stream().anyMatch(values::contains);
	}

	private Path catalogueFile(String relative) {
		Path file = folder.resolve(relative).normalize();
		return file.startsWith(folder) && Files.isRegularFile(file) ? file : null;
	}

	private static String digest(String algorithm, byte[] bytes) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(bytes));
		} catch (Exception exception) {
			throw new IllegalStateException(exception);
		}
	}

	private static JsonObject error(String error) {
		// Modrinth's error bodies also carry a description field, which these lack.
		JsonObject object = new JsonObject();
		object.addProperty("error", error);
		return object;
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				String[] keyValue = pair.split("=", 2);
				query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		return query;
	}

	private static void sendJson(HttpExchange exchange, int status, JsonElement body) throws IOException {
		send(exchange, status, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream output = exchange.getResponseBody()) {
			output.write(body);
		}
	}
}
