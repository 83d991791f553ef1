/*
 * Three head injections on class_1657 swap in the local nickname: method_5477 and method_5476 get
 * the nickname text object, and method_5820 gets the plain nickname string. Each one cancels only
 * for an instance accepted by isLocalPlayer and only when a replacement exists, so every other
 * instance keeps its original result.
 */
package net.draroren.localidentity.mixin;

import net.draroren.localidentity.DarkysLocalIdentityClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.class_1657", remap = false)
public abstract class PlayerNameMixin {
	@Inject(
			method = "method_5477()Lnet/minecraft/class_2561;",
			at = @At("HEAD"),
			cancellable = true,
			remap = false
	)
	private void darkysIdentity$replaceName(CallbackInfoReturnable<Object> cir) {
		if (!DarkysLocalIdentityClient.isLocalPlayer(this)) {
			return;
		}

		Object nicknameText = DarkysLocalIdentityClient.getNicknameText();

		if (nicknameText != null) {
			cir.setReturnValue(nicknameText);
		}
	}

	@Inject(
			method = "method_5476()Lnet/minecraft/class_2561;",
			at = @At("HEAD"),
			cancellable = true,
			remap = false
	)
	private void darkysIdentity$replaceDisplayName(CallbackInfoReturnable<Object> cir) {
		// Same guard as the method_5477 injection, so both methods return the same replacement
		// object for the local player.
		if (!DarkysLocalIdentityClient.isLocalPlayer(this)) {
			return;
		}

		Object nicknameText = DarkysLocalIdentityClient.getNicknameText();

		if (nicknameText != null) {
			cir.setReturnValue(nicknameText);
		}
	}

	@Inject(
			method = "method_5820()Ljava/lang/String;",
			at = @At("HEAD"),
			cancellable = true,
			remap = false
	)
	private void darkysIdentity$replaceScoreboardName(CallbackInfoReturnable<String> cir) {
		// The nickname is read before isLocalPlayer is called, so when no nickname is set the
		// lookup is skipped and the original string is returned.
		String nickname = DarkysLocalIdentityClient.getNickname();

		if (nickname.isEmpty()) {
			return;
		}

		if (DarkysLocalIdentityClient.isLocalPlayer(this)) {
			cir.setReturnValue(nickname);
		}
	}
}
