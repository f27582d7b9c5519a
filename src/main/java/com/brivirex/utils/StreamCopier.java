package com.brivirex.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies input to outFile until end of stream, creating or truncating the file. Both streams are
 * closed, on failure too, so the caller must not reuse input.
 */
public final class StreamCopier {
	public static void copyStream(InputStream input, File outFile) throws IOException {
		OutputStream output = new FileOutputStream(outFile);
		byte[] buffer = new byte[1024];
		int len = -1;
		try {
			// Stops at -1; read returns 0 only for an empty buffer, which never happens here.
			while ((len = input.read(buffer)) > 0) {				
				output.write(buffer, 0, len);
			}
		} finally {
			input.close();
			output.close();
		}
	}
}
