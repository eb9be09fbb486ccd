/*
 * Draws a round profile picture with an optional badge in the top-left corner, and no progress
 * ring. onMeasure sets ProfileSize from the width measure spec, and onDraw and cropCircle both
 * read it, so the picture follows the measured size. setData swaps the picture and either toggles
 * the current badge or replaces the badge bitmap.
 */
package jalveno.challenge.ui.graph;

import jalveno.challenge.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class NoGraphPerson extends View {

	Paint paint;
	RectF rectF;

	final int ProfileSizeDP = 44;			// 사진 사이즈
	
	int ProfileSize = 44;				// 사진 사이즈

	Bitmap bmpPerson = null;
	Bitmap bmpIcon = null;
	boolean isMyProfile = false;			// 왕관적용, 아닐때 적용 확인용
	int baseColor = Color.argb(230, 216, 220, 223);
	
    public NoGraphPerson(Context context) {
        super(context);
        init();
    }

	public NoGraphPerson(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public NoGraphPerson(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Keeps the current badge bitmap, which is the creator icon from init unless the other
	 * overload replaced it. isMy must not be null, since unboxing it would throw.
	 */
	public void setData(Boolean isMy, Bitmap bmpProfile) {
		isMyProfile = isMy;
		bmpPerson = bmpProfile;
		invalidate();
	}
	
	/**
	 * Always shows the badge, using the given bitmap in place of the current one.
	 */
	public void setData(Bitmap bmpIconImg, Bitmap bmpProfile) {
		isMyProfile = true;
		bmpPerson = bmpProfile;
		bmpIcon = bmpIconImg;
		invalidate();
	}
	
	/**
	 * Reads only the width spec, and the view is always square: an exact width of 160px gives a
	 * 160px square, while AT_MOST or UNSPECIFIED gives 44dp.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int WidthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
		
		switch (WidthMeasureMode)
		{
			case MeasureSpec.AT_MOST:
				ProfileSize = getPixelFromDp(ProfileSizeDP);
				break;
			
			case MeasureSpec.EXACTLY:
				ProfileSize = MeasureSpec.getSize(widthMeasureSpec);
				break;
				
			case MeasureSpec.UNSPECIFIED:
				ProfileSize = getPixelFromDp(ProfileSizeDP);
				break;
		}
		widthMeasureSpec = ProfileSize;
		heightMeasureSpec = ProfileSize;
		
		this.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}
	
	@SuppressWarnings("deprecation")
	private void init() {
		
		ProfileSize = getPixelFromDp(ProfileSizeDP);
		
		bmpIcon = BitmapFactory.decodeResource(getResources(), R.drawable.challenge_creator);
		
		paint = new Paint();
		paint.setStrokeCap(Paint.Cap.ROUND);
		
		rectF = new RectF(0, 0, ProfileSize, ProfileSize);
	}
	 
	/**
	 * The same Paint draws the bitmaps, so the base colour's alpha of 230 makes the picture and
	 * the badge slightly translucent.
	 */
	private void initPaint() {
		
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(baseColor); 
	}
	 
	@SuppressWarnings("deprecation")
	protected void onDraw(Canvas canvas) {
		
		initPaint();

		// The default resource must be a bitmap drawable for this cast to work; once loaded, it
		// stays in bmpPerson for later draws.
		if(bmpPerson == null )
			bmpPerson = ((BitmapDrawable)getResources().getDrawable(R.drawable.setting_profilepic)).getBitmap();
		// Centring at half of ProfileSize fills the view exactly, because cropCircle builds a
		// bitmap of that same size.
		drawCenterBitmap(canvas, cropCircle(bmpPerson), ProfileSize / 2, ProfileSize / 2);

		if(isMyProfile)
			canvas.drawBitmap(bmpIcon, 0, 0, paint);
	 }

	 /**
	  * Scales the whole source into a ProfileSize square and keeps only the pixels inside the
	  * inscribed circle, using SRC_IN against the disc drawn first. It allocates a new bitmap on
	  * every call.
	  */
	 public Bitmap cropCircle(Bitmap source ){
			Bitmap output = Bitmap.createBitmap(ProfileSize , ProfileSize, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			 
			final Paint paint = new Paint();
			final Rect src = new Rect(0,0, source.getWidth(), source.getHeight());
			final Rect dst = new Rect(0, 0,  ProfileSize, ProfileSize);
			 
			paint.setAntiAlias( true );
			 
			canvas.drawARGB(0, 0, 0, 0);
			canvas.drawCircle( ProfileSize / 2, ProfileSize / 2, ProfileSize / 2 , paint );
			 
			paint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.SRC_IN ) );
			 
			canvas.drawBitmap( source, src, dst , paint );
			 
			return output;
		}
	 
		private void drawCenterBitmap( Canvas canvas, Bitmap bmp, int posX, int posY ) {
			canvas.drawBitmap( bmp, posX - (bmp.getWidth()/2), posY - (bmp.getHeight()/2), paint );
		}
	 
		/**
		 * Truncates toward zero: 44dp at density 1.5 gives exactly 66.
		 */
		private int getPixelFromDp( float dp ) {
			return (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics() );
		}
}
