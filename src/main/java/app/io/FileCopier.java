package app.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopier {

    public static void copyFile(File src, File dest) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    public static void copyDirectory(File srcDir, File destDir, boolean preserveFileDate) throws IOException {
        destDir.mkdirs();
        File[] files = srcDir.listFiles();
        if (files == null) throw new IOException("Unable to list " + srcDir);
        for (File src : files) {
            File dest = new File(destDir, src.getName());
            if (src.isDirectory()) {
                copyDirectory(src, dest, preserveFileDate);
            } else {
                copyFile(src, dest);
            }
            if (preserveFileDate) dest.setLastModified(src.lastModified());
        }
    }

    /**
     * Deletes everything inside the directory and keeps the directory itself.
     */
    public static void clearDirectory(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteRecursively(f);
            }
        }
    }

    /**
     * Deletes a file, or a directory with everything in it; a missing file is not an error.
     */
    public static void deleteRecursively(File file) throws IOException {
        clearDirectory(file);
        if (file.exists() && !file.delete()) throw new IOException("Unable to delete " + file);
    }

    public static String readText(File file, String charset) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString(charset);
        }
    }

    public static void writeStringToFile(File file, String data, String charset) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data.getBytes(charset));
        }
    }
}
