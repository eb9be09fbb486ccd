/*
 * Draws a fixed 50dp square avatar in layers: a light grey disc, the profile picture cropped to a
 * 44dp circle, a coloured ring arc whose length follows a percentage, and an optional badge in the
 * top-left corner. init converts the dp sizes to pixels once and builds the ring's bounds. setData
 * stores the picture, percentage, ring colour and badge flag and asks for a redraw. onDraw resets
 * the shared Paint, then paints the layers in that order.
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
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class GraphPerson extends View {

	Paint paint;
	RectF rectF;

	final int viewSizeWidthDP = 50;		// 최종 view 사이즈
	final int viewSizeHeightDP = 50;		// 최종 view 사이즈
	final int GraphWidthDP = 50;				
	final int GraphHeightDP = 50;				
	
	final int ProfileSizeDP = 44;			// 사진 사이즈
	
	int viewSizeWidth = 50;		// 최종 view 사이즈
	int viewSizeHeight = 50;		// 최종 view 사이즈
	int GraphWidth = 50;					
	int GraphHeight = 50;					
	
	int ProfileSize = 44;				// 사진 사이즈
	int outlineSize = 3;				// 그래프 선 사이즈
    final int GraphPercent = 270;		
	final float startGraphPoint = 135;	

	Bitmap bmpPerson = null;
	Bitmap bmpIcon = null;
	boolean isMyProfile = false;			// 왕관적용, 아닐때 적용 확인용
	int baseColor = Color.argb(230, 216, 220, 223);
	int circularColor = Color.argb(255, 141, 198, 63);
	int startAngel = -90;
	float dataPercent = 0;
	
    public GraphPerson(Context context) {
        super(context);
        init();
    }

	public GraphPerson(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public GraphPerson(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * isMy must not be null, since unboxing it would throw. A null bmpProfile makes the next draw
	 * fall back to the default picture, and dataPer is a percentage of the full ring.
	 */
	public void setData(Boolean isMy, float dataPer, int outsideColor, Bitmap bmpProfile) {
		isMyProfile = isMy;
		circularColor = outsideColor;
		dataPercent = dataPer;
		bmpPerson = bmpProfile;
		invalidate();
	}
	
	/**
	 * Ignores the parent's constraints and always reports 50dp by 50dp.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		heightMeasureSpec = getPixelFromDp(viewSizeWidthDP);
		widthMeasureSpec = getPixelFromDp(viewSizeHeightDP);
		
		this.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}
	
	@SuppressWarnings("deprecation")
	private void init() {
		
		
		viewSizeWidth = getPixelFromDp(viewSizeWidthDP);
		viewSizeHeight = getPixelFromDp(viewSizeHeightDP);
		GraphWidth = getPixelFromDp(GraphWidthDP);
		GraphHeight = getPixelFromDp(GraphHeightDP);		
		
		ProfileSize = getPixelFromDp(ProfileSizeDP);
		outlineSize = getPixelFromDp(3);
		
		bmpIcon = BitmapFactory.decodeResource(getResources(), R.drawable.maindash_teammembergraph_leader);
		
		paint = new Paint();
		paint.setStrokeCap(Paint.Cap.ROUND);
		// Insets the ring's oval by half the stroke so the stroke stays inside the view: at
		// density 2 (100px view, 6px stroke) the oval runs from 3,3 to 97,97, so the stroke spans
		// 0 to 100.
		rectF = new RectF((viewSizeWidth - GraphWidth) / 2 + outlineSize / 2, + outlineSize / 2, (viewSizeWidth - GraphWidth) / 2 + outlineSize / 2 + GraphWidth - outlineSize, + GraphWidth + outlineSize / 2 - outlineSize);
	}
	
	private void initPaint() {
		
		// Called at the start of every onDraw because the previous pass left the Paint in stroke
		// style with the ring colour.
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(baseColor); 
	}
	 
	 protected void onDraw(Canvas canvas) {
		 
		 initPaint();
		 
		canvas.drawCircle(viewSizeWidth / 2, GraphWidth / 2, GraphWidth / 2, paint);
		 
		// The decoded default is kept in bmpPerson, so later draws reuse it until setData replaces
		// it.
		if(bmpPerson == null )
			bmpPerson = BitmapFactory.decodeResource(getResources(), R.drawable.image_default_no_image);
		drawCenterBitmap(canvas, cropCircle(bmpPerson), viewSizeWidth / 2, GraphWidth / 2);
		
		paint.setStrokeWidth(outlineSize); 
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(circularColor); 
		
		// Starts at -90, which is twelve o'clock because Android angles run clockwise from three
		// o'clock, and sweeps 3.6 degrees per percent: 25 gives 90 degrees, ending at three
		// o'clock, and 100 closes the ring.
		canvas.drawArc(rectF, startAngel, 360 * dataPercent / 100, false, paint);
		
		// The badge is drawn with the stroke Paint, so the alpha of the ring colour also applies
		// to it.
		if(isMyProfile)
			canvas.drawBitmap(bmpIcon, 0, 0, paint);
	 }

	 public Bitmap cropCircle(Bitmap source ){
			// Allocates a new ProfileSize square bitmap on each call, so every onDraw makes one.
			Bitmap output = Bitmap.createBitmap(ProfileSize , ProfileSize, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			 
			final Paint paint = new Paint();
			final Rect src = new Rect(0,0, source.getWidth(), source.getHeight());
			final Rect dst = new Rect(0, 0,  ProfileSize, ProfileSize);
			 
			paint.setAntiAlias( true );
			 
			canvas.drawARGB(0, 0, 0, 0);
			canvas.drawCircle( ProfileSize / 2, ProfileSize / 2, ProfileSize / 2 , paint );
			 
			// SRC_IN keeps source pixels only where the disc was painted, leaving the corners
			// transparent; the whole source is scaled into the square, so non-square pictures are
			// stretched.
			paint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.SRC_IN ) );
			 
			canvas.drawBitmap( source, src, dst , paint );
			 
			return output;
		}
	 
		private void drawCenterBitmap( Canvas canvas, Bitmap bmp, int posX, int posY ) {
			// Top-left is the centre minus half the size: a centre of 50 with an 88px bitmap
			// places it at 6.
			canvas.drawBitmap( bmp, posX - (bmp.getWidth()/2), posY - (bmp.getHeight()/2), paint );
		}
	 
		private int getPixelFromDp( float dp ) {
			// The cast truncates: 44dp at density 2.625 is 115.5, stored as 115.
			return (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics() );
		}
}
