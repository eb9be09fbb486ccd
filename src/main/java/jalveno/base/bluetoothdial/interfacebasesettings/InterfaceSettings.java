/*
 * Holds the app's settings as public fields mirrored from a private SharedPreferences file.
 * getInstance builds one shared object whose constructor opens the file, keeps the
 * SharedPreferences and its Editor in static fields, and calls loadSettings to copy each stored
 * key into its field, using a default when the key is absent. A change is persisted by assigning
 * the field and calling the matching put helper, which commits at once; initSettings does both for
 * the values cleared on logout. The typed get and put helpers return the default or do nothing
 * while the static handles are null, so the object stays usable without a Context.
 */
package jalveno.base.bluetoothdial.interfacebasesettings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * Preferences를 이용하여 환경 변수를 초기화 및 설정 한다.
 */
public class InterfaceSettings  {
    /**
     * Passed to initSettings to choose what to reset; only LOGOUT has a branch there, so LEAVE and
     * ALL change neither fields nor storage.
     */
    public enum InitLevel{
        LOGOUT, LEAVE, ALL
    }

    /**
     * Never read or written by loadSettings or initSettings, so it lives only in memory and starts
     * again as an empty string whenever getInstance builds a new object.
     */
    public String CurrentActivity ="";

    /**
     * Most settings below are strings even when they hold flags, counts or times (for example
     * "true", "0" or "13:30"), because loadSettings reads them with getStringItem; keep using the
     * string helpers for these keys, since SharedPreferences throws ClassCastException when a key
     * is read as a different type than it was stored.
     */
    public String CurrentPage;
    public String CustomerKey = "";
    public String FileProviderPath = "";
    public String PushAppName = "";
    public String PushSenderID = "";

    /**
     * Defaults to true when the key is absent, unlike most boolean flags here, which default to
     * false.
     */
    public boolean PopupPermissionInfo;
    public String  DeviceID;
    public String DeviceToken;
    public String UID;
    public String LoginHP;
    public String LoginPWD;
    public String FirstLogin;
    public String CountryCode;
    public String CountryLocale;
    public String ApiUrl;
    public String ApiChatUrl;
    public String ApiImageUrl;
    public String PushType;

    /**
     * Also true on a fresh install; logout in initSettings blanks the stored phone and password
     * but leaves this flag as it is.
     */
    public boolean UseAutoLogin;
    public boolean UseForceLogin;
    public String MemberMainUID;
    public String MemberSelectUID;
    public String LatestBMR;
    public String IsFirstInBodyRank;
    public String EquipList;
    public String CoachTargetSMM;
    public String CoachDiffSMM;
    public String CoachTargetBFM;
    public String CoachDiffBFM;
    /**
     * These two are real booleans, unlike the string flags around them, so they must be written
     * with putBooleanItem to be read back by getBooleanItem.
     */
    public boolean NewInBodyData;
    public boolean NeedUploadAllInBodyData;
    public String PrePercentExe;
    public String PrePercentSteps;
    public String IsFirstStepRank;
    public String InsertDatetimeStart;
    public String InsertDatetimeEnd;

    public String TransferExerciseUserRawData;
    public String IsNewCounsel;
    public String IsNewFoodPicture;
    public String IsNewPrescriptionNutrition;

    /**
     * These per-app flags default to the text "false" rather than a boolean, so a check must
     * compare strings, e.g. "true".equals(UseInBodyBAND2Line).
     */
    public String UseInBodyBAND2KakaoTalk;  //카카오톡 사용여부
    public String UseInBodyBAND2Facebook;   //페이스북 사용여부
    public String UseInBodyBAND2Whatsapp;   //왓츠앱 사용여부
    public String UseInBodyBAND2Wechat;     //위챗 사용여부
    public String UseInBodyBAND2Line;       //라인 사용여부
    public String UseInBodyBAND2NaverBand;  //네이버 밴드 사용여부
    public String UseInBodyBAND2Tweeter;    //트위터 사용여부
    public String UseInBodyBAND2Calendar;   //캘린더 사용여부
    public String UseInBodyBAND2Instagram;  //인스타그램 사용여부
    public String UseInBodyBAND2Mail;       //메일 사용여부
    public String UseInBodyBAND2InBodyApp;  //인바디 앱 사용여부
    public String UseInBodyBAND2BravimexApp;   //암웨이 앱 사용여부

    public String PushState;
    public String NoticeDatetime;
    public String UserNoticeDatetime;
    public String IsNewPrescriptionExercise;
    public String NewFoodPhotoUri;
    public String FoodRecordCount;
    public String TransferFoodUserRawData;

    /**
     * With no stored value, three menus start shown and the sleep menu starts hidden.
     */
    public boolean ShowMenuFunctionInBody;
    public boolean ShowMenuFunctionExercise;
    public boolean ShowMenuFunctionFood;
    public boolean ShowMenuFunctionSleep;

    /**
     * Only UseFunctionInBody defaults to true; UseOnlyInBody and the other three default to false.
     */
    public boolean UseFunctionInBody;
    public boolean UseOnlyInBody;
    public boolean UseFunctionExercise;
    public boolean UseFunctionFood;
    public boolean UseFunctionSleep;

    public String LoginSyncDatetime;
    public String SyncDatetimeInBody;
    public String SyncDatetimeExercise;
    public String SyncDatetimeNutrition;
    public String SyncDatetimeSleep;

    public String UseInBodyBANDHelpPopup;
    public String UseInBodyBand;

    public String BluetoothStartDatetime;
    public String BluetoothAddress;
    public String BluetoothService;
    public String CreateListener;

