/*
 * Makes sure every file an advert campaign needs is on disk and matches an MD5 hash, working off
 * the main thread, then reports one outcome for the campaign to a delegate. LoadingTask walks its
 * Job list in order. For each job it first sends a HEAD request and compares the local file's MD5
 * with the server's ETag hash, or with the job's own hash when there is no ETag. It downloads the
 * file only when that check fails. Both the HEAD and the GET path store the ETag hash in one
 * shared field that the next comparison reads, so each comparison has to follow the request that
 * set it.
 */
package ru.pelraro.mrgservice.showcase.internal.data;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.showcase.internal.metrics.AdsMetrics;
import ru.pelraro.mrgservice.showcase.internal.utils.LinkUtils;
import ru.pelraro.mrgservice.utils.MRGSStreamUtils;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

public class FileLoader
{
    /**
     * Handles one campaign per instance. The status of the last job it checked becomes the task
     * result, and onPostExecute turns that into a single delegate call.
     */
    public static class LoadingTask extends AsyncTask<Void, Void, LoadingStatus>
    {
        private final static String E_TAG = "ETag";
        private final static String TAG = LoadingTask.class.getSimpleName();

        private final FileLoadingDelegate _delegate;
        protected final List<Job> _data;
        /**
         * Holds the hash from the latest ETag header, or null when the header was missing or not
         * an MD5 hash. Every path through extractHash overwrites it, so a value left from an
         * earlier job lasts only until the next 200 response.
         */
        protected String hashFromETag = null;
        protected final String _campaignId;

        public LoadingTask(String campaignId, List<Job> data, FileLoadingDelegate delegate)
        {
            _data = data;
            _campaignId = campaignId;
            _delegate = delegate;
        }

        /**
         * Returns OK only when the file is present, the HEAD request answers 200 and the file's
         * MD5 equals the preferred hash. A missing file gives BROKEN_FILE and a non-200 answer
         * gives INVALID_REQUEST, and either one makes doInBackground go on to a download. A hash
         * mismatch is also reported to AdsMetrics.
         */
        private LoadingStatus exists(String url, File fileOut, String hashFromCampaign)
        {
            LoadingStatus result = LoadingStatus.INCORRECT_PARAMS;
            try
            {
                if (fileOut.exists())
                {
                    HttpURLConnection urlConnection = openConnection(url);
                    urlConnection.setRequestMethod("HEAD");
                    MRGSLog.vp(TAG + " request hash by url: " + urlConnection.getURL());
                    final int responseCode = urlConnection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK)
                    {
                        extractHash(urlConnection);

                        final String savedHash = MRGS.md5File(fileOut.getAbsolutePath());
                        // The ETag hash takes priority over the campaign hash. If neither is set,
                        // hashToCompare is null and equals returns false, so the file counts as
                        // broken.
                        final String hashToCompare = MRGSStringUtils.isNotEmpty(this.hashFromETag) ? this.hashFromETag : hashFromCampaign;
                        if (savedHash.equals(hashToCompare))
                        {
                            MRGSLog.vp(TAG + " skip download advert cause it's already downloaded and hash file equals");
                            result = LoadingStatus.OK;
                        }
                        else
                        {
                            AdsMetrics.hashCheckingError(_campaignId);
                            MRGSLog.vp(TAG + " advert file broken cause hash file not equals");
                            result = LoadingStatus.BROKEN_FILE;
                        }
                    }
                    else
                    {
                        MRGSLog.vp(TAG + " cannot download hash cause: " + urlConnection.getResponseMessage());
                        result = LoadingStatus.INVALID_REQUEST;
                    }
                }
                else
                {
                    MRGSLog.vp(TAG + " advert not exist for link: " + url + " at path " + fileOut.getAbsolutePath());
                    result = LoadingStatus.BROKEN_FILE;
                }
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                result = LoadingStatus.STORAGE_ERROR;
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                result = LoadingStatus.NO_CONNECTION;
            }
            return result;
        }

        /**
         * Creates any missing parent directories. Opening the FileOutputStream truncates an
         * existing file before the body is read, so a download that fails partway leaves a partial
         * file in place of the old one.
         */
        private void extractFile(@NonNull HttpURLConnection urlConnection, @NonNull File fileOut) throws IOException
        {
            fileOut.getParentFile().mkdirs();
            try (OutputStream output = new BufferedOutputStream(new FileOutputStream(fileOut));
                 InputStream input = urlConnection.getInputStream())
            {
                MRGSStreamUtils.copy(input, output);
                output.flush();
                output.close();
                input.close();
            }
        }

        @NonNull
        private HttpURLConnection openConnection(String url) throws IOException
        {
            // A link that fails LinkUtils.validateLink gets the MRGS host string put in front of
            // it. The connection is then wrapped by Firebase Performance so its traffic is
            // measured.
            url = LinkUtils.validateLink(url) ? url : MRGService.getMRGSHost().getMRGSHost() + url;
            final URL urlObject = new URL(url);
            return (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlObject.openConnection());
        }

