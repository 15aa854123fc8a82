/*
 * Exercises the mod's tracking helpers with small direct inputs, and two of its rules on the
 * shared server. The pure tests each build their own DamageTransactions or TickDeadlineQueue, so
 * no state carries between them. DiagnosticLimiter keeps static state, so it is cleared before the
 * first allow and again between cases. The last two tests call fresh(), which removes players and
 * mobs and restores config defaults, then add players and mobs through console lines before
 * calling the resolver and the rescale queue.
 */
package com.pridaza.poweredmobs;

import static com.pridaza.poweredmobs.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

/** Bookkeeping rules: damage transactions, deadlines, limits, reflection, offense and the rescale queue. */
class TrackingRulesTest {
    /**
     * Plain objects act as containers and sources, so any match between them can only be by
     * identity.
     */
    private final UUID victim = UUID.randomUUID();
    private final Object outer = new Object(), inner = new Object(), first = new Object(), second = new Object();

    /**
     * Entries on one victim form a stack with the inner prepare on top, so finishing outer first
     * gives null and leaves both in place; outer then finishes only with its own tick 5.
     */
    @Test
    void damageTransactionsFinishInLifoOrderOnTheSameTick() {
        DamageTransactions<String> transactions = new DamageTransactions<>();
        transactions.prepare(first, victim, outer, 5, "outer");
        transactions.prepare(second, victim, inner, 5, "inner");
        assertNull(transactions.finish(victim, outer, 5), "only the top entry can finish");
        assertEquals("inner", transactions.finish(victim, inner, 5));
        assertNull(transactions.finish(victim, outer, 6), "another tick does not match");
        assertEquals("outer", transactions.finish(victim, outer, 5));
        assertEquals(0, transactions.size());
    }

    /**
     * Two prepares with source outer on one victim make finish return null twice; after those two
     * calls a new prepare finishes with its own value.
     */
    @Test
    void aSourceSeenTwiceOnAVictimIsAmbiguousUntilItsStackEmpties() {
        DamageTransactions<String> transactions = new DamageTransactions<>();
        transactions.prepare(first, victim, outer, 5, "a");
        transactions.prepare(second, victim, outer, 5, "b");
        assertNull(transactions.finish(victim, outer, 5));
        assertNull(transactions.finish(victim, outer, 5));
        transactions.prepare(first, victim, outer, 5, "c");
        assertEquals("c", transactions.finish(victim, outer, 5));
    }

    @Test
    void damageTransactionsMatchContainersByIdentityAndExpireOldTicks() {
        DamageTransactions<String> transactions = new DamageTransactions<>();
        // A captured value is taken by its container's identity and only once: an unrelated Object
        // gives null, first gives "x", and a second take gives null.
        transactions.capture(first, victim, outer, 5, "x");
        assertNull(transactions.takeIncoming(new Object()));
        assertEquals("x", transactions.takeIncoming(first));
        assertNull(transactions.takeIncoming(first));
        transactions.capture(first, victim, outer, 5, "old");
        transactions.prepare(second, victim, outer, 5, "old");
        transactions.capture(inner, victim, outer, 6, "new");
        // expire(6) drops both tick-5 entries, the captured and the prepared one, and keeps the
        // tick-6 one, leaving a size of 1.
        transactions.expire(6);
        assertEquals(1, transactions.size());
        transactions.removeValues("new"::equals);
        assertEquals(0, transactions.size());
        transactions.prepare(second, victim, outer, 7, "gone");
        // After clearVictim the tick-7 entry is gone, so finishing it gives null.
        transactions.clearVictim(victim);
        assertNull(transactions.finish(victim, outer, 7));
    }

    @Test
    void deadlineQueueDrainsByTickThenInsertionUpToTheMaximum() {
        TickDeadlineQueue<String> queue = new TickDeadlineQueue<>();
        queue.add(5, "b");
        queue.add(3, "a");
        queue.add(5, "c");
        queue.add(9, "d");
        List<String> out = new ArrayList<>();
        // Draining to tick 5 with at most 2 yields "a" from tick 3, then "b", which was added
        // before "c" on tick 5; "d" at tick 9 is not due.
        assertEquals(2, queue.drain(5, 2, out::add));
        // A negative maximum drains nothing.
        assertEquals(0, queue.drain(5, -1, out::add));
        queue.drain(5, out::add);
        assertEquals(List.of("a", "b", "c"), out);
        assertEquals(1, queue.size());
        queue.clear();
        assertEquals(0, queue.size());
    }

    @Test
    void diagnosticsAreLimitedToOnePerTwentyTicks() {
        DiagnosticLimiter.clear();
        assertTrue(DiagnosticLimiter.allow(100));
        // 119 is 19 ticks after the allowed 100, so it is refused; 120 is the first tick allowed
        // again.
        assertFalse(DiagnosticLimiter.allow(119));
        assertTrue(DiagnosticLimiter.allow(120));
        DiagnosticLimiter.clear();
        assertTrue(DiagnosticLimiter.allow(0));
    }

