package jp.co.weltalin.android.yjvoice.screen;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Timer;
import java.util.TimerTask;

/**
 * マイクアイコンのアニメーションViewクラス.
 */
class AnimationView extends View {

	/** UIスレッド上での実行を保証するための Handler. */
	final Handler handler = new Handler(Looper.getMainLooper());

	/** スレッド間のデータアクセス権を確保するためのオブジェクト. */
	private final Object lock = new Object();

	/**
	 * Context.
	 * 利用側からコンテキストの提供は受けず、自アプリのApplication Contextを取得し使う.
	 */
	private Context context = null;

	/**　Viewのサイズ. */
	private int size = 0;

	/** Viewの中心軸. */
	private float center = 0f;

	/**　マイクのサイズ. size とは別に Viewのサイズに入っているマージンの領域もある. */
	private int maxSize = 0;

	/**　マイクのサイズ. maxSize の半分の値になっている. */
	private float maxRadius = 0f;

	/**　最新の音声の音量レベル (0 - 32767). */
	private int level = 0;

	/** 縮小の倍率 *. */
	private float scale = 0f;

	/** Bitmap. */
	private Bitmap bitmap = null;
	/** Canvas. */
	private Canvas canvas = null;
	/** Paint. */
	private Paint paint = null;

	/** アニメーションの色の1つ目. */
	private int colorA = Color.argb( 0xff, 0x1a, 0x75, 0xff);
	/** アニメーションの色の2つ目. */
	private int colorB = Color.argb( 0xff, 0x66, 0xa3, 0xff);
	/** アニメーションの色. colorA と colorB の入れ替え色が入る */
	private int currentColor = colorA;

	/** 展開/消失周期の'ミリ秒'. */
	private final long intervalExpand=500;
	/** 波紋周期の'ミリ秒'. */
	private final long intervalRipple=1000;

	/** アニメーションの時間間隔'ミリ秒'. */
	private final int frameInterval = 30;
	/** 経過フレーム数. */
	private long frameCount=0;
	/** 現在のアニメーション状態での経過ステップ数. */
	private long elapsedSteps=0;

	/** アニメーションの実行に利用する Timer. */
	private Timer timer = null;

	/** アニメーションの動作. */
	int state = 0;

	/** アニメーションのスピード.  */
	private float speed = 2f;

	/** コンストラクタ. */
	public AnimationView(Context context) {
		super(context);
		initContext(context);
	}

