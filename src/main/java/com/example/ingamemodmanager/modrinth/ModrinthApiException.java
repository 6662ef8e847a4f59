package com.example.ingamemodmanager.modrinth;

/**
 * A failed Modrinth request. The message is written for the player and shown in the status line.
 */
public class ModrinthApiException extends RuntimeException {
	public ModrinthApiException(String userMessage, Throwable cause) {
		super(userMessage, cause);
	}

	public String userMessage() {
		return getMessage();
	}
}
