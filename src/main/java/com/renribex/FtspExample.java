/*
 * Runs a command-line round trip: it uploads one local file, then downloads a remote file into a
 * new local file beside the source and prints both results. Six arguments are required and a
 * seventh, the transfer mode, is optional; with fewer than six it prints the usage line and
 * returns. Any FtpException from either transfer leaves main uncaught.
 */
package com.renribex;

import com.renribex.fts.common.FtpException;
import com.renribex.ftsp.entity.FtspDownloadFile;
import com.renribex.ftsp.entity.FtspFileResult;
import com.renribex.ftsp.entity.FtspUploadFile;

import java.io.File;

/**
 * Uploads a local file through the FTSP API, then downloads it again next to it.
 * Usage: FtspExample host port uid password transCode localFile [transMode]
 */
public class FtspExample {

    public static void main(String[] args) throws FtpException {
        if (args.length < 6) {
            System.out.println("usage: FtspExample host port uid password transCode localFile [transMode 0-3]");
            return;
        }
        String host = args[0];
        // Integer.valueOf throws NumberFormatException for a non-numeric port, and nothing here
        // catches it.
        Integer port = Integer.valueOf(args[1]);
        String uid = args[2];
        String password = args[3];
        String transCode = args[4];
        File localFile = new File(args[5]);
        // transMode stays null when the seventh argument is absent, and that null goes unchanged
        // into both constructors.
        Integer transMode = args.length > 6 ? Integer.valueOf(args[6]) : null;

        FtspUploadFile upload = new FtspUploadFile("/" + localFile.getName(), localFile.getPath(), transMode);
        upload.config(host, port, uid, password, transCode);
        FtspFileResult uploaded = upload.doUploadFile();
        System.out.println("upload: " + uploaded);

        // The download path is built locally from uid, transCode and the file name, not taken from
        // the upload result; e.g. uid "u1", transCode "T01" and file "a.txt" give "/u1/T01/a.txt".
        String remote = "/" + uid + "/" + transCode + "/" + localFile.getName();
        // Appending ".download" keeps the source file from being overwritten, e.g. "data/a.txt" is
        // saved as "data/a.txt.download".
        FtspDownloadFile download = new FtspDownloadFile(remote, localFile.getPath() + ".download", transMode);
        download.config(host, port, uid, password, transCode);
        FtspFileResult downloaded = download.doDownloadFile();
        System.out.println("download: " + downloaded);
    }
}
