// Stands in for Minecraft's Session: the signed-in account.
package net.minecraft;

public record class_320(String username) {
	public String method_1676() {
		return username;
	}
}
