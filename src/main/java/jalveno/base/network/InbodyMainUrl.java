/*
 * Wraps server endpoints as static calls, each of which builds a JSON request body, appends a
 * fixed path to the base address in URL_PARENT, and hands both to a fresh ClsServerRequest. Its
 * byPost returns a Thread, which the method starts at once. Nothing here waits for a reply. The
 * caller's Handler goes to byPost, and how results come back is decided there. Bodies come from a
 * caller-built JSONObject or JSONArray, or from string arguments packed by jsonBody or putOpt. The
 * only shared state is the constant base address, so calls are independent and this class enforces
 * no order between them.
 */
package jalveno.base.network;

import jalveno.base.common.CommonFc;

import android.content.Context;
import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static and there is no instance state, so each method rebuilds its full address
 * from URL_PARENT on every call.
 */
public class InbodyMainUrl {
	/**
	 * Computed once, when the class loads, by ServerAddress.of. Every path in this class begins
	 * with a slash and is joined by plain concatenation, so a base value that ends in a slash
	 * would put a double slash into every address.
	 */
	public static final String URL_PARENT = ServerAddress.of("https://appapi.example");

	/**
	 * Packs alternating arguments into a flat JSON object of string values: slot 0 is a key, slot
	 * 1 its value, slot 2 the next key, and so on. For example ("uid", "7", "day", "3") yields
	 * {"uid":"7","day":"3"}. A repeated key keeps its last value, because JSONObject.put replaces.
	 */
	private static String jsonBody(String... keyValues) {
		JSONObject jo = new JSONObject();
		try {
			// Stepping by two and requiring i + 1 to be in range pairs each key with the slot
			// after it. With five arguments the loop runs at i = 0 and i = 2, then stops at i = 4
			// because 5 < 5 fails, so an unpaired trailing key is dropped without notice.
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				// String.valueOf turns a null value into the text "null", so a missing argument
				// still sends its key with that literal string. The putOpt calls at the end of the
				// class omit the key instead.
				jo.put(keyValues[i], String.valueOf(keyValues[i + 1]));
			}
		} catch (Exception e) {
			// A failing put, such as one with a null key, which JSONObject rejects, is only
			// printed. Pairs already added stay, and the partial object is still returned and
			// posted.
			e.printStackTrace();
		}
		return jo.toString();
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	//																								//
	//									Food_Interface												//
	//																								//
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public static void FoodGetJsonInputFoodData(Context context, Handler handler, String uid, String year, String month, String day){
		// Builds the body from four separate arguments under lowercase keys. The JSONObject
		// overload below posts to the same address with whatever keys the caller chose, so both
		// must match what the endpoint reads.
		String URL = URL_PARENT+"/food/Food_Interface_Service/Food_GetJsonInputFoodData";
		String body = jsonBody("uid", uid, "year", year, "month", month, "day", day);

		// A new request object is made for each call, so no connection or buffer is shared between
		// calls made from this class.
		ClsServerRequest http = new ClsServerRequest();
		// The caller's Handler is passed to byPost together with the body; how the reply reaches
		// that Handler is decided inside ClsServerRequest.
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		// Starting the thread lets the method return at once, before any response arrives. No
		// result can be read from this method itself, which is why every method here is void apart
		// from the two address getters.
		th.start();
	}

