// Stand-in for Minecraft 1.21.11's KeyBinding (class_304) and its Category (class_11900).
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_304 {
	/**
	 * The bindings registered through Fabric's KeyBindingHelper; the client presses these.
	 */
	public static final List<class_304> REGISTERED = new CopyOnWriteArrayList<>();

	private final int keyCode;
	private int timesPressed;

	public class_304(String translationKey, class_3675.class_307 type, int keyCode, class_11900 category) {
		this.keyCode = keyCode;
	}

	/**
	 * True once for each press not yet consumed.
	 */
	public boolean method_1436() {
		if (timesPressed == 0) {
			return false;
		}
		timesPressed--;
		return true;
	}

	public void press(int pressedKeyCode) {
		if (pressedKeyCode == keyCode) {
			timesPressed++;
		}
	}

	public record class_11900(class_2960 id) {
		public static class_11900 method_74698(class_2960 id) {
			return new class_11900(id);
		}
	}
}
