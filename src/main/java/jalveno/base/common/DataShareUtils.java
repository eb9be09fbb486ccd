package jalveno.base.common;

import android.graphics.Bitmap;
import android.net.Uri;

import com.bravimex.accl.bodykey.base.BaseDataShareUtils;

/**
 * The shared values that screens hand to each other, on top of BaseDataShareUtils (the InBody
 * guest name and result): the pages to open from the dashboard and the image being cropped.
 */
public class DataShareUtils extends BaseDataShareUtils {
    public static boolean COMMON_GO_TO_EASY_PAGE = false;
    public static boolean COMMON_GO_TO_STEP_PAGE = false;
    public static boolean SPORTS_MAIN = false;
    public static boolean EASY_UPDATE_INFO = false;
    public static Uri COMMON_IMAGE_URI = null;
    public static Bitmap COMMOM_CROP_BITMAP = null;
}
