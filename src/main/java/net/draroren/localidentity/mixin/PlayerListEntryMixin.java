/*
 * Cancels class_640's method_2971 at its head and returns the nickname text from
 * DarkysLocalIdentityClient when isLocalPlayerEntry accepts this instance; a rejected entry or a
 * null nickname text falls through to the original method.
 */
package net.draroren.localidentity.mixin;

import net.draroren.localidentity.DarkysLocalIdentityClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.class_640", remap = false)
public abstract class PlayerListEntryMixin {
	@Inject(
			method = "method_2971()Lnet/minecraft/class_2561;",
			at = @At("HEAD"),
			cancellable = true,
			remap = false
	)
	private void darkysIdentity$replaceTabName(CallbackInfoReturnable<Object> cir) {
		if (!DarkysLocalIdentityClient.isLocalPlayerEntry(this)) {
			return;
		}

		Object nicknameText = DarkysLocalIdentityClient.getNicknameText();

		// Because the injection is cancellable, setReturnValue also cancels the rest of the target
		// method.
		if (nicknameText != null) {
			cir.setReturnValue(nicknameText);
		}
	}
}
