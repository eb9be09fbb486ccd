package jalveno.base.flag;

/** Which app this build is: BODYKEY_SEA holds the flag of the app built here. */
public class APP {
    public static final int BODYKEY_SEA = Flag.APP_2;
}
