// Stand-in for Minecraft 1.21.11's RenderPipelines (class_10799): the GUI textured pipeline is a name.
package net.minecraft;

public final class class_10799 {
	public static final String field_56883 = "gui_textured";

	private class_10799() {
	}
}
