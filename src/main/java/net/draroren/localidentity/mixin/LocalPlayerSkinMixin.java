/*
 * Cancels class_742's method_52814 at its head and returns DarkysLocalIdentityClient's skin
 * override instead, but only for an instance that passes isLocalPlayer and only when an override
 * exists.
 */
package net.draroren.localidentity.mixin;

import net.draroren.localidentity.DarkysLocalIdentityClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.class_742", remap = false)
public abstract class LocalPlayerSkinMixin {
	@Inject(
			method = "method_52814()Lnet/minecraft/class_8685;",
			at = @At("HEAD"),
			cancellable = true,
			remap = false
	)
	private void darkysIdentity$replaceSkin(CallbackInfoReturnable<Object> cir) {
		if (!DarkysLocalIdentityClient.isLocalPlayer(this)) {
			return;
		}

		Object skin = DarkysLocalIdentityClient.getSkinOverride();

		// A null override leaves cir untouched, so the original method runs and returns its own
		// result.
		if (skin != null) {
			cir.setReturnValue(skin);
		}
	}
}
