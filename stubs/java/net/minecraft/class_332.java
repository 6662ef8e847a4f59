// Stand-in for Minecraft 1.21.11's DrawContext (class_332): paints one frame onto an AWT image and
// keeps the strings it drew, so the host can save the frame as PNG and print its text.
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class class_332 {
	/**
	 * A monospaced font whose characters are about class_327.CHAR_WIDTH wide.
	 */
	private static final Font FONT = new Font(Font.MONOSPACED, Font.PLAIN, 10);

	private final BufferedImage frame;
	private final Graphics2D graphics;
	private final List<String> strings = new ArrayList<>();

	public class_332(int width, int height) {
		frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		graphics = frame.createGraphics();
		graphics.setFont(FONT);
	}

	public void method_25294(int x1, int y1, int x2, int y2, int color) {
		graphics.setColor(new Color(color, true));
		graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
	}

	public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
		String string = text.getString();
		method_51433(textRenderer, string, centerX - textRenderer.method_1727(string) / 2, y, color, true);
	}

	public void method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
		method_51433(textRenderer, text.getString(), x, y, color, true);
	}

	public void method_25303(class_327 textRenderer, String text, int x, int y, int color) {
		method_51433(textRenderer, text, x, y, color, true);
	}

	/**
	 * Text outside the scissor area is neither drawn nor kept.
	 */
	public void method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
		Rectangle clip = graphics.getClipBounds();
		if (text == null || text.isEmpty() || clip != null && !clip.intersects(x, y, textRenderer.method_1727(text), textRenderer.field_2000)) {
			return;
		}
		strings.add(text);
		if (shadow) {
			graphics.setColor(new Color((color & 0xFCFCFC) >> 2 | color & 0xFF000000, true));
			graphics.drawString(text, x + 1, y + 9);
		}
		graphics.setColor(new Color(color, true));
		graphics.drawString(text, x, y + 8);
	}

	/**
	 * Draws the region (u, v, width, height) of a registered texture that is textureWidth by
	 * textureHeight, at (x, y).
	 */
	public void method_25290(String pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
		if (class_310.method_1551().method_1531().get(texture) instanceof class_1043 imageTexture) {
			BufferedImage image = imageTexture.image().image();
			float scaleX = (float) image.getWidth() / textureWidth;
			float scaleY = (float) image.getHeight() / textureHeight;
			graphics.drawImage(image, x, y, x + width, y + height, Math.round(u * scaleX), Math.round(v * scaleY),
					Math.round((u + width) * scaleX), Math.round((v + height) * scaleY), null);
		}
	}

	public void enableScissor(int x1, int y1, int x2, int y2) {
		graphics.setClip(x1, y1, x2 - x1, y2 - y1);
	}

	public void disableScissor() {
		graphics.setClip(null);
	}

	public BufferedImage frame() {
		return frame;
	}

	public List<String> strings() {
		return strings;
	}
}