    public String NewEquip;
    public String IsInBodyTesting;
    public String IsPairingComplete;
    public String IsPairingCompleteInBodyBand;
    public String IsPairingCompleteInLab;
    public String UseInBodyBlue;
    public String InBodyType;
    public String InBodyDialType;
    public String InBodyDialBluetoothAddress;
    public String UseInLab;
    public String InLabType;
    public String IsAdd;
    public String FromSetup;
    public String InBodyBANDSerial;
    public String InBodyBANDFirmware;
    public String InBodyBANDInformationSend;
    public String InBodyBANDContinueFailCount;

    /**
     * Band2 use and pairing flags default to "", while most band2 settings below carry explicit
     * defaults such as "false" or "true".
     */
    public String UseInBodyBand2;
    public String IsPairingCompleteInBodyBand2;

    public String UseInBodyBAND2Wear;
    public String InbodyBAND2WearStartTime;
    public String InbodyBAND2WearEndTime;
    public String InbodyBAND2WearInterval;

    public String UseInBodyBAND2LowEnergy;
    public String InbodyBAND2VibrationStrengthHighCount;
    public String InbodyBAND2VibrationStrengthMediumCount;
    public String InbodyBAND2VibrationStrengthLowCount;

    public String InbodyBAND2SleepLevel;
    public String InbodyBAND2DistanceUnit;

    public String UseInBodyBAND2ClickTap;
    public String UseInBodyBAND2Move;
    public String InbodyBAND2MoveStartTime;
    public String InbodyBAND2MoveEndTime;
    public String InbodyBAND2MoveInterval;

    public String InbodyBAND2TimeAlarm;
    public String UseInBodyBAND2VerticalView;
    public String InbodyBAND2WearArmPosition;
    public String UseInBodyBAND224Hour;

    public String UseInBodyBAND2DisplayBrightness;
    public String InbodyBAND2DisplayBrightnessValue;
    public String InbodyBAND2DisplayBrightnessStartTime;
    public String InbodyBAND2DisplayBrightnessEndTime;

    public String InbodyBAND2DisplayDirection;

    public String InbodyBAND2DisplayOrder;
    public String InbodyBAND2ShowSMMData;
    /**
     * Declared as the wrapper Boolean but filled from getBooleanItem's primitive result, so after
     * loadSettings it is never null; it stays null only on an object built with a null Context.
     */
    public Boolean InbodyBAND2IsFirmwareUpgrade;

    public String UseInBodyON;
    public String UseInBodyONBeaconOnce;
    public String AppLaunchFromInBodyON;
    public String NowViewOnMain;
    public String NowViewOnInBodyON;
    public String GoViewInBodyON;
    public String NowViewOnSensorCalibration;
    public String InBodyONErrorCode;
    public String InBodyONErrorCodeCount;
    public String InBodyONSerialNumber;
    /**
     * Boxed like InbodyBAND2IsFirmwareUpgrade: loadSettings autoboxes a stored or default false
     * into it, and on an object made with a null Context it is null, so unboxing it there throws
     * NullPointerException.
     */
    public Boolean InBodyONTestDone;

    public String FirstCounsel;

    public String UseInBodyBandWalk;
    public String UseInBodyBandGoal;
    public String UseInBodyBandAlarm;

    public String UseInBodyBandCall;
    public String UseInBodyBandSMS;
    public String UseInBodyBandSNS;
    public String UseInBodyBandScreen;

    public String InBodyBandWalkStartTime;
    public String InBodyBandWalkEndTime;
    public String InBodyBandWalkInterval;

    public String InBodyBandGoal;
    public String InBodyBandAlarmTime;

    public String AlarmUseInLab;
    public String AlarmTimeInLab;
    public String InLabLastConnectionTime;
    public String InLabRemindDatetime;
    public String AutoInLab;

    public String HomeToday;
    public String HomeProgress;

    public String PushStateInBody;
    public String PushStateDano;
    public String PushStateDanoCount;
    public String PushStateCounselCount;

    public String UseInBodyTestMent;

    public String FoodDbVersion;
    public String NewPhoto;
    public String KeepPhoto;

    public String GoalFood;
    public String UseGoalFood;

    public String AlarmUseBreakfast;
    public String AlarmUseLunch;
    public String AlarmUseDinner;
    public String AlarmUseSnack1;
    public String AlarmUseSnack2;
    public String AlarmUseSnack3;

    public String AlarmTimeBreakfast;
    public String AlarmTimeLunch;
    public String AlarmTimeDinner;
    public String AlarmTimeSnack1;
    public String AlarmTimeSnack2;
    public String AlarmTimeSnack3;

    public String ExeDbVersion;

    public String GoalWalk;
    public String GoalExe;
    public String UseGoalWalk;
    public String UseGoalExe;
    public String LatestDatetime;
    public String UseInBody;

    public String UseExercise;
    public String UseNutrition;
    public String UseSleep;

    public String AppLLanguage;
    public String Locale;
    public String Language;
    public String UnitWeight;
    public String UnitHeight;
    public String UnitEnergy;
    public String Version;

    public boolean ShowInBodyON;
    public boolean ShowInBodyBand2;

    public boolean ExistChallengeNotice;
    public String ChallengeSN;
    public String ChallengeTitle;
    public String ChallengeMessage;

    /**
     * Field initializers run before the constructor body, so this false is replaced by the stored
     * value in loadSettings; it survives only when the constructor returns early for a null
     * Context.
     */
    public boolean UseSyncHealth = false;
    /**
     * Unlike UseSyncHealth, this flag and the next three fields are never loaded or stored here,
     * so each new object starts from these initializers.
     */
    public boolean UseFamily = true;
    public boolean UseInBodyChallengeUSA = true;
    public boolean UseLanguageTest = false;
    public String NewAddMeal = "";

