// Stand-in for com.haibo.file.FileDealUtil from the maker's haiboutil.jar (not published): edits key=value lines of a file
// through a temporary copy (modify, close writes the copy, renameTo puts it in place).
package com.haibo.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class FileDealUtil {
    private final File file;
    private final File temp;
    private final List<String> lines = new ArrayList<String>();

    public FileDealUtil(String name, int mode) throws IOException {
        file = new File(name);
        temp = new File(name + ".tmp");
        if (file.exists())
            lines.addAll(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
    }

    public void modify(String key, String value) throws IOException {
        for (int i = 0; i < lines.size(); i++) {
            String l = lines.get(i);
            int eq = l.indexOf('=');
            if (eq > 0 && l.substring(0, eq).trim().equals(key)) {
                lines.set(i, key + "=" + value);
                return;
            }
        }
        lines.add(key + "=" + value);
    }

    public void close() {
        try {
            Files.write(temp.toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            temp.delete();
        }
    }

    public void renameTo() {
        if (temp.exists()) {
            file.delete();
            temp.renameTo(file);
        }
    }
}
