/*
 * Hooks LivingEntity on the client side for two purposes. When a non-local entity starts dying, it
 * applies the player-only setting and kill attribution, then triggers the kill overlay. When the
 * local player's hurt call finishes and reports the damage as applied, it passes the source to the
 * combo-reset logic. Both hooks exit unless the level is client-side and a local player exists.
 */
package com.evnotix.mixin;

import com.evnotix.KillAttribution;
import com.evnotix.EvnoTixMod;
import com.evnotix.config.EvnoTixSettings;
import com.evnotix.debug.DebugLog;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
@Environment(EnvType.CLIENT)
public class LivingEntityMixin {

	@Inject(method = "die", at = @At("HEAD"), require = 0)
	private void evnotix$onDie(DamageSource source, CallbackInfo ci) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null || !mc.level.isClientSide()) {
			return;
		}
		LocalPlayer local = mc.player;
		if (local == null) {
			return;
		}
		// Mixin cast: at runtime this is the target LivingEntity instance.
		LivingEntity dying = (LivingEntity) (Object) this;
		// The local player's own death never triggers the kill overlay.
		if (dying == local) {
			return;
		}
		// With onlyPlayerKills on, non-player entities are skipped before attribution is
		// consulted.
		if (EvnoTixSettings.get().onlyPlayerKills && !(dying instanceof Player)) {
			return;
		}
		if (!KillAttribution.wasKilledByLocalPlayer(dying, source, local)) {
			return;
		}
		DebugLog.log("LivingEntityMixin.die", "mixin_kill_trigger",
				Map.of("victim", dying.getName().getString(), "victimType", dying.getClass().getSimpleName()));
		EvnoTixMod.triggerKillOverlay(dying);
	}

	@Inject(method = "hurt", at = @At("TAIL"), require = 0)
	private void evnotix$onHurt(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null || !mc.level.isClientSide()) {
			return;
		}
		LocalPlayer local = mc.player;
		if (local == null) {
			return;
		}
		LivingEntity hurt = (LivingEntity) (Object) this;
		if (hurt != local) {
			return;
		}
		// A false return means the damage was not applied, so such calls leave the combo
		// untouched.
		if (cir != null && !cir.getReturnValue()) {
			return;
		}
		EvnoTixMod.maybeResetComboFromDamage(source, "LivingEntity#hurt");
	}
}
