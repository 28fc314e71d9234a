/*
 * Serves ExoPlayer's reads over one OkHttp call per open. open turns the DataSpec into a request
 * with its headers, Range, method and body, runs it synchronously, skips ahead when the server
 * ignores the range, and works out how many bytes are left. read counts those bytes down to the
 * end, and close releases the response and ends the transfer. The Factory gives each player source
 * a fresh loader on the shared client.
 */
package clientsource;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Player data source that loads media through an OkHttp client, so the headers that client adds
 * (user agent, referer, cookie, extra headers) go with every media request. ExoPlayer's own OkHttp
 * extension is not served, so the player's quality list (TaskRunnable kind 9) uses this one.
 */
public final class ClientSourceLoader extends BaseDataSource
{
    public static final class Factory implements DataSource.Factory
    {
        public final Call.Factory client;

        public Factory(Call.Factory client)
        {
            this.client = client;
        }

        @Override
        public DataSource createDataSource()
        {
            return new ClientSourceLoader(client);
        }
    }

    public final Call.Factory client;
    private Response response;
    private InputStream stream;
    private long bytesLeft;
    private boolean opened;

    public ClientSourceLoader(Call.Factory client)
    {
        // true marks the source as network, so transfer listeners such as bandwidth meters count
        // it.
        super(true);
        this.client = client;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException
    {
        // Reported before the request, so listeners see the attempt even when it fails.
        transferInitializing(dataSpec);
        Request.Builder builder = new Request.Builder().url(dataSpec.uri.toString());

        for(Map.Entry<String, String> header : dataSpec.httpRequestHeaders.entrySet())
            builder.header(header.getKey(), header.getValue());

        // Position 1000 with length 500 asks for "bytes=1000-1499"; position 1000 with no length
        // asks for "bytes=1000-". Position 0 with no length sends no Range at all.
        if(dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET)
            builder.header("Range", "bytes=" + dataSpec.position + "-" + (dataSpec.length != C.LENGTH_UNSET ? String.valueOf(dataSpec.position + dataSpec.length - 1) : ""));

        byte[] body = dataSpec.httpBody;
        // OkHttp refuses a POST that has no body, so an empty one is given.
        if(body == null && dataSpec.httpMethod == DataSpec.HTTP_METHOD_POST)
            body = new byte[0];
        builder.method(dataSpec.getHttpMethodString(), body != null ? RequestBody.create(body) : null);

        // Blocks until the headers arrive; ExoPlayer calls open on its loading thread.
        response = client.newCall(builder.build()).execute();

        if(!response.isSuccessful() || response.body() == null)
        {
            // The code is read before closeResponse clears response, and the connection is freed
            // before the throw.
            int code = response.code();
            closeResponse();
            throw new IOException("Media request failed with HTTP " + code + ": " + dataSpec.uri);
        }

        stream = response.body().byteStream();

        // A server that ignores the range sends the whole resource: skip up to the position.
        long skip = response.code() == 200 && dataSpec.position != 0 ? dataSpec.position : 0;
        // skip may return 0 without being at the end, so one byte is read to tell a stall from
        // EOF. At EOF the loop stops, with fewer bytes skipped than asked.
        while(skip > 0)
        {
            long skipped = stream.skip(skip);
            if(skipped <= 0)
            {
                if(stream.read() == -1)
                    break;
                skipped = 1;
            }
            skip -= skipped;
        }

        // -1 means the server gave no length.
        long contentLength = response.body().contentLength();
        if(dataSpec.length != C.LENGTH_UNSET)
            bytesLeft = dataSpec.length;
        else if(contentLength != -1)
            bytesLeft = response.code() == 200 ? contentLength - dataSpec.position : contentLength;
        else
            bytesLeft = C.LENGTH_UNSET;

        opened = true;
        transferStarted(dataSpec);
        return bytesLeft;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException
    {
        if(length == 0)
            return 0;

        if(bytesLeft == 0)
            return C.RESULT_END_OF_INPUT;

        // The cast is safe because the minimum is never above the int length.
        int toRead = bytesLeft == C.LENGTH_UNSET ? length : (int) Math.min(length, bytesLeft);
        int read = stream.read(buffer, offset, toRead);

        if(read == -1)
            return C.RESULT_END_OF_INPUT;

        if(bytesLeft != C.LENGTH_UNSET)
            bytesLeft -= read;

        bytesTransferred(read);
        return read;
    }

    @Override
    public Uri getUri()
    {
        // The URL of the request that gave the response, so after redirects it is the final one.
        return response == null ? null : Uri.parse(response.request().url().toString());
    }

    @Override
    public Map<String, List<String>> getResponseHeaders()
    {
        return response == null ? super.getResponseHeaders() : response.headers().toMultimap();
    }

    @Override
    public void close()
    {
        closeResponse();

        // transferEnded is paired only with a transferStarted, so a close after a failed open does
        // not end a transfer that never began.
        if(opened)
        {
            opened = false;
            transferEnded();
        }
    }

    private void closeResponse()
    {
        if(response != null)
        {
            response.close();
            // Nulling the fields makes repeated closes harmless.
            response = null;
            stream = null;
        }
    }
}
