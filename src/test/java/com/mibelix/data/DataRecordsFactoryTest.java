/*
 * Tests DataRecordsFactory.loadFromFile on small CSV files written into a temporary folder that
 * the logger also uses.
 */
package com.mibelix.data;

import com.mibelix.util.Logger;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class DataRecordsFactoryTest {

    @TempDir
    static Path dir;

    @BeforeAll
    static void logInTheTemporaryFolder() {
        // Set in @BeforeAll so it is in place before the first load can log anything.
        Logger.logPath = dir.toString();
    }

    @Test
    void readsHeadersRecordIdsAndSkipsComments() throws Exception {
        Files.writeString(dir.resolve("data.csv"), "id,a,b,out\n\n# comment\nfirst,1,2,3\nsecond,4,5,6\n");
        // Both flags are true here, and 2 inputs and 1 output are given. The test expects the
        // first line to be read as headers and the first column as a record id, so "second,4,5,6"
        // gives id second, inputs {4, 5} and ideal {6}. The empty line and the # line are not
        // counted.
        InputDataCollection data = DataRecordsFactory.loadFromFile(dir.toString(), "data.csv", 2, 1, true, true);
        assertEquals(2, data.getNofRecords());
        assertEquals("second", data.getInputData().get(1).recordId);
        assertArrayEquals(new double[] {4, 5}, data.getInputData().get(1).inputValues);
        assertArrayEquals(new double[] {6}, data.getInputData().get(1).idealValues);
        assertEquals("out", data.getOutputHeaders().get(0));
    }

    @Test
    void aBadLineDiscardsTheWholeFile() throws Exception {
        Files.writeString(dir.resolve("bad.csv"), "1,2,3\n4,x,6\n");
        // The x on the second line cannot be parsed. The result then holds no records at all, not
        // just the good first line.
        assertEquals(0, DataRecordsFactory.loadFromFile(dir.toString(), "bad.csv", 2, 1, false, false).getNofRecords());
    }
}
