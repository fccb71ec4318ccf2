/*
 * Downloads a zip archive over HTTP onto external storage on a worker thread, unpacks it there one
 * entry at a time and then deletes the archive. run drives the order OpenHttpData_intoSD, then
 * SaveHttpData_intoSD until it returns 0 or -1, then CloseHttpData_intoSD. The open step leaves
 * zipFile, entries and baseDirectory set for the save step, and both share one buffer. Progress
 * counters and the state code are volatile so other threads can poll them through the getters
 * while the work runs.
 */
package jp.evvonix.android;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class ZipDownloadUncompresser2 extends Thread {
	static final String	TAG = "ZipDownUncomp2";

	static final int STATE_ERROR	= -1;
	static final int STATE_CREATE	= 0;
	static final int STATE_NONE		= 1;
	static final int STATE_RUNNING	= 2;
	static final int STATE_END		= 3;

	ZipFile				zipFile = null;
	Enumeration<? extends ZipEntry> entries = null;
	String				zipName = null;
	/**
	 * Shared 64 KiB copy buffer, also used to hold the four header bytes, so the download and
	 * unpack steps must never overlap.
	 */
	byte[]				buf = new byte[0x10000];
	String				baseDirectory = null;
	/**
	 * Written by the worker thread and read by the getters from other threads, hence volatile.
	 */
	volatile int		streamCnt = 0;
	volatile int		loadedCnt = 0;
	volatile int		streamSize = 0;		// [bytes]
	volatile int		loadedSize = 0;		// [bytes]

	volatile int		state = STATE_NONE;
	
	int					iNo;
	String				workURL;
	String				workDir;
	
	public ZipDownloadUncompresser2(int iNo, String workURL, String workDir ){
		this.iNo = iNo;
		this.workURL = workURL;
		this.workDir = workDir;
	}

	/**
	 * http経由のファイルをSDカート経由で開く
	 * @param download_file_url
	 * @return ちゃんとできたらファイルが既に開いてある状態になる。戻り値は成功で0、失敗で-1
	 */
	public int  OpenHttpData_intoSD(String download_file_url) {
		return OpenHttpData_intoSD(download_file_url, null);			
	}		
	
	/**
	 * http経由のファイルをSDカード経由で開く
	 * @param download_file_url
	 * @param subdir 展開先ディレクトリがSDCard/にない場合サブディレクトリ
	 * @return ちゃんとできたらファイルが既に開いてある状態になる。戻り値は成功で0、失敗で-1
	 */
	public int  OpenHttpData_intoSD(String download_file_url, String subdir) {

		URL url = null;
		HttpURLConnection conn = null;
		InputStream httpIstream = null;
		FileOutputStream fOut = null;
		DataInputStream tag = null;
		ByteArrayInputStream tagArray = null;
		String zipFullPath = null;
		int pos = 1;

		try {
			//---------------------------------------------------------------------------------------
			// try to open
			url = new URL(download_file_url);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.connect();
			httpIstream = conn.getInputStream();
			// pos is advanced at each stage so the catch block can format how far the open got.
			pos = 8192;
			// ---------------------------------------------------------------------------------------
			// check downloaded zip type
			httpIstream.read(buf, 0, 4);
			tagArray = new ByteArrayInputStream(buf);
			tag = new DataInputStream(tagArray);
			// DataInputStream reads the four bytes big-endian, e.g. 00 01 00 00 gives 65536.
			streamSize = tag.readInt();
			tag.close();
			tagArray.close();
			
			// 0x504b0304 is the zip local-header signature. A plain zip is fetched again from its
			// start; otherwise the four bytes stay consumed as a size header and only the rest is
			// saved.
			if( streamSize == 0x504b0304 ){
				// -----------------------------------------------------------------------------------
				// normal zip file: reopen the connection to download it from the start
				httpIstream.close();
				conn.disconnect();
				
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.connect();
				httpIstream = conn.getInputStream();
				streamSize = 0;
			}
			pos = 12288;
				
			// -----------------------------------------------------------------------------------
			// save zip into sdcard 
			baseDirectory = Environment.getExternalStorageDirectory()
					.getPath();

			if( null!=subdir && subdir!="") {
				
				// -----------------------------------------------------------------------------------
				// need subdirectory

				File f = new File(baseDirectory, subdir);
				if (!f.exists()) {
					f.mkdir();
				}
				baseDirectory = baseDirectory + "/" + subdir;
			}

			pos = 16384;
			zipName = download_file_url.substring(download_file_url.lastIndexOf("/"));
			zipFullPath = baseDirectory + zipName;

			fOut = new FileOutputStream(zipFullPath); 
			pos = 20480;
			
			// Copies until read returns -1 at end of stream.
			for (;;) {
				int len = httpIstream.read(buf);
				if (len <= 0) {
					break;
				} else {
					fOut.write(buf, 0, len);
				}
			}
			pos = 24576;
			
			fOut.flush();
			fOut.close();
			
			httpIstream.close();
			conn.disconnect();
			pos = 28672;
			// ---------------------------------------------------------------------------------------
			// open file
			zipFile = new ZipFile(  zipFullPath );
			entries = zipFile.entries();
			streamCnt = zipFile.size();
			loadedCnt = 0;
			loadedSize = 0;
			tag.close();
			tagArray.close();
			
			return 0;

		} catch (Exception e) {
			String  hexString = String.format("0x%08x", pos);
			if(null != fOut) {try {fOut.close();} catch (Exception ee) {return -1;}} 
			try {
				if(null != tag) {tag.close();}
				if(null != tagArray) {tagArray.close();}
				if(null != httpIstream) {httpIstream.close();}
				if(null != conn) {conn.disconnect();}
			} catch (Exception ee) {}
			return -1;
		}
	}

	/**
	 * OpenHttpData_intoSD()で開いたHTTPから読み取ったデータをファイル形式でSDCARDに保存する
	 * @return 1エントリ保存するごとに1、全エントリ展開済みのとき0、失敗で-1が返る
	 */
	public int SaveHttpData_intoSD() {

		if( null==zipFile ) return -1;
		if( null==entries ) return -1;

		FileOutputStream fOut = null;
		InputStream  iStream = null;
		String filename = null;
		ZipEntry entry = null;

		int pos = 0;
		try {
			// Each call unpacks at most one file entry, skipping directory entries, and returns 1
			// so the caller can poll progress between files.
			pos = 0x20000 + loadedCnt;
			while (entries.hasMoreElements()) {
				entry = entries.nextElement();
				pos = 0x30000 + loadedCnt;
				if (entry.isDirectory()) {
					// none
				} else {
					pos = 0x40000 + loadedCnt;
					filename = baseDirectory + "/" + entry.getName();
					String basePath = new File(baseDirectory).getCanonicalPath();
					String entryPath = new File(filename).getCanonicalPath();
					// Canonical paths reject entries that resolve outside baseDirectory, such as
					// "../x", by failing the whole call.
					if (!entryPath.startsWith(basePath + File.separator)) {
						throw new IOException("invalid zip entry: " + entry.getName());
					}
					new File(entryPath).getParentFile().mkdirs();
					iStream = zipFile.getInputStream(entry);
					fOut = new FileOutputStream(filename);
					
					// -----------------------------------------------------------------------------------
					// check zip chunk size
					pos = 0x50000 + loadedCnt;
					// A zip local header has 30 fixed bytes plus the name, so a 7-character name
					// with 100 compressed bytes adds 137 to loadedSize.
					int alignSize = 30 + entry.getName().length();

					for (;;) {
						int len = iStream.read(buf);
						if (len < 0) {
							break;
						} else {
							fOut.write(buf, 0, len);
						}
					}
					pos = 0x60000 + loadedCnt;
					fOut.flush();
					fOut.close();
					iStream.close();
					pos = 0x70000 + loadedCnt;
					loadedCnt++;
					loadedSize = (int)(loadedSize + (entry.getCompressedSize() + alignSize));
					return 1;
				}
				pos = 0x20000 + loadedCnt;
			}
			
			// -----------------------------------------------------------------------------------
			// all zip entry close 
			loadedSize = streamSize;
			return 0;

		} catch (Exception e) {
			
			if (null != entry) {
				String Error = "SaveHttpData_intoSD Error:" + entry.getName();
			}
			String  hexString = String.format("0x%08x", pos);
			
			if(null != fOut) {try {fOut.close();} catch (Exception ee) {return -1;}} 
			if(null != iStream) {try {iStream.close();} catch (Exception ee) {}}
			return -1;
		}
	}

	/**
	 * Releases the archive and resets the open state; exceptions are swallowed, and loadedCnt and
	 * loadedSize are kept for later polling.
	 */
	public void CloseHttpData_intoSD() {
		try {
			if (zipFile != null) {
				zipFile.close();
			}
			zipFile = null;
			entries = null;
			// Removes the downloaded archive, also one that did not open as a zip; the unpacked
			// entries stay.
			deleteFile(new File(baseDirectory, zipName));
			baseDirectory = "";
			streamCnt = 0;
			streamSize = 0;
		} catch(Exception e) {
			
		} 
	}

	public int getStreamCnt(){
		return streamCnt;
	}
	
	public int getStreamSize(){
		return streamSize;
	}
	
	public int getLoadedCnt(){
		return loadedCnt;
	}
	
	public int getLoadedSize(){
		return loadedSize;
	}
	
	/**
	 * Deletes depth-first and stops at the first child that fails, returning false without
	 * deleting the rest.
	 */
	public boolean deleteFile(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteFile(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}
	
	public void run(){
		int readSize = 0;
		state = STATE_RUNNING;
		
		// If the open fails, zipFile stays null, so the first save returns -1 and the state
		// becomes STATE_ERROR.
		OpenHttpData_intoSD(workURL, workDir);
		
		do {
			readSize = SaveHttpData_intoSD();
			if( readSize<0 ){
				state = STATE_ERROR;
				CloseHttpData_intoSD();
				return ;
			}
		} while (readSize!=0);
		
		CloseHttpData_intoSD();
		state = STATE_END;
	}
	
	public int getThisNo(){
		return iNo;
	}
	
	public int getThisState(){
		return state;
	}
}
