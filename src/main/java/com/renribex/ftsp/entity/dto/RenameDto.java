/*
 * Carries a local file name and the new remote file name for a rename, as a mutable bean with
 * plain getters and setters and no validation.
 */
package com.renribex.ftsp.entity.dto;

public class RenameDto {
    private String localFileName;
    private String renameRemoteFileName;

    public String getLocalFileName() {
        return localFileName;
    }

    public void setLocalFileName(String localFileName) {
        this.localFileName = localFileName;
    }

    public String getRenameRemoteFileName() {
        return renameRemoteFileName;
    }

    public void setRenameRemoteFileName(String renameRemoteFileName) {
        this.renameRemoteFileName = renameRemoteFileName;
    }
}