    public String GoalEasyTraining;
    public boolean InBodyBAND2CalibrationPopup;
    public String InBodyBAND2CalibrationDatetime;
    public boolean InBodyBAND2CheckEasyTrainingRawData;
    public boolean InBodyBAND2CalibrationIsAgree;
    public String InBodyBAND2ExpertDatetimes;
    public String InBodyBAND2ExpertWeight;
    public String InBodyBAND2ExpertPBF;
    public boolean InBodyBAND2CalibrationIsNowAgree;

    public boolean IsInfoApplyAgree; //광고성 정보 수신 동의 정보(동의 버전)
    public boolean IsMarketingAgree; //광고성 정보 수신 동의 정보(미동의 버전)
    public String SelectedManager; //관리담당자 리스트에서 선택한 담당자 정보

    /**
     * Here Locale means java.util.Locale because it stands in a type position, even though a
     * String field named Locale is declared above; in loadSettings the same word in an expression
     * means that String field. LanguageLocale is never loaded, so it is null until assigned.
     */
    public Locale LanguageLocale;
    /**
     * Like SelectedManager, this field is neither read from nor written to preferences by this
     * class.
     */
    public boolean IsChina = false; //어플의 중국 버전 사용을 위한 변수

    //게스트 모드 지원을 위한 변수들
    public boolean GuestModeEnable = false; //게스트 모드의 동작여부 관리 플래그
    public float GuestModeWeight;   //게스트 모드 시 사용자 체중(kg) 저장
    public float GuestModeHeight;   //게스트 모드 시 사용자 신장(Cm) 저장
    public String GuestModeAge;  //게스트 모드 시 사용자 나이(정수) 저장
    public String GuestModeGender;  //게스트 모드 시 사용자 성별 코드(1-남,2-여) 저장
    public String GuestModeCustomLogo; //게스트 모드 시 결과지에 인쇄할 로고의 base64 데이터

    public String SleekData; //슬릭 디바이스 데이타
    public boolean SleekPopup; //[설정-디바이스 연결] 전용 팝업창 표시여부

    /**
     * Static, so every InterfaceSettings object shares the same preferences handle; constructing
     * another object with a non-null Context replaces it for all of them.
     */
    private static SharedPreferences preferences;
    /**
     * One Editor reused by every put helper; each put is committed right away, so no edit stays
     * pending between calls.
     */
    private static SharedPreferences.Editor editor;
    /**
     * Cached object returned by getInstance; it is public, so setting it to null makes the next
     * getInstance call reload every field from storage.
     */
    public static InterfaceSettings instance;
    /**
     * Public constructor: with a null Context it returns before touching storage, so the new
     * object keeps only the field initializers (null for most strings, false or 0 for primitives)
     * and the static handles stay as they were.
     */
    public InterfaceSettings(Context context) {

        if(context == null)
            return;

        // MODE_PRIVATE limits the file to this app; getSharedPreferences returns the same object
        // for the same name within a process, so rebuilding the settings object reopens the same
        // data.
        preferences = context.getSharedPreferences("InBodyV1", Context.MODE_PRIVATE);
        // Set together with preferences because getInstance rebuilds the object whenever either
        // handle is null.
        editor = preferences.edit();
        // Runs after preferences is set because every get helper returns its default while
        // preferences is null, which would discard all stored values.
        loadSettings();
    }

