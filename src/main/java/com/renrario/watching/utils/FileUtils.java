/*
 * Static file helpers that size folders, delete trees, create directories, read a raw resource and
 * an asset as text, and extract a zip stream into a folder. Extraction skips entries whose
 * canonical path leaves the target. It also skips files whose modification time already equals the
 * entry's time, so running it again on the same archive rewrites only the files that changed.
 */
package com.renrario.watching.utils;

import android.content.Context;

import com.renrario.watching.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class FileUtils {

    /**
     * Sums file lengths recursively; a missing folder, an empty one or a plain file all give 0,
     * because listFiles returns null or empty for them.
     */
    public static long getFolderSize(File folder) {
        long size = 0;
        if (folder.exists()) {
            File[] filelist = folder.listFiles();
            if (null == filelist || filelist.length == 0) {
                return 0;
            }
            for (File file : filelist) {
                if (file.isDirectory()) {
                    size += getFolderSize(file);
                } else {
                    size += file.length();
                }
            }
        }
        return size;
    }

    /**
     * Children are deleted before their directory, so the directory is empty when its own delete
     * runs.
     */
    public static void deleteRecursively(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteRecursively(files[i].getAbsolutePath());
                }
            }
            file.delete();
        }
    }

    public static File ensureDirectory(String folderPath) {
        File folderFile = new File(folderPath);
        if (!folderFile.exists()) {
            // mkdirs also creates missing parents; its result is ignored, and the File is returned
            // either way.
            folderFile.mkdirs();
        }
        return folderFile;
    }

    public static String readRawNewsDetail(Context context) {
        String result = "";
        try {
            InputStream in = context.getResources().openRawResource(
                    R.raw.news_detail);
            // The buffer is sized from available() and filled by a single read; on any exception
            // the result stays "".
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            in.close();
            result = new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Line breaks are dropped when lines are joined; on failure the result is "".
     */
    public static String readAssetText(Context context, String txtPath) {
        String result = "";
        try {
            InputStream is = context.getResources().getAssets()
                    .open(txtPath);
            BufferedReader buf = new BufferedReader(new InputStreamReader(is));
            String line = buf.readLine();
            while (line != null) {
                result += line;
                line = buf.readLine();
            }
            buf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean unzipTo(InputStream stream, String target) {
        ZipInputStream inZip = null;
        FileOutputStream out = null;
        try {
            File wwwPath = ensureDirectory(target);
            inZip = new ZipInputStream(stream);
            ZipEntry zipEntry;
            String szName = "";

            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();

                if (zipEntry.isDirectory()) {
                    // strip the trailing separator from the folder name
                    szName = szName.substring(0, szName.length() - 1);
                    String dirPath = wwwPath.getPath() + File.separator + szName;
                    // The path is compared after canonicalizing, so an entry name such as "../x"
                    // that resolves outside the target is skipped.
                    if (!isInsideFolder(wwwPath, new File(dirPath))) {
                        continue;
                    }
                    ensureDirectory(dirPath);
                } else {
                    String filePath = wwwPath.getPath() + File.separator
                            + zipEntry.getName();
                    if (!isInsideFolder(wwwPath, new File(filePath))) {
                        continue;
                    }
                    // Parent folders are created here, because directory entries may be missing or
                    // may come after their files.
                    ensureDirectory(new File(filePath).getParent());
                    File file = createFileIfAbsent(filePath);
                    // only rewrite files whose modification time differs from the entry
                    if (file.lastModified() != zipEntry.getTime()) {
                        out = new FileOutputStream(file);
                        byte[] buffer = new byte[1024];
                        int len;

                        // read returns -1 at the end of the current entry, not of the whole
                        // archive.
                        while ((len = inZip.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            out.flush();
                        }
                        out.close();

                        // Storing the entry's time makes the time check on the next run skip this
                        // unchanged file.
                        file.setLastModified(zipEntry.getTime());
                    }
                }
            }
            inZip.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (inZip != null) {
                    inZip.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The trailing separator keeps a sibling such as "/data/www2" from counting as inside
        // "/data/www".
        String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
        return filePath.equals(folderPath) || filePath.startsWith(prefix);
    }

    private static File createFileIfAbsent(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                // A failed create is only printed, and the File is still returned.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }
}
