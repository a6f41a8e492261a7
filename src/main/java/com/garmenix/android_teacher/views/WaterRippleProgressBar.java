/*
 * A square view draws two sine-wave layers clipped to a circle, then centred percentage text, then
 * a circle outline on top. A Timer bumps the wave phase every 20 ms after a 200 ms delay and posts
 * a redraw, which animates the waves. onMeasure fixes the size, the radius and the per-column wave
 * arrays that drawing relies on. The timer starts at construction, is cancelled on detach and is
 * started again on the next attach.
 */
package com.garmenix.android_teacher.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.garmenix.android_teacher.R;

import java.util.Timer;
import java.util.TimerTask;

public class WaterRippleProgressBar extends View {
    //波纹相位
    private float wavePhase;
    //波纹大小
    private int size;
    //波纹赋值数组
    private float[] upperWave, lowerWave;
    //波纹画笔
    private Paint wavePaint;
    //圆环半径
    private int radius;
    //水面高度
    int waveOffset = 0;
    //现有百分比
    private float currentData = 0;
    //整体最大百分比
    private float maxData = 100;
    //文字画笔
    private Paint textPaint;
    //字号
    private int textSize = 10;
    //字色
    private int textColor = Color.parseColor("#333333");
    //圆环及水波颜色
    private int ringColor = Color.parseColor("#6633ff");
    //波纹计时器
    private Timer timer;

    /**
     * Ring colour, text colour and text size are read from styleable indices 0, 1 and 2, and the
     * text size defaults to 10 dp converted to pixels.
     */
    public WaterRippleProgressBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray mTypedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.WaterRippleProgressBar);
        //圆环颜色
        ringColor = mTypedArray.getColor(0, Color.parseColor("#6633ff"));
        textColor = mTypedArray.getColor(1, Color.parseColor("#333333"));
        textSize = (int) mTypedArray.getDimension(2, dpToPx(10));
        mTypedArray.recycle();
        initPaints();//初始化画笔
    }

    /**
     * This constructor reads no attributes and only converts the default 10 dp text size to
     * pixels.
     */
    public WaterRippleProgressBar(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        textSize = dpToPx(textSize);
        initPaints();
    }

    /**
     * 画圆环
     */

    private void drawRing(Canvas canvas) {
        Paint ringPaint = new Paint();//新建画笔
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(ringColor);
        ringPaint.setStrokeWidth(dpToPx(1));
        ringPaint.setAntiAlias(true);
        // radius comes from onMeasure, which sets it to size/2 - 45 px, so the ring sits 45 px
        // inside the square.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, ringPaint);
        canvas.save();
    }

    /**
     * 画字
     */

    private void drawText(Canvas canvas) {
        Rect textBound = new Rect();//创建一个空的矩形
        // currentData is a float, so the label reads like "0.0%". It is centred by subtracting
        // half its bounds width from the x centre and adding half its height to the baseline.
        textPaint.getTextBounds(currentData + "%", 0, (currentData + "%").length(), textBound);
        canvas.drawText(currentData + "%", getWidth() / 2 - textBound.width() / 2,
                getHeight() / 2 + textBound.height() / 2, textPaint);
        canvas.save();
    }

    /**
     * 画水波纹
     */
    private void drawWaves(Canvas canvas) {
        // The loops use one column per pixel with a full sine period across the width; for size
        // 300 that is about 0.0209 radians per column.
        float radiansPerColumn = (float) (Math.PI * 2 / size);
        for (int i = 0; i < size; ++i) {
            // The upper layer has a 7.5 px amplitude, and the lower one has 11.25 px with a
            // 10-radian phase shift, so the layers do not line up. Subtracting waveOffset raises
            // both.
            upperWave[i] = (float) (7.5 * Math.sin(radiansPerColumn * i + wavePhase) - waveOffset);
        }
        for (int i = 0; i < size; ++i) {
            lowerWave[i] = (float) (11.25 * Math.sin(radiansPerColumn * i + wavePhase + 10) - waveOffset);
        }
        canvas.save();
        Path path = new Path();
        wavePaint.setColor(ringColor);
        path.reset();
        // The view is square after onMeasure, so size/2 is the same centre the ring uses.
        path.addCircle(size / 2, size / 2, radius, Path.Direction.CCW);
        canvas.clipPath(path);
        // This moves the origin to the circle's bottom edge (size/2 + radius, which is 255 for
        // size 300), so wave values near zero sit at the bottom. Each column is then filled down
        // to y = size.
        canvas.translate(0, (size / 2) + radius);
        for (int i = 0; i < size; ++i) {
            canvas.drawLine(i, upperWave[i], i, size, wavePaint);
        }
        for (int i = 0; i < size; ++i) {
            canvas.drawLine(i, lowerWave[i], i, size, wavePaint);
        }
        canvas.restore();
    }

    /**
     * 初始化画笔
     */

    private void initPaints() {
        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        // The timer starts here, so onAttachedToWindow finds it non-null and does not start a
        // second one.
        startTimer();
    }

    private void startTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // This runs on the timer thread, which is why postInvalidate is used rather than
                // invalidate. Adding 0.1 rad every 20 ms gives about 5 rad per second.
                wavePhase += 0.1;
                postInvalidate();
            }
        }, 200, 20);
    }

    /**
     * 将DP转换为PX
     */

    protected int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public float getCurrentData() {
        return currentData;
    }

    public float getMaxData() {
        return maxData;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The drawing order puts the waves underneath, then the text, with the ring drawn last on
        // top.
        drawWaves(canvas);
        drawText(canvas);
        drawRing(canvas);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The timer is cancelled on detach, so a view attached again starts a new one.
        if (timer == null) {
            startTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The field is nulled after cancelling so that a later attach creates a fresh Timer,
        // because a cancelled Timer cannot take new tasks.
        timer.cancel();
        timer = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a 400 x 300 spec gives size 300, radius 105 and 300-entry arrays. The arrays
        // are reallocated on every measure pass.
        size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        upperWave = new float[size];
        lowerWave = new float[size];
        radius = (size / 2) - 45;
        textPaint.setTextSize(textSize);
        setMeasuredDimension(size, size);
    }

    public void setMaxData(float maxData) {
        this.maxData = maxData;
    }
}
