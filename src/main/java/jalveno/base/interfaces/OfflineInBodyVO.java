package jalveno.base.interfaces;

/**
 * One InBody result kept on the phone until the server takes it: its date, the address it goes to
 * and the JSON text sent.
 */
public class OfflineInBodyVO extends OfflineUploadVO {
    public OfflineInBodyVO(String date, String url, String data) {
        super(date, url, data);
    }
}
