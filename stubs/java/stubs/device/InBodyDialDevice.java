/*
 * Stand-in for the InBody dial (a body composition scale), a device that can't be had here. It
 * speaks the dial's frame protocol (see ClsControlFrame): to the user frame (AU) it answers that
 * it is ready (AI); to the start frame (AS), which carries height, gender and age, it answers with
 * a result frame (HR) computed from the weight and percent body fat it was set up with.
 * Connect it to the app's Bluetooth socket streams with serve(fromApp, toApp).
 */
package stubs.device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InBodyDialDevice {
    private final double weightKg;
    private final double pbf;
    private final List<String> received = new ArrayList<>();
    private volatile String lastResult = "";

    public InBodyDialDevice(double weightKg, double percentBodyFat) {
        this.weightKg = weightKg;
        this.pbf = percentBodyFat;
    }

    /** The commands received so far, e.g. "AU", "AS". */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    /** The result text of the last measurement. */
    public String lastResult() {
        return lastResult;
    }

    /** Reads frames from the app and writes the answers, on its own thread, until a stream closes. */
    public Thread serve(final InputStream fromApp, final OutputStream toApp) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[4096];
                int length = 0;
                try {
                    while (true) {
                        int n = fromApp.read(buffer, length, buffer.length - length);
                        if (n < 0) return;
                        length += n;
                        int end;
                        while ((end = frameEnd(buffer, length)) > 0) {
                            byte[] frame = new byte[end];
                            System.arraycopy(buffer, 0, frame, 0, end);
                            System.arraycopy(buffer, end, buffer, 0, length - end);
                            length -= end;
                            byte[] reply = answer(frame);
                            if (reply != null) {
                                toApp.write(reply);
                                toApp.flush();
                            }
                        }
                    }
                } catch (IOException e) {
                    // the app closed the link
                }
            }
        }, "inbody-dial-stand-in");
        t.setDaemon(true);
        t.start();
        return t;
    }

    /** The length of the whole first frame in the buffer, or 0 when it is not complete yet. */
    static int frameEnd(byte[] buf, int length) {
        if (length < 6 || buf[0] != 0x02) return 0;
        int dataLength = ((buf[2] - 10) & 0x3F) + (((buf[3] - 10) & 0x3F) << 6);
        int total = dataLength + 6;
        return length >= total ? total : 0;
    }

    /** The answer to one frame, or null. */
    public byte[] answer(byte[] frame) {
        String command = "" + (char) frame[4] + (char) frame[5];
        synchronized (this) {
            received.add(command);
        }
        if ("AU".equals(command)) {
            return frame('A', 'I', new byte[0]);
        }
        if ("AS".equals(command)) {
            double height = (((frame[6] & 0xFF) << 8) | (frame[7] & 0xFF)) / 10.0;
            boolean female = frame[8] == 'F';
            int age = frame[9];
            lastResult = measure(height, female, age);
            return frame('H', 'R', lastResult.getBytes());
        }
        return null;
    }

    /**
     * The result text: height, weight, percent body fat, skeletal muscle mass, visceral fat level,
     * 31 further values (fat mass, lean mass, body water, BMI, BMR ...) and the ten impedances
     * (right arm, left arm, trunk, right leg, left leg at 20 kHz, then at 100 kHz), each followed by a
     * comma, so that the serial characters the app appends to a long result stay a field of their own.
     */
    String measure(double height, boolean female, int age) {
        double fat = weightKg * pbf / 100.0;
        double lean = weightKg - fat;
        double water = lean * 0.732;
        double smm = lean * (female ? 0.50 : 0.56);
        double bmi = weightKg / Math.pow(height / 100.0, 2);
        double bmr = 370 + 21.6 * lean;
        int level = (int) Math.max(1, Math.min(20, Math.round(pbf / 2.5 + (age - 20) / 10.0 - (female ? 2 : 0))));
        double z = height * height / water * 0.6;
        List<String> v = new ArrayList<>();
        v.add(f(height));
        v.add(f(weightKg));
        v.add(f(pbf));
        v.add(f(smm));
        v.add(String.valueOf(level));
        double[] more = {fat, lean, water, bmi, bmr, water * 0.62, water * 0.38, lean - water,
                lean * 0.068, lean * 0.27, smm / weightKg * 100, fat / weightKg * 100, lean / weightKg * 100,
                weightKg / (height / 100.0), height - 100, (height - 100) * 0.9, weightKg - (height - 100) * 0.9,
                fat * 0.08, fat * 0.08, fat * 0.5, fat * 0.17, fat * 0.17, lean * 0.057, lean * 0.057, lean * 0.46,
                lean * 0.17, lean * 0.17, age, female ? 2 : 1, 100 - pbf, 70 + 0.3 * (100 - pbf)};
        for (double d : more) v.add(f(d));
        double[] parts = {0.28, 0.28, 0.02, 0.23, 0.23};
        for (int k = 0; k < 2; k++) {
            for (double p : parts) v.add(f(z * p * (k == 0 ? 1.0 : 0.88)));
        }
        StringBuilder text = new StringBuilder();
        for (String value : v) text.append(value).append(',');
        return text.toString();
    }

    private static String f(double d) {
        return String.format(Locale.US, "%.1f", d);
    }

    /** STX 'C' length length command data check ETX, as the dial writes it. */
    static byte[] frame(char c1, char c2, byte[] data) {
        int length = data.length + 2;
        byte[] f = new byte[length + 6];
        f[0] = 0x02;
        f[1] = 'C';
        f[2] = (byte) ((length & 0x3F) + 10);
        f[3] = (byte) (((length >> 6) & 0x3F) + 10);
        f[4] = (byte) c1;
        f[5] = (byte) c2;
        System.arraycopy(data, 0, f, 6, data.length);
        int sum = 0;
        for (int i = 1; i < length + 4; i++) sum += f[i] & 0xFF;
        f[length + 4] = (byte) ((sum & 0x3F) + 0x40);
        f[length + 5] = 0x03;
        return f;
    }
}
