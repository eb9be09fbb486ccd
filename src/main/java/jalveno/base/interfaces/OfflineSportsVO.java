package jalveno.base.interfaces;

/**
 * One band or exercise upload kept on the phone until the server takes it: its date, the address it goes to
 * and the JSON text sent.
 */
public class OfflineSportsVO {
    private String date;
    private String url;
    private String data;

    public OfflineSportsVO(String date, String url, String data) {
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
        return "OfflineSportsVO{date=" + date + ", url=" + url + ", data=" + data + "}";
    }
}
