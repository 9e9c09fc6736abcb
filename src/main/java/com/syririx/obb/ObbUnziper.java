/*
 * Extracts a zip archive into a directory on a background thread while a dialog that cannot be
 * cancelled shows the percentage done. onPreExecute shows the dialog, and doInBackground runs
 * unzip with the archive path and the output directory. unzip first adds up the sizes the archive
 * declares (getUnzipSize), then streams each entry through writeZipFile, which publishes the
 * overall percentage. onProgressUpdate rewrites or dismisses the dialog, and onPostExecute closes
 * any dialog left open before passing the byte count, or 0 on failure, to the callback.
 */
package com.syririx.obb;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.syririx.kit.UHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * The generic types are the two path strings as input, an integer percentage as progress and the
 * number of bytes extracted as the result.
 */
public class ObbUnziper extends AsyncTask<String, Integer, Long> {
    private Context mContext = null;
    private CallBack mCallback = null;
    /**
     * The dialog is created in onPreExecute and set to null once dismissed, either at 100% or in
     * onPostExecute, so it is dismissed at most once.
     */
    private AlertDialog mProgressView = null;

    public ObbUnziper(Context context, CallBack callback) {
        mContext = context;
        mCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        String tips = UHelper.getResString(mContext, "dzg_unzip_obb_tips");
        mProgressView = new AlertDialog.Builder(mContext).setCancelable(false).setMessage(String.format("%s %d%%", tips, 0)).show();
    }

    /**
     *
     * @param objects 0:obbPath 1:unzipDir
     * @return 解压出来的总文件大小
     */
    @Override
    protected Long doInBackground(String... objects) {
        // objects[0] is the archive and objects[1] the target directory; a result of 0 covers both
        // an empty archive and any failure.
        return unzip(objects[0], objects[1]);
    }

    @Override
    protected void onCancelled(Long aLong) {
        super.onCancelled(aLong);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (null != mProgressView) {
            // Below 100 the text is refreshed; at 100 the dialog is dismissed early, and the null
            // check then skips later updates and the dismiss in onPostExecute.
            if (values[0] < 100) {
                String tips = UHelper.getResString(mContext, "dzg_unzip_obb_tips");
                mProgressView.setMessage(String.format("%s %d%%", tips, values[0]));
            } else {
                mProgressView.dismiss();
                mProgressView = null;
            }
        }
    }

    @Override
    protected void onPostExecute(Long aLong) {
        super.onPostExecute(aLong);
        if (null != mProgressView) {
            mProgressView.dismiss();
            mProgressView = null;
        }
        // mCallback is called without a null check, so a callback must be supplied to the
        // constructor.
        mCallback.onFinish(aLong);
    }

    private long unzip(String zipFileName, String outputDir) {
        // The declared total is the denominator for every progress percentage; when it is 0 or
        // less the method stops before creating the output directory.
        long totalSize = getUnzipSize(zipFileName);
        if (totalSize <= 0) {
            return 0;
        }
        File file = new File(outputDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        ZipInputStream inZip = null;
        long totalUnSize = 0;
        try {
            inZip = new ZipInputStream(new FileInputStream(zipFileName));
            // The trailing separator makes the prefix check exact: with output /data/x, the entry
            // "../y" resolves to /data/y and is skipped, and a sibling such as /data/xy cannot
            // match either.
            String outputPath = file.getCanonicalPath() + File.separator;
            ZipEntry zipEntry = null;
            while ((zipEntry = inZip.getNextEntry()) != null) {
                String szName = zipEntry.getName();
                File temp = new File(file, szName);
                // 跳过解压目录之外的条目
                if (!temp.getCanonicalPath().startsWith(outputPath)) {
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    temp.mkdirs();
                } else {
                    //创建该文件
                    temp.getParentFile().mkdirs();
                    // Parent directories are created first because a file entry can come before
                    // its directory entry in the stream.
                    temp.createNewFile();
                    // The bytes already written are passed in so the per-file loop can report
                    // progress for the whole archive.
                    long unSize = writeZipFile(inZip, temp, totalUnSize, totalSize);
                    // A failed write aborts the whole run with 0, and files written before it stay
                    // on disk.
                    if (unSize < 0) {
                        return 0;
                    }
                    totalUnSize += unSize;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (inZip != null) {
                try {
                    inZip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // This is the number of bytes actually read, which can differ from the declared total used
        // for progress.
        return totalUnSize;
    }

    /**
     * totalSize is a float so the division is not truncated: with total 500, unzipSize 250 and
     * totalSize 1000, the progress is 0.75 × 100 = 75.
     */
    private long writeZipFile(ZipInputStream inZip, File file, long total, float totalSize) {
        int unzipSize = 0;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len = 0;
            int progress = 0;
            int prePrg = 0;
            while ((len = inZip.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                unzipSize += len;
                progress = (int)((total + unzipSize) / totalSize * 100);
                // Progress is published only when the whole-number percentage changes, so most 1
                // KB reads do not reach the UI thread; prePrg restarts at 0 for each file.
                if (prePrg != progress) {
                    prePrg = progress;
                    this.publishProgress(progress);
                }
            }
            out.flush();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
        catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        finally {
            if (out != null) {
                try {
                    out.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return unzipSize;
    }

    /**
     * Adds up the uncompressed size each entry declares in the archive directory; after an
     * IOException it returns whatever was summed so far, which is 0 if the file cannot be opened.
     */
    private long getUnzipSize(String zipFileName) {
        long totalSize = 0;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipFileName);
            Enumeration<? extends ZipEntry> e = zipFile.entries();
            while (e.hasMoreElements()) {
                ZipEntry zipEntry = e.nextElement();
                totalSize += zipEntry.getSize();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (null != zipFile) {
                try {
                    zipFile.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return totalSize;
    }

    /**
     * The callback receives the byte count returned by unzip, which is 0 after any failure or for
     * an empty archive.
     */
    public interface CallBack {
        void onFinish(long unzipSize);
    }
}
