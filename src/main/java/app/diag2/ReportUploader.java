package app.diag2;

/**
 * Uploads the native guard's collected report once a Sky login has succeeded; the guard sends it over
 * Sky itself (SkyClientWrapper.p). Without the guard library there is nothing to upload.
 */
public final class ReportUploader {
    public static final ReportUploader INSTANCE = new ReportUploader();

    private ReportUploader() {
    }

    public void upload() {
        NativeGuard.upload();
    }
}
