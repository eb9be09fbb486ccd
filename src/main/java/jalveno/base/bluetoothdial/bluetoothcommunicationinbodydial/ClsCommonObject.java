package jalveno.base.bluetoothdial.bluetoothcommunicationinbodydial;

/** One result read from an InBody dial frame: the result text and its percent body fat. */
public class ClsCommonObject {
    private String data = "";
    private double pbf;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public double getPbf() {
        return pbf;
    }

    public void setPbf(double pbf) {
        this.pbf = pbf;
    }
}