	/** コンストラクタ. */
	public AnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContext(context);
	}

	/** コンストラクタ. */
	public AnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initContext(context);
	}

   /** コンストラクタ. */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AnimationView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initContext(context);
    }

	private int initContext(Context context) {
		// Only the application context is kept; it supplies the resources for the BitmapDrawable
		// in applyBackground.
		this.context = context.getApplicationContext();
		return 0;
	}

	/**
	 * サイズの設定.
	 *
	 * @param new_maxSIze マイクのサイズ
	 * @param new_size Viewのサイズ
	 */
	public boolean setSize( final int new_maxSIze, final int new_size ) {
		boolean changed = false;
		synchronized (lock) {
			if ( maxSize != new_maxSIze ) {
				maxSize = new_maxSIze;
				// Integer division rounds odd sizes up before the float is stored, e.g. maxSize 41
				// gives maxRadius 21.
				maxRadius = (maxSize + 1) / 2;
			}
			if ( size != new_size ) {
				size = new_size;
				// Integer division, so size 101 gives center 50.
				center = size / 2;
				// レイアウトパラメータの設定
				FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)this.getLayoutParams();
				param.width = size;
				param.height = size;
				this.setLayoutParams( param );
				// Bitmapの再生成
				bitmap = Bitmap.createBitmap( size, size, Bitmap.Config.ARGB_8888 );
				canvas = new Canvas( bitmap );
				paint = new Paint();
				changed = true;
			}
		}
		return changed;
	}

	/**
	 * 音声の音量レベル.
	 * 音量レベルを0 - 32767 の範囲で指定する.
	 * 32767をこえる音量がきた場合は、最大値が採用される
	 *
	 * @param new_level 音声の音量
	 */
	public int updateLevel( final int new_level )
	{
		// Values are clamped to 0..32767 and only the peak since the last reset is kept, e.g. 100,
		// 5000, 300 leaves 5000.
		int adjusted = Math.min( Math.max( 0, new_level ), 0x7fff );
		if ( adjusted > level ) {
			level = adjusted;
		}
		return 0;
	}

	/**
	 * 音声の音量レベルの取得.
	 *
	 * @return レベル
	 */
	private int getLevel()
	{
		return level;
	}

	/**
	 * 音声の音量レベルのリセット.
	 * 頻繁に音量レベルを更新するため、上限値をリセットし次の更新時に利用する
	 */
	private void resetLevel()
	{
		level = 0;
	}

	/**
	 * 音量レベルからスケール倍率の変換
	 *
	 * @param level 0 - 32767 までの振動レベル
	 * @return "1"を超えることはない = 0 倍 - 1 倍 の範囲を含む
	 */
	private float levelToScale( final int level )
	{
		// The result reaches 1 at level 328 (1% of full scale), so quiet input still gives a
		// visible ripple, e.g. level 82 gives 0.5.
		float rate = (float)Math.sqrt( level / (double)0x7fff ) * 10f;
		return (rate > 1f) ? 1f : rate;
	}

	/**
	 * 色の混色.
	 *
	 * @param from 1つ目の色
	 * @param to 2つ目の色
	 * @param rate 混合する割合
	 */
	private int blendColor( final int from, final int to, final float rate )
	{
		// A rate outside 0..1 returns an end color unchanged.
		if ( rate <= 0f ) {
			return from;
		}
		if ( rate >= 1f ) {
			return to;
		}

		float blend_a = (float)Color.alpha( from );
		float blend_r = (float)Color.red( from );
		float blend_g = (float)Color.green( from );
		float blend_b = (float)Color.blue( from );

		blend_a += ((float)Color.alpha( to ) - blend_a) * rate;
		blend_r+= ( (float)Color.red( to ) - blend_r) * rate;;
		blend_g += ( (float)Color.green( to ) - blend_g) * rate;;
		blend_b += ( (float)Color.blue( to ) - blend_b) * rate;;

		return Color.argb( (int) blend_a, (int) blend_r, (int) blend_g, (int) blend_b );

	}

	/**
	 * アニメーションに利用する色の更新.
	 * 経過フレーム数から、2色の間で往復する色を計算する
	 */
	private long updateColor()
	{
		// Each direction lasts 33 frames (about 1 s at 30 ms). The step runs 1..33, so the last
		// frame of each leg is exactly the target color.
		int step = (int)frameCount % 33 ;
		boolean forward = ((int)frameCount / 33 ) % 2 == 0;
		step++;
		float rate = step / (float)33;
		if ( forward ) {
			currentColor = blendColor( colorA, colorB, rate );
		} else {
			currentColor = blendColor( colorB, colorA, rate );
		}
		frameCount++;
		return 0L;
	}

	/**
	 * ビットマップを壁紙へ適用.
	 * ビットマップをViewへの壁紙として適用する。
	 */
	private int applyBackground(Bitmap bitmap)
	{
		Drawable drawable;
		// BitmapDrawable(Bitmap) and setBackgroundDrawable are used only below API 16, where
		// setBackground does not exist.
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ) {
			drawable = new BitmapDrawable(bitmap);
			setBackgroundDrawable(drawable);
		} else {
			drawable = new BitmapDrawable(context.getResources(), bitmap);
			setBackground(drawable);
		}
		return 0;
	}

	/**
	 * アニメーションの開始.
	 */
	public int start()
	{
		synchronized (lock) {
			// A second start while running returns -1 and schedules no extra timer.
			if ( state != 0 ) {
				return -1;
			}
			// アニメーションの動作を更新
			resetLevel();
			state = 1;
			frameCount=0;
			elapsedSteps=0;

			// タイマーのセットとUIスレッド上での動作保証
			this.timer = new Timer(false);
			this.timer.schedule(
					new TimerTask(){
						public void run(){
					        handler.post(
					            new Runnable(){
					                public void run(){
										// This read takes no lock; runFrame checks state again
										// under the lock.
										if ( state != 0 ) {
											runFrame();
										}
					                }
					            });
					        }
					}, 0, frameInterval );

			return 0;
		}
	}

	/**
	 * アニメーションの停止.
	 * State を終了 "0" へ　つまり動作するアニメーションは無い
	 * timer を null にするが、TimerTask の処理が停止していない場合を考慮
	 */
	public int stop()
	{
		synchronized (lock) {
			if ( state == 0 ) {
				return -1;
			}
			// アニメーションを停止.
			state = 0;
			frameCount=0;
			elapsedSteps=0;
			if ( timer != null ) {
				// cancel does not remove runnables already posted to the handler; they see state 0
				// and draw nothing.
				timer.cancel();
				timer = null;
			}
			// UIスレッド処理の保証
	        handler.post( new Runnable(){
                public void run(){
	                clearFrame();
                }
            });
			return 0;
		}
	}

	/**
	 * 次のアニメーションの準備.
	 */
	public int nextState()
	{
		synchronized (lock) {
			if ( state == 0 ) {
				return -1;
			}
			// The states run 1 pulse, 2 expand, 3 contract, 4 ripple. Above 4, runFrame draws
			// nothing and returns -3.
			state++;
			this.elapsedSteps=0;
			return 0;
		}
	}

	/**
	 * アニメーションのキック.
	 * タイマーによって周期的に呼び出される
	 *
	 * @return (0/正常 ,負の値/エラー)
	 */
	final int runFrame() {
		synchronized (lock) {
			if ( state == 0 ) {
				return -1;
			}
			if ( state == 1) {
				drawPulse();
			} else if ( state == 2) {
				drawExpand();
			} else if ( state == 3) {
				drawContract();
			} else if ( state == 4) {
				drawRipple();
			} else {
				return -3;
			}
			return 0;
		}
	}

	/**
	 * アニメーションのステップ1.(停止.パルス状態)
	 */
	private long drawPulse()
	{
		updateColor();
		float x = center;
		float y = center;
		float radius = maxRadius;
		int color = currentColor;
		canvas.drawColor( Color.TRANSPARENT, PorterDuff.Mode.CLEAR );
		paint.reset();
		paint.setDither( true );
		paint.setAntiAlias( true );
		paint.setColor(  color );
		paint.setStyle( Paint.Style.FILL );
		canvas.drawCircle( x, y, radius, paint );
		applyBackground( bitmap );
		this.elapsedSteps++;
		return 0L;
	}

	/**
	 * アニメーションのステップ2.(展開)
	 */
	private long drawExpand()
	{
		updateColor();
		// With speed 2 this is 250 / 30 = 8 frames, so scale goes 0.125..1.0. Speed must leave
		// frames at least 1, or the modulo divides by zero.
		int frames = (int)( intervalExpand / speed ) / frameInterval;
		float scale = ((int)this.elapsedSteps % frames + 1) / (float) frames;
		float x = center;
		float y = center;
		int colors[] = new int[4];
		float positions[] = new float[4];
		float radius = maxRadius + (center - maxRadius) * scale;

		positions[0]=0;
		colors[0]=ColorUtil.withAlpha(0xff, currentColor);
		positions[3]=1;
		colors[3]=ColorUtil.withAlpha(0x00, currentColor);

		// The color is solid out to maxRadius and fades to transparent at the edge. Equal stops 1
		// and 2 give a hard step, e.g. maxRadius 20, radius 40 puts the step at 0.5 with alpha
		// 127.
		positions[1]=maxRadius/radius;
		colors[1]=ColorUtil.withAlpha(0xff, currentColor);
		positions[2]=positions[1];
		colors[2]=blendColor(colors[0], colors[3], positions[2]);


		canvas.drawColor( Color.TRANSPARENT, PorterDuff.Mode.CLEAR );
		RadialGradient shader = new RadialGradient( x, y, radius, colors, positions, RadialGradient.TileMode.CLAMP );
		paint.reset();
		paint.setDither( true );
		paint.setAntiAlias( true );
		paint.setShader( shader );
		canvas.drawCircle( x, y, radius, paint );
		applyBackground( bitmap );
		this.elapsedSteps++;
		// The last expand frame hands over to contract.
		if ( scale >= 1 ) {
			this.nextState();
		}
		return 0L;
	}

	/**
	 * アニメーションのステップ3.(消失)
	 */
	private long drawContract()
	{
		updateColor();
		int frames = (int)( intervalExpand / speed ) / frameInterval;
		float scale = ((int)this.elapsedSteps % frames + 1) / (float) frames;
		float x = center;
		float y = center;
		int colors[] = new int[4];
		float positions[] = new float[4];
		// The radius shrinks from 7/8 of the span back to maxRadius, where stop 1 becomes 1 and
		// the circle is solid.
		float radius = maxRadius + (center - maxRadius) * (1-scale);

		positions[0]=0;
		colors[0]=ColorUtil.withAlpha(0xff, currentColor);
		positions[3]=1;
		colors[3]=ColorUtil.withAlpha(0x00, currentColor);

		positions[1]=maxRadius/radius;
		colors[1]=ColorUtil.withAlpha(0xff, currentColor);
		positions[2]=positions[1];
		colors[2]=blendColor(colors[0], colors[3], positions[2]);


		canvas.drawColor( Color.TRANSPARENT, PorterDuff.Mode.CLEAR );
		RadialGradient shader = new RadialGradient( x, y, radius, colors, positions, RadialGradient.TileMode.CLAMP );
		paint.reset();
		paint.setDither( true );
		paint.setAntiAlias( true );
		paint.setShader( shader );
		canvas.drawCircle( x, y, radius, paint );
		applyBackground( bitmap );
		this.elapsedSteps++;
		if ( (1-scale) <= 0 ) {
			this.nextState();
		}
		return 0L;
	}

	/**
	 * アニメーションのステップ4.(拡大縮小)
	 */
	private long drawRipple()
	{
		updateColor();
		// With speed 2 this is 500 / 30 / 2 = 8 frames per half. Elapsed runs 1..8 and the
		// direction flips every 8 frames.
		int frames = (int)( intervalRipple / speed ) / frameInterval / 2;
		int elapsed = (int)this.elapsedSteps % frames;
		boolean forward = (int)this.elapsedSteps / frames % 2 == 0;
		elapsed++;

		float scale = elapsed / (float) frames;
		float x = center;
		float y = center;
		int colors[] = new int[4];
		float positions[] = new float[4];
		// At each cycle start the peak level sets the ripple size (field scale, not the local) and
		// is reset for the next cycle.
		if ( this.elapsedSteps == 0 ) {
			this.scale = levelToScale( getLevel() );
			resetLevel();
		}

		if ( !forward ) {
			scale = 1-scale;
		}
		float radius = maxRadius + (center - maxRadius) * this.scale * scale;


		positions[0]=0;
		colors[0]=ColorUtil.withAlpha(0xff, currentColor);
		positions[3]=1;
		colors[3]=ColorUtil.withAlpha(0x00, currentColor);

		positions[1]=maxRadius/radius;
		colors[1]=ColorUtil.withAlpha(0xff, currentColor);
		positions[2]=positions[1];
		colors[2]=blendColor(colors[0], colors[3], positions[2]);


		canvas.drawColor( Color.TRANSPARENT, PorterDuff.Mode.CLEAR );
		RadialGradient shader = new RadialGradient( x, y, radius, colors, positions, RadialGradient.TileMode.CLAMP );
		paint.reset();
		paint.setDither( true );
		paint.setAntiAlias( true );
		paint.setShader( shader );
		canvas.drawCircle( x, y, radius, paint );
		applyBackground( bitmap );
		this.elapsedSteps++;
		// The last backward frame gives scale 0, so the cycle restarts and the level is sampled
		// again.
		if ( scale <= 0 ) {
			this.elapsedSteps = 0;
		}
		return 0L;
	}

	/**
	 * アニメーションのフレームクリーン.
	 *
	 * @return (0/正常 ,負の値/エラー)
	 */
	final long clearFrame() {
		// The bitmap is cleared to transparent and applied, leaving an empty background.
		canvas.drawColor( Color.TRANSPARENT, PorterDuff.Mode.CLEAR );
		applyBackground( bitmap );
		return 0L;
	}

}