    /**
     * Supplies isInfernal() and tier() accessors for the reflective lookup; the "no methods"
     * string below lacks them.
     */
    public record Mark(boolean isInfernal, Object tier) {}

    @Test
    void reflectiveTierAccessAcceptsOnlyInfernalIntegerTiersUpToTwo() throws Exception {
        assertEquals(1, ReflectiveTierAccess.tier(new Mark(true, 1)));
        // A tier of 3 is above two, and 1L is a Long rather than an Integer; both give -1, as do a
        // non-infernal mark, an object without the accessors, and null.
        assertEquals(-1, ReflectiveTierAccess.tier(new Mark(true, 3)));
        assertEquals(-1, ReflectiveTierAccess.tier(new Mark(true, 1L)));
        assertEquals(-1, ReflectiveTierAccess.tier(new Mark(false, 1)));
        assertEquals(-1, ReflectiveTierAccess.tier("no methods"));
        assertEquals(-1, ReflectiveTierAccess.tier(null));
    }

    @Test
    void offenseIsNormalisedAgainstTheBaseHitAndDps() {
        // 6 per hit at 1.6 per second is 9.6 per second, 2.4 times the base of 4; 6 against 4 is
        // 1.5; 0.65 × 2.4 + 0.35 × 1.5 = 2.085.
        assertEquals(2.085, PlayerPowerTracker.normalizedOffense(6, 1.6, 4, 4, 0.65, 0.35), 1e-9);
        // Both weights at zero give the same 2.085, so the fallback acts as weights of 0.65 and
        // 0.35.
        assertEquals(2.085, PlayerPowerTracker.normalizedOffense(6, 1.6, 4, 4, 0, 0), 1e-9, "zero weights fall back");
        assertEquals(1.0, PlayerPowerTracker.normalizedOffense(Double.NaN, 1, 4, 4, 0.65, 0.35));
        // Here the weighted ratio is about 0.1, and the method returns 1.0.
        assertEquals(1.0, PlayerPowerTracker.normalizedOffense(1, 1, 8, 12, 0.65, 0.35));
        // Bases of 0.1 are raised to 0.5, so a value of 1 gives 1 / 0.5 = 2.
        assertEquals(2.0, PlayerPowerTracker.normalizedOffense(1, 1, 0.1, 0.1, 1, 0), 1e-9, "bases are floored at 0.5");
    }

    @Test
    void hostileSourcesResolveToTheResponsibleLivingEntity() throws Exception {
        fresh();
        run("join Sam");
        LivingEntity zombie = mob(summon("zombie 0 64 3")), pet = mob(summon("wolf 0 64 3 owner=Sam"));
        LivingEntity wild = mob(summon("wolf 0 64 3"));
        assertNull(HostileSourceResolver.resolve(null));
        // With both entities set, the first one given, the zombie, is resolved rather than the
        // pet.
        assertSame(zombie, HostileSourceResolver.resolve(new DamageSource(zombie, pet, Set.of())));
        assertSame(zombie, HostileSourceResolver.resolve(new DamageSource(null, zombie, Set.of())));
        assertNull(HostileSourceResolver.resolve(new DamageSource(null, null, Set.of())));
        assertTrue(HostileSourceResolver.validHostileAggressor(zombie));
        assertTrue(HostileSourceResolver.validHostileAggressor(wild));
        // A wolf with an owner does not count as a hostile aggressor, though an unowned wolf does;
        // a player and null do not count either.
        assertFalse(HostileSourceResolver.validHostileAggressor(pet));
        assertFalse(HostileSourceResolver.validHostileAggressor(player("Sam")));
        assertFalse(HostileSourceResolver.validHostileAggressor(null));
    }

    @Test
    void queuedRescalesCoalesceAndRunLiveOnlyWhenEveryRequestAskedForIt() throws Exception {
        fresh();
        Config.INDIVIDUAL_VARIANCE_ENABLED.set(false);
        run("join Ed");
        LivingEntity zombie = mob(summon("zombie 0 64 3"));
        run("tick 6");
        float before = zombie.getMaxHealth();
        // Raising Ed's difficulty to 200 is what lets a normal rescale lift max health above 30,
        // as the last assertion checks.
        PlayerPowerRegistry.get(server.overworld()).setDifficulty(player("Ed"), 200);
        PowerScalingContext.clear();
        long next = server.getTickCount() + 1;
        // Targets the next tick, which the following "tick 1" reaches; true marks a new queued
        // request.
        assertTrue(MobScaling.enqueue(zombie, next, true));
        run("tick 1");
        assertEquals(before, zombie.getMaxHealth(), "a live recovery never makes a mob tougher");
        assertTrue(MobScaling.enqueue(zombie, next + 1, true));
        // A second request for the same mob and tick returns false and is merged; since it is not
        // live, the merged request runs as a normal one.
        assertFalse(MobScaling.enqueue(zombie, next + 1, false));
        run("tick 1");
        assertTrue(zombie.getMaxHealth() > 30, "the normal request won: " + zombie.getMaxHealth());
    }
}
