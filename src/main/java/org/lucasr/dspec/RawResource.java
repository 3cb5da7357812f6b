/*
 * Reads a raw resource as UTF-8 text and parses the whole text into one JSONObject. Malformed JSON
 * becomes an IllegalStateException, while read errors propagate as IOException.
 */
package org.lucasr.dspec;

import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

class RawResource {
    public static JSONObject getAsJSON(Resources res, int resource) throws IOException {
        InputStreamReader reader = null;

        try {
            InputStream in = res.openRawResource(resource);
            if (in == null)
                return null;

            reader = new InputStreamReader(in, "UTF-8");

            // Chunks of up to 1024 characters are appended until read returns -1 at end of stream.
            final char[] buffer = new char[1024];
            final StringWriter out = new StringWriter();
            int read;
            do {
                read = reader.read(buffer, 0, buffer.length);
                if (read == -1)
                    break;

                out.write(buffer, 0, read);
            } while (true);

            return new JSONObject(out.toString());

        } catch (JSONException e) {
            throw new IllegalStateException("Invalid design spec JSON resource", e);

        } finally {
            // The reader is null if opening failed before it was created. Closing it also closes
            // the underlying stream.
            if (reader != null)
                reader.close();
        }
    }
}
