/*
 * A View that draws a sweeping trace into a backing bitmap. Each append call draws one segment
 * timeForward (5) pixels wide from the head x, moves the head forward and requests a redraw.
 * onDraw copies the bitmap to the screen; once the head reaches TIMELINE_X_POS, it first wipes the
 * bitmap to white and restarts at x 0. The bitmap exists only after onSizeChanged, so appends
 * before layout are ignored, and drawing state is guarded by synchronizing on the view.
 */
package com.alrira.ch.analysis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

public class WaveformView extends View{
	private Bitmap bm; // backing bitmap
	private Canvas bmCanvas; // canvas that wraps the backing bitmap, its purpose
							 // is to make drawing on the bitmap easier
	private Paint paint;
	private Path ear;
	private RectF earDrawRect;

	/**
	 * prevHandY holds the last y of each channel for appendValues and appendInvertedValues.
	 * prevLegY is shared by appendValue and appendTrace, so alternating those two joins their
	 * segments.
	 */
	private float[] prevHandY; // previous y-position of the dots
	private float prevLegY; // previous y-position of the leg
	private int[] color; // colour of the line segments
	private float pixelPerG;
	private float headX;
	private float TIME_FORWARD;
	private float TIMELINE_X_POS;
	private float bmCenterY;
	private float bmWidth;
	private float bmHeight;
	private float timeForward;
	private float sweepHeight;
	private float scale;
	private int gridCount;

	public WaveformView(Context context, float scale, int gridCount){
		super(context);

		this.paint = new Paint();
		this.bmCanvas = new Canvas();
		this.ear = new Path();
		this.earDrawRect = new RectF();

		// appendValues and appendInvertedValues take at most six values, and entries 4 and 5 of
		// color are left at 0.
		this.prevHandY = new float[6];
		this.prevLegY = 0.0f;
		this.color = new int[6];
		this.color[0] = Color.RED;
		this.color[1] = Color.GREEN;
		this.color[2] = Color.BLUE;
		this.color[3] = Color.BLACK;
		this.pixelPerG = 0.0f; // set in onSizeChanged
		this.timeForward = 5.0f;
		this.TIME_FORWARD = 0.0f;

		paint.setFlags(Paint.ANTI_ALIAS_FLAG);

		// set up "ear"
		earDrawRect.set(-0.5f, -0.5f, 0.5f, 0.5f);
		ear.arcTo(earDrawRect, 0.0f, 180.0f);

		this.scale = scale;
		this.gridCount = gridCount;
	}

	public void appendValue(float v){
		synchronized(this){
			if(this.bm != null){
				Canvas c = this.bmCanvas;
				Paint p = this.paint;
				p.setStrokeWidth(2);
				float nextX = this.headX + this.timeForward;
				float nextY = bmCenterY + v * pixelPerG;
				// re-center the trace when it leaves the visible area
				if(nextY < -50){
					int m = Math.abs((int)(nextY / this.sweepHeight)) + 1;
					bmCenterY += m * this.sweepHeight / 2.0f;
				}
				else if (nextY > this.sweepHeight + 50){
					int m = Math.abs((int)(nextY / this.sweepHeight));
					bmCenterY -= m * this.sweepHeight / 2.0f;
				}

				p.setColor(this.color[3]);

				c.drawLine(headX, prevLegY, nextX, nextY, p);
				this.prevLegY  = nextY;

				this.headX += this.timeForward;

				this.invalidate();
			}
		}
	}

	public void appendValues(float[] v){
		synchronized(this){
			if(this.bm != null){
				Canvas c = this.bmCanvas;
				Paint p = this.paint;
				p.setStrokeWidth(3);
				float prevX = this.headX;
				float nextX = this.headX + this.timeForward;
				float nextY;

				for (int i = 0; i < v.length; i++) {
					// pixelPerG already divides by scale, so multiplying by scale cancels it. Each
					// unit then moves centreY / gridCount pixels: 50 for height 400 and gridCount
					// 4.
					nextY = bmCenterY + v[i] * pixelPerG * scale;
					// set head colour
					p.setColor(this.color[i]);
					c.drawLine(prevX, prevHandY[i], nextX, nextY, p);
					prevHandY[i] = nextY;
				}

				this.headX += this.timeForward;

				this.invalidate();
			}
		}
	}

	public void appendTrace(float v){
		synchronized(this){
			if(this.bm != null){
				Canvas c = this.bmCanvas;
				Paint p = this.paint;
				p.setStrokeWidth(5);
				float nextX = this.headX + this.timeForward;
				float nextY = bmCenterY + v * pixelPerG;
				p.setColor(this.color[0]);
				c.drawLine(headX, prevLegY, nextX, nextY, p);
				this.prevLegY  = nextY;

				this.headX += this.timeForward;

				this.invalidate();
			}
		}
	}

	public void appendInvertedValues(float[] v){
		synchronized(this){
			if(this.bm != null){
				Canvas c = this.bmCanvas;
				Paint p = this.paint;
				p.setStrokeWidth(3);
				float prevX = this.headX;
				float nextX = this.headX + this.timeForward;
				float nextY;

				for (int i = 0; i < v.length; i++) {
					// This ignores pixelPerG and scale: 0 maps to twice the centre, the bottom
					// edge, and each unit moves 2 px upward.
					nextY = 2*bmCenterY - v[i] * 2;
					// set head colour
					p.setColor(this.color[i]);
					c.drawLine(prevX, prevHandY[i], nextX, nextY, p);
					prevHandY[i] = nextY;
				}

				this.headX += this.timeForward;

				this.invalidate();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		synchronized(this){
			if(this.bm != null){
				Paint p = this.paint;
				if(this.headX  >= this.TIMELINE_X_POS){
					this.headX = this.TIME_FORWARD;

					Canvas c = this.bmCanvas;
					p.setColor(0xFFAAAAAA);
					c.drawColor(Color.WHITE);
				}

				canvas.drawBitmap(bm, 0,0,null);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		bm = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		bmCanvas.setBitmap(bm);
		this.bmCanvas.drawColor(Color.BLACK);
		this.bmCenterY = h * 0.5f;
		this.sweepHeight = h;

		// The value is negative so that larger values go up; with height 400, scale 1 and
		// gridCount 4 it is -50 px per unit.
		this.pixelPerG = -(this.bmCenterY * (1.0f/ (this.scale * this.gridCount)) );

		this.bmHeight = h;
		this.bmWidth = w;

		// Portrait views sweep the full width; other views stop 50 px short of the right edge.
		if(this.bmWidth < this.bmHeight)
			this.TIMELINE_X_POS = this.bmWidth;
		else
			this.TIMELINE_X_POS = w-50;

		// Starting the head at the wrap position makes the first onDraw clear the newly black
		// bitmap to white.
		this.headX =  this.TIMELINE_X_POS;

		super.onSizeChanged(w, h, oldw, oldh);
	}

}
