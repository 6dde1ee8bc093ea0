package com.melbevio.akhbar360.util;

import com.melbevio.akhbar360.NewsApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps serialized lists in the app's files. Expiring lists live in their own folder and start
 * with the time they expire at; an expired list reads as null until cleanCache deletes it.
 */
public class FileUtil {
    private static final String EXPIRING_FOLDER = "expiring";

    private static File getFile(String fileName, boolean expiring) {
        File folder = NewsApp.getNewsApp().getFilesDir();
        if (expiring) {
            folder = new File(folder, EXPIRING_FOLDER);
            folder.mkdirs();
        }
        return new File(folder, fileName);
    }

    public static boolean saveListToFile(String fileName, List<?> list) {
        return saveListToFile(fileName, list, false, 0);
    }

    public static boolean saveListToFile(String fileName, List<?> list, boolean expiring, int seconds) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile(fileName, expiring)))) {
            if (expiring) {
                out.writeLong(System.currentTimeMillis() + seconds * 1000L);
            }
            out.writeObject(new ArrayList<>(list));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static List<?> loadSavedList(String fileName) {
        return loadSavedList(fileName, false);
    }

    /**
     * Null when the file is missing, unreadable or expired.
     */
    public static List<?> loadSavedList(String fileName, boolean expiring) {
        File file = getFile(fileName, expiring);
        if (!file.exists()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            if (expiring && in.readLong() < System.currentTimeMillis()) return null;
            return (List<?>) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes every expiring list whose time has passed, and any that cannot be read.
     */
    public static void cleanCache() {
        File[] files = new File(NewsApp.getNewsApp().getFilesDir(), EXPIRING_FOLDER).listFiles();
        if (files == null) return;
        for (File file : files) {
            boolean expired = true;
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                expired = in.readLong() < System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (expired) file.delete();
        }
    }
}
