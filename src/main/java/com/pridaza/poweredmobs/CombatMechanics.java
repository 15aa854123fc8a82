/*
 * Caps how much one player hit can deal to a hostile mob and turns the held-back damage into
 * rupture stacks that boost later player hits. The handler runs at lowest priority, after other
 * listeners have set the amount. It first spends any live rupture, then applies a burst limit
 * chosen by mob category. Stacks and their expiry tick live in the mob's persistent data. clear
 * wipes them when the mob no longer gets combat scaling.
 */
package com.pridaza.poweredmobs;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Example: a common mob with 40 max health, threshold 0.25, absolute 8 and factor 0.5 gets limit
 * max(10, 8) = 10. A 30-damage hit is accepted as 10 + 20 * 0.5 = 20, so 10 is prevented. A live
 * rupture first multiplies the hit by 1 + stacks * bonus and uses up one stack. With the option
 * on, a boss above half health cannot take a lethal capped hit and is left at 1 health. Stacks
 * gained are ceil(prevented / max(1, maxHealth * gain)), at least 1, capped at the maximum, and
 * each gain restarts the duration.
 */
public class CombatMechanics{private static final String RUPTURE_STACKS="vesc_rupture_stacks";private static final String RUPTURE_UNTIL="vesc_rupture_until";static void clear(LivingEntity entity){entity.getPersistentData().remove(RUPTURE_STACKS);entity.getPersistentData().remove(RUPTURE_UNTIL);}@SubscribeEvent(priority=EventPriority.LOWEST)public void onIncomingDamage(LivingIncomingDamageEvent event){if(!Config.BURST_ENABLED.get())return;LivingEntity entity=event.getEntity();if(entity.level().isClientSide())return;if(!MobScaling.isHostile(entity))return;if(!MobScaling.affectsCombat(entity)){clear(entity);return;}Entity attacker=HostileSourceResolver.resolve(event.getSource());if(!(attacker instanceof Player))return;float amount=event.getAmount();if(amount<=0||!Float.isFinite(amount))return;long now=entity.level().getGameTime();CompoundTag tag=entity.getPersistentData();int stacks=tag.getInt(RUPTURE_STACKS);long until=tag.getLong(RUPTURE_UNTIL);if(stacks>0&&now<until){amount=(float)(amount*(1.0+stacks*Config.RUPTURE_DAMAGE_PER_STACK.get()));event.setAmount(amount);stacks--;if(stacks<=0){tag.remove(RUPTURE_STACKS);tag.remove(RUPTURE_UNTIL);}else{tag.putInt(RUPTURE_STACKS,stacks);}}else if(stacks>0){tag.remove(RUPTURE_STACKS);tag.remove(RUPTURE_UNTIL);}MobScaling.Category category=MobScaling.category(entity);if((category==MobScaling.Category.WEAK||category==MobScaling.Category.COMMON)&&!Config.BURST_COMMON_ENABLED.get())return;double threshold;double absolute;double factor;switch(category){case BOSS->{threshold=Config.BURST_BOSS_THRESHOLD.get();absolute=Config.BURST_BOSS_ABS.get();factor=Config.BURST_BOSS_EXCESS_FACTOR.get();}case ELITE->{threshold=Config.BURST_ELITE_THRESHOLD.get();absolute=Config.BURST_ELITE_ABS.get();factor=Config.BURST_ELITE_EXCESS_FACTOR.get();}default->{threshold=Config.BURST_COMMON_THRESHOLD.get();absolute=Config.BURST_COMMON_ABS.get();factor=Config.BURST_COMMON_EXCESS_FACTOR.get();}}float max=Math.max(1F,entity.getMaxHealth());double limit=Math.max(max*threshold,absolute);if(amount<=limit)return;double accepted=limit+(amount-limit)*factor;double prevented=Math.max(0D,amount-accepted);if(category==MobScaling.Category.BOSS&&Config.BOSS_PREVENT_FIRST_LETHAL_BURST.get()&&entity.getHealth()>max*.50F&&accepted>=entity.getHealth()){accepted=Math.max(0D,entity.getHealth()-1D);prevented=Math.max(prevented,amount-accepted);}event.setAmount((float)Math.max(0D,accepted));if(prevented>0){double perStack=Math.max(1D,max*Config.RUPTURE_GAIN_PER_MAX_HEALTH.get());int maximum=Config.RUPTURE_MAX_STACKS.get();int gained=Math.max(1,(int)Math.min(maximum,Math.ceil(prevented/perStack)));int updated=(int)Math.min(maximum,(long)Math.max(0,tag.getInt(RUPTURE_STACKS))+gained);tag.putInt(RUPTURE_STACKS,updated);tag.putLong(RUPTURE_UNTIL,now+Config.RUPTURE_DURATION_TICKS.get());ruptureFx(entity,updated);}}private static void ruptureFx(LivingEntity entity,int stacks){if(entity.level()instanceof ServerLevel level){level.sendParticles(ParticleTypes.CRIT,entity.getX(),entity.getY()+entity.getBbHeight()*.6,entity.getZ(),5+stacks*2,.25,.25,.25,.08);level.playSound(null,entity.getX(),entity.getY(),entity.getZ(),SoundEvents.ANVIL_LAND,SoundSource.HOSTILE,.25F,1.6F);}}}
