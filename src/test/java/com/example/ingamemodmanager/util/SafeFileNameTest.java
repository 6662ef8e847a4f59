/*
 * Checks how SafeFileName cleans and shortens download names, and the messages it gives when it
 * refuses one.
 */
package com.example.ingamemodmanager.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Set;

import org.junit.jupiter.api.Test;

class SafeFileNameTest {
	@Test
	void namesAreCleanedAndShortenedButKeepTheirExtension() {
		// Spaces and parentheses become underscores, leading dots are dropped, and the extension
		// keeps its case.
		assertEquals("my_mod_1_.jar", SafeFileName.sanitizeJarFileName("my mod (1).jar"));
		assertEquals("x.JAR", SafeFileName.sanitizeJarFileName("..x.JAR"));
		// 130 letters plus ".mrpack" make 137 characters. They are cut to 120, so the
		// 113-character stem is followed by the 7-character extension.
		String longName = SafeFileName.sanitizeDownloadFileName("a".repeat(130) + ".mrpack", Set.of(".mrpack"));
		assertEquals(120, longName.length());
		assertEquals(".mrpack", longName.substring(113));
	}

	@Test
	void pathsAndOtherTypesAreRefused() {
		assertEquals("Download filename contains an invalid path.",
				assertThrows(IllegalArgumentException.class, () -> SafeFileName.sanitizeJarFileName("mods\\x.jar")).getMessage());
		assertEquals("This file type is not allowed.",
				assertThrows(IllegalArgumentException.class, () -> SafeFileName.sanitizeJarFileName("x.jar.exe")).getMessage());
	}
}
