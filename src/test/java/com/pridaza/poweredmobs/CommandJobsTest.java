/*
 * Checks the /poweredmobs operator command end to end through TestServer. It covers the permission
 * gate, listing and reading options, validated writes that reach the config file, rescale, reload,
 * stats, debug and the difficulty subcommands. Commands without an "as" prefix run from a source
 * that is not a player, so subcommands meant for players answer with an error there.
 */
package com.pridaza.poweredmobs;

import static com.pridaza.poweredmobs.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The operator command /poweredmobs. */
class CommandJobsTest {
    @BeforeEach
    void setUp() throws Exception { fresh(); }

    @Test
    void theCommandNeedsPermissionLevelTwo() {
        run("join Guest");
        // Without op the command is not offered at all, so the server answers as it does for an
        // unknown command.
        assertTrue(last("as Guest poweredmobs list").startsWith("Unknown or incomplete command"));
        run("op Guest");
        assertTrue(run("as Guest poweredmobs list").contains("introEnd = 30.0000"));
    }

    @Test
    void listAndGetShowOnlyActiveOptions() {
        List<String> list = run("poweredmobs list");
        assertTrue(list.contains("damageCap = 2.0000"));
        // Inactive options such as historyFloor and mobDamageMax are left out of the listing.
        assertTrue(list.stream().noneMatch(line -> line.startsWith("historyFloor") || line.startsWith("mobDamageMax")));
        assertEquals("introEnd = 30.0000", last("poweredmobs get introEnd"));
        // get also treats an inactive option as unknown.
        assertEquals("Opcion desconocida: historyFloor", last("poweredmobs get historyFloor"));
    }

    @Test
    void setChecksRangeAndRelationshipsBeforeItWritesTheFile() throws Exception {
        // Sets a known value first, so the file snapshot taken next matches what the rejected
        // writes must leave alone.
        run("poweredmobs set introEnd 30");
        String file = Files.readString(configFile());
        assertTrue(last("poweredmobs set introEnd 300").startsWith("Valor invalido para introEnd: Fuera del rango"));
        // 90 lies inside the range but breaks the relation with variantFullProgress, so it is
        // rejected as well.
        assertTrue(last("poweredmobs set introEnd 90").contains("introEnd <= variantFullProgress"));
        assertEquals(30.0, Config.INTRO_END.get());
        // Neither rejected set changed the file on disk.
        assertEquals(file, Files.readString(configFile()));
        assertTrue(last("poweredmobs set introEnd 20").startsWith("introEnd = 20.0000."));
        assertEquals(20.0, Config.INTRO_END.get());
        assertTrue(Files.readString(configFile()).contains("introEnd = 20.0"));
        // The config is moved aside and a directory takes its path, so saving fails. The value in
        // memory must then stay at 20.
        Path saved = Files.move(configFile(), configFile().resolveSibling("saved.toml"));
        Files.createDirectories(configFile().resolve("blocked"));
        assertTrue(last("poweredmobs set introEnd 25").startsWith("No se pudo guardar introEnd"));
        assertEquals(20.0, Config.INTRO_END.get());
        // Puts the original file and the value 30 back, so later tests read the usual config.
        Files.delete(configFile().resolve("blocked"));
        Files.delete(configFile());
        Files.move(saved, configFile());
        run("poweredmobs set introEnd 30");
    }

    @Test
    void reloadRescaleStatsAndDebugReportOnLoadedMobsAndPlayers() {
        assertEquals("Este comando debe ejecutarlo un jugador.", last("poweredmobs debug"));
        run("join Op", "op Op", "tp Op 0 64 0 0 0");
        summon("zombie 0 64 5");
        // The ticks let the new zombie's pending spawn work finish, so rescale and reload each
        // report exactly one loaded mob.
        run("tick 6");
        assertEquals("Programados 1 mobs cargados.", last("poweredmobs rescale"));
        run("tick 2");
        assertEquals("Perfiles actualizados y 1 mobs programados por lotes.", last("poweredmobs reload"));
        // stats prints one line per player, and Op's offense multiplier starts at 1.00.
        assertTrue(run("poweredmobs stats").stream().anyMatch(line -> line.startsWith("Op » off=x1.00")));
        List<String> debug = run("as Op poweredmobs debug");
        assertTrue(debug.stream().anyMatch(line -> line.startsWith("Objetivo: zombie | HP")), debug.toString());
        assertTrue(debug.stream().anyMatch(line -> line.contains("cat=COMMON")));
        // Yaw 180 turns Op away from the zombie at z 5, so debug finds no living target within 32
        // blocks.
        run("tp Op 0 64 0 180 0");
        assertEquals("No miras a ninguna entidad viva (rango 32).", last("as Op poweredmobs debug"));
    }

    @Test
    void difficultyGetSetAndAddWorkOnTheCallersProfile() {
        assertEquals("Este subcomando debe ejecutarlo un jugador/OP.", last("poweredmobs difficulty get"));
        run("join Dee", "op Dee");
        assertTrue(last("as Dee poweredmobs difficulty set 50").startsWith("Dificultad = 50.00."));
        // add is relative to the current value: 50 - 10 gives 40.
        assertTrue(last("as Dee poweredmobs difficulty add -10").startsWith("Dificultad -10.00 → 40.00."));
        assertEquals("Dificultad Powered Mobs: 40.00 / 250.00", last("as Dee poweredmobs difficulty get"));
        // Values above the maximum of 250 are clamped, not rejected.
        assertTrue(last("as Dee poweredmobs difficulty set 9999").startsWith("Dificultad = 250.00."));
    }
}
