/*
 * Static helpers for the app's music, chord-sheet and photo features, covering network checks,
 * index-file parsing, file caching, image generation and file naming. Index files are read as
 * whole UTF-8 text, split into lines and turned into Song objects by splitting each line on "@@@"
 * at the column positions held in the static index fields. Remote files go through
 * getDownloadFile, getDownloadFileRevisited, getInputStreamRevisited and copyStream into a cache
 * directory chosen by setCacheDir, under names derived from the URL. Downloaded songs are found by
 * rebuilding their path with getSafeFileName and getSafeSongName, so those two methods must
 * produce the same names wherever files are written and checked. Thumbnails and slides are drawn
 * on a Canvas and written as JPEG files that later calls reuse while caching is enabled.
 */
package es.sw.viva.share.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import es.sw.viva.share.R;
import es.sw.viva.share.VivaMusicShareApp;
import es.sw.viva.share.adapter.FotoFilter;
import es.sw.viva.share.bandcamp.bean.Discography;
import es.sw.viva.share.bandcamp.bean.Track;
import es.sw.viva.share.bd.DBAdapter;
import es.sw.viva.share.bean.Foto;
import es.sw.viva.share.bean.ParStreamLength;
import es.sw.viva.share.bean.ParUriLength;
import es.sw.viva.share.bean.Song;
import es.sw.viva.share.service.ConnectionFactory;
import es.sw.viva.share.service.PosSongComparator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;

public class Utilities {

	/**
	 * Cached or downloaded files of this many bytes or fewer are treated as absent or failed.
	 */
	private static final long BUG_MIN_BYTES_SIZE = 10;
	/**
	 * Column positions within one "@@@"-separated index line. ID, POS and TITLE are shared; the
	 * rest depend on the index type, so the PDF positions reuse numbers that MP3 lines give to
	 * other fields.
	 */
	private static int ID = 0;
	private static int POS = 1;
	private static int TITLE = 2;
	private static int SONG_DURATION = 3;
	private static int SONG_MP3_URI = 4;
	private static int SONG_MP3_BYTES_SIZE = 5;
	private static int PDF_URI = 3;
	private static int PDF_BYTES_SIZE = 4;

	/**
	 * Index type keys that rellenarCanciones compares against ignoring case to choose which
	 * columns to read.
	 */
	public static String TYPE_MP3 = "TYPE_MP3";
	public static String TYPE_ACORDES = "TYPE_ACORDES";

	/**
	 * Formatter used by getDateFormated, built once with the device's default locale when the
	 * class loads.
	 */
	static SimpleDateFormat FORMATTER = new SimpleDateFormat(
			"EEE, dd MMM yyyy HH:mm", Locale.getDefault());
	static SimpleDateFormat FORMATTER_es_ES = new SimpleDateFormat(
			"EEE, dd MMM yyyy HH:mm", new Locale("es_ES"));
	static SimpleDateFormat FORMATTER_en = new SimpleDateFormat(
			"EEE, dd MMM yyyy HH:mm", new Locale("en"));

	/**
	 * Looks only at the active network and also counts one that is still connecting, so it can
	 * return true before traffic can flow.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo(); // Get Active Network
															// Interface
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Unlike isOnline, this requires the Wi-Fi interface to be fully connected; connecting does
	 * not count.
	 */
	public static boolean isWifi(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mWifi.isConnected()) {
			return true;
		}

