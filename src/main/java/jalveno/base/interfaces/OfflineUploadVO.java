package jalveno.base.interfaces;

/**
 * One upload kept on the phone until the server takes it: its date, the address it goes to and
 * the JSON text sent. OfflineInBodyVO and OfflineSportsVO are its two queues.
 */
public abstract class OfflineUploadVO {
    private String date;
    private String url;
    private String data;

    protected OfflineUploadVO(String date, String url, String data) {
        this.date = date;
        this.url = url;
        this.data = data;
    }

    public String getDate() {
        return date;
    }

    public String getUrl() {
        return url;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{date=" + date + ", url=" + url + ", data=" + data + "}";
    }
}
