/*
 * Checks that pressing M opens ModManagerScreen during the next client tick and not during the key
 * press itself.
 */
package com.example.ingamemodmanager;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.example.ingamemodmanager.gui.ModManagerScreen;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class ModStartTest {
	@Test
	void theClientEntrypointBindsMToOpenTheManagerOnTheNextTick() {
		TestGame.CLIENT.method_1507(null);
		TestGame.CLIENT.keyPressed(GLFW.GLFW_KEY_M);
		// The press alone leaves no screen open; only the following tick shows the manager.
		assertNull(TestGame.CLIENT.screen());

		TestGame.CLIENT.tick();
		assertInstanceOf(ModManagerScreen.class, TestGame.CLIENT.screen());
		TestGame.CLIENT.method_1507(null);
	}
}
