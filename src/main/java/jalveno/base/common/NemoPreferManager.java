/*
 * Stores app and user settings as key-value pairs in the private SharedPreferences file "InBody",
 * using static getter and setter pairs that each take a Context. Every static helper builds a new
 * wrapper, whose constructor opens the file and an editor, then calls one instance get or put
 * method with a fixed key constant. The platform returns one shared in-memory map for the file, so
 * every wrapper sees writes from the others. Most values are strings read with "" as the default,
 * and a few keys hold booleans or an int. Every write commits at once, so no flush call or call
 * order is needed, and the one static field is a cache of the energy unit.
 */
package jalveno.base.common;

import jalveno.base.R;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Callers can also construct a wrapper directly and use the typed put and get methods with any
 * key. That is the same path every static helper takes.
 */
public class NemoPreferManager {
    /**
     * Read side of the preference file. It stays null when the constructor gets a null context,
     * and every instance method dereferences it, so a wrapper must be built from a non-null
     * context before it is used.
     */
    private SharedPreferences settings;
    /**
     * One editor is taken per wrapper and reused by every put. Each put commits right away, so
     * pending edits never pile up across calls on the same wrapper.
     */
    private SharedPreferences.Editor editor;
    /**
     * Holds a reference to this same object, so getInstance hands back the wrapper it is called on
     * and not a shared singleton.
     */
    private NemoPreferManager	Instance = this;

    /**
     * The string values are the keys written into the file. Renaming a constant is harmless, but
     * changing its string leaves data saved earlier under the old text, where no accessor reads it
     * any more.
     */
    public static final String TAG_USER_TELHP 							= "0x0000000";
    public static final String TAG_USER_ID 								= "0x0000001";
    public static final String TAG_USER_PASS 							= "0x0000002";
    public static final String TAG_USER_NAME 							= "0x0000003";
    public static final String TAG_LOCALE 								= "0x0000004";
    public static final String TAG_USER_UID 							= "0x0000005";
    public static final String TAG_USER_HEIGHT 							= "0x0000006";
    public static final String TAG_USER_WALK							= "0x0000007";
    public static final String TAG_USER_ISSHARE							= "0x0000008";
    public static final String TAG_APP_LANGUAGE							= "0x0000009";
    public static final String TAG_APP_UNIT								= "0x000000A";
    public static final String TAG_USER_WEIGHT							= "0x000000B";
    public static final String TAG_EXE_DB								= "0x000000C";
    public static final String TAG_FOOD_DB								= "0x000000D";
    public static final String TAG_USER_BMR								= "0x000000E";
    public static final String TAG_USER_KCAL							= "0x000000F";

    /**
     * The key text is used only as opaque keys. Two constants that look alike but differ by even
     * one character name separate entries, so clashes must be checked on the exact strings.
     */
    public static final String TAG_GOAL_FOOD							= "0x0000010";
    public static final String TAG_GOAL_EXE								= "0x00000011";
    public static final String TAG_INLAB_CONNECT_COUNT					= "0x0000012";
    public static final String TAG_NO_MEMBER							= "0x0000013";
    public static final String TAG_GOAL_WALK							= "0x00000014";
    public static final String TAG_NEW_PHOTO							= "0x00000015";
    public static final String TAG_AUTO_INLAB							= "0x00000016";
    public static final String TAG_KEEP_PHOTH							= "0x00000017";

    public static final String TAG_HOME_TODAY							= "0x00000018";
    public static final String TAG_HOME_PROGRESS						= "0x00000019";
    public static final String TAG_FIRST_COUNSEL						= "0x00000020";
    public static final String TAG_LANGUAGE								= "0x00000021";
    public static final String TAG_UNIT_WEIGHT							= "0x00000022";
    public static final String TAG_UNIT_HEIGHT							= "0x00000023";

    public static final String TAG_ALARM_TIME_BREAKFAST					= "0x00000024";
    public static final String TAG_ALARM_TIME_LUNCH						= "0x00000025";
    public static final String TAG_ALARM_TIME_DINNER					= "0x00000026";
    public static final String TAG_ALARM_TIME_SNACK1					= "0x00000027";
    public static final String TAG_ALARM_TIME_SNACK2					= "0x00000028";
    public static final String TAG_ALARM_TIME_SNACK3					= "0x00000029";

    public static final String TAG_ALARM_USE_BREAKFAST					= "0x00000030";
    public static final String TAG_ALARM_USE_LUNCH						= "0x00000031";
    public static final String TAG_ALARM_USE_DINNER						= "0x00000032";
    public static final String TAG_ALARM_USE_SNACK1						= "0x00000033";
    public static final String TAG_ALARM_USE_SNACK2						= "0x00000034";
    public static final String TAG_ALARM_USE_SNACK3						= "0x00000035";
    public static final String TAG_FOOD_RECORD_COUNT					= "0x00000036";
    public static final String TAG_ALARM_TIME_INLAB						= "0x00000037";
    public static final String TAG_ALARM_USE_INLAB						= "0x00000038";
    public static final String TAG_INLAB_LAST_CONNECTION_TIME			= "0x00000039";
    public static final String TAG_INLAB_REMIND_DATETIME				= "0x00000040";
    public static final String TAG_INLAB_CONNECT_COMPLETE_COUNT			= "0x0000041";
    public static final String TAG_INLAB_CONNECT_COMPLETE				= "0x0000042";
    public static final String TAG_INBODY_CONNECT_FAILED_COUNT			= "0x0000043";
    public static final String TAG_INLAB_CONNECT_FAILED_COUNT			= "0x0000044";
    public static final String TAG_USER_EMAIL							= "0x0000045";
    public static final String TAG_INBODY_TYPE							= "0x0000046";
    public static final String TAG_INLAB_TYPE							= "0x0000059";
    public static final String TAG_USE_INBODY_BAND_WALK					= "0x0000047";
    public static final String TAG_USE_INBODY_BAND_GOAL					= "0x0000048";
    public static final String TAG_USE_INBODY_BAND_ALARM				= "0x0000049";
    public static final String TAG_USE_INBODY_BAND_CALL				    = "0x0000050";

