package jalveno.base.bluetoothdial.bluetoothcommunicationinbodydial;

/**
 * Builds the frames sent to an InBody dial and reads the result frames it answers with.
 * A frame is STX(0x02), 'C', two length bytes, a two-letter command, the data, a check byte and
 * ETX(0x03). Each length byte carries 6 bits offset by 10; the length counts the command and the
 * data, so the check byte stands at index length + 4.
 */
public class ClsControlFrame {

    public static final byte STX = 0x02;
    public static final byte ETX = 0x03;
    public static final byte FRAME_ID = 'C';

    public byte[] makeSendFrame(byte category, byte command, byte[] data) {
        int dataLength = data == null ? 0 : data.length;
        int length = dataLength + 2;
        byte[] frame = new byte[length + 6];
        frame[0] = STX;
        frame[1] = FRAME_ID;
        frame[2] = (byte) ((length & 0x3F) + 10);
        frame[3] = (byte) (((length >> 6) & 0x3F) + 10);
        frame[4] = category;
        frame[5] = command;
        if (dataLength > 0)
            System.arraycopy(data, 0, frame, 6, dataLength);
        frame[length + 4] = checkByte(frame, length + 4);
        frame[length + 5] = ETX;
        return frame;
    }

    /** AU: the user's gender ('M'/'F') and age, so the dial can set up its person data. */
    public byte[] makeInitFrame(String gender, String age) {
        return makeSendFrame((byte) 'A', (byte) 'U', new byte[]{genderByte(gender), ageByte(age)});
    }

    /**
     * AS: start a measurement for the given height (cm, in tenths, two bytes), gender and age.
     * reTest is sent as the last byte (1 when the user measures again).
     */
    public byte[] makeWaitSendFrame(boolean reTest, double height, String gender, String age) {
        int tenths = (int) Math.round(height * 10);
        byte[] data = new byte[6];
        data[0] = (byte) ((tenths >> 8) & 0xFF);
        data[1] = (byte) (tenths & 0xFF);
        data[2] = genderByte(gender);
        data[3] = ageByte(age);
        data[4] = 0;
        data[5] = (byte) (reTest ? 1 : 0);
        return makeSendFrame((byte) 'A', (byte) 'S', data);
    }

    /**
     * Reads a result frame (HC/HR): its data is the comma separated result text, whose third value
     * is the percent body fat.
     */
    public ClsCommonObject receivedFrameParsingFromInBodyDial(byte[] frame) {
        ClsCommonObject result = new ClsCommonObject();
        int length = ((frame[2] - 10) & 0x3F) + (((frame[3] - 10) & 0x3F) << 6);
        int end = Math.min(length + 4, frame.length);
        StringBuilder text = new StringBuilder();
        for (int i = 6; i < end; i++)
            text.append((char) (frame[i] & 0xFF));
        result.setData(text.toString());
        String[] values = text.toString().split(",");
        double pbf = 0;
        if (values.length > 2) {
            try {
                pbf = Double.parseDouble(values[2].trim());
            } catch (NumberFormatException e) {
                pbf = 0;
            }
        }
        result.setPbf(pbf);
        return result;
    }

    /** The low 6 bits of the sum of bytes 1..end-1, moved into the letters so it is never STX or ETX. */
    public static byte checkByte(byte[] frame, int end) {
        int sum = 0;
        for (int i = 1; i < end; i++)
            sum += frame[i] & 0xFF;
        return (byte) ((sum & 0x3F) + 0x40);
    }

    private static byte genderByte(String gender) {
        return (byte) ("F".equalsIgnoreCase(gender) ? 'F' : 'M');
    }

    private static byte ageByte(String age) {
        try {
            return (byte) Math.max(1, Math.min(120, Integer.parseInt(age.trim())));
        } catch (Exception e) {
            return 30;
        }
    }
}
