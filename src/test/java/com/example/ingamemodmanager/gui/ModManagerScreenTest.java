/*
 * Drives ModManagerScreen through TestGame.CLIENT by typing, pressing keys and clicking at pixel
 * positions, then reads the rendered strings. It checks search, selection, tabs, install
 * confirmation and icon loading. The click coordinates are tied to the layout at 1280x720, or
 * 854x480 where a test resizes, so moving a widget breaks them. Each test opens a new screen with
 * the Simple Minimap jar deleted, and close resets the size afterwards.
 */
package com.example.ingamemodmanager.gui;

import static com.example.ingamemodmanager.TestGame.CLIENT;
import static com.example.ingamemodmanager.TestGame.screenText;
import static com.example.ingamemodmanager.TestGame.tickUntil;
import static com.example.ingamemodmanager.TestGame.waitForText;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives the manager screen in the 1280x720 stand-in client, against the sample catalogue.
 */
class ModManagerScreenTest {
	/**
	 * GLFW's key code for Enter.
	 */
	private static final int ENTER = 257;
	private static final Path INSTALLED = FabricLoader.getInstance().getGameDir().resolve("mods/simple-minimap-2.1.0.jar");

	/**
	 * Kept so a test can check that the manager itself, not a new screen, is back after the
	 * confirmation closes.
	 */
	private ModManagerScreen screen;

	@BeforeEach
	void open() throws Exception {
		Files.deleteIfExists(INSTALLED);
		// Starts the stand-in game, which loads the config the screen reads.
		CLIENT.method_1507(null);
		screen = new ModManagerScreen();
		CLIENT.method_1507(screen);
	}

	@AfterEach
	void close() {
		CLIENT.method_1507(null);
		// Resets a size a test changed, so the next test's clicks hit the widgets they expect.
		CLIENT.resize(1280, 720);
	}

	/**
	 * Types the query, submits it with Enter, then ticks until the given status text renders,
	 * because the search completes on another thread.
	 */
	private static void search(String query, String outcome) {
		CLIENT.type(query);
		CLIENT.keyPressed(ENTER);
		waitForText(outcome);
	}

	@Test
	void aSearchListsTheCompatibleResultsAndSelectsTheFirst() {
		// Enter on an empty field must show the prompt and start no search.
		CLIENT.keyPressed(ENTER);
		List<String> refused = screenText();
		assertTrue(refused.contains("Enter a search term first."));
		assertFalse(refused.contains("Searching mods..."));

		search("the", "Found 3 results.");
		List<String> text = screenText();
		// Simple Minimap appears twice, first as a card and then in the details panel, because the
		// first result is selected automatically.
		assertEquals(List.of("Simple Minimap", "Fast Chunks", "Sky Lights", "Simple Minimap"),
				text.stream().filter(List.of("Simple Minimap", "Fast Chunks", "Sky Lights")::contains).toList());
		assertTrue(text.contains("By mapmaker  152.3K downloads"));
	}

	@Test
	void aClickedCardShowsItsDetails() {
		// Stacked: the selection grows the details panel, and the list shrinks above it.
		CLIENT.resize(854, 480);
		search("the", "Found 3 results.");
		// In the stacked 854x480 layout, this point lies on the first card. Its title and byline
		// are the second and third strings after "Details".
		CLIENT.click(400, 330);
		List<String> text = screenText();
		assertEquals(List.of("Simple Minimap", "By mapmaker  152.3K downloads"), text.subList(text.indexOf("Details") + 2, text.indexOf("Details") + 4));

		CLIENT.resize(1280, 720);
		search("the", "Found 3 results.");
		// At 1280x720, this point lies on the second card, Fast Chunks. Its details list raw
		// values such as its category and client side.
		CLIENT.click(400, 312);
		text = screenText();
		List<String> details = text.subList(text.indexOf("Details"), text.size());
		assertTrue(details.containsAll(List.of("Fast Chunks", "speedy", "mods", "98000", "optional")));
	}

	@Test
	void aSuggestionFillsTheFieldAndSearches() {
		// This point is the Minimap suggestion: clicking it fills the field and runs a search with
		// one result.
		CLIENT.click(294, 121);
		waitForText("Found 1 results.");
		assertTrue(screenText().containsAll(List.of("Minimap", "Simple Minimap")));
	}

	@Test
	void aTabKeepsTheQueryAndRelabelsTheScreen() {
		CLIENT.type("faith");
		// This point is the Resource Packs tab. The typed "faith" stays in the field, and the
		// labels, tab title and button switch to the resource pack wording.
		CLIENT.click(172, 57);
		List<String> text = screenText();
		assertTrue(text.containsAll(List.of("faith_", "Browsing Resource Packs.", "Resource packs for Minecraft 1.21.11", "Client content", "Install Resource Pack")));

		CLIENT.keyPressed(ENTER);
		// Enter now searches resource packs instead of mods.
		waitForText("Faithful Lite 32x");
	}

	@Test
	void installAsksFirstAndCancelInstallsNothing() {
		search("the", "Found 3 results.");
		// The install button looks up the version first; the confirmation screen appears only
		// after that lookup.
		CLIENT.click(1070, 689);
		tickUntil(() -> CLIENT.screen() instanceof ConfirmDownloadScreen);
		// This point is the cancel button, which returns to the same manager screen and writes no
		// file.
		CLIENT.click(702, 395);
		assertSame(screen, CLIENT.screen());
		assertFalse(Files.exists(INSTALLED));

		// Another card clicked while the version is looked up changes nothing about the install.
		CLIENT.click(1070, 689);
		CLIENT.click(400, 312);
		tickUntil(() -> CLIENT.screen() instanceof ConfirmDownloadScreen);
		// This point is the confirm button. The download is still for Simple Minimap even though
		// Fast Chunks was clicked while the lookup ran.
		CLIENT.click(578, 395);
		assertTrue(screenText().contains("Downloading Simple Minimap..."));
		waitForText("Saved simple-minimap-2.1.0.jar to the mods folder. Restart Minecraft to load it.");
		assertTrue(Files.exists(INSTALLED));
	}

	@Test
	void iconsLoadFromTheResultAndFromTheProjectLookup() {
		// Simple Minimap's icon is a WebP, which does not decode: its PNG candidate is loaded.
		search("mini", "Found 1 results.");
		// Icons load in the background, so getOrLoad returns null until ticking finishes the load.
		// After that, the id's texture is a class_1043.
		tickUntil(() -> ModrinthIconManager.getOrLoad(null, "mmap0001") != null);
		class_2960 fromResult = ModrinthIconManager.getOrLoad(null, "mmap0001");
		assertInstanceOf(class_1043.class, CLIENT.method_1531().get(fromResult));

		// vgui0008 is not among the results, so its icon comes from the project lookup instead.
		tickUntil(() -> ModrinthIconManager.getOrLoad(null, "vgui0008") != null);
	}
}
