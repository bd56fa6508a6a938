package com.tellelia.apps.activio.utils;

import fi.iki.elonen.NanoHTTPD;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.apache.commons.io.FilenameUtils;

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

        String mediasend = FilenameUtils.getExtension(chosenFile);
        FileInputStream fis= null;
        try {
            fis = new FileInputStream(chosenFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Response res = NanoHTTPD.newChunkedResponse(Response.Status.OK, mediasend, fis);
        return res;
    }
}