    public static final String TAG_USE_INBODY_BAND_SMS					= "0x0000060";
    public static final String TAG_USE_INBODY_BAND_SCREEN				= "0x0000061";
    public static final String TAG_USE_BRAVIMEX					        = "0x0000062";
    public static final String TAG_TUTORIAL                    	        = "0x0000063";
    public static final String TAG_UPDATE_DISPLAY               	    = "0x0000064";
    public static final String TAG_MASTER_CODE               	        = "0x0000065";
    public static final String TAG_USER_PROFILE_IMAGE               	= "0x0000066";
    public static final String TAG_WATCHFIRMWAREVERSION               	= "0x0000067";
    public static final String TAG_WATCHTIMEALARMCOUNT                 = "0x0000068";
    public static final String TAG_WATCHTIMEALARMID                    = "0x0000069";
    /**
     * This entry is written and read only through putBooleanItem and getBooleanItem. Reading it
     * through the string getItem would make SharedPreferences throw ClassCastException, because
     * each key must be read with the type it was stored as.
     */
    public static final String TAG_HRMDETECT_ON                        = "0x0000072";
    public static final String TAG_IS24HOUR_ON                         = "0x0000073";
    public static final String TAG_WATCHSERIAL                         = "0x0000074";
    public static final String TAG_EASY_TUTORIAL                       = "0x0000075";
    public static final String TAG_TOKEN                               = "0x0000076";
    public static final String TAG_USE_INBODY_WATCH_UI                 = "0x0000077";
    public static final String TAG_UID                                 = "0x0000078";
    public static final String TAG_DEVICE_ID                           = "0x0000079";
    public static final String TAG_DEVICE_TOKEN                        = "0x0000080";
    public static final String TAG_USE_WATCH_SNS_ALARM                 = "0x0000081";
    /**
     * Some keys use plain words instead of the code-style text. Any string works as a key, as long
     * as no other constant in this file uses the same text.
     */
    public static final String TAG_ERROR                               = "TAG_ERROR";


    /**
     * Stored with putInt through setSleepPower, so this key must only be read with getIntegerItem.
     * The string getItem would throw ClassCastException on it.
     */
    public static final String TAG_SLEEP_POWER                         = "0x0000071";

    public static final String TAG_USE_SLEEP							= "0x0000057";
    public static final String TAG_USE_FOOD 							= "0x0000056";
    public static final String TAG_USE_INBODY_BAND						= "0x0000058";

    public static final String TAG_INBODY_BAND_WALK_START_TIME          = "0x0000053";
    public static final String TAG_INBODY_BAND_WALK_END_TIME            = "0x0000054";
    public static final String TAG_INBODY_BAND_WALK_INTERVAL          	= "0x0000055";
    public static final String TAG_INBODY_BAND_ALARM_TIME				= "0x0000051";
    public static final String TAG_INBODY_BAND_GOAL						= "0x0000052";

    /**
     * Letter-suffixed keys sit in the same namespace as the others. Only their exact text matters
     * for lookups.
     */
    public static final String TAG_USER_GENDER 							= "0x000000H";
    public static final String TAG_USER_INLAB 							= "0x000000G";
    public static final String TAG_USER_AGE 							= "0x000000I";
    public static final String TAG_USER_COUNTRY 						= "0x000001I";



    public static final String TAG_INBODYBAND_HELP_POPUP_IN_SETTINGS_EQUIPMENT	= "0x0002001";
    public static final String TAG_INBODYBAND_HELP_POPUP_IN_INBODY              = "0x0002002";


    public static final String TAG_KEEP_LOGON 						    = "0x0001002";


    public static final String TAG_LATEST_INBODY_DATA                   = "0x0001001";

    public static final String TAG_INBODY_CONNECT_COUNT					= "0x000000X";

    public static final String TAG_USE_INBODY_BLUE						= "0x000000O";
    public static final String TAG_USE_INLAB							= "0x000000Q";
    public static final String TAG_FAIRING_STATE						= "0x000000J";
    public static final String TAG_FIRST_MAIN							= "0x000000R";
    public static final String TAG_FIRST_INBODY							= "0x000000S";
    public static final String TAG_FIRST_EXERCISE						= "0x000000T";
    public static final String TAG_FIRST_FOOD							= "0x000000U";
    public static final String TAG_FIRST_RANKING_INBODY					= "0x000000V";
    public static final String TAG_FIRST_RANKING_WALK					= "0x000000W";
    /**
     * TAG_FIRST carries the same string as TAG_FIRST_MAIN. Because of that, getFirst, setFirst and
     * any code using TAG_FIRST_MAIN all read and write one shared entry.
     */
    public static final String TAG_FIRST									= "0x000000R";

    public static final String TAG_PUSH_STATE							= "0x000000N";

    /**
     * Backs the cached energy unit. Write it only through setUnitEnergy: a write through setItem
     * skips the static cache, and getUnitEnergy keeps returning the old unit for the life of the
     * process.
     */
    public static final String TAG_UNIT_ENERGY                          = "UNIT_ENERGY";

    public static final String TAG_CONTACT_ADDRESS_NAME					= "0x000000L";
    public static final String TAG_CONTACT_ADDRESS_PHONE				= "0x000000M";
    public static final String TAG_CONTACT_ADDRESS_FIRST				= "0x000000K";

    /**
     * These private keys can be reached from outside only through their own accessors, or through
     * the generic static getItem and setItem with the same literal text.
     */
    private static final String TAG_SELECTED_UID                        = "TAG_SELECTED_UID";
    private static final String API_GET_MY_MEMBER_LIST                  = "API_GET_MY_MEMBER_LIST";
    private static final String API_GET_JSON_TO_INBODY_DATA_MANAGE      = "API_GET_JSON_TO_INBODY_DATA_MANAGE";
    private static final String FOOD_INPUT_COUNT                        = "FOOD_INPUT_COUNT";
    private static final String FOOD_TIP_URL                            = "FOOD_TIP_URL";

    /**
     * AGREE_PRIVACY_POLICY and SEND_AGREE_PRIVACY_POLICY are stored as booleans, while PRIVACY_VER
     * is stored as a string. Each must be read with the matching typed getter.
     */
    private static final String AGREE_PRIVACY_POLICY                     = "AGREE_PRIVACY_POLICY";
    private static final String SEND_AGREE_PRIVACY_POLICY                = "SEND_AGREE_PRIVACY_POLICY";
    private static final String PRIVACY_VER                              = "PRIVACY_VER";

    /**
     * These keys use readable text but live in the same file and namespace as the code-style keys
     * above.
     */
    public static final String TAG_APP_LAUNCH_LAST_DATE                 = "APP_LAUNCH_LAST_DATE";
    public static final String TAG_EXE_SERVER_DB_VERSION                = "EXE_SERVER_DB_VERSION";
    public static final String TAG_FOOD_SERVER_DB_VERSION               = "FOOD_SERVER_DB_VERSION";


    /**
     * A null context returns at once and leaves both fields null. Static helpers pass their
     * context straight through, so every helper that reads or writes needs a non-null context.
     */
    public NemoPreferManager(Context context){
        if(context == null )return;
        // Android hands back the same SharedPreferences object for
        // the same file name within a process, so creating a fresh wrapper per call still shares
        // one in-memory map.
        settings = context.getSharedPreferences("InBody", Context.MODE_PRIVATE);
        // The editor is taken here, so the wrapper is ready for puts as soon as it is built, with
        // no separate open step.
        editor=settings.edit();
    }

