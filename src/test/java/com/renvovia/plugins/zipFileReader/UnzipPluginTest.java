/*
 * Checks that UnzipPlugin.readContents extracts a zip into a folder named after the archive
 * (pack.zip into files/pack) and writes no entry outside it. It also checks that UnzipUtil then
 * reports the HTML entry, and that a file that isn't a zip gives ERROR.
 */
package com.renvovia.plugins.zipFileReader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import ibase.android.visionassistant.BaseE12;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.cordova.Cordova;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnzipPluginTest {

    @Test
    public void readContentsExtractsIntoTheFolderNamedAfterTheZipOnly() throws Exception {
        BaseE12 base = Robolectric.buildActivity(BaseE12.class).setup().get();
        File files = base.getFilesDir();
        File zip = new File(files, "pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Each entry holds its own name as bytes, so the contents read back show which entry
            // landed where. "../pack2/sibling.txt" aims at a sibling folder whose name begins with
            // "pack", which a bare name-prefix check on the target folder would let through.
            for (String name : new String[]{"page/index.html", "../escaped.txt", "../pack2/sibling.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes());
            }
        }
        PluginResult result = Cordova.exec(base, "UnzipPlugin", "readContents", new JSONArray().put(zip.getPath()));
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        assertArrayEquals("page/index.html".getBytes(), Files.readAllBytes(new File(files, "pack/page/index.html").toPath()));
        assertFalse(new File(files, "escaped.txt").exists());
        assertFalse(new File(files, "pack2").exists());
        // The HTML file is reported by its path inside the archive, not by its path on disk.
        assertEquals("page/index.html", UnzipUtil.getHtmlFile());

        // A plain text file renamed .zip has to make readContents answer ERROR rather than OK.
        File corrupt = Files.write(new File(files, "broken.zip").toPath(), "no zip".getBytes()).toFile();
        assertEquals(PluginResult.Status.ERROR.ordinal(),
                Cordova.exec(base, "UnzipPlugin", "readContents", new JSONArray().put(corrupt.getPath())).getStatus());
    }
}
