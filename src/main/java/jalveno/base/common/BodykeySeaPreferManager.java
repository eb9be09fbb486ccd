/*
 * Keeps the Bodykey Sea assessment profile as key-value preference items: name, contact and login
 * fields, challenge and group ids, lifekey values, dates, targets and a few flags. Each field has
 * a static getter and setter pair that takes a Context, builds a NemoPreferManager on it and reads
 * or writes one key from the nested TAG.BODYKEY_SEA table. The values are Strings, except the
 * notification-channel flag, which uses the boolean item calls. removeBodykeyAssessmentAccessInfo
 * resets most of the profile by writing empty strings through the same setters.
 */
package jalveno.base.common;

import android.content.Context;

/**
 * Subclassing NemoPreferManager lets an instance act as a manager, but the static accessors below
 * use no instance; each one creates a plain NemoPreferManager.
 */
public class BodykeySeaPreferManager extends NemoPreferManager {

	/**
	 * Passes the context straight to NemoPreferManager; nothing else is set up here.
	 */
	public BodykeySeaPreferManager(Context context) {
		super(context);
	}
	
	/**
	 * Keys are grouped as TAG.BODYKEY_SEA.* so that call sites read as a path. These final classes
	 * only hold constants and are not instantiated here.
	 */
	public final static class TAG {
		public final static class BODYKEY_SEA {
			/**
			 * Each constant is a distinct storage key string. Changing one makes values already
			 * saved under the old string unreachable through these accessors.
			 */
			public static final String NAME = "0x00100001";
			public static final String MOBILE = "0x00100002";
			public static final String PASSWORD = "0x00100003";
			public static final String COUNTRY = "0x00100004";
			public static final String CHALLENGE_ID = "0x00100005";
			public static final String LEADER_EMAIL = "0x00100006";
			public static final String TOTAL_MEMBER = "0x00100007";
			public static final String MINIUM_ABO = "0x00100008";
			public static final String LIFEKEY = "0x00100009";
			public static final String LIFEKEY_DIET = "0x00100010";
			public static final String LIFEKEY_ACTIVITY = "0x00100011";
			public static final String LIFEKEY_MINDSET = "0x00100012";
			public static final String LIFEKEY_STRESS = "0x00100013";
			public static final String LIFEKEY_SLEEP = "0x00100014";
			public static final String LIFEKEY_MEAL = "0x00100015";
			public static final String GROUP_ID = "0x00100016";
			public static final String ASSESSMENT_DATE = "0x00100017";
			public static final String ASSESSMENT_MOTIVATION = "0x00100018";
			public static final String DDAY = "0x00100019";
			public static final String ADANO = "0x00100020";
			public static final String TARGET_WEIGHT = "0x00100021";
			public static final String FOOD_DB_COUNTRY_CODE = "0x00100022";
			public static final String SAVE_AND_UPDATE_CONFIRM = "0x00100023";
			public static final String ASSESSMENT_MAIN_POPUP = "0x00100024";
			/**
			 * ASSESSMENT_MOTIVATION_TEMP is its own slot, separate from ASSESSMENT_MOTIVATION, and
			 * is reached through the *New accessors.
			 */
			public static final String ASSESSMENT_MOTIVATION_TEMP = "0x00100025";
			public static final String LIFEKEY_FOR_IGNORE = "0x00100026";
			/**
			 * Only this key is read and written as a boolean.
			 */
			public static final String IS_CREATED_NOTIFICATION_CHANNEL = "0x00100027";
		}
	}
	
