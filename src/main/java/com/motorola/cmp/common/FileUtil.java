package com.motorola.cmp.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtil {
	
	public static final String OLYMPUS_EXTERNAL_MOUNT_POINT = "/mnt/sdcard-ext";
	
	/**
	 * Create a directory and all sub-directories as needed.
	 * @param path
	 * @throws IOException if the directory cannot be created
	 */
	public static void createPath(String path) throws IOException {
	    File dir = new File(path);
	    // An existing path returns without error, even when it is a regular file.
	    if (!dir.exists()) {
	        if (!dir.mkdirs())
	        	throw new IOException("Unable to create directory " + path);
	    }
	}

	/**
	 * Check to see if a path exists and is readable by the current process
	 * @param path
	 * @return true iff it exists and can be read, false otherwise
	 */
	public static boolean fileExistsAndCanRead(String path) {
		boolean result = false;
		try {
			File f = new File(path);
			// Any exception, including a null path, yields false.
			result = f.exists() && f.canRead();
		} catch (Exception ex) {}
		return result;
	}
	
    /**
     * Return the entire contents of a file in one byte[]
     * @param file
     * @return the file contents, or null if the file is missing or cannot be read
     */
    public static byte[] slurp(final File file) {
    	byte[] buffer = null;
    	// A missing file returns null without opening a stream.
    	if (file.exists()) {
            FileInputStream in = null;
            try {
            	// A length that overflows int gives a negative size, so the allocation throws and
            	// the method returns null.
            	int fileLen = (int) file.length();
                buffer = new byte[fileLen];
                in = new FileInputStream(file);
                int bufMax = buffer.length;
                
                int nRead;
                int nTotal = 0;                
                // read may return fewer bytes than asked for, so the loop runs until the buffer is
                // full or the stream ends. An empty file skips the loop and returns an empty
                // array.
                while ((nTotal < bufMax) && ((nRead = in.read(buffer, nTotal, (fileLen - nTotal))) >= 0)) {
                	nTotal += nRead;
                }

                // A stream that ends early, for example on a file that shrank, is treated as a
                // failure.
                if (nTotal < fileLen)
                	throw new IOException("Could not completely read file " + file.getName());
	    	} catch (Exception e) {
	    		// Every failure returns null, never a partial buffer.
	    		buffer = null;
			} finally {
			    // Close errors are ignored because the contents have already been read.
			    if (in != null) try { in.close(); } catch (IOException unused) { }
			}
    	}
    	return buffer;
    }
}
