/*
 * Runs a guided exercise session screen: it steps through the motions in the shared
 * BaseDataShareUtils.MOTION_LIST by selectNumber, showing a six-second countdown and then a
 * progress ring, a time readout and a repetition count for the current motion. It reports ready,
 * start, pause, restart and finish to the host EasyTrainingProgressActivity through its send
 * methods, and takes repetition counts through updateEasyTrainingCount. Per-motion progress is
 * kept on the shared EasyTrainingVO objects, and nextTraining folds ExeCount and ExeTime into
 * their Temp totals before moving on by a set or a motion. Set ends and pauses compute calories
 * from the user's weight and post a record to the server, and a Handler shows an alert and
 * disconnects Bluetooth when the save fails.
 */
package com.bravimex.accl.bodykey.ui.easytraining;

import jalveno.base.common.CommonFc;
import jalveno.base.common.DataShareUtils;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.base.fragment.BaseFragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravimex.accl.bodykey.base.BaseConst;
import com.bravimex.accl.bodykey.base.BaseDataShareUtils;
import com.bravimex.accl.bodykey.base.BaseMotionUtils;
import com.bravimex.accl.bodykey.core.model.BaseModel2;
import com.bravimex.accl.bodykey.core.model.TrainningDataModel;
import com.bravimex.accl.bodykey.http.Http;
import com.bravimex.accl.bodykey.http.HttpBaseService;
import com.bravimex.accl.bodykey.ui.easytraining.dao.EasyTrainingVO;
import com.bravimex.accl.bodykey.ui.easytraining.ui.CircleProgressBar;
import com.bravimex.accl.bodykey2019.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("ValidFragment")
public class ProgressFragment_Page_A_View extends BaseFragment {

	/**
	 * Intent extra key read from the host activity's intent; its value becomes ExeDate on every
	 * saved record.
	 */
	public static final String INTENT_PARAM_START_DATE = "start_date";

	public Activity activity;
	
	private View rootView;
	
	private CircleProgressBar progressBar;
	private TextView tv_ex_name; // 운동명
	private TextView tv_set; // set 정보
	private ImageView iv_movement;
	private TextView tv_countdown;
	private LinearLayout area_countdown;
	private TextView tv_time; // 시간 표시
	private TextView tv_count; // 카운트 표시
	private ImageView iv_right;
	public Button btn_play; // 시작/일시정지 버튼
	private Button btn_skip; // 건너뛰기 버튼
	private Button btn_resume; // 다시하기 버튼

	private Timer mProgressRunTimer;
	private TimerTask mProgressRunTimerTask;
	private CountDownTimer mCountDownTimer;
	private CountDownTimer mProgressTimer;
	/**
	 * Read from the "position" argument in onCreateView.
	 */
	private int mPosition = 0;
	/**
	 * Remaining milliseconds of the pre-start countdown. 6000 is the resting value, so
	 * resumeTraining treats any other value as a countdown that was interrupted and must continue.
	 */
	private int mCountDownSecond = 6*1000;
	/**
	 * selectNumber of the motion in progress. It starts at 1 and only nextTraining advances it,
	 * and getMotionInfo uses it to find the current EasyTrainingVO.
	 */
	private int sequence = 1; // 현재 재생중인 운동
	private ArrayList<TrainningDataModel.Data> mRequestData;
	/**
	 * Set when the last motion is saved, so that the next pause-save is skipped once.
	 */
	private Boolean m_bIsEasytrainingDone = false;
	private ProgressFragment_Page_A_View self;


	public Boolean m_bIsErrorReady = false;
	private EasyTrainingVO motion;
	
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs the fragment and handleMessage runs there.
	 */
	RequestHandler requestHandler = new RequestHandler();
	private String m_strExeCode;

	/**
	 * Builds the fragment with its position in arguments, because onCreateView reads it back from
	 * getArguments().
	 */
	public static ProgressFragment_Page_A_View newInstance(int position) {
		
		Bundle args = new Bundle();
		args.putInt("position", position);
		
		ProgressFragment_Page_A_View fragment = new ProgressFragment_Page_A_View();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		self =  this;
	}

	@Override
	public void onDestroy() {
		cancelTimers();
		super.onDestroy();
	}

