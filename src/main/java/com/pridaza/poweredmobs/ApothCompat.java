/*
 * Tells whether a mob is an Apotheosis invader boss or elite by reading marker tags in the
 * entity's persistent data, only while the compat config switch is on.
 */
package com.pridaza.poweredmobs;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;
import net.neoforged.fml.ModList;

/**
 * Each check accepts either the dotted key or the underscore legacy key. hasMarker reads a byte
 * tag as a boolean, so a stored 0 means not marked, while a tag of any other type counts as
 * marked. Any exception while reading yields false. invaderRarity ignores the config switch and
 * returns "unknown" for a blank rarity or an exception, including a null entity.
 */
@SuppressWarnings("null")public final class ApothCompat{private static final String INVADER_KEY="apoth.boss";private static final String INVADER_RARITY_KEY="apoth.boss.rarity";private static final String ELITE_KEY="apoth.miniboss";private static final String LEGACY_BOSS_KEY="apoth_boss";private static final String LEGACY_MINIBOSS_KEY="apoth_miniboss";private ApothCompat(){}public static boolean isLoaded(){return ModList.get()!=null&&ModList.get().isLoaded("apotheosis");}public static boolean isInvader(Entity entity){if(!Boolean.TRUE.equals(Config.APOTH_COMPAT.get())||entity==null)return false;try{CompoundTag tag=entity.getPersistentData();return hasMarker(tag,INVADER_KEY)||hasMarker(tag,LEGACY_BOSS_KEY);}catch(Throwable ignored){return false;}}public static boolean isElite(Entity entity){if(!Boolean.TRUE.equals(Config.APOTH_COMPAT.get())||entity==null)return false;try{CompoundTag tag=entity.getPersistentData();return hasMarker(tag,ELITE_KEY)||hasMarker(tag,LEGACY_MINIBOSS_KEY);}catch(Throwable ignored){return false;}}public static String invaderRarity(Entity entity){try{String value=entity.getPersistentData().getString(INVADER_RARITY_KEY);return value==null||value.isBlank()?"unknown":value;}catch(Throwable ignored){return"unknown";}}private static boolean hasMarker(CompoundTag tag,String key){if(tag.contains(key,Tag.TAG_BYTE))return tag.getBoolean(key);return tag.contains(key);}}
