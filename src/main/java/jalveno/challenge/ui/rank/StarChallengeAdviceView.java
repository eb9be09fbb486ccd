/*
 * Shows challenge advice for one week at a time, on a Lifestyle and a Fitness tab, for the
 * challenge named in the launching intent. onCreate runs initLayout before initialize, since
 * initialize fills the list and sets arrow states on the views initLayout binds. The Calendar
 * fields are shared state: setToday picks the opening week, setDate shifts it by a week, and
 * setDateText clamps it to the challenge start and refreshes labels and arrows. Each change of
 * week or tab ends in requestGetChallengeAdvice, which sends the first shown day and the tab type
 * and loads the reply into the adapter.
 */
package jalveno.challenge.ui.rank;

import jalveno.base.common.CommonFc;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Star Challenge 조언
 */
public class StarChallengeAdviceView extends BaseActivity {


   //카운트 이동을 위한 달력 변수
   private Calendar calChallengeStart;
   /**
    * calStart and calEnd bound the week on screen, Monday 00:00:00 to Sunday 23:59:59, except
    * where calStart is clamped to the challenge start; calStart is also the date each request
    * sends.
    */
   private Calendar calStart;
   private Calendar calEnd;
   private Calendar calToday;
   private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HHmmss");

   //헤더
   private ImageView btn_common_ui_header_back;

   //Tab
   private LinearLayout layoutLifestyle;
   private TextView tvTabLifestyle;
   private LinearLayout layoutFitness;
   private TextView tvTabFitness;

   //날짜 설정
   private TextView txt_year;
   private TextView txt_date;
   private ImageView btn_prev;
   private ImageView btn_next;

   //리스트 설정
   private ListView listView;
   /**
    * Created once over an initially empty list; each successful reply passes the adapter a newly
    * parsed list through setData.
    */
   private StarChallengeAdviceAdapter adpater;
   private ArrayList<StarChallengeAdviceVO> mListAdvice;
   private TextView tvNoData;

