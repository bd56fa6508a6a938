/*
 * Runs an HTTP server on port 4555 that answers every request, whatever its path, with the single
 * file set through setpath. The file is streamed in chunks, with a MIME type taken from the file
 * name.
 */
package com.tellelia.apps.activio.utils;

import fi.iki.elonen.NanoHTTPD;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class webserver extends NanoHTTPD {


    String chosenFile;

    public webserver() {
        super(4555);
    }

    public void setpath(String filepath){
        chosenFile = filepath;
    }

    @Override
    public Response serve(IHTTPSession session) {

        String mimeType = NanoHTTPD.getMimeTypeForFile(chosenFile);
        FileInputStream fis= null;
        try {
            // A file that cannot be found or opened yields a plain-text 404 response instead of an
            // error.
            fis = new FileInputStream(chosenFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "Not Found");
        }
        return NanoHTTPD.newChunkedResponse(Response.Status.OK, mimeType, fis);
    }
}
