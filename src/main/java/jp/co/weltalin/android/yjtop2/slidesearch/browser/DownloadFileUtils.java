/*
 * Reads, writes, names and deletes files in one directory under either app-internal storage or the
 * external storage root, "download" for both by default. Every path is getStorageDir, which ends
 * with "/", followed by a plain file name. Each read, write and delete first checks through
 * isInStorageDir that the canonical path stays inside that directory. The naming helpers take the
 * last path segment of a URL and append -1, -2 and so on until no file of that name exists. The
 * two writeFile overloads create the directory on demand and report success as a boolean instead
 * of throwing.
 */
package jp.co.weltalin.android.yjtop2.slidesearch.browser;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import jp.co.weltalin.android.common.YIoUtils;
import jp.co.weltalin.android.common.YLogger;

public class DownloadFileUtils
{    
    private Context mContext = null;
    
    /**
     * Subdirectory names below the external root and the internal files directory; the
     * three-argument constructor replaces both.
     */
    private String mExternalDir = "download";
    private String mInternalDir = "download";
    
    public DownloadFileUtils(Context context)
    {
        mContext = context;
    }
    
    public DownloadFileUtils(Context context, String externalDir, String internalDir)
    {
        mContext = context;
        mExternalDir = externalDir;
        mInternalDir = internalDir;
    }
    
    /**
     * 外部記憶装置が利用可能か
     * @return
     */
    public static boolean isExternalAvailable()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
    
    /**
     * URLからファイル名を取得
     * @param url
     * @return
     */
    public static String getFileName(String url) 
    {
        // Stays null for a malformed URL, so callers must expect null as well as an empty string.
        String name = null;
        try {
            URL extUrl = new URL(url);
            String file = extUrl.getFile();
            int rem = file.indexOf("?");
            if (rem != -1) {
                file = file.substring(0, rem);
            }
            // split drops trailing empty strings, so a URL ending in "/dir/" yields "dir"; a bare
            // host gives an empty file part and the result "".
            String[] fileSplit = file.split("/");
            if (fileSplit.length > 0) {
                name = fileSplit[fileSplit.length - 1];
            }
        } catch(MalformedURLException e) {
            // ignore
        }
        return name;
    }
    
    /**
     * 同一のファイル名が存在していたら、ユニークなファイル名を返す
     * @param fileName
     * @return
     */
    public String getUniqNameByFile(String fileName, boolean isInternal)
    {
        if (isExistsFile(fileName, isInternal))
        {
            String ext = "";
            // Splits at the last dot so the counter lands before the extension: if "a.pdf" exists
            // it tries "a-1.pdf", "a-2.pdf" and so on, while "readme" becomes "readme-1".
            final int lastExtIndex = fileName.lastIndexOf(".");
            if (lastExtIndex != -1)
            {
                ext = fileName.substring(lastExtIndex);
                fileName = fileName.substring(0, lastExtIndex);
            }
            
            int counter = 1;
            String currFileName = fileName + "-";
            while (true)
            {
                if (!isExistsFile(currFileName + counter + ext, isInternal))
                {
                    fileName = currFileName + counter + ext;
                    break;
                }
                counter++;
            }
        }
        return fileName;
    }
    
    /**
     * 同一のファイル名が存在していたら、ユニークなファイル名を返す
     * @param url
     * @return
     */
    public String getUniqNameByUrl(String url, boolean isInternal)
    {
        String fileName = getFileName(url);
        // Covers both the null (malformed URL) and the "" results of getFileName.
        if (TextUtils.isEmpty(fileName)) return "";
        return getUniqNameByFile(fileName, isInternal);
    }
    