   /**
    * Matches the Lifestyle tab that initLayout marks selected, so the first request asks for
    * lifestyle advice.
    */
   private String mAdviceType = "LIFESTYLE";
   private String mChallengeID;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.challenge_advice_view);

      initLayout();
      initialize();

      // GA
      try {
         sendActivityTrackEvent(this.getClass().getSimpleName().trim());
      } catch (Exception e) {
         Log.d("", "Exception");
      }
   }


   /**
    * Initialize
    */
   private void initialize() {
      //STEP 1. 리스트 설정
      mListAdvice = new ArrayList<>();
      adpater = new StarChallengeAdviceAdapter(mContext, mListAdvice);
      listView.setAdapter(adpater);

      //STEP 2. 데이터 초기 설정
      Intent getIntent = getIntent();
      //ChallengeID
      mChallengeID = getIntent.getStringExtra("ChallengeID");
      //StartDate (챌린지 시작일 - 이곳 달력 시작일이 챌린지 시작일 지정정)
      String strStartDate = getIntent.getStringExtra("StartDate");

      // All four start at the current instant; calStart keeps it until setToday, where it stands
      // for now in the comparison with the challenge start.
      calChallengeStart = Calendar.getInstance();
      calStart = Calendar.getInstance();
      calEnd = Calendar.getInstance();
      calToday = Calendar.getInstance();

      // Clearing hour, minute and second puts calToday at the start of today; setToday copies it
      // into calStart, so week starts fall on midnight.
      calToday.set(Calendar.HOUR_OF_DAY, 0);
      calToday.set(Calendar.MINUTE, 0);
      calToday.set(Calendar.SECOND, 0);

      //챌린지 시작일
      try {
         // The appended time puts the start one second past midnight, so a Wednesday StartDate
         // becomes Wednesday 00:00:01 and compares as later than a week starting that Wednesday at
         // 00:00:00. A missing or unparsable StartDate only prints the exception and leaves
         // calChallengeStart at the current time.
         String strChallengeStart = strStartDate + " 000001";
         calChallengeStart.setTime(sdf.parse(strChallengeStart));
      } catch (Exception e) {
         e.printStackTrace();
      }


      //STEP 3. 달력 날짜 설정
      setToday();

      //STEP 4. 데이터 호출
      requestGetChallengeAdvice();
   }


   private void initLayout() {
      btn_common_ui_header_back = (ImageView) findViewById(R.id.btn_common_ui_header_back);
      btn_common_ui_header_back.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            finish();
         }
      });


      layoutLifestyle = (LinearLayout) findViewById(R.id.layoutLifestyle);
      layoutLifestyle.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            selectTab(true);
         }
      });
      // Starts on Lifestyle to agree with the default mAdviceType; selectTab keeps the two tabs'
      // selected states opposite.
      layoutLifestyle.setSelected(true);

      layoutFitness = (LinearLayout) findViewById(R.id.layoutFitness);
      layoutFitness.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            selectTab(false);
         }
      });


      tvTabLifestyle = (TextView) findViewById(R.id.tvTabLifestyle);
      tvTabFitness = (TextView) findViewById(R.id.tvTabFitness);


      txt_year = (TextView) findViewById(R.id.txt_year);
      txt_date = (TextView) findViewById(R.id.txt_date);
      btn_prev = (ImageView) findViewById(R.id.btn_prev);
      btn_prev.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            setDate(true);
         }
      });
      btn_next = (ImageView) findViewById(R.id.btn_next);
      btn_next.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            setDate(false);
         }
      });


      listView = (ListView) findViewById(R.id.listView);

      tvNoData = (TextView) findViewById(R.id.tvNoData);
   }


   /**
    * 초기 오늘 포함된주차 설정
    * -> 챌린지 실행 중
    */
   private void setToday() {
      // calStart still holds the instant taken in initialize, so this asks whether the challenge
      // had started by the time the screen opened.
      if (calChallengeStart.before(calStart)) {
         //오늘이 시작일 이후

         //오늘 포함된 주 - 시작일
         calStart.setTime(calToday.getTime());
         // Walks back a day at a time to Monday; from a Thursday it steps back three days, and on
         // a Monday it stays put.
         while (calStart.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            calStart.add(Calendar.DAY_OF_MONTH, -1);
         }
         //오늘 포함된 주 - 종료일
         calEnd.setTime(calStart.getTime());
         // Monday plus six days is Sunday, pushed to 23:59:59 so all of Sunday counts as inside
         // the week when setDateText tests today against it.
         calEnd.add(Calendar.DAY_OF_MONTH, 6);
         calEnd.set(Calendar.HOUR_OF_DAY, 23);
         calEnd.set(Calendar.MINUTE, 59);
         calEnd.set(Calendar.SECOND, 59);


         //달력에 적용
         setDateText();


      } else {
         // Before the challenge starts, only today's date is shown and both arrows are disabled,
         // so the week never moves; calStart stays at the current instant and is the date the
         // first request sends.
         txt_year.setText(String.valueOf(calToday.get(Calendar.YEAR)));
         SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.dateFormatMonthDay), Locale.US);
         txt_date.setText(sdf.format(calToday.getTime()));

         //챌린지 미시작
         btn_prev.setEnabled(false);
         btn_next.setEnabled(false);
      }
   }


   /**
    * 달력에 적용
    */
   private void setDateText() {
      // Clamps the first week: with a challenge starting Wednesday 00:00:01 and a week from
      // Monday, calStart becomes Wednesday 00:00:00, so that week is shown and requested from the
      // start day and Previous is disabled there.
      if (!calChallengeStart.before(calStart)) {
         //시작일 부터
         calStart.setTime(calChallengeStart.getTime());
         calStart.set(Calendar.HOUR_OF_DAY, 0);
         calStart.set(Calendar.MINUTE, 0);
         calStart.set(Calendar.SECOND, 0);

         btn_prev.setEnabled(false);
      } else {
         btn_prev.setEnabled(true);
      }

      // Next is disabled only while today lies inside the shown range, which is the
      // current week.
      if (calStart.after(calToday) || calEnd.before(calToday)) {
         btn_next.setEnabled(true);
      } else {
         btn_next.setEnabled(false);
      }

      SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.dateFormatMonthDay), Locale.US);
      txt_year.setText(String.valueOf(calStart.get(Calendar.YEAR)));
      txt_date.setText(sdf.format(calStart.getTime()) + " - " + sdf.format(calEnd.getTime()));

   }


   /**
    * 날짜 선택
    */
   private void setDate(boolean isPrevious) {
      //한주씩 이동
      if (isPrevious) {
         //이전
         do {
            // The do-while always moves at least one day, so a Monday goes back a full week. If
            // the new week begins before the challenge, the setDateText call after both moves
            // clamps calStart, and it runs before the request so the Date sent is the clamped one.
            calStart.add(Calendar.DAY_OF_MONTH, -1);
         } while (calStart.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);

         do {
            // calEnd moves from Sunday to Sunday on its own and is never clamped, so it stays at
            // the week's end even when calStart is the challenge start.
            calEnd.add(Calendar.DAY_OF_MONTH, -1);
         } while (calEnd.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);
      } else {
         //다음
         do {
            // Going forward from a clamped mid-week start, say Wednesday, stops at the next Monday
            // after five days, realigning calStart with calEnd's new week.
            calStart.add(Calendar.DAY_OF_MONTH, 1);
         } while (calStart.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);

         do {
            calEnd.add(Calendar.DAY_OF_MONTH, 1);
         } while (calEnd.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);
      }

      //달력에 적용
      setDateText();

      //데이터 변경
      requestGetChallengeAdvice();
   }


   /**
    * 탭 선택
    */
   private void selectTab(boolean isLifestyle) {
      layoutLifestyle.setSelected(isLifestyle);
      layoutFitness.setSelected(!isLifestyle);

      // Each tab sets its own no-data text, which stays visible when the reply is empty or fails.
      if (isLifestyle) {
         mAdviceType = "LIFESTYLE";

         tvNoData.setText(R.string.challenge_advice_4);
      } else {
         mAdviceType = "FITNESS";

         tvNoData.setText(R.string.challenge_advice_5);
      }
      requestGetChallengeAdvice();
   }


   /**
    * 서버 데이터 호출
    */
   @SuppressLint("HandlerLeak")
   private void requestGetChallengeAdvice() {
      // The list is hidden and the no-data text shown before the call; only a successful,
      // non-empty reply swaps them back, so failures and empty weeks leave the no-data text in
      // place.
      listView.setVisibility(View.GONE);
      tvNoData.setVisibility(View.VISIBLE);

      mListAdvice.clear();


      try {
         new SimpleDateFormat(getString(R.string.dateFormatMonthDay), Locale.US);
      } catch (Exception e) {
         e.printStackTrace();
      }


      // The dialog opened here is closed first thing in handleMessage, on success and failure
      // alike.
      CommonFc.loadingDialogOpen(mContext);
      JSONObject json = new JSONObject();
      try {
         json.putOpt("ChallengeID", mChallengeID);
         json.putOpt("AdviceType", mAdviceType);
         // Date is calStart as yyyyMMdd: the Monday of the shown week, the challenge start day in
         // its first week, or today before the challenge starts.
         json.putOpt("Date", new SimpleDateFormat("yyyyMMdd").format(calStart.getTime()));
      } catch (Exception e) {
         e.printStackTrace();
      }

      ClsMainUrl.GetChallengeAdvice(mContext, new Handler() {
         @Override
         public void handleMessage(Message msg) {
            //로딩 종료
            CommonFc.loadingDialogClose();

            InbodyResponseCode responseCode = (InbodyResponseCode) msg.obj;
            if (responseCode.isSuccess()) {
               requestSuccess(responseCode);
            } else {
               Toast.makeText(mContext, mContext.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
               return;
            }
         }


         private void requestSuccess(InbodyResponseCode responseCode) {
            StringBuilder code = (StringBuilder) responseCode.getData();
            try {
               // getString throws when IsSuccess, Data or ErrorMsg is missing, so such a reply
               // ends in the catch and the screen keeps its no-data state.
               JSONObject responseJson = new JSONObject(code.toString());
               String isSuccess = responseJson.getString("IsSuccess");
               String Data      = responseJson.getString("Data");
               responseJson.getString("ErrorMsg");

               CommonFc.log("----->" + code.toString());


               // 성공
               if ("true".equals(isSuccess)) {
                  // The TypeToken carries the element type that a plain class literal would lose,
                  // so Gson builds StarChallengeAdviceVO items.
                  Type listType = new TypeToken<ArrayList<StarChallengeAdviceVO>>() {}.getType();
                  mListAdvice = new Gson().fromJson(Data, listType);
                  adpater.setData(mListAdvice);

                  if (!mListAdvice.isEmpty()) {
                     tvNoData.setVisibility(View.GONE);
                     listView.setVisibility(View.VISIBLE);
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }, json);
   }

}