    /**
     *초기에 설정값을 가져옵니다.
     */
    private void loadSettings(){

        // Each line copies one key into its field; when the key is missing the second argument
        // becomes the value, so a fresh install sees exactly these defaults.
        CurrentPage = getStringItem("CURRENT_PAGE","");
        CustomerKey = getStringItem("CUSTOMER_KEY","");
        FileProviderPath = getStringItem("FILE_PROVIDER_PATH","com.inbody2014.inbody.provider");
        PushAppName = getStringItem("PUSH_APP_NAME","InBody");
        PushSenderID = getStringItem("PUSH_SENDER_ID","YOUR_PUSH_SENDER_ID");

        PopupPermissionInfo = getBooleanItem("POPUP_PERMISSION_INFO",true);

        DeviceID = getStringItem("DEVICE_ID","");
        DeviceToken = getStringItem("DEVICE_TOKEN","");
        UID = getStringItem("UID","");
        LoginHP = getStringItem("LOGIN_HP","");
        LoginPWD = getStringItem("LOGIN_PWD","");
        FirstLogin = getStringItem("FIRST_LOGIN","");
        CountryCode = getStringItem("COUNTRY_CODE","");
        CountryLocale = getStringItem("COUNTRY_LOCALE","");
        ApiUrl = getStringItem("API_URL","");
        ApiChatUrl = getStringItem("API_CHAT_URL","");
        ApiImageUrl = getStringItem("API_IMAGE_URL","");
        PushType = getStringItem("PUSH_TYPE","");
        UseAutoLogin = getBooleanItem("USE_AUTO_LOGIN",true);
        UseForceLogin = getBooleanItem("USE_FORCE_LOGIN",false);
        MemberMainUID = getStringItem("MEMBER_MAIN_UID","");
        MemberSelectUID = getStringItem("MEMBER_SELECT_UID","");
        LatestBMR = getStringItem("LAEST_BMR","");
        IsFirstInBodyRank = getStringItem("IS_FIRST_INBODY_RANK","");
        EquipList = getStringItem("EQUIP_LIST","");
        CoachTargetSMM = getStringItem("COACH_TARGET_SMM","");
        CoachDiffSMM = getStringItem("COACH_DIFF_SMM","");
        CoachTargetBFM = getStringItem("COACH_TARGET_BFM","");
        CoachDiffBFM = getStringItem("COACH_DIFF_BFM","");

        NewInBodyData = getBooleanItem("NEW_INBODY_DATA",false);
        NeedUploadAllInBodyData = getBooleanItem("NEED_UPLOAD_ALL_INBODY_DATA",false);

        // Parsing this "0" default as an integer gives 0, whereas Integer.parseInt on the many ""
        // defaults below throws NumberFormatException.
        PrePercentExe = getStringItem("PRE_PERCENT_EXE","0");
        PrePercentSteps = getStringItem("PRE_PERCENT_STEPS","0");
        IsFirstStepRank = getStringItem("IS_FIRST_STEP_RANK","");
        InsertDatetimeStart = getStringItem("INSERT_DATETIME_START","");
        InsertDatetimeEnd = getStringItem("INSERT_DATETIME_END","");

        TransferExerciseUserRawData = getStringItem("TRANSFER_EXERCISE_USER_RAW_DATA","");
        IsNewCounsel = getStringItem("IS_NEW_COUNSEL","");
        IsNewFoodPicture = getStringItem("IS_NEW_PRISCRIPTION_EXERCISE","");
        IsNewPrescriptionNutrition = getStringItem("IS_NEW_PRISCRIPTION_NUTRITION","");

        UseInBodyBAND2KakaoTalk = getStringItem("INBODYBAND2_USE_KAKAOTALK","false");
        UseInBodyBAND2Facebook = getStringItem("INBODYBAND2_USE_FACEBOOK","false");
        UseInBodyBAND2Whatsapp = getStringItem("INBODYBAND2_USE_WHATSAPP","false");
        UseInBodyBAND2Wechat = getStringItem("INBODYBAND2_USE_WECHAT","false");
        UseInBodyBAND2Line = getStringItem("INBODYBAND2_USE_LINE","false");
        UseInBodyBAND2NaverBand = getStringItem("INBODYBAND2_USE_NAVERBAND","false");
        UseInBodyBAND2Tweeter = getStringItem("INBODYBAND2_USE_TWEETER", "false");
        UseInBodyBAND2Calendar = getStringItem("INBODYBAND2_USE_CALENDAR", "false");
        UseInBodyBAND2Instagram= getStringItem("INBODYBAND2_USE_INSTAGRAM", "false");
        UseInBodyBAND2Mail= getStringItem("INBODYBAND2_USE_MAIL", "false");
        UseInBodyBAND2InBodyApp= getStringItem("INBODYBAND2_USE_INBODYAPP", "false");
        UseInBodyBAND2BravimexApp= getStringItem("INBODYBAND2_USE_AMWAYAPP", "false");

        PushState = getStringItem("PUSH_STATE","");
        // One of the few datetime fields with a non-empty default, written as date and time text;
        // the other datetime fields start as "".
        NoticeDatetime = getStringItem("NOTICE_DATETIME","2000-01-01 00:00:00");
        UserNoticeDatetime = getStringItem("USER_NOTICE_DATETIME","");
        IsNewPrescriptionExercise = getStringItem("IS_NEW_FOOD_PICTURE","");
        NewFoodPhotoUri = getStringItem("NEW_FOOD_PICTURE_URI","");
        FoodRecordCount = getStringItem("FOOD_RECORD_COUNT","0");
        TransferFoodUserRawData = getStringItem("TRANSFER_FOOD_USER_RAW_DATA","");

        ShowMenuFunctionInBody = getBooleanItem("SHOW_MENU_FUNCTION_INBODY",true);
        ShowMenuFunctionExercise = getBooleanItem("SHOW_MENU_FUNCTION_EXERCISE",true);
        ShowMenuFunctionFood = getBooleanItem("SHOW_MENU_FUNCTION_FOOD",true);
        ShowMenuFunctionSleep = getBooleanItem("SHOW_MENU_FUNCTION_SLEEP",false);

        UseFunctionInBody = getBooleanItem("USE_FUNCTION_INBODY",true);
        UseOnlyInBody = getBooleanItem("USE_ONLY_INBODY",false);
        UseFunctionExercise = getBooleanItem("USE_FUNCTION_EXERCISE",false);
        UseFunctionFood = getBooleanItem("USE_FUNCTION_FOOD",false);
        UseFunctionSleep = getBooleanItem("USE_FUNCTION_SLEEP",false);

        LoginSyncDatetime = getStringItem("LOGIN_SYNC_DATETIME","");
        SyncDatetimeInBody = getStringItem("SYNC_DATETIME_INBODY","");
        SyncDatetimeExercise = getStringItem("SYNC_DATETIME_EXERCISE","");
        SyncDatetimeNutrition = getStringItem("SYNC_DATETIME_NUTRITION","");
        SyncDatetimeSleep = getStringItem("SYNC_DATETIME_SLEEP","");

        UseInBodyBANDHelpPopup = getStringItem("USE_INBODY_BAND_HELP_POPUP","");
        UseInBodyBand = getStringItem("USE_INBODY_BAND","");

        BluetoothStartDatetime = getStringItem("BLUE_TOOTH_START_DATETIME","");
        BluetoothAddress = getStringItem("BLUE_TOOTH_ADDRESS","");
        BluetoothService = getStringItem("BLUE_TOOTH_SERVICE","");
        CreateListener = getStringItem("CREATE_LISTENER","");
        NewEquip = getStringItem("NEW_EQUIP","");
        IsInBodyTesting = getStringItem("IS_INBODY_TESTING","");
        IsPairingComplete = getStringItem("IS_PAIRING_COMPLITE","");
        IsPairingCompleteInBodyBand = getStringItem("IS_PAIRING_COMPLETE_INBODY_BAND","");
        IsPairingCompleteInLab = getStringItem("IS_PAIRING_COMPLITE_INLAB","");
        UseInBodyBlue = getStringItem("USE_INBODY_BLUE","");
        InBodyType = getStringItem("INBODY_TYPE","");
        InBodyDialType = getStringItem("INBODY_DIAL_TYPE","");
        InBodyDialBluetoothAddress = getStringItem("INBODY_DIAL_BLUETOOTH_ADDRESS","");
        UseInLab = getStringItem("USE_INLAB","");
        InLabType = getStringItem("INLAB_TYPE","");
        IsAdd = getStringItem("IS_ADD","");
        FromSetup = getStringItem("FROM_SETUP","");
        InBodyBANDSerial = getStringItem("INBODY_BAND_SERIAL","");
        InBodyBANDFirmware = getStringItem("INBODY_BAND_FIRMWARE","");
        InBodyBANDInformationSend = getStringItem("INBODY_BAND_INFORMATION_SEND","");
        // Kept as text; the "0" default lets a counter read before any write start from zero.
        InBodyBANDContinueFailCount = getStringItem("INBODY_BAND_CONTINUE_FAIL_COUNT","0");

        UseInBodyBand2 = getStringItem("USE_INBODY_BAND2","");
        IsPairingCompleteInBodyBand2 = getStringItem("IS_PAIRING_COMPLETE_INBODY_BAND2","");

        // Wear reminder defaults: off, window "13:30" to "17:30", interval "3", all as strings.
        UseInBodyBAND2Wear = getStringItem("INBODYBAND2_USE_WEAR","false");
        InbodyBAND2WearStartTime = getStringItem("INBODYBAND2_WEAR_START_TIME","13:30");
        InbodyBAND2WearEndTime = getStringItem("INBODYBAND2_WEAR_END_TIME","17:30");
        InbodyBAND2WearInterval = getStringItem("INBODYBAND2_WEAR_INTERVAL","3");

        UseInBodyBAND2LowEnergy = getStringItem("INBODYBAND2_USE_LOW_ENERGY","false");
        // The three vibration counts default to "5", "3" and "1", one per strength level.
        InbodyBAND2VibrationStrengthHighCount = getStringItem("INBODYBAND2_VIBRATION_STRENGTH_HIGH_COUNT","5");
        InbodyBAND2VibrationStrengthMediumCount = getStringItem("INBODYBAND2_VIBRATION_STRENGTH_MEDIUM_COUNT","3");
        InbodyBAND2VibrationStrengthLowCount = getStringItem("INBODYBAND2_VIBRATION_STRENGTH_LOW_COUNT","1");

        InbodyBAND2SleepLevel = getStringItem("INBODYBAND2_SLEEP_LEVEL","2");
        InbodyBAND2DistanceUnit = getStringItem("INBODYBAND2_DISTANCE_UNIT","km");

        UseInBodyBAND2ClickTap = getStringItem("INBODYBAND2_USE_CLICK_TAP","true");
        UseInBodyBAND2Move = getStringItem("INBODYBAND2_USE_MOVE","true");
        InbodyBAND2MoveStartTime = getStringItem("INBODYBAND2_MOVE_START_TIME","09:00");
        InbodyBAND2MoveEndTime = getStringItem("INBODYBAND2_MOVE_END_TIME","17:00");
        InbodyBAND2MoveInterval = getStringItem("INBODYBAND2_MOVE_INTERVAL","1");

        InbodyBAND2TimeAlarm = getStringItem("INBODYBAND2_TIME_ALARM","");
        UseInBodyBAND2VerticalView = getStringItem("INBODYBAND2_USE_VERTICAL_VIEW","true");
        InbodyBAND2WearArmPosition = getStringItem("INBODYBAND2_WEAR_ARM_POSITION","L");
        UseInBodyBAND224Hour = getStringItem("INBODYBAND2_USE_24_HOUR","false");

        UseInBodyBAND2DisplayBrightness = getStringItem("INBODYBAND2_USE_DISPLAY_BRIGHTNESS","true");
        InbodyBAND2DisplayBrightnessValue = getStringItem("INBODYBAND2_DISPLAY_BRIGHTNESS_VALUE","5");
        // The brightness window defaults to start "20:00" and end "08:00", so the start is later
        // in the day than the end; nothing here orders or checks these times.
        InbodyBAND2DisplayBrightnessStartTime = getStringItem("INBODYBAND2_DISPLAY_BRIGHTNESS_START_TIME","20:00");
        InbodyBAND2DisplayBrightnessEndTime = getStringItem("INBODYBAND2_DISPLAY_BRIGHTNESS_END_TIME","08:00");

        InbodyBAND2DisplayDirection = getStringItem("INBODYBAND2_DISPLAY_DIRECTION","V");

        InbodyBAND2DisplayOrder = getStringItem("INBODYBAND2_DISPLAY_ORDER","");
        InbodyBAND2ShowSMMData = getStringItem("INBODYBAND2_SHOW_SMM_DATA","false");
        InbodyBAND2IsFirmwareUpgrade = getBooleanItem("INBODYBAND2_IS_FIRMWARE_UPGRADE",false);

        UseInBodyON = getStringItem("USE_INBODY_ON","");
        UseInBodyONBeaconOnce = getStringItem("USE_INBODY_ON_BEACON_ONCE","");
        AppLaunchFromInBodyON = getStringItem("APP_LAUNCH_FROM_INBODY_ON","");
        NowViewOnMain = getStringItem("NOW_VIEW_ON_MAIN","");
        NowViewOnInBodyON = getStringItem("NOW_VIEW_ON_INBODY_ON","");
        GoViewInBodyON = getStringItem("GO_VIEW_INBODY_ON","");
        NowViewOnSensorCalibration = getStringItem("NOW_VIEW_ON_SENSOR_CALIBRATION","");
        InBodyONErrorCode = getStringItem("INBODY_ON_ERROR_CODE","");
        InBodyONErrorCodeCount = getStringItem("INBODY_ON_ERROR_CODE_COUNT","");
        InBodyONSerialNumber = getStringItem("INBODY_ON_SERIAL_NUMBER","");
        InBodyONTestDone = getBooleanItem("INBODY_ON_TEST_DONE",false);

        FirstCounsel = getStringItem("FIRST_COUNSEL","");

        UseInBodyBandWalk = getStringItem("USE_INBODY_BAND_WALK","");
        UseInBodyBandGoal = getStringItem("USE_INBODY_BAND_GOAL","");
        UseInBodyBandAlarm = getStringItem("USE_INBODY_BAND_ALRAM","");

        UseInBodyBandCall = getStringItem("USE_INBODY_BAND_CALL","");
        UseInBodyBandSMS = getStringItem("USE_INBODY_BAND_SMS","");
        UseInBodyBandSNS = getStringItem("USE_INBODY_BAND_SNS","");
        UseInBodyBandScreen = getStringItem("USE_INBODY_BAND_SCREEN","");

        InBodyBandWalkStartTime = getStringItem("INBODY_BAND_WALK_START_TIME","13:30");
        InBodyBandWalkEndTime = getStringItem("INBODY_BAND_WALK_END_TIME","18:00");
        InBodyBandWalkInterval = getStringItem("INBODY_BAND_WALK_INTERVAL","2");

        // Defaults to "10000" like GoalWalk below, but the two are separate keys, so writing one
        // does not change the other.
        InBodyBandGoal = getStringItem("INBODY_BAND_GOAL","10000");
        InBodyBandAlarmTime = getStringItem("INBODY_BAND_ALARM_TIME","07:00");

        AlarmUseInLab = getStringItem("ALARM_USE_INLAB","");
        AlarmTimeInLab = getStringItem("ALARM_TIME_INLAB","");
        InLabLastConnectionTime = getStringItem("INLAB_LAST_CONNECTION_TIME","");
        InLabRemindDatetime = getStringItem("INLAB_REMIND_DATETIME","");
        AutoInLab = getStringItem("AUTO_INLAB","");

        HomeToday = getStringItem("HOME_TODAY","");
        HomeProgress = getStringItem("HOME_PROGRESS","");

        PushStateInBody = getStringItem("PUSH_STATE_IBODY","");
        PushStateDano = getStringItem("PUSH_STATE_DANO","");
        PushStateDanoCount = getStringItem("PUSH_STATE_DANO_COUNT","");
        PushStateCounselCount = getStringItem("PUSH_STATE_COUNSEL_COUNT","");

        UseInBodyTestMent = getStringItem("USE_INBODY_TEST_MENT","");

        FoodDbVersion = getStringItem("FOOD_DB_VERSION","");
        NewPhoto = getStringItem("NEW_PHOTO","");
        KeepPhoto = getStringItem("KEEP_PHOTO","");
        GoalFood = getStringItem("GOAL_FOOD","");
        UseGoalFood = getStringItem("USE_GOAL_FOOD","");

        AlarmUseBreakfast = getStringItem("ALARM_USE_BREAKFAST","");
        AlarmUseLunch = getStringItem("ALARM_USE_LUNCH","");
        AlarmUseDinner = getStringItem("ALARM_USE_DINNER","");
        AlarmUseSnack1 = getStringItem("ALARM_USE_SNACK1","");
        AlarmUseSnack2 = getStringItem("ALARM_USE_SNACK2","");
        AlarmUseSnack3 = getStringItem("ALARM_USE_SNACK3","");

        AlarmTimeBreakfast = getStringItem("ALARM_TIME_BREAKFAST","");
        AlarmTimeLunch = getStringItem("ALARM_TIME_LUNCH","");
        AlarmTimeDinner = getStringItem("ALARM_TIME_DINNER","");
        AlarmTimeSnack1 = getStringItem("ALARM_TIME_SNACK1","");
        AlarmTimeSnack2 = getStringItem("ALARM_TIME_SNACK2","");
        AlarmTimeSnack3 = getStringItem("ALARM_TIME_SNACK3","");

        ExeDbVersion = getStringItem("EXE_DB_VERSION","");

        GoalWalk = getStringItem("GOAL_WALK","10000");
        GoalExe = getStringItem("GOAL_EXE","950");
        UseGoalWalk = getStringItem("USE_GOAL_WALK","true");
        UseGoalExe = getStringItem("USE_GOAL_EXE","");
        LatestDatetime = getStringItem("LAEST_DATETIMES","");
        UseInBody = getStringItem("USE_INBODY","");

        UseExercise = getStringItem("USE_EXERCISE","");
        UseNutrition = getStringItem("USE_NUTRITION","");
        UseSleep = getStringItem("USE_SLEEP","");

        AppLLanguage = getStringItem("APP_LANGUAGE","");
        // Assigns the String field named Locale, not the java.util.Locale type used for
        // LanguageLocale.
        Locale = getStringItem("LOCALE","");
        Language = getStringItem("LANGUAGE","");
        UnitWeight = getStringItem("UNIT_WEIGHT","");
        UnitHeight = getStringItem("UNIT_HEIGHT","");
        UnitEnergy = getStringItem("UNIT_ENERGY","");
        Version = getStringItem("VERSION","");

        ShowInBodyON = getBooleanItem("SHOW_INBODY_ON",true);
        ShowInBodyBand2 = getBooleanItem("SHOW_INBODY_BAND2",true);

        ExistChallengeNotice = getBooleanItem("EXIST_CHALLENGE_NOTICE",false);
        // Defaults to "0" while ExistChallengeNotice defaults to false, so a first run has no
        // notice and a serial of zero.
        ChallengeSN = getStringItem("CHALLENGE_SN","0");
        ChallengeTitle = getStringItem("CHALLENGE_TITLE","");
        ChallengeMessage = getStringItem("CHALLENGE_MESSAGE","");

        GoalEasyTraining = getStringItem("GOAL_EASYTRAINING","30");

        InBodyBAND2CalibrationPopup = getBooleanItem("INBODYBAND2_CALIBRATION_POPUP",false);
        InBodyBAND2CalibrationDatetime = getStringItem("INBODYBAND2_CALIBRATION_DATETIME","");
        InBodyBAND2CheckEasyTrainingRawData = getBooleanItem("INBODYBAND2_CHECK_EASY_TRAINING_RAW_DATA",false);
        InBodyBAND2CalibrationIsAgree = getBooleanItem("INBODYBAND2_CALIBRATION_IS_AGREE",false);
        InBodyBAND2ExpertDatetimes = getStringItem("INBODYBAND2_EXPERT_DATETIMES","");
        InBodyBAND2ExpertWeight = getStringItem("INBODYBAND2_EXPERT_WEIGHT","");
        InBodyBAND2ExpertPBF = getStringItem("INBODYBAND2_EXPERT_PBF","");
        InBodyBAND2CalibrationIsNowAgree = getBooleanItem("INBODYBAND2_CALIBRATION_IS_NOW_AGREE",false);


        //광고성 정보 수신 관련 설정
        IsInfoApplyAgree = getBooleanItem("IS_INFO_APPLY_AGREE",false);
        IsMarketingAgree = getBooleanItem("IS_MARKETING_AGREE", false);

        //게스트 모드 설정값 읽어오기
        GuestModeEnable = getBooleanItem("GUEST_MODE_ENABLE", false);

        // Guest weight and height use the float helpers, so these keys must always be written with
        // putFloatItem; a string stored under them makes getFloat throw ClassCastException.
        GuestModeWeight = getFloatItem("GUEST_MODE_WEIGHT", (float)0.0);
        GuestModeHeight = getFloatItem("GUEST_MODE_HEIGHT", (float)0.0);
        // Age and gender stay strings ("0" and "1" by default) even though weight and height are
        // floats.
        GuestModeAge = getStringItem("GUEST_MODE_AGE", "0");
        GuestModeGender = getStringItem("GUEST_MODE_GENDER", "1");
        GuestModeCustomLogo = getStringItem("GUEST_MODE_CUSTOM_LOGO", "");

        //구글피트니스 헬스케어 연동 사용여부
        UseSyncHealth = getBooleanItem("USE_SYNC_HEALTH",false);

        //슬릭 디바이스 연동 데이타
        SleekData = getStringItem("SLEEK_DATA","");

        //슬릭 디바이스 연동 팝업
        SleekPopup = getBooleanItem("SLEEK_POPUP",true);
    }

