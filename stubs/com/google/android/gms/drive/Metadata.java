package com.google.android.gms.drive;

/**
 * Stand-in for the Drive Android API's Metadata: an item's title and DriveId.
 */
public class Metadata {
    private final String title;
    private final DriveId driveId;

    Metadata(String title, DriveId driveId) {
        this.title = title;
        this.driveId = driveId;
    }

    public String getTitle() {
        return title;
    }

    public DriveId getDriveId() {
        return driveId;
    }
}
