// Stand-in for Minecraft 1.21.11's Element (class_364), with Drawable's render folded in: what a
// screen's child can do with the mouse, the keyboard and the frame.
package net.minecraft;

public interface class_364 {
	default void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
	}

	default boolean method_25402(class_11909 click, boolean doubleClick) {
		return false;
	}

	default boolean method_25404(class_11908 input) {
		return false;
	}

	default boolean method_25400(char character) {
		return false;
	}

	default boolean method_25401(double mouseX, double mouseY, double amount) {
		return false;
	}

	default boolean method_25405(double mouseX, double mouseY) {
		return false;
	}

	default void method_25365(boolean focused) {
	}

	default boolean method_25370() {
		return false;
	}
}
