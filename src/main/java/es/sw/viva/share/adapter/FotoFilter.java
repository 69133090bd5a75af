/*
 * Matches files by extension, comparing the lowercased name with a lowercased suffix:
 * FotoFilter("JPG") accepts "a.jpg" and "B.JpG" but not a bare "jpg" with no dot.
 */
package es.sw.viva.share.adapter;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the files whose name ends in "." plus the given extension, in any case.
 */
public class FotoFilter implements FilenameFilter {

	private String extension;

	public FotoFilter(String extension) {
		this.extension = "." + extension.toLowerCase();
	}

	@Override
	public boolean accept(File dir, String name) {
		return name.toLowerCase().endsWith(extension);
	}
}