    /**
     * 초기화를 일으킵니다.
     */
    public void initSettings(InitLevel level){
        // Each reset below assigns the in-memory field first and then writes the key, so memory
        // and storage agree when an Editor exists; with a null editor only memory changes.
        if(level == InitLevel.LOGOUT) {
            // 로그아웃을 하는 경우 정보 초기화를 합니다.
            EquipList = "";
            putStringItem("EQUIP_LIST", EquipList);

            // Logout turns push flags back on as the text "true" and sets both push counters to
            // "0" rather than clearing them to "".
            PushState = "true";
            putStringItem("PUSH_STATE", PushState);
            PushStateInBody = "true";
            putStringItem("PUSH_STATE_IBODY", PushStateInBody);
            PushStateDano = "true";
            putStringItem("PUSH_STATE_DANO", PushStateDano);
            PushStateDanoCount = "0";
            putStringItem("PUSH_STATE_DANO_COUNT", PushStateDanoCount);
            PushStateCounselCount = "0";
            putStringItem("PUSH_STATE_COUNSEL_COUNT", PushStateCounselCount);

            // The stored login phone and password are blanked here; UseAutoLogin is not reset by
            // logout.
            LoginHP = "";
            putStringItem("LOGIN_HP", LoginHP);
            LoginPWD = "";
            putStringItem("LOGIN_PWD", LoginPWD);

            // User and member ids are cleared together so no id from the previous account is left
            // after logout.
            UID = "";
            putStringItem("UID", UID);
            MemberMainUID = "";
            putStringItem("MEMBER_MAIN_UID", MemberMainUID);
            MemberSelectUID = "";
            putStringItem("MEMBER_SELECT_UID", MemberSelectUID);

            InBodyBANDInformationSend = "";
            putStringItem("INBODY_BAND_INFORMATION_SEND", InBodyBANDInformationSend);
            InBodyBANDFirmware = "";
            putStringItem("INBODY_BAND_FIRMWARE", InBodyBANDFirmware);
            InBodyBANDSerial = "";
            putStringItem("INBODY_BAND_SERIAL", InBodyBANDSerial);
            // Calibration flags go back to false through putBooleanItem because those keys are
            // stored as booleans; expert measurements and dates go back to "".
            InBodyBAND2CalibrationPopup = false;
            putBooleanItem("INBODYBAND2_CALIBRATION_POPUP",InBodyBAND2CalibrationPopup);
            InBodyBAND2CalibrationIsAgree = false;
            putBooleanItem("INBODYBAND2_CALIBRATION_IS_AGREE",InBodyBAND2CalibrationIsAgree);
            InBodyBAND2ExpertDatetimes = "";
            putStringItem("INBODYBAND2_EXPERT_DATETIMES",InBodyBAND2ExpertDatetimes);
            InBodyBAND2ExpertWeight = "";
            putStringItem("INBODYBAND2_EXPERT_WEIGHT",InBodyBAND2ExpertWeight);
            InBodyBAND2ExpertPBF = "";
            putStringItem("INBODYBAND2_EXPERT_PBF",InBodyBAND2ExpertPBF);
            InBodyBAND2CalibrationIsNowAgree = false;
            putBooleanItem("INBODYBAND2_CALIBRATION_IS_NOW_AGREE",InBodyBAND2CalibrationIsNowAgree);
            InBodyBAND2CheckEasyTrainingRawData = false;
            putBooleanItem("INBODYBAND2_CHECK_EASY_TRAINING_RAW_DATA",InBodyBAND2CheckEasyTrainingRawData);


            CoachTargetSMM = "";
            putStringItem("COACH_TARGET_SMM", CoachTargetSMM);
            CoachDiffSMM = "";
            putStringItem("COACH_DIFF_SMM", CoachDiffSMM);
            CoachTargetBFM = "";
            putStringItem("COACH_TARGET_BFM", CoachTargetBFM);
            CoachDiffBFM = "";
            putStringItem("COACH_DIFF_BFM", CoachDiffBFM);

            //구글 피트니스 연동 설정값 초기화
            UseSyncHealth = false;
            // Among the later settings only UseSyncHealth, SleekData and the device id and token
            // are reset; SleekPopup, guest mode and consent flags keep their stored values across
            // logout.
            putBooleanItem("USE_SYNC_HEALTH", UseSyncHealth);

            //슬릭 디바이스 연동 데이타
            SleekData = "";
            putStringItem("SLEEK_DATA",SleekData);

            //푸쉬 관련 필수 데이타 초기화
            DeviceID = "";
            // Every put in this branch commits on its own, so logout writes 29 keys one after
            // another rather than as a single batch.
            putStringItem("DEVICE_ID", DeviceID);
            DeviceToken = "";
            putStringItem("DEVICE_TOKEN", DeviceToken);
        }
    }

