package com.norribex.meterboxprobes.util;

import android.content.Context;
import android.os.Environment;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Writes readings as CSV under the public Documents folder: two title rows, then one line per row,
 * columns in the key order of the first title.
 */
public class CSVutils {
    private final Context context;

    public CSVutils(Context context) {
        this.context = context;
    }

    // Returns the file's absolute path, or null when it could not be written.
    public String createCSVFile(List<? extends Map<String, String>> rows, Map<String, String> firstTitle,
                                Map<String, String> secondTitle, String relFolder, String fileName) {
        String path = BitmapUtil.getRealFilePath(context, relFolder, fileName + ".csv", Environment.DIRECTORY_DOCUMENTS);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8)) {
            writeLine(writer, firstTitle, firstTitle);
            writeLine(writer, firstTitle, secondTitle);
            for (Map<String, String> row : rows) {
                writeLine(writer, firstTitle, row);
            }
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void writeLine(Writer writer, Map<String, String> columns, Map<String, String> row) throws Exception {
        StringBuilder line = new StringBuilder();
        for (String key : columns.keySet()) {
            if (line.length() > 0) {
                line.append(',');
            }
            String cell = row.get(key) == null ? "" : row.get(key);
            if (cell.contains(",") || cell.contains("\"") || cell.contains("\n")) {
                cell = "\"" + cell.replace("\"", "\"\"") + "\"";
            }
            line.append(cell);
        }
        writer.write(line.append("\r\n").toString());
    }
}
