// Stand-in for Minecraft 1.21.11's TextFieldWidget (class_342): one line of text that takes typed
// characters and Backspace while focused.
package net.minecraft;

public class class_342 extends class_339 {
	private static final int KEY_BACKSPACE = 259;

	private final class_327 textRenderer;
	private String text = "";
	private int maxLength = 32;
	private boolean drawsBackground = true;
	private int editableColor = 0xFFE0E0E0;
	private int uneditableColor = 0xFF707070;
	private class_2561 placeholder;

	public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
		super(x, y, width, height, message);
		this.textRenderer = textRenderer;
	}

	public void method_1880(int maxLength) {
		this.maxLength = maxLength;
		method_1852(text);
	}

	public void method_1858(boolean drawsBackground) {
		this.drawsBackground = drawsBackground;
	}

	public void method_1868(int color) {
		editableColor = color;
	}

	public void method_1860(int color) {
		uneditableColor = color;
	}

	public void method_47404(class_2561 placeholder) {
		this.placeholder = placeholder;
	}

	public String method_1882() {
		return text;
	}

	public void method_1852(String text) {
		this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
	}

	@Override
	public boolean method_25400(char character) {
		if (!method_25370() || !field_22763 || character < ' ' || text.length() >= maxLength) {
			return false;
		}
		// Characters always go to the end: unlike Minecraft's text field, this stub keeps no
		// cursor or selection.
		text += character;
		return true;
	}

	@Override
	public boolean method_25404(class_11908 input) {
		// Only Backspace is handled, removing the last character; Minecraft's field also takes
		// arrow keys, Delete and shortcuts.
		if (!method_25370() || input.comp_4795() != KEY_BACKSPACE || text.isEmpty()) {
			return false;
		}
		text = text.substring(0, text.length() - 1);
		return true;
	}

	@Override
	protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
		int inset = drawsBackground ? 4 : 0;
		if (drawsBackground) {
			context.method_25294(x, y, x + field_22758, y + field_22759, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
			context.method_25294(x + 1, y + 1, x + field_22758 - 1, y + field_22759 - 1, 0xFF000000);
		}
		int textY = y + (field_22759 - 8) / 2;
		int maxWidth = field_22758 - inset * 2;
		if (text.isEmpty() && placeholder != null) {
			context.method_51433(textRenderer, textRenderer.method_27523(placeholder.getString(), maxWidth), x + inset, textY, 0xFF707070, false);
		}
		String shown = text.substring(Math.max(0, text.length() + 1 - maxWidth / class_327.CHAR_WIDTH));
		context.method_51433(textRenderer, shown + (method_25370() ? "_" : ""), x + inset, textY, field_22763 ? editableColor : uneditableColor, false);
	}

	@Override
	protected void method_47399(class_6382 builder) {
	}
}
