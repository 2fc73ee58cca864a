/*
 * Packs a file or directory tree into a zip archive and extracts archives into a target directory.
 * Extraction passes each entry name through entryFile, which rejects any entry path that resolves
 * outside the target.
 */
package miriren.groups.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
	private static final String TAG = ZipUtil.class.getSimpleName();

	public void zip(String zipFileName, String inputFile) throws Exception {
		zip(zipFileName, new File(inputFile));
	}

	/**
	 * Entry names start from backup.xml, so a single input file becomes one entry with that name.
	 * The stream is closed in finally even when zipping throws.
	 */
	private void zip(String zipFileName, File inputFile) throws Exception {
		ZipOutputStream out = null;
		try {
			out = new ZipOutputStream(new FileOutputStream(zipFileName));
			zip(out, inputFile,"backup.xml");
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.closeStream(out);
		}
	}

	/**
	 * Recurses into directories, appending each child's name to base. Only files produce entries,
	 * so an empty directory adds nothing. Bytes are copied one at a time.
	 */
	private void zip(ZipOutputStream out, File f, String base) throws Exception {
		if (f.isDirectory()) {
			File[] fl = f.listFiles();
		
			for (int i = 0; i < fl.length; i++) {
				zip(out, fl[i], base  + fl[i].getName());
			}
		} else {
			FileInputStream in = null;
			try {
				out.putNextEntry(new ZipEntry(base));
				in = new FileInputStream(f);
				
				int b;
				while ((b = in.read()) != -1) {
					out.write(b);
				}
			} catch (Exception e) {
				throw e;
			} finally {
				Tools.closeStream(in);
			}
			

		}
	}
	
	/**
	 * Canonicalizes both paths and accepts name only if it resolves to the target or below it. For
	 * base /data/out, ../x resolves to /data/x and throws IOException. The separator added to
	 * prefix stops /data/outside from passing as a child of /data/out.
	 */
	private static File entryFile(String outputDirectory, String name) throws IOException {
		String basePath = new File(outputDirectory + File.separator).getCanonicalPath();
		File f = new File(outputDirectory + File.separator + name);
		String path = f.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!path.equals(basePath) && !path.startsWith(prefix)) {
			throw new IOException("Entry is outside of the target directory: " + name);
		}
		return f;
	}

	public void unzipStatic(String zipFileName, String outputDirectory)
	throws Exception {
		ZipInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new ZipInputStream(new FileInputStream(zipFileName));
			ZipEntry z;

			while ((z = in.getNextEntry()) != null) {

				// Unlike unzip, exceptions are printed instead of thrown, so the caller is not
				// told of a failure, and files written before the failing entry remain.
				if (z.isDirectory()) {
					String name = z.getName();
					// Directory entry names end with a slash, which is dropped here before
					// resolving the path.
					name = name.substring(0, name.length() - 1);
					File f = entryFile(outputDirectory, name);
					f.mkdirs();
				} else {
					File f = entryFile(outputDirectory, z.getName());
					f.getParentFile().mkdirs();
					out = new FileOutputStream(f);
					int b;
					while ((b = in.read()) != -1)
						out.write(b);
					Tools.closeStream(out);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Tools.closeStream(out);
			Tools.closeStream(in);
		}
	}
	
	public void unzip(String zipFileName, String outputDirectory)
	throws Exception {
		ZipInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new ZipInputStream(new FileInputStream(zipFileName));
			ZipEntry z;

			while ((z = in.getNextEntry()) != null) {

				if (z.isDirectory()) {
					String name = z.getName();
					name = name.substring(0, name.length() - 1);
					File f = entryFile(outputDirectory, name);
					f.mkdirs();
				} else {
					File f = entryFile(outputDirectory, z.getName());
					f.getParentFile().mkdirs();
					f.createNewFile();
					out = new FileOutputStream(f);
					int b;
					while ((b = in.read()) != -1)
						out.write(b);
					Tools.closeStream(out);
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.closeStream(out);
			Tools.closeStream(in);
		}
	}
}
