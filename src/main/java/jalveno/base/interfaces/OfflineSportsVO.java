package jalveno.base.interfaces;

/**
 * One band or exercise upload kept on the phone until the server takes it: its date, the address it goes to
 * and the JSON text sent.
 */
public class OfflineSportsVO extends OfflineUploadVO {
    public OfflineSportsVO(String date, String url, String data) {
        super(date, url, data);
    }
}