    /**
     * 指定したファイルが存在するか
     * @param fileName ファイル名
     * @param isInternal 内部ストレージに保存するか
     * @return
     */
    public boolean isExistsFile(String fileName, boolean isInternal)
    {
        final String savePath = getFilePath(fileName, isInternal);
        if (savePath != null && !"".equals(savePath))
        {
            File file = new File(savePath);
            if (file.exists())
            {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * ファイルを保存する
     * @param fileName ファイル名
     * @param isInternal 内部ストレージに保存するか true=内部ストレージ
     * @return
     */
    public boolean writeFile(String fileName, boolean isInternal, byte[] data)
    {
        boolean result = true;
        
        // Names that resolve outside the storage directory are refused before the directory is
        // created.
        if (!isInStorageDir(fileName, isInternal))
        {
            return false;
        }
        
        File dir = new File(getStorageDir(isInternal));
        if (!dir.exists())
        {
            dir.mkdirs();
        }
        
        final String savePath = getFilePath(fileName, isInternal);
        
        FileOutputStream out = null;
        File currFile = new File(savePath);
        try
        {
            out = new FileOutputStream(currFile);
            out.write(data);
            out.flush();
        }
        catch (Exception e)
        {
            result = false;
            try
            {
                out.close();
                // Removes the partly written file when writing fails after the stream was opened.
                if (currFile.exists()) currFile.delete();
            }
            catch (Exception e1)
            {
                // 何もしない
            }
        }
        finally
        {
            try
            {
                out.close();
            }
            catch (Exception e)
            {
                // 何もしない
            }
        }
        return result;
    }

    /**
     * Http Responseからのデータを保存する
     * @param fileName ファイル名
     * @param isInternal 内部ストレージに保存するか true=内部ストレージ
     * @param data InputStream データ
     * @return
     */
    public boolean writeFile(String fileName, boolean isInternal, InputStream data)
    {
        // Takes ownership of the input stream: after the name check passes, the stream is closed
        // on every return, whether the copy succeeds or not; a rejected name returns before that
        // and leaves it open.
        boolean result = true;
        
        if (!isInStorageDir(fileName, isInternal))
        {
            return false;
        }
        
        File dir = new File(getStorageDir(isInternal));
        if (!dir.exists())
        {
            dir.mkdirs();
        }
        
        final String savePath = getFilePath(fileName, isInternal);
        
        FileOutputStream out = null;
        try
        {
            out = new FileOutputStream(savePath);
            byte[] data2 = new byte[1024];
            int size = 0;
            // Copies in 1024-byte chunks until read returns -1; a read error lands in the
            // IOException catch, a write error breaks out of the loop with false.
            while ((size = data.read(data2)) >= 0)
            {
                try
                {
                    out.write(data2, 0, size);
                    out.flush();
                }
                catch (IOException e)
                {
                    result = false;
                    break;
                }
            }
            // Closed here and again by YIoUtils.close in finally, so an exception thrown mid-copy
            // still releases both streams.
            out.close();
            data.close();
        }
        catch (FileNotFoundException e)
        {
            result = false;
        }
        catch (IOException e)
        {
            result = false;
        }
        finally
        {
            YIoUtils.close(out);
            YIoUtils.close(data);
        }
        return result;
    }
    
    /**
     * ファイルを読み込む
     * @param fileName ファイル
     * @param isInternal 内部ストレージから読み込むか true=内部ストレージ
     * @return
     */
    public InputStream readFile(String fileName, boolean isInternal)
    {
        // Returns null both for a rejected name and for a missing file; the caller owns and must
        // close a returned stream.
        if (!isInStorageDir(fileName, isInternal))
        {
            return null;
        }
        File file = new File(getFilePath(fileName, isInternal));
        if (file.exists())
        {
            try
            {
                return new FileInputStream(file);
            }
            catch (FileNotFoundException e)
            {
                // 何もしない
            }
        }
        
        return null;
    }
    
    /**
     * ファイルを削除する
     * @param fileName
     * @param isInternal
     * @return 削除できたか
     */
    public boolean deleteFile(String fileName, boolean isInternal)
    {
        if (!isInStorageDir(fileName, isInternal))
        {
            return false;
        }
        File file = new File(getFilePath(fileName, isInternal));
        // Returns false when the file is absent, so callers cannot tell that apart from a failed
        // delete.
        if (file.exists()) return file.delete();
        else return false;
    }

    public boolean deleteDir(boolean isInternal) {
    	boolean result = true;
        File dir = new File(getStorageDir(isInternal));
        // list returns null when the directory does not exist, which counts as success; the
        // directory itself is never removed.
        String fileList[] = dir.list();
        if (fileList == null) {
            return result;
        }
        for(String targetFile : fileList) {
        	// Stops at the first failure, and files already deleted stay gone; a non-empty
        	// subdirectory cannot be deleted and fails here.
        	if( !this.deleteFile(targetFile, isInternal) ) {
        		YLogger.log("delete error");
        		return false;
        	}
        }

        return result;
    }
    
    /**
     * 内部または外部ストレージのパスを取得する
     * @param isInternal 内部ストレージのパスを取得するか true=内部
     * @return
     */
    public String getFilePath(String fileName, boolean isInternal)
    {
        // The name is not checked here; "a.pdf" with isInternal true gives the files directory
        // path followed by "/download/a.pdf".
        return getStorageDir(isInternal) + fileName;
    }

    private boolean isInStorageDir(String fileName, boolean isInternal)
    {
        try
        {
            String dir = new File(getStorageDir(isInternal)).getCanonicalPath();
            String path = new File(getFilePath(fileName, isInternal)).getCanonicalPath();
            // Comparing against dir plus a separator rejects both the directory itself (an empty
            // name) and names such as "../x" whose canonical path leaves it; an IOException also
            // counts as outside.
            return path.startsWith(dir + File.separator);
        }
        catch (IOException e)
        {
            return false;
        }
    }
    
    /**
     * 内部または外部ストレージのパスを取得する
     * @param isInternal 内部ストレージのパスを取得するか true=内部
     * @return
     */
    private String getStorageDir(boolean isInternal)
    {
        if (isInternal)
        {
            return mContext.getFilesDir().getPath() + "/" + mInternalDir + "/";
        }
        else
        {
            return Environment.getExternalStorageDirectory().getPath() + "/" + mExternalDir + "/";
        }
    }

    /**
     * sdcardのマウント状態をみてtoastを出す
     * @param ctx
     * @param msg
     * @return
     */
	public static boolean isSdCardAvailable(Context ctx, String msg) {
        // Same mount check as isExternalAvailable but case-insensitive, and shows msg as a short
        // toast when storage is not mounted.
        if(!android.os.Environment.getExternalStorageState().equalsIgnoreCase(android.os.Environment.MEDIA_MOUNTED)) {
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
            return false;
        } else {
        	return true;
        }
    }
}
