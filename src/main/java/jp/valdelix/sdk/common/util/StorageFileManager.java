/*
 * Keeps a local cache of files downloaded by URL under an app-private directory. An index of
 * entries (URL, relative path, expiry in epoch seconds, size, CRC32) is held in memory and
 * mirrored to a text file in that directory. Initialize must run first: it sets the directory and
 * loads the index, and until then the cache operations fail or return null or false. getFile works
 * on its own thread: a fresh entry is checked against its size and CRC and its expiry is pushed
 * forward, otherwise the file is fetched with ValdelixHttpClient, written and recorded. Each
 * change rewrites the whole index file, and the handler receives the absolute file path or a
 * failure.
 */
package jp.valdelix.sdk.common.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.CRC32;

import jp.valdelix.sdk.common.ValdelixConstsForSDK;
import jp.valdelix.sdk.common.ValdelixErrors;
import jp.valdelix.sdk.common.ValdelixException;
import jp.valdelix.sdk.common.ValdelixSettings;
import jp.valdelix.sdk.common.network.ValdelixHttpClient;
import jp.valdelix.sdk.common.network.ValdelixHttpResponseHandler;

public class StorageFileManager {
	/**
	 * Inner (non-static) class, so instances are made through the singleton as getInstance().new
	 * CacheFileInfo(). The defaults are placeholders that deformatting and getFile_main overwrite.
	 */
	public class CacheFileInfo{
		public String cacheFilePath = "path";		//	キャッシュディレクトリを含まないパスを記憶する
		public String originalUrl = "url";		//	オリジナルURL
		/**
		 * Seconds since the epoch. An entry with 0 or less is never dropped as expired when the
		 * index is read or saved, and -1 makes getFile_main wait and retry instead of downloading.
		 */
		public long expirationTime = 0;
		public long filesize = 0;
		public String checksum = "sum";

		public CacheFileInfo(){}

		public CacheFileInfo(String path, String orgpath,
				String url, long expire, long size, String sum) {
			this.cacheFilePath = path;
			this.originalUrl = url;
			this.expirationTime = expire;
			this.filesize = size;
			this.checksum = sum;
		}
	}
	/**
	 * Callbacks arrive off the caller's thread: on the thread getFile starts, or from inside the
	 * HTTP response handler.
	 */
	public interface StorageManagerHandler{
		public abstract void onFinished(String originalUrl, String cacheFilePath);	//	格納された場所のパスをファイルパスで渡す
		public abstract void onFailed(String originalUrl, Exception e);
	}

	private static boolean _isInitialized = false;
	/**
	 * Default lifetime in seconds: 10*24*60*60 = 864000, ten days. It is added to the current time
	 * whenever an entry is written or reused.
	 */
	private static long _cacheExpireTerm = 10*24*60*60;
	private static String _cacheDirPath = null;
	/**
	 * Appended to the parent of getFilesDir, so the cache sits beside the files directory rather
	 * than inside it.
	 */
	private static final String _cachePath = "/ValdelixCacheDir/";
	private static final String _cacheControlFile = "cacheindex.txt";
	private static final boolean _debug = false;
	/**
	 * In-memory index, locked on itself for lookups and updates; Initialize replaces it with the
	 * list read from disk.
	 */
	private static List<CacheFileInfo> cacheFileInfoList = new ArrayList<CacheFileInfo>();
	private final static StorageFileManager instance = new StorageFileManager();

	public static StorageFileManager getInstance() {
		return instance;
	}

	private StorageFileManager() {}

	public static boolean isInitialized() {return _isInitialized;}

	/**
	 * Affects only expiry times computed after the call; stored entries keep theirs.
	 */
	public static void setCacheExpireTerm(long second) {
		_cacheExpireTerm = second;
	}

	public static String getCacheDirPath() {
		return _cacheDirPath;
	}

	public static boolean IsDebug() {
		return _debug;
	}

	/**
	 * Does its work once. Without a context from ValdelixSettings nothing is set, and getFile
	 * keeps failing with VALDELIX_NEED_TO_INITIALIZE.
	 */
	public static void Initialize(){
		if(_isInitialized == false){
			Context _context = ValdelixSettings.getContext();
			if(_context != null && !_context.equals("")) {
				// Example: a files dir of /data/data/app/files gives
				// /data/data/app/ValdelixCacheDir. File.getPath drops the trailing slash, which is
				// why callers join paths with "/".
				File dir = new File(_context.getFilesDir().getParent() + _cachePath);
				LogUtils.debug("StorageFileManager path:" +  _context.getFilesDir().getParent() + _cachePath);
				if(dir != null){
					_cacheDirPath = dir.getPath();
					if (!dir.exists()) {
						dir.mkdirs();
						LogUtils.debug("########## StorageFileManager Dir Create. ##########");
					}
					// The flag is set before the index is loaded, because getCacheFileInfo returns
					// null while it is still false.
					_isInitialized = true;
		    	}

				cacheFileInfoList = StorageFileManager.getCacheFileInfo();
			}
		}
	}