		return false;
	}

	/**
	 * The URL text comes from a string resource. The whole body is read in 1024-char blocks as
	 * UTF-8 and split on "\n", so CRLF content leaves a trailing "\r" on each line.
	 */
	public static String[] readURLFile(Context mContext, int resourceID)
			throws MalformedURLException, IOException,
			UnsupportedEncodingException {
		String contenido = null;
		URL url = new URL(mContext.getResources().getString(resourceID));
		URLConnection ucon = ConnectionFactory.getConnection(url);
		ucon.connect();
		InputStream is = ucon.getInputStream();
		Writer sw = new StringWriter();
		char[] buf = new char[1024];
		Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		try {
			for (int n; (n = reader.read(buf)) != -1;) {
				sw.write(buf, 0, n);
			}
		} finally {
			// Closing the reader also closes the connection's input stream beneath it.
			reader.close();
		}

		contenido = sw.toString();
		return contenido.split("\n");
	}

	/**
	 * The path is plain string concatenation onto the external storage root, so path must start
	 * and end with a separator and indexFileName must be a bare name.
	 */
	public static String[] readSDFile(String path, String indexFileName)
			throws MalformedURLException, IOException,
			UnsupportedEncodingException {
		String contenido;
		File f = new File(Environment.getExternalStorageDirectory() + path
				+ indexFileName);
		InputStream is = new FileInputStream(f);
		Writer sw = new StringWriter();
		char[] buf = new char[1024];
		Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		try {
			for (int n; (n = reader.read(buf)) != -1;) {
				sw.write(buf, 0, n);
			}
		} finally {
			reader.close();
		}
		contenido = sw.toString();
		return contenido.split("\n");
	}

	/**
	 * Changes downloadeableL in place and returns that same list; removeAll matches songs through
	 * Song.equals. If either list is null, the first is returned untouched, which may be null.
	 */
	public static ArrayList<Song> subtraction(ArrayList<Song> downloadeableL,
			ArrayList<Song> offLineL) {

		if (downloadeableL != null && offLineL != null) {
			downloadeableL.removeAll(offLineL);
		}
		return downloadeableL;
	}

	/**
	 * Only the MEDIA_MOUNTED state counts as writeable; read-only and every other state give
	 * false.
	 */
	public static boolean isExternalStorageWriteable() {
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageWriteable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need
			// to know is we can neither read nor write
			mExternalStorageWriteable = false;
		}
		return mExternalStorageWriteable;
	}

	/**
	 * Plain concatenation, so path must already end with a separator.
	 */
	public static String getFileName(String path, String mp3Name) {
		return path + mp3Name;
	}

	/**
	 * Reads the index file from external storage, parses it for the given type and sorts the
	 * result in place with PosSongComparator before returning it.
	 */
	public static ArrayList<Song> getOffLineSongList(String cachePath,
			String indexFileName, String songPath, String type)
			throws MalformedURLException, UnsupportedEncodingException,
			IOException {
		String[] troceado = readSDFile(cachePath, indexFileName);
		ArrayList<Song> rdo = rellenarCanciones(troceado, songPath, type);
		Collections.sort(rdo, new PosSongComparator());
		return rdo;
	}

	private static ArrayList<Song> rellenarCanciones(String[] troceado,
			String path, String type) {
		ArrayList<Song> rdo = new ArrayList<Song>();
		// Index 0 is the header line and is skipped, so a file holding only a header yields an
		// empty list.
		for (int i = 1; i < troceado.length; i++) {// El primero es la cabecera
			Song s = new Song();
			// A line with fewer columns than the chosen type needs throws when a missing index is
			// read, and that aborts the whole parse.
			String[] lineaSong = troceado[i].split("@@@");
			s.setId(Integer.valueOf(lineaSong[ID]).intValue());
			s.setPos(Integer.valueOf(lineaSong[POS]));
			s.setTitle(lineaSong[TITLE]);

			if (type.equalsIgnoreCase(TYPE_MP3)) {
				s.setDuration(lineaSong[SONG_DURATION]);
				String uri = lineaSong[SONG_MP3_URI];
				String mp3Name;
				// Keeps only the text after the last "/", so "a/b/song.mp3" gives "song.mp3"; a
				// bare name is used as it is.
				if (uri.contains("/")) {
					int lastIndex = uri.lastIndexOf("/");
					mp3Name = uri.substring(lastIndex + 1);
				} else {
					mp3Name = uri;
				}
				// With a path, the Uri points at the copy on external storage; without one, the
				// index's own URI is kept.
				if (path != null) {

					s.setUriSong(Uri.parse(Environment
							.getExternalStorageDirectory() + path + mp3Name));
				} else {
					s.setUriSong(Uri.parse(lineaSong[SONG_MP3_URI]));
				}
				s.setMp3Name(mp3Name);
				// The bytes column is last on the line, so any "\r" or "\n" left by the line split
				// is removed before Integer.valueOf, which would otherwise throw.
				s.setMp3ByteSize(Integer.valueOf(lineaSong[SONG_MP3_BYTES_SIZE]
						.replaceAll("(\\r|\\n)", "")));
			}
			// Chord-sheet lines carry no duration, so the URI and size sit one column earlier than
			// on MP3 lines.
			if (type.equalsIgnoreCase(TYPE_ACORDES)) {
				String uri = lineaSong[PDF_URI];
				int lastIndex = uri.lastIndexOf("/");
				String pdfName = uri.substring(lastIndex + 1);
				if (path != null) {
					s.setUriPdf(Uri.parse(Environment
							.getExternalStorageDirectory() + path + pdfName));
				} else {
					s.setUriPdf(Uri.parse(lineaSong[PDF_URI]));
				}
				s.setPdfName(pdfName);
				s.setPdfByteSize(Integer.valueOf(lineaSong[PDF_BYTES_SIZE]
						.replaceAll("(\\r|\\n)", "")));
			}
			rdo.add(s);
		}
		return rdo;
	}

	@Deprecated
	private static URL getUrlStatistics(String uri) {
		URL rdo = null;
		try {
			int lastIndex = uri.lastIndexOf(".") + 1;
			String htmlUrl = uri.substring(0, lastIndex) + "html";
			rdo = new URL(htmlUrl);
		} catch (MalformedURLException e) {
		}
		return rdo;
	}

	/**
	 * Joins the parts with File.separator and deletes only if the file exists; the result of
	 * delete is ignored.
	 */
	public static void deleteFile(String path, String fileName) {
		File f = new File(path + File.separator + fileName);
		if (f.exists()) {
			f.delete();
		}
	}

	/**
	 * Only direct children are deleted. The final delete of the directory succeeds only if that
	 * left it empty.
	 */
	public static void deleteAllFiles(String sdPath) {
		File f = new File(Environment.getExternalStorageDirectory() + sdPath);
		if (f.exists() && f.isDirectory()) {

			File[] fileList = f.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				fileList[i].delete();
			}
			f.delete();
		}
	}

	/**
	 * Derives the cache file name from the URL itself through getSaveAsFileName. A null URL leaves
	 * the name null, and the called method then returns its placeholder without touching the disk.
	 */
	public static Uri getDownloadFile(File cacheDir, String url,
			boolean cacheEnabled, Context mContext) {
		String fileNameSaveAs = null;
		if (url != null) {
			fileNameSaveAs = getSaveAsFileName(url);
		}
		return getDownloadFile(cacheDir, url, cacheEnabled,
				fileNameSaveAs, mContext);
	}

	/**
	 * Drops the length from the richer result and keeps only the Uri.
	 */
	public static Uri getDownloadFile(File cacheDir, String url,
			boolean cacheEnabled, String fileNameSaveAs, Context mContext) {
		ParUriLength rdo = getDownloadFileRevisited(cacheDir, url, cacheEnabled,
				fileNameSaveAs, mContext);
		return rdo.getUri();
	}

	/**
	 * The result starts as the packaged "image not found" drawable with length -1 and keeps those
	 * values for a blank URL or a failed fetch.
	 */
	public static ParUriLength getDownloadFileRevisited(File cacheDir, String url,
			boolean cacheEnabled, String fileNameSaveAs, Context mContext) {
		int reportCount = Constants.DOWNLOAD_RETRY_TIMES;
		boolean result = false;
		ParUriLength rdoNuevo = new ParUriLength(Uri.parse("android.resource://"
				+ mContext.getPackageName() + "/"
				+ R.drawable.image_not_found_white), -1L);

		if (url != null && !url.trim().equals("")) {
			Uri uriLocal = null;
			File fLocal = new File(cacheDir, fileNameSaveAs);
			// A cache hit needs an existing file larger than BUG_MIN_BYTES_SIZE with caching
			// enabled. The length stays -1 because nothing is fetched.
			if (fLocal.exists() && fLocal.length() > BUG_MIN_BYTES_SIZE
					&& cacheEnabled) {
				uriLocal = Uri.fromFile(fLocal);
				rdoNuevo.setUri(uriLocal);
			} else {
				try {
					// Creates the parent folders and an empty file before the download. A failure
					// here is only printed, and the stream writes below may then fail on their
					// own.
					fLocal.getParentFile().mkdirs();
					fLocal.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					OutputStream os = null;
					InputStream is = null;
					// URLs that contain the fixed prefix tested by isLocal are served from a
					// packaged drawable, as long as a Context is available.
					if (mContext == null || !isLocal(url)) {
						// Up to three download attempts
						while (result == false && (reportCount--) > 0) {
							try {
								// A non-200 reply gives a null stream, so copyStream returns false
								// and the loop tries again. Each attempt reopens the file, which
								// truncates any partial copy left by an earlier try.
								ParStreamLength par = getInputStreamRevisited(url);
								is = par.getInputStream();
								rdoNuevo.setLength(par.getContentLength());
								os = new FileOutputStream(fLocal);
								result = copyStream(is, os);
							} catch (Exception ex) {
								ex.printStackTrace();
							} finally {
								if (is != null) {
									is.close();
								}
								if (os != null) {
									os.close();
								}
							}
						}
						// The Uri points at the local file only when an attempt copied it.
						uriLocal = Uri.fromFile(fLocal);
						// The post-decrement test allows exactly DOWNLOAD_RETRY_TIMES attempts.
						if (result) {
							rdoNuevo.setUri(uriLocal);
						}
					} else {
						// The drawable name is the text between the last "/" and the last "." of
						// the URL, so ".../cache/cover.jpg" looks up the drawable "cover".
						String name = url.substring(url.lastIndexOf("/") + 1,
								url.lastIndexOf("."));
						int id = mContext.getResources().getIdentifier(name,
								"drawable", mContext.getPackageName());
						is = mContext.getResources().openRawResource(id);
						os = new FileOutputStream(fLocal);
						copyStream(is, os);
						uriLocal = Uri.fromFile(fLocal);
						rdoNuevo.setUri(uriLocal);
					}
					// A file in either branch that ends up larger than BUG_MIN_BYTES_SIZE bytes
					// has its Uri set as the result here.
					if (fLocal.exists() && fLocal.length() > BUG_MIN_BYTES_SIZE) {
						rdoNuevo.setUri(uriLocal);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return rdoNuevo;
	}

	/**
	 * Returns only the stream part, which is null unless the server answered 200.
	 */
	public static InputStream getInputStream(String url) {
		ParStreamLength rdo = getInputStreamRevisited(url);
		return rdo.getInputStream();
	}

	/**
	 * The caller owns the returned stream and must close it. Errors are printed and give an empty
	 * pair, so the caller must check the stream for null.
	 */
	public static ParStreamLength getInputStreamRevisited(String url) {
		ParStreamLength par = new ParStreamLength();
		InputStream is = null;

		HttpClient hc = new NewHttpClient().getHttpClient();
		HttpUriRequest request = new HttpGet(url);
		HttpResponse response;
		try {
			response = hc.execute(request);
			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
				par.setInputStream(is);
				// The entity may report -1 when the server sends no Content-Length.
				par.setContentLength(entity.getContentLength());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return par;
	}

	/**
	 * Matches by substring anywhere in the URL and treats null as not local.
	 */
	static boolean isLocal(String url) {
		String ptcu = "http://cdn-host.example/img/thumbs/cache/";
		return url != null && url.contains(ptcu);
	}

	/**
	 * Uses a folder under external storage when it is mounted and the app's internal cache
	 * directory otherwise. The folder is created only when doCreateDir is true, so a check-only
	 * caller leaves the disk untouched.
	 */
	public static File setCacheDir(Context context, String pathCacheDir,
			boolean doCreateDir) {
		File cacheDir;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(Environment.getExternalStorageDirectory(),
					pathCacheDir);
		} else {
			cacheDir = context.getCacheDir();
		}

		if (!cacheDir.exists() && doCreateDir) {
			cacheDir.mkdirs();
		}
		return cacheDir;
	}

	/**
	 * Loops until read returns -1 and writes exactly the count read each time, so a short final
	 * block is not padded. The return value tells the retry loop in getDownloadFileRevisited
	 * whether anything was copied.
	 */
	static boolean copyStream(InputStream in, OutputStream out) throws IOException {
		if (in != null) {
			// Copies in 64 KiB chunks and closes both streams itself. A null input writes nothing
			// and the method returns false.
			byte[] buffer = new byte[Constants.BUFFER_SIZE];
			for (;;) {
				int len = in.read(buffer);
				if (len < 0) {
					break;
				}
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
		}
		// This log line also runs when the input was null.
		Log.d("Utilities.copyStream", "fichero copiado " + out.toString());
		return in != null;
	}

	/**
	 * Output has the form "EEE, dd MMM yyyy HH:mm", with day and month names in the default locale
	 * captured at class load.
	 */
	public static String getDateFormated(Date fecha) {
		return FORMATTER.format(fecha);
	}

	public static void logList(String string,
			ArrayList<Song> downloadeableL) {
		Iterator<Song> iterator = downloadeableL.iterator();
		while (iterator.hasNext()) {
			Song song = iterator.next();
		}
		
	}

	/**
	 * Returns an empty list when the folder is missing. Each Foto takes its array index as id, the
	 * file path as its first Uri and the same path with "_" prepended as its second.
	 */
	public static List<Foto> getOffLineFotoList(String sdFotoPath) {
		List<Foto> fList = new ArrayList<Foto>();
		
		File f = new File(Environment.getExternalStorageDirectory() + sdFotoPath);
		if (f.exists() && f.isDirectory()) {
			File[] fileList = f.listFiles(new FotoFilter("jpg"));
			for (int i = 0; i < fileList.length; i++) {
				fList.add(new Foto(i, Uri.parse(fileList[i].toString()), Uri.parse("_"+fileList[i].toString())));
			}
			return fList;

		}
		return fList;
	}

	/**
	 * Takes the text after the last "/" and drops the last four characters, so "music/song.mp3"
	 * gives "song"; this relies on a dot plus a three-letter extension.
	 */
	public static String getFileNameWithoutExt(String path) {
		return 	path != null ? path.toString().substring(path.toString().lastIndexOf("/")+1,path.toString().length()-4) : null; 
	}

	/**
	 * Takes the text after the last "/"; with no slash, lastIndexOf gives -1, so the whole string
	 * is returned.
	 */
	public static String getFileName(String path) {
		return path != null ? path.toString().substring(path.toString().lastIndexOf("/")+1) : null; 
	}

	/**
	 * Downloads the URI into cacheDir/fileName. Errors are only printed, so the file may be
	 * missing or partial afterwards.
	 */
	public static void saveFromTo(Uri uri, File cacheDir, String fileName) {
		File f = new File(cacheDir, fileName);
		InputStream is = null;
		OutputStream os = null;
		try {
			URL aURL = new URL(uri.toString());

			URLConnection conn = ConnectionFactory.getConnection(aURL);
			
			conn.connect();
			is = conn.getInputStream();
			os = new FileOutputStream(f);
			copyStream(is, os);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Returns a Uri to a square thumbnail thumbSize pixels on each side, or null if anything
	 * throws. The file name's prefix depends on type, so each ribbon variant of the same image is
	 * cached separately.
	 */
	public static Uri generateThumb(Context ctx, Uri imageUri, String cacheDir, String fileName, boolean cacheEnabled, Integer type, Integer thumbSize) {
		Uri uri = null;
		try {
		
			File fileThumb;
			if (type != null) {
				switch (type) {
				case Constants.TYPE_FAV://Fav
					fileThumb = new File(cacheDir,"_FAV_"+fileName);
					break;
				case Constants.TYPE_SK_ON_TOUR_RIBBON://SK on Tour
					fileThumb = new File(cacheDir,"_SK_ON_TOUR_"+fileName);
					break;
				case Constants.TYPE_RECOMENDADO://Recomendado
					fileThumb = new File(cacheDir,"_RECOM_"+fileName);
					break;
				case Constants.TYPE_NOVEDAD://Novedad
					fileThumb = new File(cacheDir,"_NEW_"+fileName);
					break;
				case Constants.TYPE_RSS_RIBBON://RSS
					fileThumb = new File(cacheDir,"_RSS_"+fileName);
					break;
				default:
					fileThumb = new File(cacheDir,"_"+fileName);
					break;
				}
				
			} else {
				fileThumb = new File(cacheDir,"_"+fileName);
			}
			
			// A cached thumb is reused without regard to thumbSize, so a cached file from an
			// earlier call with another size is returned as it is.
			if (fileThumb.exists() && cacheEnabled) {
				uri = Uri.fromFile(fileThumb);
			} else {

				Bitmap origen = MediaStore.Images.Media.getBitmap(ctx.getContentResolver(), imageUri);
				double factorMul;
				
				// Scales by the longer side so the whole image fits the square. For 800x600 with
				// thumbSize 200 the factor is 0.25, which gives 200x150.
				if (origen.getWidth() >= origen.getHeight()) {
					factorMul = (double)thumbSize / (double)origen.getWidth();
				} else {
					factorMul = (double)thumbSize / (double)origen.getHeight();
				}
				
				Bitmap thumb = Bitmap.createScaledBitmap(origen, (int)(origen.getWidth()*factorMul), (int)(origen.getHeight()*factorMul), false);
				
				// The square canvas starts transparent. JPEG cannot store alpha, so the uncovered
				// bands are written as solid pixels.
				Bitmap cs = Bitmap.createBitmap(thumbSize, thumbSize, Bitmap.Config.ARGB_8888);
				Canvas comboImage = new Canvas(cs);
				// Centres the scaled image; in the 200x150 example the offsets are (0, 25).
				comboImage.drawBitmap(thumb, getPos(cs.getWidth(), thumb.getWidth()), getPos(cs.getHeight(), thumb.getHeight()), null);

				if (type != null) {
				
					// The ribbon is drawn unscaled at the top-left corner, over the image.
					switch (type) {
					case Constants.TYPE_FAV://Fav
						Bitmap marca = BitmapFactory.decodeStream(ctx.getResources().openRawResource(R.drawable.star_grey));
						comboImage.drawBitmap(marca, 0f, 0f, null);
						break;
					case Constants.TYPE_SK_ON_TOUR_RIBBON://SK on Tour
						marca = BitmapFactory.decodeStream(ctx.getResources().openRawResource(R.drawable.sk_on_tour));
						comboImage.drawBitmap(marca, 0f, 0f, null);
						break;
					case Constants.TYPE_RECOMENDADO://Recomendado
						marca = BitmapFactory.decodeStream(ctx.getResources().openRawResource(R.drawable.recomendado));
						comboImage.drawBitmap(marca, 0f, 0f, null);
						break;
					case Constants.TYPE_NOVEDAD://Novedad
						marca = BitmapFactory.decodeStream(ctx.getResources().openRawResource(R.drawable.novedad));
						comboImage.drawBitmap(marca, 0f, 0f, null);
						break;
					case Constants.TYPE_RSS_RIBBON://RSS
						marca = BitmapFactory.decodeStream(ctx.getResources().openRawResource(R.drawable.rss_icon));
						comboImage.drawBitmap(marca, 0f, 0f, null);
						break;
					default:
						break;
					}					
				}
				
				OutputStream os = null;
				try {
					os = new FileOutputStream(fileThumb);
					cs.compress(Bitmap.CompressFormat.JPEG, 100, os);
				} finally {
					// A failure to write goes to the catch below, which leaves uri null.
					if (os != null) {
						os.close();
					}
				}
				
				uri = Uri.fromFile(fileThumb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uri;
	}

	private static Bitmap escalar(Bitmap marca, Canvas comboImage) {
		if (marca.getWidth() != comboImage.getWidth() ||
			marca.getHeight() != comboImage.getHeight()) {
			// Scale
			double factorMul;
			if (marca.getWidth() >= marca.getHeight()) {
				factorMul = (double)comboImage.getWidth() / (double)marca.getWidth();
			} else {
				factorMul = (double)comboImage.getHeight() / (double)marca.getHeight();
			}
			marca = Bitmap.createScaledBitmap(marca, (int)(marca.getWidth()*factorMul), (int)(marca.getHeight()*factorMul), false);
		}
		return marca;
	}

	/**
	 * Integer halves are taken before subtracting, so canvas 200 and thumb 133 give 100 - 66 = 34.
	 */
	private static float getPos(int canvas, int thumb) {
		return canvas/2 - thumb/2;
	}

	/**
	 * Uses List.contains, which compares the Long values with equals.
	 */
	public static boolean isSelected(Long id,
			ArrayList<Long> defaultItems) {
		return defaultItems.contains(id);
	}

	/**
	 * Lines are joined with no separators, so line breaks in the body are lost. A non-200 reply or
	 * an error gives an empty string. The reader uses the platform's default charset.
	 */
	public static String leerStringFrom(HttpRequestBase http) {
		HttpClient client = new NewHttpClient().getHttpClient();
		StringBuilder builder = new StringBuilder();
		try {
			HttpResponse response = client.execute(http);
			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(content));
				String line;

				try {
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
				} finally {
					reader.close();
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return builder.toString();
	}

	/**
	 * Same reading rules as leerStringFrom, for a GET on the given URL.
	 */
	public static String leerStringFromUrl(String url) {
		DefaultHttpClient client = new NewHttpClient().getHttpClient();
		StringBuilder builder = new StringBuilder();
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(content));
				String line;

				try {
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
				} finally {
					reader.close();
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return builder.toString();
	}

	/**
	 * Returns null for a null track. The duration is cut to whole seconds and shown as m:ss, so
	 * 185.7 becomes "3:05".
	 */
	public static Song toSong(Track track) {
		Song rdo = null;
		if (track != null) {
			rdo = new Song();
			double valor = new Double(track.getDuration());
			int valorInt = (int)valor;
			int mm = valorInt / 60;
			int ss = valorInt % 60;
			if (ss < 10) {
				rdo.setDuration(mm + ":0" + ss);	
			} else {
				rdo.setDuration(mm + ":" + ss);	
			} 
			rdo.setId(track.getTrack_id().longValue());
			rdo.setPos(track.getNumber().intValue());
			rdo.setTitle(track.getTitle());
			// A blank streaming URL leaves the song's Uri unset.
			if (StringUtils.isNotBlank(track.getStreaming_url())) {
				rdo.setUriSong(Uri.parse(track.getStreaming_url()));	
			}
			rdo.setStatus(track.getStatus());
			rdo.setDownloadable(track.getDownloadable());
			rdo.setLyrics(track.getLyrics());
			rdo.setLink(track.getUrl());
			rdo.setRelativo(track.getRelativo());
			rdo.setArtist(track.getArtist());
		}
		return rdo;
	}
	
	public static String getSaveAsFileName(String url) {
		return url.replaceAll("http://", "").replaceAll("https://", "").replaceAll("/", "_");
	}

	/*
	 * Devuelve true si la url es invalida
	 */
	public static boolean isBlank(Uri uriThumb) {
		// Counts a null Uri or one whose text is blank as blank.
		boolean rdo = false;
		if (uriThumb == null || StringUtils.isBlank(uriThumb.toString())) {
			rdo = true;
		}
		return rdo;
	}

	/**
	 * Builds the Song for the track at the given album (group) and track (child) positions. If it
	 * equals the song held by the app's media player bean, it takes that song's status.
	 */
	public static Song getSong(Context mContext,
			ArrayList<Discography> items, int groupPosition, int childPosition) {
		Song s = toSong(items.get(groupPosition).getAlbum().getTracks().get(childPosition));
		// Si coincide con la canción que se está reprocudiendo lleva el status
		Song sCtx = ((VivaMusicShareApp)mContext.getApplicationContext()).getMediaPlayerBean().getSong();
		
		Song ss;
		
		if (s.equals(sCtx)) {
			ss = s;
			ss.setStatus(sCtx.getStatus());
		} else {
			ss = s;
		}
		
		return ss;
		
	}

	/**
	 * Every character outside letters, digits, "_", "-" and "." becomes "_". Leading underscores
	 * are dropped, runs of them are collapsed and the result is lower-cased, so "  Hello, World!"
	 * becomes "hello_world_".
	 */
	public static String getSafeFileName(String cadena) {
		if (cadena != null) {
			
			// Reemplazar caracteres no validos
			cadena = cadena.replaceAll("[^a-zA-Z0-9_\\-\\.]", "_");
			
			// Reemplazar primeros _ si hubiera
			while (cadena.startsWith("_")) {
				cadena = cadena.substring(1);
			}
			
			// Reemplazar __ por _  si hubiera
			while (cadena.contains("__")) {
				cadena = cadena.replaceAll("__", "_");
			}
			
			// lowerCase
			cadena = cadena.toLowerCase();
		}
		return cadena;
	}

	/**
	 * Returns "" when the song has no Uri. Otherwise the name is a two-digit position, the safe
	 * title and an extension, for example "07 - hello_world.mp3".
	 */
	public static String getSafeSongName(String artistSafeName, Song song) {
		String rdo = "";
		if (song.getUriSong() != null) {
			// The extension is taken from the "enc" query parameter cut at its first "-"; without
			// that parameter, "mp3" is used when the URI text contains it.
			String enc = song.getUriSong().getQueryParameter("enc");
			if (enc != null) {
				enc = enc.substring(0, enc.indexOf("-"));
			} else if (StringUtils.containsIgnoreCase(song.getUriSong().toString(), "mp3")) {
				enc = "mp3";
			}
			enc = "."+enc;

			// poner cero delante si num < 10
			String pos;
			if (song.getPos() < 10) {
				pos = "0"+song.getPos();
			} else {
				pos = String.valueOf(song.getPos());
			}

			rdo = pos + " - " + getSafeFileName(song.getTitle()) + enc;

		}
		return rdo;
	}

	public static String getSafeSongName(String artistSafeName, Track track) {
		return getSafeSongName(artistSafeName, toSong(track));
	}

	/**
	 * Looks only at the file system and creates no folders. The path is built the same way as in
	 * getDownloaded, so both resolve to the same file.
	 */
	private static boolean isDownloaded(Context mContext,
			Song song, String artist, String album) {
		
		String artistPath = Utilities.getSafeFileName(artist);
		String albumPath = Utilities.getSafeFileName(album);
		String songName = getSafeSongName(artistPath, song);
		
		File path = setCacheDir(mContext, mContext.getResources().getString(R.string.property_sd_music_path)+"/"+artistPath+"_"+albumPath, false);
		File f = new File(path, songName);
		return f.exists();
	}

	/**
	 * Returns the full path of the song file when it exists, else null. This call does create the
	 * album folder.
	 */
	public static String getDownloaded(Context mContext, Song song, String artist,
			String album) {

		String artistPath = Utilities.getSafeFileName(artist);
		String albumPath = Utilities.getSafeFileName(album);
		String songName = getSafeSongName(artistPath, song);
		
		// The folder is "<music path>/<artist>_<album>" under the cache root, so artist "The Band"
		// and album "Live!" give "the_band_live_".
		File path = setCacheDir(mContext, mContext.getResources().getString(R.string.property_sd_music_path)+"/"+artistPath+"_"+albumPath, true);
		File f = new File(path, songName);
		
		return f.exists() ? f.toString() : null;
		
	}


	/**
	 * Each flag turns on one check. Tags are read only when the file-system check found the file.
	 */
	public static boolean isDownloaded(Context mContext, Song song, String artist,
			String album, boolean checkFileSystem, boolean checkDB, boolean checkHasTags) {
		boolean rdo = false;
		boolean isFileSystem = false;
		boolean isDB = false;
		boolean hasTags = false;
		
		if (checkFileSystem) {
			isFileSystem = isDownloaded(mContext, song, artist, album);
		}
		
		if (checkDB) {
			DBAdapter db = new DBAdapter(mContext);
			isDB = db.isLocal(song.getId());
		}

		if (checkHasTags && isFileSystem) {
			String artistPath = Utilities.getSafeFileName(artist);
			String albumPath = Utilities.getSafeFileName(album);
			String songName = getSafeSongName(artistPath, song);
			
			File path = setCacheDir(mContext, mContext.getResources().getString(R.string.property_sd_music_path)+"/"+artistPath+"_"+albumPath, false);
			File f = new File(path, songName);
			if (f.exists()) {
				hasTags = hasTags(f);
			}
		}
		
		
		// rdo starts false and only the file-system check can raise it. Each later enabled check
		// ANDs in its own result, so the answer is true only when checkFileSystem is set and every
		// requested check passes.
		rdo = checkFileSystem ? rdo = isFileSystem ? true : false : rdo;
		rdo = checkDB ? rdo = isDB ? rdo ? true : false : false : rdo;
		rdo = checkHasTags ? rdo = hasTags? rdo ? true : false : false : rdo;
		
		return rdo;
	}

	/**
	 * True when the audio file parses and carries a tag. Any of the listed read errors gives
	 * false.
	 */
	private static boolean hasTags(File mp3file) {
		boolean rdo = false;
		AudioFile f;
		try {
			f = AudioFileIO.read(mp3file);
			Tag tag = f.getTag();
			rdo = tag != null;
		} catch (CannotReadException e) {
		} catch (IOException e) {
		} catch (TagException e) {
		} catch (ReadOnlyFileException e) {
		} catch (InvalidAudioFrameException e) {
		}
		return rdo;
	}
	
	/**
	 * Returns "" when no extension is found. For an extension the map does not know, it returns
	 * whatever MimeTypeMap gives back.
	 */
	public static String getMimeType(String url)
	{
	    String type = "";
	    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
	    if (extension != null) {
	        MimeTypeMap mtm = MimeTypeMap.getSingleton();
	        type = mtm.getMimeTypeFromExtension(extension);
	    }
	    return type;
	}

	/**
	 * Returns the "_SLD_" file, rebuilding it when it is missing or caching is off. Errors are
	 * printed, and the File is returned even when nothing was written.
	 */
	public static File generateSlide(Context ctx, Uri imageUri, String cacheDir, String fileName, boolean cacheEnabled) {
		
		File generatedFile = new File(cacheDir, "_SLD_" + fileName);
		
		if (!generatedFile.exists() || !cacheEnabled) {
			try {
				DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.image_not_found_black)
					.showImageOnFail(R.drawable.image_not_found_black)
					.resetViewBeforeLoading(true)
					.cacheOnDisk(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.ARGB_8888)
					.considerExifParams(true)
					.displayer(new FadeInBitmapDisplayer(300)).build();
		
				ImageLoader imageLoader = ImageLoader.getInstance();
				// Loads the image synchronously with Universal Image Loader. If loading yields
				// null, the following calls throw a NullPointerException, which the catch below
				// absorbs.
				Bitmap origen = imageLoader.loadImageSync(imageUri.toString(), options);
				origen.setDensity(Constants.DENSITY_INTERNET);
				
				// Crear Thumb
				Double factorMul = Constants.FACTOR_MULTIPLICACION_SLIDER;

				// The centred inner copy is the full image scaled by FACTOR_MULTIPLICACION_SLIDER,
				// and the frame is then stretched to that same size so it fits the copy.
				Bitmap origenThumb = createScaledBitmap(origen, (int)(origen.getWidth()*factorMul), (int)(origen.getHeight()*factorMul));
				
				origenThumb.setDensity(Constants.DENSITY_INTERNET);
				int widthThumb = origenThumb.getWidth();
				int heightThumb = origenThumb.getHeight();
				
				// Cargar Mascara 
				Bitmap mascara = BitmapFactory.decodeStream(ctx.getResources().openRawResource(R.drawable.slide_marco), null,null);
				mascara.setDensity(Constants.DENSITY_INTERNET);
				mascara = createScaledBitmap(mascara, widthThumb, heightThumb);
				mascara.setDensity(Constants.DENSITY_INTERNET);
				
				// Cargar trama gris
				Bitmap trama_gris = BitmapFactory.decodeStream(ctx.getResources().openRawResource(R.drawable.slide_trama_gris), null,null);
				trama_gris.setDensity(Constants.DENSITY_INTERNET);
				// The grey pattern is stretched to the full image size so it covers the whole
				// background.
				trama_gris = createScaledBitmap(trama_gris, origen.getWidth(), origen.getHeight());
				
				// Create Canvas
				Bitmap cs = Bitmap.createBitmap(origen.getWidth(), origen.getHeight(), Bitmap.Config.ARGB_8888);
				cs.setDensity(Constants.DENSITY_INTERNET);
				Canvas comboImage = new Canvas(cs);
				
				// Escribir imagen a escala
				comboImage.drawBitmap(origen, 0f, 0f, null);
				comboImage.drawBitmap(trama_gris, 0f, 0f, null);
				comboImage.drawBitmap(origenThumb, getPos(cs.getWidth(), origenThumb.getWidth()), getPos(cs.getHeight(), origenThumb.getHeight()), null);
				comboImage.drawBitmap(mascara, getPos(cs.getWidth(), mascara.getWidth()), getPos(cs.getHeight(), mascara.getHeight()), null);
				
				// Escribir en fichero
				OutputStream os = new FileOutputStream(generatedFile);
				try {
					cs.compress(Bitmap.CompressFormat.JPEG, 100, os);
				} finally {
					os.close();
				}
				
			} catch (FileNotFoundException e) {
					e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		return generatedFile;
	}

	/**
	 * Stretches each axis on its own, so aspect ratio is not kept. The bitmap is drawn centred,
	 * and the matrix then scales it about the target's centre.
	 */
	private static Bitmap createScaledBitmap(Bitmap bitmap, int newWidth, int newHeight) {
	    Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
	    scaledBitmap.setDensity(Constants.DENSITY_INTERNET);
	    float ratioX = (float)newWidth / (float)bitmap.getWidth();
	    float ratioY = (float)newHeight / (float)bitmap.getHeight();
	    float middleX = (float)newWidth / 2.0f;
	    float middleY = (float) newHeight / 2.0f;

	    Matrix scaleMatrix = new Matrix();
	    // For 400x200 to 100x100, the ratios are 0.25 and 0.5 and the draw origin is (-150, -50).
	    // Scaling about (50, 50) maps the image exactly onto 0..100 on both axes.
	    scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

	    Canvas canvas = new Canvas(scaledBitmap);
	    canvas.setMatrix(scaleMatrix);
	    // FILTER_BITMAP_FLAG smooths the pixels while they are scaled.
	    canvas.drawBitmap(bitmap, middleX - bitmap.getWidth()/2, middleY - bitmap.getHeight()/2, new Paint(Paint.FILTER_BITMAP_FLAG));
	    
	    return scaledBitmap;
	}

}