        @NonNull
        protected LoadingStatus downloadFile(String url, File fileOut)
        {
            LoadingStatus result = LoadingStatus.INCORRECT_PARAMS;
            try
            {
                MRGSLog.vp(TAG + " saving content from url: " + url + " at path " + fileOut.getAbsolutePath());
                HttpURLConnection urlConnection = openConnection(url);
                final int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK)
                {
                    extractHash(urlConnection);
                    extractFile(urlConnection, fileOut);
                    MRGSLog.vp(TAG + " saved content from url: " + urlConnection.getURL() + " at path " + fileOut.getAbsolutePath());
                    result = LoadingStatus.OK;
                }
                else
                {
                    MRGSLog.vp(TAG + " cannot download file cause: " + urlConnection.getResponseMessage());
                    result = LoadingStatus.INVALID_REQUEST;
                }
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                result = LoadingStatus.STORAGE_ERROR;
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                result = LoadingStatus.NO_CONNECTION;
            }
            return result;
        }

        protected void extractHash(@NonNull HttpURLConnection urlConnection)
        {
            final String eTagValue = urlConnection.getHeaderField(E_TAG);
            if (MRGSStringUtils.isNotEmpty(eTagValue))
            {
                MRGSLog.vp(TAG + " ETag: " + eTagValue);
                // Strips one quote from each end, so "abc" becomes abc. A value that is a single
                // quote character both starts and ends with a quote, which gives substring(1, 0);
                // that throws and leaves hash null.
                int start = 0;
                int end = eTagValue.length();
                if (eTagValue.startsWith("\""))
                {
                    start = 1;
                }
                if (eTagValue.endsWith("\""))
                {
                    end -= 1;
                }
                String hash = null;
                try
                {
                    hash = eTagValue.substring(start, end);
                }
                catch (IndexOutOfBoundsException e)
                {
                    MRGSLog.vp(TAG + " hash substring failed: " + eTagValue);
                }
                // Anything MRGS.isMd5Hash rejects clears the field, so later comparisons fall back
                // to the campaign hash.
                if (MRGS.isMd5Hash(hash))
                {
                    this.hashFromETag = hash;
                    MRGSLog.vp(TAG + " hash from ETag: " + this.hashFromETag);
                }
                else
                {
                    this.hashFromETag = null;
                    MRGSLog.vp(TAG + " ETag is broken: " + hash);
                }
            }
            else
            {
                this.hashFromETag = null;
                MRGSLog.vp(TAG + " cannot extract hash cause ETag is null");
            }
        }

        @Override
        protected LoadingStatus doInBackground(Void... params)
        {
            LoadingStatus result = LoadingStatus.OK;
            for (Job job : _data)
            {
                result = exists(job.link, job.data, job.hash);
                if (result == LoadingStatus.OK)
                {
                    break;
                }
                // Reached whenever the check did not return OK, including when the HEAD request
                // had no connection.
                result = downloadFile(job.link, job.data);
                if (result != LoadingStatus.OK)
                {
                    break;
                }
                else
                {
                    final String savedHash = MRGS.md5File(job.data.getAbsolutePath());
                    // At this point hashFromETag holds the value from the GET response just made,
                    // not the one from the HEAD check.
                    final String hashToCompare = MRGSStringUtils.isNotEmpty(this.hashFromETag) ? this.hashFromETag : job.hash;
                    if (!savedHash.equals(hashToCompare))
                    {
                        AdsMetrics.hashCheckingError(_campaignId);
                        MRGSLog.vp(TAG + " advert file broken cause hash file not equals");
                        result = LoadingStatus.BROKEN_FILE;
                        break;
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(LoadingStatus result)
        {
            if (_delegate != null)
            {
                if (result == LoadingStatus.OK)
                {
                    _delegate.onContentLoaded(_campaignId);
                }
                else
                {
                    _delegate.onContentLoadingFailed(_campaignId, result);
                }
            }
        }
    }

    /**
     * Outcome codes passed to onContentLoadingFailed; OK leads to onContentLoaded instead.
     */
    public enum LoadingStatus
    {
        OK,
        INCORRECT_PARAMS,
        STORAGE_ERROR,
        NO_CONNECTION,
        INVALID_REQUEST,
        SERVER_ERROR,
        BROKEN_FILE,
        INVALID_LINK
    }

    public interface FileLoadingDelegate
    {
        void onContentLoaded(String id);
        void onContentLoadingFailed(String id, LoadingStatus status);
    }

    /**
     * Describes one file to fetch. The link goes through openConnection, data is the destination
     * file, and hash is the expected MD5 used when the server sends no usable ETag.
     */
    static public class Job
    {
        final String link;
        final File data;
        final String hash;

        public Job(String link, File data, String hash)
        {
            this.link = link;
            this.data = data;
            this.hash = hash;
        }
    }
}
