package com.ralvetec.hotdog.utils;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件操作工具类
 */

public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Returns false for null or empty data or an empty path. Missing parent directories are
     * created, and an existing file is overwritten, not appended.
     */
    public static boolean saveByte(byte[] data, String filePath) {
        if (data == null || data.length < 1 || TextUtils.isEmpty(filePath)) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            fos.write(data);
            fos.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on both success and failure. Close errors are only logged.
            IOUtils.silentCloseCloseable(fos);
        }

        return false;
    }

    /**
     * Copies until end of stream, then flushes. Neither stream is closed here, so the caller owns
     * both. An IOException returns false, possibly after a partial write.
     */
    public static boolean copy(InputStream in, OutputStream out) {
        if (in == null || out == null) {
            return false;
        }
        byte[] buff = new byte[2048];
        int n;
        try {
            while ((n = in.read(buff)) != -1) {
                out.write(buff, 0, n);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Extracts every entry under descDir. Any error, including an entry resolving outside it,
     * returns false and leaves files already written in place.
     */
    public static boolean unZipFile(String zipFile, String descDir) {
        boolean flag = false;

        // Entry names are appended directly, so without the slash "out" plus "a.txt" would become
        // "outa.txt".
        if (!descDir.endsWith("/")) {
            descDir += "/";
        }
        byte[] buff = new byte[4096];

        try (ZipInputStream zin = new ZipInputStream(
                    new BufferedInputStream(new FileInputStream(zipFile)))) {
            ZipEntry entry = null;

            while ((entry = zin.getNextEntry()) != null) {
                File tempFile = new File(descDir + entry.getName());
                // Names such as "../x" resolve outside descDir and abort the whole extraction.
                if (!isInsideDir(tempFile, descDir)) {
                    throw new IOException("Entry is outside of the target dir: " + entry.getName());
                }
                if (!entry.isDirectory()) {
                    File dirFile = tempFile.getParentFile();
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }
                    try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                        int len = -1;
                        // Reading stops at the end of the current entry, not the end of the archive.
                        while ((len = zin.read(buff)) > 0) {
                            fos.write(buff, 0, len);
                        }
                    }
                } else {
                    tempFile.mkdirs();
                }

                zin.closeEntry();
            }

            flag = true;
        } catch (Throwable ex) {
            ex.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Compares canonical paths, so ".." and links are resolved first. The separator is appended so
     * that "/data/app2" does not count as inside "/data/app".
     */
    private static boolean isInsideDir(File file, String dir) throws IOException {
        String base = new File(dir).getCanonicalPath();
        String target = file.getCanonicalPath();
        if (target.equals(base)) {
            return true;
        }
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return target.startsWith(base);
    }

    /**
     * 删除文件夹
     *
     * @param dir 文件夹路径
     * @return 删除是否成功
     * @throws Exception
     */
    public static boolean delDir(File dir) throws Exception {
        // A null or missing dir counts as success. A plain file is deleted directly.
        if (null == dir || !dir.exists()) {
            return true;
        }

        if (dir.isFile()) {
            return delFile(dir);
        }

        File[] files = dir.listFiles();
        // An empty directory is deleted at once.
        if (null == files || 0 == files.length) {
            return delFile(dir);
        }

        boolean isDel = true;
        for (File file : files) {
            if (file.isFile()) {
                isDel = delFile(file);
            } else if (file.isDirectory()) {
                // 中间删除失败也继续删除其余文件，isDel 只保留最后一次的结果
                isDel = delDir(file);
            }
        }
        // File.delete fails on a non-empty directory, so the directory is only tried when isDel is
        // true.
        if (isDel) {
            isDel = delFile(dir);
        }
        return isDel;
    }

    /**
     * Deletes every direct child whose name is not in excepts. Names are matched exactly and only
     * at the top level. The delete results are ignored.
     */
    public static void delDirExcept(String dir, final List<String> excepts) throws Exception {
        File base = new File(dir);
        if (base.isFile()) {
            throw new IllegalArgumentException("dir: " + dir + " expect a directory!");
        }
        if (!base.exists()) {
            throw new IllegalArgumentException("dir: " + dir + " not found");
        }
        File[] files = base.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return !excepts.contains(name);
            }
        });
        for (File file : files) {
            delDir(file);
        }
    }

    /**
     * 删除文件
     *
     * @param filePath 文件路径
     * @return 删除是否成功
     */
    public static boolean delFile(String filePath) {
        // A null or empty path returns false.
        if (!TextUtils.isEmpty(filePath)) {
            return delFile(new File(filePath));
        }
        return false;
    }

    /**
     * 删除文件
     *
     * @param file 文件指针
     * @return 删除是否成功
     */
    public static boolean delFile(File file) {
        // A missing file returns false, unlike delDir, which treats it as success.
        if (null != file && file.exists()) {
            return file.delete();
        }

        return false;
    }

    /**
     * 如果文件或者目录不存在,则创建,否则直接返回成功
     *
     * @param path 绝对路径
     * @return true:文件或者路径已存在或创建成功 false:创建失败
     */
    public static boolean createFileIfNeed(String path) {
        // An existing path, including a directory, returns true at once. Otherwise missing parents
        // are created first. createNewFile returns false if the file appeared meanwhile.
        File file = new File(path);
        if (file.exists()) {
            if (file.getParentFile().exists()) {
                return true;
            }
        }

        if (file.getParentFile().exists() || file.getParentFile().mkdirs()) {
            try {
                return file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 如果文件或者目录不存在,则创建,否则直接返回成功
     *
     * @param path 绝对路径
     * @return true:文件或者路径已存在或创建成功 false:创建失败
     */
    public static boolean createPathIfNeed(String path) {
        // Also returns true when the path exists as a regular file, since only exists() is
        // checked.
        File file = new File(path);
        return file.exists() || file.mkdirs();
    }

    /**
     * 检查路径是否存在且为文件
     *
     * @param pathName 文件路径
     * @return boolean 是否为已存在的文件
     */
    public static boolean isFile(String pathName) {
        // A null, empty or whitespace-only path returns false.
        if (null == pathName || "".equals(pathName.trim()))
            return false;
        File file = new File(pathName);
        return file.exists() && file.isFile();
    }

    /**
     * 检查指定文件是否存在且为文件
     *
     * @param file 要判断的文件
     * @return
     */
    public static boolean isFile(File file) {
        boolean isFile = false;

        if (null != file && file.exists()) {
            isFile = file.isFile();
        }
        return isFile;
    }

    /**
     * 将文件转换成byte数组
     *
     * @param filePath 文件路径
     * @return
     */

    public static byte[] file2Bytes(String filePath) {
        // Returns null for a path that is not an existing file, or on any read error. The whole
        // file is held in memory.
        if (!isFile(filePath)) {
            return null;
        }

        try (FileInputStream fileInput = new FileInputStream(new File(filePath))) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
            byte[] buffer = new byte[1024];
            int numRead = 0;
            while ((numRead = fileInput.read(buffer)) != -1) {
                bos.write(buffer, 0, numRead);
            }
            bos.close();

            return bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取文件MD5编码
     *
     * @param file 文件
     * @return
     */
    public static String getFileMD5(File file) {
        // The file must be non-null. Returns null for non-files or read errors, otherwise 32
        // lowercase hex characters.
        if (!file.isFile()) {
            return null;
        }

        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;

        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);

            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtils.silentCloseCloseable(in);
        }

        return bytesToHexString(digest.digest());
    }

    /**
     * Null or empty input gives null, not an empty string. Each byte becomes two lowercase hex
     * digits.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // The mask maps signed bytes to 0..255, so -1 becomes "ff", not "ffffffff".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Pads single digits, for example 0x0A becomes "0a".
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
}