	public static String getCacheDir(){return _cacheDirPath;}

	/**
	 * One index line is url::path::expiry::size::checksum. Any "::" inside the URL or path is
	 * first replaced by the escape token, so the split in deformatting still finds exactly five
	 * fields.
	 */
	private static String formatting(CacheFileInfo cinfo){
		return cinfo.originalUrl.replaceAll("::", "%_:_:_%") + "::" +
				cinfo.cacheFilePath.replaceAll("::", "%_:_:_%") + "::" + cinfo.expirationTime
				+ "::" + cinfo.filesize + "::" + cinfo.checksum;
	}

	private static CacheFileInfo deformatting(String formattedString){
		String[] parts = formattedString.split("::");
		if(parts.length != 5) return null;
		parts[0] = parts[0].replaceAll("%_:_:_%", "::");
		parts[1] = parts[1].replaceAll("%_:_:_%", "::");
		CacheFileInfo cinfo = StorageFileManager.getInstance().new CacheFileInfo();
		cinfo.originalUrl = parts[0];
		cinfo.cacheFilePath = parts[1];
		cinfo.expirationTime = Long.parseLong(parts[2]);
		cinfo.filesize = Long.parseLong(parts[3]);
		cinfo.checksum = parts[4];

		return cinfo;
	}

	/**
	 * Returns null before initialization, and an empty list when the index file is missing or
	 * unreadable. Entries whose positive expiry has already passed are left out of the result.
	 */
	public static List<CacheFileInfo> getCacheFileInfo(){
		if(!StorageFileManager.isInitialized())return null;
		List<CacheFileInfo> cacheFileInfoList = new ArrayList<CacheFileInfo>();
		// The control file name constant is the lock for every read and write of the index file.
		synchronized(StorageFileManager._cacheControlFile){
			File f= new File(StorageFileManager.getCacheDirPath() + "/" + StorageFileManager._cacheControlFile);
			if(f.canRead()){
				try {
					final FileInputStream fis = new FileInputStream(f);
					final BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

					String str = "";
					while((str = reader.readLine()) != null){
						CacheFileInfo cinfo = deformatting(str);
						if(cinfo == null) continue;
						if(cinfo.expirationTime > 0) {
							if(cinfo.expirationTime < new Date().getTime()/1000L){
								File cacheFile = new File(StorageFileManager.getCacheDirPath() + "/" + cinfo.cacheFilePath);
								if(f.exists()){
									cacheFile.delete();
								}
								continue;
							}
						}

						cacheFileInfoList.add(cinfo);
					}
					reader.close();
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
			}
		}
		return cacheFileInfoList;
	}

	/**
	 * Rewrites the whole index from the list. An empty list returns false and leaves the file as
	 * it was. Otherwise the result is true only when every line was written and the file was
	 * closed.
	 */
	private static boolean saveCacheFileInfo(final List<CacheFileInfo> cacheFileInfoList){
		boolean result = false;
		if(!StorageFileManager.isInitialized())return result;
		if(cacheFileInfoList.size() <= 0)return result;
		synchronized(_cacheControlFile){
			try {
				final File f = new File(StorageFileManager.getCacheDirPath() + "/" + _cacheControlFile);
				final BufferedWriter writer =  new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f)));
				for (CacheFileInfo cacheFileInfo : cacheFileInfoList) {
					// Entries whose file is gone are left out. checkStoragefile appends its
					// argument directly to the directory, hence the leading slash.
					if(!StorageFileManager.checkStoragefile("/" + cacheFileInfo.cacheFilePath)){
						LogUtils.debug("########## cacheFile not exists : " + StorageFileManager.getCacheDirPath() + "/" + cacheFileInfo.cacheFilePath);
						continue;
					}
					final long time = new Date().getTime()/1000;
					// Expired entries are dropped and their file is deleted, so the saved index
					// never holds a positive expiry that has already passed.
					if(cacheFileInfo.expirationTime > 0 && cacheFileInfo.expirationTime < time){
						LogUtils.debug("########## cacheFile expired : " + StorageFileManager.getCacheDirPath() + "/" + cacheFileInfo.cacheFilePath);
						if(StorageFileManager.checkStoragefile("/" + cacheFileInfo.cacheFilePath)){
							final File file = new File(StorageFileManager.getCacheDirPath() + "/" + cacheFileInfo.cacheFilePath);
							if(file.delete()){
								LogUtils.debug("########## cacheFile expired file deleted : " + StorageFileManager.getCacheDirPath() + "/" + cacheFileInfo.cacheFilePath);
							}else{
								LogUtils.debug("########## cacheFile expired file delete unknown error : " + StorageFileManager.getCacheDirPath() + "/" + cacheFileInfo.cacheFilePath);
							}
						}
						continue;
					}

					writer.write(formatting(cacheFileInfo));
					writer.newLine();
				}
				writer.close();
				result = true;
			} catch (FileNotFoundException e) {
				result = false;
			} catch (IOException e) {
				result = false;
			}
		}

		return result;
	}

	/**
	 * The match flag only decides between replacing and appending; the returned value is the
	 * outcome of saving the list.
	 */
	private static boolean updateCacheFileInfo(final CacheFileInfo cacheFileInfo){
		boolean result = false;
		if(!StorageFileManager.isInitialized())return result;
		synchronized(cacheFileInfoList) {
			for (CacheFileInfo cinfo : cacheFileInfoList) {
				// Entries are matched by URL only. An existing match is replaced by the new entry and
				// the whole list is saved again.
				if(cacheFileInfo.originalUrl.equals(cinfo.originalUrl)){
					cacheFileInfoList.set(cacheFileInfoList.indexOf(cinfo), cacheFileInfo);
					result = true;
				}
			}
			if(!result){
				cacheFileInfoList.add(cacheFileInfo);
			}
			result = saveCacheFileInfo(cacheFileInfoList);
		}
		return result;
	}

	/**
	 * Returns at once. Each call starts a new thread, and the handler may be null.
	 */
	public static void getFile(final String url, final String path, StorageManagerHandler handler){
			new Thread(new Runnable(){
			@Override
			public void run(){
				getFile_main(url, path, handler);
			}
		}).start();
	}

	/**
	 * Chooses between download and cache hit. The cache-hit branch may mark the entry stale and
	 * call itself, and that call then takes the download branch.
	 */
	private static void getFile_main(final String url, final String path, StorageManagerHandler handler){
		if(!StorageFileManager.isInitialized()){
			if(handler != null){
				handler.onFailed(url, new ValdelixException(ValdelixErrors.ErrorCode.VALDELIX_NEED_TO_INITIALIZE));
			}
			return;
		}

		CacheFileInfo cinfo = cacheFileExists(url);
		// A missing entry, or one whose expiry is not after now, leads to a download.
		if(cinfo == null || cinfo.expirationTime <= new Date().getTime()/1000L){
			if(cinfo == null || cinfo.expirationTime != -1){
				final ValdelixHttpResponseHandler getHandler =
				new ValdelixHttpResponseHandler(){
					@Override
					protected void onSuccess(String responseBody) {
						// Only binary responses are stored; a text response is logged and the
						// handler is not called.
						LogUtils.debug("########## Error: successed response not equals byte");
					}
					@Override
					protected void onFailure(Throwable e, String responseBody) {
						if(handler != null){
							handler.onFailed(url, new ValdelixException(ValdelixErrors.ErrorCode.VALDELIX_NETWORK_ERROR));
						}
					}
					@Override
					protected void onSuccessBin(byte[] responseBody) {
						// The CRC32 of the downloaded bytes is stored as a decimal string and
						// later compared with a CRC of the file read back.
						final CRC32 crc = new CRC32();
						crc.update(responseBody, 0, responseBody.length);
						// path is relative to the cache directory and may contain subfolders; for
						// example "img/a.png" creates img first.
						final File file = new File(StorageFileManager.getCacheDirPath() + "/" + path);
						final File dir = file.getParentFile();
						if(!dir.exists()){
							dir.mkdirs();
						}

						try {
							FileOutputStream outStream = new FileOutputStream(file);
							outStream.write(responseBody);
							outStream.flush();
							outStream.close();
						} catch (FileNotFoundException e) {
							if(handler != null){
								handler.onFailed(url, e);
							}
							return;
						} catch (IOException e) {
							if(handler != null){
								handler.onFailed(url, e);
							}
							return;
						}

						boolean result = true;

						if(!result){
							if(handler != null){
								handler.onFinished(url, url);
							}
						}else{
							CacheFileInfo cinfo = StorageFileManager.getInstance().new CacheFileInfo();
							cinfo.originalUrl = url;
							cinfo.cacheFilePath = path;//キャッシュディレクトリを含まないパスを記憶する
							// With the default term, a download at 1,000,000 s gets expiry
							// 1,864,000 s.
							cinfo.expirationTime = new Date().getTime()/1000L + StorageFileManager._cacheExpireTerm;
							cinfo.filesize = file.length();
							cinfo.checksum = String.valueOf(crc.getValue());

							// The index is updated before the handler runs, so a lookup from
							// inside onFinished already finds the new entry.
							StorageFileManager.updateCacheFileInfo(cinfo);
							if(handler != null){
								handler.onFinished(cinfo.originalUrl,
										StorageFileManager.getCacheDirPath() + "/" + cinfo.cacheFilePath);
							}
						}
					}
				};
				ValdelixHttpClient httpClient = ValdelixHttpClient.getValdelixHttpClientInstance(ValdelixConstsForSDK.SdkType.SDK_VALDELIX);
				httpClient.get(url, null, false, getHandler, true);
			}else{
				try {
					// 少し待ってから再試行する
					Thread.sleep(3);
					getFile_main(url, path, handler);
				} catch (InterruptedException e) {
					if(handler != null){
						handler.onFailed(url, new ValdelixException(ValdelixErrors.ErrorCode.VALDELIX_UNEXPECTED_ERROR));
					}
				}catch(Exception e){
					if(handler != null){
						handler.onFailed(url, new ValdelixException(ValdelixErrors.ErrorCode.VALDELIX_NETWORK_ERROR));
					}
				}
			}
		}else{
			LogUtils.debug("########## CACHEPATH : " + StorageFileManager.getCacheDirPath() + "/" + path);
			final File f = new File(StorageFileManager.getCacheDirPath() + "/" + path);

			if(f.exists() && f.canRead()){
				byte[] buffer = new byte[1024];
				try {
					FileInputStream fis = new FileInputStream(StorageFileManager.getCacheDirPath() + "/" + path);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					int size = 0;
					while (true) {
					  size = fis.read(buffer);
					  if (size <= 0) break;
					  baos.write(buffer, 0, size);
					}
					baos.close();
					fis.close();
					// buffer is replaced by the whole file content, so the CRC below covers the
					// file and not one 1024-byte chunk.
					buffer = baos.toByteArray();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch(IOException e){
					e.printStackTrace();
				}

				final CRC32 crc = new CRC32();
				crc.update(buffer, 0, buffer.length);
				String sum = String.valueOf(crc.getValue());
				final long size = f.length();
				// Matching size and CRC renew the expiry from now, so a file requested within each
				// term stays cached.
				if(size == cinfo.filesize && sum.equals(cinfo.checksum)){
					cinfo.expirationTime = new Date().getTime()/1000L + _cacheExpireTerm;
					StorageFileManager.updateCacheFileInfo(cinfo);

					if(handler != null){
						handler.onFinished(cinfo.originalUrl,
								StorageFileManager.getCacheDirPath() + "/" + cinfo.cacheFilePath);
					}
				}else{
					LogUtils.debug("########## cache file broken : " + StorageFileManager.getCacheDirPath() + "/" + path);
					// Expiry 0 marks the entry stale. The recursive call then sees 0 <= now and 0
					// != -1, and downloads the file again.
					cinfo.expirationTime = 0;
					StorageFileManager.updateCacheFileInfo(cinfo);
					getFile_main(url, path, handler);
				}
			}else{
				LogUtils.debug("########## cache file not exists : " + StorageFileManager.getCacheDirPath() + "/" + path);
				cinfo.expirationTime = 0;
				StorageFileManager.updateCacheFileInfo(cinfo);

				getFile_main(url, path, handler);
			}
		}
	}

	/**
	 * Linear search that returns the first entry with an equal URL, or null before initialization
	 * or when nothing matches.
	 */
	public static CacheFileInfo cacheFileExists(String url){
		CacheFileInfo result = null;
		if(StorageFileManager.isInitialized()) {
			synchronized(cacheFileInfoList) {
				for (CacheFileInfo cinfo : cacheFileInfoList) {
					if(cinfo.originalUrl.equals(url)){
						result = cinfo;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Canonical path of the app's files directory; null without a context or when the path cannot
	 * be resolved. Does not depend on Initialize.
	 */
	public String getStoragePath(){
		String storagePath = null;
		Context context = ValdelixSettings.getContext();
		if(context == null) return storagePath;

		try {
			storagePath = ValdelixSettings.getContext().getFilesDir().getCanonicalPath();
		} catch (IOException e) {
			LogUtils.printStackTrace(e);
		}
		return storagePath;
	}

	/**
	 * name is appended to the cache directory as given, so it must begin with "/".
	 */
	public static boolean checkStoragefile(String name) {
		File file = new File(StorageFileManager.getCacheDirPath() + name);
		return file.exists();
	}
}
