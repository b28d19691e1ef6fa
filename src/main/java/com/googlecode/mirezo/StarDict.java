package com.googlecode.mirezo;

import com.ixverex.powerdictionary.DictionaryInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Reads a StarDict dictionary: path.ifo (its settings), path.idx (the sorted headwords, each with
 * the offset and size of its entry) and path.dict, or path.dict.dz when the definitions are
 * gzip-compressed. The index is read on first use.
 */
public class StarDict {
	public static final int STAR_DICT = 0;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final String path;
	private DictionaryInfo dictInfo;
	private Map<String, String> info;
	private String[] words;
	private long[] offsets;
	private int[] sizes;
	private byte[] unzipped;

	public StarDict(int type, String path) {
		this.path = path;
	}

	public void setDictInfo(DictionaryInfo dictInfo) {
		this.dictInfo = dictInfo;
	}

	public DictionaryInfo getDictInfo() {
		return dictInfo;
	}

	/**
	 * Up to n headwords, from the first one at or after text in the index order.
	 */
	public List<StarDictWord> getWords(String text, int n) {
		List<StarDictWord> result = new ArrayList<StarDictWord>();
		if (!load()) {
			return result;
		}
		for (int i = lowerBound(text); i < words.length && result.size() < n; i++) {
			result.add(word(i));
		}
		return result;
	}

	/**
	 * The exact headword, or else the nearest one after it (the last one for a text past the end).
	 * Null for an empty or unreadable dictionary.
	 */
	public StarDictWord getWord(String text) {
		if (!load() || words.length == 0) {
			return null;
		}
		int first = lowerBound(text);
		for (int i = first; i < words.length && compare(words[i], text) == 0; i++) {
			if (words[i].equals(text)) {
				return word(i);
			}
		}
		return word(Math.min(first, words.length - 1));
	}

	public String getExplanation(Location l) {
		try {
			byte[] data = new byte[l.size];
			File dict = new File(path + ".dict");
			if (dict.exists()) {
				RandomAccessFile file = new RandomAccessFile(dict, "r");
				try {
					file.seek(l.offset);
					file.readFully(data);
				} finally {
					file.close();
				}
			} else {
				if (unzipped == null) {
					unzipped = readAll(new GZIPInputStream(new FileInputStream(path + ".dict.dz")));
				}
				System.arraycopy(unzipped, (int) l.offset, data, 0, l.size);
			}
			return fields(data);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * With sametypesequence the entry holds its fields without type marks, the last one running to
	 * the end; without it each field starts with its type. Lower-case types are text ending in a
	 * NUL, upper-case ones (pictures, sounds) start with their size and are left out.
	 */
	private String fields(byte[] data) {
		String types = info.get("sametypesequence");
		StringBuilder text = new StringBuilder();
		int pos = 0;
		for (int f = 0; pos < data.length && (types == null || f < types.length()); f++) {
			char type = types == null ? (char) data[pos++] : types.charAt(f);
			boolean last = types != null && f == types.length() - 1;
			if (Character.isUpperCase(type)) {
				int size = last ? data.length - pos : ((data[pos] & 0xff) << 24 | (data[pos + 1] & 0xff) << 16
						| (data[pos + 2] & 0xff) << 8 | (data[pos + 3] & 0xff)) + 4;
				pos += size;
				continue;
			}
			int end = pos;
			while (end < data.length && (last || data[end] != 0)) {
				end++;
			}
			if (text.length() > 0) {
				text.append('\n');
			}
			text.append(new String(data, pos, end - pos, UTF8));
			pos = end + 1;
		}
		return text.toString();
	}

	private StarDictWord word(int i) {
		return new StarDictWord(words[i], new Location(offsets[i], sizes[i]));
	}

	/**
	 * StarDict's index order: ASCII letters compared without case, then the exact text.
	 */
	private static int compare(String a, String b) {
		int n = Math.min(a.length(), b.length());
		for (int i = 0; i < n; i++) {
			int c = asciiLower(a.charAt(i)) - asciiLower(b.charAt(i));
			if (c != 0) {
				return c;
			}
		}
		return a.length() - b.length();
	}

	private static char asciiLower(char c) {
		return c >= 'A' && c <= 'Z' ? (char) (c + 32) : c;
	}

	private int lowerBound(String text) {
		int lo = 0, hi = words.length;
		while (lo < hi) {
			int mid = (lo + hi) >>> 1;
			int c = compare(words[mid], text);
			if (c < 0 || (c == 0 && words[mid].compareTo(text) < 0)) {
				lo = mid + 1;
			} else {
				hi = mid;
			}
		}
		// back up over headwords that differ from text only in case
		while (lo > 0 && compare(words[lo - 1], text) == 0) {
			lo--;
		}
		return lo;
	}

	private synchronized boolean load() {
		if (words != null) {
			return true;
		}
		try {
			info = new HashMap<String, String>();
			for (String line : new String(readAll(new FileInputStream(path + ".ifo")), UTF8).split("\n")) {
				int eq = line.indexOf('=');
				if (eq > 0) {
					info.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
			}
			boolean wide = "64".equals(info.get("idxoffsetbits"));
			byte[] idx = readAll(new FileInputStream(path + ".idx"));
			// each entry: the headword ending in a NUL, then its offset (32 or 64 bits) and size
			ByteBuffer entries = ByteBuffer.wrap(idx);
			List<String> w = new ArrayList<String>();
			List<Long> at = new ArrayList<Long>();
			List<Integer> size = new ArrayList<Integer>();
			while (entries.hasRemaining()) {
				int start = entries.position();
				while (entries.get() != 0) {
				}
				w.add(new String(idx, start, entries.position() - 1 - start, UTF8));
				at.add(wide ? entries.getLong() : entries.getInt() & 0xffffffffL);
				size.add(entries.getInt());
			}
			offsets = new long[w.size()];
			sizes = new int[w.size()];
			for (int i = 0; i < offsets.length; i++) {
				offsets[i] = at.get(i);
				sizes[i] = size.get(i);
			}
			words = w.toArray(new String[0]);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
