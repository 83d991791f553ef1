/*
 * Rewrites the String that class_5223's method_27479 passes to its first call of method_27472,
 * running it through replaceLocalUsername before that call proceeds.
 */
package net.draroren.localidentity.mixin;

import net.draroren.localidentity.DarkysLocalIdentityClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(targets = "net.minecraft.class_5223", remap = false)
public abstract class StringDecomposerMixin {
	/**
	 * ordinal 0 picks only the first matching method_27472 call inside method_27479, and index 0
	 * picks its String parameter; the returned value replaces that argument.
	 */
	@ModifyArg(
			method = "method_27479(Ljava/lang/String;Lnet/minecraft/class_2583;Lnet/minecraft/class_5224;)Z",
			at = @At(
					value = "INVOKE",
					target = "Lnet/minecraft/class_5223;method_27472(Ljava/lang/String;ILnet/minecraft/class_2583;Lnet/minecraft/class_5224;)Z",
					ordinal = 0
			),
			index = 0,
			remap = false
	)
	private static String darkysIdentity$replaceRenderedUsername(String text) {
		return DarkysLocalIdentityClient.replaceLocalUsername(text);
	}
}
