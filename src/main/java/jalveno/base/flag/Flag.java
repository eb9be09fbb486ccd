package jalveno.base.flag;

/** The apps that this code is built into. */
public class Flag {
    public static final int APP_1 = 1;
    public static final int APP_2 = 2;
}
