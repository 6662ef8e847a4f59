// Stand-in for Minecraft 1.21.11's TextureManager (class_1060): textures by identifier.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_1060 {
	private final Map<class_2960, class_1044> textures = new ConcurrentHashMap<>();

	public void method_4616(class_2960 id, class_1044 texture) {
		textures.put(id, texture);
	}

	public class_1044 get(class_2960 id) {
		return textures.get(id);
	}
}
