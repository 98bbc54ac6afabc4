/*
 * Draws a scrolling ECG trace into an offscreen bitmap that onSizeChanged creates, scaling
 * positions in millimetres of the display. addSample draws a segment from the previous point and
 * moves the cursor right, and invalidate leads to onDraw. onDraw wraps the cursor back to the left
 * edge once it passes the width, repaints the grid when it is on, and copies the bitmap to the
 * screen. addSample and onDraw hold the view's lock while they use the shared cursor and canvas.
 * Until onSizeChanged runs, the scale and centre are zero.
 */
package com.alrira.ch.analysis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

public class EcgView extends View {
    /**
     * cursorX is where the last segment ended, and nextX is where the next one will end.
     */
    private float cursorX;
    private Paint paint = new Paint();
    private float pixelSize;
    private int rows;
    private int columns;
    private int majorColumns;
    private int majorRows;
    private Canvas canvas = new Canvas();
    private float nextX;
    private float lastY;
    private float currentY;
    private float longSide;
    private float viewWidth;
    private float viewHeight;
    private float halfWidth;
    private float halfHeight;
    private Bitmap bitmap;
    private float lineWidth;
    private int lineColor;
    private boolean gridOn = false;

    public EcgView(Context context) {
        super(context);
        this.paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.lineWidth = 5.0F;
        this.lineColor = Color.argb(255, 147, 202, 207);
    }
    
    // Once the trace reaches the end, restart at the left and redraw the background
    private void drawGrid() {
        // This runs only when the trace passes the right edge, so it is a no-op on most frames.
        if (this.cursorX >= this.viewWidth) {
            this.cursorX = 0.0F;
            this.nextX = 0.0F;
            Canvas target = this.canvas;
            float centerY = this.halfHeight;
            float centerX = this.halfWidth;
            float height = this.viewHeight;
            Paint linePaint = new Paint();
            Paint backgroundPaint = new Paint();
            if (this.gridOn) {
                backgroundPaint.setColor(Color.WHITE);
                target.drawRect(0.0F, 0.0F, this.viewWidth, this.viewHeight, backgroundPaint);
                linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                linePaint.setColor(Color.argb(255, 147, 202, 207));
                linePaint.setStrokeWidth(1.5F);
                // Major lines fall every 5 mm, symmetric about the centre; 50 columns give
                // majorColumns 10, so 21 vertical lines.
                for (int i = -this.majorColumns; i <= this.majorColumns; i++) {
                    float x = centerX + i * this.pixelSize * 5.0F;
                    target.drawLine(x, height, x, 0.0F, linePaint);
                }
                for (int i = -this.majorRows; i <= this.majorRows; i++) {
                    float y = centerY + i * this.pixelSize * 5.0F;
                    // Horizontal lines run to longSide, which can extend past the width on a tall
                    // view.
                    target.drawLine(0.0F, y, this.longSide, y, linePaint);
                }
            }
        }
    }
    
    public void addSample(float value) {
        synchronized (this) {
            Paint linePaint = new Paint();
            Canvas target = this.canvas;
            // One millimetre per 0.08 input units, upward from the vertical centre because screen
            // y grows downward; a value of 0.8 lands 10 mm above the centre.
            currentY = (this.halfHeight + value / 0.08F * -this.pixelSize);
            linePaint.setColor(this.lineColor);
            linePaint.setStrokeWidth(this.lineWidth);
            target.drawLine(this.cursorX, this.lastY, this.nextX, this.currentY, linePaint);
            this.lastY = this.currentY;
            this.cursorX = this.nextX;
            // Each sample advances 0.125 mm, so 8 samples span 1 mm.
            this.nextX += 0.125F * this.pixelSize;
            if (!this.gridOn) {
                Paint eraserPaint = new Paint();
                eraserPaint.setColor(Color.BLACK);
                // With the grid off, a black band from 1 to 20 px ahead of the cursor clears the
                // previous sweep before it is overwritten.
                target.drawRect(1.0F + this.cursorX, 0.0F, 20.0F + this.cursorX, this.viewHeight, eraserPaint);
            }
            // invalidate only schedules onDraw, which copies the bitmap.
            invalidate();
        }
    }
    
    @Override
    protected void onDraw(Canvas viewCanvas) {
        synchronized (this) {
            if (this.bitmap != null) {
                // The wrap check runs before the copy, so a sweep that passed the edge restarts at
                // x 0 on this frame.
                drawGrid();
                viewCanvas.drawBitmap(this.bitmap, 0.0F, 0.0F, null);
            }
            super.onDraw(viewCanvas);
        }
    }
    
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight){
        // size of one millimetre in pixels
        this.pixelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1.0F, getResources().getDisplayMetrics());
        // A new bitmap is made on each size change, so any trace drawn before it is dropped;
        // RGB_565 has no alpha channel.
        this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        this.canvas.setBitmap(this.bitmap);
        if (this.gridOn) {
            this.canvas.drawColor(Color.WHITE);
        } else {
            this.canvas.drawColor(Color.BLACK);
        }
        this.halfHeight = (0.5F * height);
        this.halfWidth = (0.5F * width);
        this.viewWidth = width;
        this.viewHeight = height;
        if (this.viewWidth > this.viewHeight) {
            this.longSide = this.viewWidth;
        } else {
            this.longSide = this.viewHeight;
        }
        // The cursor starts at longSide, which is at least the width, so the first drawGrid call
        // wraps it to 0 and paints the grid.
        this.cursorX = this.longSide;
        this.lastY = (this.halfHeight + 0.0F);
        this.nextX = this.cursorX;
        this.currentY = this.lastY;
        // Columns and rows count whole millimetres; the major counts are every 5 mm.
        this.columns = ((int)(this.viewWidth / this.pixelSize));
        this.rows = ((int)(this.viewHeight / this.pixelSize));
        this.majorColumns = (this.columns / 5);
        this.majorRows = (this.rows / 5);
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }
    
    public void setECGLineColor(int lineColor) {
        this.lineColor = lineColor;
    }
    
    public void setECGLineSize(float lineSize) {
        this.lineWidth = lineSize;
    }
    
    public void setGridOn(boolean on) {
        this.gridOn = on;
        // Turning the grid on or off also resets the line colour, so call setECGLineColor
        // afterwards to keep a custom colour; the background changes at the next size change or
        // wrap.
        this.lineColor = Color.argb(255, 147, 202, 207);
    }
}
