/*
 * Runs the map cache tools, each in its own JVM inside a temporary folder, with tiles served by
 * WebStandIn, and counts the PNG files they write. MapCacheDownloader must exit with 0 after
 * writing levels 0 to 4 for providers 1 and 2. MapCacheDownloader_Beijing is stopped once a
 * level-6 tile exists, by which time its level 5 must hold one tile.
 */
package com.fenlatix.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.WebStandIn;

public class MapCacheDownloaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Runs the tool in its own JVM in the temporary folder, its proxy pointed at the web stand-in. */
    private Process run(Class<?> tool) throws Exception {
        WebStandIn.start();
        // The child JVM gets this JVM's class path and the proxy port that start() just set, so
        // its requests reach the same local server.
        return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dhttp.proxyHost=127.0.0.1",
                "-Dhttp.proxyPort=" + System.getProperty("http.proxyPort"), "-cp", System.getProperty("java.class.path"), tool.getName())
                .directory(folder.getRoot()).redirectErrorStream(true).redirectOutput(folder.newFile("log")).start();
    }

    private long pngs(String dir) throws Exception {
        return Files.walk(new File(folder.getRoot(), dir).toPath()).filter(p -> p.toString().endsWith(".png")).count();
    }

    @Test
    public void writesTheTilesOfLevelsZeroToFourForBothProviders() throws Exception {
        assertEquals(0, run(MapCacheDownloader.class).waitFor());
        for (int provider = 1; provider <= 2; provider++) {
            // Levels 0 to 4 hold 1 + 4 + 16 + 64 + 256 = 341 tiles, of which 16 · 16 = 256 are at
            // level 4.
            assertEquals(341, pngs("mapCache/" + provider));
            assertEquals(256, pngs("mapCache/" + provider + "/4"));
            assertNotNull(ImageIO.read(new File(folder.getRoot(), "mapCache/" + provider + "/4/15/15.png")));
        }
    }

    @Test
    public void beijingWritesItsBoxFromLevelFive() throws Exception {
        Process downloader = run(MapCacheDownloader_Beijing.class);
        File level6 = new File(folder.getRoot(), "assets/mapCache_Beijing/2/6/52/24.png");
        // Polls for up to 600 · 100 ms = 60 s before stopping the process.
        for (int i = 0; i < 600 && !level6.exists(); i++)
            Thread.sleep(100);
        downloader.destroy();
        downloader.waitFor();
        assertTrue(level6.exists());
        assertEquals(1, pngs("assets/mapCache_Beijing/2/5"));
        assertNotNull(ImageIO.read(new File(folder.getRoot(), "assets/mapCache_Beijing/2/5/26/12.png")));
    }
}
