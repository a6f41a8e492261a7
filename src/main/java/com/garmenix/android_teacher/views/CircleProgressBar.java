/*
 * Draws a ring progress indicator: a full track circle, a progress arc from the top that grows
 * with currentData over maxData, and the value as centered text. onMeasure forces a square and
 * derives the arc bounds and stroke widths from its side. onDraw depends on a measure pass having
 * run first. setCurrentData redraws at once.
 */
package com.garmenix.android_teacher.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.garmenix.android_teacher.R;

public class CircleProgressBar extends View {
    private int measuredSize;
    //文字颜色
    private int textColor;
    private int textSize=23;
    //圆环底色弧线颜色
    private int trackColor;
    //圆环进度条颜色
    private int progressColor;
    private int currentData=0;
    private int maxData=100;
    private Paint trackPaint,progressPaint,textPaint;
    private RectF arcBounds;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        // Attributes are read by position (0 track color, 1 progress color, 2 text color, 3 text
        // size), so this order must match the attribute order in the styleable.
        trackColor=ta.getColor(0, Color.parseColor("#CCCCCC"));
        progressColor=ta.getColor(1, Color.parseColor("#3333FF"));
        textColor=ta.getColor(2, Color.parseColor("#3333FF"));
        textSize=(int)ta.getDimension(3, dpToPx(23));
        ta.recycle();
        initPaints();
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converts the 23dp default text size to pixels for the current display.
        textSize=dpToPx(textSize);
        initPaints();
    }

    public int getCurrentData() {
        return currentData;
    }

    public int getMaxData() {
        return maxData;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTrack(canvas);
        drawProgress(canvas);
        drawText(canvas);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize =  View.MeasureSpec.getSize(heightMeasureSpec);
        // Takes the smaller spec side. The ring is inset 10% on each side with a stroke 5% of the
        // side, so a 200px view gets bounds 20 to 180 and a 10px stroke.
        measuredSize = Math.min(widthSpecSize, heightSpecSize);
        arcBounds=new RectF(
                measuredSize*0.1f,
                measuredSize*0.1f,
                measuredSize*0.9f,
                measuredSize*0.9f);
        trackPaint.setStrokeWidth(measuredSize*0.05f);
        progressPaint.setStrokeWidth(measuredSize*0.05f);
        setMeasuredDimension(measuredSize, measuredSize);
    }

    //初始化画笔
    private void initPaints(){
        trackPaint=new Paint();
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(trackColor);
        trackPaint.setAntiAlias(true);

        progressPaint=new Paint();
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint=new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
    }
    //绘制底色圆环
    private void drawTrack(Canvas canvas) {
        canvas.drawArc(arcBounds, -90, 360, false, trackPaint);
        canvas.save();
    }
    //绘制进度圆环（进度条）
    private void drawProgress(Canvas canvas) {
        //按进度换算成扫过的角度
        float sweepAngle=(float) currentData /maxData*360;
        // The float cast happens before the division. With integers, 25 / 100 would give 0; as
        // floats it gives a quarter, or 90 degrees, drawn clockwise from -90, which is the top.
        canvas.drawArc(arcBounds, -90, sweepAngle, false, progressPaint);
        canvas.save();
    }
    //绘制进度文本
    private void drawText(Canvas canvas) {
        Rect bounds=new Rect();
        // The text is currentData followed by "%", so it matches the arc's share only when maxData
        // is 100; e.g. 30 of 60 fills half the ring but reads 30%.
        textPaint.getTextBounds(currentData +"%",0,(currentData +"%").length(),bounds);
        // Text is centered by offsetting half its bounds. The baseline goes half the text height
        // below center, so the glyphs sit around the middle.
        canvas.drawText(currentData +"%",getWidth()/2-bounds.width()/2,getHeight()/2+bounds.height()/2, textPaint);
        canvas.save();
    }
    protected  int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Does not invalidate, so the new maximum shows at the next redraw, such as the one
     * setCurrentData triggers.
     */
    public void setMaxData(int max) {
        maxData = max;
    }

    public void setCurrentData(int current) {
        currentData = current;
        invalidate();
    }
}
