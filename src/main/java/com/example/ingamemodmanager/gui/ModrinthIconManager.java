/*
 * Loads project icons in the background and hands out texture identifiers once they are ready.
 * getOrLoad never blocks: it returns a cached identifier, or returns null and schedules one
 * download per key on a two-thread pool. The worker builds an ordered list of candidate URLs from
 * the given icon URL and from an icon URL looked up through the project API. It tries each
 * candidate until one decodes, scales it to 64 by 64 and registers the texture on the client
 * thread. Four concurrent maps shared by the callers and the workers hold finished textures,
 * running loads, recent failure times and looked-up URLs.
 */
package com.example.ingamemodmanager.gui;

import com.example.ingamemodmanager.InGameModManager;
import com.example.ingamemodmanager.modrinth.ModrinthApiClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class ModrinthIconManager {
    private static final ExecutorService ICON_EXECUTOR;
    private static final HttpClient HTTP_CLIENT;
    /**
     * After a failure a key is skipped for this long; a failure at time t blocks it until t + 5000
     * ms, and the next call after that retries.
     */
    private static final long RETRY_DELAY_MILLIS = 5_000L;
    private static final Map<String, class_2960> LOADED = new ConcurrentHashMap<>();
    /**
     * Only the presence of a key matters; putIfAbsent on it makes sure only one worker loads a
     * given key at a time.
     */
    private static final Map<String, Boolean> IN_FLIGHT = new ConcurrentHashMap<>();
    private static final Map<String, Long> FAILED = new ConcurrentHashMap<>();
    /**
     * Keyed by project id; holds either a looked-up URL or RESOLUTION_MISS, and nothing in this
     * class clears it.
     */
    private static final Map<String, String> RESOLVED_URLS = new ConcurrentHashMap<>();
    private static final AtomicInteger THREAD_COUNTER = new AtomicInteger(1);

    private ModrinthIconManager() {
    }

    @SuppressWarnings("null")
    public static class_2960 getOrLoad(String iconUrl, String projectId) {
        // A project id wins over the URL as the key, so different URLs for one project share a
        // single texture.
        String cacheKey = cacheKey(iconUrl, projectId);
        if (cacheKey == null) {
            return null;
        }

        Long failedAt = FAILED.get(cacheKey);
        // The failure check comes before the LOADED lookup, and an expired entry is removed so
        // this call can start a fresh load.
        if (failedAt != null && System.currentTimeMillis() - failedAt < RETRY_DELAY_MILLIS) {
            return null;
        }
        if (failedAt != null) {
            FAILED.remove(cacheKey);
        }

        class_2960 loaded = LOADED.get(cacheKey);
        if (loaded != null) {
            return loaded;
        }

        if (IN_FLIGHT.putIfAbsent(cacheKey, Boolean.TRUE) == null) {
            CompletableFuture.runAsync(() -> loadTexture(cacheKey, iconUrl, projectId), ICON_EXECUTOR);
        }

        // Also returned while a load is already running, so callers poll every frame until an
        // identifier appears.
        return null;
    }

    private static void loadTexture(String cacheKey, String iconUrl, String projectId) {
        try {
            List<String> urlCandidates = new ArrayList<>();
            urlCandidates.addAll(candidateUrls(iconUrl));
            // The project lookup runs before any download. Its candidates are appended after the
            // given URL's candidates, and any already listed are skipped.
            String resolvedIconUrl = resolveProjectIconUrl(projectId);
            for (String resolvedCandidate : candidateUrls(resolvedIconUrl)) {
                if (!urlCandidates.contains(resolvedCandidate)) {
                    urlCandidates.add(resolvedCandidate);
                }
            }
            for (String candidateUrl : urlCandidates) {
                HttpRequest request = HttpRequest.newBuilder(URI.create(candidateUrl))
                        .timeout(Duration.ofSeconds(8))
                        .header("Accept", "image/png,image/jpeg;q=0.9,*/*;q=0.1")
                        .header("User-Agent", "InGameModManager/1.0.0 (Minecraft Fabric Client Mod)")
                        .GET()
                        .build();

                // An exception here ends the whole attempt. Data that does not decode, such as a
                // WebP icon, moves on to the next candidate.
                HttpResponse<byte[]> response = HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.ofByteArray());
                // Redirects are already followed by HTTP_CLIENT. Only 4xx and 5xx statuses skip
                // to the next URL.
                if (response.statusCode() >= 400) {
                    continue;
                }

                class_1011 image;
                try (InputStream inputStream = new ByteArrayInputStream(response.body())) {
                    image = class_1011.method_4309(inputStream);
                } catch (IOException exception) {
                    continue;
                }
                if (image == null) {
                    continue;
                }

                // The whole source image is copied into this 64 by 64 target, so every icon ends
                // up the same size whatever its original dimensions.
                class_1011 scaledImage = new class_1011(64, 64, true);
                // The try block closes the decoded source once it has been copied; only the scaled
                // copy is kept.
                try (image) {
                    image.method_4300(0, 0, image.method_4307(), image.method_4323(), scaledImage);
                }

                // Hashing the key makes the texture path consist only of lowercase hex digits,
                // whatever characters the project id or URL contains.
                class_2960 textureId = InGameModManager.id("modrinth_icons/" + hash(cacheKey));
                class_310 client = class_310.method_1551();
                if (client == null) {
                    FAILED.put(cacheKey, System.currentTimeMillis());
                    return;
                }

                // Texture registration and the LOADED entry happen later on the client thread, so
                // the finally block below may clear IN_FLIGHT before the identifier is visible.
                client.execute(() -> {
                    class_1043 texture = new class_1043(() -> "modrinth-icon-" + textureId.method_12832(), scaledImage);
                    client.method_1531().method_4616(textureId, texture);
                    LOADED.put(cacheKey, textureId);
                    FAILED.remove(cacheKey);
                });
                return;
            }

            // Reached only when every candidate returned an error status or did not decode; an
            // empty candidate list also ends here.
            FAILED.put(cacheKey, System.currentTimeMillis());
        } catch (Exception exception) {
            FAILED.put(cacheKey, System.currentTimeMillis());
            InGameModManager.LOGGER.debug("Failed to load Modrinth icon {}", cacheKey, exception);
        } finally {
            IN_FLIGHT.remove(cacheKey);
        }
    }

    @SuppressWarnings("null")
    private static String resolveProjectIconUrl(String projectId) {
        if (projectId == null || projectId.isBlank()) {
            return null;
        }

        String cached = RESOLVED_URLS.get(projectId);
        // A cached miss is final for this run, so each project id gets at most one successful or
        // failed lookup.
        if (RESOLUTION_MISS.equals(cached)) {
            return null;
        }
        if (cached != null && !cached.isBlank()) {
            return cached;
        }

        try {
            // Uses a longer timeout than image downloads (20 s against 8 s).
            HttpRequest request = HttpRequest.newBuilder(URI.create(ModrinthApiClient.apiBase() + "/project/" + projectId))
                    .timeout(Duration.ofSeconds(20))
                    .header("Accept", "application/json")
                    .header("User-Agent", "InGameModManager/1.0.0 (Minecraft Fabric Client Mod)")
                    .GET()
                    .build();

            HttpResponse<String> response = HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            if (response.statusCode() >= 400) {
                RESOLVED_URLS.put(projectId, RESOLUTION_MISS);
                return null;
            }

            JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();
            // A missing, null or blank icon_url falls through to the miss marker below, the same
            // as an error status or an exception.
            if (json.has("icon_url") && !json.get("icon_url").isJsonNull()) {
                String resolved = json.get("icon_url").getAsString();
                if (!resolved.isBlank()) {
                    RESOLVED_URLS.put(projectId, resolved);
                    return resolved;
                }
            }
        } catch (Exception exception) {
            InGameModManager.LOGGER.debug("Failed to resolve project icon URL for {}", projectId, exception);
        }

        RESOLVED_URLS.put(projectId, RESOLUTION_MISS);
        return null;
    }

    // Cached marker for projects whose icon URL could not be resolved
    private static final String RESOLUTION_MISS = "__missing__";

    /**
     * The result keeps insertion order and drops duplicates. For "icon.webp?format=webp" the list
     * is the original, then "icon.webp?format=png", "icon.png?format=webp", the four "icon.png"
     * variants that ask for PNG, then "icon.webp", "icon.jpeg?format=webp" and
     * "icon.jpg?format=webp".
     */
    private static List<String> candidateUrls(String iconUrl) {
        if (iconUrl == null || iconUrl.isBlank()) {
            return List.of();
        }

        LinkedHashSet<String> candidates = new LinkedHashSet<>();
        candidates.add(iconUrl);

        int queryIndex = iconUrl.indexOf('?');
        // The check is > 0, so a URL that starts with '?' is handled as having no query.
        if (queryIndex > 0) {
            String baseUrl = iconUrl.substring(0, queryIndex);
            addConvertedQueryCandidates(candidates, iconUrl);
            addPreferredCandidates(candidates, baseUrl);
            candidates.add(baseUrl);
        } else {
            addPreferredCandidates(candidates, iconUrl);
        }

        addExtensionFallbacks(candidates, iconUrl);

        return new ArrayList<>(candidates);
    }

    /**
     * These are added unconditionally. For an unrecognised extension, pngUrl is the base
     * unchanged, and only query variants asking for PNG are added.
     */
    private static void addPreferredCandidates(LinkedHashSet<String> candidates, String baseUrl) {
        if (baseUrl == null || baseUrl.isBlank()) {
            return;
        }

        String pngUrl = replaceExtension(baseUrl, ".png");
        candidates.add(pngUrl + "?format=png&width=96&height=96");
        candidates.add(pngUrl + "?format=png&width=96");
        candidates.add(pngUrl + "?format=png");
        candidates.add(pngUrl);
    }

    /**
     * Each replacement only counts if it changed the string, so at most the matching substitutions
     * add new entries.
     */
    private static void addConvertedQueryCandidates(LinkedHashSet<String> candidates, String iconUrl) {
        if (iconUrl == null || iconUrl.isBlank()) {
            return;
        }

        addIfChanged(candidates, iconUrl, iconUrl.replace("format=webp", "format=png"));
        addIfChanged(candidates, iconUrl, iconUrl.replace("format=avif", "format=png"));
        addIfChanged(candidates, iconUrl, iconUrl.replace("format=jpeg", "format=png"));
        addIfChanged(candidates, iconUrl, iconUrl.replace("format=jpg", "format=png"));
        addIfChanged(candidates, iconUrl, iconUrl.replace(".webp?", ".png?"));
        addIfChanged(candidates, iconUrl, iconUrl.replace(".avif?", ".png?"));
        addIfChanged(candidates, iconUrl, iconUrl.replace(".jpeg?", ".png?"));
        addIfChanged(candidates, iconUrl, iconUrl.replace(".jpg?", ".png?"));
    }

    private static void addExtensionFallbacks(LinkedHashSet<String> candidates, String iconUrl) {
        if (iconUrl == null || iconUrl.isBlank()) {
            return;
        }

        addIfChanged(candidates, iconUrl, replaceExtension(iconUrl, ".png"));
        addIfChanged(candidates, iconUrl, replaceExtension(iconUrl, ".jpeg"));
        addIfChanged(candidates, iconUrl, replaceExtension(iconUrl, ".jpg"));
    }

    private static void addIfChanged(LinkedHashSet<String> candidates, String original, String candidate) {
        if (candidate != null && !candidate.isBlank() && !candidate.equals(original)) {
            candidates.add(candidate);
        }
    }

    /**
     * Only .webp, .avif, .jpeg, .jpg and .png are replaced; any other URL comes back unchanged,
     * which addIfChanged then drops. The query string is kept, so "a.webp?x=1" with ".png" becomes
     * "a.png?x=1".
     */
    private static String replaceExtension(String url, String newExtension) {
        int queryIndex = url.indexOf('?');
        String base = queryIndex >= 0 ? url.substring(0, queryIndex) : url;
        String suffix = queryIndex >= 0 ? url.substring(queryIndex) : "";
        if (!(base.endsWith(".webp") || base.endsWith(".avif") || base.endsWith(".jpeg") || base.endsWith(".jpg") || base.endsWith(".png"))) {
            return url;
        }

        return base.substring(0, base.lastIndexOf('.')) + newExtension + suffix;
    }

    private static String cacheKey(String iconUrl, String projectId) {
        if (projectId != null && !projectId.isBlank()) {
            return projectId;
        }
        if (iconUrl != null && !iconUrl.isBlank()) {
            return iconUrl;
        }
        return null;
    }

    /**
     * Gives 40 hex characters from SHA-1. If the digest cannot be made, the shorter
     * String.hashCode hex is used instead, which different keys can share.
     */
    private static String hash(String value) {
        try {
            @SuppressWarnings("null")
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte item : digest) {
                builder.append(String.format("%02x", item));
            }
            return builder.toString();
        } catch (Exception exception) {
            return Integer.toHexString(value.hashCode());
        }
    }

    static {
        // Two threads cap the number of icon loads running at once. They are daemon threads so
        // they do not keep the JVM alive on exit.
        ICON_EXECUTOR = Executors.newFixedThreadPool(2, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "ingame_mod_manager-icon-" + THREAD_COUNTER.getAndIncrement());
                thread.setDaemon(true);
                return thread;
            }
        });
        // NORMAL follows redirects except from HTTPS to HTTP; the connect timeout applies
        // separately from each request's own timeout.
        HTTP_CLIENT = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(5))
                .followRedirects(HttpClient.Redirect.NORMAL)
                .build();

        Runtime.getRuntime().addShutdownHook(new Thread(ICON_EXECUTOR::shutdown, "ingame_mod_manager-icon-shutdown"));
    }
}
