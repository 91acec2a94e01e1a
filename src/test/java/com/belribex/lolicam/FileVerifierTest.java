/*
 * Checks FileVerifier's hash rules on small UTF-8 files written into a JUnit temporary folder.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The MD5 check that a downloaded text style's files pass before they are used. */
public class FileVerifierTest {
    /**
     * TemporaryFolder gives each test a fresh directory and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private File write(String name, String text) throws Exception {
        File file = new File(dir.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    @Test
    public void fileWithTheExpectedMd5IsValid() throws Exception {
        write("style.json", "abc");
        assertTrue(FileVerifier.isFileValid(dir.getRoot().getPath(), "style.json",
                "900150983cd24fb0d6963f7d28e17f72"));
    }

    @Test
    public void fileWithAnotherMd5IsRefusedAndDeleted() throws Exception {
        // The expected hash is the one the valid case accepts for "abc". One changed byte must
        // fail, and the failing file is also deleted.
        File file = write("font.ttf", "abd");
        assertFalse(FileVerifier.isFileValid(dir.getRoot().getPath(), "font.ttf",
                "900150983cd24fb0d6963f7d28e17f72"));
        assertFalse(file.exists());
    }

    @Test
    public void missingFileIsInvalidUnlessNoHashIsExpected() {
        // A missing file fails when a hash is expected, but checkFileHash accepts it when no hash
        // is expected.
        assertFalse(FileVerifier.isFileValid(dir.getRoot().getPath(), "none", "900150983cd24fb0d6963f7d28e17f72"));
        assertTrue(FileVerifier.checkFileHash(dir.getRoot().getPath(), "none", ""));
    }
}
