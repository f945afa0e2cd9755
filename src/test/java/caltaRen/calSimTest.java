/*
 * Tests calSim end to end against real folders under a fixed base directory. run() builds an input
 * tree under programmers/ and an output tree under meta/, calls calSim.main, and returns the
 * written calSim.txt. The other tests call readCodeData and getDistance directly, or check that
 * main rejects an invalid folder. clean() deletes every tree a test may create after each test.
 */
package caltaRen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class calSimTest {
    static final Path BASE = Paths.get("/usr/src/app/Users/sampleuser/KOE_project");
    /**
     * The nanoTime suffix keeps each run's trees apart from leftovers, but the name is shared by
     * every test in one run, so clean() must run between tests.
     */
    static final String NAME = "calSimTest" + System.nanoTime();
    static final String TODAY = new SimpleDateFormat("yyyy / MM / dd ").format(new Date());

    @AfterEach
    void clean() throws IOException {
        for (String root : new String[] {"programmers/" + NAME + "(1)", "meta/" + NAME + "(1)", NAME}) {
            if (Files.exists(BASE.resolve(root))) {
                try (Stream<Path> walk = Files.walk(BASE.resolve(root))) {
                    // Reverse path order deletes children before their parents, because a
                    // directory must be empty to delete.
                    walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
        }
    }

    // Makes programmers/NAME(1)/<small> from name, text pairs and meta/NAME(1)/<small>, runs main with NAME^1@,
    // returns calSim.txt.
    static String run(String small, String... namesAndTexts) throws IOException {
        String folder = NAME + "(1)/" + small;
        Path in = Files.createDirectories(BASE.resolve("programmers/" + folder));
        Path out = Files.createDirectories(BASE.resolve("meta/" + folder));
        // Arguments are read in name/text pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            Files.writeString(in.resolve(namesAndTexts[i]), namesAndTexts[i + 1]);
        }
        // main receives the NAME^1@ form, yet the result is read from the NAME(1) folder.
        calSim.main(new String[] {NAME + "^1@", small});
        return Files.readString(out.resolve("calSim.txt"));
    }

    @Test
    void writesTodaysScoreForTheDecodedFolder() throws IOException {
        assertEquals(TODAY + ": 25.0\n", run("y",
                "a.txt", "abcd", "B.txt", "ab cd\n", "c.txt", "c", "d.txt", "d", "e.txt", "wxyz"));
    }

    @Test
    void averagesOverThePairsActuallyCompared() throws IOException {
        String[] ten = new String[20];
        for (int i = 0; i < 10; i++) {
            ten[2 * i] = "f" + i;
            ten[2 * i + 1] = "same";
        }
        assertEquals(TODAY + ": 100.0\n", run("ten", ten));
        assertEquals(TODAY + ": 100.0\n", run("two", "f0", "same", "f1", "same"));
        // A lone file has no pair to compare, and the expected score is 0.0.
        assertEquals(TODAY + ": 0.0\n", run("one", "f0", "same"));
    }

    @Test
    void readCodeDataDropsAllWhitespace() throws Exception {
        Path file = Files.createDirectories(BASE.resolve(NAME)).resolve("code.txt");
        // The expected result drops the tab, no-break space, CRLF and the non-ASCII character
        // between e and f.
        Files.writeString(file, "a b\tc\u00a0d\r\ne\ud63bf\ng\n");
        assertEquals("abcdefg", calSim.readCodeData(file.toFile()).toString());
    }

    @Test
    void getDistanceIsTheSimilarity() {
        assertEquals(1.0, calSim.getDistance(new StringBuilder("abcd"), new StringBuilder("abcd")));
        assertEquals(0.0, calSim.getDistance(new StringBuilder("abcd"), new StringBuilder("wxyz")));
    }

    @Test
    void refusesAFolderOutsideTheBase() throws IOException {
        Path outside = Files.createDirectories(BASE.resolve(NAME));
        Files.writeString(outside.resolve("a.txt"), "abcd");
        // A ".." folder argument must fail before any calSim.txt is written.
        assertThrows(IllegalArgumentException.class, () -> calSim.main(new String[] {"..", NAME}));
        assertFalse(Files.exists(outside.resolve("calSim.txt")));
    }
}
