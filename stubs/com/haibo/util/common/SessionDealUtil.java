// Stand-in for com.haibo.util.common.SessionDealUtil from the maker's haiboutil.jar (not published): keeps a serialized session in a file.
package com.haibo.util.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SessionDealUtil {
    private static final String FILE = "session.ses";

    public static Object read() throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(FILE))) {
            return in.readObject();
        }
    }

    public static void write(String file, Object o) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(o);
        }
    }

    public static void delete() {
        new File(FILE).delete();
    }
}