    /**
     * 인스턴스를 얻어 옵니다. Preferences가 갱신되거나 instance가 초기화 된 상태이면 처음으로 새로 읽어옵니다.
     * @return 설정 정보 인스턴스.
     */
    public static synchronized InterfaceSettings getInstance(Context context) {

        // Rebuilds when any of the three is null; when preferences has never been set, a null
        // Context leaves it null, so getInstance(null) followed by getInstance(ctx) returns a
        // second object, this time loaded from storage.
        if(instance == null || preferences == null || editor == null)
            instance = new InterfaceSettings(context);

        return instance;
    }

    /**
     * Preferences의 키 값으로 String을 저장 합니다.
     * @param key 구분 값
     * @param value 문자열 값
     */
    public void putStringItem(String key, String value) {
        // Does nothing without an Editor, so a value already assigned to a field is then kept only
        // in memory.
        if(editor == null)
            return;

        editor.putString(key, value);
        // commit writes to storage before returning; its boolean result is discarded here.
        editor.commit();
    }

    /**
     *  Preferences의 키 값으로 저장된 String을 불러 옵니다.
     * @param key 구분 값
     * @param defValue 초기 기본값.
     * @return 값이 없는경우는 기본값 전송.
     */
    public String getStringItem(String key, String defValue) {
        // Without preferences the caller's default is returned as is.
        if (preferences == null)
            return defValue;

        // SharedPreferences throws ClassCastException if this key was stored as a non-string type.
        return preferences.getString(key, defValue);
    }