	/**
	 * Same address as the four-argument overload above, but the caller's object is sent verbatim.
	 * A null value throws NullPointerException at toString, before any request object or thread
	 * exists.
	 */
	public static void FoodGetJsonInputFoodData(Context context, Handler handler, JSONObject value) {
		String URL = URL_PARENT+"/food/Food_Interface_Service/Food_GetJsonInputFoodData";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void FoodGetJsonInputMealData(Context context, Handler handler, JSONObject value){
		// Posts a caller-built object to the meal-level input query; this method neither checks
		// nor adds keys.
		String URL = URL_PARENT+"/food/Food_Interface_Service/Food_GetJsonInputMealData";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void Food_SetJsonDelFood(Context context, Handler handler, String uid, String year, String month, String day, String meal, String foodcode, String sn){
		String URL = URL_PARENT+"/food/Food_Interface_Service/Food_SetJsonDelFood";
		// Keys here begin with capitals (UID, Year, MealTime, Foodcode, SN), unlike the lowercase
		// keys of the input-data query above. The casing is sent exactly as written, so keep it
		// when editing.
		String body = jsonBody("UID", uid, "Year", year, "Month", month, "Day", day, "MealTime", meal, "Foodcode", foodcode, "SN", sn);

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void Food_SetJsonDelFood(Context context, Handler handler, JSONObject value) {
		// Sends the caller's object to the same delete endpoint as the seven-argument overload
		// above; any key names come from the caller.
		String URL = URL_PARENT+"/food/Food_Interface_Service/Food_SetJsonDelFood";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void Food_SetJsonModifyFood(Context context, Handler handler, String uid, String sn, String year, String month, String day, String meal, String code, String name, String kcal, String quan, String factor, String weight, String type){
		String URL = URL_PARENT+"/food/Food_Interface_Service/Food_SetJsonModifyFood";
		// Thirteen arguments become thirteen keys. This builder carries SN, which the add builder
		// below does not, and that is the only key difference between the two. Every value, kcal
		// and weight included, goes out as a JSON string, because jsonBody applies String.valueOf.
		String body = jsonBody("SN", sn, "UID", uid, "Year", year, "Month", month, "Day", day, "MealTime", meal, "Foodcode", code, "FoodName", name, "FoodKcal", kcal,
				"FoodQuan", quan, "FoodQuanFactor", factor, "Weight", weight, "InputType", type);

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void Food_SetJsonModifyFood(Context context, Handler handler, JSONObject value) {
		// Sends the caller's object to the same modify endpoint as the thirteen-argument builder
		// above.
		String URL = URL_PARENT+"/food/Food_Interface_Service/Food_SetJsonModifyFood";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void Food_SetJsonAddFood(Context context, Handler handler, String uid, String year, String month, String day, String meal, String code, String name, String kcal, String quan, String factor, String weight, String type){
		String URL = URL_PARENT+"/food/Food_Interface_Service/Food_SetJsonAddFood";
		// Uses the same twelve keys as the modify builder without SN. Note that the parameter
		// order here starts with uid, while the modify overload takes uid before sn.
		String body = jsonBody("UID", uid, "Year", year, "Month", month, "Day", day, "MealTime", meal, "Foodcode", code, "FoodName", name, "FoodKcal", kcal,
				"FoodQuan", quan, "FoodQuanFactor", factor, "Weight", weight, "InputType", type);

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void Food_SetJsonAddFood(Context context, Handler handler, JSONObject value) {
		// Sends the caller's object to the add endpoint; no fields are filled in here.
		String URL = URL_PARENT+"/food/Food_Interface_Service/Food_SetJsonAddFood";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	//음식DB
	public static void Food_GetJsonLastFood(Context context, Handler handler, String uid, String code){
		// Mixes a lowercase uid key with a mixed-case Foodcode key in one body, so the two cannot
		// be normalised to one style without matching server changes.
		String URL = URL_PARENT+"/food/Food_Interface_Service/Food_GetJsonLastFood";
		String body = jsonBody("uid", uid, "Foodcode", code);

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}
	public static void Food_GetJsonFoodSearch(Context context, Handler handler, String keyword){
		// Sends a single keyword key. An empty keyword goes out as an empty string; this class
		// neither trims nor checks length.
		String URL = URL_PARENT+"/food/Food_Interface_Service/Food_GetJsonFoodSearch";
		String body = jsonBody("keyword", keyword);

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void Food_GetPrevNextMeal(Context context, Handler handler, String uid, String year, String month, String day, String mealTime, String mealPrevNext){
		// The mealPrevNext parameter is sent under the key prevNext, so searching for the
		// parameter name will not find the key.
		String URL = URL_PARENT+"/food/Food_Interface_Service/Food_GetPrevNextMeal";
		String body = jsonBody("uid", uid, "year", year, "month", month, "day", day, "mealTime", mealTime, "prevNext", mealPrevNext);

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}
	public static void Food_SetPrevNextMeal(Context context, Handler handler, String uid, String year, String month, String day, String setyear, String setmonth, String setday, String mealTime){
		// Carries two dates: the source year, month and day, and the target under setyear,
		// setmonth and setday, plus mealTime. That makes eight keys in all.
		String URL = URL_PARENT+"/food/Food_Interface_Service/Food_SetPrevNextMeal";
		String body = jsonBody("uid", uid, "year", year, "month", month, "day", day, "setyear", setyear, "setmonth", setmonth, "setday", setday, "mealTime", mealTime);

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void Food_SetJsonAddNewFood(Context context, Handler handler, JSONObject value) {
		// Posts a caller-built object to the add-new-food endpoint of the food service.
		String URL = URL_PARENT+"/food/Food_Interface_Service/Food_SetJsonAddNewFood";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}
	
	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	//																								//
	//									Activity_Interface											//
	//																								//
	/////////////////////////////////////////////////////////////////////////////////////////////////
	//일 총괄
	public static void Act_GetReportDaySum(Context context, Handler handler, JSONObject value){
		// Activity calls live under the /act prefix; this one sends the caller's object to the
		// daily summary report.
		String URL = URL_PARENT+"/act/Activity_Interface_Service/Act_GetReportDaySum";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	//																								//
	//									Sleep_Interface												//
	//																								//
	/////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static void GetSleepData(Context context, Handler handler, JSONObject value){
		// Sleep endpoints sit under /sleep; this query sends whatever filter keys the caller
		// placed in the object.
		String URL = URL_PARENT+"/sleep/Sleep_Interface_Service/GetSleepData";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}
	
	public static void SetSleepDataPost(Context context, Handler handler, JSONObject value){
		// Uploads sleep data from the caller's object. A watch-specific variant follows, with its
		// own path.
		String URL = URL_PARENT+"/sleep/Sleep_Interface_Service/SetSleepDataPost";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}
	
	public static void SetSleepDataPost_WATCH(Context context, Handler handler, JSONObject value){
		// Differs from SetSleepDataPost only in the path suffix _WATCH; the body is built the same
		// way.
		String URL = URL_PARENT+"/sleep/Sleep_Interface_Service/SetSleepDataPost_WATCH";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}
	
	
	public static void DeleteSleepData(Context context, Handler handler, JSONObject value){
		// Deletion is requested with the same body handling as every other JSONObject call here;
		// which records go is defined by the caller's keys.
		String URL = URL_PARENT+"/sleep/Sleep_Interface_Service/DeleteSleepData";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	//																								//
	//									External_Interface											//
	//																								//
	/////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static void SetJsonToManualInputH20(Context context, Handler handler, JSONObject value){
		// Posts to the bca external service. The getter UrlSetJsonToManualInputH20 below returns
		// this same address.
		String URL = URL_PARENT+"/bca/External_Interface_Service/SetJsonToManualInputH20";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}
	
	public static void GetInBodyData_Guest(Context context, Handler handler, JSONObject value){
		// Guest lookup on the bca external service; the body is the caller's object unchanged.
		String URL = URL_PARENT+"/bca/External_Interface_Service/GetInBodyData_Guest";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}
	
	/**
	 * Returns only the address: nothing is sent and no thread starts. It matches the path used by
	 * SetJsonToManualInputH20 above, so a change to one path must be made in both places.
	 */
	public static String UrlSetJsonToManualInputH20(){
		String URL = URL_PARENT+"/bca/External_Interface_Service/SetJsonToManualInputH20";
		return URL;
	}

	public static void GetJsonToInBodyDataManage(Context context, Handler handler, JSONObject value) {
		// Posts under External_Interface_ServiceT, a different service segment from the other bca
		// calls in this class, so editing one of those paths does not carry over to this one.
		String URL = URL_PARENT+"/bca/External_Interface_ServiceT/GetJsonToInBodyDataManage";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void GetJsonToInBodyDataManageDelete(Context context, Handler handler, JSONObject value) {
		// Despite the Get prefix, the path names a delete on the data-management endpoint; the
		// caller's object decides what the server acts on.
		String URL = URL_PARENT+"/bca/External_Interface_Service/GetJsonToInBodyDataManageDelete";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void GetJsonInterpretation(Context context, Handler handler, JSONObject value) {
		// Sends the caller's object to the interpretation endpoint on the bca external service.
		String URL = URL_PARENT+"/bca/External_Interface_Service/GetJsonInterpretation";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}
	public static void GetJsonToInBodyDataNew(Context context, Handler handler, JSONObject value) {
		// Fetch call on the bca external service; the keys come entirely from the caller.
		String URL = URL_PARENT+"/bca/External_Interface_Service/GetJsonToInBodyDataNew";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	//																								//
	//									Activity_Interface											//
	//																								//
	/////////////////////////////////////////////////////////////////////////////////////////////////
	//운동 추가
	public static void Exe_GetJsonInputExeData(Context context, Handler handler, JSONObject value){
		// Exercise calls use the /exe prefix even though this section sits under the activity
		// banner.
		String URL = URL_PARENT+"/exe/Exe_Interface_Service/Exe_GetJsonInputExeData";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}
	//Act_GetGoal
	public static void Act_GetGoal(Context context, Handler handler, JSONObject value){
		// Reads the goal through the activity service. Act_GetGoalNew further down posts to a
		// separate path.
		String URL = URL_PARENT+"/act/Activity_Interface_Service/Act_GetGoal";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}
	//레포트 - 주
	public static void Act_GetReportWeek(Context context, Handler handler, JSONObject value){
		// Weekly report request; the date range keys, if any, come from the caller's object.
		String URL = URL_PARENT+"/act/Activity_Interface_Service/Act_GetReportWeek";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}
	//레포트 - 월
	public static void Act_GetReportMonth(Context context, Handler handler, JSONObject value){
		// Monthly counterpart of the weekly report above, with the same body handling.
		String URL = URL_PARENT+"/act/Activity_Interface_Service/Act_GetReportMonth";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}
	//레포트 - 일 세부
	public static void Act_GetReportDay(Context context, Handler handler, JSONObject value){
		// Per-day detailed report, separate from Act_GetReportDaySum, which posts to a different
		// path.
		String URL = URL_PARENT+"/act/Activity_Interface_Service/Act_GetReportDay";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}
	//목표관련
	public static void Act_GetGoalNew(Context context, Handler handler, JSONObject value){
		// Posts to the newer goal endpoint; the older Act_GetGoal path is still reachable through
		// its own method.
		String URL = URL_PARENT+"/act/Activity_Interface_Service/Act_GetGoalNew";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}
	//목표 업로드
	public static void Act_SetGoalSec(Context context, Handler handler, JSONObject value){
		// Uploads goal settings through the Act_SetGoalSec path. Step goals use SetGoalStep near
		// the end of the class instead.
		String URL = URL_PARENT+"/act/Activity_Interface_Service/Act_SetGoalSec";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void Act_AppCheckWithDBInBody(Context context, Handler handler, JSONObject value){
		// Check call to the activity service; the caller supplies every field.
		String URL = URL_PARENT+"/act/Activity_Interface_Service/Act_AppCheckWithDBInBody";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void Act_SendRawData(Context context, Handler handler, JSONArray value){
		// The only method here that takes a JSONArray, so the body is a JSON array rather than an
		// object.
		String URL = URL_PARENT+"/act/Activity_Interface_Service/Act_SendRawData";
		// Starts empty so that the send below still happens if toString fails. A null array throws
		// NullPointerException inside the try, and an empty body is then posted.
		String body = "";
		try {
			body = value.toString();
		}catch (Exception e) {e.printStackTrace();}
		// Logs the whole serialised array through CommonFc.log before sending, so the log line is
		// as long as the body.
		CommonFc.log("Act_SendRawData  = "+body);
		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	/**
	 * This overload takes no arguments and only returns the raw-data address, the same string the
	 * posting overload above builds.
	 */
	public static String Act_SendRawData(){
		String URL = URL_PARENT+"/act/Activity_Interface_Service/Act_SendRawData";
		return URL;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	//																								//
	//							JalveNo_Interface_ServiceT											//
	//																								//
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public static void JalveNo_SendAssessmentWithOption(Context context, Handler handler, JSONObject value){
		// Posts to the sea-prefixed service. The assessment-with-option path is distinct from the
		// plain assessment path used below.
		String URL = URL_PARENT+"/sea/JalveNo_Interface_ServiceT/JalveNo_SendAssessmentWithOption";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void JalveNo_SendAssessmentData(Context context, Handler handler, JSONObject value){
		// The path ends at JalveNo_SendAssessment, the same address that JalveNo_SendAssessment
		// further down posts to. As written, the two methods send identical requests.
		String URL = URL_PARENT+"/sea/JalveNo_Interface_ServiceT/JalveNo_SendAssessment";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void JalveNo_GetExerciseVideoList(Context context, Handler handler, JSONObject value){
		// Requests the exercise video list. Any paging or filter keys come from the caller.
		String URL = URL_PARENT+"/sea/JalveNo_Interface_ServiceT/JalveNo_GetExerciseVideoList";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	//																								//
	//								Exe_Interface_Service											//
	//																								//
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public static void Exe_GetPrevNextExe(Context context, Handler handler, JSONObject value){
		// Fetches the previous or next exercise entry. Exe_GetPrevNextExeList and
		// Exe_SetPrevNextExe further down use their own paths.
		String URL = URL_PARENT+"/exe/Exe_Interface_Service/Exe_GetPrevNextExe";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void Exe_GetJsonLastExe(Context context, Handler handler, JSONObject value){
		// Last-exercise query; the caller's object is serialised as is.
		String URL = URL_PARENT+"/exe/Exe_Interface_Service/Exe_GetJsonLastExe";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void Exe_GetJsonExeSearch(Context context, Handler handler, JSONObject value){
		// Exercise search. Unlike the food search, it takes a prepared object rather than a
		// keyword string.
		String URL = URL_PARENT+"/exe/Exe_Interface_Service/Exe_GetJsonExeSearch";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}
	
	
	public static void Exe_GetExeAdviceDetail(Context context, Handler handler, JSONObject value){
		// Requests exercise advice details from the exercise service.
		String URL = URL_PARENT+"/exe/Exe_Interface_Service/Exe_GetExeAdviceDetail";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}
	
	public static void Exe_SetJsonAddExe(Context context, Handler handler, JSONObject value){
		// Adds an exercise entry. Exe_SetJsonAddNewExe below posts to a separate path.
		String URL = URL_PARENT+"/exe/Exe_Interface_Service/Exe_SetJsonAddExe";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void Exe_SetJsonAddNewExe(Context context, Handler handler, JSONObject value){
		// Posts a new exercise definition through the add-new path, separate from
		// Exe_SetJsonAddExe.
		String URL = URL_PARENT+"/exe/Exe_Interface_Service/Exe_SetJsonAddNewExe";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void Exe_SetJsonModifyExe(Context context, Handler handler, JSONObject value){
		// Modify request for an exercise entry; which entry is chosen depends on keys the caller
		// provides.
		String URL = URL_PARENT+"/exe/Exe_Interface_Service/Exe_SetJsonModifyExe";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void Exe_SetJsonDelExe(Context context, Handler handler, JSONObject value){
		// Delete request for an exercise entry, built the same way as the modify call above.
		String URL = URL_PARENT+"/exe/Exe_Interface_Service/Exe_SetJsonDelExe";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	//																								//
	//								Food_Interface_Service											//
	//																								//
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public static void Food_GetFoodAdviceDetail(Context context, Handler handler, JSONObject value){
		// Food advice details, posted under the food service like the other /food calls.
		String URL = URL_PARENT+"/food/Food_Interface_Service/Food_GetFoodAdviceDetail";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	//																								//
	//								OfflineInBodyUploader											//
	//																								//
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public static void OfflineInBodyUploader(String url, Context context, Handler handler, JSONObject value){
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, url, new StringBuilder(body));
		th.start();
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	//																								//
	//								Exe_Interface_Service											//
	//																								//
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public static void Exe_GetSyncExeDB(Context context, Handler handler, JSONObject value){
		// Sync request for the exercise database under the exercise service.
		String URL = URL_PARENT+"/exe/Exe_Interface_Service/Exe_GetSyncExeDB";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	//																								//
	//								Food_Interface_Service											//
	//																								//
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public static void Food_GetSyncFoodDBNew(Context context, Handler handler, JSONObject value){
		// Food database sync through the New-suffixed path; the body is the caller's object.
		String URL = URL_PARENT+"/food/Food_Interface_Service/Food_GetSyncFoodDBNew";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	//																								//
	//								Activity_Interface_Service										//
	//																								//
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public static void Act_GetJsonToLoginSystem(Context context, Handler handler, JSONObject value){
		// Login check through the activity service, separate from JalveNo_GetJsonToLogin and
		// GetLoginInfo, which post elsewhere.
		String URL = URL_PARENT+"/act/Activity_Interface_Service/Act_GetJsonToLoginSystem";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	//																								//
	//								JalveNo_Interface_ServiceT										//
	//																								//
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public static void JalveNo_GetHomeData(Context context, Handler handler, JSONObject value){
		// Home screen data from the sea-prefixed service; the caller's object is the body.
		String URL = URL_PARENT+"/sea/JalveNo_Interface_ServiceT/JalveNo_GetHomeData";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}
	
	public static void JalveNo_GetJsonToLogin(Context context, Handler handler, JSONObject value){
		// Login on the sea-prefixed service. Credentials, if any, travel inside the caller's
		// object in the POST body, not in the address.
		String URL = URL_PARENT+"/sea/JalveNo_Interface_ServiceT/JalveNo_GetJsonToLogin";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}
	
	public static void JalveNo_SendAssessment(Context context, Handler handler, JSONObject value){
		// Same endpoint as JalveNo_SendAssessmentData above.
		String URL = URL_PARENT+"/sea/JalveNo_Interface_ServiceT/JalveNo_SendAssessment";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	//																								//
	//								Report_Interface_ServiceT										//
	//																								//
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public static void Report_GetJsonReportNew(Context context, Handler handler, JSONObject value){
		// The report service lives under /report with a ServiceT segment; the body is the caller's
		// object.
		String URL = URL_PARENT+"/report/Report_Interface_ServiceT/Report_GetJsonReportNew";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	//																								//
	//								Food_Interface_Service											//
	//																								//
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public static void Food_SetPrevNextMeal(Context context, Handler handler, JSONObject value){
		// Same endpoint as the eight-argument Food_SetPrevNextMeal above, but the keys come from
		// the caller, so they must match the names that overload uses if both are in play.
		String URL = URL_PARENT+"/food/Food_Interface_Service/Food_SetPrevNextMeal";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void Food_GetPrevNextMealList(Context context, Handler handler, JSONObject value){
		// List form of the previous/next meal query, on its own path.
		String URL = URL_PARENT+"/food/Food_Interface_Service/Food_GetPrevNextMealList";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void Food_GetPrevNextAdviceMealList(Context context, Handler handler, JSONObject value){
		// Advice-based variant of the meal list query.
		String URL = URL_PARENT+"/food/Food_Interface_Service/Food_GetPrevNextAdviceMealList";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void Food_SetPrevNextAdviceMeal(Context context, Handler handler, JSONObject value){
		// Applies an advice-based previous/next meal through its own path, distinct from
		// Food_SetPrevNextMeal.
		String URL = URL_PARENT+"/food/Food_Interface_Service/Food_SetPrevNextAdviceMeal";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	//																								//
	//								Exe_Interface_Service											//
	//																								//
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public static void Exe_SetPrevNextExe(Context context, Handler handler, JSONObject value){
		// Exercise counterpart of Food_SetPrevNextMeal, sent to the exercise service.
		String URL = URL_PARENT+"/exe/Exe_Interface_Service/Exe_SetPrevNextExe";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void Exe_GetPrevNextExeList(Context context, Handler handler, JSONObject value){
		// List form of the previous/next exercise query.
		String URL = URL_PARENT+"/exe/Exe_Interface_Service/Exe_GetPrevNextExeList";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void Exe_GetPrevNextAdviceExeList(Context context, Handler handler, JSONObject value){
		// Advice-based list variant of the exercise query.
		String URL = URL_PARENT+"/exe/Exe_Interface_Service/Exe_GetPrevNextAdviceExeList";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void Exe_SetPrevNextAdviceExe(Context context, Handler handler, JSONObject value){
		// Applies an advice-based previous/next exercise entry.
		String URL = URL_PARENT+"/exe/Exe_Interface_Service/Exe_SetPrevNextAdviceExe";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	//////////////////////////////////////////////////////////////////////////////////////
	//
	//
	//						Challenge 관련
	//
	//
	//////////////////////////////////////////////////////////////////////////////////////
	public static void GetLoginInfo(Context context, Handler handler, JSONObject value){
		// Paths from here on use capitalised prefixes such as /Challenge and /Medical. The casing
		// goes out exactly as written.
		String URL = URL_PARENT+"/Challenge/UserService/GetLoginInfo";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void SetChallengeResult_Read(Context context, Handler handler, JSONObject value){
		// Posts a read marker for a challenge result to the user service.
		String URL = URL_PARENT+"/Challenge/UserService/SetChallengeResult_Read";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void SetUpdate_AuthNum(Context context, Handler handler, JSONObject value){
		// Although it sits among the Challenge calls, this posts to the bca external service.
		String URL = URL_PARENT+"/bca/External_Interface_Service/SetUpdate_AuthNum";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void SetUpdate_Loginid(Context context, Handler handler, JSONObject value){
		// Also posts to the bca external service, on the login-id update path.
		String URL = URL_PARENT+"/bca/External_Interface_Service/SetUpdate_Loginid";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void GetCardiacData(Context context, Handler handler, JSONObject value){
		// Cardiac data query under /Medical; the matching upload is SetHRM24HourData below.
		String URL = URL_PARENT+"/Medical/CardioFit/GetCardiacData";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void GetStressData(Context context, Handler handler, JSONObject value){
		// Stress data query. SetHRV24HourData below posts to the matching SetStressData path.
		String URL = URL_PARENT+"/Medical/CardioFit/GetStressData";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void CheckUpdateInBodyWatch(Context context, Handler handler, JSONObject value){
		// Update check on the Challenge user service; the caller supplies any version fields.
		String URL = URL_PARENT+"/Challenge/UserService/CheckUpdateInBodyWatch";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void SetGoalStep(Context context, Handler handler, JSONObject value){
		// The method name drops the Act_ prefix, but the path is Act_SetGoalStep on the activity
		// service.
		String URL = URL_PARENT+"/act/Activity_Interface_Service/Act_SetGoalStep";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}
	
	public static void SetAppDebugLog(Context context, Handler handler, JSONObject value){
		// Debug log upload. SetAppDebugLogTest below posts to this very same path.
		String URL = URL_PARENT+"/Challenge/MainService/AppDebugLog";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}
	
	public static void SetAppDebugLogTest(Context context, Handler handler, JSONObject value){
		// Identical request to SetAppDebugLog, down to the address, so the two calls cannot be
		// told apart on the server by path.
		String URL = URL_PARENT+"/Challenge/MainService/AppDebugLog";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void getRawData(Context context, Handler handler, JSONObject value){
		// Uses /Exe with a capital E, unlike the /exe prefix of the exercise service above; the
		// two prefixes are sent as written.
		String URL = URL_PARENT+"/Exe/EasyTrainning/GetEasyTrainningRawData";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void getTrainingData(Context context, Handler handler, JSONObject value){
		// Reads training data from the EasyTrainning path, keeping its spelling exactly, since it
		// is part of the address.
		String URL = URL_PARENT+"/Exe/EasyTrainning/GetEasyTrainningData";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void getTrainingTargets(Context context, Handler handler, JSONObject value){
		// Reads training targets; setTrainingTargets below writes to the matching Set path.
		String URL = URL_PARENT+"/Exe/EasyTrainning/GetEasyTrainningTargets";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void setTrainingData(Context context, Handler handler, JSONObject value){
		// Writes training data; the body is the caller's object unchanged.
		String URL = URL_PARENT+"/Exe/EasyTrainning/SetEasyTrainningData";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void setTrainingTargets(Context context, Handler handler, JSONObject value){
		// Writes training targets. It pairs with getTrainingTargets above.
		String URL = URL_PARENT+"/Exe/EasyTrainning/SetEasyTrainningTargets";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}
	
	public static void SetHRM24HourData(Context context, Handler handler, JSONObject value){	
		// The method name speaks of 24-hour HRM data, but the path is SetCardiacData; search by
		// path when tracing server handling.
		String URL = URL_PARENT+"/Medical/CardioFit/SetCardiacData";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	
	public static void SetHRVMeasureData(Context context, Handler handler, JSONObject value){
		// Posts to SetStressMeasureData. The 24-hour HRV upload below uses SetStressData instead.
		String URL = URL_PARENT+"/Medical/CardioFit/SetStressMeasureData";
		String body = value.toString();	
		
		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));	
		th.start();
	}
	
	
	
	public static void SetHRV24HourData(Context context, Handler handler, JSONObject value){
		// The 24-hour HRV upload goes to SetStressData, the write side of GetStressData.
		String URL = URL_PARENT+"/Medical/CardioFit/SetStressData";
		String body = value.toString();	
		
		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));	
		th.start();
	}

	public static void Set2MinHRMData(Context context, Handler handler, JSONObject value) {
		// Two-minute HRM data is posted to SetCardiacMeasureData, separate from the 24-hour
		// SetCardiacData path.
		String URL = URL_PARENT+"/Medical/CardioFit/SetCardiacMeasureData";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}
	
	
	public static void SetWATCHBIAResultCount(Context context, Handler handler, JSONObject value){
		// The method name mentions a result count, but the path is the InBodySyncLog endpoint of
		// the Challenge main service.
		String URL = URL_PARENT+"/Challenge/MainService/InBodySyncLog";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}
	
	public static void SetDeviceSNPost(Context context, Handler handler, JSONObject value){
		// Registers a device serial through the RegistSerialNumber path, whose spelling is part of
		// the address.
		String URL = URL_PARENT+"/Challenge/UserService/RegistSerialNumber";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void GetHeartRateList(Context context, Handler handler, JSONObject value){
		// Heart-rate list query on the CardioFit path.
		String URL = URL_PARENT+"/Medical/CardioFit/GetHeartRateList";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void GetHeartRateData(Context context, Handler handler, JSONObject value){
		// Single heart-rate data query. The list form above and the delete below share the same
		// prefix.
		String URL = URL_PARENT+"/Medical/CardioFit/GetHeartRateData";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void DelHeartRateData(Context context, Handler handler, JSONObject value){
		// Delete request for heart-rate data. What gets removed depends on keys in the caller's
		// object.
		String URL = URL_PARENT+"/Medical/CardioFit/DelHeartRateData";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	public static void getCalibrationInfo(Context context, Handler handler, JSONObject value){
		// Calibration lookup on the Challenge main service.
		String URL = URL_PARENT+"/Challenge/MainService/GetInBodyCalibration";
		String body = value.toString();

		ClsServerRequest http = new ClsServerRequest();
		Thread th = http.byPost(context, handler, URL, new StringBuilder(body));
		th.start();
	}

	/**
	 * Sends a one-key body with FoodCode to the food ServiceT path and starts the request at once.
	 */
	public static void checkBooheeFood(Context context, Handler handler, String foodCode) {
		String URL = URL_PARENT+"/food/Food_Interface_ServiceT/CheckBooheeFood";
		JSONObject jo = new JSONObject();
		try {
			// putOpt skips a null value, so a null foodCode sends {} rather than the text "null"
			// that jsonBody would produce. The catch only prints.
			jo.putOpt("FoodCode", foodCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ClsServerRequest http = new ClsServerRequest();
		// Serialises the object right at the call, after the try, so the request is posted whether
		// or not putOpt failed.
		Thread th = http.byPost(context, handler, URL, new StringBuilder(jo.toString()));
		th.start();
	}

	/**
	 * Saves a search keyword on the food ServiceT path, again with a single-key body.
	 */
	public static void saveFoodKeyword(Context context, Handler handler, String foodKeyword) {
		String URL = URL_PARENT+"/food/Food_Interface_ServiceT/SaveFoodKeyword";
		JSONObject jo = new JSONObject();
		try {
			// As with FoodCode above, a null keyword leaves the key out and sends {}, while an
			// empty string sends "Keyword":"".
			jo.putOpt("Keyword", foodKeyword);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ClsServerRequest http = new ClsServerRequest();
		// No HTTP work happens on the calling thread; the new thread carries the request, and the
		// method returns right after start.
		Thread th = http.byPost(context, handler, URL, new StringBuilder(jo.toString()));
		th.start();
	}
}
