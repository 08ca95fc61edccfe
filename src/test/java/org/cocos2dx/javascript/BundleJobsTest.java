package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class BundleJobsTest extends AppHost {
    /**
     * Kept so the tests can compare the progress line, the size line and the unpacked files
     * against the exact bytes served.
     */
    private byte[] zip;
    private String url;

    @Before
    public void serveABundle() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            // One entry sits under res/, so unpacking has to create subfolders as well as files.
            for (String[] file : new String[][]{{"main.js", "cc.log('slots');"}, {"res/config.json", "{\"reels\":5}"}}) {
                out.putNextEntry(new ZipEntry(file[0]));
                out.write(file[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        zip = bytes.toByteArray();
        url = serve(exchange -> {
            // Any path other than /slots.zip gets a 404 with an empty body, which the
            // missing-bundle cases depend on.
            boolean found = exchange.getRequestURI().getPath().equals("/slots.zip");
            answer(exchange, found ? 200 : 404, found ? zip : new byte[0]);
        });
    }

    @Test
    public void subgameReplacesTheFolderWithTheUnpackedBundle() throws Exception {
        File dir = Files.createTempDirectory("bundles").toFile();
        // A file already in the target folder: its absence after the call shows the folder is
        // replaced rather than merged.
        File stale = new File(dir, "slots/old/stale.js");
        stale.getParentFile().mkdirs();
        Files.write(stale.toPath(), new byte[]{1});
        // Form is a JSON array string holding the bundle URL, the bundle name and the destination
        // folder with a trailing slash.
        String form = new JSONArray().put(url + "/slots.zip").put("slots").put(dir.getPath() + "/").toString();

        CocosAdapter.call(new JSONObject().put("Tag", 7).put("Func", "subgame").put("Form", form).toString());
        assertEquals("slots", awaitReply(1, 7));
        // Tag -1000 carries progress as name|received|total; waiting for both numbers to equal the
        // zip length waits for the finished download.
        awaitLine(replyPrefix(1, -1000) + JSONObject.quote("slots|" + zip.length + "|" + zip.length));
        assertEquals("cc.log('slots');", Files.readString(new File(dir, "slots/main.js").toPath()));
        assertEquals("{\"reels\":5}", Files.readString(new File(dir, "slots/res/config.json").toPath()));
        assertFalse(stale.exists());

        form = new JSONArray().put(url + "/missing.zip").put("poker").put(dir.getPath() + "/").toString();
        CocosAdapter.call(new JSONObject().put("Tag", 8).put("Func", "subgame").put("Form", form).toString());
        // A failed download answers with code 0 and the same tag and name.
        assertEquals("poker", awaitReply(0, 8));
    }

    @Test
    public void resourceSizeIsTheLengthOrMinusOne() throws Exception {
        CocosAdapter.getResourceSize(url + "/slots.zip");
        // The size comes back as a script call with the length first and the quoted URL second,
        // and -1 is sent when the server answers 404.
        awaitLine("getResourseSize(" + zip.length + "," + JSONObject.quote(url + "/slots.zip") + ");");
        CocosAdapter.getResourceSize(url + "/missing.zip");
        awaitLine("getResourseSize(-1," + JSONObject.quote(url + "/missing.zip") + ");");
    }
}
