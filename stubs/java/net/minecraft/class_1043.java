// Stand-in for Minecraft 1.21.11's NativeImageBackedTexture (class_1043): a texture holding an image.
package net.minecraft;

import java.util.function.Supplier;

public class class_1043 extends class_1044 {
	private final class_1011 image;

	public class_1043(Supplier<String> name, class_1011 image) {
		this.image = image;
	}

	public class_1011 image() {
		return image;
	}
}
