/*
 * Archives and extracts files with java.util.zip, and finds files by extension below a directory.
 * zipFiles writes each file flat under its bare name with its modification time. unzipFiles
 * restores entries below an output directory, rejects any that resolve outside it, and puts the
 * stored times back on the extracted files. collectFiles walks directories recursively for the two
 * listing methods, and ensureDirectory backs the backup and cache directory getters.
 */
package app.util;

import au.com.alrirex.BaseApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileUtil {

	/**
	 * Errors are not thrown: any exception is printed and the method returns. Deletion runs only
	 * after zip.close(), so a failed archive deletes no source files. Entries use f.getName()
	 * alone, so two files with the same name in different folders make putNextEntry throw a
	 * duplicate-entry ZipException, which ends the archive at that point.
	 */
	public static void zipFiles(File[] files, String zipPath, String zipName, boolean deleteFile) {
		if (files == null || files.length == 0) {
			LogUtil.logDebug("FileUtil", "no files to archive");
			return;
		}
		// make folder
		File zipDir = new File(zipPath);
		if (!zipDir.exists()) zipDir.mkdirs();
		// zip file
		File zipFile = new File(zipDir, zipName);

		ZipOutputStream zip = null;
		InputStream istr = null;
		List<File> archived = new ArrayList<File>();
		try {
			zip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
			byte data[] = new byte[1024];
			for (File f : files) {
				if (!f.exists()) {
					LogUtil.logDebug("FileUtil", "target file not exist : " + f.getName());
					continue;
				}
				ZipEntry entry = new ZipEntry(f.getName());
				// keep the original modification time
				entry.setTime(f.lastModified());
				zip.putNextEntry(entry);
				LogUtil.logDebugFormat("FileUtil", "archiving,,, %s lastModified %d ", f.getName(), entry.getTime());
				istr = new BufferedInputStream(new FileInputStream(f));
				int count;
				while ((count = istr.read(data)) != -1) {
					zip.write(data, 0, count);
				}
				istr.close();
				istr = null;
				// delete archived file
				if (deleteFile) {
					// Each source is deleted only after the whole archive is written and closed.
					archived.add(f);
				}
			}
			zip.close();
			// Nulling the stream after close keeps the finally block from closing it a second
			// time.
			zip = null;
			for (File a : archived) {
				a.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(istr);
			closeQuietly(zip);
		}
	}

	public static void unzipFiles(File zipFile, File outPath, boolean clearExistingFile) throws IOException {
		if(zipFile == null) return;

		if(!zipFile.exists()) {
			LogUtil.logDebugFormat("FileUtil", "zip file not found : %s", zipFile.getPath());
			return;
		}
		// clear 目標
		if (clearExistingFile) {
			// Clearing happens after the zip is checked for existence, so a missing zip leaves
			// outPath untouched; listFiles() returns null if outPath is not a directory.
			File[] existingFiles = outPath.listFiles();
			if (existingFiles != null) {
				// Only direct children are removed. File.delete fails on a non-empty subdirectory,
				// which is then left in place.
				for (File f : existingFiles) {
					LogUtil.logDebug("FileUtil", "deleting existing file :" + f.getName());
					f.delete();
				}
			}
		}
		FileInputStream fis = new FileInputStream(zipFile);
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
		FileOutputStream fos = null;
		try {
		ZipEntry entry;
		while ((entry = zis.getNextEntry()) != null) {
			File f = new File(outPath, entry.getName());
			LogUtil.logDebugFormat("FileUtil",  "extracting : %s", f.getPath());
			// guard against zip slip: the entry must resolve inside the output dir
			String canonicalPath = f.getCanonicalPath();
			String outCanonicalPath = outPath.getCanonicalPath();
			// The trailing separator stops a sibling such as /data/out2 from passing as a child of
			// /data/out.
			String outPrefix = outCanonicalPath.endsWith(File.separator) ? outCanonicalPath : outCanonicalPath + File.separator;
			if (!canonicalPath.equals(outCanonicalPath) && !canonicalPath.startsWith(outPrefix)) {
				LogUtil.logDebugFormat("FileUtil",  "possible security breach %s : %s",canonicalPath, outPath.getCanonicalPath());
				// One escaping entry aborts extraction, leaving already extracted files in place.
				throw new IllegalStateException("Zip entry is writing outside dest dir");
			}

			if (entry.isDirectory()) {
				f.mkdirs();
			} else {
				byte data[] = new byte[BUFFER_SIZE];
				// make sure folder exists
				f.getParentFile().mkdirs();
				fos = new FileOutputStream(f);
				BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER_SIZE);
				int count;
				while ((count = zis.read(data, 0, BUFFER_SIZE)) != -1) {
					dest.write(data, 0, count);
				}
				dest.flush();
				dest.close();
				fos.close();
				fos = null;
				// restore the modification time stored in the archive
				f.setLastModified(entry.getTime());
				LogUtil.logDebugFormat("FileUtil", "setting lastModified for %s to : %d", f.getName(), f.lastModified());
			}
		}
		zis.close();
		fis.close();
		} finally {
			closeQuietly(fos);
			closeQuietly(zis);
			closeQuietly(fis);
		}
	}

	/**
	 * Closes c unless it is null and drops any IOException, so cleanup in a finally block does not
	 * replace an exception already being thrown.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}

	private static final int BUFFER_SIZE = 1024;

	/**
	 * Only the last path level is created, with mkdir. The File is returned whether or not it now
	 * exists, and a null path gives null.
	 */
	private static File ensureDirectory(String path) {
		if(path == null) return null;

		File dir = new File(path);
		if (!dir.exists())
			dir.mkdir();
		return dir;
	}

	public static List<String> listFileNamesByExtension(File dir, String ext) {
		List<String> fileNames = new ArrayList<String>();
		collectFiles(dir, null, fileNames, ext, null);
		LogUtil.logDebug("FileUtil", fileNames.size() + " files found for dir : " + dir.getPath() + " ext : " + ext);
		return fileNames;
	}

	public static List<File> listFilesByExtension(File dir, String ext) {
		List<File> files = new ArrayList<File>();
		collectFiles(dir, files, null, ext, null);
		LogUtil.logDebug("FileUtil", files.size() + " files found for dir : " + dir.getPath() + " ext : " + ext);
		return files;
	}

	/**
	 * Walks the tree depth-first. The filter accepts every directory so recursion can reach nested
	 * files. A file passes only when its name ends with ext and, if fileNameStartsWith is
	 * non-empty, also starts with it. Either output list may be null. The match is a plain suffix
	 * test, so ext "csv" also accepts "datacsv".
	 */
	private static void collectFiles(File dir, List<File> fileList, List<String> fileNameList, final String ext,
			final String fileNameStartsWith) {
		File[] sublist = dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				if (new File(dir, name).isDirectory())
					return true;
				if (FormatUtil.isEmpty(fileNameStartsWith) && name.endsWith(ext))
					return true;
				if (!FormatUtil.isEmpty(fileNameStartsWith) && name.endsWith(ext) && name.startsWith(fileNameStartsWith))
					return true;
				return false;
			}
		});
		// listFiles returns null when dir is not a readable directory, and then nothing is added.
		if (sublist != null) {
			for (File file : sublist) {
				if (file.isFile()) {
					if(fileList != null)
						fileList.add(file);
					if(fileNameList != null)
						fileNameList.add(file.getName());
				} else {
					collectFiles(file, fileList, fileNameList, ext, fileNameStartsWith);
				}
			}
		}
	}

    /**
     * Returns null when BaseApplication.backupPath is null.
     */
    public static File getBackupDir() {
        return ensureDirectory(BaseApplication.backupPath);
    }


    public static File getCacheDir() {
    	return ensureDirectory(BaseApplication.exportPath);
	}
}