    /**
     * Preferences의 키 값으로 boolean을 저장 합니다.
     * @param key 구분 값
     * @param value boolean 값
     */
    public void putBooleanItem(String key, boolean value) {
        // Same no-op rule as putStringItem when editor is null.
        if(editor == null)
            return;

        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     *  Preferences의 키 값으로 저장된 boolean을 불러 옵니다.
     * @param key 구분 값
     * @param defValue 초기 기본값.
     * @return 값이 없는경우는 기본값 전송.
     */
    public boolean getBooleanItem(String key, Boolean defValue) {
        // defValue is a boxed Boolean unboxed on both return paths, so passing null throws
        // NullPointerException.
        if(preferences == null)
            return defValue;

        return preferences.getBoolean(key, defValue);
    }

    /**
     * Preferences의 키 값으로 float을 저장 합니다.
     * @param key 구분 값
     * @param value Float 값
     */
    public void putFloatItem(String key, float value) {
        // Same no-op rule as the other put helpers when editor is null.
        if(editor == null)
            return;

        editor.putFloat(key, value);
        editor.commit();
    }

    /**
     *  Preferences의 키 값으로 저장된 float을 불러 옵니다.
     * @param key 구분 값
     * @param defValue 초기 기본값.
     * @return 값이 없는경우는 기본값 전송.
     */
    public float getFloatItem(String key, float defValue) {
        if(preferences == null)
            return defValue;

        // A float key reads back only what putFloatItem stored; a value written by another put
        // helper makes getFloat throw ClassCastException.
        return preferences.getFloat(key, defValue);
    }


}
