// Stand-in for Minecraft 1.21.11's ClickableWidget (class_339): a rectangle with a message that
// can be hovered, focused, disabled and clicked.
package net.minecraft;

public abstract class class_339 implements class_364 {
	int x;
	int y;
	protected int field_22758;
	protected int field_22759;
	protected boolean field_22762;
	public boolean field_22763 = true;
	private boolean focused;
	private class_2561 message;

	public class_339(int x, int y, int width, int height, class_2561 message) {
		this.x = x;
		this.y = y;
		this.field_22758 = width;
		this.field_22759 = height;
		this.message = message;
	}

	public int method_46426() {
		return x;
	}

	public int method_46427() {
		return y;
	}

	public void method_48229(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int method_25368() {
		return field_22758;
	}

	public class_2561 method_25369() {
		return message;
	}

	public void method_25355(class_2561 message) {
		this.message = message;
	}

	@Override
	public boolean method_25370() {
		return focused;
	}

	@Override
	public void method_25365(boolean focused) {
		this.focused = focused;
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		field_22762 = method_25405(mouseX, mouseY);
		method_48579(context, mouseX, mouseY, delta);
	}

	@Override
	public boolean method_25405(double mouseX, double mouseY) {
		return mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
	}

	@Override
	public boolean method_25402(class_11909 click, boolean doubleClick) {
		// Unlike Minecraft, the mouse button is not checked and no click sound is played.
		if (!field_22763 || !method_25405(click.x(), click.y())) {
			return false;
		}
		method_25348(click, doubleClick);
		return true;
	}

	public void method_25348(class_11909 click, boolean doubleClick) {
	}

	/**
	 * Plays no sound here, unlike Minecraft, where this plays the button click through the sound
	 * manager.
	 */
	public void method_25354(class_1144 soundManager) {
	}

	protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

	protected abstract void method_47399(class_6382 builder);

	protected void method_37021(class_6382 builder) {
	}
}