	/**
	 * Stops the countdown, the progress CountDownTimer and the elapsed-time java.util.Timer. Only
	 * the Timer reference is nulled, and resumeTraining relies on that null to decide whether to
	 * rebuild the timers through startTraining.
	 */
	private void cancelTimers() {
		if(mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		if(mProgressTimer != null) {
			mProgressTimer.cancel();
		}
		if(mProgressRunTimer != null) {
			mProgressRunTimer.cancel();
			mProgressRunTimer = null;
			// The task always exists when the Timer does, because allocTimerTask runs before every
			// new Timer().
			mProgressRunTimerTask.cancel();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		Bundle args = getArguments();
		mPosition = args.getInt("position", 0);
		
		rootView = inflater.inflate(R.layout.frg_youngbodykey_easytraining_progress_a, container, false);
		
		progressBar = (CircleProgressBar) rootView.findViewById(jalveno.bodykey.R.id.progressBar);
		tv_ex_name = (TextView) rootView.findViewById(R.id.tv_ex_name);
		tv_set = (TextView) rootView.findViewById(R.id.tv_set);
		iv_movement = (ImageView) rootView.findViewById(R.id.iv_movement);
		area_countdown = (LinearLayout) rootView.findViewById(R.id.area_countdown);
		tv_countdown = (TextView) rootView.findViewById(R.id.tv_countdown);
		tv_time = (TextView) rootView.findViewById(R.id.tv_time);
		tv_count = (TextView) rootView.findViewById(R.id.tv_count);
		iv_right = (ImageView) rootView.findViewById(R.id.iv_right);
		btn_play = (Button) rootView.findViewById(R.id.btn_play);
		btn_skip = (Button) rootView.findViewById(R.id.btn_skip);
		btn_resume = (Button) rootView.findViewById(R.id.btn_resume);
		
		btn_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// In STOP the button asks the device to get ready with the target in the matching
				// slot; for example a Count motion with target 15 sends (15, 0), and a timed one
				// with 60 sends (0, 60). The countdown itself starts only when trainingReady is
				// called.
				if (mType == TYPE.STOP) { // 시작 버튼 클릭시
					AppTracking.track(mActivity,"ZETraining_"+motion.ExeName,"页面浏览","内容","开始");

					int ReadyCount = 0;
					int ReadyMinute = 0;

					if("Count".equals(motion.ExeFactorUnit)){
						ReadyCount = motion.ExeTargetsValue;
					}else{
						ReadyMinute = motion.ExeTargetsValue;
					}

					// When sequence is 0, the activity's StopCheck runs before the ready request.
					if (sequence == 0){
						((EasyTrainingProgressActivity)activity).StopCheck();
					}
					((EasyTrainingProgressActivity) activity).sendEasyTrainingReady(m_strExeCode, ReadyCount, ReadyMinute);

				} else if (mType == TYPE.PLAY) { // 일시정지 클릭 시
					AppTracking.track(mActivity,"ZETraining_"+motion.ExeName,"页面浏览","内容","暂停");
					((EasyTrainingProgressActivity) activity).sendEasyTrainingPause(m_strExeCode);
					pauseTraining();
				}
			}
		});
		// Skipping tells the device the motion finished and then advances exactly as a natural
		// finish would, saving what was done so far.
		btn_skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppTracking.track(mActivity,"ZETraining_"+motion.ExeName,"页面浏览","内容","跳过");
				((EasyTrainingProgressActivity) activity).sendEasyTrainingFinish(m_strExeCode);
				nextTraining();
			}
		});
		btn_resume.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After a disconnect with an action in progress, the motion is re-armed from zero:
				// ready is re-sent with the full target, the counters and views are reset, and the
				// disconnect flag is cleared so this runs once.
				if (((EasyTrainingProgressActivity) activity).bIsDisconnected
						&& ((EasyTrainingProgressActivity) activity).m_nNowEasyTrainingActionCode != 0){
                    int ReadyCount = 0;
                    int ReadyMinute = 0;

                    if("Count".equals(motion.ExeFactorUnit)){
                        ReadyCount = motion.ExeTargetsValue;
                    }else{
                        ReadyMinute = motion.ExeTargetsValue;
                    }
					m_bIsErrorReady = true;
                    ((EasyTrainingProgressActivity) activity).sendEasyTrainingReady(m_strExeCode, ReadyCount, ReadyMinute);

					makeZeroTrainingValueViews();

					((EasyTrainingProgressActivity) activity).bIsDisconnected = false;
				}
				// Then the device is told to restart if training had started, and the local timers
				// resume.
				if (((EasyTrainingProgressActivity) activity).bIsStartTraining) {
					((EasyTrainingProgressActivity) activity).sendEasyTrainingRestart(m_strExeCode);
				}
				resumeTraining();
			}
		});

		tv_ex_name.setText("");
		tv_set.setText("");
		tv_countdown.setText("");
		tv_countdown.setVisibility(View.INVISIBLE);
		iv_movement.setVisibility(View.INVISIBLE);

		tv_time.setText("0:00");
		tv_count.setText("0/0");
		
		// Fills the views for the motion at the current sequence.
		reload();

		return rootView;
	}

	/**
	 * STOP means waiting for the play button, PLAY means the countdown or the exercise is running,
	 * and PAUSE shows the skip and resume buttons instead of play.
	 */
	public enum TYPE {STOP, PLAY, PAUSE};
	public TYPE mType = TYPE.STOP;

	/**
	 * Switches to PLAY and starts the pre-start countdown from mCountDownSecond, which is 6000
	 * after reload.
	 */
	public void trainingReady(){
		mType = TYPE.PLAY;
		btn_play.setText(activity.getString(jalveno.base.R.string.text_youngbodykey_easy_training_12));
        countDown(mCountDownSecond);
	}

	@Override
	public void reload() {
		
		// Returns early when the fragment is not attached, since the steps below use activity
		// strings and the inflated views.
		if(isAdded() == false) {
			return;
		}
		
		mCountDownSecond = 6*1000;
		
		// Caches the current motion in motion and m_strExeCode for the button handlers and the
		// save calls.
		motion = getMotionInfo(sequence);

		m_strExeCode = motion.ExeCode;

		tv_ex_name.setText(motion.ExeName);
		
		btn_skip.setVisibility(View.GONE);
		btn_resume.setVisibility(View.GONE);
		btn_play.setVisibility(View.VISIBLE);
		btn_play.setText(activity.getString(jalveno.base.R.string.text_youngbodykey_easy_training_2));

		tv_countdown.setVisibility(View.INVISIBLE);
		iv_movement.setVisibility(View.INVISIBLE);
		
		progressBar.setProgress(0);
		
		// Count motions show elapsed time from 0:00 plus "done/target". Timed motions show the
		// full target as m:ss and a bare count.
		if("Count".equals(motion.ExeFactorUnit)){ // 회수 운동
			
			tv_time.setText("0:00");
			tv_count.setText("0/"+motion.ExeTargetsValue);
			
		}else{ // 시간 운동
			
			int total = motion.ExeTargetsValue;
			String total_s = "";
			
			// Seconds are split into m:ss with a zero-padded second; 75 gives "1:15", 65 gives
			// "1:05", and 7 gives "0:07".
			if(total > 59) {
				int minute = (int) ((float) total / 60f);
				int second = total - minute * 60;
				total_s = minute + ":" + (second < 10 ? "0" + second : second);
			} else {
				total_s = total < 10 ? "0" + total : total+"";
				total_s = "0:" + total_s;
			}
			
			tv_time.setText(total_s);
			tv_count.setText("0");
		}

		// The set text is written in both branches, so it stays current even while hidden for
		// single-set motions; for example "2/3" means the second of three sets.
		if(motion.ExeSet != 1) { // 세트 정보가 1이면 표시하지 않는다.
			tv_set.setText(motion.ExeTempSet + "/" + motion.ExeSet);
			tv_set.setVisibility(View.VISIBLE);
		} else {
			tv_set.setText(motion.ExeTempSet + "/" + motion.ExeSet);
			tv_set.setVisibility(View.INVISIBLE);
		}
		
		
		
	}
	
	
    /**
     * Starts the motion animation and two timers. The CountDownTimer drives timed motions and
     * their finish, and the java.util.Timer counts elapsed seconds into ExeTime for both kinds.
     */
    public void startTraining() {
		
		btn_skip.setVisibility(View.GONE);
		btn_resume.setVisibility(View.GONE);
		btn_play.setVisibility(View.VISIBLE);
		
		// 모션 애니메이션 시작
		BaseMotionUtils motionUtils = BaseMotionUtils.shared();
		motionUtils.init(activity);
		motionUtils.setMotion(getMotionInfo(sequence).ExeCode, iv_movement);
		
		int sec = 0;
		if(getMotionInfo(sequence).ExeFactorUnit.equals("Count")) { // 회수 카운트
			// The duration is one interval longer than the target so the timer is still running
			// when ExeCount reaches it. A Count target of 10 gives 22000 ms with 2000 ms ticks,
			// and a timed target of 30 gives 31000 ms with 1000 ms ticks.
			sec = 2000 * (getMotionInfo(sequence).ExeTargetsValue + 1);
			progressBar.setMax(getMotionInfo(sequence).ExeTargetsValue);
		} else {
			sec = 1000 * (getMotionInfo(sequence).ExeTargetsValue + 1);
			progressBar.setMax(getMotionInfo(sequence).ExeTargetsValue);
		}
		CommonFc.log("target ----->"+" "+getMotionInfo(sequence).ExeTargetsValue);
		if(mProgressTimer != null) mProgressTimer.cancel();
		mProgressTimer = new CountDownTimer(sec, getMotionInfo(sequence).ExeFactorUnit.equals("Count") ? 2000 : 1000) {
			@Override
			public void onTick(long millisUntilFinished) {

				// Each tick of a timed motion adds one second to ExeCount, and that value drives
				// both the ring and the remaining-time text.
				if(!getMotionInfo(sequence).ExeFactorUnit.equals("Count")) { // 시간 카운트는 이거 하나로 해결됨

					getMotionInfo(sequence).ExeCount ++; // 이 카운트로 위의 시간 표시와 progresss bar 표시를 한다.

					int remain = motion.ExeTargetsValue - getMotionInfo(sequence).ExeCount;

					CommonFc.log("카운트 다운 : " + remain);

					// Every fifth second of remaining time (for example 25, 20 and 15), the
					// elapsed seconds are sent to the watch.
					if (remain % 5 == 0){
						((EasyTrainingProgressActivity)activity).sendAppTimeToWatch(getMotionInfo(sequence).ExeCount);
					}

					String remain_s = "";
					if (remain > 59) {
						int remain_m = (int) ((float) remain / 60f);
						int remain_s_ = remain - (remain_m * 60);
						remain_s = remain_m + ":" + (remain_s_ < 10 ? "0" + remain_s_ : remain_s_);
					} else {
						remain_s = remain < 10 ? "0" + remain : remain + "";
						remain_s = "0:" + remain_s;
					}

					progressBar.setProgress(getMotionInfo(sequence).ExeCount);
					// 시간운동의 타임텍스트에 남은 시간 표시.
					tv_time.setText(remain_s);
				}

				CommonFc.log(getMotionInfo(sequence).ExeTargetsValue+"/"+getMotionInfo(sequence).ExeCount);
				
				// Finishing a timed motion happens here on the tick where ExeCount equals the
				// target, not in onFinish.
				if(!getMotionInfo(sequence).ExeFactorUnit.equals("Count")) {
					if(getMotionInfo(sequence).ExeCount == getMotionInfo(sequence).ExeTargetsValue) {
						((EasyTrainingProgressActivity) activity).sendEasyTrainingFinish(m_strExeCode);
						nextTraining();
					}
				}
			}
			
			@Override
			public void onFinish() {
			}
		};
		mProgressTimer.start();
		
		// 프로그레스바 경과시간 표시 타이머 시작
		if(mProgressRunTimer != null) {
			mProgressRunTimer.cancel();
			mProgressRunTimer = null;
			mProgressRunTimerTask.cancel();
		}
		
		allocTimerTask();
		
		mProgressRunTimer = new Timer();
		// Fires immediately and then once a second on the Timer's own background thread.
		mProgressRunTimer.schedule(mProgressRunTimerTask, 0, 1000);
		
	}

	
	/**
	 * Builds a fresh task each time, because a TimerTask cannot be scheduled again once its Timer
	 * is cancelled.
	 */
	private void allocTimerTask() {
		mProgressRunTimerTask = new TimerTask() {
			@Override
			public void run() {
				// ExeTime keeps running for both motion kinds so that it can be folded into
				// ExeTempTime by nextTraining.
				getMotionInfo(sequence).ExeTime ++;

				int current = getMotionInfo(sequence).ExeTime;
				// 경과 시간을 m:ss 형식으로 만든다
				final String current_s = current > 59 ? ((int) ((float) current / 60f)) + ":" + (current - ((int) ((float) current / 60f) * 60)<10 ? "0"+ (current - ((int) ((float) current / 60f) * 60)): (current - ((int) ((float) current / 60f) * 60))): "0:" +(current < 10 ? "0" + current : current+"");
				
				// Only Count motions show elapsed time, because timed motions show remaining time
				// from the progress timer. The text is posted with runOnUiThread because this runs
				// off the UI thread.
				if(getMotionInfo(sequence).ExeFactorUnit.equals("Count")) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tv_time.setText(current_s);
						}
					});
				}
			}
		};
	}

	/**
	 * Pausing cancels all timers but keeps ExeCount and ExeTime, so the partial record includes
	 * the unfinished set.
	 */
	public void pauseTraining() {
		mType = TYPE.PAUSE;
		btn_play.setText(activity.getString(jalveno.base.R.string.text_youngbodykey_easy_training_12));
		cancelTimers();
		
		btn_skip.setVisibility(View.VISIBLE);
		btn_resume.setVisibility(View.VISIBLE);
		btn_play.setVisibility(View.GONE);
		
		BaseMotionUtils.shared().pause();

		sendNowPauseTrainingData();

	}


	public void resumeTraining() {
		mType = TYPE.PLAY;
		btn_play.setText(activity.getString(jalveno.base.R.string.text_youngbodykey_easy_training_12));
		
		btn_skip.setVisibility(View.GONE);
		btn_resume.setVisibility(View.GONE);
		btn_play.setVisibility(View.VISIBLE);
		
		// A countdown interrupted by a pause continues from its remaining milliseconds, for
		// example 3400 ms left shows 3.
		if(mCountDownSecond != 6000) {
			countDown(mCountDownSecond);
		} else {
			tv_countdown.setText("");
			tv_countdown.setVisibility(View.INVISIBLE);
			iv_movement.setVisibility(View.VISIBLE);
			
			BaseMotionUtils motionUtils = BaseMotionUtils.shared();
			motionUtils.init(activity);
			motionUtils.setMotion(getMotionInfo(sequence).ExeCode, iv_movement);
			
			// After pauseTraining this test fails, because cancelTimers nulls mProgressRunTimer.
			// Resuming therefore goes through startTraining, which builds new timers while
			// ExeCount and ExeTime keep their values.
			if(mProgressTimer != null && mProgressRunTimer!=null ){
				if(mProgressTimer != null) {
					mProgressTimer.start();
				}


					if(mProgressRunTimer != null) {
						mProgressRunTimer.cancel();
						mProgressRunTimer = null;
						mProgressRunTimerTask.cancel();
					}

					allocTimerTask();

					mProgressRunTimer = new Timer();
					mProgressRunTimer.schedule(mProgressRunTimerTask, 0, 1000);

			}else {

				startTraining();

			}
		}
	}
	
	/**
	 * Finds the motion by a linear search on selectNumber, and falls back to the first list
	 * element when none matches.
	 */
	private EasyTrainingVO getMotionInfo(int index) {
		final int size = BaseDataShareUtils.MOTION_LIST.size();
		for(int i=0; i<size; i++) {
			EasyTrainingVO item = BaseDataShareUtils.MOTION_LIST.get(i);
			if(item.selectNumber == index) {
				return item;
			}
		}
		return BaseDataShareUtils.MOTION_LIST.get(0);
	}


	/**
	 * Ends the current set or motion. It folds ExeCount and ExeTime into the Temp totals and saves
	 * a record. Then it repeats the same motion for the next set, moves to the next motion, or,
	 * after the last set of the last motion, hands over with nextView(1).
	 */
	public void nextTraining() {
		
		mType = TYPE.STOP;
		cancelTimers();

		BaseMotionUtils.shared().pause();
		BaseMotionUtils.shared().clear();

		// The last motion is the one whose own selectLastNumber equals the current sequence.
		if(sequence == getMotionInfo(sequence).selectLastNumber) {
			if(getMotionInfo(sequence).ExeSet > 1) {
				// All sets are done. For example, with ExeSet 3 the third call, made when
				// ExeTempSet is already 3, ends the session.
				if(getMotionInfo(sequence).ExeSet == getMotionInfo(sequence).ExeTempSet) {

					getMotionInfo(sequence).ExeTempCount += getMotionInfo(sequence).ExeCount; // 현재 운동 회수
					getMotionInfo(sequence).ExeTempTime += getMotionInfo(sequence).ExeTime; // 현재 운동 시간

					sendNowTrainingData();

					m_bIsEasytrainingDone = true;
					((EasyTrainingProgressActivity)activity).nextView(1);
				} else {
					// More sets remain, so the same motion reloads with the next set number and
					// zeroed per-set counters.
					getMotionInfo(sequence).ExeTempSet ++; // 운동setting 이 아님 (잘못된 이름, 혼동을 야기함)
					getMotionInfo(sequence).ExeTempCount += getMotionInfo(sequence).ExeCount; // 현재 운동 회수
					getMotionInfo(sequence).ExeTempTime += getMotionInfo(sequence).ExeTime; // 현재 운동 시간
					
					getMotionInfo(sequence).ExeCount = 0;
					getMotionInfo(sequence).ExeTime = 0;

					sendNowTrainingData();

					reload();
				}
			} else {
				getMotionInfo(sequence).ExeTempCount += getMotionInfo(sequence).ExeCount; // 현재 운동 회수
				getMotionInfo(sequence).ExeTempTime += getMotionInfo(sequence).ExeTime; // 현재 운동 시간

				sendNowTrainingData();

				m_bIsEasytrainingDone = true;
				((EasyTrainingProgressActivity)activity).nextView(1);
			}
		} else {
			if(getMotionInfo(sequence).ExeSet > 1) {
				// The final set of a non-last motion is done, so its counters are zeroed before
				// sequence moves on to the next motion.
				if(getMotionInfo(sequence).ExeSet == getMotionInfo(sequence).ExeTempSet) {
					getMotionInfo(sequence).ExeTempCount += getMotionInfo(sequence).ExeCount; // 현재 운동 회수
					getMotionInfo(sequence).ExeTempTime += getMotionInfo(sequence).ExeTime; // 현재 운동 시간

					getMotionInfo(sequence).ExeCount = 0;
					getMotionInfo(sequence).ExeTime = 0;

					sendNowTrainingData();

					sequence ++;
					reload();
				} else {
					getMotionInfo(sequence).ExeTempSet ++; // 운동setting 이 아님 (잘못된 이름, 혼동을 야기함)
					getMotionInfo(sequence).ExeTempCount += getMotionInfo(sequence).ExeCount; // 현재 운동 회수
					getMotionInfo(sequence).ExeTempTime += getMotionInfo(sequence).ExeTime; // 현재 운동 시간

					getMotionInfo(sequence).ExeCount = 0;
					getMotionInfo(sequence).ExeTime = 0;

					sendNowTrainingData();

					reload();
				}
			} else {
				getMotionInfo(sequence).ExeTempCount += getMotionInfo(sequence).ExeCount; // 현재 운동 회수
				getMotionInfo(sequence).ExeTempTime += getMotionInfo(sequence).ExeTime; // 현재 운동 시간

				getMotionInfo(sequence).ExeCount = 0;
				getMotionInfo(sequence).ExeTime = 0;

				sendNowTrainingData();

				sequence ++;
				reload();
			}
		}
	}
	
	
	// 카운트 다운 타이머 구현
	public void countDown(int ms) {
		
		// With whole seconds, 6000 ms gives n = 6, for which no digit is shown up front.
		final int n = ms / 1000;
		if(n == 0 || n == 6) { // 0초와 6초에는 숫자를 표시하지 않는다
			
		} else {
			tv_countdown.setText(String.valueOf(n)); // 카운트 값 노출
		}
		
		tv_countdown.setVisibility(View.VISIBLE); // 카운트 값 노출
		
		if(mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		// Ticks every 500 ms so the shown second changes close to each boundary. Whole seconds 6
		// and 0 show a string resource instead of a digit.
		mCountDownTimer = new CountDownTimer(ms, 500) {
			@Override
			public void onTick(long millisUntilFinished) {
				
				long sec = millisUntilFinished / 1000;
				if(((int) sec) == 0 || ((int) sec) == 6) {
					tv_countdown.setText(activity.getString(jalveno.base.R.string.text_youngbodykey_easy_training_18)); // 카운트 값 노출
				} else {
					tv_countdown.setText("" + sec); // 카운트 값 노출
				}
				// Saving the remaining time lets pauseTraining and resumeTraining continue the
				// countdown from where it stopped.
				mCountDownSecond = (int) millisUntilFinished;
			}
			
			@Override
			public void onFinish() {
				// Resets to the resting 6000 so resumeTraining later treats the exercise, not the
				// countdown, as the thing to resume.
				mCountDownSecond = 6*1000;

				tv_countdown.setText("");
				tv_countdown.setVisibility(View.INVISIBLE);
				((EasyTrainingProgressActivity) activity).sendEasyTrainingStart(m_strExeCode);
				getMotionInfo(sequence).ExeCount = 0;
				getMotionInfo(sequence).ExeTime = 0;
				startTraining(); // 프로그래스 바 타이머 시작
			}
		};
		mCountDownTimer.start();
	}


	/**
	 * Takes an absolute repetition count, not an increment, and applies it only to Count motions,
	 * because timed motions count themselves in startTraining.
	 */
	public void updateEasyTrainingCount(int nMoveCount) {

		if(getMotionInfo(sequence).ExeFactorUnit.equals("Count")) {

			getMotionInfo(sequence).ExeCount = nMoveCount;
			progressBar.setProgress(getMotionInfo(sequence).ExeCount);
			tv_count.setText(getMotionInfo(sequence).ExeCount + "/" + getMotionInfo(sequence).ExeTargetsValue);

			// Reaching the target finishes the motion the same way a skip or a timed finish does.
			if(getMotionInfo(sequence).ExeCount == getMotionInfo(sequence).ExeTargetsValue) {

				AppTracking.track(mActivity,"ZETraining_"+motion.ExeName,"页面浏览","内容","结束");
				// 목표 회수 도달 시 운동 종료
				((EasyTrainingProgressActivity) activity).sendEasyTrainingFinish(m_strExeCode);

				nextTraining();
			}

		}
	}

	/**
	 * Zeroes the current motion's counters and repaints the ring, the time and the count like
	 * reload does, without touching buttons, set text or sequence.
	 */
	private void makeZeroTrainingValueViews() {

		getMotionInfo(sequence).ExeCount = 0;
		getMotionInfo(sequence).ExeTime = 0;

		progressBar.setProgress(0);

		if("Count".equals(motion.ExeFactorUnit)){ // 회수 운동

			tv_time.setText("0:00");
			tv_count.setText("0/"+motion.ExeTargetsValue);

		}else{ // 시간 운동

			int total = motion.ExeTargetsValue;
			String total_s = "";

			if(total > 59) {
				int minute = (int) ((float) total / 60f);
				int second = total - minute * 60;
				total_s = minute + ":" + (second < 10 ? "0" + second : second);
			} else {
				total_s = total < 10 ? "0" + total : total+"";
				total_s = "0:" + total_s;
			}

			tv_time.setText(total_s);
			tv_count.setText("0");
		}
	}

	/**
	 * Saves one record for the current motion at a set boundary. nextTraining has already folded
	 * the set into the Temp totals, so only ExeTempCount and ExeTempTime are used, plus the Now*
	 * values.
	 */
	public void sendNowTrainingData(){
		final Intent intent = activity.getIntent();
		final Calendar cal = Calendar.getInstance();
		final String date = intent.getStringExtra(INTENT_PARAM_START_DATE);
		final int count = BaseDataShareUtils.MOTION_LIST.size();
		mRequestData = new ArrayList<>();
		// Float.parseFloat throws when the stored weight is not a number.
		final float now_user_weight = Float.parseFloat(NemoPreferManager.getMyWeight(getContext()));

		final EasyTrainingVO vo = getMotionInfo(sequence);
		CommonFc.log("count: " + vo.ExeCount + " time: " + vo.ExeTime + " factor: " + vo.ExeKcalFactor);

		/*
		칼로리 계산: 몸무게 50kg 기준 칼로리에
		(현재 몸무게 - 50) / 100 비율만큼 150kg 기준 칼로리와의 차이를 더한 값을 운동량에 곱한다. */
		float kcal_data_temp;
		float kcal_data_pause;
		if (vo.ExeFactorUnit.equals("Count")) { // 회수 운동의 경우
			int factor = Integer.parseInt(vo.UnitFactor);
			// Calories per unit are interpolated between the 50 kg and 150 kg values. For 70 kg
			// with ExeWeight50 4 and ExeWeight150 8 that is 4 + 0.2 * 4 = 4.8, and 20 repetitions
			// with UnitFactor 10 give 2 * 4.8 = 9.6.
			kcal_data_temp = (((float) vo.ExeTempCount) / (float) factor) * (vo.ExeWeight50 + ((now_user_weight - 50) / 100) * (vo.ExeWeight150 - vo.ExeWeight50));
			kcal_data_pause = (((float) vo.NowExeCount ) / (float) factor) * (vo.ExeWeight50 + ((now_user_weight - 50) / 100) * (vo.ExeWeight150 - vo.ExeWeight50));
		} else { // 시간 운동의 경우
			vo.ExeTempCount = 0;
			// Timed motions use minutes from seconds; 90 seconds at 4.8 per minute give 1.5 * 4.8
			// = 7.2.
			kcal_data_temp = (vo.ExeWeight50 + ((now_user_weight - 50) / 100) * (vo.ExeWeight150 - vo.ExeWeight50)) * (vo.ExeTempTime / 60f);
			kcal_data_pause = (vo.NowExeTime / 60f) * (vo.ExeWeight50 + ((now_user_weight - 50) / 100) * (vo.ExeWeight150 - vo.ExeWeight50));
		}

		String kcal_data = kcal_data_temp +"";

		vo.ExeCalorie = kcal_data;
		vo.ExeDate = date;

		TrainningDataModel.Data item = new TrainningDataModel.Data();
		item.UID = NemoPreferManager.getMyUID(getContext());
		item.ExeDate = date;
		item.ExeCode = vo.ExeCode;
		item.ExeTime = (vo.ExeTempTime + vo.NowExeTime) + "";
		item.ExeCount = (vo.ExeTempCount + vo.NowExeCount) + "";
		// The total is truncated to whole kilocalories, so 9.6 + 0.9 becomes 10.
		item.ExeKcal = ((int)(Float.parseFloat(vo.ExeCalorie) + kcal_data_pause)) + "";
		item.ExeSet = (vo.ExeSet + vo.NowExeSet) + ""; //단일 운동 새트수

		mRequestData.add(item);

		requestSaveData();
	}

	/**
	 * Saves a partial record on pause. Pausing does not fold counters, so the in-progress ExeCount
	 * and ExeTime are added to the Temp totals here.
	 */
	public void sendNowPauseTrainingData(){

		// Right after the final save, the flag makes one pause-save return without posting and
		// clears itself.
		if (m_bIsEasytrainingDone){
			m_bIsEasytrainingDone = false;
			return;
		}

		mRequestData = new ArrayList<>();
		final Intent intent = activity.getIntent();
		final Calendar cal = Calendar.getInstance();
		final String date = intent.getStringExtra(INTENT_PARAM_START_DATE);
		final int count = BaseDataShareUtils.MOTION_LIST.size();


		final float now_user_weight = Float.parseFloat(NemoPreferManager.getMyWeight(getContext()));

		final EasyTrainingVO vo = getMotionInfo(sequence);
		CommonFc.log("count: " + vo.ExeCount + " time: " + vo.ExeTime + " factor: " + vo.ExeKcalFactor);

		/*
		칼로리 계산: 몸무게 50kg 기준 칼로리에
		(현재 몸무게 - 50) / 100 비율만큼 150kg 기준 칼로리와의 차이를 더한 값을 운동량에 곱한다. */
		float kcal_data_temp;
		float kcal_data_pause;
		if (vo.ExeFactorUnit.equals("Count")) { // 회수 운동의 경우
			int factor = Integer.parseInt(vo.UnitFactor);
			// The same weight interpolation as in sendNowTrainingData, applied to the finished
			// plus in-progress repetitions.
			kcal_data_temp = (((float) vo.ExeTempCount+ (float) vo.ExeCount) / (float) factor) * (vo.ExeWeight50 + ((now_user_weight - 50) / 100) * (vo.ExeWeight150 - vo.ExeWeight50));
			kcal_data_pause = (((float) vo.NowExeCount ) / (float) factor) * (vo.ExeWeight50 + ((now_user_weight - 50) / 100) * (vo.ExeWeight150 - vo.ExeWeight50));
		} else { // 시간 운동의 경우
			vo.ExeTempCount = 0;
			kcal_data_temp = (vo.ExeWeight50 + ((now_user_weight - 50) / 100) * (vo.ExeWeight150 - vo.ExeWeight50)) * ((vo.ExeTempTime + vo.ExeTime) / 60f);
			kcal_data_pause = (vo.NowExeTime / 60f) * (vo.ExeWeight50 + ((now_user_weight - 50) / 100) * (vo.ExeWeight150 - vo.ExeWeight50));
		}

        String kcal_data = kcal_data_temp +"";

        vo.ExeCalorie = kcal_data;
        vo.ExeDate = date;

        TrainningDataModel.Data item = new TrainningDataModel.Data();
		item.UID = NemoPreferManager.getMyUID(getContext());
        item.ExeDate = date;
        item.ExeCode = vo.ExeCode;
		item.ExeTime = (vo.ExeTempTime + vo.ExeTime + vo.NowExeTime) + "";
        item.ExeCount = (vo.ExeTempCount + vo.ExeCount + vo.NowExeCount) + "";
        item.ExeKcal = ((int)(Float.parseFloat(vo.ExeCalorie) + kcal_data_pause)) + "";
        item.ExeSet = (vo.ExeSet + vo.NowExeSet) + ""; //단일 운동 새트수

        mRequestData.add(item);

		requestSaveData();
	}

	
	public void stopTraining() {
	}

	/**
	 * Serializes mRequestData as a JSON array and posts it while a loading dialog is shown.
	 * Responses go to requestHandler with what 100, and transport failures close the dialog and
	 * alert here.
	 */
	private void requestSaveData() {
		final Gson gson = new Gson();
		final String jsonTotalTrainingData = gson.toJson(mRequestData);
		CommonFc.loadingDialogOpen(getContext());
		Http.easyTraining(HttpBaseService.TYPE.POST, mActivity).setTrainingData(BaseConst.URL_HOST, jsonTotalTrainingData).enqueue(new Callback<BaseModel2>() {
			@Override
			public void onResponse(Call<BaseModel2> call, Response<BaseModel2> response) {

				final Message msg = new Message();
				msg.obj = response;
				msg.what = 100;
				requestHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(Call<BaseModel2> call, Throwable t) {
				CommonFc.log(t.getMessage());
				CommonFc.loadingDialogClose();
				openAlertPopup(getString(jalveno.base.R.string.common_network_wrong), null);
				finishAction();
			}
		});
	}

	/**
	 * Any failed save ends the Bluetooth session and sets a shared flag that training info needs
	 * updating.
	 */
	private void finishAction() {
		((EasyTrainingProgressActivity)activity).disconnectBluetoothAction();
		DataShareUtils.EASY_UPDATE_INFO = true;
	}

	private class RequestHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			CommonFc.loadingDialogClose();
			// Only message 100 is handled, and the loading dialog closes for every message.
			if (msg.what == 100) {
				try {
					Response<BaseModel2> response = (Response<BaseModel2>) msg.obj;
					// A non-success HTTP status leaves body() null, which ends up in the catch
					// with the generic network alert.
					final Boolean bSuccess = response.body().IsSuccess;
					final String error_message = response.body().ErrorMsg;

					if (!bSuccess) {
						openAlertPopup(error_message, null);
						finishAction();
					}
				} catch (Exception e) {
					e.printStackTrace();
					openAlertPopup(getString(jalveno.base.R.string.common_network_wrong), null);
					finishAction();
				}
			}
		}
	}
}
