package net.draroren.localidentity.tier.mixin;

import net.draroren.localidentity.DarkysLocalIdentityClient;
import net.draroren.localidentity.tier.TierText;
import net.minecraft.class_2561;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Client-side tier decoration for the local player's tab-list entry.
 * <p>
 * When the entry has no display name of its own, the nickname text is used,
 * falling back to the local player's name.
 */
@Mixin(targets = "net.minecraft.class_640", priority = 900, remap = false)
public abstract class LocalTabTierMixin {

    @Inject(method = "method_2971()Lnet/minecraft/class_2561;", at = @At("RETURN"), cancellable = true, remap = false)
    private void darkysIdentity$addLocalTabTier(CallbackInfoReturnable<class_2561> cir) {
        if (!DarkysLocalIdentityClient.isLocalPlayerEntry(this)) return;
        class_2561 result = cir.getReturnValue();
        // A null return means the entry has no display name of its own. A fallback is picked so
        // the local entry can still be decorated.
        if (result == null) {
            if (DarkysLocalIdentityClient.getNicknameText() instanceof class_2561 nickname) {
                result = nickname;
            } else {
                // No nickname set: use the local player's name, if a player exists yet.
                class_310 client = class_310.method_1551();
                // The player may not exist yet. In that case result stays null and compose
                // receives null.
                if (client != null && client.field_1724 != null) {
                    result = client.field_1724.method_5477();
                }
            }
        }
        class_2561 decorated = TierText.compose(result);
        // This is a reference check. If compose returns the fallback object itself, the original
        // return value stands, which may still be null.
        if (decorated != result) cir.setReturnValue(decorated);
    }
}