    /**
     * This follows the pattern of every static accessor below: a throwaway wrapper reads one key.
     * A key that was never written, or was removed, yields "" and never null, so callers can
     * compare with equals without a null check.
     */
    public static String getPushState(Context context){
        return new NemoPreferManager(context).getItem(TAG_PUSH_STATE);
    }

    /**
     * This follows the pattern of the string setters below. A null value goes to Editor.putString,
     * which treats null as removing the key, so the next read returns "".
     */
    public static void setPushState(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_PUSH_STATE, _string);
    }

    public static String getNoMember(Context context){
        return new NemoPreferManager(context).getItem(TAG_NO_MEMBER);
    }

    public static void setNoMember(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_NO_MEMBER, _string);
    }

    /**
     * The local database value and its server version sit under separate keys. Writing one leaves
     * the other unchanged, so code that refreshes the database updates each one with its own call.
     */
    public static String getExeDb(Context context){
        return new NemoPreferManager(context).getItem(TAG_EXE_DB);
    }

    public static void setExeDb(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_EXE_DB, _string);
    }

    /**
     * Versions are stored as plain text. Any comparison against a server value is done by the
     * caller on the strings it gets back.
     */
    public static String getExeServerDbVersion(Context context){
        return new NemoPreferManager(context).getItem(TAG_EXE_SERVER_DB_VERSION);
    }

    public static void setExeServerDbVersion(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_EXE_SERVER_DB_VERSION, _string);
    }

    public static String getFoodDb(Context context){
        return new NemoPreferManager(context).getItem(TAG_FOOD_DB);
    }

    public static void setFoodDb(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_FOOD_DB, _string);
    }

    public static String getFoodServerDbVersion(Context context){
        return new NemoPreferManager(context).getItem(TAG_FOOD_SERVER_DB_VERSION);
    }

    public static void setFoodServerDbVersion(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_FOOD_SERVER_DB_VERSION, _string);
    }

    /**
     * The date is stored as whatever text the caller gives, and no format is checked. Readers must
     * parse the same format the writer used, and handle "" before the first launch is recorded.
     */
    public static String getAppLaunchLastDate(Context context){
        return new NemoPreferManager(context).getItem(TAG_APP_LAUNCH_LAST_DATE);
    }

    public static void setAppLaunchLastDate(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_APP_LAUNCH_LAST_DATE, _string);
    }

    /**
     * TAG_LANGUAGE is a separate key from TAG_APP_LANGUAGE (read by getMyAppLanguage) and
     * TAG_LOCALE (read by getMyLocale). Writing one of them does not change the other two.
     */
    public static String getLanguage(Context context){
        return new NemoPreferManager(context).getItem(TAG_LANGUAGE);
    }

    public static void setLanguage(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_LANGUAGE, _string);
    }

    /**
     * Weight and height units are stored apart from TAG_APP_UNIT (getMyUnit) and from the energy
     * unit. Nothing in this class keeps these unit entries consistent with each other.
     */
    public static String getUnitWeight(Context context){
        return new NemoPreferManager(context).getItem(TAG_UNIT_WEIGHT);
    }

    public static void setUnitWeight(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_UNIT_WEIGHT, _string);
    }

    public static String getUnitHeight(Context context){
        return new NemoPreferManager(context).getItem(TAG_UNIT_HEIGHT);
    }

    public static void setUnitHeight(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_UNIT_HEIGHT, _string);
    }

    /**
     * Process-wide cache of the energy unit, shared by every caller. Null or "" means it has not
     * been loaded yet; once it holds a value, getUnitEnergy returns it without touching the file.
     */
    private static String energy;
    /**
     * Returns the energy unit, always one of two resource strings. The first call reads the stored
     * key, turns any value into either kJ or kcal, and writes the result back. Later calls return
     * the cached value. The context must be non-null, because getResources is called on it
     * directly.
     */
    public static String getUnitEnergy(Context context){
        // Testing for "" as well as null means an empty cache is reloaded from storage instead of
        // being returned.
        if(energy != null && !"".equals(energy)){
            return energy;
        }
        // A missing key comes back as "", which the check below turns into the kcal string.
        energy = new NemoPreferManager(context).getItem(TAG_UNIT_ENERGY);
        // Only an exact match with the kJ resource string keeps kJ. Any other text, including ""
        // for an unset key, becomes kcal. Example: on first run the key is unset, so "" does not
        // equal the kJ string and the kcal string is stored and cached.
        if(context.getResources().getString(R.string.settingsUnitKj).equals(energy)){
            energy = context.getResources().getString(R.string.settingsUnitKj);
            // Writing the result back means that, after the first read, the stored key always
            // holds exactly one of the two resource strings. setUnitEnergy also sets the cache,
            // here to the same value.
            setUnitEnergy(context, energy);
        }else{
            energy = context.getResources().getString(R.string.settingsUnitKcal);
            setUnitEnergy(context, energy);
        }

        return energy;
    }

    /**
     * Normalizes any input to one of two resource strings before storing. The kJ string stays kJ,
     * and everything else, including null and "", is stored as kcal. So, unlike the other setters,
     * passing null never removes this key. The context must be non-null, because getResources is
     * called on it first.
     */
    public static void setUnitEnergy(Context context, String _string){
       if(context.getResources().getString(R.string.settingsUnitKj).equals(_string)){
           _string = context.getResources().getString(R.string.settingsUnitKj);
       }else{
           _string = context.getResources().getString(R.string.settingsUnitKcal);
       }
       // Storage is written before the cache is set, so both hold the same value. Updating the
       // cache lets later getUnitEnergy calls skip the file.
       new NemoPreferManager(context).putItem(TAG_UNIT_ENERGY, _string);
       energy = _string;
    }

    public static String getMyInLabInfo(Context context){
        return new NemoPreferManager(context).getItem(TAG_USER_INLAB);
    }

    public static void setMyInLabInfo(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_USER_INLAB, _string);
    }

    public static String getFairingState(Context context){
        return new NemoPreferManager(context).getItem(TAG_FAIRING_STATE);
    }

    public static void setFairingState(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_FAIRING_STATE, _string);
    }

    public static String getNewPhoto(Context context){
        return new NemoPreferManager(context).getItem(TAG_NEW_PHOTO);
    }

    public static void setNewPhoto(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_NEW_PHOTO, _string);
    }

    public static String getHomeToday(Context context){
        return new NemoPreferManager(context).getItem(TAG_HOME_TODAY);
    }

    public static void setHomeToday(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_HOME_TODAY, _string);
    }

    public static String getFirstCounsel(Context context){
        return new NemoPreferManager(context).getItem(TAG_FIRST_COUNSEL);
    }

    public static void setFirstCounsel(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_FIRST_COUNSEL, _string);
    }

    public static String getHomeProgress(Context context){
        return new NemoPreferManager(context).getItem(TAG_HOME_PROGRESS);
    }

    public static void setHomeProgress(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_HOME_PROGRESS, _string);
    }

    /**
     * Reads and writes TAG_KEEP_PHOTH. The method and constant names differ, but they refer to
     * this one entry.
     */
    public static String getKeepPhoto(Context context){
        return new NemoPreferManager(context).getItem(TAG_KEEP_PHOTH);
    }

    public static void setKeepPhoto(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_KEEP_PHOTH, _string);
    }

    public static String getAutoInLab(Context context){
        return new NemoPreferManager(context).getItem(TAG_AUTO_INLAB);
    }

    public static void setAutoInLab(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_AUTO_INLAB, _string);
    }

    /**
     * TAG_TOKEN is a separate key from TAG_DEVICE_TOKEN (getDeviceToken), so the two tokens are
     * stored and replaced independently.
     */
    public static String getToken(Context context){
        return new NemoPreferManager(context).getItem(TAG_TOKEN);
    }

    public static void setToken(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_TOKEN, _string);
    }

	/**
	 * Each profile value has its own key, and no method here clears several at once. Resetting the
	 * profile means calling each setter, for example with null to remove the entry.
	 */
	public static String getMyId(Context context){
        return new NemoPreferManager(context).getItem(TAG_USER_ID);
    }

    public static void setMyId(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_USER_ID, _string);
    }

    public static String getMyPass(Context context){
        return new NemoPreferManager(context).getItem(TAG_USER_PASS);
    }

    public static void setMyPass(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_USER_PASS, _string);
    }

    public static String getMyName(Context context){
        return new NemoPreferManager(context).getItem(TAG_USER_NAME);
    }

    public static void setMyName(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_USER_NAME, _string);
    }

    public static String getMyLocale(Context context){
        return new NemoPreferManager(context).getItem(TAG_LOCALE);
    }

    public static void setMyLocale(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_LOCALE, _string);
    }

    /**
     * Reads only TAG_USER_HEIGHT. The second copy that setMyHeight writes under the literal key
     * "HT" is not consulted here.
     */
    public static String getMyHeight(Context context){
    	return new NemoPreferManager(context).getItem(TAG_USER_HEIGHT);
    }
    
    /**
     * Writes the same height under two keys, TAG_USER_HEIGHT and the literal "HT", through one
     * wrapper with two separate commits. "HT" can be read back through getItem(context, "HT"). A
     * null height removes both entries.
     */
    public static void setMyHeight(Context context, String _string){
    	NemoPreferManager preferManager = new NemoPreferManager(context);
        preferManager.putItem(TAG_USER_HEIGHT, _string);
        preferManager.putItem("HT", _string);
    }

    /**
     * TAG_USER_UID is a separate key from TAG_UID (getUID) and TAG_SELECTED_UID (getSelectedUID),
     * so these three identifiers can hold different values at the same time.
     */
    public static String getMyUID(Context context){
        return new NemoPreferManager(context).getItem(TAG_USER_UID);
    }
    
    public static void setMyUID(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_USER_UID, _string);
    }

    public static String getUID(Context context){
        return new NemoPreferManager(context).getItem(TAG_UID);
    }

    public static void setUID(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_UID, _string);
    }

    public static String getMyContactAddressFirst(Context context){
        return new NemoPreferManager(context).getItem(TAG_CONTACT_ADDRESS_FIRST);
    }

    public static void setMyContactAddressFirst(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_CONTACT_ADDRESS_FIRST, _string);
    }

    public static String getMyContactAddressName(Context context){
        return new NemoPreferManager(context).getItem(TAG_CONTACT_ADDRESS_NAME);
    }

    public static void setMyContactAddressName(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_CONTACT_ADDRESS_NAME, _string);
    }

    public static String getMyContactAddressPhone(Context context){
        return new NemoPreferManager(context).getItem(TAG_CONTACT_ADDRESS_PHONE);
    }

    public static void setMyContactAddressPhone(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_CONTACT_ADDRESS_PHONE, _string);
    }

    public static String getMyTelhp(Context context){
    	return new NemoPreferManager(context).getItem(TAG_USER_TELHP);
    }

    public static void setMyTelhp(Context context, String _string){
    	new NemoPreferManager(context).putItem(TAG_USER_TELHP, _string);
    }

    public static String getMyWalk(Context context){
    	return new NemoPreferManager(context).getItem(TAG_USER_WALK);
    }

    public static void setMyWalk(Context context, String _string){
    	new NemoPreferManager(context).putItem(TAG_USER_WALK, _string);
    }

    public static String getMyIsShare(Context context){
    	return new NemoPreferManager(context).getItem(TAG_USER_ISSHARE);
    }

    public static void setMyIsShare(Context context, String _string){
    	new NemoPreferManager(context).putItem(TAG_USER_ISSHARE, _string);
    }
    
    /**
     * Numeric profile values such as BMR, weight and kcal are stored as text. A caller that parses
     * them must handle "" for a value that was never set, since Integer.parseInt("") throws
     * NumberFormatException.
     */
    public static String getMyBMR(Context context){
    	return new NemoPreferManager(context).getItem(TAG_USER_BMR);
    }

    public static void setMyBMR(Context context, String _string){
    	new NemoPreferManager(context).putItem(TAG_USER_BMR, _string);
    }
    
    public static String getMyCountry(Context context){
    	return new NemoPreferManager(context).getItem(TAG_USER_COUNTRY);
    }

    public static void setMyCountry(Context context, String _string){
    	new NemoPreferManager(context).putItem(TAG_USER_COUNTRY, _string);
    }
    
    /**
     * Goals are stored as text, so numeric callers parse them. An unset goal reads as "", which
     * cannot be parsed as a number without a check.
     */
    public static String getWalkGoal(Context context){
        return new NemoPreferManager(context).getItem(TAG_GOAL_WALK);
    }

    public static void setWalkGoal(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_GOAL_WALK, _string);
    }

    public static String getFoodGoal(Context context){
        return new NemoPreferManager(context).getItem(TAG_GOAL_FOOD);
    }

    public static void setFoodGoal(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_GOAL_FOOD, _string);
    }

    public static String getExeGoal(Context context){
        return new NemoPreferManager(context).getItem(TAG_GOAL_EXE);
    }

    public static void setExeGoal(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_GOAL_EXE, _string);
    }

    public static String getMyKcal(Context context){
    	return new NemoPreferManager(context).getItem(TAG_USER_KCAL);
    }

    public static void setMyKcal(Context context, String _string){
    	new NemoPreferManager(context).putItem(TAG_USER_KCAL, _string);
    }

    public static String getMyGender(Context context){
        return new NemoPreferManager(context).getItem(TAG_USER_GENDER);
    }

    public static void setMyGender(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_USER_GENDER, _string);
    }

    public static String getMyEmail(Context context){
        return new NemoPreferManager(context).getItem(TAG_USER_EMAIL);
    }

    /**
     * Trims leading and trailing whitespace before storing, so " abc " is stored as "abc". A null
     * value skips the trim and reaches putString, which removes the key.
     */
    public static void setMyEmail(Context context, String _string){
        if(_string!=null)
            _string = _string.trim();
        new NemoPreferManager(context).putItem(TAG_USER_EMAIL, _string);
    }

    public static String getMyAge(Context context){
        return new NemoPreferManager(context).getItem(TAG_USER_AGE);
    }

    public static void setMyAge(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_USER_AGE, _string);
    }

    public static String getMyAppLanguage(Context context){
        return new NemoPreferManager(context).getItem(TAG_APP_LANGUAGE);
    }

    public static void setMyAppLanguage(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_APP_LANGUAGE, _string);
    }

    public static String getMyUnit(Context context){
        return new NemoPreferManager(context).getItem(TAG_APP_UNIT);
    }

    public static void setMyUnit(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_APP_UNIT, _string);
    }

    public static String getMyWeight(Context context){
        return new NemoPreferManager(context).getItem(TAG_USER_WEIGHT);
    }

    public static void setMyWeight(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_USER_WEIGHT, _string);
    }

    public static String getUseInBodyBlue(Context context){
        return new NemoPreferManager(context).getItem(TAG_USE_INBODY_BLUE);
    }

    public static void setUseInBodyBlue(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_USE_INBODY_BLUE, _string);
    }

    public static String getUseInLab(Context context){
        return new NemoPreferManager(context).getItem(TAG_USE_INLAB);
    }

    public static void setUseInLab(Context context, String _string){
    	new NemoPreferManager(context).putItem(TAG_USE_INLAB, _string);
    }

    /**
     * Shares its key with TAG_FIRST_MAIN, so this flag and any code using that constant change
     * together.
     */
    public static String getFirst(Context context){
        return new NemoPreferManager(context).getItem(TAG_FIRST);
    }

    public static void setFirst(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_FIRST, _string);
    }

    public static String getFirstInBody(Context context){
        return new NemoPreferManager(context).getItem(TAG_FIRST_INBODY);
    }

    public static void setFirstInBody(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_FIRST_INBODY, _string);
    }

    public static String getFirstExercise(Context context){
        return new NemoPreferManager(context).getItem(TAG_FIRST_EXERCISE);
    }

    public static void setFirstExercise(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_FIRST_EXERCISE, _string);
    }

    public static String getFirstFood(Context context){
        return new NemoPreferManager(context).getItem(TAG_FIRST_FOOD);
    }

    public static void setFirstFood(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_FIRST_FOOD, _string);
    }

    public static String getFirstRankingInBody(Context context){
        return new NemoPreferManager(context).getItem(TAG_FIRST_RANKING_INBODY);
    }

    public static void setFirstRankingInBody(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_FIRST_RANKING_INBODY, _string);
    }

    public static String getFirstRankingWalk(Context context){
        return new NemoPreferManager(context).getItem(TAG_FIRST_RANKING_WALK);
    }

    public static void setFirstRankingWalk(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_FIRST_RANKING_WALK, _string);
    }

    /**
     * Counts are stored as strings. Incrementing one means reading it, treating "" as zero,
     * parsing it, adding one and storing the new text; two callers doing this at once can
     * overwrite each other's step.
     */
    public static String getInBodyConnectCount(Context context){
        return new NemoPreferManager(context).getItem(TAG_INBODY_CONNECT_COUNT);
    }

    public static void setInBodyConnectCount(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_INBODY_CONNECT_COUNT, _string);
    }

    public static String getInLabConnectCount(Context context){
        return new NemoPreferManager(context).getItem(TAG_INLAB_CONNECT_COUNT);
    }

    public static void setInLabConnectCount(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_INLAB_CONNECT_COUNT, _string);
    }

    /**
     * Generic access for keys without their own accessor, such as the literal "HT" and "BLE" keys
     * or the private constants. It always uses string storage, so it must not be used on keys
     * stored as int or boolean.
     */
    public static String getItem(Context context, String _key){
        return new NemoPreferManager(context).getItem(_key);
    }

    /**
     * Writes any string key. This bypasses the extra handling in setUnitEnergy, setMyEmail and
     * setMyHeight, so values written this way skip normalization, trimming and the second height
     * copy.
     */
    public static void setItem(Context context, String _key, String _string){
        new NemoPreferManager(context).putItem(_key, _string);
    }

    /**
     * Returns this same wrapper, the object stored in the Instance field, and not a process-wide
     * singleton.
     */
    public NemoPreferManager getInstance() {
        return Instance;
    }

    /**
     * commit writes to storage on the calling thread before returning, so a value put here is seen
     * by any wrapper created afterward. Its boolean result is not returned to the caller.
     */
    public void putItem(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * An unset key returns "" rather than null. A stored "" and a missing key therefore look the
     * same to callers.
     */
    public String getItem(String key) {
        return settings.getString(key, "");
    }

    /**
     * Stores a primitive int. The key must afterward be read with getIntegerItem, or
     * SharedPreferences throws ClassCastException.
     */
    public void putIntegerItem(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * An unset key gives 0, which callers cannot tell apart from a stored 0.
     */
    public int getIntegerItem(String key) {
        return settings.getInt(key, 0);
    }

    /**
     * An unset key gives false, so a flag that was never written reads the same as one explicitly
     * set to false.
     */
    public boolean getBooleanItem(String key) {
        return settings.getBoolean(key, false);
    }

    /**
     * Stores a primitive boolean and commits at once. Reads of this key must go through
     * getBooleanItem.
     */
    public void putBooleanItem(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }


    /**
     * Each meal has a time key here and a separate on/off key in the TAG_ALARM_USE group below.
     * The two are written by separate calls, and no method here updates both together.
     */
    public static String getAlarmBreakfast(Context context){
        return new NemoPreferManager(context).getItem(TAG_ALARM_TIME_BREAKFAST);
    }

    public static void setAlarmBreakfast(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_ALARM_TIME_BREAKFAST, _string);
    }

    public static String getAlarmLunch(Context context){
        return new NemoPreferManager(context).getItem(TAG_ALARM_TIME_LUNCH);
    }

    public static void setAlarmLunch(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_ALARM_TIME_LUNCH, _string);
    }

    public static String getAlarmDinner(Context context){
        return new NemoPreferManager(context).getItem(TAG_ALARM_TIME_DINNER);
    }

    public static void setAlarmDinner(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_ALARM_TIME_DINNER, _string);
    }

    public static String getAlarmSnack1(Context context){
        return new NemoPreferManager(context).getItem(TAG_ALARM_TIME_SNACK1);
    }

    public static void setAlarmSnack1(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_ALARM_TIME_SNACK1, _string);
    }

    public static String getAlarmSnack2(Context context){
        return new NemoPreferManager(context).getItem(TAG_ALARM_TIME_SNACK2);
    }

    public static void setAlarmSnack2(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_ALARM_TIME_SNACK2, _string);
    }

    public static String getAlarmSnack3(Context context){
        return new NemoPreferManager(context).getItem(TAG_ALARM_TIME_SNACK3);
    }

    public static void setAlarmSnack3(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_ALARM_TIME_SNACK3, _string);
    }



    /**
     * On/off flags for meal alarms are stored as strings and read as "" until set. Callers decide
     * which text counts as on.
     */
    public static String getUseAlarmBreakfast(Context context){
        return new NemoPreferManager(context).getItem(TAG_ALARM_USE_BREAKFAST);
    }

    public static void setUseAlarmBreakfast(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_ALARM_USE_BREAKFAST, _string);
    }

    public static String getUseAlarmLunch(Context context){
        return new NemoPreferManager(context).getItem(TAG_ALARM_USE_LUNCH);
    }

    public static void setUseAlarmLunch(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_ALARM_USE_LUNCH, _string);
    }

    public static String getUseAlarmDinner(Context context){
        return new NemoPreferManager(context).getItem(TAG_ALARM_USE_DINNER);
    }

    public static void setUseAlarmDinner(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_ALARM_USE_DINNER, _string);
    }

    public static String getUseAlarmSnack1(Context context){
        return new NemoPreferManager(context).getItem(TAG_ALARM_USE_SNACK1);
    }

    public static void setUseAlarmSnack1(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_ALARM_USE_SNACK1, _string);
    }

    public static String getUseAlarmSnack2(Context context){
        return new NemoPreferManager(context).getItem(TAG_ALARM_USE_SNACK2);
    }

    public static void setUseAlarmSnack2(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_ALARM_USE_SNACK2, _string);
    }

    public static String getUseAlarmSnack3(Context context){
        return new NemoPreferManager(context).getItem(TAG_ALARM_USE_SNACK3);
    }

    public static void setUseAlarmSnack3(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_ALARM_USE_SNACK3, _string);
    }


    /**
     * TAG_FOOD_RECORD_COUNT is a separate entry from FOOD_INPUT_COUNT (getFoodInputCount).
     * Updating one count leaves the other unchanged.
     */
    public static String getFoodRecordCount(Context context){
        return new NemoPreferManager(context).getItem(TAG_FOOD_RECORD_COUNT);
    }

    public static void setFoodRecordCount(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_FOOD_RECORD_COUNT, _string);
    }

    /**
     * The InLab alarm time and its on/off flag follow the same separate-key pattern as the meal
     * alarms above.
     */
    public static String getAlarmInLab(Context context){
        return new NemoPreferManager(context).getItem(TAG_ALARM_TIME_INLAB);
    }

    public static void setAlarmInLab(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_ALARM_TIME_INLAB, _string);
    }

    public static String getUseAlarmInLab(Context context){
        return new NemoPreferManager(context).getItem(TAG_ALARM_USE_INLAB);
    }

    public static void setUseAlarmInLab(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_ALARM_USE_INLAB, _string);
    }

    /**
     * Stored as text in whatever format the caller writes. Comparing it with the remind time below
     * is up to the caller, which must use the same format for both.
     */
    public static String getInLabLastConnectionDateTime(Context context){
        return new NemoPreferManager(context).getItem(TAG_INLAB_LAST_CONNECTION_TIME);
    }

    public static void setInLabLastConnectionDateTime(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_INLAB_LAST_CONNECTION_TIME, _string);
    }

    public static String getInLabRemindDateTime(Context context){
        return new NemoPreferManager(context).getItem(TAG_INLAB_REMIND_DATETIME);
    }

    public static void setInLabRemindDateTime(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_INLAB_REMIND_DATETIME, _string);
    }

    /**
     * The count and the completion flag are separate keys. Setting the flag does not change the
     * count.
     */
    public static String getInLabCompleteConnectionCount(Context context){
        return new NemoPreferManager(context).getItem(TAG_INLAB_CONNECT_COMPLETE_COUNT);
    }

    public static void setInLabCompleteConnectionCount(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_INLAB_CONNECT_COMPLETE_COUNT, _string);
    }

    public static String getInLabCompleteConnection(Context context){
        return new NemoPreferManager(context).getItem(TAG_INLAB_CONNECT_COMPLETE);
    }

    public static void setInLabCompleteConnection(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_INLAB_CONNECT_COMPLETE, _string);
    }

    /**
     * InBody and InLab failure counts are kept under different keys, and each is reset or
     * incremented on its own.
     */
    public static String getInBodyConnectFailedCount(Context context){
        return new NemoPreferManager(context).getItem(TAG_INBODY_CONNECT_FAILED_COUNT);
    }

    public static void setInBodyConnectFailedCount(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_INBODY_CONNECT_FAILED_COUNT, _string);
    }

    public static String getInLabConnectFailedCount(Context context){
        return new NemoPreferManager(context).getItem(TAG_INLAB_CONNECT_FAILED_COUNT);
    }

    public static void setInLabConnectFailedCount(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_INLAB_CONNECT_FAILED_COUNT, _string);
    }

    /**
     * TAG_INBODY_TYPE and TAG_INLAB_TYPE are independent entries. Setting one type does not affect
     * the other.
     */
    public static String getInBodyType(Context context){
        return new NemoPreferManager(context).getItem(TAG_INBODY_TYPE);
    }

    public static void setInBodyType(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_INBODY_TYPE, _string);
    }


    public static String getInLabType(Context context){
        return new NemoPreferManager(context).getItem(TAG_INLAB_TYPE);
    }

    public static void setInLabType(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_INLAB_TYPE, _string);
    }

    /**
     * Uses the literal key "BLE" with no constant. Other code reaching it through getItem(context,
     * key) must spell it exactly the same way.
     */
    public static String getBLE(Context context){
        return new NemoPreferManager(context).getItem("BLE");
    }

    public static void setBLE(Context context, String _string){
        new NemoPreferManager(context).putItem("BLE", _string);
    }



    /**
     * Each band feature flag is a separate string entry. An unset flag reads as "", and callers
     * decide how to treat that.
     */
    public static String getUseInBodyBandWalk(Context context){
       return new NemoPreferManager(context).getItem(TAG_USE_INBODY_BAND_WALK);
    }

    public static void setUseInBodyBandWalk(Context context, String _string){
       new NemoPreferManager(context).putItem(TAG_USE_INBODY_BAND_WALK, _string);
    }

    public static String getUseInBodyBandGoal(Context context){
       return new NemoPreferManager(context).getItem(TAG_USE_INBODY_BAND_GOAL);
    }

    public static void setUseInBodyBandGoal(Context context, String _string){
       new NemoPreferManager(context).putItem(TAG_USE_INBODY_BAND_GOAL, _string);
    }

    public static String getUseInBodyBandAlarm(Context context){
       return new NemoPreferManager(context).getItem(TAG_USE_INBODY_BAND_ALARM);
    }

    public static void setUseInBodyBandAlarm(Context context, String _string){
       new NemoPreferManager(context).putItem(TAG_USE_INBODY_BAND_ALARM, _string);
    }
    public static String getUseInBodyBandCall(Context context){
       return new NemoPreferManager(context).getItem(TAG_USE_INBODY_BAND_CALL);
    }
    public static void setUseInBodyBandCall(Context context, String _string){
       new NemoPreferManager(context).putItem(TAG_USE_INBODY_BAND_CALL, _string);
    }

    public static String getUseInBodyBandSMS(Context context){
       return new NemoPreferManager(context).getItem(TAG_USE_INBODY_BAND_SMS);
    }
    public static void setUseInBodyBandSMS(Context context, String _string){
       new NemoPreferManager(context).putItem(TAG_USE_INBODY_BAND_SMS, _string);
    }

    public static String getUseInBodyBandScreen(Context context){
       return new NemoPreferManager(context).getItem(TAG_USE_INBODY_BAND_SCREEN);
    }
    public static void setUseInBodyBandScreen(Context context, String _string){
       new NemoPreferManager(context).putItem(TAG_USE_INBODY_BAND_SCREEN, _string);
    }

    public static String getInBodyBandAlarmTime(Context context){
        return new NemoPreferManager(context).getItem(TAG_INBODY_BAND_ALARM_TIME);
    }

    public static void setInBodyBandAlarmTime(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_INBODY_BAND_ALARM_TIME, _string);
    }

    public static String getInBodyBandGoal(Context context){
        return new NemoPreferManager(context).getItem(TAG_INBODY_BAND_GOAL);
    }

    public static void setInBodyBandGoal(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_INBODY_BAND_GOAL, _string);
    }


    /**
     * Start, end and interval are written one call at a time. A reader between two of these calls
     * can see a new start time together with the old end time.
     */
    public static String getInBodyBandWalkStartTime(Context context){
        return new NemoPreferManager(context).getItem(TAG_INBODY_BAND_WALK_START_TIME);
    }

    public static void setInBodyBandWalkStartTime(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_INBODY_BAND_WALK_START_TIME, _string);
    }

    public static String getInBodyBandWalkEndTime(Context context){
        return new NemoPreferManager(context).getItem(TAG_INBODY_BAND_WALK_END_TIME);
    }

    public static void setInBodyBandWalkEndTime(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_INBODY_BAND_WALK_END_TIME, _string);
    }

    public static String getInBodyBandWalkInterval(Context context){
        return new NemoPreferManager(context).getItem(TAG_INBODY_BAND_WALK_INTERVAL);
    }

    public static void setInBodyBandWalkInterval(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_INBODY_BAND_WALK_INTERVAL, _string);
    }


    public static String getUseFood(Context context){
        return new NemoPreferManager(context).getItem(TAG_USE_FOOD);
    }
    public static void setUseFood(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_USE_FOOD, _string);
    }

    public static String getUseSleep(Context context){
        return new NemoPreferManager(context).getItem(TAG_USE_SLEEP);
    }
    public static void setUseSleep(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_USE_SLEEP, _string);
    }

    public static String getUseInBodyBand(Context context){
       return new NemoPreferManager(context).getItem(TAG_USE_INBODY_BAND);
    }
    public static void setUseInBodyBand(Context context, String _string){
       new NemoPreferManager(context).putItem(TAG_USE_INBODY_BAND, _string);
    }

    public static String getUseBRAVIMEX(Context context){
        return new NemoPreferManager(context).getItem(TAG_USE_BRAVIMEX);
    }
    public static void setUseBRAVIMEX(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_USE_BRAVIMEX, _string);
    }

    /**
     * Holds an entire record as one string. Each set replaces the previous value completely, and
     * nothing merges old and new.
     */
    public static String getLatestInbodyData(Context context){
        return new NemoPreferManager(context).getItem(TAG_LATEST_INBODY_DATA);
    }

    public static void setLatestInbodyData(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_LATEST_INBODY_DATA, _string);
    }

    public static String getInBodyBandHelpPopupInSettingsEquipment(Context context){
        return  new NemoPreferManager(context).getItem(TAG_INBODYBAND_HELP_POPUP_IN_SETTINGS_EQUIPMENT);
    }

    /**
     * Maps null to "", so the key is stored with an empty value instead of being removed. Reads
     * return "" either way, but the key still appears in SharedPreferences.getAll.
     */
    public static void setInBodyBandHelpPopupInSettingsEquipment(Context context, String _string){
        if(_string == null)_string = "";
        new NemoPreferManager(context).putItem(TAG_INBODYBAND_HELP_POPUP_IN_SETTINGS_EQUIPMENT, _string);
    }

    public static String getInBodyBandHelpPopupInInBody(Context context){
        return  new NemoPreferManager(context).getItem(TAG_INBODYBAND_HELP_POPUP_IN_INBODY);
    }

    public static void setInBodyBandHelpPopupInInBody(Context context, String _string){
        if(_string == null)_string = "";
        new NemoPreferManager(context).putItem(TAG_INBODYBAND_HELP_POPUP_IN_INBODY, _string);
    }


    public static String getKeepLogOn(Context context){
        return new NemoPreferManager(context).getItem(TAG_KEEP_LOGON);
    }

    public static void setKeepLogOn(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_KEEP_LOGON, _string);
    }

    public static String getTutorial(Context context){
        return new NemoPreferManager(context).getItem(TAG_TUTORIAL);
    }

    public static void setTutorial(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_TUTORIAL, _string);
    }

    public static String getUpdateDisplay(Context context){
        return new NemoPreferManager(context).getItem(TAG_UPDATE_DISPLAY);
    }

    public static void setUpdateDisplay(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_UPDATE_DISPLAY, _string);
    }

    public static String getMasterCode(Context context){
        return new NemoPreferManager(context).getItem(TAG_MASTER_CODE);
    }

    public static void setMasterCode(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_MASTER_CODE, _string);
    }

    public static String getProfileImage(Context context){
        return new NemoPreferManager(context).getItem(TAG_USER_PROFILE_IMAGE);
    }

    public static void setProfileImage(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_USER_PROFILE_IMAGE, _string);
    }


    /**
     * Returns true without opening the preference file, so the context is never used here. The
     * TAG_USE_INBODY_WATCH_UI entry is not read by this method.
     */
    public static boolean getUseInBodyWatchUI(Context context){
        return true;
    }

    /**
     * Stored as a boolean, so an unset value reads as false.
     */
    public static boolean getHRMDetectON(Context context){
        return  new NemoPreferManager(context).getBooleanItem(TAG_HRMDETECT_ON);
    }

    public static void setHRMDetectON(Context context, boolean _boolean){
        new NemoPreferManager(context).putBooleanItem(TAG_HRMDETECT_ON, _boolean);
    }

    public static boolean getIs24HourON(Context context){
        return  new NemoPreferManager(context).getBooleanItem(TAG_IS24HOUR_ON);
    }

    public static void setIs24HourON(Context context, boolean _boolean){
        new NemoPreferManager(context).putBooleanItem(TAG_IS24HOUR_ON, _boolean);
    }

    public static String getWatchserial(Context context){
        return new NemoPreferManager(context).getItem(TAG_WATCHSERIAL);
    }

    public static void setWatchserial(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_WATCHSERIAL, _string);
    }

    public static String getWatchFirmwareVersion(Context context){
        return new NemoPreferManager(context).getItem(TAG_WATCHFIRMWAREVERSION);
    }

    public static void setWatchFirmwareVersion(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_WATCHFIRMWAREVERSION, _string);
    }

    public static String getWatchTimeAlarmCount(Context context){
        return new NemoPreferManager(context).getItem(TAG_WATCHTIMEALARMCOUNT);
    }

    public static void setWatchTimeAlarmCount(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_WATCHTIMEALARMCOUNT, _string);
    }

    public static String getWatchTimeAlarmID(Context context){
        return new NemoPreferManager(context).getItem(TAG_WATCHTIMEALARMID);
    }

    public static void setWatchTimeAlarmID(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_WATCHTIMEALARMID, _string);
    }

    /**
     * Reads the int with a default of 0 and boxes it, so the returned Integer is never null.
     */
    public static Integer getSleepPower(Context context){
        return new NemoPreferManager(context).getIntegerItem(TAG_SLEEP_POWER);
    }

    /**
     * The Integer is unboxed for putInt, so a null argument throws NullPointerException before
     * anything is written.
     */
    public static void setSleepPower(Context context, Integer _integer){
        new NemoPreferManager(context).putIntegerItem(TAG_SLEEP_POWER, _integer);
    }

    public static String getEasyTutorial(Context context){
        return new NemoPreferManager(context).getItem(TAG_EASY_TUTORIAL);
    }

    public static void setEasyTutorial(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_EASY_TUTORIAL, _string);
    }

    public static void setDeviceID(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_DEVICE_ID, _string);
    }
    public static String getDeviceID(Context context){
        return  new NemoPreferManager(context).getItem(TAG_DEVICE_ID);
    }

    public static void setDeviceToken(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_DEVICE_TOKEN, _string);
    }
    public static String getDeviceToken(Context context){
        return  new NemoPreferManager(context).getItem(TAG_DEVICE_TOKEN);
    }

    /**
     * The error text uses the key string "TAG_ERROR". Each set replaces the previous text; nothing
     * here keeps a history.
     */
    public static void setError(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_ERROR, _string);
    }
    public static String getError(Context context){
        return  new NemoPreferManager(context).getItem(TAG_ERROR);
    }

    public static String getUseWATCHSNSAlarm(Context context){
        return new NemoPreferManager(context).getItem(TAG_USE_WATCH_SNS_ALARM);
    }

    public static void setUseWATCHSNSAlarm(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_USE_WATCH_SNS_ALARM, _string);
    }

    public static String getSelectedUID(Context context){
        return  new NemoPreferManager(context).getItem(TAG_SELECTED_UID);
    }

    public static void setSelectedUID(Context context, String _string){
        new NemoPreferManager(context).putItem(TAG_SELECTED_UID, _string);
    }

    /**
     * Stores whatever string the caller passes under this private key. SharedPreferences keeps
     * every entry of the file in memory, so a large value here stays loaded for every wrapper in
     * the process.
     */
    public static String getAPI_GetMyMemberList(Context context){
        return new NemoPreferManager(context).getItem(API_GET_MY_MEMBER_LIST);
    }

    public static void setAPI_GetMyMemberList(Context context, String _string){
        new NemoPreferManager(context).putItem(API_GET_MY_MEMBER_LIST, _string);
    }

    public static String getAPI_GetJsonToInBodyDataManage(Context context){
        return new NemoPreferManager(context).getItem(API_GET_JSON_TO_INBODY_DATA_MANAGE);
    }

    public static void setAPI_GetJsonToInBodyDataManage(Context context, String _string){
        new NemoPreferManager(context).putItem(API_GET_JSON_TO_INBODY_DATA_MANAGE, _string);
    }

    public static String getFoodInputCount(Context context){
        return new NemoPreferManager(context).getItem(FOOD_INPUT_COUNT);
    }

    public static void setFoodInputCount(Context context, String _string){
        new NemoPreferManager(context).putItem(FOOD_INPUT_COUNT, _string);
    }

    /**
     * The URL is stored as given; no format check is made before storing.
     */
    public static String getFoodTipUrl(Context context){
        return new NemoPreferManager(context).getItem(FOOD_TIP_URL);
    }

    public static void setFoodTipUrl(Context context, String _string){
        new NemoPreferManager(context).putItem(FOOD_TIP_URL, _string);
    }

    /**
     * Stored as a boolean, so this reads false until setAgreePrivacyPolicy has been called with
     * true.
     */
    public static boolean getAgreePrivacyPolicy(Context context){
        return  new NemoPreferManager(context).getBooleanItem(AGREE_PRIVACY_POLICY);
    }

    public static void setAgreePrivacyPolicy(Context context, boolean _boolean){
        new NemoPreferManager(context).putBooleanItem(AGREE_PRIVACY_POLICY, _boolean);
    }

    /**
     * This flag is a separate entry from AGREE_PRIVACY_POLICY. Setting one leaves the other as it
     * was.
     */
    public static boolean getSendAgreePrivacyPolicy(Context context){
        return  new NemoPreferManager(context).getBooleanItem(SEND_AGREE_PRIVACY_POLICY);
    }

    public static void setSendAgreePrivacyPolicy(Context context, boolean _boolean){
        new NemoPreferManager(context).putBooleanItem(SEND_AGREE_PRIVACY_POLICY, _boolean);
    }

    /**
     * The version is stored as text. Any comparison with a newer version is left to the caller,
     * which must handle "" when no version has been saved.
     */
    public static String getPrivacyVer(Context context){
        return new NemoPreferManager(context).getItem(PRIVACY_VER);
    }

    public static void setPrivacyVer(Context context, String _string){
        new NemoPreferManager(context).putItem(PRIVACY_VER, _string);
    }
}