	/**
	 * Every getter follows this pattern: a new NemoPreferManager on each call, then getItem on one
	 * key. Whatever getItem yields for a key that was never written is returned unchanged.
	 */
	public static String getName(Context context) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		return nemoPreferManager.getItem(TAG.BODYKEY_SEA.NAME);
	}

	/**
	 * Every setter follows this pattern: a new manager on each call, then putItem on one key.
	 * There is no batching, so several setters in a row mean several separate managers and putItem
	 * calls.
	 */
	public static void setName(Context context, String value) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		nemoPreferManager.putItem(TAG.BODYKEY_SEA.NAME, value);
	}
	public static String getMobile(Context context) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		return nemoPreferManager.getItem(TAG.BODYKEY_SEA.MOBILE);
	}

	public static void setMobile(Context context, String value) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		nemoPreferManager.putItem(TAG.BODYKEY_SEA.MOBILE, value);
	}

	/**
	 * The password is kept as a String item like the other fields and is cleared by
	 * removeBodykeyAssessmentAccessInfo.
	 */
	public static String getPassword(Context context) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		return nemoPreferManager.getItem(TAG.BODYKEY_SEA.PASSWORD);
	}

	public static void setPassword(Context context, String value) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		nemoPreferManager.putItem(TAG.BODYKEY_SEA.PASSWORD, value);
	}
	
	/**
	 * COUNTRY is a separate key from FOOD_DB_COUNTRY_CODE; setting one leaves the other unchanged.
	 */
	public static String getCountry(Context context) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		return nemoPreferManager.getItem(TAG.BODYKEY_SEA.COUNTRY);
	}

	public static void setCountry(Context context, String value) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		nemoPreferManager.putItem(TAG.BODYKEY_SEA.COUNTRY, value);
	}
	
	/**
	 * Ids are held as Strings, so callers that need a number must parse the value themselves.
	 */
	public static String getChallengeID(Context context) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		return nemoPreferManager.getItem(TAG.BODYKEY_SEA.CHALLENGE_ID);
	}

	public static void setChallengeID(Context context, String value) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		nemoPreferManager.putItem(TAG.BODYKEY_SEA.CHALLENGE_ID, value);
	}
	
	public static String getLeaderEmail(Context context) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		return nemoPreferManager.getItem(TAG.BODYKEY_SEA.LEADER_EMAIL);
	}

	public static void setLeaderEmail(Context context, String value) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		nemoPreferManager.putItem(TAG.BODYKEY_SEA.LEADER_EMAIL, value);
	}
	
	/**
	 * Counts such as the total member figure and the minimum ABO are stored as text, not as
	 * numbers.
	 */
	public static String getTotalMember(Context context) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		return nemoPreferManager.getItem(TAG.BODYKEY_SEA.TOTAL_MEMBER);
	}

	public static void setTotalMember(Context context, String value) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		nemoPreferManager.putItem(TAG.BODYKEY_SEA.TOTAL_MEMBER, value);
	}
	
	public static String getMiniumABO(Context context) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		return nemoPreferManager.getItem(TAG.BODYKEY_SEA.MINIUM_ABO);
	}

	public static void setMiniumABO(Context context, String value) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		nemoPreferManager.putItem(TAG.BODYKEY_SEA.MINIUM_ABO, value);
	}
	
	public static String getGroupID(Context context) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		return nemoPreferManager.getItem(TAG.BODYKEY_SEA.GROUP_ID);
	}

	public static void setGroupID(Context context, String value) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		nemoPreferManager.putItem(TAG.BODYKEY_SEA.GROUP_ID, value);
	}
	
	/**
	 * The assessment date is whatever string the caller passed; no format is checked or applied
	 * here.
	 */
	public static String getAssessmentDate(Context context) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		return nemoPreferManager.getItem(TAG.BODYKEY_SEA.ASSESSMENT_DATE);
	}

	public static void setAssessmentDate(Context context, String value) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		nemoPreferManager.putItem(TAG.BODYKEY_SEA.ASSESSMENT_DATE, value);
	}
	
	public static String getAssessmentMotivation(Context context) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		return nemoPreferManager.getItem(TAG.BODYKEY_SEA.ASSESSMENT_MOTIVATION);
	}

	public static void setAssessmentMotivation(Context context, String value) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		nemoPreferManager.putItem(TAG.BODYKEY_SEA.ASSESSMENT_MOTIVATION, value);
	}


	/**
	 * Reads ASSESSMENT_MOTIVATION_TEMP, so a write through setAssessmentMotivation does not change
	 * what this returns, and the reverse holds as well.
	 */
	public static String getAssessmentMotivationNew(Context context) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		return nemoPreferManager.getItem(TAG.BODYKEY_SEA.ASSESSMENT_MOTIVATION_TEMP);
	}

	public static void setAssessmentMotivationNew(Context context, String value) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		nemoPreferManager.putItem(TAG.BODYKEY_SEA.ASSESSMENT_MOTIVATION_TEMP, value);
	}

	
	/**
	 * LIFEKEY holds one value of its own, while the six LIFEKEY_* keys below each hold one area;
	 * setting one of them never updates the others.
	 */
	public static String getLifeKey(Context context) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		return nemoPreferManager.getItem(TAG.BODYKEY_SEA.LIFEKEY);
	}

	public static void setLifeKey(Context context, String value) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		nemoPreferManager.putItem(TAG.BODYKEY_SEA.LIFEKEY, value);
	}


	/**
	 * LIFEKEY_FOR_IGNORE is independent of LIFEKEY and is not reset by
	 * removeBodykeyAssessmentAccessInfo.
	 */
	public static String getLifeKeyForIgnore(Context context) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		return nemoPreferManager.getItem(TAG.BODYKEY_SEA.LIFEKEY_FOR_IGNORE);
	}

	public static void setLifeKeyForIgnore(Context context, String value) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		nemoPreferManager.putItem(TAG.BODYKEY_SEA.LIFEKEY_FOR_IGNORE, value);
	}


	/**
	 * Diet, activity, mindset, stress, sleep and meal each have their own key and accessor pair,
	 * and all six are cleared on reset.
	 */
	public static String getLifekeyDiet(Context context) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		return nemoPreferManager.getItem(TAG.BODYKEY_SEA.LIFEKEY_DIET);
	}

	public static void setLifekeyDiet(Context context, String value) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		nemoPreferManager.putItem(TAG.BODYKEY_SEA.LIFEKEY_DIET, value);
	}
	
	public static String getLifekeyActivity(Context context) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		return nemoPreferManager.getItem(TAG.BODYKEY_SEA.LIFEKEY_ACTIVITY);
	}

	public static void setLifekeyActivity(Context context, String value) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		nemoPreferManager.putItem(TAG.BODYKEY_SEA.LIFEKEY_ACTIVITY, value);
	}
	
	public static String getLifekeyMindset(Context context) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		return nemoPreferManager.getItem(TAG.BODYKEY_SEA.LIFEKEY_MINDSET);
	}

	public static void setLifekeyMindset(Context context, String value) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		nemoPreferManager.putItem(TAG.BODYKEY_SEA.LIFEKEY_MINDSET, value);
	}
	
	public static String getLifekeyStress(Context context) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		return nemoPreferManager.getItem(TAG.BODYKEY_SEA.LIFEKEY_STRESS);
	}

	public static void setLifekeyStress(Context context, String value) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		nemoPreferManager.putItem(TAG.BODYKEY_SEA.LIFEKEY_STRESS, value);
	}
	
	public static String getLifekeySleep(Context context) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		return nemoPreferManager.getItem(TAG.BODYKEY_SEA.LIFEKEY_SLEEP);
	}

	public static void setLifekeySleep(Context context, String value) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		nemoPreferManager.putItem(TAG.BODYKEY_SEA.LIFEKEY_SLEEP, value);
	}
	
	public static String getLifekeyMeal(Context context) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		return nemoPreferManager.getItem(TAG.BODYKEY_SEA.LIFEKEY_MEAL);
	}

	public static void setLifekeyMeal(Context context, String value) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		nemoPreferManager.putItem(TAG.BODYKEY_SEA.LIFEKEY_MEAL, value);
	}
	
	/**
	 * DDAY is kept as a String like the other fields; any date arithmetic is left to the caller.
	 */
	public static String getDDay(Context context) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		return nemoPreferManager.getItem(TAG.BODYKEY_SEA.DDAY);
	}

	public static void setDDay(Context context, String value) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		nemoPreferManager.putItem(TAG.BODYKEY_SEA.DDAY, value);
	}
	
	/**
	 * ADANO is stored and cleared the same way as the other profile text fields.
	 */
	public static String getADANo(Context context) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		return nemoPreferManager.getItem(TAG.BODYKEY_SEA.ADANO);
	}

	public static void setADANo(Context context, String value) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		nemoPreferManager.putItem(TAG.BODYKEY_SEA.ADANO, value);
	}
	
	/**
	 * TARGET_WEIGHT is not touched by removeBodykeyAssessmentAccessInfo, so a stored target
	 * remains after the profile is reset.
	 */
	public static String getTargetWeight(Context context) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		return nemoPreferManager.getItem(TAG.BODYKEY_SEA.TARGET_WEIGHT);
	}

	public static void setTargetWeight(Context context, String value) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		nemoPreferManager.putItem(TAG.BODYKEY_SEA.TARGET_WEIGHT, value);
	}


	/**
	 * The food database country code is stored apart from COUNTRY, and a reset leaves it in place.
	 */
	public static String getFoodDBCountryCode(Context context) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		return nemoPreferManager.getItem(TAG.BODYKEY_SEA.FOOD_DB_COUNTRY_CODE);
	}

	public static void setFoodDBCountryCode(Context context, String value) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		nemoPreferManager.putItem(TAG.BODYKEY_SEA.FOOD_DB_COUNTRY_CODE, value);
	}

	/**
	 * SAVE_AND_UPDATE_CONFIRM and ASSESSMENT_MAIN_POPUP also hold strings, so callers that treat
	 * them as flags must agree on the text they write.
	 */
	public static String getSaveAndUpdateConfirm(Context context) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		return nemoPreferManager.getItem(TAG.BODYKEY_SEA.SAVE_AND_UPDATE_CONFIRM);
	}

	public static void setSaveAndUpdateConfirm(Context context, String value) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		nemoPreferManager.putItem(TAG.BODYKEY_SEA.SAVE_AND_UPDATE_CONFIRM, value);
	}

	public static String getAssessmentMainPopup(Context context) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		return nemoPreferManager.getItem(TAG.BODYKEY_SEA.ASSESSMENT_MAIN_POPUP);
	}

	public static void setAssessmentMainPopup(Context context, String value) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		nemoPreferManager.putItem(TAG.BODYKEY_SEA.ASSESSMENT_MAIN_POPUP, value);
	}

	/**
	 * Uses getBooleanItem rather than getItem; what it returns before any write depends on the
	 * default in NemoPreferManager.
	 */
	public static boolean getIsCreatedNotificationChannel(Context context) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		return nemoPreferManager.getBooleanItem(TAG.BODYKEY_SEA.IS_CREATED_NOTIFICATION_CHANNEL);
	}

	/**
	 * Writes through putBooleanItem, so this key is meant to be read back with
	 * getIsCreatedNotificationChannel, not with a String getter.
	 */
	public static void setIsCreatedNotificationChannel(Context context, boolean value) {
		NemoPreferManager nemoPreferManager = new NemoPreferManager(context);
		nemoPreferManager.putBooleanItem(TAG.BODYKEY_SEA.IS_CREATED_NOTIFICATION_CHANNEL, value);
	}

	/**
	 * Resets 21 of the 27 keys by writing an empty string through each setter, one new manager per
	 * call, rather than by removing them. TARGET_WEIGHT, FOOD_DB_COUNTRY_CODE,
	 * SAVE_AND_UPDATE_CONFIRM, ASSESSMENT_MOTIVATION_TEMP, LIFEKEY_FOR_IGNORE and
	 * IS_CREATED_NOTIFICATION_CHANNEL are left untouched.
	 */
	public static void removeBodykeyAssessmentAccessInfo(Context context) {
		setName(context, "");
		setMobile(context, "");
		setPassword(context, "");
		setCountry(context, "");
		setChallengeID(context, "");
		setLeaderEmail(context, "");
		setTotalMember(context, "");
		setMiniumABO(context, "");
		setLifeKey(context, "");
		setLifekeyDiet(context, "");
		setLifekeyActivity(context, "");
		setLifekeyMindset(context, "");
		setLifekeyStress(context, "");
		setLifekeySleep(context, "");
		setLifekeyMeal(context, "");
		setGroupID(context, "");
		setAssessmentDate(context, "");
		setDDay(context, "");
		setADANo(context, "");
		setAssessmentMainPopup(context, "");
		setAssessmentMotivation(context, "");
	}

}
