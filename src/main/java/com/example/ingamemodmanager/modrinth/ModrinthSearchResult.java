package com.example.ingamemodmanager.modrinth;

import com.google.gson.annotations.SerializedName;

/**
 * One hit of Modrinth's search. The safe* accessors fall back to a readable word for a null or
 * blank value.
 */
public record ModrinthSearchResult(
		String projectId,
		String title,
		String description,
		String author,
		String iconUrl,
		String projectType,
		@SerializedName("downloads") int downloadCount,
		String clientSide,
		String serverSide
) {
	public ModrinthProjectType projectTypeEnum() {
		return ModrinthProjectType.fromApiValue(projectType);
	}

	public String safeAuthor() {
		return orFallback(author, "Unknown author");
	}

	public String safeDescription() {
		return orFallback(description, "No description provided.");
	}

	public String safeClientSide() {
		return orFallback(clientSide, "unknown");
	}

	public String safeServerSide() {
		return orFallback(serverSide, "unknown");
	}

	private static String orFallback(String value, String fallback) {
		return value == null || value.isBlank() ? fallback : value;
	}
}
