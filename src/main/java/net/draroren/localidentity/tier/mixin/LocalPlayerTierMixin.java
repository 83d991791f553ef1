package net.draroren.localidentity.tier.mixin;

import net.draroren.localidentity.DarkysLocalIdentityClient;
import net.draroren.localidentity.tier.TierText;
import net.minecraft.class_2561;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Client-side tier decoration for the local player's display name.
 * <p>
 * The returned name is passed through {@link TierText#compose} and only
 * replaced when the composed text differs from the original.
 */
@Mixin(targets = "net.minecraft.class_1657", priority = 900, remap = false)
public abstract class LocalPlayerTierMixin {

    /**
     * Runs at every return of this method on every instance of the target class, so each call pays
     * for the check below.
     */
    @Inject(method = "method_5476()Lnet/minecraft/class_2561;", at = @At("RETURN"), cancellable = true, remap = false)
    private void darkysIdentity$addLocalTier(CallbackInfoReturnable<class_2561> cir) {
        // Only the local player's name is decorated; other players keep the original text.
        if (!DarkysLocalIdentityClient.isLocalPlayer(this)) return;
        class_2561 result = cir.getReturnValue();
        class_2561 decorated = TierText.compose(result);
        // This is a reference check: the value is only replaced when compose hands back a
        // different object.
        if (decorated != result) cir.setReturnValue(decorated);
    }
}
