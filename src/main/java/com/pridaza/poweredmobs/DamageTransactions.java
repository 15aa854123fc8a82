/*
 * Holds per-hit values of type T between damage events so that a later event can collect what an
 * earlier one stored. capture and takeIncoming pair entries by container identity. prepare pushes
 * onto a per-victim stack, and finish pops only when the top entry has the same source object and
 * tick, so nested hits resolve innermost first. Entries leave only through take, finish, expire
 * (which drops earlier ticks), clearVictim, removeValues or clear.
 */
package com.pridaza.poweredmobs;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * If a victim's stack already holds the same source object, that source is marked ambiguous.
 * finish then returns null for it until the victim's stack empties, because the value could belong
 * to either hit. Sources and containers are compared by identity, not equals. size counts both
 * pools.
 */
final class DamageTransactions<T>{private record Entry<T>(Object container,UUID victim,Object source,long tick,T value){}private final IdentityHashMap<Object,Entry<T>> incoming=new IdentityHashMap<>();private final Map<UUID,ArrayDeque<Entry<T>>> prepared=new HashMap<>();private final Map<UUID,Set<Object>> ambiguousSources=new HashMap<>();void capture(Object container,UUID victim,Object source,long tick,T value){incoming.put(container,new Entry<>(container,victim,source,tick,value));}T takeIncoming(Object container){Entry<T> entry=incoming.remove(container);return entry==null?null:entry.value;}void prepare(Object container,UUID victim,Object source,long tick,T value){ArrayDeque<Entry<T>> stack=prepared.computeIfAbsent(victim,ignored->new ArrayDeque<>());boolean duplicateSource=stack.stream().anyMatch(entry->entry.source==source);if(duplicateSource)ambiguousSources.computeIfAbsent(victim,ignored->Collections.newSetFromMap(new IdentityHashMap<>())).add(source);stack.push(new Entry<>(container,victim,source,tick,value));}T finish(UUID victim,Object source,long tick){ArrayDeque<Entry<T>> stack=prepared.get(victim);if(stack==null)return null;Entry<T> top=stack.peek();if(top==null||top.source!=source||top.tick!=tick)return null;stack.pop();boolean ambiguous=ambiguousSources.getOrDefault(victim,Set.of()).contains(source);if(stack.isEmpty()){prepared.remove(victim);ambiguousSources.remove(victim);}return ambiguous?null:top.value;}void expire(long currentTick){incoming.values().removeIf(entry->entry.tick<currentTick);prepared.values().forEach(stack->stack.removeIf(entry->entry.tick<currentTick));prepared.values().removeIf(ArrayDeque::isEmpty);ambiguousSources.keySet().removeIf(victim->!prepared.containsKey(victim));}void clearVictim(UUID victim){incoming.values().removeIf(entry->entry.victim.equals(victim));prepared.remove(victim);ambiguousSources.remove(victim);}void removeValues(Predicate<T> predicate){incoming.values().removeIf(entry->predicate.test(entry.value));prepared.values().forEach(stack->stack.removeIf(entry->predicate.test(entry.value)));prepared.values().removeIf(ArrayDeque::isEmpty);ambiguousSources.keySet().removeIf(victim->!prepared.containsKey(victim));}void clear(){incoming.clear();prepared.clear();ambiguousSources.clear();}int size(){return incoming.size()+prepared.values().stream().mapToInt(ArrayDeque::size).sum();}}
