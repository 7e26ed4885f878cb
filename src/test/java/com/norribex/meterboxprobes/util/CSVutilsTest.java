/*
 * Writes a CSV through CSVutils into the public Documents folder and reads it back. Names must
 * come first, then units, then one line per row map. Every line is ordered by the keys of the
 * names map rather than by each row's own key order. A value containing a comma or a quote must be
 * wrapped in quotes with inner quotes doubled, and a key missing from a row gives an empty field.
 */
package com.norribex.meterboxprobes.util;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CSVutilsTest {

    @Test
    public void writesTitlesAndRowsInTitleColumnOrder() throws Exception {
        LinkedHashMap<String, String> names = map("1", "Device Name", "2", "R1600-0042", "3", "R1620, 7");
        LinkedHashMap<String, String> units = map("1", "DateTime", "2", "m/s", "3", "say \"hi\"");
        List<LinkedHashMap<String, String>> rows = new ArrayList<>();
        // No key 3 here, so the line ends in an empty field: "...,1.5,".
        rows.add(map("1", "2024-05-01 10:00:00", "2", "1.5"));
        // Keys are put in the order 3, 1, 2. The expected line puts them back as 1, 2, 3,
        // following the names map.
        rows.add(map("3", "21.0", "1", "2024-05-01 10:00:01", "2", "1.6"));

        String path = new CSVutils(RuntimeEnvironment.getApplication())
                .createCSVFile(rows, names, units, "Probes/historyexcel", "20240501100002");

        // The expected path is the folder argument plus the file name with .csv, under the public
        // Documents directory.
        File expected = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "Probes/historyexcel/20240501100002.csv");
        assertEquals(expected.getAbsolutePath(), path);
        assertEquals(Arrays.asList(
                "Device Name,R1600-0042,\"R1620, 7\"",
                "DateTime,m/s,\"say \"\"hi\"\"\"",
                "2024-05-01 10:00:00,1.5,",
                "2024-05-01 10:00:01,1.6,21.0"), Files.readAllLines(expected.toPath(), StandardCharsets.UTF_8));
    }

    private static LinkedHashMap<String, String> map(String... keyValues) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // Arguments alternate key and value. An odd count would throw at keyValues[i + 1].
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}
