// Stand-in for Minecraft 1.21.11's NativeImage (class_1011), backed by an AWT image.
package net.minecraft;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public final class class_1011 implements AutoCloseable {
	private final BufferedImage image;

	/**
	 * useStb is ignored here; Minecraft uses it to choose how the native pixel buffer is
	 * allocated.
	 */
	public class_1011(int width, int height, boolean useStb) {
		this(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
	}

	private class_1011(BufferedImage image) {
		this.image = image;
	}

	public static class_1011 method_4309(InputStream stream) throws IOException {
		BufferedImage read = ImageIO.read(stream);
		if (read == null) {
			throw new IOException("Unsupported image format");
		}
		return new class_1011(read);
	}

	public int method_4307() {
		return image.getWidth();
	}

	public int method_4323() {
		return image.getHeight();
	}

	/**
	 * Scales the region (x, y, width, height) of this image onto the whole target.
	 */
	public void method_4300(int x, int y, int width, int height, class_1011 target) {
		Graphics2D graphics = target.image.createGraphics();
		graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		graphics.drawImage(image, 0, 0, target.method_4307(), target.method_4323(), x, y, x + width, y + height, null);
		graphics.dispose();
	}

	public BufferedImage image() {
		return image;
	}

	/**
	 * Closing frees nothing here, unlike Minecraft's NativeImage, which releases its native pixel
	 * memory.
	 */
	@Override
	public void close() {
	}
}
