/*
 * Collects shared constants: numeric bounds for height, weight and age entry in imperial and
 * metric units, plus string tokens for icon kinds, challenge modes, outcomes, keys, join states
 * and regional portal host names. Every member is a public static final primitive or String set
 * from a literal, so each is a compile-time constant that the Java compiler copies into the code
 * that reads it; a changed value reaches a caller only after that caller is recompiled.
 */
package jalveno.base.interfaces;

public class ChallengeDefine {
	/**
	 * 35 in is 88.9 cm and 79 in is about 200.7 cm, so this pair and the centimetre pair below are
	 * separate ranges, not conversions of each other.
	 */
	public static final int height_input_inch_min = 35;
	public static final int height_input_inch_max = 79;

	public static final int height_input_cm_min = 50;
	public static final int height_input_cm_max = 250;

	/**
	 * The pound bounds are doubles while the kilogram bounds are ints; 20 kg is about 44.09 lb and
	 * 250 kg about 551.16 lb, so each pound value is the conversion cut down to a whole pound.
	 */
	public static final double weight_input_lb_min = 44.0; 	// 20 kg to lb
	public static final double weight_input_lb_max = 551.0; 	// 250 kg to lb

	public static final int weight_input_kg_min = 20;
	public static final int weight_input_kg_max = 250;

	public static final int age_input_min = 10;
	public static final int age_input_max = 150;

	public static final String IconTypeFood = "FOOD";
	public static final String IconTypeExercise = "EXERCISE";
	public static final String IconTypeSchedule = "SCHEDULE";

	public static final String SINGLE = "SINGLE";
	public static final String TEAM = "TEAM";
	public static final String GROUP = "GROUP";
	public static final String CITY = "CITY";	
	public static final String COMMUNITY = "COMMUNITY";

	public static final String CHALLENGE = "CHALLENGE";

	public static final String AUTOKEY = "AUTOKEY";
	
	public static final String WeightLoss = "WeightLoss";
	public static final String BodyFatLost = "BodyFatLost";
	public static final String MuscleGain = "MuscleGain";		
	public static final String WIN = "WIN";	
	public static final String LOSE = "LOSE";	
	public static final String LOSTKEY = "LOSTKEY";
	public static final String GAINKEY = "GAINKEY";			
	public static final String Steps = "Steps";
	public static final String StarPoint = "StarPoint";
	public static final String ONE = "ONE";
	public static final String PHOTO = "PHOTO";
	public static final String STAR = "STAR";
	public static final String LEVELUP = "LEVELUP";
	public static final String DRAW = "DRAW";	
	
	public static final String Attendance = "Attendance";
	public static final String ChallengeType = "ChallengeType";
	public static final String ChallengeID = "ChallengeID";
	public static final String StartDate = "StartDate";

	/**
	 * The constants carry a JoinState prefix but hold the bare words, so compare against these
	 * constants, not against their names.
	 */
	public static final String JoinStateJOIN = "JOIN";
	public static final String JoinStateWAIT = "WAIT";
	public static final String JoinStateNOT = "NOT";

	/**
	 * QuestType holds "AUTO", a different string from AUTOKEY above.
	 */
	public static final String QuestType = "AUTO";
	public static final String MEMBER = "MEMBER";

	/**
	 * These are bare host names with no scheme or path, one per country portal.
	 */
	public static final String BODYKEY_URL_PHILIPPINES = "www.portal-ph.example";
	public static final String BODYKEY_URL_THAILAND = "www.portal-th.example";
	public static final String BODYKEY_URL_MALAYSIA = "www.portal-my.example";
	public static final String BODYKEY_URL_INDONESIA = "www.portal-id.example";
	public static final String BODYKEY_URL_AUSTRALIA = "www.portal-au.example";
	public static final String BODYKEY_URL_NEWZEALAND = "www.portal-nz.example";
	public static final String BODYKEY_URL_VIETNAM = "www.portal-vn.example";
	public static final String BODYKEY_URL_SINGAPORE = "www.portal-sg.example";

}
